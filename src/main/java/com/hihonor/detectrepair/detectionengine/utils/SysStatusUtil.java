/*
 * Queries two cloud-service content providers: one tells whether an account is logged in, and the
 * other whether cloud backup is switched off. Each cursor is closed in a finally block through
 * closeCursor. A null context, a null or empty cursor, or an IllegalStateException makes either
 * check return false.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;

/**
 * 系统状态相关
 */
public class SysStatusUtil {
    private static final String TAG = "SysStatusUtil";

    private static final String COLUMN_ACCOUNTNAME = "accountName";

    private static final String SWITCH_STATUS_FIELD = "switch_status";

    private static final int NULL_INDEX = -1;

    /**
     * Switch value the backup provider reports for "off".
     */
    private static final int HW_CLOUD_SERVICE_SWITCH_STATUS_OFF = 0;

    private SysStatusUtil() {
    }

    /**
     * 判断是否登录华为账号
     *
     * @param context 设备上下文
     * @return 是否登录华为账号。已登录true,未登录false
     */
    public static boolean isLoginHwAccount(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Cursor loginCursor = null;
        Uri loginUri = Uri.parse("content://com.huawei.android.hicloud.loginProvider/login_user");
        try {
            loginCursor = contentResolver.query(loginUri, new String[]{COLUMN_ACCOUNTNAME}, null, null, null);
            // isAccountNameEmpty returns true only when the first row carries a non-empty
            // accountName, so its value is the login result.
            return isAccountNameEmpty(loginCursor);
        } catch (IllegalStateException e) {
            Log.e(TAG, "isLoginHwAccount IllegalStateException happens.");
            return false;
        } finally {
            closeCursor(loginCursor);
        }
    }

    /**
     * False for a null cursor, no rows, or a missing column, because the name then stays empty.
     */
    private static boolean isAccountNameEmpty(Cursor loginCursor) {
        if (loginCursor == null) {
            return false;
        }
        if (loginCursor.moveToFirst()) {
            int accountIndex = loginCursor.getColumnIndex(COLUMN_ACCOUNTNAME);
            String accountName = "";
            if (accountIndex != NULL_INDEX) {
                accountName = loginCursor.getString(accountIndex);
            }
            return !TextUtils.isEmpty(accountName);
        }
        return false;
    }

    /**
     * Accepts null and already-closed cursors, so the finally blocks can call it on every path.
     */
    private static void closeCursor(Cursor loginCursor) {
        if (loginCursor != null && !loginCursor.isClosed()) {
            loginCursor.close();
        }
    }

    /**
     * 判断是否关闭了云备份
     *
     * @param context 设备上下文
     * @return 是否关闭了云备份 关闭返回true,反之false
     */
    public static boolean isCloudBackupFault(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return false;
        }
        // Assigned only on the path that reaches the final return; every other path returns from
        // inside the try.
        int switchStatus;
        Cursor cloudCursor = null;
        Uri cloudUri = Uri.parse("content://com.huawei.android.hicloud.SwitchStatusProvider/backup");
        try {
            cloudCursor = context.getContentResolver()
                    .query(cloudUri, new String[]{SWITCH_STATUS_FIELD}, null, null, null);
            if (cloudCursor == null) {
                return false;
            }
            // Only the first row is read.
            if (!cloudCursor.moveToNext()) {
                return false;
            }
            switchStatus = cloudCursor.getInt(cloudCursor.getColumnIndex(SWITCH_STATUS_FIELD));
        } catch (IllegalStateException e) {
            Log.e(TAG, "isActivatedCloudBackup IllegalStateException happens.");
            return false;
        } finally {
            closeCursor(cloudCursor);
        }
        // A status of 0 means backup is off and gives true; any other value gives false.
        return switchStatus == HW_CLOUD_SERVICE_SWITCH_STATUS_OFF;
    }
}
