/*
 * Base for repairs that send the user to a screen to fix an issue by hand. Subclasses supply a
 * target package and a bare intent. getIntent checks the package against a white list, limits the
 * intent to that package and adds NEW_TASK. repair starts the intent only when the package manager
 * resolves it, and isSupport lets callers ask beforehand whether the screen exists.
 */
package com.hihonor.remoterepair.repair.manual;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.remoterepair.repairutil.MutualSettingUtil;

import java.util.List;

/**
 * 手动修复类
 * 需要显示界面手动修复的专项修复类继承该类并重写相关方法
 */
public abstract class ManualRepair {
    private static final String TAG = "ManualRepair";
    /**
     * Starts as the application context so that subclass constructors and isSupport can query
     * packages before repair replaces it with the caller's application context.
     */
    Context mContext = BaseApplication.getAppContext();

    /**
     * 启动修复activity
     *
     * @param context activity上下文
     */
    public void repair(Context context) {
        mContext = context.getApplicationContext();
        Intent intent = getIntent();
        if (isActivityExist(intent)) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "ActivityNotFoundException");
            }
        }
    }

    /**
     * 判断修复activity是否存在
     * @return 修复activity存在时返回true
     */
    public boolean isSupport() {
        return MutualSettingUtil.isActivityExist(mContext, getIntent());
    }

    public Intent getIntent() {
        // A missing package or one outside the white list yields an empty Intent, so createIntent
        // is never called for such packages.
        if (NullUtil.isNull(getPackageName())) {
            Log.e(TAG, "packageName is null");
            return new Intent();
        }

        if (!MutualSettingUtil.isMeetWhiteList(getPackageName())) {
            Log.e(TAG, "packageName is not meet whiteList !");
            return new Intent();
        }
        Intent intent = createIntent();
        // 限定特定应用去匹配修复activity
        intent.setPackage(getPackageName());
        // FLAG_ACTIVITY_NEW_TASK新建任务栈启动修复activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 获取手动修复activity的intent
     */
    abstract Intent createIntent();

    /**
     * 获取手动修复activity的包名
     */
    abstract String getPackageName();

    boolean isActivityExist(Intent intent) {
        return !NullUtil.isNull(queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY));
    }

    /**
     * Queries through the current mContext so subclasses share one lookup; isActivityExist passes
     * MATCH_DEFAULT_ONLY, which counts only activities that accept the DEFAULT category.
     */
    List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        return mContext.getPackageManager().queryIntentActivities(intent, flags);
    }
}
