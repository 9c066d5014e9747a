/*
 * Decides whether this apk should remove itself after a field run, and opens the system uninstall
 * screen for it. Removal needs both the USB flag, set from outside through setIsConnectUsb, and
 * the app not being a system app.
 */
package com.hihonor.detectrepair.fielddiagnosis.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;

/**
 * 现场诊断apk工具：PC工具通过USB安装的apk在检测结束后卸载自身
 */
public class ApkUtil {
    private static final String TAG = "ApkUtil";

    /**
     * False until setIsConnectUsb sets it.
     */
    private static volatile boolean sIsConnectUsb = false;

    private ApkUtil() {
    }

    public static void setIsConnectUsb(boolean isConnectUsb) {
        sIsConnectUsb = isConnectUsb;
    }

    /**
     * 是否需要卸载apk：由PC工具经USB连接，且apk不是系统预置应用
     *
     * @return true 需要卸载
     */
    public static boolean isNeedUninstallApk() {
        Context context = BaseApplication.getAppContext();
        if (!sIsConnectUsb || context == null) {
            return false;
        }
        // True only when the FLAG_SYSTEM bit is clear, i.e. the app was not installed as part of
        // the system.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    /**
     * 检测结束后卸载本apk
     *
     * @param context 上下文
     */
    public static void uninstallApkFinishDetection(Context context) {
        // ACTION_DELETE with a package URI opens the confirmation screen; the user still has to
        // accept.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context.getPackageName()));
        // The context may not be an activity, so the screen needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "uninstall activity not found");
        }
    }
}
