/*
 * Drives third-party app message detection asynchronously, with this task as the completion
 * listener. The record is built from the detection's own status code rather than the callback
 * flag, and finishTest forwards the shutdown to the detection when it exists.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.thirdparty.AppMsgDetection;

@RequiresApi(api = Build.VERSION_CODES.N)
public class AppMsgDetectionTask extends AsyncDetectionTask {
    private AppMsgDetection mDetection = null;

    public AppMsgDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean succeed) {
        // With no detection object, the status stays 0, which is passed on as success. Only a
        // status of exactly 1 is passed as failure.
        int status = 0;
        if (mDetection != null) {
            status = mDetection.getStatusDetection();
        }
        ResultRecord record = new ResultRecord(getTaskId());
        setDetectResultStatus(status != 1, record);

        return record;
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new AppMsgDetection(mContext, mDetectFlag, mFaultTreeInstance);
        mDetection.initAppMsgDetection(this);
        mDetection.startAppMsgDetection();
    }

    @Override
    protected void finishTest() {
        if (mDetection != null) {
            mDetection.finishTest();
        }
    }
}
