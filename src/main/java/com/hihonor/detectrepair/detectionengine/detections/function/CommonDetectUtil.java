/*
 * Static helpers that answer yes/no questions about the contacts and dialer setup by reading the
 * telecom service, global settings and content providers. Most of them return false when the
 * context is null. The provider queries also return false when their caught exception occurs, and
 * they close the cursor in a finally block. The default-dialer check relies on isContainsContact
 * to compare against a fixed list of three package names, and the two package-name getters return
 * one constant.
 */
package com.hihonor.detectrepair.detectionengine.detections.function;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.hihonor.android.provider.SettingsEx;
import com.hihonor.detectrepair.commonlibrary.Log;

import java.util.Arrays;
import java.util.List;

/**
 * 通用检测工具类
 */
public class CommonDetectUtil {
    private static final String TAG = CommonDetectUtil.class.getSimpleName();
    private static final String COLUMN_ISOPEN = "isopen";
    private static final String GROUP_BY = "group_by";
    private static final String DATE_FIELD = "date";
    private static final String DELETED_TIME_FIELD = "delete_time";
    private static final String RECYCLE = "recycle";
    /**
     * Together with its argument, this selection keeps only recycle-bin rows whose deleted column
     * equals 0.
     */
    private static final String DELETED = "deleted=?";
    private static final String RECYCLE_BIN_DELETED_VALUE = "0";
    private static final String DELETE_TIME_DESC = "delete_time DESC";
    /**
     * Zen mode value meaning off; any other value read from global settings counts as
     * do-not-disturb being on.
     */
    private static final int ZEN_MODE_OFF = 0;
    /**
     * The recycle-bin query reports a deletion only when its row count is strictly above this.
     */
    private static final int MIN_DELETE_CONTACT_COUNT = 0;
    public static final String OVERSEA_CONTACT_PACKAGE_NAME = "com.google.android.contacts";
    public static final String HONOR_CONTACT_PACKAGE_NAME = "com.hihonor.contacts";
    public static final String OVERSEA_DIALER_PACKAGE_NAME = "com.google.android.dialer";
    private static final String DATABASE_DEBUG_INFO = "database_debug_info";
    private static final String DB_CORRUPTED = "db_corrupted";
    /**
     * The value getColumnIndex returns when the column is absent.
     */
    private static final int NULL_INDEX = -1;
    private static final String EMPTY_STRING = "";

    private CommonDetectUtil() {
    }

    /**
     * is using thrid app contact
     *
     * @param context context
     * @return true or false
     */
    public static boolean isUseThirdAppContact(Context context) {
        if (context == null) {
            return false;
        }
        // getSystemService returns Object here, so the instanceof check also covers a null or
        // unexpected service, which falls through to false.
        Object object = context.getSystemService(Context.TELECOM_SERVICE);
        if (object instanceof TelecomManager) {
            final TelecomManager telecomManager = (TelecomManager) object;
            String packageName = telecomManager.getDefaultDialerPackage();
            // A default dialer outside the known list counts as a third-party app; e.g. a null
            // package name matches nothing in the list, so the result is true.
            return !isContainsContact(packageName);
        }
        return false;
    }

    /**
     * Is it a dial-up contact app
     *
     * @param packageName package name
     * @return true or false
     */
    public static final boolean isContainsContact(String packageName) {
        // The list is rebuilt on every call; contains compares with equals, so matching is exact
        // and case-sensitive.
        List<String> exitPackageList = Arrays.asList(
                HONOR_CONTACT_PACKAGE_NAME,
                OVERSEA_CONTACT_PACKAGE_NAME,
                OVERSEA_DIALER_PACKAGE_NAME);
        return exitPackageList.contains(packageName);
    }

    /**
     * is open not disturb
     *
     * @param context Context
     * @return is open or not
     */
    public static boolean isOpenNotDisturb(Context context) {
        // The key and the fallback value come from SettingsEx; the result is false only when the
        // stored or fallback value equals ZEN_MODE_OFF.
        int mode = Settings.Global.getInt(context.getContentResolver(),
                SettingsEx.Global.getZen_Mode(), SettingsEx.Global.getZenModeOff());
        return !(mode == ZEN_MODE_OFF);
    }

    /**
     * Has there been a contact deletion
     *
     * @param context Context
     * @return has deleted or not
     */
    public static boolean isExitContactInRecycleBin(Context context) {
        if (context == null) {
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return false;
        }

        Cursor recycleCursor = null;
        try {
            // Queries the contacts provider's recycle path, grouped by date through a query
            // parameter and sorted newest deletion first; only the row count is used.
            recycleCursor = contentResolver.query(ContactsContract.AUTHORITY_URI.buildUpon()
                            .appendPath(RECYCLE).appendQueryParameter(GROUP_BY, DATE_FIELD).build(),
                    new String[]{DELETED_TIME_FIELD, DATE_FIELD}, DELETED,
                    new String[]{RECYCLE_BIN_DELETED_VALUE}, DELETE_TIME_DESC);
            // Returning inside try still runs finally, so the cursor is closed before the caller
            // gets the result; a null cursor gives false.
            return recycleCursor != null && recycleCursor.getCount() > MIN_DELETE_CONTACT_COUNT;
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "isExitContactInRecycleBin IllegalArgumentException happens");
        } catch (NullPointerException e) {
            Log.d(TAG, "NullPointerException");
        } finally {
            if (recycleCursor != null) {
                recycleCursor.close();
            }
        }
        return false;
    }

    /**
     * is enable contact cloud
     *
     * @param context context
     * @return has enable
     */
    public static boolean isEnableContactCloud(Context context) {
        if (context == null) {
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // Sync-state provider URI for the contacts auto-sync switch; a null cursor or an empty
        // result falls through to false.
        final Uri uri =
                Uri.parse("content://com.huawei.android.hicloud.syncstate/contacts_autosyncswitch");
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[]{COLUMN_ISOPEN}, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndex(COLUMN_ISOPEN);
                if (index != NULL_INDEX) {
                    // parseBoolean is true only for the text true in any letter case; null or any
                    // other text, such as 1, gives false.
                    return Boolean.parseBoolean(cursor.getString(index));
                }
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "isEnableContactCloud IllegalStateException happens.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * with check contacts database health status
     *
     * @param context context
     * @return is contacts corrupted
     */
    public static boolean isContactsCorrupted(Context context) {
        if (context == null) {
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Cursor corruptedCursor = null;
        String value = EMPTY_STRING;
        try {
            corruptedCursor = contentResolver
                    .query(Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
                            DATABASE_DEBUG_INFO), null, null, null, null);
            // value keeps its empty default when no row comes back or the exception is caught,
            // which leads to false below.
            if (corruptedCursor != null && corruptedCursor.moveToFirst()) {
                value = corruptedCursor
                        .getString(corruptedCursor.getColumnIndex(DB_CORRUPTED));
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "isContactsCorrupted IllegalStateException happens.");
        } finally {
            if (corruptedCursor != null) {
                corruptedCursor.close();
            }
        }
        // Only the text true, ignoring case, marks the database as corrupted; e.g. TRUE gives
        // true, 1 gives false.
        if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }

    /**
     * get contact or dialler package name
     *
     * @return package name
     */
    public static final String getContactOrDialerPackageName() {
        // Both getters return the same fixed package name.
        return HONOR_CONTACT_PACKAGE_NAME;
    }

    /**
     * get conact package name
     *
     * @return package name
     */
    public static final String getContactPackageName() {
        return HONOR_CONTACT_PACKAGE_NAME;
    }
}
