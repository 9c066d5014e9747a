/*
 * Static helpers for a device detect-and-repair app. They read system properties, sysfs battery
 * nodes, settings and package data, and write shared preferences and system settings. Platform
 * detection runs from setPltFormInfo through getPlatformInfo, which matches the product name
 * against an asset XML and stores the result in the static sProductPlatform. The isK3V3, isQcomm
 * and similar queries read that field, so setPltFormInfo must run before them, or they see null
 * and answer false. restoreSystemStates reads device states saved in the current_preferences file,
 * and every version check derives from getMagicVersion or from the "op:MAGICx" expressions handled
 * by isMagicVersionEnable.
 */
package com.hihonor.detectrepair.commonbase.utils;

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
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.hihonor.android.systemmanager.notificationmanager.IHwNotificationManager;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonbase.base.Constants;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.commonlibrary.utils.FileOpenHelper;
import com.hihonor.detectrepair.commonlibrary.utils.SystemOriginalState;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 公共业务层的工具类
 */
public class CommonUtils {
    /**
     * P版本
     */
    public static final double VERSION_P = 9.0;

    /**
     * Magic8.1版本
     */
    public static final double MAGIC8_1 = 8.1;

    /**
     * Magic9.1版本
     */
    public static final double MAGIC9_1 = 9.1;

    /**
     * Magic10.0版本
     */
    public static final double MAGIC_10_0 = 10.0;

    /**
     * Magic10.1版本
     */
    public static final double MAGIC_10_1 = 10.1;

    /**
     * Magic8.0版本
     */
    public static final double MAGIC_8_0 = 8.0;

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "DDTUtils";

    /**
     * 文件xml
     */
    private static final String STRING_FILE_XML = ".xml";

    /**
     * Returned by readValue when the node text is empty or is not an integer, so the battery
     * readers report -1 on failure.
     */
    private static final int DEFAULT_INT_VALUE = -1;

    /**
     * ro.serialno获取sn
     */
    private static final String SERIALNO = "ro.serialno";

    /**
     * ro.boot.serialno备用获取sn
     */
    private static final String ROOT_SERIALNO = "ro.boot.serialno";

    /**
     * 逻辑操作-ge
     */
    private static final String LOGIC_TYPE_GE = "ge";

    /**
     * 逻辑操作-le
     */
    private static final String LOGIC_TYPE_LE = "le";

    /**
     * 逻辑操作-equal
     */
    private static final String LOGIC_TYPE_EQ = "eq";

    /**
     * 逻辑操作-not equal
     */
    private static final String LOGIC_TYPE_NE = "ne";

    /**
     * 逻辑操作-less than
     */
    private static final String LOGIC_TYPE_LT = "lt";

    /**
     * 逻辑操作-more than
     */
    private static final String LOGIC_TYPE_GT = "gt";

    /**
     * MAGIC
     */
    private static final String MAGIC_STR = "MAGIC";

    /**
     * 表达式分割符
     */
    private static final String EXPRESS_SPLITOR = ":";

    /**
     * 多个表达式之间的分割符
     */
    private static final String SPLITOR = "\\|";

    /**
     * 表达式合法条件数组数据的最小长度
     */
    private static final int EXPRESS_LEGAL_LEN = 2;

    /**
     * 例外信息属性
     */
    private static final String EXCEPT = "except";

    /**
     * 例外判断索引为0
     */
    private static final int OPERATOR_INDEX = 0;

    /**
     * 例外判断索引为1
     */
    private static final int MAGIC_INDEX = 1;

    /**
     * 日志记录flag
     */
    private static boolean sIsNeedLog = true;

    /**
     * 返回状态值
     */
    private static final String SUCCESS_STATUS = "1";

    /**
     * KEY_REPAIR_RESULT
     */
    private static final String KEY_REPAIR_RESULT = "repair_result";

    /**
     * 主动检测抛出的intent action
     */
    private static final String ARBITRATION_NOTIFY_HICURE_RESULT_ACTION = "hihonor.intent.action.HICURE_RESULT";

    /**
     * extra_fault_id
     */
    private static final String EXTRA_HICURE_FAULT_ID = "extra_fault_id";

    /**
     * 防盗状态参数名
     */
    private static final String ITEM_KEY_VALUE = "isAntiTheftEnabled";

    /**
     * 防盗状态参数值的key
     */
    private static final String VALUE_KEY = "Value";

    /**
     * 获取属性repair_mode的pama
     */
    private static final String REPAIRMODE_PAMA = "persist.sys.RepairMode";

    /**
     * 修复模式开启
     */
    private static final String VALUE_REPAIR_MODE_OPEN = "true";

    /**
     * chargeFullDesign文件路径
     */
    private static final String BATTERY_CHARGE_FULL_DESIGN = "/sys/class/power_supply/Battery/charge_full_design";

    /**
     * 高通平台chargeFullDesign文件路径
     */
    private static final String BMS_CHARGE_FULL_DESIGN = "/sys/class/power_supply/bms/charge_full_design";

    /**
     * 荣耀关键字
     */
    private static final String HONOR = "hihonor ";
    /**
     * hi字符串
     */
    private static final String HI = "hi";
    /**
     * Prefix tested in getProductInfo; a product name that starts with it, or with HI, or that
     * contains UNKNOWN, switches model matching to the system version string.
     */
    private static final String MSM = "msm";

    /**
     * Serves twice: as the token searched for in the product name, and as the fallback result of
     * getPlatformInfo, which setPltFormInfo then sends to its chip-type default branch.
     */
    private static final String UNKNOWN = "unknown";

    /**
     * 平台信息xml文件
     */
    private static final String PLATFORM_INFO_FILE_NAME = "platform_info.xml";

    /**
     * 平台信息标签名
     */
    private static final String PLATFORM_ELEMENT_TAG = "platform";

    /**
     * 手机型号属性名
     */
    private static final String PHONE_MODEL_ELEMENT_NAME = "phonemodel";

    /**
     * Platform values expected in the value attribute of a platform element in the asset XML;
     * setPltFormInfo switches on these, so a new platform needs both a constant here and a case
     * there.
     */
    private static final String PLAT_8909 = "8909";
    private static final String PLAT_8916 = "8916";
    private static final String PLAT_8939 = "8939";
    private static final String PLAT_K3V3 = "K3V3";
    private static final String PLAT_K3V3PLUS = "K3V3PLUS";
    private static final String PLAT_K3V5 = "K3V5";
    private static final String PLAT_K3V6 = "K3V6";
    private static final String PLAT_K3V7 = "K3V7";
    private static final String PLAT_V8R2 = "V8R2";

    /**
     * 默认的空字符串
     */
    private static final String STRING_EMPTY = "";
    /**
     * 字符串空格形式
     */
    private static final String SPACE_STRING = " ";

    /**
     * 字符串白名单分隔符
     */
    private static final String SEMICOLON = ";";

    /**
     * 默认返回值
     */
    private static final int DEFAULT_VALUE = -1;

    /**
     * 下划线分割
     */
    private static final String STRING_UNDERLINE = "_";

    /**
     * -分割
     */
    private static final String STRING_LINE = "-";

    /**
     * 产品名分割正则
     */
    private static final String SPLITTER = "_|-";

    /**
     * period字符串形式
     */
    private static final String PERIOD_STRING = ".";
    /**
     * 平台11.0版本
     */
    private static final double MAGIC_11_0 = 11.0;

    /**
     * Scale factor for the BMS_CHARGE_FULL_DESIGN node reading in getBatteryCapacityDesign.
     */
    private static final int DEFAULT_QUALCOMM_VALUE = 1000;

    /**
     * Full-scale brightness: setScreenBrightness divides by it to map 0..255 onto the window's
     * 0.0..1.0 range.
     */
    private static final int DEFAULT_APPARATUS_MAX_VALUE = 255;

    /**
     * 默认字符集
     */
    private static final String DEFAULT_CHARSET = "utf-8";
    /**
     * msc上电模式的属性名
     */
    private static final String RO_POWER_SAVING_MODE = "msc.power.powersaving_mode";

    /**
     * 屏幕亮度默认值
     */
    private static final float DEFAULT_SCREEN_BRIGHTNES = 255f;

    private static final String TASK_ITEM_NAME = "ordered_detect_items.xml";
    private static final String TASK_ITEM_TAG = "TaskItem";
    private static final String TYPE_TAG = "type";
    private static final String NAME_TAG = "name";

    /**
     * Attribute name read both from phonemodel elements (the model list) and from their platform
     * parent (the platform value that is returned).
     */
    private static final String VALUE_STR = "value";

    /**
     * 资源类型string
     */
    private static final String STRING = "string";

    /**
     * 抛出的smartNotifyfault权限
     */
    private static final String SMART_NOFITY_PERMISSION = "hihonor.permission.SMART_NOTIFY_FAULT";

    /**
     * 防盗检测获取方法名
     */
    private static final String GET_ENABLE_METHOD_NAME = "getEnable";

    /**
     * 防盗检测专用类的类名
     */
    private static final String ANTI_THEFT_MANAGER_CLASS_NAME = "com.hihonor.android.os.AntiTheftManagerEx";

    /**
     * 防盗检测专用类的方法名
     */
    private static final String ANTI_THEFT_MANAGER_METHOD_NAME = "isAntiTheftSupported";

    /**
     * MMI测试类名
     */
    private static final String MMI_TEST_PACKAGE = "com.hihonor.android.manufacture.MMITestCustEx";

    /**
     * 获取电容测试结果的方法名
     */
    private static final String METHON_NAME = "getCapacitanceTestResult";

    /**
     * TP命令节点
     */
    private static final String COMMAND_FILE_DIR = "/sys/touchscreen/command";

    /**
     * No extra PackageManager flags, since getAppVersionCode only needs the version fields.
     */
    private static final int FLAGS = 0;

    /**
     * Preference file keyed by fault id; the receiver from registerClearFrequencyBroadCast removes
     * a key when a success result arrives.
     */
    private static final String LAST_DETECT_TIME_SHARE_PREF_FILE_NAME = "last_detect_time";

    /**
     * Preference file holding one boolean under the key "interupt", written by setDetectInterupt
     * and read by isDetectInterupt.
     */
    private static final String DETECT_INTERUPT_FILE_NAME = "detect_interupt_file_name";

    /**
     * 空字符串
     */
    private static final String EMPTY_STRING = "";
    /**
     * \r\n正则匹配
     */
    private static final String REGEX = "\\r|\\n";

    /**
     * VERSION_HIVIEW_SUPPORT
     */
    private static final double VERSION_HIVIEW_SUPPORT = 9.1;

    /**
     * COMP_PRODUCT_VERSION
     */
    private static final String COMP_PRODUCT_VERSION = "ro.comp.product_version";

    /**
     * p版本号
     */
    private static final String VERSION_P_STR = "9.0";

    /**
     * TASK_ITEMS_LIST_SIZE
     */
    private static final int TASK_ITEMS_LIST_SIZE = 38;

    /**
     * 默认大小
     */
    private static final int DEFAULT_SIZE = 128;

    /**
     * DEFAULT_VALUE_TEN
     */
    private static final int DEFAULT_VALUE_TEN = 10;

    /**
     * getMagicVersion needs more than two parts (a prefix, a major and a minor) before it builds a
     * number.
     */
    private static final int DEFAULT_VALUE_TWO = 2;

    /**
     * When a fourth part is present, getMagicVersion appends it directly after the minor digits.
     */
    private static final int DEFAULT_VALUE_THREE = 3;

    /**
     * Shared log text for the three getSystemProperty wrappers when the property class or method
     * is missing at run time.
     */
    private static final String LOG_GET_PROP_ERR = "get prop error";

    /**
     * WIFI_AP_STATE_STR
     */
    private static final String WIFI_AP_STATE_STR = "getWifiApState";

    /**
     * ANDROID_OS_SERVICE_MANAGER
     */
    private static final String ANDROID_OS_SERVICE_MANAGER = "android.os.ServiceManager";

    /**
     * GET_SERVICE
     */
    private static final String GET_SERVICE = "getService";

    /**
     * ANDROID_APP_INOTIFICATION_MANAGER_STUB
     */
    private static final String ANDROID_APP_INOTIFICATION_MANAGER_STUB = "android.app.INotificationManager$Stub";

    /**
     * ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE
     */
    private static final String ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE = "areNotificationsEnabledForPackage";

    /**
     * AS_INTERFACE
     */
    private static final String AS_INTERFACE = "asInterface";

    /**
     * 私有构造
     */
    private CommonUtils() {
    }

    /**
     * Initial capacity of the StringBuilder in listToString; it only sizes the buffer, and longer
     * output still grows it.
     */
    private static final int INIT_LIST_SIZE = 38;

    /**
     * 产品的平台类型
     */
    private static Constants.PlatformEnum sProductPlatform;

    /**
     * 平台版本
     */
    private static final String MAGIC_VERSION_KEY = "ro.build.version.magic";

    /**
     * 平台版本切分
     */
    private static final String MAGIC_VERSION_SPLITTER = "[\\]_.]";

    /**
     * 获取修复模式Pama
     *
     * @return String
     */
    public static String getRepairMode() {
        // Reads the repair-mode property as text; isRepairMode compares it without regard to case.
        return SystemPropertiesEx.get(REPAIRMODE_PAMA);
    }

    /**
     * 获取修复模式状态
     *
     * @return true false
     */
    public static boolean isRepairMode() {
        // The constant comes first, so a null property value gives false rather than an exception;
        // "TRUE" or "True" also count as on.
        return VALUE_REPAIR_MODE_OPEN.equalsIgnoreCase(getRepairMode());
    }

    /**
     * 获取产品平台信息
     *
     * @return 平台的enum
     */
    public static Constants.PlatformEnum getProductPlatform() {
        // Stays null until setPltFormInfo has run once, so callers of this getter must tolerate
        // null.
        return sProductPlatform;
    }

    /**
     * 设置产品平台
     *
     * @param platformEnum 平台
     */
    private static void setProductPlatform(Constants.PlatformEnum platformEnum) {
        // Only setPltFormInfo writes the platform, and it can write twice in its default branch;
        // the last write wins.
        sProductPlatform = platformEnum;
    }

    /**
     * 设置日志开关
     *
     * @param needsLog 日志开关, true打开, false关闭
     */
    public static void setNeedLogSwitch(boolean needsLog) {
        // Stores the switch in the static sIsNeedLog flag, which is shared by every caller of this
        // class.
        sIsNeedLog = needsLog;
    }

    /**
     * 获取Sdk版本
     *
     * @return 版本
     */
    public static int getSdkVersion() {
        // Runtime API level of the device, not the app's target level.
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取android版本
     *
     * @return 版本号
     */
    public static String getAndroidVersion() {
        // Returns the platform version from getMagicVersion as text rather than reading the
        // Android release: 9.1 gives "9.1", and an unreadable property gives "0.0".
        return String.valueOf(getMagicVersion());
    }

    /**
     * 恢复android系统状态
     *
     * @param context 上下文
     */
    public static void restoreSystemStates(Context context) {
        // With a null context nothing can be restored, so it returns before touching any setting.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_RESTORE_STATE_CONTEXT_NULL");
            return;
        }

        // The preferences object is opened only to check that it exists; each restore step below
        // reads its own saved key through its own helper.
        SharedPreferences preferences = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (preferences == null) {
            Log.e(TAG, "ERROR CODE : UTILS_RESTORE_STATE_PREFS_NULL");
            return;
        }

        // Restores in a fixed order: airplane mode first, then Bluetooth, Wi-Fi, location and
        // brightness, each step reading its own *_original_status or value key.
        setAirPlaneMode(context);
        setBluetoothState(context);
        setWifiState(context);
        setGpsState(context);
        setBrightness(context);
    }

    /**
     * Set brightness
     *
     * @param context context
     */
    private static void setBrightness(Context context) {
        // A missing brightness key reads as 0, which this method treats the same as a saved
        // auto-brightness flag.
        int brigthness = getPartialApparatusValue(context, "brightness_original_value");
        // Auto mode is restored when auto was on before or when no manual level was stored;
        // otherwise the stored level, for example 128, is written back.
        if (Utils.isPartialApparatusSate(context, "autobrightness_original_status")
                || brigthness == 0) {
            startAutoBrightness(context.getContentResolver());
        } else {
            Utils.setAppBrightness(context.getContentResolver(), brigthness);
        }
    }

    /**
     * Set the gps state.
     *
     * @param context context
     */
    private static void setGpsState(Context context) {
        // Turns location on when the saved gps_original_status flag is set and off otherwise; the
        // two branches differ only in the boolean.
        if (Utils.isPartialApparatusSate(context, "gps_original_status")) {
            SystemOriginalState.setGpsState(context, true);
        } else {
            SystemOriginalState.setGpsState(context, false);
        }
    }

    /**
     * 还原前wifi开关状态.
     *
     * @param context 上下文
     */
    private static void setWifiState(Context context) {
        // Turns Wi-Fi on when the saved wifi_original_status flag is set and off otherwise.
        if (Utils.isPartialApparatusSate(context, "wifi_original_status")) {
            SystemOriginalState.setWifiState(context, true);
        } else {
            SystemOriginalState.setWifiState(context, false);
        }
    }

    /**
     * 设置蓝牙状态
     *
     * @param context 上下文
     */
    private static void setBluetoothState(Context context) {
        // Turns Bluetooth on when the saved bt_original_status flag is set and off otherwise.
        if (Utils.isPartialApparatusSate(context, "bt_original_status")) {
            SystemOriginalState.setBluetoothState(context, true);
        } else {
            SystemOriginalState.setBluetoothState(context, false);
        }
    }

    /**
     * 设置飞行模式
     *
     * @param context 上下文
     */
    private static void setAirPlaneMode(Context context) {
        // Only turns airplane mode on when it was saved as on; with no else branch, a saved off
        // state leaves the current mode as it is.
        if (Utils.isPartialApparatusSate(context, "airplane_original_status")) {
            Utils.setAirPlaneMode(context, 1);
        }
    }

    /**
     * 获取SharedPreferences中对应key的值, 默认值为value
     *
     * @param context context
     * @param key     key
     * @param value   默认值
     * @return int值
     */
    public static int getPartialApparatusValue(Context context, @NonNull final String key, final int value) {
        // Unlike the two-argument overload, a null context or null preferences return the caller's
        // default rather than 255.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_CONTEXT_NULL");
            return value;
        }

        SharedPreferences preferences = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (preferences == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_PREFS_NULL");
            return value;
        }

        // A missing key also gives the caller's default.
        return preferences.getInt(key, value);
    }

    /**
     * 获取wifi开关状态
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean isWifiEnable(Context context) {
        // A null context, or a service that is not a WifiManager, both read as Wi-Fi off.
        if (context == null) {
            return false;
        }
        Object wifiServices = context.getSystemService(Context.WIFI_SERVICE);
        if (wifiServices instanceof WifiManager) {
            return ((WifiManager) wifiServices).isWifiEnabled();
        } else {
            return false;
        }
    }

    /**
     * 是否开启wifi热点
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean isWifiApEnable(Context context) {
        if (context == null) {
            return false;
        }
        Object wifiServices = context.getSystemService(Context.WIFI_SERVICE);
        if (wifiServices instanceof WifiManager) {
            try {
                WifiManager wifiManager = (WifiManager) wifiServices;
                // getWifiApState is looked up by reflection on the runtime class, so a missing
                // method lands in NoSuchMethodException and reads as false.
                Method method = wifiManager.getClass().getMethod(WIFI_AP_STATE_STR);
                Object apStateObj = method.invoke(wifiManager);
                int apState;
                // A non-Integer result is replaced by 10, which is not above 10 and lies outside
                // the enum range, so it ends as false.
                if (apStateObj instanceof Integer) {
                    apState = (int) apStateObj;
                } else {
                    apState = DEFAULT_VALUE_TEN;
                }

                // 状态值大于10时减去10, 映射到WifiApState的序号
                if (apState > 10) {
                    // Example: 13 becomes 3, which is WIFI_AP_STATE_ENABLED, while 3 itself is
                    // left as is.
                    apState -= 10;
                }

                // Only indexes 1 to 4 are looked up; index 0 and anything at or past the five
                // constants return false, and only index 3 (ENABLED) returns true.
                int apListLength = WifiApState.class.getEnumConstants().length;
                return apState > 0 && apState < apListLength && WifiApState.class.getEnumConstants()[apState]
                        == WifiApState.WIFI_AP_STATE_ENABLED;
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "Wifi Ap Enable No Such");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Wifi Ap Enable Illegal Access");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Wifi Ap Enable Invocation Target");
            }
            // Every reflection failure is logged and falls through to false.
            return false;
        } else {
            return false;
        }
    }

    /**
     * 获取SharedPreferences中对应key的值, 默认值为0
     *
     * @param context 上下文
     * @param key     key
     * @return int值
     */
    public static int getPartialApparatusValue(Context context, @NonNull final String key) {
        // A null context or null preferences return 255, while a missing key returns 0;
        // setBrightness relies on that 0 to choose auto mode.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_CONTEXT_NULL");
            return 255;
        }

        SharedPreferences preferences = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (preferences == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_PREFS_NULL");
            return 255;
        }

        return preferences.getInt(key, 0);
    }

    /**
     * 判断SD卡是否已挂载
     *
     * @return true-已挂载
     */
    public static boolean checkSdcardIfMounted() {
        // Only the MEDIA_MOUNTED state counts; a read-only mount or any other state gives false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * 获取参考号对应的xml文件名
     *
     * @return 参考号对应的xml名
     */
    public static String getRefxmlName() {
        // Splits the lowercase product name on '_' or '-' and keeps at most two parts:
        // "abc-l29-xyz" gives "abc_l29.xml", while "abc-l29" gives "abc.xml", because exactly two
        // parts use only the first.
        String product = Utils.getProductNameToLower();
        String[] strings = product.split(SPLITTER);
        if (strings.length > 2) {
            product = strings[0] + STRING_UNDERLINE + strings[1] + STRING_FILE_XML;
            return product;
        } else {
            product = strings[0] + STRING_FILE_XML;
            return product;
        }
    }

    /**
     * 获取sn
     *
     * @return sn
     */
    public static String getPropSn() {
        // Tries three sources in order: the ro.serialno property, then Build.getSerial, then
        // ro.boot.serialno; each later source is read only when NullUtil.isNull rejects the
        // earlier result.
        String sn = SystemPropertiesEx.get(SERIALNO);
        if (NullUtil.isNull(sn)) {
            try {
                sn = Build.getSerial();
            } catch (SecurityException e) {
                // 无权限读取序列号时会抛出SecurityException
                Log.e(TAG, "Security exception");
            }
        }
        if (NullUtil.isNull(sn)) {
            sn = SystemPropertiesEx.get(ROOT_SERIALNO);
        }
        return sn;
    }

    /**
     * 获取电容测试结果
     *
     * @param context context
     * @return 电容测试结果
     */
    public static int reflectGetPrangeResult(@Nullable Context context) {
        // Returns DEFAULT_VALUE (-1) for a null context, for a touchscreen command node that
        // exists but cannot be written, and for each caught reflection failure.
        if (context == null) {
            Log.w(TAG, "reflectGetPrangeResult input is null");
            return DEFAULT_VALUE;
        }
        try {
            if (!isTpNodeCanAccess()) {
                return DEFAULT_VALUE;
            }
            // The test class is loaded by name at run time, so on builds without it the
            // ClassNotFoundException branch returns -1.
            Class<?> mmiTest = Class.forName(MMI_TEST_PACKAGE);
            Method getCapacitanceTestResult = mmiTest.getMethod(METHON_NAME, Context.class);
            Object result = getCapacitanceTestResult.invoke(mmiTest, context);
            // The reflected result is turned into text, and ParseUtils.parseInt turns that text
            // into the returned int.
            return ParseUtils.parseInt(result.toString());
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
        } catch (UnsatisfiedLinkError error) {
            Log.e(TAG, "UnsatisfiedLinkError");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "reflect Get Prange Result Invocation Target");
        }
        return DEFAULT_VALUE;
    }

    /**
     * 创建Optional包装的File类对象
     *
     * @param filePath 文件路径
     * @return Optional包装的File类对象
     * @see File
     */
    public static Optional<File> createFile(String filePath) {
        // A null path gives an empty Optional; otherwise a File is returned even when creation
        // failed with an IOException, so callers should check exists().
        if (filePath == null) {
            Log.w(TAG, "file name null");
            return Optional.empty();
        }
        File tempFile = null;
        try {
            tempFile = new File(filePath);
            // An existing file is returned as is, without touching its contents or its parent
            // directories.
            if (!tempFile.exists()) {
                normalizerFileName(filePath, tempFile);
                tempFile.createNewFile();
            }
        } catch (IOException e) {
            Log.e(TAG, "[createFile] IOException");
        }
        return Optional.ofNullable(tempFile);
    }

    private static void normalizerFileName(String filePath, File tempFile) {
        // The NFKC form only decides whether the path has a separator; the directories themselves
        // come from tempFile's parent, which uses the path as given.
        String pathName = Normalizer.normalize(filePath, Normalizer.Form.NFKC);
        if (pathName.contains(File.separator)) {
            // mkdirs also returns false when the directories already exist, so this warning can
            // appear without any error.
            if (!tempFile.getParentFile().mkdirs()) {
                Log.w(TAG, "dir make failure");
            }
        }
    }

    /**
     * 删除指定路径xml文件中的数据
     *
     * @param context 上下文
     */
    public static void resetSharedPrefs(Context context) {
        // A null context leaves all preferences untouched.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_CONTEXT_NULL");
            return;
        }
        // commit writes each clear synchronously, so the four counter files are empty before the
        // current_preferences keys below are reset.
        SharedPreferences.Editor editor = context.getSharedPreferences("ddt_test_times",
                Context.MODE_PRIVATE).edit();
        editor.clear().commit();

        editor = context.getSharedPreferences("ddt_fail_times", Context.MODE_PRIVATE).edit();
        editor.clear().commit();

        editor = context.getSharedPreferences("ddt_extra_string", Context.MODE_PRIVATE).edit();
        editor.clear().commit();

        editor = context.getSharedPreferences("ddt_adv_string", Context.MODE_PRIVATE).edit();
        editor.clear().commit();

        // Resets the finish flag and the duration, start and end times to zero rather than
        // clearing current_preferences, which also holds the saved device states that
        // restoreSystemStates reads.
        Utils.setPreferenceValue(context, "current_preferences", "test_finish_flag", 0);

        Utils.setPreferenceLongValue(context, "current_preferences", "ddt_test_duration", 0L);

        Utils.setPreferenceLongValue(context, "current_preferences", "ddt_test_start_time", 0L);

        Utils.setPreferenceLongValue(context, "current_preferences", "ddt_test_end_time", 0L);
    }

    /**
     * 设置屏幕亮度
     *
     * @param activity 上下文
     * @param value    亮度值，0-255
     */
    public static void setScreenBrightness(Activity activity, int value) {
        // A null activity is logged and ignored.
        if (activity == null) {
            Log.w(TAG, "screen brightness activity null");
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps 0..255 onto the window's 0.0..1.0 scale: 255 gives 1.0 and 128 gives about 0.502.
        // Only this window changes, not the system setting.
        lp.screenBrightness = value * (1f / DEFAULT_APPARATUS_MAX_VALUE);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 启动自动调节屏幕亮度
     *
     * @param cr cr
     */
    public static void startAutoBrightness(@NonNull ContentResolver cr) {
        // A null resolver returns without changing the mode, despite the @NonNull mark.
        if (cr == null) {
            return;
        }
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * 获取电池设计容量
     *
     * @param defaultRet defaultRet
     * @return 电池设计容量
     */
    public static int getBatteryCapacityDesign(int defaultRet) {
        int oprRet;
        // The chip type comes from PlatformUtils, and the two known strings choose which sysfs
        // node is read.
        if ("QUALCOMM".equals(PlatformUtils.getChipType())) {
            // The Qualcomm node is divided by 1000 using integer division, e.g. 4000000 gives
            // 4000. The fallback is scaled up first, so defaultRet comes back unchanged.
            oprRet = readNodeValue(BMS_CHARGE_FULL_DESIGN, defaultRet * DEFAULT_QUALCOMM_VALUE)
                / DEFAULT_QUALCOMM_VALUE;
        } else if ("OTHER".equals(PlatformUtils.getChipType())) {
            // The OTHER chip type reads the Battery node without scaling; any other chip type
            // skips file access and returns defaultRet.
            oprRet = readNodeValue(BATTERY_CHARGE_FULL_DESIGN, defaultRet);
        } else {
            oprRet = defaultRet;
        }
        return oprRet;
    }

    private static int readNodeValue(String path, @Nullable int defaultRet) {
        // A null path returns the default without reading.
        if (path == null) {
            return defaultRet;
        }
        // Empty or missing content falls through to the default at the end.
        String fileRead = FileOpenHelper.readFileWithoutNewLine(path);
        if (!TextUtils.isEmpty(fileRead)) {
            try {
                // Only the first carriage return or line feed is removed before parsing;
                // non-numeric text such as "abc" returns defaultRet.
                return Integer.parseInt(fileRead.replaceFirst(REGEX, EMPTY_STRING));
            } catch (NumberFormatException e) {
                Log.e(TAG, "buffReader IOException: ");
                return defaultRet;
            }
        }
        return defaultRet;
    }

    /**
     * getProductInfo
     *
     * @param product        product
     * @param productVersion productVersion
     * @return boolean
     */
    private static boolean getProductInfo(@NonNull StringBuilder product, @NonNull StringBuilder productVersion) {
        // Fills product and productVersion for getPlatformInfo, and returns true when matching
        // must use the system version string instead of the product name.
        String brand = Utils.getRoProductName();
        boolean versionFlag = false;
        // Names that contain UNKNOWN or start with the HI or MSM prefix use the lowercase system
        // version as the product and leave the version empty.
        if (brand.contains(UNKNOWN) || brand.startsWith(HI) || brand.startsWith(MSM)) {
            product.append(DeviceInfo.getSystemVersionToLowerCase());
            versionFlag = true;
        } else {
            // Otherwise the HONOR prefix is removed and the rest is split on '-': "abc-l29" gives
            // product "abc" and version "l29", and a name without '-' leaves the version empty.
            brand = brand.replace(HONOR, STRING_EMPTY);
            String[] temp = brand.split(STRING_LINE);
            product.append(temp[0]);
            if (temp.length > 1) {
                productVersion.append(temp[1]);
            }
        }
        return versionFlag;
    }

    /**
     * 获取平台信息
     *
     * @param context 上下文
     * @return 平台信息
     */
    private static String getPlatformInfo(Context context) {
        // A null context yields UNKNOWN, which setPltFormInfo maps through its chip-type fallback.
        if (context == null) {
            return UNKNOWN;
        }
        StringBuilder productName = new StringBuilder();
        StringBuilder productVersion = new StringBuilder();
        // The product name and version are computed once and reused for every phonemodel element.
        boolean versionFlag = getProductInfo(productName, productVersion);
        boolean isRight;
        try {
            // The XML comes from the app's assets; initXmlParseByPath must succeed before
            // getDocument is read, so its result gates the loop below.
            InputStream platform = context.getResources().getAssets().open(PLATFORM_INFO_FILE_NAME);
            isRight = XmlParseHelper.initXmlParseByPath(platform, context);
        } catch (IOException e) {
            Log.e(TAG, "IOException");
            return UNKNOWN;
        }
        if (!isRight) {
            return UNKNOWN;
        }
        Document doc = XmlParseHelper.getDocument();
        // Walks each platform element and then each nested phonemodel; the first phonemodel whose
        // semicolon list holds a matching model returns its parent's value, so document order
        // decides ties.
        NodeList compNodes = doc.getElementsByTagName(PLATFORM_ELEMENT_TAG);
        int compNodesLen = compNodes.getLength();
        for (int index = 0; index < compNodesLen; ++index) {
            Node node = compNodes.item(index);
            if (node instanceof Element) {
                Element element = (Element) node;
                NodeList infoItem = element.getElementsByTagName(PHONE_MODEL_ELEMENT_NAME);
                int infoLength = infoItem.getLength();
                for (int count = 0; count < infoLength; ++count) {
                    Node infoNode = infoItem.item(count);
                    if (infoNode instanceof Element) {
                        Element infoElement = (Element) infoNode;
                        String productModel = infoElement.getAttribute(VALUE_STR);
                        String[] productModels = productModel.split(SEMICOLON);
                        // Passes the element so that its except attribute can veto a model match.
                        int productLen = getPlatformInfoMethods(productModels, versionFlag, productName,
                                productVersion,
                                infoElement);
                        // Example: value "abc;def" with product "def" stops at index 1, and 1 < 2
                        // means a match.
                        if (productLen < productModels.length && productModels.length > 0) {
                            return element.getAttribute(VALUE_STR);
                        }
                    }
                }
            }
        }
        return UNKNOWN;
    }

    private static int getPlatformInfoMethods(String[] productModels, boolean versionFlag, StringBuilder product,
                                              StringBuilder productVersion, Element infoElement) {
        // Linear scan that stops at the first model getInfoMethods accepts; count is that index,
        // or productModels.length when none is accepted.
        int count = 0;
        if (!(productModels == null || infoElement == null)) {
            while (count < productModels.length
                    && !getInfoMethods(productModels[count], versionFlag, product, productVersion, infoElement)) {
                count++;
            }
        }
        return count;
    }

    /**
     * 判断型号是否与当前产品匹配
     *
     * @param model          配置中的型号
     * @param versionFlag    是否按系统版本匹配
     * @param product        产品名
     * @param productVersion 产品版本
     * @param infoElement    型号节点
     * @return boolean
     */
    private static boolean getInfoMethods(String model, boolean versionFlag, StringBuilder product,
                                          StringBuilder productVersion, Element infoElement) {
        // Without versionFlag a model must equal the product name exactly; with versionFlag, the
        // model only has to occur inside the system version string.
        if (!versionFlag && product.toString().equals(model)) {
            // With no except attribute, an exact name match is enough.
            if (!infoElement.hasAttribute(EXCEPT)) {
                return true;
            }
            String exceptVersion = infoElement.getAttribute(EXCEPT);
            // Semicolon list of version fragments; a match is vetoed when productVersion contains
            // any of them. Example: except "l09;l29" with version "l29" stops at index 1, which is
            // not the length 2, so the result is false.
            String[] exceptVers = exceptVersion.split(SEMICOLON);
            int exceptLen = 0;
            while (exceptLen < exceptVers.length) {
                boolean isTrue = productVersion.toString().contains(exceptVers[exceptLen]);
                if (isTrue) {
                    break;
                }
                exceptLen++;
            }
            // Reaching the end of the list means that no fragment hit, so the model matches.
            if (exceptLen == exceptVers.length && exceptVers.length > 0) {
                return true;
            }
        } else {
            // Also reached when versionFlag is false and the names differ; this test then fails,
            // and the mismatch is logged once for each non-matching model.
            if (versionFlag && product.toString().contains(model)) {
                return true;
            }
            Log.e(TAG, "PlatformInfoMethods");
        }
        return false;
    }

    /**
     * setPltFormInfo 设置自定义平台信息
     *
     * @param context 上下文
     */
    public static void setPltFormInfo(Context context) {
        if (context == null) {
            Log.w(TAG, "set platfrom info error");
            return;
        }
        // Switches on the platform value from the asset XML; every branch calls
        // setProductPlatform, so this method always stores a value.
        switch (getPlatformInfo(context)) {
            case PLAT_K3V5:
                setProductPlatform(Constants.PlatformEnum.OTHERK3V5);
                break;
            case PLAT_K3V6:
                setProductPlatform(Constants.PlatformEnum.OTHERK3V6);
                break;
            case PLAT_K3V7:
                setProductPlatform(Constants.PlatformEnum.OTHERK3V7);
                break;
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
            case PLAT_8939:
                setProductPlatform(Constants.PlatformEnum.QCOMM8939);
                break;
            case PLAT_8909:
                setProductPlatform(Constants.PlatformEnum.QCOMM8909);
                break;
            default:
                // Unmatched values start as UNKNOWN and are refined by the chip-type suffix; the
                // three suffixes cannot end the same string, so at most one later call applies.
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
     * 判断是否是K3V3Plus平台
     *
     * @return boolean
     */
    public static boolean isK3V3P() {
        // Each is* check compares the stored enum by identity and returns false before
        // setPltFormInfo has run, because the stored value is then null.
        return getProductPlatform() == Constants.PlatformEnum.OTHERK3V3PLUS;
    }

    /**
     * 判断是否是K3V3平台
     *
     * @return boolean
     */
    public static boolean isK3V3() {
        return getProductPlatform() == Constants.PlatformEnum.OTHERK3V3;
    }

    /**
     * 判断是否是V8R2平台
     *
     * @return boolean
     */
    public static boolean isV8R2() {
        return getProductPlatform() == Constants.PlatformEnum.OTHERV8R2;
    }

    /**
     * 判断是否是8916平台
     *
     * @return boolean
     */
    public static boolean is8916() {
        return getProductPlatform() == Constants.PlatformEnum.QCOMM8916;
    }

    /**
     * 判断是否为8909平台
     *
     * @return boolean
     */
    public static boolean is8909() {
        return getProductPlatform() == Constants.PlatformEnum.QCOMM8909;
    }

    /**
     * 判断是否为8939
     *
     * @return boolean
     */
    public static boolean is8939() {
        return getProductPlatform() == Constants.PlatformEnum.QCOMM8939;
    }

    /**
     * 判断是否为K3V5
     *
     * @return boolean
     */
    public static boolean isK3V5() {
        return getProductPlatform() == Constants.PlatformEnum.OTHERK3V5;
    }

    /**
     * 判断是否是高通平台
     *
     * @return boolean
     */
    public static boolean isQcomm() {
        // True for the three specific chip platforms and for the generic QCOMM value set from the
        // chip type.
        Constants.PlatformEnum platform = getProductPlatform();
        return platform == Constants.PlatformEnum.QCOMM8916 || platform == Constants.PlatformEnum.QCOMM8939
                || platform == Constants.PlatformEnum.QCOMM8909 || platform == Constants.PlatformEnum.QCOMM;
    }

    /**
     * 判断是否是K3系列平台
     *
     * @return boolean
     */
    public static boolean isOther() {
        // The null guard is needed because toString is called; any enum whose name contains OTHER
        // counts, including each OTHERK3V* constant, OTHERV8R2 and the generic OTHER.
        if (getProductPlatform() != null) {
            return getProductPlatform().toString().contains("OTHER");
        }
        return false;
    }

    /**
     * 检测节点是否可以访问
     *
     * @return true-可以访问，false-不可以访问
     */
    public static boolean isTpNodeCanAccess() {
        // A missing node counts as accessible; only a node that exists but cannot be written
        // blocks reflectGetPrangeResult.
        File file = new File(COMMAND_FILE_DIR);
        if (!file.exists()) {
            return true;
        }
        if (!file.canWrite()) {
            Log.e(TAG, "UTILS_WRITE_DENIED");
            return false;
        }
        return true;
    }

    /**
     * 通过string资源名获取资源字符串
     *
     * @param context 上下文
     * @param name    字符串名称
     * @return 字符串资源
     */
    public static String getResString(Context context, String name) {
        if (context != null && name != null) {
            // Looks the name up as a string resource in the context's own package; getIdentifier
            // returns 0 when it is absent, so an unknown name gives an empty string.
            int id = context.getResources().getIdentifier(name, STRING, context.getPackageName());
            if (id > 0) {
                return context.getResources().getString(id);
            }
        }
        return "";
    }

    /**
     * 调用防盗系统获取防盗状态
     */
    public static void saveAntiThefStatus() {
        // When the class cannot be loaded, the Optional is empty and its null value makes
        // addInfoItem log and return.
        Class<?> getAntiTheftEnable =
                CompatUtils.getClass(ANTI_THEFT_MANAGER_CLASS_NAME).orElse(null);
        try {
            // An UnsupportedOperationException from the save path is logged and swallowed.
            CommonUtils.addInfoItem(getAntiTheftEnable);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "invokeMethod getPublickey failed");
        }
    }

    /**
     * 需要额外保存的流程调用方法
     *
     * @param getAntiTheftEnable class对象
     */
    private static void addInfoItem(Class<?> getAntiTheftEnable) {
        if (getAntiTheftEnable == null) {
            Log.w(TAG, "AntiTheftManagerEx is null");
            return;
        }
        // Nothing is recorded when the support query fails or returns anything other than true.
        if (isAntiTheftSupported(getAntiTheftEnable)) {
            boolean enable = isEnable(getAntiTheftEnable);
            // 保存参数值
            Map<String, String> antiTheftStatus = new HashMap<>(DEFAULT_SIZE);
            // 依次添加存结果
            antiTheftStatus.put("itemKeyName", ITEM_KEY_VALUE);
            // Records one item with the keys itemKeyName and Value, where the value is the text
            // "true" or "false", and hands it to ParametersUtils.
            antiTheftStatus.put(VALUE_KEY, String.valueOf(enable));
            ParametersUtils.addInfoItem(antiTheftStatus);
        }
    }

    private static boolean isAntiTheftSupported(Class<?> getAntiTheftEnable) {
        // Invokes the method on the class with null arguments; a missing or non-Boolean result
        // reads as false.
        Object result = CompatUtils.invokeMethod(ANTI_THEFT_MANAGER_METHOD_NAME, getAntiTheftEnable,
                null).orElse(null);
        if (result instanceof Boolean) {
            return (boolean) result;
        } else {
            return false;
        }
    }

    private static boolean isEnable(Class<?> getAntiTheftEnable) {
        // Same pattern as isAntiTheftSupported: a missing or non-Boolean result is treated as
        // disabled.
        Object result = CompatUtils.invokeMethod(GET_ENABLE_METHOD_NAME, getAntiTheftEnable,
                null).orElse(null);
        if (result instanceof Boolean) {
            return (boolean) result;
        } else {
            return false;
        }

    }

    /**
     * getProgramNameByPackageName
     *
     * @param context     context
     * @param packageName packageName
     * @return packageName
     */
    public static String getProgramNameByPackageName(Context context, @Nullable String packageName) {
        // A null context returns the package name itself, the same fallback that is used when the
        // package is not installed.
        if (context == null) {
            Log.w(TAG, "ProgramNameByPackageName error");
            return packageName;
        }
        PackageManager pm = context.getPackageManager();
        String name = null;
        try {
            // The label comes from the installed application's info; GET_SIGNATURES is passed, but
            // the signatures are not used here.
            name = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).applicationInfo.loadLabel(pm)
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            name = packageName;
        }
        return name;
    }

    /**
     * listToString
     *
     * @param stringList stringList
     * @param separator  separator
     * @return string
     */
    public static String listToString(ArrayList<?> stringList, @Nullable char separator) {
        if (NullUtil.isNull(stringList)) {
            // 当入参为null或内容为null时，返回空字符串
            return STRING_EMPTY;
        }
        StringBuilder sb = new StringBuilder(INIT_LIST_SIZE);
        int stringListSize = stringList.size();
        // Appends a separator after every element and then cuts the last character: ["a","b"] with
        // ',' builds "a,b," and returns "a,b".
        for (int i = 0; i < stringListSize; i++) {
            sb.append(stringList.get(i));
            sb.append(separator);
        }
        String result = sb.toString().substring(0, sb.toString().length() - 1);
        return result;
    }

    /**
     * roundNumber，修约规则：四舍五入
     *
     * @param value 修约的数值
     * @return 保留1位小数的数字
     */
    public static float roundNumber(double value) {
        // Delegates with scale 1 and narrows the result to float: 3.14 gives 3.1.
        return (float) roundNumber(value, 1);
    }

    /**
     * roundNumber，修约规则：四舍五入
     *
     * @param value 修约的数值
     * @param scale 保留位数
     * @return 保留n位小数的数字
     */
    public static double roundNumber(double value, int scale) {
        try {
            // new BigDecimal(double) keeps the exact binary value, so a number stored just below a
            // half rounds down: 1.45 is really 1.4499..., which rounds to 1.4 at scale 1.
            BigDecimal bigD = new BigDecimal(value);
            bigD = bigD.setScale(scale, BigDecimal.ROUND_HALF_UP);
            return bigD.doubleValue();
        } catch (NumberFormatException e) {
            Log.e(TAG, "roundNumber error!");
        }
        return value;
    }

    /**
     * 获取平台版本
     *
     * @return 平台版本
     */
    public static double getMagicVersion() {
        // Replaces ']', '_' and '.' with spaces and splits on single spaces, so part 0 is a prefix
        // and parts 1 and 2 are the major and minor numbers.
        String magicVer = SystemPropertiesEx.get(MAGIC_VERSION_KEY);
        magicVer = magicVer.replaceAll(MAGIC_VERSION_SPLITTER, " ");
        String[] sVersion = magicVer.split(" ");
        if (sVersion.length > DEFAULT_VALUE_TWO) {
            // Example: "X_9.1.0" becomes ["X","9","1","0"] and builds "9.1" plus "0", which is
            // "9.10", or 9.1; "X_10.0.1" gives "10.01". Fewer than three parts return 0.0.
            String magicVal = sVersion[1] + "." + sVersion[2];
            if (sVersion.length > DEFAULT_VALUE_THREE) {
                magicVal += sVersion[3];
            }
            try {
                return Double.parseDouble(magicVal);
            } catch (NumberFormatException e) {
                Log.e(TAG, "[getMagicVersion] get MAGIC version error.");
                return 0.0;
            }
        } else {
            return 0.0;
        }
    }

    /**
     * Check whether this Magic version 8.x
     *
     * @return If this Magic version 8.x,return true; otherwise,false
     */
    public static boolean isMagic8x() {
        double magicVersion = getMagicVersion();
        // Covers 8.0 up to but not including 9.0; a 0.0 from an unreadable property fails this and
        // the other range checks.
        return magicVersion >= MAGIC_8_0 && magicVersion < VERSION_P;
    }

    /**
     * Check whether this Magic version 9.x
     *
     * @return If this Magic version 9.x,return true; otherwise,false
     */
    public static boolean isMagicNinex() {
        double magicVersion = getMagicVersion();
        // Covers 9.0 inclusive to 10.0 exclusive.
        return magicVersion >= VERSION_P && magicVersion < MAGIC_10_0;
    }

    /**
     * Check whether this Magic version 10.0 or above
     *
     * @return If this Magic version 10.0 or above,return true; otherwise,false
     */
    public static boolean isMagicAbove10x() {
        // Any result of 10.0 or more, including values such as 10.01 built by getMagicVersion.
        return getMagicVersion() >= MAGIC_10_0;
    }

    /**
     * 判断是否大于等于平台11.0版本
     *
     * @return boolean
     */
    public static boolean isMagicAbove11x() {
        return getMagicVersion() >= MAGIC_11_0;
    }

    /**
     * isSupportNewVersion
     *
     * @return boolean
     */
    public static boolean isSupportNewVersion() {
        // True from 9.0 upward; isNotificationEnable uses it to choose between the extension API
        // and reflection.
        return getMagicVersion() >= VERSION_P;
    }

    /**
     * 判断当前是否处于亮屏锁屏状态
     *
     * @param context context
     * @return ture  表示处在亮屏锁屏，false 表示处在亮屏未锁屏状态
     */
    public static boolean checkScreenIsLocked(final Context context) {
        if (context == null) {
            Log.w(TAG, "check screen lock error");
            return false;
        }
        // A missing or unexpected keyguard service reads as unlocked.
        Object obServices = context.getSystemService(Context.KEYGUARD_SERVICE);
        if (obServices instanceof KeyguardManager) {
            return ((KeyguardManager) obServices).isKeyguardLocked();
        } else {
            return false;
        }
    }

    /**
     * 获取字符拼接方法
     *
     * @param str       拼接的字符串
     * @param separator 连接字符
     * @return 拼接后字符
     */
    public static String spliceStrings(List<String> str, @Nullable String separator) {
        // A null list gives an empty string; null elements become empty text but still get their
        // separator, so ["a", null, "b"] with "," gives "a,,b".
        if (str == null) {
            return STRING_EMPTY;
        }
        int mSize = str.size();
        String mStr = "";
        for (int i = 0; i < mSize; i++) {
            String temp = str.get(i);
            if (temp == null) {
                temp = "";
            }
            if (i == mSize - 1) {
                // No separator is added after the last element.
                mStr = mStr + temp;
            } else {
                mStr = mStr + temp + separator;
            }
        }
        return mStr;
    }

    /**
     * 获得当前应用的程序的数据目录
     *
     * @param context 上下文
     * @return 当前应用的程序的数据目录字符串
     */
    public static String getAppDataDir(Context context) {
        // A null context returns null, not an empty string.
        if (context == null) {
            return null;
        }
        // getDataDir exists from API 24; earlier levels use the parent of the files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getDataDir().getPath();
        }
        return context.getFilesDir().getParent();
    }

    /**
     * 判断设备是否支持hiview日志
     *
     * @return true : 支持； false : 不支持
     */
    public static boolean isSupportHiviewLog() {
        double version = getMagicVersion();
        // Version 9.1 and above always supports it; 9.0 up to 9.1 supports it only when the
        // product version property does not contain "9.0"; below 9.0 it does not.
        if (version >= VERSION_HIVIEW_SUPPORT) {
            return true;
        } else if (version >= VERSION_P) {
            String property = SystemPropertiesEx.get(COMP_PRODUCT_VERSION);
            return !property.contains(VERSION_P_STR);
        }
        return false;
    }

    /**
     * 获取电池容量
     *
     * @return 电池容量
     */
    public static int chargeFullDesign() {
        int tempRet = -1;
        // Tries the lowercase battery node first and falls back to the capitalised Battery node
        // without checking that it exists; readValue decides the result from whatever text comes
        // back.
        String chargeFullDesignPath = "/sys/class/power_supply/battery/charge_full_design";
        if (Utils.isFileExists(chargeFullDesignPath)) {
            tempRet = readValue(chargeFullDesignPath);
        } else {
            chargeFullDesignPath = "/sys/class/power_supply/Battery/charge_full_design";
            tempRet = readValue(chargeFullDesignPath);
        }
        return tempRet;
    }

    public static int chargeFull() {
        int tempRet = -1;
        // Same two-node fallback as chargeFullDesign, for the charge_full node.
        String chargeFullDesignPath = "/sys/class/power_supply/battery/charge_full";
        if (Utils.isFileExists(chargeFullDesignPath)) {
            tempRet = readValue(chargeFullDesignPath);
        } else {
            chargeFullDesignPath = "/sys/class/power_supply/Battery/charge_full";
            tempRet = readValue(chargeFullDesignPath);
        }
        return tempRet;
    }

    private static int readValue(@NonNull String path) {
        // Trims the text first, so "4000\n" parses as 4000; empty or non-numeric text gives -1.
        String value = Utils.readFileByChars(path).trim();
        int result = DEFAULT_INT_VALUE;
        if (TextUtils.isEmpty(value)) {
            return result;
        }
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Log.e(TAG, "parse int failed,the value = " + value);
            return DEFAULT_INT_VALUE;
        }
        return result;
    }

    /**
     * 获取应用的versionCode
     *
     * @param context     context
     * @param packageName packageName
     * @return versionCode
     */
    public static long getAppVersionCode(Context context, String packageName) {
        // Returns 0 for a null context, an empty package name or a package that is not installed,
        // so callers cannot tell these apart from a real version 0.
        long versionCode = 0;
        if (context == null) {
            Log.e(TAG, "context is null");
            return versionCode;
        }
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "packageName is null");
            return versionCode;
        }
        PackageManager pm = context.getApplicationContext().getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName, FLAGS);
            // From API 28 the long code also carries the major version in its upper 32 bits; older
            // levels read the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // include minor versions
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "nameNotFoundException");
        }
        return versionCode;
    }

    /**
     * 判断服务中心应用是否已经升到指定版本
     *
     * @param context    context
     * @param versionCode 传入的目标版本
     * @return boolean
     */
    public static boolean isServiceAppUpdatedByVersionCode(Context context, long versionCode) {
        // An absent service app gives 0, so any positive target reports not updated; an equal code
        // counts as updated.
        long srcVersionCode = getAppVersionCode(context, "com.hihonor.phoneservice");
        if (srcVersionCode < versionCode) {
            Log.d(TAG, "appVersionCode: " + srcVersionCode + ", ServiceApp is not updated");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 发送清除主动检测跳转频率的广播
     *
     * @param devType 引起重跑问题ID
     * @param context 上下文
     */
    public static void sendClearFrequencyBroadcast(String devType, Context context) {
        // A null context or an empty fault id sends nothing.
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        if (TextUtils.isEmpty(devType)) {
            Log.e(TAG, "faultId is empty");
            return;
        }
        // Carries the fault id and the fixed success status "1", which is what the receiver from
        // registerClearFrequencyBroadCast needs to drop that id's last-detect time.
        Intent handleClearFrequency = new Intent(ARBITRATION_NOTIFY_HICURE_RESULT_ACTION);
        handleClearFrequency.putExtra(EXTRA_HICURE_FAULT_ID, devType);
        handleClearFrequency.putExtra(KEY_REPAIR_RESULT, SUCCESS_STATUS);
        // Sent to all users, and only receivers that hold SMART_NOFITY_PERMISSION get it.
        context.sendBroadcastAsUser(handleClearFrequency, UserHandleEx.ALL,SMART_NOFITY_PERMISSION);
    }

    /**
     * 判断屏幕阅读器开启状态
     *
     * @param context 上下文
     * @return true : 屏幕阅读器开启状态；false:屏幕非阅读器开启状态
     */
    public static boolean isScreenReaderEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // The global accessibility switch must be exactly 1 before the list of enabled services is
        // inspected.
        int accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        boolean isTalkBackEnabled = (accessibilityEnabled == 1);
        if (!isTalkBackEnabled) {
            return false;
        }
        String string = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        ComponentName componentName = new ComponentName("com.google.android.marvin.talkback",
                "com.google.android.marvin.talkback.TalkBackService");
        ComponentName mScreenReaderComponentName = new ComponentName(
                "com.bjbyhd.screenreader_hihonor", "com.bjbyhd.screenreader_hihonor.ScreenReaderService");
        // The enabled-services setting holds flattened "package/class" names, so a substring check
        // finds either of the two reader services.
        boolean isInPutContainComponentName = string.contains(componentName.flattenToString());
        boolean isInPutContainScreenReaderComponentName = string.contains(
                mScreenReaderComponentName.flattenToString());
        return isInPutContainComponentName || isInPutContainScreenReaderComponentName;
    }

    /**
     * 注册清除主动检测跳转频率的广播
     *
     * @param context 上下文
     * @return Optional包装的BroadcastReceiver类对象
     */
    public static Optional<BroadcastReceiver> registerClearFrequencyBroadCast(Context context) {
        // A null context registers nothing and returns an empty Optional.
        if (context == null) {
            Log.e(TAG, "context null");
            return Optional.empty();
        }
        IntentFilter intention = new IntentFilter();
        intention.addAction(ARBITRATION_NOTIFY_HICURE_RESULT_ACTION);
        BroadcastReceiver taskReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (context == null || intent == null) {
                    Log.e(TAG, "context or intent is null");
                    return;
                }
                // Ignores any other action, even though the filter lists only one.
                if (!ARBITRATION_NOTIFY_HICURE_RESULT_ACTION.equals(intent.getAction())) {
                    return;
                }
                String devType = intent.getStringExtra(EXTRA_HICURE_FAULT_ID);
                String repairResult = intent.getStringExtra(KEY_REPAIR_RESULT);
                // Only success status "1" removes the fault id's key, and apply writes it
                // asynchronously.
                if (SUCCESS_STATUS.equals(repairResult)) {
                    SharedPreferences sp = context.getSharedPreferences(LAST_DETECT_TIME_SHARE_PREF_FILE_NAME,
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove(devType);
                    editor.apply();
                }
            }
        };
        // Senders must hold SMART_NOFITY_PERMISSION; the caller owns the returned receiver and
        // must unregister it with the same context when done.
        context.registerReceiver(taskReceiver, intention, SMART_NOFITY_PERMISSION, null);
        return Optional.ofNullable(taskReceiver);
    }

    /**
     * Stores the flag with apply, so the disk write is queued while the in-memory preferences,
     * which isDetectInterupt reads, change at once.
     */
    public static void setDetectInterupt(Context context, boolean isInterupted) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(DETECT_INTERUPT_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("interupt", isInterupted);
        editor.apply();
    }

    /**
     * Returns false for a null context, or when the flag was never written.
     */
    public static boolean isDetectInterupt(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(DETECT_INTERUPT_FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean("interupt", false);
    }

    /**
     * threadSleep
     *
     * @param mills mills
     */
    public static void threadSleep(long mills) {
        // An interrupt ends the sleep early and is only logged, so callers cannot tell a full
        // sleep from a shortened one.
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            Log.w(TAG, "thread wait error");
        }
    }

    /**
     * Wraps the extension property API: when its class or method is missing at run time, the
     * linkage error is caught and defaultValue is returned.
     */
    public static boolean getSystemPropertyBoolean(String key, boolean defaultValue) {
        try {
            return SystemPropertiesEx.getBoolean(key, defaultValue);
        } catch (NoClassDefFoundError |NoSuchMethodError e) {
            Log.e(TAG, LOG_GET_PROP_ERR);
            return defaultValue;
        }
    }

    /**
     * Same fallback as the boolean variant, for string properties.
     */
    public static String getSystemPropertyString(String key, String defaultValue) {
        try {
            return SystemPropertiesEx.get(key, defaultValue);
        } catch (NoClassDefFoundError |NoSuchMethodError e) {
            Log.e(TAG, LOG_GET_PROP_ERR);
            return defaultValue;
        }
    }

    /**
     * Same fallback, for int properties.
     */
    public static int getSystemPropertyInt(String key, int defaultValue) {
        try {
            return SystemPropertiesEx.getInt(key, defaultValue);
        } catch (NoClassDefFoundError |NoSuchMethodError e) {
            Log.e(TAG, LOG_GET_PROP_ERR);
            return defaultValue;
        }
    }

    /**
     * True when any of the three checks holds; they run in order and stop at the first true, so
     * later queries run only when earlier ones fail.
     */
    public static boolean isApkNameValid(Context context, String pkgName) {
        return isUpdateSystemApp(context, pkgName) || isEntryIconApp(context, pkgName)
               || isLauncherSystemApp(context, pkgName);
    }

    /**
     * 是否为已更新的系统应用
     *
     * @param context Context
     * @param pkgName 应用包名
     * @return true表示是已更新的系统APP，false表示不是
     */
    private static boolean isUpdateSystemApp(Context context, String pkgName) {
        if (context == null || pkgName == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // FLAG_UPDATED_SYSTEM_APP is set only on preinstalled apps that have been updated; a
            // package that is not installed returns false.
            ApplicationInfo applicationInfo = packageManager.getPackageInfo(pkgName, 0).applicationInfo;
            return (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "PackageManager.NameNotFoundException");
            return false;
        }
    }

    /**
     * 是否为入口桌面图标对应的应用
     *
     * @param context Context
     * @param pkgName 应用包名
     * @return true表示是入口桌面图标对应的应用,false表示不是
     */
    private static boolean isEntryIconApp(Context context, String pkgName) {
        if (context == null || pkgName == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        // Queries every activity that answers MAIN with LAUNCHER, meaning apps with a home-screen
        // icon, and matches them by package name.
        Intent intentMenu = new Intent(Intent.ACTION_MAIN);
        intentMenu.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intentMenu, 0);
        for (ResolveInfo info : resolveInfoList) {
            if (TextUtils.equals(info.activityInfo.packageName, pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为桌面启动器应用
     *
     * @param context Context
     * @param pkgName 应用包名
     * @return true表示是桌面启动器应用,false表示不是
     */
    private static boolean isLauncherSystemApp(Context context, String pkgName) {
        if (context == null || pkgName == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent intentLanucher = new Intent(Intent.ACTION_MAIN);
        // Same scan with CATEGORY_HOME, which finds the home-screen launcher apps.
        intentLanucher.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> intentMenuInfoList = packageManager.queryIntentActivities(intentLanucher, 0);
        for (ResolveInfo info : intentMenuInfoList) {
            if (TextUtils.equals(info.activityInfo.packageName, pkgName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotificationEnable(Context context, final String pkgName) {
        // 通过包名获取此APP的uid
        int uid = -1;
        try {
            // uid stays -1 when the package is not found, and that -1 is still passed to the
            // notification query.
            uid = context.getPackageManager().getApplicationInfo(pkgName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, pkgName + "not found");
        }
        boolean isEnable = false;
        if (CommonUtils.isSupportNewVersion()) {
            // From platform 9.0 the extension notification manager answers directly, and a
            // RemoteException leaves the result false.
            IHwNotificationManager hwNotification = HwNotificationManagerEx.getNotificationManager();
            try {
                isEnable = hwNotification.areNotificationsEnabledForPackage(pkgName, uid);
            } catch (RemoteException e) {
                Log.d(TAG, "NotificationManager RemoteException");
            }
        } else {
            // Older versions go through reflection: they fetch the "notification" service from
            // ServiceManager, wrap it with INotificationManager.Stub.asInterface, and then call
            // areNotificationsEnabledForPackage(pkgName, uid). A missing step or a non-Boolean
            // result ends as false.
            Object notificationManager = CompatUtils.invokeMethod(GET_SERVICE,
                    CompatUtils.getClass(ANDROID_OS_SERVICE_MANAGER).orElse(null),
                    new Object[]{"notification"}).orElse(null);
            isEnable = (boolean) Utils.safeTypeConvert(CompatUtils
                    .invokeMethod(ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE, CompatUtils
                            .invokeMethod(AS_INTERFACE,
                                    CompatUtils.getClass(ANDROID_APP_INOTIFICATION_MANAGER_STUB)
                                            .orElse(null),
                                    new Object[]{notificationManager}).orElse(null),
                            new Object[]{pkgName, uid}), Boolean.class).orElse(false);
        }
        return isEnable;
    }

    /**
     * 根据属性名,默认值获取int型Global值
     *
     * @param context      上下文context
     * @param name         属性值的全路径
     * @param defaultValue 默认值
     * @return Global值
     */
    public static int getGlobalIntSetting(Context context, String name, int defaultValue) {
        // A null context or an empty name returns the default without touching settings.
        if (NullUtil.isNull(context) || TextUtils.isEmpty(name)) {
            return defaultValue;
        }
        try {
            // The throwing getInt overload is used so that an absent setting can be detected and
            // replaced by defaultValue.
            return Settings.Global.getInt(context.getContentResolver(), name);
        } catch (Settings.SettingNotFoundException e) {
            return defaultValue;
        }
    }

    /**
     * 检查平台版本是否支持
     *
     * @param magicVer    平台版本
     * @param minplatform 可支持的表达式
     * @return 是否可支持
     */
    public static boolean isMagicVersionEnable(String magicVer, String minplatform) {
        // Null inputs are rejected, while an empty expression means no restriction and always
        // passes.
        if (magicVer == null || minplatform == null) {
            return false;
        }

        if (STRING_EMPTY.equals(minplatform)) {
            return true;
        }

        // Expressions are separated by '|' and OR-ed: "ge:MAGIC9.0|eq:MAGIC8.1" passes "9.1" on
        // the first and "8.1" on the second, and "8.0" fails both.
        String[] exprs = minplatform.split(SPLITOR);
        for (String expr : exprs) {
            if (expr != null) {
                if (parseMagicExpress(magicVer, expr)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 解析平台版本表达式
     *
     * @param magicVer 平台版本
     * @param express  平台表达式
     * @return 平台版本与表达式的比较结果
     */
    private static boolean parseMagicExpress(String magicVer, String express) {
        try {
            // The device version must parse as a double, or the catch returns false.
            double magicDVer = Double.parseDouble(magicVer);
            // Each expression is an operator, ':', and then MAGIC plus a number: "ge:MAGIC9.1"
            // gives the operator "ge" and, once MAGIC is stripped, the expected value 9.1. Fewer
            // than two parts fail.
            String[] exprInfo = express.split(EXPRESS_SPLITOR);
            if (exprInfo.length < EXPRESS_LEGAL_LEN) {
                return false;
            }

            String magicTempVer = exprInfo[MAGIC_INDEX].replace(MAGIC_STR, STRING_EMPTY);
            double expectMagicDVer = Double.parseDouble(magicTempVer);

            // Both versions are re-rendered through Double, so eq and ne compare the normalised
            // text: "10" on the device becomes "10.0" and equals both "eq:MAGIC10.0" and
            // "eq:MAGIC10". The le, ge, lt and gt operators compare numerically.
            magicVer = String.valueOf(magicDVer);

            // Operator matching is case-sensitive, and unknown operators such as "GE" fall through
            // to false.
            switch (exprInfo[OPERATOR_INDEX]) {
                case LOGIC_TYPE_LE:
                    return magicDVer <= expectMagicDVer;
                case LOGIC_TYPE_GE:
                    return magicDVer >= expectMagicDVer;
                case LOGIC_TYPE_EQ:
                    return magicVer.equals(String.valueOf(expectMagicDVer));
                case LOGIC_TYPE_NE:
                    return !magicVer.equals(String.valueOf(expectMagicDVer));
                case LOGIC_TYPE_LT:
                    return magicDVer < expectMagicDVer;
                case LOGIC_TYPE_GT:
                    return magicDVer > expectMagicDVer;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "convert magicVer to double error");
            return false;
        }
        return false;
    }

    /**
     * 判断手机是否处于上电检测模式
     *
     * @return 是否处于上电检测模式
     */
    public static boolean isPowerSavingMode() {
        // Below platform 11.0 the device always counts as being in this mode; from 11.0 the
        // property decides, and it defaults to false.
        if (isMagicAbove11x()) {
            return SystemPropertiesEx.getBoolean(RO_POWER_SAVING_MODE, false);
        } else {
            return true;
        }
    }

    /**
     * checkTestResult, 优先级依次为1、-3、0, 否则返回-1
     *
     * @param resultA 测试结果
     * @param resultB 测试结果
     * @return 一个最终测试结果
     */
    public static int checkTestResult(int resultA, int resultB) {
        // Priority is 1, then -3, then 0, taken from either argument: (0, -3) gives -3, (0, 5)
        // gives 0, and two values outside that set give -1.
        if (resultA == 1 || resultB == 1) {
            return 1;
        } else if (resultA == -3 || resultB == -3) {
            return -3;
        } else if (resultA == 0 || resultB == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Wifi热点枚举
     */
    public enum WifiApState {
        /**
         * WIFI_AP_STATE_DISABLING
         */
        WIFI_AP_STATE_DISABLING,
        /**
         * WIFI_AP_STATE_DISABLED
         */
        WIFI_AP_STATE_DISABLED,
        /**
         * WIFI_AP_STATE_ENABLING
         */
        WIFI_AP_STATE_ENABLING,
        /**
         * WIFI_AP_STATE_ENABLED
         */
        WIFI_AP_STATE_ENABLED,
        /**
         * WIFI_AP_STATE_FAILED
         */
        WIFI_AP_STATE_FAILED
    }
}
