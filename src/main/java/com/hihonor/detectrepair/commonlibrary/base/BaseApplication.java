package com.hihonor.detectrepair.commonlibrary.base;

import android.app.Application;
import android.content.Context;

/**
 * Application of the app: keeps the application context for the static helpers.
 */
public class BaseApplication extends Application {
    private static Context sAppContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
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
}
