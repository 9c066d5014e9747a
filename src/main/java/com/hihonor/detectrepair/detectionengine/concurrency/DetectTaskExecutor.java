/*
 * Forwards submitted tasks to one shared static thread pool built by ExecutorUtil, so every
 * DetectTaskExecutor instance feeds the same pool.
 */
package com.hihonor.detectrepair.detectionengine.concurrency;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Executor implement
 */
public class DetectTaskExecutor implements Executor {
    private static final String TAG = "DetectTaskExecutor";
    /**
     * 普通Executor
     */
    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR =
            ExecutorUtil.createNormalExecutor(TAG, true);

    @Override
    public void execute(Runnable command) {
        // A null command is logged and dropped rather than passed to the pool.
        if (command == null) {
            Log.e(TAG, "execute, parma is null!");
            return;
        }
        THREAD_POOL_EXECUTOR.execute(command);
    }
}
