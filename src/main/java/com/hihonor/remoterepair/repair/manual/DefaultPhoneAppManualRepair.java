/*
 * Builds the intent that opens the screen for choosing the default phone app. On API 29 and above
 * it asks for the default-app management screen with the dialer role, and targets the first of two
 * permission-controller packages that can resolve it. Below 29 it sends the older
 * change-default-dialer action to the telecom package, naming the system dialer package as the
 * requested default. The base class then limits the intent to whatever package getPackageName
 * returns here.
 */
package com.hihonor.remoterepair.repair.manual;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.detectionengine.detections.function.CommonDetectUtil;

import java.util.List;

/**
 * 默认电话应用维修手动修复
 */
public class DefaultPhoneAppManualRepair extends ManualRepair {
    private static final String TELECOM_PACKAGE_NAME = "com.android.server.telecom";

    private static final String[] DEFAULT_APP_PACKAGE_NAMES = new String[]{
        "com.android.permissioncontroller",
        "com.google.android.permissioncontroller"
    };

    private static final String DIALER = "android.app.role.DIALER";
    private static final String MANAGE_DEFAULT_APP = "android.intent.action.MANAGE_DEFAULT_APP";
    private static final String ROLE_NAME = "android.intent.extra.ROLE_NAME";
    /**
     * 29 is the API level of Android 10, the level from which this code uses the role-based
     * MANAGE_DEFAULT_APP screen.
     */
    private static final int VERSION_Q = 29;

    @Override
    Intent createIntent() {
        if (Build.VERSION.SDK_INT >= VERSION_Q) {
            return getIntentNew();
        } else {
            return getIntentOld();
        }
    }

    private Intent getIntentNew() {
        Intent intent = new Intent(MANAGE_DEFAULT_APP);
        intent.putExtra(ROLE_NAME, DIALER);
        return intent;
    }

    private Intent getIntentOld() {
        Intent intent = new Intent("android.telecom.action.CHANGE_DEFAULT_DIALER");
        intent.putExtra("android.telecom.extra.CHANGE_DEFAULT_DIALER_PACKAGE_NAME", getSystemContactPackage());
        return intent;
    }

    @Override
    String getPackageName() {
        if (Build.VERSION.SDK_INT >= VERSION_Q) {
            Intent intent = getIntentNew();
            // Each candidate is tried in order on the same intent, so the package set by the last
            // tried candidate stays on it. When neither resolves, an empty name is returned and
            // getIntent then checks it before calling createIntent.
            for (String packageName : DEFAULT_APP_PACKAGE_NAMES) {
                intent.setPackage(packageName);
                if (isActivityExist(intent)) {
                    return packageName;
                }
            }
            return "";
        } else {
            return TELECOM_PACKAGE_NAME;
        }
    }

    private String getSystemContactPackage() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        final List<ResolveInfo> list = queryIntentActivities(intent,
            PackageManager.MATCH_SYSTEM_ONLY);
        // Takes the first system-only match for ACTION_DIAL. If there is no match, or that match
        // has no activityInfo, it falls back to the ro.packagename.contacts property, whose
        // default comes from CommonDetectUtil.
        if (!list.isEmpty()) {
            ResolveInfo info = list.get(0);
            if (info.activityInfo != null) {
                return info.activityInfo.packageName;
            }
        }
        final String contactPackageName = SystemPropertiesEx.get("ro.packagename.contacts",
            CommonDetectUtil.getContactOrDialerPackageName());
        return contactPackageName;
    }
}
