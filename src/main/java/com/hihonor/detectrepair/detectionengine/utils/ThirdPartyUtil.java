/*
 * Looks up a package through the PackageManager to tell whether it is installed and to load its
 * display label. Both methods treat a null context, an empty package name or a
 * NameNotFoundException as "not found", returning false or an empty string.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;

/**
 * third party util
 */
public class ThirdPartyUtil {
    private static final String TAG = "ThirdPartyUtil";

    /**
     * No extra flags are passed, so only the basic package info is fetched.
     */
    private static final int FLAGS = 0;

    private ThirdPartyUtil() {
    }

    /**
     * 是否安装了该应用
     *
     * @param context the context
     * @param pkgName the pkgName
     * @return install true,otherwise false
     */
    public static boolean isPkgInstalled(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, FLAGS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "NameNotFoundException while check if package is installed.");
        }

        // Non-null only when the lookup succeeded, which is what "installed" means here.
        return packageInfo != null;
    }

    /**
     * 根据包名获取应用名
     *
     * @param context the context
     * @param pkgName the pkgName
     * @return Label Name
     */
    public static String getAppNameByPkgName(Context context, String pkgName) {
        // Stays empty when the context or name is missing or the package is not found.
        String appLabel = "";
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return appLabel;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, FLAGS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "NameNotFoundException while get app's label name by package name.");
        }
        if (packageInfo != null) {
            // The label is resolved through the package manager from the application info and
            // turned into a plain string.
            appLabel = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        }

        return appLabel;
    }
}
