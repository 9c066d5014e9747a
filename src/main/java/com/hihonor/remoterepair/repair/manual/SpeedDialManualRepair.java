/*
 * Opens the speed-dial activity inside the contacts package, using an explicit class name whose
 * package matches the one that getIntent restricts to.
 */
package com.hihonor.remoterepair.repair.manual;

import android.content.Intent;

/**
 * 快捷拨号手动修复类
 */
public class SpeedDialManualRepair extends ManualRepair {
    private static final String SPEED_DIAL_ACTIVITY_NAME = "com.android.contacts.speeddial.SpeedDialerActivity";

    @Override
    Intent createIntent() {
        Intent intent = new Intent();
        intent.setClassName("com.hihonor.contacts", SPEED_DIAL_ACTIVITY_NAME);
        return intent;
    }

    @Override
    String getPackageName() {
        return "com.hihonor.contacts";
    }
}
