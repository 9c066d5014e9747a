package com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Mobile data: the APN in use (the telephony provider's preferred APN) against the carrier's
 * default APNs, restoring the defaults, and whether data is connected.
 */
public class DataDetectCase extends DetectCase {
    private static final String TAG = "DataDetectCase";

    private static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    private static final Uri RESTORE_APN_URI = Uri.parse("content://telephony/carriers/restore");

    private static final String COLUMN_APN = "apn";

    private static final String COLUMN_NUMERIC = "numeric";

    /**
     * 0 when the APN is as the carrier gave it; other values mean the user added or edited it.
     */
    private static final String COLUMN_EDITED = "edited";

    private static final String WAP = "wap";

    private static final String SELECTION_DEFAULT_APN = COLUMN_NUMERIC + " = ? and " + COLUMN_EDITED + " = 0";

    /**
     * Whether the APN in use is a WAP APN or one the user added or edited.
     *
     * @param context context
     * @return true for a WAP or user APN
     */
    public static boolean isWapOrNewApn(Context context) {
        if (context == null) {
            return false;
        }
        try (Cursor cursor = context.getContentResolver().query(PREFER_APN_URI, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            String apn = getString(cursor, COLUMN_APN);
            int editedIndex = cursor.getColumnIndex(COLUMN_EDITED);
            boolean isEdited = editedIndex >= 0 && cursor.getInt(editedIndex) != 0;
            return isEdited || (apn != null && apn.toLowerCase(Locale.ROOT).contains(WAP));
        } catch (SQLException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "read preferred apn failed");
            return false;
        }
    }

    /**
     * The APN in use.
     *
     * @param context context
     * @return its name, null when none is selected or it can't be read
     */
    public static String getSelectedApn(Context context) {
        if (context == null) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(PREFER_APN_URI, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return getString(cursor, COLUMN_APN);
        } catch (SQLException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "read preferred apn failed");
            return null;
        }
    }

    /**
     * The carrier's APNs for the SIM of a subscription, as the carrier gave them.
     *
     * @param context context
     * @param subId the subscription
     * @return the APN names, empty when none can be read
     */
    public List<String> getDefaultApnList(Context context, int subId) {
        List<String> apns = new ArrayList<>();
        Object object = context == null ? null : context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!(object instanceof TelephonyManager)) {
            return apns;
        }
        TelephonyManager telephonyManager = (TelephonyManager) object;
        if (telephonyManager.getActiveModemCount() > 1) {
            telephonyManager = telephonyManager.createForSubscriptionId(subId);
        }
        String numeric = telephonyManager.getSimOperator();
        if (TextUtils.isEmpty(numeric)) {
            return apns;
        }
        try (Cursor cursor = context.getContentResolver().query(Telephony.Carriers.CONTENT_URI,
                new String[] {COLUMN_APN}, SELECTION_DEFAULT_APN, new String[] {numeric}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String apn = cursor.getString(0);
                if (!TextUtils.isEmpty(apn) && !apns.contains(apn)) {
                    apns.add(apn);
                }
            }
        } catch (SQLException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "read default apns failed");
        }
        return apns;
    }

    /**
     * Restores the carrier's default APNs of a subscription.
     *
     * @param subId the subscription
     */
    public void restoreDefaultApn(int subId) {
        Context context = mContext != null ? mContext : BaseApplication.getAppContext();
        if (context == null) {
            return;
        }
        Uri uri = RESTORE_APN_URI.buildUpon().appendPath("subId").appendPath(String.valueOf(subId)).build();
        try {
            context.getContentResolver().delete(uri, null, null);
            Log.i(TAG, "default apn restored");
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "restore default apn failed");
        }
    }

    @Override
    public boolean detect() {
        return mContext != null && DetectUtil.isDataConnected(mContext);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
