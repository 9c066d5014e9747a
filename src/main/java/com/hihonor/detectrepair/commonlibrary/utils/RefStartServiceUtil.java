/*
 * Starts a service for the owner user by calling Context.startServiceAsUser through reflection.
 * The Method is looked up once when the class loads, and each call then fetches UserHandle.OWNER
 * by reflection and passes it along with the intent. Lookup failures are logged and turn into null
 * or empty values instead of exceptions.
 */
package com.hihonor.detectrepair.commonlibrary.utils;

import android.content.Intent;
import android.os.UserHandle;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * The type Ref start service util.
 *
 */
public class RefStartServiceUtil {
    private static final String FILED_NAME_OWNER = "OWNER";
    private static final String CLASS_NAME_CONTEXT = "android.content.Context";
    private static final String CLASS_NAME_USER_HANDLE = "android.os.UserHandle";
    private static final String TAG = "RefStartServiceUtil";
    private static final String METHOD_NAME_START_SERVICE_AS_USER = "startServiceAsUser";
    /**
     * Resolved once at class initialisation. If Context or its public startServiceAsUser(Intent,
     * UserHandle) cannot be found, this stays null and ReflectionUtils.invoke skips the call.
     */
    private static final Method METHOD_START_SERVICE_ASUSER = ReflectionUtils.getMethod(
            ReflectionUtils.getClass(CLASS_NAME_CONTEXT).orElse(null), METHOD_NAME_START_SERVICE_AS_USER,
            Intent.class, UserHandle.class)
            .orElse(null);

    private RefStartServiceUtil() {
    }

    /**
     * Start service as user reflect.
     *
     * @param context the context
     * @param intent  the intent
     */
    public static void startServiceAsUserReflect(Object context, Intent intent) {
        // The owner handle is looked up again on every call, and null is passed as the user when
        // it is unavailable. Invocation failures are caught and logged inside
        // ReflectionUtils.invoke rather than thrown.
        ReflectionUtils.invoke(context, METHOD_START_SERVICE_ASUSER, intent, getOwner().orElse(null));
    }

    /**
     * Gets owner.
     *
     * @return the owner
     */
    public static Optional<UserHandle> getOwner() {
        try {
            // OWNER is a static field, so it is read with a null receiver; a missing class or
            // field gives a null Field and falls through to the empty result.
            Field field = ReflectionUtils.getDeclaredField(ReflectionUtils.getClass(CLASS_NAME_USER_HANDLE)
                    .orElse(null), FILED_NAME_OWNER).orElse(null);
            if (field != null) {
                return Utils.safeTypeConvert(field.get(null), UserHandle.class);
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "occur illegal access error.");
        }
        Log.e(TAG, "cannot get the owner.");
        return Optional.empty();
    }
}
