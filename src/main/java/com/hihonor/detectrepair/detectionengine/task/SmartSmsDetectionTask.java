package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.detections.function.sms.SmartSmsDetection;

public class SmartSmsDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "SmartSmsDetectionTask";
    /**
     * Constructor
     *
     * @param context    the Context object
     * @param taskId     the task in a resource
     * @param detectFlag the flag of detect
     */
    public SmartSmsDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void finishTest() {
        Log.i(TAG, "SmartSmsDetectionTask finish");
    }

    /**
     * Runs the SMS detection to its end on the calling thread. It then reports completion with the
     * detection's own result.
     */
    @Override
    protected void asyncPerformDetection() {
        SmartSmsDetection smartSmsDetection = new SmartSmsDetection(mContext, mDetectFlag);
        smartSmsDetection.startDetection();
        onTestComplete(smartSmsDetection.getDetectResult());
    }
}
