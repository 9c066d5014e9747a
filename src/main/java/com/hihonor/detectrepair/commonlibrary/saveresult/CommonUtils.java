/*
 * Static helpers for the detection and repair flows: reading system properties and settings,
 * restoring radio and brightness states after a test, reading battery and touchscreen nodes,
 * parsing two bundled XML assets, checking installed packages and comparing version strings. Many
 * methods guard a null Context by logging and returning a default instead of throwing. The only
 * shared mutable state is the detected platform: setPltFormInfo parses the platform asset and
 * stores an enum, and the isK3V3, is8916, isQcomm and isOther family only read it, so they return
 * false until setPltFormInfo has run. A fault ID goes out through sendClearFrequencyBroadcast and
 * comes back to the receiver built by registerClearFrequencyBroadCast, which drops that ID from
 * the last-detect-time preferences.
 */
package com.hihonor.detectrepair.commonlibrary.saveresult;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Xml;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.hihonor.android.systemmanager.notificationmanager.IHwNotificationManager;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.commonlibrary.utils.CompareVersionUtil;
import com.hihonor.detectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.detectrepair.commonlibrary.utils.FileOpenHelper;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonbase.utils.ParseUtils;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.commonlibrary.utils.XmlParseHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Tool class
 *
 */
public class CommonUtils {
    /**
     * Anchored at both ends, so find() succeeds only when the whole name is made of word
     * characters and dots; isAppPackageName also requires at least one dot.
     */
    private static final Pattern VALID_PKG_NAME_REGEX_PATTERN = Pattern.compile("^([\\w0-9_.])+$");
    private static final double VERSION_HIVIEW_SUPPORT = 9.1;
    private static final int MAGIC_INDEX = 1;
    /**
     * Character class of ']', '_' and '.'; each one is replaced by a space before the magic
     * version property is split into numeric parts.
     */
    private static final String MAGIC_VERSION_SPLITTER = "[\\]_.]";
    private static final String TAG = "CommonUtils";
    private static final String ANTI_THEFT_MANAGER_CLASS_NAME = "com.hihonor.android.os.AntiTheftManagerEx";
    private static final String ANTI_THEFT_MANAGER_METHOD_NAME = "isAntiTheftSupported";
    private static final String GET_ENABLE_METHOD_NAME = "getEnable";
    private static final String HI = "hi";
    private static final String MSM = "msm";
    private static final String UNKNOWN = "unknown";
    private static final String BMS_CHARGE_FULL_DESIGN = "/sys/class/power_supply/bms/charge_full_design";
    private static final String BATTERY_CHARGE_FULL_DESIGN = "/sys/class/power_supply/Battery/charge_full_design";
    private static final String MMI_TEST_PACKAGE = "com.hihonor.android.manufacture.MMITestCustEx";
    private static final String METHON_NAME = "getCapacitanceTestResult";
    private static final String ITEM_KEY_VALUE = "isAntiTheftEnabled";
    private static final String DETECT_INTERUPT_FILE_NAME = "detect_interupt_file_name";
    private static final String LAST_DETECT_TIME_SHARE_PREF_FILE_NAME = "last_detect_time";
    private static final String REPAIRMODE_PAMA = "persist.sys.RepairMode";
    private static final String STRING = "string";
    private static final String VALUE_REPAIR_MODE_OPEN = "true";
    private static final String COMP_PRODUCT_VERSION = "ro.comp.product_version";
    private static final String RO_POWER_SAVING_MODE = "msc.power.powersaving_mode";
    private static final String MAGIC_STR = "MAGIC";
    private static final String SERIALNO = "ro.serialno";
    private static final String ROOT_SERIALNO = "ro.boot.serialno";
    private static final String COMMAND_FILE_DIR = "/sys/touchscreen/command";
    private static final String SMART_NOFITY_PERMISSION = "hihonor.permission.SMART_NOTIFY_FAULT";
    private static final String STRING_UNDERLINE = "_";
    private static final String ARBITRATION_NOTIFY_HICURE_RESULT_ACTION = "hihonor.intent.action.HICURE_RESULT";
    private static final String KEY_REPAIR_RESULT = "repair_result";
    private static final String EXTRA_HICURE_FAULT_ID = "extra_fault_id";
    private static final String SUCCESS_STATUS = "1";
    public static final double VERSION_P = 9.0;
    private static final String HONOR = "hihonor ";
    /**
     * Matches a single carriage return or line feed; readNodeValue removes only the first
     * occurrence before parsing.
     */
    private static final String REGEX = "\\r|\\n";
    private static final int EQUAL_VERSION = 0;
    private static final String STRING_FILE_XML = ".xml";
    private static final String PLATFORM_INFO_FILE_NAME = "platform_info.xml";
    private static final String PLATFORM_ELEMENT_TAG = "platform";
    private static final String PHONE_MODEL_ELEMENT_NAME = "phonemodel";
    private static final String AS_INTERFACE = "asInterface";
    private static final String ANDROID_APP_INOTIFICATION_MANAGER_STUB = "android.app.INotificationManager$Stub";
    private static final String ANDROID_OS_SERVICE_MANAGER = "android.os.ServiceManager";
    private static final String ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE = "areNotificationsEnabledForPackage";
    private static final String GET_SERVICE = "getService";
    public static final double MAGIC9_1 = 9.1;
    private static final String VERSION_P_STR = "9.0";
    private static final String SEMICOLON = ";";
    private static final String EXCEPT = "except";
    private static final String LOGIC_TYPE_GT = "gt";
    private static final String LOGIC_TYPE_LT = "lt";
    private static final String LOGIC_TYPE_GE = "ge";
    private static final String LOGIC_TYPE_LE = "le";
    private static final String LOGIC_TYPE_EQ = "eq";
    private static final String LOGIC_TYPE_NE = "ne";
    private static final String NAME_TAG = "name";
    private static final String EXPRESS_SPLITOR = ":";
    private static final String TASK_ITEM_NAME = "ordered_detect_items.xml";
    private static final int FLAGS = 0;
    private static final int EXPRESS_LEGAL_LEN = 2;
    private static final int TASK_ITEMS_LIST_SIZE = 38;
    private static final int DEFAULT_VALUE_TWO = 2;
    private static final int DEFAULT_VALUE_THREE = 3;
    /**
     * Regex alternation that splits a product name at underscores or hyphens in getRefxmlName.
     */
    private static final String SPLITTER = "_|-";
    private static final int DEFAULT_VALUE_TEN = 10;
    private static final float DEFAULT_SCREEN_BRIGHTNES = 255f;
    public static final double MAGIC_10_0 = 10.0;
    public static final double MAGIC_10_1 = 10.1;
    public static final double MAGIC_8_0 = 8.0;
    public static final double MAGIC_11_0 = 11.0;
    public static final double MAGIC8_1 = 8.1;
    private static final String DEFAULT_CHARSET = "utf-8";
    private static final int DEFAULT_VALUE_ONE = 1;
    private static final int OPERATOR_INDEX = 0;
    private static final String SPLITOR = "\\|";
    private static final int INIT_LIST_SIZE = 38;
    private static final String STRING_LINE = "-";
    private static final String STRING_EMPTY = "";
    private static final String PERIOD_STRING = ".";
    private static final String SPACE_STRING = " ";
    /**
     * Returned by reflectGetPrangeResult on every failure path, and by checkTestResult when
     * neither input is 1, -3 or 0.
     */
    private static final int DEFAULT_VALUE = -1;
    private static final int DEFAULT_INT_VALUE = -1;
    /**
     * Together with EQUAL_VERSION these are the CompareVersionUtil.compareVersion results that
     * parseMagicExpress tests against.
     */
    private static final int LOWER_VERSION = -1;
    private static final int HIGHER_VERSION = 1;
    private static final String TASK_ITEM_TAG = "TaskItem";
    private static final String TYPE_TAG = "type";
    private static final String VALUE_STR = "value";
    private static final int DEFAULT_APPARATUS_MAX_VALUE = 255;
    private static final String EMPTY_STRING = "";
    private static final String WIFI_AP_STATE_STR = "getWifiApState";
    /**
     * Scale factor between the bms node reading and the capacity returned by
     * getBatteryCapacityDesign.
     */
    private static final int DEFAULT_QUALCOMM_VALUE = 1000;
    private static final String MAGIC_VERSION_KEY = "ro.build.version.magic";
    private static final String VALUE_KEY = "Value";
    private static final int DEFAULT_SIZE = 128;
    private static final String PLAT_8909 = "8909";
    private static final String PLAT_8916 = "8916";
    private static final String PLAT_8939 = "8939";
    private static final String PLAT_K3V3 = "K3V3";
    private static final String PLAT_K3V3PLUS = "K3V3PLUS";
    private static final String PLAT_K3V5 = "K3V5";
    private static final String PLAT_K3V6 = "K3V6";
    private static final String PLAT_K3V7 = "K3V7";
    private static final String PLAT_V8R2 = "V8R2";
    private static boolean sIsNeedLog = true;

    /**
     * Platform detected by setPltFormInfo. It stays null until that method runs, and every isXxx
     * platform check compares against it.
     */
    private static Constants.PlatformEnum sProductPlatform;

    /**
     * The ordinal order matters: isWifiApEnable indexes getEnumConstants() with the reported state
     * number, so index 3 must stay WIFI_AP_STATE_ENABLED. Reordering or inserting constants
     * changes which state counts as enabled.
     */
    public enum WifiApState {
        /**
         * Wi-Fi AP disabling.
         */
        WIFI_AP_STATE_DISABLING,

        /**
         * Wi-Fi AP disabled.
         */
        WIFI_AP_STATE_DISABLED,

        /**
         * Wi-Fi AP enabling.
         */
        WIFI_AP_STATE_ENABLING,

        /**
         * Wi-Fi AP enabled.
         */
        WIFI_AP_STATE_ENABLED,

        /**
         * Wi-Fi AP failed.
         */
        WIFI_AP_STATE_FAILED
    }

    /**
     * Private so this static-only helper cannot be instantiated.
     */
    private CommonUtils() {
    }

    /**
     * Get the repair mode system property.
     *
     * @return repair mode.
     */
    public static String getRepairMode() {
        return SystemPropertiesEx.get(REPAIRMODE_PAMA);
    }

    /**
     * is RepairMode ,true is open,false is close
     *
     * @return is or not.
     */
    public static boolean isRepairMode() {
        // The comparison ignores case, so "TRUE" or "True" also count as open; any other value,
        // including an unset property, counts as closed.
        return VALUE_REPAIR_MODE_OPEN.equalsIgnoreCase(getRepairMode());
    }

    /**
     * get Platform enum
     *
     * @return platform enum.
     */
    public static Constants.PlatformEnum getProductPlatform() {
        // Null until setPltFormInfo has been called.
        return CommonUtils.sProductPlatform;
    }

    /**
     * set Platform
     *
     * @param platform imput platform
     */
    private static void setProductPlatform(Constants.PlatformEnum platform) {
        // Only setPltFormInfo writes the shared platform field, and within one call the last write
        // wins.
        CommonUtils.sProductPlatform = platform;
    }

    /**
     * CommonUtils_set_sisneedlog
     *
     * @param isNeedLog boolean
     */
    public static void setNeedLogSwitch(boolean isNeedLog) {
        sIsNeedLog = isNeedLog;
    }

    /**
     * Get the Android SDK version.
     *
     * @return Android SDK version.
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Restore the states of the system configuration when the test is finished
     *
     * @param context Context.
     */
    public static void restoreSystemStates(Context context) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_RESTORE_STATE_CONTEXT_NULL");
            return;
        }

        // The preferences object is only checked for null here. Each setter below reads its own
        // saved original-state key through Utils or getPartialApparatusValue.
        SharedPreferences sharedPref =
                context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (sharedPref == null) {
            Log.e(TAG, "ERROR CODE : UTILS_RESTORE_STATE_PREFS_NULL");
            return;
        }

        // Each step restores one setting from its own saved key in current_preferences: airplane
        // mode, Bluetooth, Wi-Fi, GPS, then brightness.
        setAirPlaneMode(context);
        setBluetoothState(context);
        setWifiState(context);
        setGpsState(context);
        setBrightness(context);
    }

    /**
     * Auto brightness is re-enabled when the saved auto flag is set or the saved value is 0. The
     * two-argument getPartialApparatusValue returns 0 for a missing key, so a value that was never
     * saved also leads to auto brightness instead of writing brightness 0.
     */
    private static void setBrightness(Context context) {
        int partialApparatusValue =
                getPartialApparatusValue(context, "brightness_original_value");
        if (Utils.isPartialApparatusSate(
                context, "autobrightness_original_status")
                || partialApparatusValue == 0) {
            startAutoBrightness(context.getContentResolver());
            return;
        }

        Utils.setAppBrightness(context.getContentResolver(), partialApparatusValue);
    }

    /**
     * The saved GPS state is written back in both directions: on when the saved flag is set, off
     * otherwise.
     */
    private static void setGpsState(Context context) {
        if (Utils.isPartialApparatusSate(context, "gps_original_status")) {
            com.hihonor.detectrepair.commonlibrary.utils.SystemOriginalState.setGpsState(context, true);
        } else {
            com.hihonor.detectrepair.commonlibrary.utils.SystemOriginalState.setGpsState(context, false);
        }
    }

    /**
     * Like GPS, Wi-Fi is switched on or off to match the saved flag.
     */
    private static void setWifiState(Context context) {
        if (Utils.isPartialApparatusSate(context, "wifi_original_status")) {
            com.hihonor.detectrepair.commonlibrary.utils.SystemOriginalState.setWifiState(context, true);
        } else {
            com.hihonor.detectrepair.commonlibrary.utils.SystemOriginalState.setWifiState(context, false);
        }
    }

    /**
     * Bluetooth is switched on or off to match the saved flag.
     */
    private static void setBluetoothState(Context context) {
        if (Utils.isPartialApparatusSate(context, "bt_original_status")) {
            com.hihonor.detectrepair.commonlibrary.utils.SystemOriginalState.setBluetoothState(context, true);
        } else {
            com.hihonor.detectrepair.commonlibrary.utils.SystemOriginalState.setBluetoothState(context, false);
        }
    }

    /**
     * Airplane mode is only switched on when it was saved as on; when the saved flag is off, the
     * current airplane state is left as it is.
     */
    private static void setAirPlaneMode(Context context) {
        if (Utils.isPartialApparatusSate(context, "airplane_original_status")) {
            Utils.setAirPlaneMode(context, 1);
        }
    }

    /**
     * Get the value of the given partial apparatus.
     *
     * @param context Context.
     * @param key     The key of target apparatus.
     * @param value   The default value.
     * @return The value of the apparatus get from the preferences storage.
     */
    public static int getPartialApparatusValue(Context context, @NonNull String key, int value) {
        // Every failure path and a missing key return the caller's default, unlike the
        // two-argument overload, which returns 255 or 0.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_CONTEXT_NULL");
            return value;
        }

        SharedPreferences sharedPref =
                context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (sharedPref == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_PREFS_NULL");
            return value;
        }

        return sharedPref.getInt(key, value);
    }

    /**
     * isWifiEnable.
     *
     * @param context Context.
     * @return boolean true wifi is Enable.
     */
    public static boolean isWifiEnable(Context context) {
        // False for a null Context or when the service is not a WifiManager.
        if (context == null) {
            return false;
        }
        Object systemService = context.getSystemService(Context.WIFI_SERVICE);
        if (systemService instanceof WifiManager) {
            WifiManager wifiManager = (WifiManager) systemService;
            return wifiManager.isWifiEnabled();
        }
        return false;
    }

    /**
     * isWifiApEnable.
     *
     * @param context Context.
     * @return boolean true wifi Ap is Enable.
     */
    public static boolean isWifiApEnable(Context context) {
        if (context == null) {
            return false;
        }
        Object systemService = context.getSystemService(Context.WIFI_SERVICE);
        if (systemService instanceof WifiManager) {
            WifiManager wifiManager = (WifiManager) systemService;

            try {
                // The method is looked up by name at runtime; if it is absent,
                // NoSuchMethodException is logged and false is returned.
                Method getWifiApStateMethod = wifiManager.getClass().getMethod(WIFI_AP_STATE_STR);
                Object check = getWifiApStateMethod.invoke(wifiManager);
                int state;
                // A non-Integer result is treated as state 10. Only values above 10 are shifted,
                // and 10 lies outside 1..4, so that value is rejected below.
                if (check instanceof Integer) {
                    state = (int) check;
                } else {
                    state = 10;
                }

                int size = CommonUtils.WifiApState.class.getEnumConstants().length;
                // Values above 10 are shifted down by 10 before indexing: 13 becomes 3, 3 stays 3,
                // and both map to WIFI_AP_STATE_ENABLED.
                if (state > 10) {
                    state -= 10;
                }

                // Index 0 is excluded by state > 0, and indices of 5 or more by state < size. Only
                // an in-range state equal to the ENABLED ordinal returns true.
                return (state > 0 && state < size)
                        && ((CommonUtils.WifiApState.class.getEnumConstants())[state]
                        == CommonUtils.WifiApState.WIFI_AP_STATE_ENABLED);
            } catch (NoSuchMethodException exception) {
                Log.e(TAG, "Wifi Ap Enable No Such");
            } catch (IllegalAccessException exception) {
                Log.e(TAG, "Wifi Ap Enable Illegal Access");
            } catch (InvocationTargetException exception) {
                Log.e(TAG, "Wifi Ap Enable Invocation Target");
            }
        }
        return false;
    }

    /**
     * Get the value of the given partial apparatus.
     *
     * @param context Context.
     * @param key     The key of target apparatus.
     * @return The value of the apparatus get from the preferences storage.
     */
    public static int getPartialApparatusValue(Context context, @NonNull String key) {
        // A null Context or null preferences give 255, but a key that was never written gives 0;
        // setBrightness relies on that 0 to choose auto brightness.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_CONTEXT_NULL");
            return DEFAULT_APPARATUS_MAX_VALUE;
        }

        SharedPreferences sharedPref =
                context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (sharedPref == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_PREFS_NULL");
            return DEFAULT_APPARATUS_MAX_VALUE;
        }

        return sharedPref.getInt(key, 0);
    }

    /** Check if SDCard is mounted. */
    public static boolean checkSdcardIfMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and returns
        // false.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Get the file name for SP storage.
     *
     * @return file name.
     */
    public static String getRefxmlName() {
        // The lower-cased product name is split at '_' or '-'. With three or more parts the first
        // two are joined by '_', so "abc-l09-x" gives "abc_l09.xml". With one or two parts only
        // the first is used, so "abc-l09" gives "abc.xml".
        String[] itemNames = Utils.getProductNameToLower().split(SPLITTER);
        if (itemNames.length > DEFAULT_VALUE_TWO) {
            return itemNames[0] + STRING_UNDERLINE + itemNames[1] + STRING_FILE_XML;
        }

        return itemNames[0] + STRING_FILE_XML;
    }

    /**
     * Get SN from "ro.serialno"
     *
     * @return string.
     */
    public static String getPropSn() {
        // Three sources are tried in order, stopping at the first value NullUtil.isNull accepts:
        // ro.serialno, then Build.getSerial(), then ro.boot.serialno.
        String propSn = SystemPropertiesEx.get(SERIALNO);
        if (NullUtil.isNull(propSn)) {
            try {
                // Build.getSerial throws SecurityException when the caller lacks the required
                // permission; that is logged and the boot property is tried next.
                propSn = Build.getSerial();
            } catch (SecurityException exception) {
                Log.e(TAG, "Security exception");
            }
        }

        if (NullUtil.isNull(propSn)) {
            propSn = SystemPropertiesEx.get(ROOT_SERIALNO);
        }

        return propSn;
    }

    /**
     * Reflect to get PrangeResult.
     *
     * @param context Context.
     * @return the capacitance test result, or -1 on failure.
     */
    public static int reflectGetPrangeResult(@Nullable Context context) {
        if (context == null) {
            Log.w(TAG, "reflectGetPrangeResult input is null");
            return DEFAULT_VALUE;
        }

        try {
            // The touchscreen command node is checked before any reflection. If the node exists
            // but cannot be written, -1 is returned without calling the test method.
            if (!isTpNodeCanAccess()) {
                return DEFAULT_VALUE;
            }

            Class<?> mmtstClass = Class.forName(MMI_TEST_PACKAGE);
            Method method = mmtstClass.getMethod(METHON_NAME, Context.class);
            // The Class object is passed as the receiver, which Method.invoke ignores for a static
            // method; the result's string form is parsed into the returned int.
            Object rst = method.invoke(mmtstClass, context);
            return ParseUtils.parseInt(rst.toString());
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "reflect Get Prange Result Invocation Target");
        }
        return DEFAULT_VALUE;
    }

    /**
     * create new File.
     *
     * @param name file path and name
     * @return Optional generated or not
     */
    public static Optional<File> createFile(String name) {
        // Only a null name yields an empty Optional. Otherwise the File is wrapped even when
        // createNewFile returns false or throws, so callers must check exists() to know whether
        // the file is there.
        if (name == null) {
            Log.w(TAG, "file name null");
            return Optional.empty();
        }

        File file = null;
        try {
            file = new File(name);
            if (!file.exists()) {
                // Parent directories are created before createNewFile, which throws IOException
                // when the parent directory is missing.
                normalizerFileName(name, file);
                file.createNewFile();
            }
        } catch (IOException io) {
            Log.e(TAG, "[createFile] IOException");
        } catch (SecurityException exception) {
            Log.e(TAG, "[createFile] SecurityException msg:" + exception.getMessage());
        }

        return Optional.ofNullable(file);
    }

    private static void normalizerFileName(String name, File file) throws SecurityException {
        // The separator test runs on an NFKC-normalized copy of the name, so a fullwidth slash
        // also counts. mkdirs still uses the parent of the File built from the unnormalized name.
        String normalizeString = java.text.Normalizer.normalize(name, Normalizer.Form.NFKC);
        if (normalizeString.contains(File.separator)) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs(); // Parent folder does not exists
            }
        }
    }

    /**
     * reset all sharedPref to 0.
     *
     * @param context Context.
     */
    public static void resetSharedPrefs(Context context) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_CONTEXT_NULL");
            return;
        }

        // clear ddt_test_times
        context.getSharedPreferences("ddt_test_times", Context.MODE_PRIVATE).edit().clear()
                .commit();
        // clear ddt_fail_times
        context.getSharedPreferences("ddt_fail_times", Context.MODE_PRIVATE).edit().clear()
                .commit();
        // clear ddt_extra_string
        context.getSharedPreferences("ddt_extra_string", Context.MODE_PRIVATE).edit().clear()
                .commit();
        // clear ddt_adv_string
        context.getSharedPreferences("ddt_adv_string", Context.MODE_PRIVATE).edit().clear()
                .commit();

        // The finish flag and the three timing values in current_preferences are set to 0 rather
        // than removed, so later reads see 0 instead of their defaults.
        Utils.setPreferenceValue(
                context, "current_preferences", "test_finish_flag", 0);

        Utils.setPreferenceLongValue(
                context, "current_preferences", "ddt_test_duration", 0L);
        Utils.setPreferenceLongValue(
                context, "current_preferences", "ddt_test_start_time", 0L);
        Utils.setPreferenceLongValue(
                context, "current_preferences", "ddt_test_end_time", 0L);
    }

    /** Set the screen brightness. */
    public static void setScreenBrightness(Activity activity, int brightness) {
        if (activity == null) {
            Log.w(TAG, "screen brightness activity null");
            return;
        }

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps a 0..255 value onto the window's 0.0..1.0 brightness scale: 255 gives 1.0 and 128
        // gives about 0.502. Only this window changes; the system brightness setting does not.
        lp.screenBrightness = (float) brightness * (1.0f / DEFAULT_SCREEN_BRIGHTNES);
        activity.getWindow().setAttributes(lp);
    }

    /** Start the auto-brightness. */
    public static void startAutoBrightness(@NonNull ContentResolver resolver) {
        // The null check runs despite the @NonNull annotation. The write switches the system
        // brightness mode to automatic, which requires permission to modify system settings.
        if (resolver == null) {
            return;
        }
        Settings.System.putInt(
                resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * Get the complete charge of battery.
     *
     * @param minCollect the default value
     * @return The current designed battery capacity.
     */
    public static int getBatteryCapacityDesign(int minCollect) {
        // On Qualcomm the bms node value is divided by 1000, so 4000000 becomes 4000; the default
        // is scaled up first so it comes back unchanged. Other chip types read the Battery node
        // unscaled, and unrecognised types return minCollect without reading any node.
        if ("QUALCOMM".equals(PlatformUtils.getChipType())) {
            return readNodeValue(BMS_CHARGE_FULL_DESIGN, minCollect * DEFAULT_QUALCOMM_VALUE)
                    / DEFAULT_QUALCOMM_VALUE;
        } else if ("OTHER".equals(PlatformUtils.getChipType())) {
            return readNodeValue(BATTERY_CHARGE_FULL_DESIGN, minCollect);
        } else {
            return minCollect;
        }
    }

    /**
     * Returns the given default when the path is null, the file text is empty, or the text is not
     * an integer. Only the first CR or LF is removed before Integer.parseInt.
     */
    private static int readNodeValue(String nodeName, @Nullable int minCollect) {
        if (nodeName == null) {
            return minCollect;
        }
        String str = FileOpenHelper.readFileWithoutNewLine(nodeName);
        if (!TextUtils.isEmpty(str)) {
            try {
                str = str.replaceFirst(REGEX, STRING_EMPTY);
                minCollect = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                Log.e(TAG, "buffReader IOException: ");
            }
        }
        return minCollect;
    }

    /**
     * Get the current product info.
     *
     * @param productInfo  the product info of the device
     * @param exceptionStr the exception info of the product
     * @return true if the system version was used instead of the product name
     */
    private static boolean getProductInfo(
            @NonNull StringBuilder productInfo, @NonNull StringBuilder exceptionStr) {
        boolean isMsm = false;
        // Names that contain "unknown" or start with "hi" or "msm" use the lower-cased system
        // version and set isMsm, which switches getInfoMethods to substring matching.
        String siliconDISProduct = Utils.getRoProductName();
        if (siliconDISProduct.contains(UNKNOWN)
                || siliconDISProduct.startsWith(HI)
                || siliconDISProduct.startsWith(MSM)) {
            productInfo.append(DeviceInfo.getSystemVersionToLowerCase());
            isMsm = true;
        } else {
            // Otherwise the HONOR constant's text is removed and the name is split at '-'. For
            // "abc-l09", "abc" goes into productInfo and "l09" into exceptionStr, which is later
            // checked against the except attribute.
            siliconDISProduct = siliconDISProduct.replace(HONOR, STRING_EMPTY);
            String[] productNameSplits = siliconDISProduct.split(STRING_LINE);
            productInfo.append(productNameSplits[0]);
            if (productNameSplits.length > 1) {
                exceptionStr.append(productNameSplits[1]);
            }
        }
        return isMsm;
    }

    /**
     * Get the current definite platform info.
     *
     * @param context Context.
     * @return the current platform value, or "unknown"
     */
    private static String getPlatformInfo(Context context) {
        if (context == null) {
            return UNKNOWN;
        }
        StringBuilder productInfo = new StringBuilder();
        StringBuilder exceptionStr = new StringBuilder();
        String value = UNKNOWN;
        // productInfo and exceptionStr are filled once, before parsing, so every phonemodel entry
        // is compared against the same values.
        boolean isMsm = getProductInfo(productInfo, exceptionStr);
        try {
            // getDocument below reads what this call parsed, so the two calls must stay in this
            // order. A failed parse returns "unknown".
            boolean isSucceed =
                    XmlParseHelper.initXmlParseByPath(
                            context.getResources().getAssets().open(PLATFORM_INFO_FILE_NAME), context);
            if (!isSucceed) {
                return value;
            }
            Document doc = XmlParseHelper.getDocument();
            // Walks each platform element and each of its phonemodel children. The first
            // phonemodel whose semicolon-separated value list contains a match returns the
            // enclosing platform's own value attribute.
            NodeList nodeList = doc.getElementsByTagName(PLATFORM_ELEMENT_TAG);
            int platformNum = nodeList.getLength();

            for (int i = 0; i < platformNum; i++) {
                Node node = nodeList.item(i);
                if (!(node instanceof Element)) {
                    continue;
                }
                Element ele = (Element) node;

                NodeList childNodeList = ele.getElementsByTagName(PHONE_MODEL_ELEMENT_NAME);
                int childNodeNum = childNodeList.getLength();

                for (int j = 0; j < childNodeNum; j++) {
                    Node childNode = childNodeList.item(j);
                    if (!(childNode instanceof Element)) {
                        continue;
                    }
                    Element childNodeEle = (Element) childNode;

                    String attrString = childNodeEle.getAttribute(VALUE_STR);
                    String[] attrStringSplit = attrString.split(SEMICOLON);
                    int checkConformNum =
                            getPlatformInfoMethods(
                                    attrStringSplit, isMsm, productInfo, exceptionStr, childNodeEle);

                    // getPlatformInfoMethods returns the index of the first matching entry, or the
                    // list length when nothing matched, so a count below the length means a match.
                    // For example, "a;b;c" matching "b" gives 1, which is below 3.
                    if ((checkConformNum < attrStringSplit.length) && (attrStringSplit.length > 0)) {
                        return ele.getAttribute(VALUE_STR);
                    }
                }
            }
            return value;
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        }

        return value;
    }

    private static int getPlatformInfoMethods(
            String[] attrStringSplit,
            boolean isMsm,
            StringBuilder productInfo,
            StringBuilder exceptionStr,
            Element childNodeEle) {
        // Counts the entries tested before the first one getInfoMethods accepts, and stops at that
        // entry.
        int checkConformNum = 0;
        if (attrStringSplit == null || childNodeEle == null) {
            return checkConformNum;
        }
        for (String strItem : attrStringSplit) {
            boolean isConformRule =
                    getInfoMethods(strItem, isMsm, productInfo, exceptionStr, childNodeEle);
            if (isConformRule) {
                break;
            }
            checkConformNum++;
        }
        return checkConformNum;
    }

    private static boolean getInfoMethods(String strItem, boolean isMsm, StringBuilder productInfo,
                                          StringBuilder exceptionStr, Element childNodeEle) {
        // In exact mode the entry must equal productInfo, and with an except attribute none of its
        // semicolon-separated codes may appear in exceptionStr. In substring mode (isMsm) the
        // entry only has to occur inside productInfo, and except is ignored.
        String projectIdInXml = strItem;
        if (!isMsm && productInfo.toString().equals(projectIdInXml)) {
            if (childNodeEle.hasAttribute(EXCEPT)) {
                String exceptionCode = childNodeEle.getAttribute(EXCEPT);
                String exceptCodes[] = exceptionCode.split(SEMICOLON);
                String exceptAttri = exceptionStr.toString();
                int index = 0;
                // index ends up equal to the array length only when no code was found. With
                // exceptionStr "l09", except "al00;tl10" reaches 2 and matches, while except "l09"
                // breaks at 0 and rejects the entry.
                for (index = 0; index < exceptCodes.length; index++) {
                    String codeCompare = exceptCodes[index];
                    if (exceptAttri.contains(codeCompare)) {
                        break;
                    }
                }

                if ((index == exceptCodes.length) && (exceptCodes.length > 0)) {
                    return true;
                }
            } else {
                return true;
            }
        } else if (isMsm && productInfo.toString().contains(projectIdInXml)) {
            return true;
        } else {
            // This log line also fires for each non-matching entry during a normal scan, not only
            // on errors.
            Log.e(TAG, "PlatformInfoMethods");
        }
        return false;
    }

    /** get Product Platform Info. */
    public static void setPltFormInfo(Context context) {
        if (context == null) {
            Log.w(TAG, "set platfrom info error");
            return;
        }
        // getPlatformInfo returns either "unknown" or an attribute string, so the switch always
        // receives a string.
        String value = getPlatformInfo(context);
        switch (value) {
            case PLAT_K3V3PLUS:
                setProductPlatform(Constants.PlatformEnum.OTHERK3V3PLUS);
                break;
            case PLAT_K3V3:
                setProductPlatform(Constants.PlatformEnum.OTHERK3V3);
                break;
            case PLAT_V8R2:
                setProductPlatform(Constants.PlatformEnum.OTHERV8R2);
                break;
            case PLAT_8916:
                setProductPlatform(Constants.PlatformEnum.QCOMM8916);
                break;
            case PLAT_8909:
                setProductPlatform(Constants.PlatformEnum.QCOMM8909);
                break;
            case PLAT_8939:
                setProductPlatform(Constants.PlatformEnum.QCOMM8939);
                break;
            case PLAT_K3V5:
                setProductPlatform(Constants.PlatformEnum.OTHERK3V5);
                break;
            case PLAT_K3V6:
                setProductPlatform(Constants.PlatformEnum.OTHERK3V6);
                break;
            case PLAT_K3V7:
                setProductPlatform(Constants.PlatformEnum.OTHERK3V7);
                break;
            default:
                // Unrecognised values first become UNKNOWN, then the chip type's suffix may refine
                // them to OTHER, QCOMM or MTK. A chip type ending in none of these leaves UNKNOWN.
                setProductPlatform(Constants.PlatformEnum.UNKNOWN);
                String chipType = PlatformUtils.getChipType();
                if (chipType.endsWith("OTHER")) {
                    setProductPlatform(Constants.PlatformEnum.OTHER);
                }

                if (chipType.endsWith("QUALCOMM")) {
                    setProductPlatform(Constants.PlatformEnum.QCOMM);
                }

                if (chipType.endsWith("MTK")) {
                    setProductPlatform(Constants.PlatformEnum.MTK);
                }
                break;
        }
    }

    /**
     * get Is K3V3PLUS Platform
     *
     * @return Platform
     */
    public static boolean isK3V3P() {
        // Reads the shared field directly, so it returns false before setPltFormInfo has run.
        return (getProductPlatform() == Constants.PlatformEnum.OTHERK3V3PLUS);
    }

    /**
     * get Is K3V3 Platform
     *
     * @return Platform
     */
    public static boolean isK3V3() {
        return (getProductPlatform() == Constants.PlatformEnum.OTHERK3V3);
    }

    /**
     * get Is V8R2 Platform
     *
     * @return Platform
     */
    public static boolean isV8R2() {
        return (getProductPlatform() == Constants.PlatformEnum.OTHERV8R2);
    }

    /**
     * get Is 8916 Platform
     *
     * @return Platform
     */
    public static boolean is8916() {
        return (getProductPlatform() == Constants.PlatformEnum.QCOMM8916);
    }

    /**
     * get Is 8909 Platform
     *
     * @return Platform
     */
    public static boolean is8909() {
        return (getProductPlatform() == Constants.PlatformEnum.QCOMM8909);
    }

    /**
     * get Is 8939 Platform
     *
     * @return Platform
     */
    public static boolean is8939() {
        return (getProductPlatform() == Constants.PlatformEnum.QCOMM8939);
    }

    /**
     * get Is K3V5 Platform
     *
     * @return Platform
     */
    public static boolean isK3V5() {
        return (getProductPlatform() == Constants.PlatformEnum.OTHERK3V5);
    }

    /**
     * get Is Qcomm Platform
     *
     * @return Platform
     */
    public static boolean isQcomm() {
        Constants.PlatformEnum platform = getProductPlatform();
        // Covers the three numbered QCOMM constants and the generic QCOMM value chosen from the
        // chip type.
        return platform == Constants.PlatformEnum.QCOMM8916 || platform == Constants.PlatformEnum.QCOMM8939
                || platform == Constants.PlatformEnum.QCOMM8909 || platform == Constants.PlatformEnum.QCOMM;
    }

    /**
     * get Is Other Platform
     *
     * @return Platform
     */
    public static boolean isOther() {
        // Matches any constant whose name contains "OTHER", so OTHERK3V3, OTHERK3V5, OTHERV8R2 and
        // the generic OTHER all count. The null check covers the period before setPltFormInfo has
        // run.
        return ((getProductPlatform() != null)
                && (getProductPlatform().toString().contains("OTHER")));
    }

    /**
     * Whether the touchscreen command node is missing or writable.
     *
     * @return true if the node can be accessed
     */
    public static boolean isTpNodeCanAccess() {
        // A missing node counts as accessible; only an existing node that cannot be written
        // returns false.
        File fil = new File(COMMAND_FILE_DIR);
        if (!fil.exists()) {
            return true;
        }
        if (!fil.canWrite()) {
            Log.e(TAG, "UTILS_WRITE_DENIED");
            return false;
        }

        return true;
    }

    /**
     * $NON-NLS - Get string from resources
     *
     * @param context Context.
     * @param resName name of resource.
     * @return string.
     */
    public static String getResString(Context context, String resName) {
        if (context == null || resName == null) {
            return STRING_EMPTY;
        }
        // getIdentifier returns 0 when this package has no string resource of that name, so
        // unknown names give an empty string.
        int id =
                context.getResources()
                        .getIdentifier(resName, STRING, context.getPackageName());
        if (id > 0) {
            return context.getResources().getString(id);
        }
        return STRING_EMPTY;
    }

    /**
     * Save the anti-theft status as an info item.
     */
    public static void saveAntiThefStatus() {
        // A missing class becomes null, which addInfoItem logs and skips. An
        // UnsupportedOperationException raised while the reflected methods run is caught here.
        Class<?> antiThefCls =
                CompatUtils.getClass(ANTI_THEFT_MANAGER_CLASS_NAME).orElse(null);
        try {
            addInfoItem(antiThefCls);
        } catch (UnsupportedOperationException exception) {
            Log.e(TAG, "invokeMethod getPublickey failed");
        }
    }

    private static void addInfoItem(Class<?> antiThefCls) {
        if (antiThefCls != null) {
            // An info item is recorded only when the reflected support check returns Boolean true;
            // otherwise getEnable is never called.
            if (isAntiTheftSupported(antiThefCls)) {
                boolean isEnabled = isEnable(antiThefCls);
                // The map carries the item key under "itemKeyName" and the string "true" or
                // "false" under "Value".
                Map<String, String> map = new HashMap<>(DEFAULT_SIZE);
                map.put("itemKeyName", ITEM_KEY_VALUE);
                map.put(VALUE_KEY, String.valueOf(isEnabled));
                ParametersUtils.addInfoItem(map);
            }
        } else {
            Log.w(TAG, "AntiTheftManagerEx is null");
        }
    }

    private static boolean isAntiTheftSupported(Class<?> cls) {
        Object obj =
                CompatUtils.invokeMethod(ANTI_THEFT_MANAGER_METHOD_NAME, cls, null);
        // Any non-Boolean result, including null, is read as false.
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        return false;
    }

    private static boolean isEnable(Class<?> cls) {
        // As with the support check, any non-Boolean result from getEnable is read as false.
        Object obj = CompatUtils.invokeMethod(GET_ENABLE_METHOD_NAME, cls, null);
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        return false;
    }

    /**
     * get Program Label Name By Package Name.
     *
     * @param context     Context.
     * @param packageName for Caller.
     * @return program label, or the package name if not found.
     */
    public static String getProgramNameByPackageName(
            Context context, @Nullable String packageName) {
        String programName = packageName;
        if (context == null) {
            Log.w(TAG, "ProgramNameByPackageName error");
            return programName;
        }
        // The label comes from the package's ApplicationInfo. An unknown package returns the
        // package name unchanged, and a null Context returns it without any lookup.
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pkgInfo =
                    pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            programName = pkgInfo.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException exception) {
            programName = packageName;
        }
        return programName;
    }

    /**
     * Join the list items with the given separator.
     *
     * @param list   the items
     * @param hyphen the separator
     * @return joined string
     */
    public static String listToString(ArrayList<?> list, @Nullable char hyphen) {
        if (NullUtil.isNull(list)) {
            return STRING_EMPTY;
        }

        // Appends each element's string form followed by the separator, then drops the last
        // character, so [a, b] with ',' gives "a,b".
        StringBuilder sb = new StringBuilder(INIT_LIST_SIZE);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            sb.append(list.get(i));
            sb.append(hyphen);
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * roundNumber
     *
     * @param value value
     * @return float
     */
    public static float roundNumber(double value) {
        // Rounds to one decimal place and narrows to float, so 3.14159 gives 3.1f.
        return (float) roundNumber(value, DEFAULT_VALUE_ONE);
    }

    /**
     * roundNumber
     *
     * @param value value logtime
     * @param scale decimal places logtime
     * @return double
     */
    public static double roundNumber(double value, int scale) {
        try {
            // new BigDecimal(double) keeps the exact binary value, and HALF_UP acts on that value.
            // At scale 1, 2.25 is exact and becomes 2.3, while 0.15 is stored slightly below and
            // becomes 0.1. NaN or infinity throws NumberFormatException, which is logged, and the
            // input is returned unchanged.
            BigDecimal bigDecimal = new BigDecimal(value);
            BigDecimal bigDecimalValue = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
            value = bigDecimalValue.doubleValue();
        } catch (NumberFormatException exception) {
            Log.e(TAG, "roundNumber error!");
        }
        return value;
    }

    /**
     * get MagicVersion.
     *
     * @return double MAGIC version .
     */
    public static double getMagicVersion() {
        String magicVersion = SystemPropertiesEx.get(MAGIC_VERSION_KEY);
        // Every ']', '_' and '.' becomes a space and the text is split on single spaces. An input
        // such as "X_9.1.0" gives ["X","9","1","0"], and part 0 is never used.
        magicVersion = magicVersion.replaceAll(MAGIC_VERSION_SPLITTER, SPACE_STRING);
        String[] magicVersionSplit = magicVersion.split(SPACE_STRING);
        if (magicVersionSplit.length > DEFAULT_VALUE_TWO) {
            try {
                // Parts 1 and 2 form "9.1", and a fourth part is appended without a period, giving
                // "9.10" and so 9.1. Fewer than three parts, or a non-numeric result, returns 0.
                String version =
                        magicVersionSplit[MAGIC_INDEX] + PERIOD_STRING + magicVersionSplit[DEFAULT_VALUE_TWO];
                if (magicVersionSplit.length > DEFAULT_VALUE_THREE) {
                    version = version + magicVersionSplit[DEFAULT_VALUE_THREE];
                }
                return Double.parseDouble(version);
            } catch (NumberFormatException exception) {
                Log.e(TAG, "[getMagicVersion] get MAGIC version error.");
                return 0;
            }
        }
        return 0;
    }

    /**
     * get MagicVersion as a dotted string.
     *
     * @return MAGIC version, or empty if unavailable.
     */
    public static String getMagicVersionStr() {
        String magicVersion = SystemPropertiesEx.get(MAGIC_VERSION_KEY);
        // Splitting works as in getMagicVersion, but the fourth part is joined with a period, so
        // "X_9.1.0" yields "9.1.0". Fewer than three parts yield an empty string.
        magicVersion = magicVersion.replaceAll(MAGIC_VERSION_SPLITTER, SPACE_STRING);
        String[] magicVersionSplit = magicVersion.split(SPACE_STRING);
        String managerValue = STRING_EMPTY;

        if (magicVersionSplit.length > DEFAULT_VALUE_TWO) {
            managerValue =
                    magicVersionSplit[1] + PERIOD_STRING + magicVersionSplit[DEFAULT_VALUE_TWO];
        }
        if (magicVersionSplit.length > DEFAULT_VALUE_THREE) {
            managerValue = managerValue + PERIOD_STRING + magicVersionSplit[DEFAULT_VALUE_THREE];
        }
        return managerValue;
    }

    /**
     * get power_saving_mode.
     *
     * @return powerSavingMode.
     */
    public static boolean isPowerSavingMode() {
        return SystemPropertiesEx.getBoolean(RO_POWER_SAVING_MODE, false);
    }

    /**
     * if lock screen.
     *
     * @param context for KeyguardManager
     * @return true is lock.
     */
    public static boolean checkScreenIsLocked(Context context) {
        if (context == null) {
            Log.w(TAG, "check screen lock error");
            return false;
        }

        boolean isLocked = false;
        // Locked means the keyguard is showing; a service that is not a KeyguardManager reports
        // unlocked.
        Object systemService = context.getSystemService(Context.KEYGUARD_SERVICE);
        if (systemService instanceof KeyguardManager) {
            KeyguardManager km = (KeyguardManager) systemService;
            isLocked = km.isKeyguardLocked();
        }
        return isLocked;
    }

    /**
     * Join strings with a separator
     *
     * @param stringList      String need concat
     * @param stringSeparator StringSeparator
     * @return String concat the result
     */
    public static String spliceStrings(
            List<String> stringList, @Nullable String stringSeparator) {
        String stringUnSplit = STRING_EMPTY;
        if (stringList == null) {
            return stringUnSplit;
        }

        String tempString;
        int stringLen = stringList.size();
        // Null elements become empty strings and the separator goes only between elements, so
        // ["a", null, "c"] with "," gives "a,,c". A null separator is concatenated as the text
        // "null".
        for (int i = 0; i < stringLen; i++) {
            tempString = stringList.get(i);
            if (tempString == null) {
                tempString = STRING_EMPTY;
            }
            if (i == (stringLen - 1)) {
                stringUnSplit += tempString;
            } else {
                stringUnSplit += (tempString + stringSeparator);
            }
        }
        return stringUnSplit;
    }

    /**
     * Get application data dir
     *
     * @param ctx Context
     * @return data dir
     */
    public static String getAppDataDir(Context ctx) {
        String appDir = null;
        if (ctx != null) {
            // getDataDir exists only from API 24; older versions take the parent of the files
            // directory instead. A null Context returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                appDir = ctx.getDataDir().getPath();
            } else {
                appDir = ctx.getFilesDir().getParent();
            }
        }
        return appDir;
    }

    /**
     * load OrderedItem
     *
     * @param context for load asset
     * @return loaded item list
     */
    public static List<TaskItem> loadOrderedItem(Context context) {
        // The list is never null. A null Context, a missing asset or a parse error leaves it empty
        // or holding only the items parsed before the failure.
        List<TaskItem> list = new ArrayList<>(TASK_ITEMS_LIST_SIZE);
        if (context == null) {
            return list;
        }

        InputStream inputStream = null;
        try {
            Resources srcResources = context.getPackageManager().getResourcesForApplication(
                    context.getPackageName());
            // Resources are loaded for this app's own package, and the stream is closed in finally
            // whether parsing succeeds or fails.
            inputStream = srcResources.getAssets().open(TASK_ITEM_NAME);
            parseXml(inputStream, list);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException load asset failed");
        } catch (IOException e) {
            Log.e(TAG, "load asset failed");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.i(TAG, "inputStream exception");
            }
        }
        return list;
    }

    private static void parseXml(@NonNull InputStream inputStream, @NonNull List<TaskItem> list) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inputStream, DEFAULT_CHARSET);
            int eventType = parser.getEventType();
            // Feeds each event to setTaskList until END_DOCUMENT. A parse error stops the loop but
            // keeps the items added so far.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                setTaskList(list, parser, eventType);
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException exception) {
            Log.e(TAG, "load xml error ");
        }
    }

    private static void setTaskList(
            @NonNull List<TaskItem> list, XmlPullParser parser, int eventType) {
        switch (eventType) {
            case XmlPullParser.START_TAG:
                // Only TaskItem start tags produce entries, in document order. A missing name or
                // type attribute comes back null from getAttributeValue and is passed to TaskItem
                // as is.
                if (TASK_ITEM_TAG.equals(parser.getName())) {
                    String namespace = parser.getNamespace();
                    String name = parser.getAttributeValue(namespace, NAME_TAG);
                    String type = parser.getAttributeValue(namespace, TYPE_TAG);
                    list.add(new TaskItem(name, type));
                }
                break;
            default:
                break;
        }
    }

    /**
     * get Capacity Full Design file
     * description: reads the "battery" node if it exists, otherwise the "Battery" node
     *
     * @return charge_full_design value
     */
    public static int chargeFullDesign() {
        // Prefers the lower-case "battery" supply node and falls back to "Battery". readValue
        // returns -1 when the file is empty or not an integer.
        if (Utils.isFileExists("/sys/class/power_supply/battery/charge_full_design")) {
            return readValue("/sys/class/power_supply/battery/charge_full_design");
        }
        return readValue(BATTERY_CHARGE_FULL_DESIGN);
    }

    /**
     * get Capacity Full file
     * description: reads the "battery" node if it exists, otherwise the "Battery" node
     *
     * @return charge_full value
     */
    public static int chargeFull() {
        int capacity = -1;
        // Same node fallback as chargeFullDesign. The initial -1 is always overwritten by one of
        // the branches, which can themselves return -1.
        if (Utils.isFileExists("/sys/class/power_supply/battery/charge_full")) {
            capacity = readValue("/sys/class/power_supply/battery/charge_full");
        } else {
            capacity = readValue("/sys/class/power_supply/Battery/charge_full");
        }

        return capacity;
    }

    private static int readValue(@NonNull String path) {
        int result = -1;
        // The text is trimmed before parsing so a trailing newline does not cause
        // NumberFormatException.
        String valueStr = Utils.readFileByChars(path).trim();
        if (!TextUtils.isEmpty(valueStr)) {
            try {
                result = Integer.parseInt(valueStr);
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse int failed,the value = " + valueStr);
            }
        }
        return result;
    }

    /**
     * Get the version code of the given package.
     *
     * @param context     the Context of caller
     * @param packageName the packageName of caller
     * @return The versionCode of appName
     */
    public static long getAppVersionCode(Context context, String packageName) {
        long version = 0;
        if (context == null) {
            Log.e(TAG, "context is null");
            return 0;
        }
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "packageName is null");
            return 0;
        }
        try {
            PackageInfo info =
                    context.getApplicationContext()
                            .getPackageManager()
                            .getPackageInfo(packageName, FLAGS);
            // getLongVersionCode exists from API 28 and also carries the major version bits; older
            // versions read the int versionCode field. Each failure path returns 0.
            version =
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            ? info.getLongVersionCode()
                            : info.versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "nameNotFoundException");
        }

        return version;
    }

    public static boolean isServiceAppUpdatedByVersionCode(Context context, long versionCode) {
        // A service app that is not installed yields version 0, so the check fails for any
        // positive required versionCode. Equal versions count as updated.
        long serviceAppVersionCode = getAppVersionCode(context, "com.hihonor.phoneservice");
        if (serviceAppVersionCode < versionCode) {
            Log.d(TAG, "appVersionCode: " + serviceAppVersionCode + ", ServiceApp is not updated");
            return false;
        }
        return true;
    }

    /**
     * send clear broadcast
     *
     * @param ddtFaultId fault ID
     * @param context    Context
     */
    public static void sendClearFrequencyBroadcast(String ddtFaultId, Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }

        if (TextUtils.isEmpty(ddtFaultId)) {
            Log.e(TAG, "faultId is empty");
            return;
        }

        // The receiver from registerClearFrequencyBroadCast handles this action, and a result of
        // "1" makes it remove the fault ID from last_detect_time. The broadcast goes to all users
        // and reaches only receivers holding the permission.
        Intent intent = new Intent(ARBITRATION_NOTIFY_HICURE_RESULT_ACTION);
        intent.putExtra(EXTRA_HICURE_FAULT_ID, ddtFaultId);
        intent.putExtra(KEY_REPAIR_RESULT, SUCCESS_STATUS);
        context.sendBroadcastAsUser(intent, UserHandleEx.ALL, SMART_NOFITY_PERMISSION);
    }

    /**
     * is screen reader Enabled
     *
     * @param context the Context of caller
     * @return true if accessed
     */
    public static boolean isScreenReaderEnabled(Context context) {
        if (context == null) {
            return false;
        }

        // Accessibility must be on before the enabled-services list is checked; it counts as on
        // only at value 1, and a missing setting counts as 0.
        boolean accessibilityEnabled =
                Settings.Secure.getInt(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ACCESSIBILITY_ENABLED,
                        0 /* default */) == 1;
        if (!accessibilityEnabled) {
            return false;
        }

        String enabledServicesSetting =
                Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabledServicesSetting)) {
            return false;
        }

        ComponentName expectedTalkBackComponentName =
                new ComponentName(
                        "com.google.android.marvin.talkback",
                        "com.google.android.marvin.talkback.TalkBackService");
        ComponentName expectedScreenReaderComponentName =
                new ComponentName(
                        "com.bjbyhd.screenreader_hihonor",
                        "com.bjbyhd.screenreader_hihonor.ScreenReaderService");
        // Each service matches when its flattened "package/class" form occurs as a substring of
        // the colon-separated list of enabled services.
        boolean talkBackEnableState =
                enabledServicesSetting.contains(expectedTalkBackComponentName.flattenToString());
        boolean screenReaderEnableState =
                enabledServicesSetting.contains(expectedScreenReaderComponentName.flattenToString());

        return (talkBackEnableState || screenReaderEnableState);
    }

    public static Optional<BroadcastReceiver> registerClearFrequencyBroadCast(Context context) {
        if (context == null) {
            Log.e(TAG, "context null");
            return Optional.empty();
        }

        IntentFilter resultFilter = new IntentFilter();
        resultFilter.addAction(ARBITRATION_NOTIFY_HICURE_RESULT_ACTION);
        BroadcastReceiver clearFrequencyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (context == null || intent == null) {
                    Log.e(TAG, "context or intent is null");
                    return;
                }
                // Other actions are ignored, as is any result other than "1". On success the key
                // named by the fault ID is removed from last_detect_time, written asynchronously
                // through apply.
                if (!ARBITRATION_NOTIFY_HICURE_RESULT_ACTION.equals(intent.getAction())) {
                    return;
                }

                String faultId = intent.getStringExtra(EXTRA_HICURE_FAULT_ID);
                String result = intent.getStringExtra(KEY_REPAIR_RESULT);
                if (SUCCESS_STATUS.equals(result)) {
                    SharedPreferences lastDetectSharePref = context.getSharedPreferences(
                            LAST_DETECT_TIME_SHARE_PREF_FILE_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = lastDetectSharePref.edit();
                    editor.remove(faultId);
                    editor.apply();
                }
            }
        };
        // Only broadcasts from senders holding the permission are accepted, and callbacks run on
        // the main thread because no Handler is given. The caller owns the returned receiver and
        // must unregister it on the same Context.
        context.registerReceiver(
                clearFrequencyReceiver, resultFilter, SMART_NOFITY_PERMISSION, null);
        return Optional.ofNullable(clearFrequencyReceiver);
    }

    public static void setDetectInterupt(Context context, boolean isInteruptFlag) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }

        SharedPreferences sharedPreferences =
                context.getSharedPreferences(DETECT_INTERUPT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The flag is stored under the key "interupt", and isDetectInterupt reads the same file
        // and key with false as the default. apply() writes asynchronously, but reads in the same
        // process see the new value at once.
        editor.putBoolean("interupt", isInteruptFlag);
        editor.apply();
    }

    public static boolean isDetectInterupt(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return false;
        }

        SharedPreferences sharedPreferences =
                context.getSharedPreferences(DETECT_INTERUPT_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("interupt", false);
    }

    public static void threadSleep(long value) {
        try {
            // An interrupt ends the sleep early. It is logged and not rethrown, and the thread's
            // interrupted status is left cleared.
            Thread.sleep(value);
        } catch (InterruptedException interruptedException) {
            Log.w(TAG, "thread wait error");
        }
    }

    public static boolean getSystemPropertyBoolean(String key, boolean defaultValue) {
        try {
            // The errors are caught so that a runtime lacking the SystemPropertiesEx class or
            // method returns the given default instead of crashing.
            defaultValue = SystemPropertiesEx.getBoolean(key, defaultValue);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get prop error");
        }
        return defaultValue;
    }

    public static String
    getSystemPropertyString(String key, String defaultValue) {
        try {
            // Same fallback as the boolean variant: a missing class or method returns the given
            // default.
            defaultValue = SystemPropertiesEx.get(key, defaultValue);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get prop error");
        }
        return defaultValue;
    }

    public static int getSystemPropertyInt(String key, int defaultValue) {
        try {
            // Same fallback as the boolean variant, for int properties.
            defaultValue = SystemPropertiesEx.getInt(key, defaultValue);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get prop error");
        }
        return defaultValue;
    }

    /**
     * whether the package is a valid apk
     *
     * @param context     Context
     * @param packageName packageName
     * @return boolean
     */
    public static boolean isApkNameValid(Context context, String packageName) {
        // Short-circuits in this order: an updated system app, then a name-format check that needs
        // no PackageManager, then a home-screen app.
        return isUpdateSystemApp(context, packageName)
                || isAppPackageName(packageName)
                || isLauncherSystemApp(context, packageName);
    }

    private static boolean isUpdateSystemApp(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo =
                    pm.getPackageInfo(packageName, FLAGS);
            // True only for system apps that have received an update; a package that is not
            // installed returns false.
            return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "PackageManager.NameNotFoundException");
        }
        return false;
    }

    private static boolean isEntryIconApp(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        Intent entryIconIntent = new Intent(Intent.ACTION_MAIN);
        entryIconIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> appList = pm.queryIntentActivities(entryIconIntent, FLAGS);
        for (ResolveInfo resolveInfo : appList) {
            if (TextUtils.equals(resolveInfo.activityInfo.packageName, packageName)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAppPackageName(String packageName) {
        // Requires a dot and a whole-name match of the anchored pattern, so "com.example.app"
        // passes while "app" and "com.example/app" fail.
        return packageName.contains(PERIOD_STRING)
                && VALID_PKG_NAME_REGEX_PATTERN.matcher(packageName).find();
    }

    private static boolean isLauncherSystemApp(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        Intent entryIconIntent = new Intent(Intent.ACTION_MAIN);
        List<ResolveInfo> appList;
        // Queries activities for ACTION_MAIN with CATEGORY_HOME, so the match is against installed
        // home-screen apps.
        entryIconIntent.addCategory(Intent.CATEGORY_HOME);
        appList = pm.queryIntentActivities(entryIconIntent, FLAGS);
        for (ResolveInfo resolveInfo : appList) {
            if (TextUtils.equals(resolveInfo.activityInfo.packageName, packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * APK notification switch
     *
     * @param context     Context
     * @param packageName packageName
     * @return boolean
     */
    public static boolean isNotificationEnable(
            Context context, String packageName) {
        int id = -1;
        boolean result = false;
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager()
                    .getApplicationInfo(packageName, FLAGS);
            // When the package is not found, the uid stays -1 and the notification manager is
            // still queried with it. A RemoteException returns false.
            id = applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, packageName + "not found");
        }
        IHwNotificationManager manager = HwNotificationManagerEx.getNotificationManager();
        try {
            result = manager.areNotificationsEnabledForPackage(packageName, id);
        } catch (RemoteException e) {
            Log.d(TAG, "NotificationManager RemoteException");
        }
        return result;
    }

    /**
     * Get int from global setting
     *
     * @param context      context object
     * @param name         global name
     * @param defaultValue default value
     * @return global value
     */
    public static int getGlobalIntSetting(
            Context context, String name, int defaultValue) {
        int result = defaultValue;
        // The default is returned for a null Context, an empty name, or a setting that does not
        // exist.
        if (!NullUtil.isNull(context) && !TextUtils.isEmpty(name)) {
            try {
                result = Settings.Global.getInt(context.getContentResolver(), name);
            } catch (Settings.SettingNotFoundException exception) {
                result = defaultValue;
            }
        }
        return result;
    }

    /**
     * isMagicVersionEnable.
     *
     * @param currentvVersion  current version
     * @param validVersionCode MAGIC supported versions Code
     * @return boolean true if the current version matches any of the ranges
     */
    public static boolean isMagicVersionEnable(
            String currentvVersion,
            String validVersionCode) {
        boolean result = false;
        if ((currentvVersion == null) || (validVersionCode == null)) {
            return result;
        }

        // An empty spec means no version restriction, so any non-null current version passes.
        // Otherwise ranges are separated by '|', and the first range that matches returns true.
        if (EMPTY_STRING.equals(validVersionCode)) {
            return true;
        }

        String[] ranges = validVersionCode.split(SPLITOR);
        for (String range : ranges) {
            if (range == null) {
                continue;
            }
            result = parseMagicExpress(currentvVersion, range);
            if (result) {
                break;
            }
        }
        return result;
    }

    private static boolean parseMagicExpress(
            String currentvVersion, String range) {
        boolean result = false;
        // Each range has the form "op:version", for example "ge:MAGIC9.1", and "MAGIC" is removed
        // before the current version is compared with "9.1". A range without ':' is rejected, and
        // any parts after the second are ignored.
        String[] ranArray = range.split(EXPRESS_SPLITOR);
        if (ranArray.length < EXPRESS_LEGAL_LEN) {
            return result;
        }

        int value = CompareVersionUtil.compareVersion(
                currentvVersion, ranArray[1].replace(MAGIC_STR, EMPTY_STRING));
        // The recognised operators are gt, lt, ge, le, eq and ne, and any other operator leaves
        // the result false. For example, "lt" matches when compareVersion reports LOWER_VERSION,
        // and "ge" matches on HIGHER_VERSION or EQUAL_VERSION.
        switch (ranArray[OPERATOR_INDEX]) {
            case LOGIC_TYPE_GT:
                result = value == HIGHER_VERSION;
                break;
            case LOGIC_TYPE_LT:
                result = value == LOWER_VERSION;
                break;
            case LOGIC_TYPE_GE:
                result = (value == HIGHER_VERSION) || (value == EQUAL_VERSION);
                break;
            case LOGIC_TYPE_LE:
                result = (value == LOWER_VERSION) || (value == EQUAL_VERSION);
                break;
            case LOGIC_TYPE_EQ:
                result = value == EQUAL_VERSION;
                break;
            case LOGIC_TYPE_NE:
                result = value != EQUAL_VERSION;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * check Test Result
     *
     * @param firstTestResult  the result of first test
     * @param secondTestResult the result of second test
     * @return test result
     */
    public static int checkTestResult(int firstTestResult, int secondTestResult) {
        // Precedence is 1, then -3, then 0, then -1. A 1 from either test wins, so (1, -3) gives
        // 1, (0, -3) gives -3, and (0, 5) gives 0.
        if ((firstTestResult == 1)
                || (secondTestResult == 1)) {
            return 1;
        }
        if ((firstTestResult == -3)
                || (secondTestResult == -3)) {
            return -3;
        }
        if ((firstTestResult == 0)
                || (secondTestResult == 0)) {
            return 0;
        }
        return DEFAULT_VALUE;
    }
}
