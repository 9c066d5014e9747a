/*
 * Runs a detection whose work happens on its own thread while the calling thread blocks until the
 * task reports completion or 60 seconds pass. The order is fixed: performBegin, listener
 * registration, starting asynPerformDetection on a new thread, waiting on the latch, performEnd,
 * then getResult.
 */
package com.hihonor.diagnosis.pluginsdk;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * AsynDetectionTask.
 *
 */
public abstract class AsynDetectionTask extends DetectionTask implements TaskListenerInterface {
    private static final String TAG = "AsynDetectionTask";

    /**
     * Upper bound on the wait; after a timeout the task still ends and returns whatever getResult
     * gives.
     */
    private static final long WAIT_MILLS = 60000;

    private Detection mDetection;

    /**
     * Single-count latch that is never reset, so a second performDetection on the same instance
     * does not wait.
     */
    private CountDownLatch mCountDownLatch = new CountDownLatch(1);

    public AsynDetectionTask(Context appContext) {
        super(appContext);
    }

    public abstract void performBegin();

    public abstract void performEnd();

    @Override
    public void onTestBegin(String detectionId) {
    }

    @Override
    public void onTestComplete(boolean isNormal) {
        // Releases the thread blocked in performDetection, whatever the value of isNormal.
        mCountDownLatch.countDown();
    }

    public abstract DetectionResult getResult();

    /**
     * performDetection.
     *
     * @return result
     */
    @Override
    public DetectionResult performDetection() {
        performBegin();

        // 异步任务使用监听器来获取状态更新，并将结果返回
        if (mDetection != null) {
            mDetection.initTaskListener(this);
        }
        long startTime = System.currentTimeMillis();
        new Thread("AsynDetectionTask-" + getClass().getSimpleName()) {
            @Override
            public void run() {
                asynPerformDetection();
            }
        }.start();
        try {
            // Returns on countdown, on timeout or on interrupt; all three continue to performEnd.
            mCountDownLatch.await(WAIT_MILLS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "countdownLatch wait, InterruptedException");
        }

        long takeTime = System.currentTimeMillis() - startTime;
        Log.i(TAG, mTaskId + " take time: " + takeTime);

        performEnd();
        return getResult();
    }

    public abstract void asynPerformDetection();
}
