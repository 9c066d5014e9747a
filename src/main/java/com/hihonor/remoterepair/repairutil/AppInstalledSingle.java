package com.hihonor.remoterepair.repairutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

/**
 * 应用安装信息查询
 */
public class AppInstalledSingle {
    private static AppInstalledSingle sInstance;

    private AppInstalledSingle() {
    }

    /**
     * 获取单例
     *
     * @return instance
     */
    public static synchronized AppInstalledSingle getInstance() {
        if (sInstance == null) {
            sInstance = new AppInstalledSingle();
        }
        return sInstance;
    }

    /**
     * 应用是否安装
     *
     * @param context 上下文
     * @param packageName 包名
     * @return true if installed
     */
    public boolean isAppInstalled(Context context, String packageName) {
        return MutualSettingUtil.isPackageInstalled(context, packageName);
    }

    /**
     * 应用是否默认全屏显示：面向 Android O 及以上的应用默认不限制最大宽高比
     *
     * @param context 上下文
     * @param packageName 包名
     * @return true if the app shows full screen by default
     */
    public static boolean hasDefaultFullScreen(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.targetSdkVersion >= Build.VERSION_CODES.O;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
