/*
 * Writes privacy-related action logs through HiLog.authPrintf, but only when the system property
 * msc.sys.vendor contains "cta". Each call first gathers the current process name, from
 * Application.getProcessName or else by reflection on ActivityThread. It also takes the calling
 * method's name from a fixed stack depth, then passes both with the fixed label and app names.
 * Missing pieces or an absent HiLog API give -1 instead of an exception.
 */
package com.hihonor.detectrepair.commonbase.utils;

import android.app.Application;
import android.os.Build;

import com.hihonor.android.app.HiLog;
import com.hihonor.android.app.HiLogConstString;
import com.hihonor.android.app.HiLogLabel;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Log;

import java.lang.reflect.Method;

/**
 * HiLog日志封装类
 *
 */
public class HiLogUtil {
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_OPEN_CAMERA = "打开相机";
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_PHONE_CALL = "拨打电话..%{public}s";
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_RECORD = "本地录音";
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_SENT_MESSAGE = "发送短信..%{public}s";
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_READ_CONTENT = "读取通话记录";
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_READ_IMAGE = "读取图片";
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_READ_AUDIO = "读取音频";
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_READ_VEDIO = "读取视频";
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_READ_UNIQUE_DEVICE_INFO = "读取设备唯一可识别信息..%{public}s";
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_OPEN_MOBILE_CONNECTION = "开启移动通信网络连接";
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_MOBILE_SENT_DATA = "移动通信网络数据连接传送数据..%{public}s";
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_OPEN_WLAN = "开启WLAN";
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_CLOSE_WLAN = "关闭WLAN";
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_WLAN_SENT_DATA = "WLAN网络连接传送数据..%{public}s";
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_SENT_IMAGE = "传送图片";
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_SENT_AUDIO = "传送音频";
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_SENT_VEDIO = "传送视频";
    /**
     * 隐私保护问题日志
     */
    public static final String ACTION_GPS_LOCATION = "定位..GPS";
    /**
     * 隐私保护问题日志
     */
    public static final String PARAMETER_IMEI = "IMEI";

    private static final String TAG = "HiLogUtil";
    /**
     * Repeats the domain and appName values rather than reading those fields.
     */
    private static final HiLogLabel appLabel = new HiLogLabel(0, 0xD002DE2, "detectrepair");
    private static final int domain = 0xD002DE2;
    private static final String appName = "detectrepair";
    private static final String appNameCN = "智能检测";
    private static final String VENDOR_NAME = "msc.sys.vendor";
    private static final String CTA = "cta";
    /**
     * On Android the first two frames are the stack walk itself, then getCurrentFunName,
     * authPrintf and securityLog, so index 5 is the method that called securityLog. Calling
     * authPrintf directly lands one frame further out, and a stack shallower than six frames
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final int STACK_TRACE_INDEX = 5;
    private static final String ACTIVITY_THREAD_NAME = "android.app.ActivityThread";
    private static final String CURRENT_PROCESS_NAME = "currentProcessName";

    private HiLogUtil() {
    }

    /**
     * CTA版本下打印安全日志
     *
     * @param secLog 安全日志内容
     */
    public static void securityLog(String secLog) {
        // The property is re-read on every call, and nothing is logged unless its value contains
        // "cta".
        String vendor = SystemPropertiesEx.get(VENDOR_NAME);
        if (!NullUtil.isNull(vendor) && vendor.contains(CTA)) {
            // new Object[] {null} makes the varargs array hold one null argument, whereas a bare
            // null would make args itself null.
            authPrintf(appLabel, appNameCN, appName, secLog, new Object[] {null});
        }
    }

    /**
     * CTA版本下打印安全日志
     *
     * @param secLog 安全日志内容
     * @param param 日志参数
     */
    public static void securityLog(String secLog, String param) {
        String vendor = SystemPropertiesEx.get(VENDOR_NAME);
        if (!NullUtil.isNull(vendor) && vendor.contains(CTA)) {
            // The single param fills the %{public}s slot of formats such as ACTION_PHONE_CALL.
            authPrintf(appLabel, appNameCN, appName, secLog, param);
        }
    }

    /**
     * 打印授权日志
     *
     * @param label  描述HiLOG所标识的日志
     * @param appNameCn  应用中文名称
     * @param appName  应用英文名称
     * @param format  格式字符串
     * @param args  格式字符串对应的参数
     * @return int  HiLog 打印结果
     */
    public static int authPrintf(HiLogLabel label, String appNameCn, String appName,
            @HiLogConstString String format, Object... args) {
        String processName = getCurrentProcessNameByApplication();
        if (NullUtil.isNull(processName)) {
            processName = getCurrentProcessNameByActivityThread();
        }
        String functionName = getCurrentFunName();
        // appName is not checked here; only the Chinese name, the process name and the function
        // name are.
        if (NullUtil.isNull(appNameCn) || NullUtil.isNull(processName)
                || NullUtil.isNull(functionName)) {
            return -1;
        }
        try {
            // When the HiLog API is absent on a build, the linkage error is logged and -1 is
            // returned, like the other failure paths.
            return HiLog.authPrintf(label, appNameCn, appName, processName, functionName, format,
                    args);
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "HiLog without NoClassDefFoundError | NoSuchMethodError");
        }

        return -1;
    }

    /**
     * getCurrentProcessNameByActivityThread
     *
     * @return String
     */
    public static String getCurrentProcessNameByActivityThread() {
        String processName = null;
        Method declaredMethod;
        try {
            // Loads ActivityThread through Application's class loader without initializing it, and
            // invokes its static currentProcessName with a null receiver; a non-String result or
            // any Throwable leaves the result null.
            declaredMethod = Class.forName(ACTIVITY_THREAD_NAME, false, Application.class
                            .getClassLoader())
                    .getDeclaredMethod(CURRENT_PROCESS_NAME, new Class[0]);
            declaredMethod.setAccessible(true);
            Object result = declaredMethod.invoke(null, new Object[0]);
            if (result instanceof String) {
                processName = (String) result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

    private static String getCurrentProcessNameByApplication() {
        // Application.getProcessName exists only from API 28 (P), so older releases return null
        // and authPrintf falls back to the reflective lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        } else {
            return null;
        }
    }

    private static String getCurrentFunName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        return sts[STACK_TRACE_INDEX].getMethodName();
    }
}
