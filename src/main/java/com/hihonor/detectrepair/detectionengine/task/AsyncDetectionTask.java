/*
 * Base class for detections that finish on another thread. performDetectionInner submits
 * asyncPerformDetection to the shared executor and blocks on mAsyncLock. It waits until
 * onTestComplete stores the outcome and notifies, or until getWaitTime elapses. It then calls
 * finishTest and builds the record from the stored flag. Subclasses must therefore reach
 * onTestComplete, directly or by handing this task on as a listener; otherwise each run waits out
 * the full timeout and reports false.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;

/**
 * Asynchronous detection task
 */
public abstract class AsyncDetectionTask extends DetectionTask implements TaskListenerInterface {
    private static final String TAG = "AsyncDetectionTask";

    /**
     * The default wait is 10 s. Detect flags 1 and 2 get WAIT_LONG_TIME_OUT, 60 s, instead.
     */
    private static final long WAIT_TIME_OUT = 10 * 1000L;

    protected static final long WAIT_LONG_TIME_OUT = 60 * 1000L;

    private final Object mAsyncLock = new Object();

    /**
     * Both flags are written only under mAsyncLock, inside onTestComplete.
     */
    private boolean mIsDetectSucceed = false;

    private boolean mIsComplete = false;

    public AsyncDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    /**
     * get wait a lock time out
     *
     * @return wait time in milliseconds
     */
    protected long getWaitTime() {
        // Example: flag 2 waits 60000 ms and flag 0 waits 10000 ms. Subclasses may override this
        // with a fixed value.
        if ((mDetectFlag == 2) || (mDetectFlag == 1)) {
            return WAIT_LONG_TIME_OUT;
        }
        return WAIT_TIME_OUT;
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(() -> {
            Log.i(TAG, getTaskId() + " start");
            asyncPerformDetection();
        });

        try {
            synchronized (mAsyncLock) {
                final long waitTime = getWaitTime();
                Log.d(TAG, "waitTime is: " + waitTime);

                // 等待检测完成的回调，因为非预期的事件也可能唤醒hanging的线程， 所以我们需要判断是否超时
                long curTime = System.currentTimeMillis();
                // Checking mIsComplete inside the lock covers detections that finish before this
                // thread arrives here. Without it, their notify would go unheard and the thread
                // would sit out the whole timeout.
                if (!mIsComplete) {
                    mAsyncLock.wait(waitTime);
                }

                // The elapsed-time check only logs. Either way the code goes on with whatever
                // mIsDetectSucceed holds, which is false if the callback never came.
                if (System.currentTimeMillis() >= (curTime + waitTime)) {
                    Log.d(TAG, "wait timeout for detection : " + getTaskId());
                }
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "thread interrupted");
        }

        finishTest();

        return formDetectionRecord(mIsDetectSucceed);
    }

    /**
     * The default passes the flag to setDetectResultStatus. Subclasses override this to apply
     * their own status rules.
     */
    protected ResultRecord formDetectionRecord(boolean successCode) {
        ResultRecord record = new ResultRecord(getTaskId());
        setDetectResultStatus(successCode, record);
        return record;
    }

    /**
     * finish current detection test
     */
    protected void finishTest() {
        Log.i(TAG, getTaskId() + " finish");
    }

    @Override
    public void onTestBegin(String testName) {
    }

    /**
     * Declared final. It may be called from any thread, including the executor thread running
     * asyncPerformDetection.
     */
    @Override
    public final void onTestComplete(boolean succeed) {
        Log.d(TAG, "detection complete for " + getTaskId());
        synchronized (mAsyncLock) {
            mIsDetectSucceed = succeed;
            mIsComplete = true;
            // Setting mIsComplete before notify lets a waiter that has not yet reached wait skip
            // it entirely.
            mAsyncLock.notify();
        }
    }

    protected abstract void asyncPerformDetection();
}
