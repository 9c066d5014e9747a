/*
 * Opens the gallery main screen in whichever of two gallery packages is installed, preferring
 * com.android.gallery3d. createIntent and getPackageName make the same install check, so the
 * explicit class name and the package restriction added later by getIntent point to the same app.
 */
package com.hihonor.remoterepair.repair.manual;

import android.content.Intent;

import com.hihonor.detectrepair.commonlibrary.Utils;

/**
 * 图库修复手动修复类
 */
public class GalleryManualRepair extends ManualRepair {
    private static final String CLASS_NAME = "com.hihonor.gallery.app.GalleryMain";

    @Override
    Intent createIntent() {
        Intent intent = new Intent();
        if (Utils.isAppInstalled(mContext, "com.android.gallery3d")) {
            intent.setClassName("com.android.gallery3d", "com.hihonor.gallery.app.GalleryMain");
        } else {
            intent.setClassName("com.hihonor.photos", "com.hihonor.gallery.app.GalleryMain");
        }
        return intent;
    }

    @Override
    String getPackageName() {
        return Utils.isAppInstalled(mContext, "com.android.gallery3d") ? "com.android.gallery3d" : "com.hihonor.photos";
    }
}
