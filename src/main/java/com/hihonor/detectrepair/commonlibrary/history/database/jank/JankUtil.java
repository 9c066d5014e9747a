package com.hihonor.detectrepair.commonlibrary.history.database.jank;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.history.utils.UserSetting;

import java.util.ArrayList;

/**
 * Device settings and facts that slow the phone down or set the performance thresholds.
 */
public class JankUtil {
    private static final String KEY_USER_TYPE = "ro.logsystem.usertype";
    private static final int USER_TYPE_BETA = 3;
    private static final int USER_TYPE_COMMERCIAL = 1;
    private static final String KEY_ZOOM_GESTURE = "accessibility_display_magnification_enabled";
    private static final String KEY_DALTONIZER = "accessibility_display_daltonizer_enabled";
    private static final String KEY_PLATFORM = "ro.board.platform";
    private static final int SWITCH_ON = 1;

    private JankUtil() {
    }

    /**
     * Whether the phone runs a beta (test user) build, whose logging slows it down.
     *
     * @return true for a beta user
     */
    public static boolean isBetaUserType() {
        return SystemPropertiesEx.getInt(KEY_USER_TYPE, USER_TYPE_COMMERCIAL) == USER_TYPE_BETA;
    }

    /**
     * Whether the modem log is on.
     *
     * @return true when on
     */
    public static boolean isOpenModemLog() {
        return UserSetting.isModemLogOpen();
    }

    /**
     * Whether a removable storage card is mounted.
     *
     * @param context context
     * @return true when a card is mounted
     */
    public static boolean isHasAvailableExtStorage(Context context) {
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        if (storageManager == null) {
            return false;
        }
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            if (volume.isRemovable() && android.os.Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the magnification gesture is on.
     *
     * @param context context
     * @return true when on
     */
    public static boolean isEnableZoomGesture(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), KEY_ZOOM_GESTURE, 0) == SWITCH_ON;
    }

    /**
     * Whether colour correction is on.
     *
     * @param context context
     * @return true when on
     */
    public static boolean isEnableDaltonizer(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), KEY_DALTONIZER, 0) == SWITCH_ON;
    }

    /**
     * Whether power saving is on.
     *
     * @param context context
     * @return true when on
     */
    public static boolean isEnableSaveModel(Context context) {
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        return UserSetting.isPowerSaveOpen() || (powerManager != null && powerManager.isPowerSaveMode());
    }

    /**
     * Installed apps known to degrade performance. No list of such apps ships with the app, so
     * none is found.
     *
     * @param context context
     * @return the apps found
     */
    public static ArrayList<String> listPerfKillerApps(Context context) {
        return new ArrayList<>();
    }

    /**
     * The chip platform name.
     *
     * @return the platform
     */
    public static String getDeviceCpuName() {
        return SystemPropertiesEx.get(KEY_PLATFORM, android.os.Build.HARDWARE);
    }

    /**
     * Total RAM in bytes.
     *
     * @param context context
     * @return total memory
     */
    public static long getDeviceRamSize(Context context) {
        ActivityManager activityManager = context.getSystemService(ActivityManager.class);
        if (activityManager == null) {
            return 0L;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /**
     * Screen resolution as "width*height" in pixels.
     *
     * @param context context
     * @return the resolution
     */
    public static String getDeviceResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
