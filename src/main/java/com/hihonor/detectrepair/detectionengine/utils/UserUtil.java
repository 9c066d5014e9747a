/*
 * Finds the Android user that this app's own package runs under. getUserId reads the package's
 * uid, turns it into a UserHandle and returns that handle's hashCode. It returns -1 for a null
 * context or a failed lookup.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.hihonor.detectrepair.commonlibrary.Log;

/**
 * user util
 */
public class UserUtil {
    private static final String TAG = "UserUtil";

    private static final String APP_PACKAGE_NAME = "com.hihonor.detectrepair";

    /**
     * Returned for a null context or any failed step.
     */
    private static final int ILLEGAL_RETURN = -1;

    private UserUtil() {
    }

    /**
     * 获取userId
     *
     * @param context the context
     * @return UserId
     */
    public static int getUserId(Context context) {
        if (context == null) {
            return ILLEGAL_RETURN;
        }
        String uidStr = "";
        try {
            ApplicationInfo packageInfo =
                    context.getPackageManager().getApplicationInfo(APP_PACKAGE_NAME, PackageManager.GET_META_DATA);
            // The uid is turned into a string here and parsed back below before use.
            uidStr = String.valueOf(packageInfo.uid);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException found when get uid");
            return ILLEGAL_RETURN;
        }
        int uid = ILLEGAL_RETURN;
        try {
            uid = Integer.parseInt(uidStr);
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException found when get uid");
            return ILLEGAL_RETURN;
        }

        // getUserHandleForUid groups uids in blocks of 100000 per user, so uid 1010123 belongs to
        // user 10; the handle's hashCode is what the caller gets.
        return UserHandle.getUserHandleForUid(uid).hashCode();
    }
}
