package com.hihonor.detectrepair.commonbase.utils;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;

/**
 * The application as the common base sees it: its context and its data folder.
 */
public final class ApplicationUtils {
    private ApplicationUtils() {
    }

    /**
     * Gets the application context.
     *
     * @return the context, null before the application starts
     */
    public static Context getApplication() {
        return BaseApplication.getAppContext();
    }

    /**
     * Gets the data folder of the application.
     *
     * @return the folder, null before the application starts
     */
    public static String getAppDataDir() {
        return CommonUtils.getAppDataDir(getApplication());
    }
}
