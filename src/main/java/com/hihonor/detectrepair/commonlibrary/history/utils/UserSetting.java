/*
 * Reads system properties and settings to report whether smart power saving, the Wi-Fi
 * power-saving switch, modem logging and face unlock bound to the lock screen are enabled. Each
 * check is an independent static read with no cached state, so a result reflects the value at call
 * time. Missing keys fall back to defaults, and for isWifiConnectOften the default of 0 makes it
 * return true.
 */
package com.hihonor.detectrepair.commonlibrary.history.utils;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;

/**
 * Utility of Check system params
 */
public class UserSetting {

    /**
     * Power saver switch on
     */
    public static final int POWER_SAVE_ON = 1;

    /**
     * 超级省电模式打开
     */
    public static final int POWER_SAVE_SUPER_ON = 4;

    /**
     * Wifi connect often switch on
     */
    public static final int WIFI_CONNECT_OFTEN_ON = 2;

    /**
     * Modem log on
     */
    public static final String MODEM_LOG_ON = "1";

    private static final int FACE_RECOGNITION_STATE_FALSE = 0;

    private static final int FACE_RECOGNITION_STATE_TRUE = 1;

    private static final String FACE_KEYGUARD_WITH_LOCK = "face_bind_with_lock";

    private static final String KEY_SMART_POWER = "persist.sys.smart_power";

    private static final String KEY_LOG_MODEM = "persist.sys.logsystem.modem";

    private static final String TAG = "UserSetting";

    private static final String STRING_UNKNOWN = "unknown";

    private static final String POWER_SAVING_ON = "power_saving_on";

    private static final String PROP_FACE_RECOGNITION = "ro.config.face_recognition";

    /**
     * Value 0 serves as the default for both the smart-power property and the power_saving_on
     * setting.
     */
    private static final int SWITCH_POWER_SAVING_ON = 0;

    private UserSetting() {
    }

    public static boolean isPowerSaveOpen() {
        // Only the exact value 1 counts as on, so a property value of 4 (POWER_SAVE_SUPER_ON)
        // gives false here.
        return SystemPropertiesEx.getInt(KEY_SMART_POWER, SWITCH_POWER_SAVING_ON) == POWER_SAVE_ON;
    }

    /**
     * If wifi connect network often
     *
     * @param context for system check
     * @return Boolean status
     */
    public static boolean isWifiConnectOften(@NonNull Context context) {
        if (context == null) {
            return false;
        }
        // Repair mode always reports false without reading settings.
        if (CommonUtils.isRepairMode()) {
            return false;
        }
        int ret = Settings.System.getInt(context.getContentResolver(), POWER_SAVING_ON, SWITCH_POWER_SAVING_ON);
        // True when power_saving_on is 0 or absent, meaning the switch reads as off.
        return ret == SWITCH_POWER_SAVING_ON;
    }

    public static boolean isModemLogOpen() {
        String result = SystemPropertiesEx.get(KEY_LOG_MODEM, STRING_UNKNOWN);
        // Only the string "1" counts; the default "unknown" and any other value give false.
        return (result != null && MODEM_LOG_ON.equals(result));
    }

    public static boolean isFaceRecognitionOn(Context context) {
        if (null == context) {
            return false;
        }
        boolean configOn = false;
        // A missing SystemPropertiesEx class or method leaves configOn false, so the feature
        // counts as unconfigured.
        try {
            configOn = SystemPropertiesEx.getBoolean(PROP_FACE_RECOGNITION, false);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get PROP_FACE_RECOGNITION error.");
        }
        // Without the config flag the secure setting is never read.
        if (!configOn) {
            return false;
        }
        // face_bind_with_lock must equal 1; an absent setting defaults to 0 and gives false.
        int faceRecognitionState = Settings.Secure
            .getInt(context.getContentResolver(), FACE_KEYGUARD_WITH_LOCK, FACE_RECOGNITION_STATE_FALSE);
        return faceRecognitionState == FACE_RECOGNITION_STATE_TRUE;
    }
}
