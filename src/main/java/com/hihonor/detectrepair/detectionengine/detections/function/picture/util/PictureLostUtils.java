package com.hihonor.detectrepair.detectionengine.detections.function.picture.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App facts for the picture deletion records.
 */
public final class PictureLostUtils {
    private static final String TAG = "PictureLostUtils";

    private PictureLostUtils() {
    }

    /**
     * get the label of an installed app
     *
     * @param context context
     * @param pkg package name
     * @return the label, "" when the app is not installed
     */
    public static String getAppNameByPkg(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            CharSequence label = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0));
            return label == null ? "" : label.toString();
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            Log.w(TAG, "app not found");
            return "";
        }
    }

    /**
     * whether an app is a system app
     *
     * @param context context
     * @param pkg package name
     * @return true for an installed system app
     */
    public static boolean isSystemApp(Context context, String pkg) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    /**
     * the date of the system image the phone was made with, as yyyymmdd
     *
     * @return the date, 0 when the build time is unknown
     */
    public static int getFactoryDateToInt() {
        if (Build.TIME <= 0) {
            return 0;
        }
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(Build.TIME)));
    }
}
