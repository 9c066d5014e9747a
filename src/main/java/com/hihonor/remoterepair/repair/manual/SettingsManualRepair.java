/*
 * Opens the Settings app-details page for one chosen app. setPackageName takes a comma-separated
 * list and keeps the first installed name. isSupport returns false unless that app is installed,
 * and the intent is always confined to the Settings package.
 */
package com.hihonor.remoterepair.repair.manual;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.hihonor.detectrepair.commonlibrary.Utils;

/**
 * 远程专修设置手动修复类
 * 实现跳转到设置应用的应用管理以进行相关操作
 */
public class SettingsManualRepair extends ManualRepair {
    private static final String PACKAGE = "package:";
    private static final String COMMA = ",";

    private String mPackageName;

    @Override
    Intent createIntent() {

        String packageUri = PACKAGE + mPackageName;
        Uri uri = Uri.parse(packageUri);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        return intent;
    }

    @Override
    public boolean isSupport() {
        if (Utils.isAppInstalled(mContext, mPackageName)) {
            return super.isSupport();
        }
        return false;
    }

    public void setPackageName(String packageName) {
        // If no listed name is installed, mPackageName keeps its previous value, which is null if
        // it was never set.
        String[] packageNames = packageName.split(COMMA);
        for (String name : packageNames) {
            if (Utils.isAppInstalled(mContext, name)) {
                mPackageName = name;
                break;
            }
        }
    }

    @Override
    String getPackageName() {
        return "com.android.settings";
    }
}
