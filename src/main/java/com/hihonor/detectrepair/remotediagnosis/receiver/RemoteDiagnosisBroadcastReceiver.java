/*
 * Handles the remote-diagnosis start broadcast and forwards a filtered copy of its extras to
 * RemoteStartService. onReceive drops the broadcast if the intent or its action is null, if the
 * terms status flag is set, or if the action does not match. remoteBroadcastMethod then requires a
 * start type and a connected network. It sends broadcasts that carry a verify code through a
 * per-day check stored in SharedPreferences before the service starts, and sends the rest straight
 * to the service.
 */
package com.hihonor.detectrepair.remotediagnosis.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonbase.utils.PhoneInfoUtils;
import com.hihonor.detectrepair.remotediagnosis.connection.RemoteStartService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RemoteDiagnosisBroadcastReceiver extends BroadcastReceiver {
    private static final String ACTION_REMOTE_BROADCAST = "com.hihonor.detectrepair.REMOTE_DIAGNOSIS_START";

    // 远程诊断广播接收
    private static final String TAG = "RemoteDiagnosisBroadcastReceiver";

    /**
     * Default stored date; it is 2-2-2 digits while the formatted date is 4-2-2, so it never
     * equals today and the first run always resets.
     */
    private static final String DATA_FORMAT = "00-00-00";

    private static final String TIME_FORMAT = "yyyy-MM-dd";

    private static final int MAX_REMOTE_TIME = 9;

    private static final String TIMES_SHARE_NAME = "diagonsistimes";

    private static final String DATA_DIAGNOSIS = "remotedata";

    private static final String TIME_DIAGNOSIS = "remotetiems";

    private SharedPreferences mTimePref;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null checks come first because getAction() is compared against the constant below.
        if (intent == null || intent.getAction() == null) {
            Log.e(TAG,"intent or Action is null");
            return;
        }
        if (PhoneInfoUtils.isTermsStatusTrue()) {
            Log.w(TAG,"the privacy dialog is showing");
            return;
        }
        if (ACTION_REMOTE_BROADCAST.equals(intent.getAction())) {
            remoteBroadcastMethod(context, intent);
        }
    }

    private void remoteBroadcastMethod(Context context, Intent intent) {
        try {
            Bundle intentExtra = intent.getExtras();
            // Any of these conditions aborts silently; only start_type and, if present,
            // verify_code are copied into a new Bundle, so other extras never reach the service.
            if (intentExtra == null || intentExtra.get("start_type") == null || !Utils.isNetworkConnected(context)) {
                return;
            }
            Bundle extraBundle = new Bundle();
            extraBundle.putInt("start_type", intentExtra.getInt("start_type"));
            if (intentExtra.get("verify_code") != null) {
                extraBundle.putString("verify_code", intentExtra.getString("verify_code"));
                startRemoteServiceForSms(context, extraBundle);
            } else {
                startRemoteService(context,extraBundle);
            }
        } catch (BadParcelableException e) {
            Log.e(TAG, "The BadParcelable is illegal");
        } catch (RuntimeException e) {
            Log.e(TAG, "intent data error");
        }
    }

    private void startRemoteServiceForSms(Context context, Bundle intentExtra) {
        Log.i(TAG, "startRemoteServiceForSms");
        if (intentExtra == null) {
            Log.e(TAG, "intentExtra is null");
            return;
        }
        // The preferences are re-fetched on every SMS-path broadcast and kept in the field only
        // for this method.
        mTimePref = context.getSharedPreferences(TIMES_SHARE_NAME, Context.MODE_PRIVATE);
        if (mTimePref == null) {
            Log.e(TAG, "TimePref is null");
            return;
        }

        // reset the stored date and counter when the stored date is not today
        String userDate = mTimePref.getString(DATA_DIAGNOSIS, DATA_FORMAT);
        if (!userDate.equals(getStringDateShort())) {
            SharedPreferences.Editor myeditor = mTimePref.edit();
            myeditor.putString(DATA_DIAGNOSIS, getStringDateShort());
            myeditor.putInt(TIME_DIAGNOSIS, 0);
            myeditor.commit();
        }
        // Re-read after commit() so the checks below see the reset values when a new day started.
        userDate = mTimePref.getString(DATA_DIAGNOSIS, DATA_FORMAT);
        int userTime = mTimePref.getInt(TIME_DIAGNOSIS, 0);
        // Requires today's date and a stored count of at most 9; the count is read here but is not
        // written anywhere except the reset to 0 above.
        if (userDate.equals(getStringDateShort()) && userTime <= MAX_REMOTE_TIME) {
            startRemoteService(context, intentExtra);
            // After the service starts, the terms status is set to true; onReceive returns early
            // while isTermsStatusTrue() reports true.
            PhoneInfoUtils.setTermsStatus(true);
        } else {
            Log.w(TAG, "Has exceeded the number of times");
        }
    }

    /**
     * Formats the current time in the default time zone, e.g. "2024-03-05"; a new formatter is
     * built per call.
     */
    private static String getStringDateShort() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
        return formatter.format(currentTime);
    }

    private void startSecurityService(Context context, Intent needStartIntent) {
        try {
            context.startService(needStartIntent);
        } catch (ActivityNotFoundException activityException) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    private void startRemoteService(Context context, Bundle intentExtra) {
        Log.i(TAG, "startRemoteService");
        if (intentExtra == null) {
            return;
        }

        // The explicit component plus the copied bundle is the only data the service receives from
        // the broadcast.
        Intent needStartService = new Intent(context, RemoteStartService.class);
        needStartService.putExtras(intentExtra);
        if (context != null) {
            startSecurityService(context, needStartService);
        }
    }
}
