package com.hihonor.detectrepair.detectionengine.detections.function.contact.model;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserHandle;
import android.os.UserManager;

import com.hihonor.android.content.pm.UserInfoEx;
import com.hihonor.detectrepair.commonlibrary.Log;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * The users of the device as UserManager keeps them. The privacy space is the full secondary
 * user (not the owner, not a guest, not a work profile) the phone keeps besides the owner.
 */
public class UserManagerF {
    private static final String TAG = "UserManagerF";

    private UserManagerF() {
    }

    /**
     * The privacy user.
     *
     * @param userManager user manager
     * @return the privacy user, empty when there is none
     */
    public static Optional<UserInfoEx> getPrivacyUserInfo(UserManager userManager) {
        for (UserInfo userInfo : getUsers(userManager)) {
            if (userInfo.id != UserHandle.USER_SYSTEM && userInfo.isFull() && !userInfo.isGuest()
                    && !userInfo.isManagedProfile()) {
                return Optional.of(new UserInfoEx(userInfo));
            }
        }
        return Optional.empty();
    }

    /**
     * The number of users on the device.
     *
     * @param userManager user manager
     * @param context context
     * @return the count, 0 when they can't be read
     */
    public static int getAccountUserCount(UserManager userManager, Context context) {
        return getUsers(userManager).size();
    }

    private static List<UserInfo> getUsers(UserManager userManager) {
        if (userManager == null) {
            return Collections.emptyList();
        }
        try {
            List<UserInfo> users = userManager.getUsers();
            return users == null ? Collections.<UserInfo>emptyList() : users;
        } catch (SecurityException e) {
            Log.e(TAG, "no permission to read users");
            return Collections.emptyList();
        }
    }
}
