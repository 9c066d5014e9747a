package com.hihonor.detectrepair.detectionengine.detections.function.thirdparty;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;

/**
 * Whether the system keeps an app from starting and running in the background.
 */
public final class AutomaticManagerUtils {
    private static final String TAG = "AutomaticManagerUtils";

    private static final String OP_RUN_ANY_IN_BACKGROUND = "android:run_any_in_background";

    private AutomaticManagerUtils() {
    }

    /**
     * whether the app's background start is restricted by the system
     *
     * @param pkg the package name
     * @return true when restricted; false when allowed or unknown
     */
    public static boolean isAutomaticStartManager(String pkg) {
        Context context = BaseApplication.getAppContext();
        if (context == null || pkg == null) {
            return false;
        }
        try {
            int uid = context.getPackageManager().getApplicationInfo(pkg, 0).uid;
            AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
            return appOps != null
                    && appOps.unsafeCheckOpNoThrow(OP_RUN_ANY_IN_BACKGROUND, uid, pkg) == AppOpsManager.MODE_IGNORED;
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            Log.w(TAG, "no start state for " + pkg);
            return false;
        }
    }
}
