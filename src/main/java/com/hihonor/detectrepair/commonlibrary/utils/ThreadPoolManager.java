package com.hihonor.detectrepair.commonlibrary.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool of worker threads for background jobs.
 */
public final class ThreadPoolManager {
    private static final int POOL_SIZE = 4;

    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(POOL_SIZE);

    private ThreadPoolManager() {
    }

    /**
     * Gets the pool.
     *
     * @return the pool
     */
    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs a job on a worker thread.
     *
     * @param runnable job
     */
    public void execute(Runnable runnable) {
        if (runnable != null) {
            mExecutor.execute(runnable);
        }
    }
}
