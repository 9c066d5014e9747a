/*
 * Runs a StabilityDetection asynchronously and turns its status into a ResultRecord.
 * asyncPerformDetection stores the detection in mDetection before it signals completion, and
 * formDetectionRecord reads it later, so the record depends on that order.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.StabilityDetection;

/**
 * StabilityDetectionTask
 */
public class StabilityDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "StabilityDetectionTask";

    private StabilityDetection mDetection;

    /**
     * Constructor
     *
     * @param context    the Context object
     * @param taskId     the task in a resource
     * @param detectFlag the flag of detect
     */
    public StabilityDetectionTask(final Context context, final String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new StabilityDetection(mContext, mDetectFlag, mFaultTreeInstance);
        // With detect flag 0 the detection is created but never started, and completion is still
        // reported as true.
        if (mDetectFlag != 0) {
            mDetection.startDetection();
        }
        onTestComplete(true);
    }

    @Override
    protected ResultRecord formDetectionRecord(final boolean completeStatus) {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        int detectResult = 3;
        if (mDetection != null) {
            detectResult = mDetection.getStatusDetection();
        }
        if (detectResult == 0) {
            resultRecord.setStatus(2);
        } else {
            resultRecord.setStatus(3);
        }
        return resultRecord;
    }

    @Override
    protected void finishTest() {
        Log.d(TAG, "StabilityDetectionTask finish");
    }
}
