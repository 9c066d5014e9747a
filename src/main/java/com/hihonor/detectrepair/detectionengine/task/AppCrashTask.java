/*
 * Runs app-crash detection on the shared executor and passes this task in as the listener, so its
 * completion call wakes the waiting base thread. After the wait, the detection saves the callback
 * outcome and is reset. Its own success flag, not the callback's, then decides the record status.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.detections.function.appcrash.AppCrashDetection;

public class AppCrashTask extends AsyncDetectionTask {
    private static final String TAG = "AppCrashTask";
    private AppCrashDetection mAppCrashDetection;

    public AppCrashTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean isDetectSucceed) {
        // If the detection was never created, this stays false and the record gets status 3.
        boolean isAppCrashDetSucceed = false;
        if (null != mAppCrashDetection) {
            // saveResult receives the callback outcome first. isDetectionSuccess is read
            // afterwards, and resources are released only after both calls.
            mAppCrashDetection.saveResult(isDetectSucceed);
            isAppCrashDetSucceed = mAppCrashDetection.isDetectionSuccess();

            resetResources();
        }

        ResultRecord record = new ResultRecord(getTaskId());
        if (isAppCrashDetSucceed) {
            record.setStatus(2);
        } else {
            record.setStatus(3);
        }
        return record;
    }

    @Override
    protected void asyncPerformDetection() {
        Log.d(TAG, "start detection...");
        mAppCrashDetection = new AppCrashDetection(mContext, mDetectFlag, mFaultTreeInstance,
                "AppCrash", null);
        mAppCrashDetection.initAppCrash(this);
        mAppCrashDetection.startAppCrashDetection();
    }

    private void resetResources() {
        mAppCrashDetection.resetResources();
        Log.d(TAG, "AppCrash detection complete");
    }

}
