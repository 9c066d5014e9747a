/*
 * Keeps the application context in a static field for helpers that have no Context, and holds one
 * RemoteLogProcesser that other code sets.
 */
package com.hihonor.detectrepair.commonlibrary.base;

import android.app.Application;
import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.logcollection.remotelog.RemoteLogProcesser;

/**
 * Application of the app: keeps the application context for the static helpers.
 */
public class BaseApplication extends Application {
    private static Context sAppContext;

    private static RemoteLogProcesser sRemoteLogProcesser;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Stored here so getAppContext already returns a context before onCreate runs; onCreate
        // then replaces it with the application context.
        sAppContext = base;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * Returns null until setRemoteLogProcesser is called.
     */
    public static RemoteLogProcesser getRemoteLogProcesser() {
        return sRemoteLogProcesser;
    }

    public static void setRemoteLogProcesser(RemoteLogProcesser remoteLogProcesser) {
        sRemoteLogProcesser = remoteLogProcesser;
    }
}
