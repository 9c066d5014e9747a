package com.hihonor.detectrepair.commonlibrary.utils;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.hihonor.detectrepair.commonbase.utils.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;

import java.io.IOException;

/**
 * Device facts for the detections: storage, app sizes and uids, serial numbers.
 */
public final class DevicesInfoUtils {
    private static final String TAG = "DevicesInfoUtils";

    private static final int INITIAL_UID = -1;

    private DevicesInfoUtils() {
    }

    /**
     * Gets the free bytes of the data partition.
     *
     * @return free bytes
     */
    public static float getAvailableBytes() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    /**
     * Gets the size in bytes of the data partition.
     *
     * @return size in bytes
     */
    public static float getTotalBytes() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    /**
     * Gets the bytes an app takes: code, data and cache.
     *
     * @param context     context
     * @param packageName package name
     * @return bytes, 0 when they can't be read
     */
    public static long getAppSize(Context context, String packageName) {
        if (context == null || packageName == null) {
            return 0L;
        }
        StorageStatsManager manager = Utils.safeTypeConvert(
                context.getSystemService(Context.STORAGE_STATS_SERVICE), StorageStatsManager.class).orElse(null);
        if (manager == null) {
            return 0L;
        }
        try {
            StorageStats stats = manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName,
                    Process.myUserHandle());
            return stats.getAppBytes() + stats.getDataBytes() + stats.getCacheBytes();
        } catch (PackageManager.NameNotFoundException | IOException | SecurityException e) {
            Log.e(TAG, "query app size failed: " + packageName);
            return 0L;
        }
    }

    /**
     * Gets the uid of an app.
     *
     * @param context     context
     * @param packageName package name
     * @return the uid, -1 when the app is not found
     */
    public static int getUidByPackageName(Context context, String packageName) {
        if (context == null || packageName == null) {
            return INITIAL_UID;
        }
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found: " + packageName);
            return INITIAL_UID;
        }
    }

    /**
     * Cleans a battery serial number read from the power service.
     *
     * @param batterySn serial number as read
     * @return the serial number without surrounding blanks, "" when there is none
     */
    public static String formatBatterySn(String batterySn) {
        return batterySn == null ? "" : batterySn.trim();
    }

    /**
     * Tells whether the system software can give the serial numbers of the screen and battery,
     * which platform 9.0 and later do.
     *
     * @return true when it can
     */
    public static boolean isSoftwareSupportGetDeviceInfo() {
        return CommonUtils.isSupportNewVersion();
    }
}
