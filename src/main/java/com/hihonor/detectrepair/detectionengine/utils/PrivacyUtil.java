/*
 * Looks up the privacy space user through the user manager, checks whether that user is running,
 * and counts the users the app has created, with lookup and counting passed to UserManagerF. One
 * UserManager is fetched from the first usable context and cached for all later calls. Every
 * public method returns an empty, false or zero result when the context is null or the service
 * cannot be obtained.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import com.hihonor.android.content.pm.UserInfoEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.model.UserManagerF;

import java.util.Optional;

/**
 * 隐私空间相关
 */
public class PrivacyUtil {

    /**
     * Filled lazily by getUserManager and never reset afterwards.
     */
    private static UserManager sUserManager;

    private PrivacyUtil() {
    }

    /**
     * Returned by getAccountUserCount when no context or user manager is available.
     */
    private static final int MIN_USER_COUNT = 0;

    private static final String TAG = "PrivacyUtil";

    private static UserManager getUserManager(Context context) {
        // Once cached, the given context is no longer used; before caching, a null context yields
        // null.
        if (sUserManager != null || context == null) {
            return sUserManager;
        }
        Object obj = context.getSystemService(Context.USER_SERVICE);
        // The cache is set only when the service really is a UserManager, so an unexpected result
        // leaves it null and a later call tries again.
        if (obj instanceof UserManager) {
            sUserManager = (UserManager) obj;
        }
        return sUserManager;
    }

    /**
     * 获取隐私空间
     *
     * @param context 设备上下文
     * @return 获取隐私空间
     */
    public static Optional<UserInfoEx> getPrivacyUser(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        UserManager userManager = getUserManager(context);
        if (userManager == null) {
            return Optional.empty();
        }
        return UserManagerF.getPrivacyUserInfo(userManager);
    }

    /**
     * 判断是否存在隐私空间
     *
     * @param context 设备上下文
     * @return 是否存在隐私空间.存在返回true，否则返回false
     */
    public static boolean isExitPrivacyUser(Context context) {
        UserInfoEx userInfoEx = getPrivacyUser(context).orElse(null);
        // The privacy space exists exactly when getPrivacyUser returns a value.
        return userInfoEx != null;
    }

    private static UserHandle getUserHandle(int id) {
        return UserHandleEx.getUserHandle(id);
    }

    /**
     * 检查隐私空间是否启动
     *
     * @param context     the context
     * @param userInfoExs the user info exs
     * @return 启动返回true，否则返回false
     */
    public static boolean isPrivacyUserRunning(Context context, UserInfoEx userInfoExs) {
        if (context == null || userInfoExs == null) {
            return false;
        }

        UserManager userManager = getUserManager(context);
        if (userManager == null) {
            return false;
        }
        // Converts the user info id into a UserHandle, which isUserRunning takes.
        return userManager.isUserRunning(getUserHandle(userInfoExs.getUserInfoId()));
    }

    /**
     * 获取当前app创建的用户数
     *
     * @param context 设备上下文
     * @return 当前app创建的用户数
     */
    public static int getAccountUserCount(Context context) {
        if (context == null) {
            return MIN_USER_COUNT;
        }
        UserManager userManager = getUserManager(context);
        if (userManager == null) {
            return MIN_USER_COUNT;
        }
        return UserManagerF.getAccountUserCount(userManager, context);
    }
}
