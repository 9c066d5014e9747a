package com.hihonor.detectrepair.commonlibrary.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Releases threads and handlers when a job is done.
 */
public final class ResourceReleaseUtils {
    private ResourceReleaseUtils() {
    }

    /**
     * Drops the pending work of a handler and stops its thread once the running work ends.
     *
     * @param handlerThread thread, may be null
     * @param handler       handler on that thread, may be null
     */
    public static void releaseHandlerThread(HandlerThread handlerThread, Handler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
    }
}
