/*
 * Sends audit-style log lines through HiLog.authPrintf, but only on builds whose vendor system
 * property contains "cta". securityLog checks that property and forwards one of the ACTION_
 * message templates to authPrintf, with an optional argument that fills the template's %{public}s
 * slot. authPrintf adds the current process name and the calling method's name. It gives up with
 * -1 when any of these is missing, or when the HiLog classes or method are absent at runtime.
 */
package com.hihonor.detectrepair.commonlibrary.utils;

import android.app.Application;
import android.os.Build;

import com.hihonor.android.app.HiLog;
import com.hihonor.android.app.HiLogConstString;
import com.hihonor.android.app.HiLogLabel;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.Log;

import java.lang.reflect.Method;

public class HiLogUtil {
    /*********************************************
     * 日志
     *********************************************/
    public static final String ACTION_OPEN_WLAN = "开启WLAN";

    public static final String ACTION_CLOSE_WLAN = "关闭WLAN";

    public static final String ACTION_OPEN_CAMERA = "打开相机";

    public static final String ACTION_GPS_LOCATION = "定位..GPS";

    public static final String ACTION_READ_CONTENT = "读取通话记录";

    public static final String ACTION_RECORD = "本地录音";

    public static final String ACTION_READ_AUDIO = "读取音频";

    public static final String ACTION_READ_VEDIO = "读取视频";

    public static final String ACTION_READ_IMAGE = "读取图片";

    /**
     * Templates ending in %{public}s expect an argument, so they pair with the two-argument
     * securityLog; the one-argument form passes a null argument.
     */
    public static final String ACTION_READ_UNIQUE_DEVICE_INFO = "读取设备唯一可识别信息..%{public}s";

    public static final String ACTION_OPEN_MOBILE_CONNECTION = "开启移动通信网络连接";

    public static final String ACTION_WLAN_SENT_DATA = "WLAN网络连接传送数据..%{public}s";

    public static final String ACTION_MOBILE_SENT_DATA = "移动通信网络数据连接传送数据..%{public}s";

    public static final String ACTION_PHONE_CALL = "拨打电话..%{public}s";

    public static final String ACTION_SENT_MESSAGE = "发送短信..%{public}s";

    public static final String ACTION_SENT_VEDIO = "传送视频";

    public static final String ACTION_SENT_AUDIO = "传送音频";
    public static final String ACTION_SENT_IMAGE = "传送图片";

    public static final String PARAMETER_IMEI = "IMEI";
    /**
     * 调用堆栈深度
     */
    private static final int STACK_TRACE_INDEX = 5;

    /**
     * 获取进程名Class Name
     */
    private static final String ACTIVITY_THREAD_NAME = "android.app.ActivityThread";

    /**
     * 获取进程名方法Name
     */
    private static final String CURRENT_PROCESS_NAME = "currentProcessName";

    private static final String TAG = "HiLogUtil";

    private static final int domain = 0xD002DE2;

    private static final String appName = "detectrepair";

    private static final String appNameCN = "智能检测";

    /**
     * Built once at class load; every securityLog call logs under this label, with appNameCN as
     * tag and appName as table.
     */
    private static final HiLogLabel appLabel = new HiLogLabel(0, domain, appName);

    private static final String VENDOR_NAME = "msc.sys.vendor";

    private static final String CTA = "cta";

    private HiLogUtil() {
    }

    /**
     * The vendor property is read on every call; when it is absent or lacks "cta", nothing is
     * logged.
     */
    public static void securityLog(String msg) {
        String osVendor = SystemPropertiesEx.get(VENDOR_NAME);

        if (!NullUtil.isNull(osVendor) && osVendor.contains(CTA)) {
            authPrintf(appLabel, appNameCN, appName, msg, (Object) null);
        }
    }

    /**
     * Same gate as the one-argument form; serviceName becomes the single format argument for
     * templates such as ACTION_PHONE_CALL.
     */
    public static void securityLog(String msg, String serviceName) {
        String osVendor = SystemPropertiesEx.get(VENDOR_NAME);
        if (!NullUtil.isNull(osVendor) && osVendor.contains(CTA)) {
            authPrintf(appLabel, appNameCN, appName, msg, serviceName);
        }
    }

    /**
     * Returns -1 when a name is missing or HiLog is unavailable, otherwise whatever
     * HiLog.authPrintf returns.
     */
    public static int authPrintf(HiLogLabel authCfg, String tag, String table,
        @HiLogConstString String msg, Object... args) {
        String processName = HiLogUtil.getCurrentProcessNameByApplication();
        // Application.getProcessName covers API 28 and later; on older releases, or when it yields
        // nothing, the name comes from ActivityThread via reflection.
        String currentProcessNameByActivityThread =
            NullUtil.isNull(processName) ? HiLogUtil.getCurrentProcessNameByActivityThread() : processName;
        String currentFunName = getCurrentFunName();
        if (NullUtil.isNull(tag) || NullUtil.isNull(currentProcessNameByActivityThread) || NullUtil
            .isNull(currentFunName)) {
            return -1;
        } else {
            // Only linkage errors are caught, which covers a framework lacking HiLog or this
            // authPrintf signature; both paths log and fall through to -1.
            try {
                return HiLog
                    .authPrintf(authCfg, tag, table, currentProcessNameByActivityThread, currentFunName, msg, args);
            } catch (NoClassDefFoundError noDefErr) {
                Log.e(TAG, "HiLog without NoClassDefFoundError | NoSuchMethodError");
            } catch (NoSuchMethodError noMethodErr) {
                Log.e(TAG, "HiLog without NoClassDefFoundError | NoSuchMethodError");
            }
            return -1;
        }
    }

    /**
     * Any reflection failure or non-String result leaves null, which makes authPrintf return -1.
     */
    public static String getCurrentProcessNameByActivityThread() {
        String processName = null;
        try {
            // Passing false looks the class up without running its static initializer.
            Method declaredMethod = Class.forName(ACTIVITY_THREAD_NAME, false, Application.class.getClassLoader())
                .getDeclaredMethod(CURRENT_PROCESS_NAME);
            declaredMethod.setAccessible(true);
            Object invoke = declaredMethod.invoke(null);
            if (invoke instanceof String) {
                processName = (String) invoke;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

    private static String getCurrentProcessNameByApplication() {
        // API level 28 is where Application.getProcessName was added.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        return null;
    }

    /**
     * Index 5 counts frames from the top of the captured stack, so the chosen name depends on how
     * many frames lie between this call and the logging entry point; calling authPrintf directly
     * rather than through securityLog picks a different method.
     */
    private static String getCurrentFunName() {
        return Thread.currentThread().getStackTrace()[STACK_TRACE_INDEX].getMethodName();
    }
}
