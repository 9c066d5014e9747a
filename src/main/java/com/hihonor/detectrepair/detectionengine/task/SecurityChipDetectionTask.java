/*
 * Runs the security chip check on the asynchronous path: asyncPerformDetection stores the check's
 * integer result and reports pass or fail, and formDetectionRecord turns that stored integer into
 * the record's status.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.securitychip.SecurityChipDetection;

public class SecurityChipDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "SecurityChipDetectionTask";

    /**
     * Starts at -1 and keeps that value until asyncPerformDetection stores the detection's return
     * value; formDetectionRecord reads whatever it holds at that point.
     */
    private int mResult = -1;

    public SecurityChipDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void finishTest() {
    }

    @Override
    protected long getWaitTime() {
        return 10000;
    }

    @Override
    protected void asyncPerformDetection() {
        SecurityChipDetection securityChipDetection = new SecurityChipDetection(mContext, mDetectFlag);
        mResult = securityChipDetection.startDetection();
        // Only 0 counts as a pass, so a result of 1 or -1 reports false.
        boolean asyncTestResult = mResult == 0;
        onTestComplete(asyncTestResult);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean testResult) {
        ResultRecord result = new ResultRecord(getTaskId());
        setDetectResultStatus(mResult, result);
        return result;
    }
}
