/*
 * Static checks and repairs for settings that affect whether an app receives messages: mobile data
 * fallback, SIM presence, per-app background and metered data policy, battery optimization, power
 * saving, notification light, ring volume, do-not-disturb, lock screen notifications, wifi sleep
 * and the smart notification key. Each public check reads system, secure or global settings or a
 * platform service and returns a boolean. The answer it gives for a null context differs from
 * method to method. Each repair writes settings or changes a service state and returns true only
 * when every step it attempts succeeds. Repairs and checks share keys: getRepairWifiResult writes
 * what the two wifi sleep checks read, getOpenLockedScreenNotifyResult writes what
 * isOpenLockedScreenNotify reads, and getRepairScreenSmartResult writes what isOpenFaceRecognition
 * reads. No instance is created and no state is kept between calls.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.provider.SettingsEx;
import com.hihonor.android.systemmanager.netassistant.HwNetworkManager;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

import java.lang.reflect.Field;

/**
 * AppMsgReceiveUtil
 *
 */
public class AppMsgReceiveUtil {
    private static final String TAG = "AppMsgReceiveUtil";

    /**
     * Default for a missing wifi sleep policy, and the one value getRepairScreenSmartResult
     * refuses to write.
     */
    private static final int DEFAULT_INT_VALUE = -1;

    private static final int DISABLED = 0;

    private static final int SLOT_0 = 0;

    private static final int SLOT_1 = 1;

    /**
     * Stored wifi sleep policy that getRepairWifiResult writes and isWifiSleepPolicyDisableSelf
     * expects.
     */
    private static final int WIFI_SLEEP_POLICY_STATE = 2;

    /**
     * Bit tested in the platform uid policy by hasMeteredNetworkAccess.
     */
    private static final int POLICY_ALLOW_METERED_BACKGROUND = 4;

    private static final String POWER_SAVING_ON = "power_saving_on";

    // about Mobile network
    private static final String WIFI_TO_PDP = "wifi_to_pdp";

    /**
     * WIFI access mobile network (auto_wait)
     */
    private static final int WIFI_TO_PDP_AUTO = 1;

    // Low power mode
    private static final String LOW_POWER_MODE = "SmartModeStatus";

    /**
     * Only this stored SmartModeStatus value counts as power saving in isPowerSavingMode.
     */
    private static final int POWER_SAVING_MODE = 4;

    /**
     * Value of power_saving_on that getRepairWifiResult writes and isWifiSleepPolicyDisable treats
     * as disabled.
     */
    private static final int POWER_SAVING_ON_STATE = 0;

    // notificationLightPulse
    private static final String NOTIFICATION_LIGHT_PULSE = "notification_light_pulse";

    private static final int RINGTONG_SIZE_ZERO = 0;

    // disturbMode
    private static final int MOBILE_DATA_ON = 0;

    private static final int MOBILE_DATA_OFF = 1;

    private static final String GAME_DND_MODE = "game_dnd_mode";

    private static final int GAME_MODE_DEFAULT = 0;

    /**
     * Value written to game_dnd_mode by getCloseDoNotDisturbDisableResult.
     */
    private static final int DISTURB_MODE_OFF = 2;

    // msgLockedScreen
    private static final String LOCK_SCREEN_SHOW_NOTIFICATION = "lock_screen_show_notifications";

    private static final String LOCK_SCREEN_ALLOW_PRIVATE_NOTIFICATIONS
        = "lock_screen_allow_private_notifications";

    /**
     * Serves both as the default for a missing lock screen key and as the "on" value;
     * isOpenLockedScreenNotify needs both keys to equal it.
     */
    private static final int DEFAULT_LOCK_SCREEN_STATUS = 1;

    private static final String SMART_NOTIFICATION_KEY = "smart_notification_key";

    private static final int DEFAULT_SMART_NOTIFICATION_KEY = 0;

    /**
     * Codes accepted by getOpenLockedScreenNotifyResult: 0 shows notifications with content, 1
     * hides them, 2 shows them without private content.
     */
    private static final int STATE_VALUE1 = 0;

    private static final int STATE_VALUE2 = 1;

    private static final int STATE_VALUE3 = 2;

    /**
     * Class loaded by name in isBackgroundDataAccessOldVersion; its from and getHwUidPolicy
     * methods and two restriction constants are reached by reflection.
     */
    private static final String HW_NETEORK_POLICY_MANAGER = "android.net.HwNetworkPolicyManager";

    private static final String METHOD_NAME_FROM = "from";

    private static final String METHOD_NAME_GET_HW_POLICY = "getUidPolicy";

    private static final String METHOD_NAME_GET_HW_UID_POLICY = "getHwUidPolicy";

    private static final int ENUI_VERSION_8_X = 8;

    private static final int ENUI_VERSION_9_X = 9;

    private AppMsgReceiveUtil() {
    }

    /**
     * check data connections
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isAutoConnMobileData(Context context) {
        // A null context gives true, so no problem is reported.
        if (context == null) {
            return true;
        }
        // An unset key defaults to auto, so a device that never stored the setting counts as auto
        // fallback on.
        int status = Settings.System.getInt(context.getContentResolver(), WIFI_TO_PDP,
            WIFI_TO_PDP_AUTO);
        return status == WIFI_TO_PDP_AUTO;
    }

    /**
     * Whether there is a simcard
     *
     * @param context application context
     * @return boolean
     */
    public static boolean hasSimCard(Context context) {
        if (context == null) {
            return false;
        }
        // Both slots 0 and 1 are read; the result is false only when both report ABSENT, so any
        // other state, such as not ready or unknown, counts as a card.
        int state1 = DetectUtil.getSimState(context, SLOT_0);
        int state2 = DetectUtil.getSimState(context, SLOT_1);
        return !(state1 == TelephonyManager.SIM_STATE_ABSENT && state2
            == TelephonyManager.SIM_STATE_ABSENT);
    }

    /**
     * check hasBackgroundDataAccess.
     *
     * @param context application context
     * @param packageName   appPackage name
     * @return true or false
     */
    public static boolean hasBackgroundDataAccess(Context context, String packageName) {
        // Missing input gives true rather than a failure.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return true;
        }
        return isBackgroundDataAccessNewVersion(context, packageName);
    }

    /**
     * Reflective variant: resolves the app's uid, loads the policy manager class by name, calls
     * from(context) and getHwUidPolicy(uid), then reads the restrict wifi and restrict mobile bit
     * constants as static fields. It returns true only when neither bit is set in the policy. A
     * missing class or field, an unknown package and each caught exception give false.
     */
    @SuppressLint("WrongConstant")
    private static boolean isBackgroundDataAccessOldVersion(Context context, String packageName) {
        boolean result = false;
        try {
            int uid = context.getPackageManager()
                .getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES).uid;
            Class cls = (Class) CompatUtils.getClass(HW_NETEORK_POLICY_MANAGER).orElse(null);
            if (cls == null) {
                return false;
            }
            Object object = CompatUtils.invokeMethod(METHOD_NAME_FROM, cls, context);
            int policy = (int) CompatUtils.invokeMethod(METHOD_NAME_GET_HW_UID_POLICY, object,
                uid);
            Field policyHwRestrictWifiField = (Field) CompatUtils.getField(cls,
                "POLICY_HW_RESTRICT_WIFI").orElse(null);
            Field mobileField = (Field) CompatUtils.getField(cls,
                "POLICY_HW_RESTRICT_MOBILE").orElse(null);
            if (policyHwRestrictWifiField == null || mobileField == null) {
                return false;
            }
            // Static fields ignore the object passed to get, so passing the class itself reads the
            // constant.
            boolean wlanAllow = (policy & (int) policyHwRestrictWifiField.get(cls)) == 0;
            boolean mobileDataAllow = (policy & (int) mobileField.get(cls)) == 0;
            if (wlanAllow && mobileDataAllow) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, packageName + "Back ground data access not found");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "unSupported operation");
        }
        return result;
    }

    /**
     * Resolves the uid, asks HwNetworkManager for the per-uid policy, and treats bit value 2 as a
     * wifi restriction and 1 as a mobile data restriction. Example: policy 0 gives true, while 1,
     * 2 or 3 give false. An unknown package returns false, unlike the public entry, which returns
     * true for missing input.
     */
    @SuppressLint("WrongConstant")
    private static boolean isBackgroundDataAccessNewVersion(Context context, String packageName) {
        int uid;
        try {
            uid = context.getPackageManager()
                .getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES).uid;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, packageName + "Back ground data access not found");
            return false;
        }
        int policys = HwNetworkManager.getHwNetworkPolicyManager(context).getHwUidPolicy(uid);
        boolean wlanAllow = (policys & 2) == 0;
        boolean mobileDataAllow = (policys & 1) == 0;
        return wlanAllow && mobileDataAllow;
    }

    /**
     * check power-savings.
     *
     * @param context application context
     * @param packageName   appPackage name
     * @return true or false
     */
    public static boolean isIgnoringBatteryOptimizations(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return true;
        }
        // getSystemService is called twice, and the instanceof test keeps a missing or unexpected
        // service from being cast; a null manager makes the result true.
        PowerManager powerMgr = context.getSystemService(Context.POWER_SERVICE)
            instanceof PowerManager
            ? (PowerManager) context.getSystemService(Context.POWER_SERVICE)
            : null;
        return powerMgr == null || powerMgr.isIgnoringBatteryOptimizations(packageName);
    }

    /**
     * check low-power-modes.
     *
     * @param context application context
     * @return true or false
     */
    public static boolean isPowerSavingMode(Context context) {
        if (context == null) {
            return false;
        }
        // An unset key defaults to 1, which is not 4, so missing data reads as not in power
        // saving.
        int status = Settings.System
            .getInt(context.getContentResolver(), LOW_POWER_MODE, 1);
        return status == POWER_SAVING_MODE;
    }

    /**
     * check Unrestricted traffic.
     *
     * @param context application context
     * @param packageName   appPackage name
     * @return true or false
     */
    @SuppressLint("WrongConstant")
    public static boolean hasMeteredNetworkAccess(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return true;
        }
        int uid;
        try {
            uid = context.getPackageManager()
                .getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES).uid;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, packageName + "not found");
            // An unknown package gives true here, unlike the false that
            // isBackgroundDataAccessNewVersion gives for the same case.
            return true;
        }

        // Uses the platform uid policy, not the HwUidPolicy read for background data.
        int policy = HwNetworkManager.getNetworkPolicyManager(context).getUidPolicy(uid);
        // A bit test: a policy with bit 4 set, such as 4 or 5, gives true; 0 gives false.
        return (policy & POLICY_ALLOW_METERED_BACKGROUND) != 0;
    }

    /**
     * get notificationLightPulse enable or disable.
     *
     * @param context application context
     * @return true or false
     */
    public static boolean getPulseEnabled(Context context) {
        if (context == null) {
            return true;
        }
        // When the msc.config.support_led property is false, the setting is not read and the
        // result is true. Otherwise true means a non-zero notification_light_pulse, and a missing
        // key reads as disabled.
        return !SystemPropertiesEx.getBoolean("msc.config.support_led", true) || Settings.System
            .getInt(context.getContentResolver(), NOTIFICATION_LIGHT_PULSE, DISABLED)
            != DISABLED;
    }

    /**
     * Check ring size
     *
     * @param context Context
     * @return Returns true if the Ringtong size is zero
     */
    public static boolean isRingtongSizeIsZero(Context context) {
        if (context == null) {
            return false;
        }
        AudioManager mAudioManager = context.getSystemService(Context.AUDIO_SERVICE)
            instanceof AudioManager
            ? (AudioManager) context.getSystemService(Context.AUDIO_SERVICE)
            : null;
        // A missing AudioManager gives false; the result is true only when the ring stream volume
        // is exactly 0.
        return mAudioManager != null && mAudioManager.getStreamVolume(AudioManager.STREAM_RING)
            == RINGTONG_SIZE_ZERO;
    }

    /**
     * check notification_is closed
     *
     * @param context context
     * @return Returns true if closed
     */
    public static boolean isMsgDoNotDisturbDisable(Context context) {
        if (context == null) {
            return true;
        }
        // isGameDisturbClose returns true without reading anything, so the result rests on the zen
        // mode reading alone.
        return isGameDisturbClose(context) && isDoNotDisturbDisable(context);
    }

    private static boolean isDoNotDisturbDisable(Context context) {
        // Reads the global zen mode under the key name SettingsEx provides, falling back to its
        // zen off value when unset; true only when the resulting value is 0.
        int disturbMode = Settings.Global.getInt(context.getContentResolver(),
            SettingsEx.Global.getZen_Mode(),
            SettingsEx.Global.getZenModeOff());
        return disturbMode == MOBILE_DATA_ON;
    }

    private static boolean isGameDisturbClose(Context context) {
        return true;
    }

    /**
     * repair the switch of "notifications"
     *
     * @param context Context
     * @return Returns true if success; otherwise returns false.
     */
    public static boolean getCloseDoNotDisturbDisableResult(Context context) {
        if (context == null) {
            return false;
        }
        // Both steps run even if this write fails, since the two results are combined only at the
        // end.
        boolean resultGame = Settings.Secure.putInt(context.getContentResolver(),
            GAME_DND_MODE, DISTURB_MODE_OFF);
        boolean resultCommon = onPreferenceClose(context);
        return resultGame && resultCommon;
    }

    /**
     * With notification policy access granted, sets the interruption filter to ALL and reports
     * success. Without it, opens the system screen where that access is granted and reports false,
     * so the repair can succeed only on a later call after access is granted.
     */
    private static boolean onPreferenceClose(Context context) {
        final NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager == null) {
            return false;
        }
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
            return true;
        } else {
            Intent intent = new Intent(
                Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            context.startActivity(intent);
            return false;
        }
    }

    /**
     * Returns null instead of casting a missing or unexpected service.
     */
    private static NotificationManager getNotificationManager(Context context) {
        final Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
        return service instanceof NotificationManager ? (NotificationManager) service : null;
    }

    /**
     * check lockScreenShow value
     *
     * @param context Context
     * @return Returns true if it is open
     */
    public static boolean isOpenLockedScreenNotify(Context context) {
        if (context == null) {
            return true;
        }
        // Both keys default to 1 when unset, so a device that never stored them reads as open.
        int lockScreenShow = Settings.Secure
            .getInt(context.getContentResolver(),
                LOCK_SCREEN_SHOW_NOTIFICATION, DEFAULT_LOCK_SCREEN_STATUS);
        int showSensitiveContent = Settings.Secure
            .getInt(context.getContentResolver(),
                LOCK_SCREEN_ALLOW_PRIVATE_NOTIFICATIONS, DEFAULT_LOCK_SCREEN_STATUS);
        return lockScreenShow == DEFAULT_LOCK_SCREEN_STATUS
            && showSensitiveContent == DEFAULT_LOCK_SCREEN_STATUS;
    }

    /**
     * setting the onlockscreen of the notification
     *
     * @param context Context
     * @param compatibilityResult requested lock screen notification state
     * @return Returns true if both settings were written
     */
    public static boolean getOpenLockedScreenNotifyResult(Context context, int compatibilityResult) {
        if (context == null) {
            return false;
        }
        int lockScreenShow = DEFAULT_LOCK_SCREEN_STATUS;
        int showSensitiveContent = DEFAULT_LOCK_SCREEN_STATUS;
        // Example: 0 writes 1 and 1, 1 writes 0 and 0, and 2 writes 1 and 0. Any other code keeps
        // the initial 1 and 1, the same as 0.
        switch (compatibilityResult) {
            case STATE_VALUE1:
                lockScreenShow = DEFAULT_LOCK_SCREEN_STATUS;
                showSensitiveContent = DEFAULT_LOCK_SCREEN_STATUS;
                break;
            case STATE_VALUE2:
                lockScreenShow = DISABLED;
                showSensitiveContent = DISABLED;
                break;
            case STATE_VALUE3:
                lockScreenShow = DEFAULT_LOCK_SCREEN_STATUS;
                showSensitiveContent = DISABLED;
                break;
            default:
                break;
        }
        boolean resultShow = Settings.Secure.putInt(context.getContentResolver(),
            LOCK_SCREEN_SHOW_NOTIFICATION, lockScreenShow);
        // Both writes are attempted whatever the first result.
        boolean resultSensitiveContent = Settings.Secure.putInt(context.getContentResolver(),
            LOCK_SCREEN_ALLOW_PRIVATE_NOTIFICATIONS, showSensitiveContent);
        return resultShow && resultSensitiveContent;
    }

    /**
     * check whether there is an adaptive sleep policy Basic.
     *
     * @param context Context
     * @return true if shutdown is supported
     */
    public static boolean isWifiSleepPolicyDisable(Context context) {
        if (context == null) {
            return true;
        }
        // Unset defaults to 1, so only an explicit 0 gives true.
        int status = Settings.System.getInt(context.getContentResolver(), POWER_SAVING_ON, 1);
        return status == POWER_SAVING_ON_STATE; // 0
    }

    /**
     * check Adaptive custom dormancy policy
     *
     * @param context Context
     * @return true if shutdown is supported
     */
    public static boolean isWifiSleepPolicyDisableSelf(Context context) {
        if (context == null) {
            return true;
        }
        // This reads the wifi sleep policy that getRepairWifiResult writes. Only a stored 2 gives
        // true.
        int status = Settings.Global.getInt(context.getContentResolver(),
            Settings.Global.WIFI_SLEEP_POLICY, DEFAULT_INT_VALUE);
        return status == WIFI_SLEEP_POLICY_STATE;
    }

    /**
     * repair the wifi module
     *
     * @param context Context
     * @return Returns true if success; otherwise returns false.
     */
    public static boolean getRepairWifiResult(Context context) {
        if (context == null) {
            return false;
        }
        // Once both writes succeed, isWifiSleepPolicyDisable and isWifiSleepPolicyDisableSelf both
        // return true.
        boolean resultAdaptive = Settings.System.putInt(context.getContentResolver(),
            POWER_SAVING_ON, POWER_SAVING_ON_STATE);
        boolean resultSelfAdaptive = Settings.Global.putInt(context.getContentResolver(),
            Settings.Global.WIFI_SLEEP_POLICY, WIFI_SLEEP_POLICY_STATE);
        return resultAdaptive && resultSelfAdaptive;
    }

    /**
     * getRepairScreenSmartResult
     *
     * @param context Context
     * @param result value to write
     * @return Returns true if success; otherwise returns false.
     */
    public static boolean getRepairScreenSmartResult(Context context, int result) {
        // -1 is refused and reported as failure; any other value is written as is.
        if (context == null || result == DEFAULT_INT_VALUE) {
            return false;
        }
        return Settings.Secure.putInt(context.getContentResolver(),
            SMART_NOTIFICATION_KEY, result);
    }

    /**
     * check Smart face recognition
     *
     * @param context Context
     * @return Returns true if it is open
     */
    public static boolean isOpenFaceRecognition(Context context) {
        if (context == null) {
            return false;
        }
        // Unset reads as 0, so only a stored non-zero value gives true.
        int isOpen = Settings.Secure
            .getInt(context.getContentResolver(),
                SMART_NOTIFICATION_KEY, DEFAULT_SMART_NOTIFICATION_KEY);
        return isOpen != DISABLED;
    }
}
