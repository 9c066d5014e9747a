/*
 * Decides whether the dual-clocks feature can be offered. It rejects a null context and Wi-Fi-only
 * devices, then checks the current user's lock screen through raw Binder calls to the
 * lock_settings service, and finally requires some activity that handles the set-home-city action.
 * The lock checks read the stored password quality and then ask whether a saved pattern or
 * password exists. Three private helpers each build a Parcel for one transaction code on the
 * single binder fetched at class load, and recycle both parcels afterward.
 */
package com.hihonor.remoterepair.repairutil;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import com.hihonor.android.os.ServiceManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

import java.util.List;

/**
 * dual clocks repair util
 *
 */
public class DualClocksUtil {
    private static final String TAG = DualClocksUtil.class.getSimpleName();

    /**
     * Read through getLong; the stored value is narrowed to int and compared with the
     * DevicePolicyManager quality constants.
     */
    private static final String LOCKSCREEN_TYPE_KEY = "lockscreen.password_type";

    /**
     * Read as a boolean whose default, written as int 0 in getBoolean, is false.
     */
    private static final String DISABLE_LOCKSCREEN_KEY = "lockscreen.disabled";

    /**
     * Per-user uid range: dividing a uid by this gives the Android user id.
     */
    private static final int USERID_MAX_NUM = 100000;

    /**
     * 1 << 19 = 524288, an extra quality value that isLockPasswordEnabled accepts alongside the
     * standard password qualities.
     */
    private static final int PASSWORD_QUALITY_DEFINE = 1 << 19;

    /**
     * Written first in every request parcel so that the receiving service accepts the transaction
     * as its interface.
     */
    private static final String INTERNAL_WIDGET_ILOCKSETTINGS = "com.android.internal.widget.ILockSettings";

    /**
     * Transaction codes are offsets from FIRST_CALL_TRANSACTION, and each must match the parcel
     * layout its helper writes: getBoolean sends key, int default and user id, and reads an int
     * back.
     */
    private static final int SECURE_SETTING_FLAG = IBinder.FIRST_CALL_TRANSACTION + 3;

    private static final int SAVED_PATTERN_EXISTS_FLAG = IBinder.FIRST_CALL_TRANSACTION + 12;

    private static final int SAVED_PASSWORD_EXISTS_FLAG = IBinder.FIRST_CALL_TRANSACTION + 13;

    /**
     * Used by getLong, which sends key, long default and user id, and reads a long back.
     */
    private static final int SECURE_FLAG = IBinder.FIRST_CALL_TRANSACTION + 4;

    private static final String ACTION_SET_HOME_CITY = "com.hihonor.android.action.SET_HOME_CITY";

    /**
     * Looked up once at class load and shared by every binder helper, so every lock query goes
     * through this one reference.
     */
    private static IBinder sLockSettingService = ServiceManagerEx.getService("lock_settings");

    private DualClocksUtil() {
    }

    /**
     * dual clocks is supported
     *
     * @param context context
     * @return true if dual clocks
     */
    public static boolean isSupport(Context context) {
        if (context == null) {
            return false;
        }

        if (DetectUtil.isWifiOnly(context)) {
            return false;
        }

        // Only supported when the lock screen is secure or not disabled
        if (isSecure(getUserId(Process.myUid())) || !isLockScreenDisabled(getUserId(Process.myUid()))) {
            // isLockScreenDisabled is true only when the user is not secure, so this branch is
            // reached unless the lock is insecure and lockscreen.disabled is set; each call in the
            // condition repeats the binder queries.
            return hasIntentActivity(context.getPackageManager(), ACTION_SET_HOME_CITY);
        }

        return false;
    }

    /**
     * Example: uid 1010123 / 100000 = user 10, while uid 10123 gives user 0.
     */
    private static int getUserId(int uid) {
        return uid / USERID_MAX_NUM;
    }

    /**
     * The stored quality is read once and passed to both checks, so a pattern quality is never
     * counted as a password, and the reverse.
     */
    private static boolean isSecure(int userId) {
        int mode = getKeyguardStoredPasswordQuality(userId);
        return isLockPatternEnabled(mode, userId) || isLockPasswordEnabled(mode, userId);
    }

    private static boolean hasIntentActivity(PackageManager manager, String action) {
        if (manager == null) {
            return false;
        }
        return hasIntentActivity(manager, new Intent(action));
    }

    /**
     * Returns true when at least one activity resolves for the intent with flags 0; a null list
     * counts as none.
     */
    private static boolean hasIntentActivity(PackageManager manager, Intent intent) {
        if (manager == null || intent == null) {
            return false;
        }
        List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
        return list != null && list.size() != 0;
    }

    private static boolean isLockScreenDisabled(int userId) {
        // Always false when the user is secure, so the disabled flag is consulted only for an
        // insecure lock.
        return (!isSecure(userId)) && (getBooleanExtra(DISABLE_LOCKSCREEN_KEY, userId));
    }

    private static boolean isLockPasswordEnabled(int mode, int userId) {
        // Quality alone is not enough: the saved-password query must also return non-zero, so a
        // password quality with no stored password reads as not enabled.
        boolean passwordEnabled = (mode == DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC
                || mode == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC
                || mode == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX
                || mode == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC
                || mode == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX
                || mode == PASSWORD_QUALITY_DEFINE);
        return passwordEnabled && savedPasswordExists(userId);
    }

    private static boolean savedPasswordExists(int userId) {
        return hasTypeNum(SAVED_PASSWORD_EXISTS_FLAG, userId);
    }

    private static boolean isLockPatternEnabled(int mode, int userId) {
        // A pattern needs PASSWORD_QUALITY_SOMETHING and a non-zero saved-pattern reply.
        return mode == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING && savedPatternExists(userId);
    }

    private static boolean savedPatternExists(int userId) {
        return hasTypeNum(SAVED_PATTERN_EXISTS_FLAG, userId);
    }

    private static int getKeyguardStoredPasswordQuality(int userId) {
        // The default 0 is PASSWORD_QUALITY_UNSPECIFIED, which matches neither the pattern check
        // nor the password check.
        return (int) getLong(LOCKSCREEN_TYPE_KEY, 0L, userId);
    }

    private static boolean getBooleanExtra(String key, int userId) {
        return getBoolean(key, userId);
    }

    /**
     * Sends the interface token and user id under the given code; the reply holds an exception
     * header and then an int, read as true when non-zero.
     */
    private static boolean hasTypeNum(int typeNum, int userId) {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(INTERNAL_WIDGET_ILOCKSETTINGS);
            data.writeInt(userId);
            try {
                sLockSettingService.transact(typeNum, data, reply, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "hasTypeNum RemoteException");
            }
            // readException rethrows any exception the service recorded in the reply header before
            // the result is read.
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            // Both parcels come from the pool and are returned in finally, so they are recycled
            // even if reading the reply throws.
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    private static long getLong(String key, long defaultValue, int userId) {
        long result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(INTERNAL_WIDGET_ILOCKSETTINGS);
            // The order key, default, user id must match what the service reads for this code.
            data.writeString(key);
            data.writeLong(defaultValue);
            data.writeInt(userId);
            try {
                sLockSettingService.transact(SECURE_FLAG, data, reply, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "getLong RemoteException");
            }
            reply.readException();
            result = reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    private static boolean getBoolean(String key, int userId) {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(INTERNAL_WIDGET_ILOCKSETTINGS);
            data.writeString(key);
            // The default is written as an int 0, so a missing key reads back as false.
            data.writeInt(0);
            data.writeInt(userId);
            try {
                sLockSettingService.transact(SECURE_SETTING_FLAG, data, reply, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException");
            }
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
}
