package com.hihonor.detectrepair.detectionengine.concurrency;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the thread pools of the engine.
 */
public class ExecutorUtil {
    private static final int CORE_POOL_SIZE = 8;

    private static final long KEEP_ALIVE_SECONDS = 30L;

    private ExecutorUtil() {
    }

    /**
     * Creates a pool whose threads are named after the given name. Detections block their thread
     * while they wait, so the pool keeps several threads.
     *
     * @param name the thread name prefix
     * @param isCoreTimeOut true to let idle threads end after a while
     * @return the pool
     */
    public static ThreadPoolExecutor createNormalExecutor(String name, boolean isCoreTimeOut) {
        final AtomicInteger count = new AtomicInteger(0);
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), factory);
        executor.allowCoreThreadTimeOut(isCoreTimeOut);
        return executor;
    }
}
