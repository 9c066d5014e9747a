package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.detections.function.temperature.TemperatureDetection;

/**
 * The temperature detection task
 */
public class TemperatureDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "TemperatureDetectionTask";
    /**
     * 60 * 1000 = 60000 ms, so the task waits one minute for completion.
     */
    private static final int WAIT_TIME_TEM = 60 * 1000;
    private TemperatureDetection mDetection;

    /**
     * Constructor
     *
     * @param context    the Context object
     * @param taskId     the task in a resource
     * @param detectFlag the flag of detect
     */
    public TemperatureDetectionTask(final Context context, final String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new TemperatureDetection(mContext, mDetectFlag);
        // The boolean from startDetection is passed as the completion status.
        boolean isSuccess = mDetection.startDetection();
        onTestComplete(isSuccess);
    }

    @Override
    protected void finishTest() {
        Log.d(TAG, "TemperatureDetectionTask finish");
    }

    @Override
    protected long getWaitTime() {
        return WAIT_TIME_TEM;
    }
}
