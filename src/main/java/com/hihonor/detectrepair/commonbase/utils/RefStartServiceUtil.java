/*
 * Starts a service for the device owner user by reflection. The startServiceAsUser method of
 * Context is resolved once when the class loads, and each call pairs it with the UserHandle read
 * from the static OWNER field.
 */
package com.hihonor.detectrepair.commonbase.utils;

import android.content.Intent;
import android.os.UserHandle;
import android.util.Log;

import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.utils.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * 根据反射调用android.content.Context的startServiceAsUser()
 */
public class RefStartServiceUtil {
    private static final String TAG = "RefStartServiceUtil";

    private static final String CLASS_NAME_CONTEXT = "android.content.Context";

    private static final String CLASS_NAME_USER_HANDLE = "android.os.UserHandle";

    private static final String METHOD_NAME_START_SERVICE_AS_USER = "startServiceAsUser";

    private static final String FILED_NAME_OWNER = "OWNER";

    /**
     * Resolved in a static initializer, so a failed lookup leaves this null for the life of the
     * process and is never retried.
     */
    private static final Method METHOD_START_SERVICE_ASUSER
        = ReflectionUtils.getMethod(ReflectionUtils.getClass(CLASS_NAME_CONTEXT).orElse(null),
        METHOD_NAME_START_SERVICE_AS_USER, Intent.class, (Class<?>) UserHandle.class).orElse(null);

    private RefStartServiceUtil() {
    }

    /**
     * 反射调用android.content.Context的startServiceAsUser
     *
     * @param context context
     * @param service service
     */
    public static void startServiceAsUserReflect(Object context, Intent service) {
        ReflectionUtils.invoke(context, METHOD_START_SERVICE_ASUSER, service,
            getOwner().orElse(null));
    }

    /**
     * to return owner
     *
     * @return optional user handle object.
     */
    public static Optional<UserHandle> getOwner() {
        try {
            Field field = ReflectionUtils.getDeclaredField(
                ReflectionUtils.getClass(CLASS_NAME_USER_HANDLE).orElse(null),
                FILED_NAME_OWNER).orElse(null);
            if (field != null) {
                // OWNER is static, so null is passed as the receiver. The conversion result is
                // returned directly, so the "cannot get the owner" log below runs only when the
                // field is missing or access fails.
                return Utils.safeTypeConvert(field.get(null), UserHandle.class);
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "occur illegal access error.");
        }

        Log.e(TAG, "cannot get the owner.");
        return Optional.empty();
    }
}
