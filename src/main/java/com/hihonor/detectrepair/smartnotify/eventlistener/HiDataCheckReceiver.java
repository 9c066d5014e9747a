/*
 * Listens for the HI_DATA_CHECK broadcast and starts SmartNotifyService only when the broadcast's
 * blocking-type extra equals 1. onReceive drops null intents and other actions.
 * invokeSmartNotifyService checks the blocking type and logs any failure. modifyIntent builds the
 * service Intent, which carries the action name, an InstantMessage built from the incoming extras,
 * and a broadcast type taken from FAULT_STAT.
 */
package com.hihonor.detectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.smartnotify.service.SmartNotifyService;

/**
 * Hi data check broadcast received
 */
public class HiDataCheckReceiver extends BroadcastReceiver {
    private static final String TAG = "HiDataCheckReceiver";

    private static final String ACTION_NAME = "hihonor.intent.action.HI_DATA_CHECK";
    private static final String EXTRA_BLOCKING_TYPE = "extra_blocking_type";
    private static final int BLOCKING_TYPE_ERROR = -1;
    private static final int BLOCKING_TYPE_SERIOUS = 1;
    /**
     * This equals BLOCKING_TYPE_ERROR, so a broadcast that has no extra_blocking_type is treated
     * as the error case and dropped.
     */
    private static final int DEFAULT_VALUE = -1;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.e(TAG, "intent null");
            return;
        }
        Log.i(TAG, "hidata receiver");

        String action = intent.getAction();
        // The null check runs first so that equals is never called on a missing action; any other
        // action is ignored without a log line.
        if (action == null || !action.equals(ACTION_NAME)) {
            return;
        }
        invokeSmartNotifyService(context, intent);
    }

    private void invokeSmartNotifyService(Context context, Intent intent) {
        try {
            int blockingType = intent.getIntExtra(EXTRA_BLOCKING_TYPE, DEFAULT_VALUE);
            if (blockingType == BLOCKING_TYPE_ERROR) {
                Log.e(TAG, "blocking type error");
                return;
            }

            // Only the value 1 starts the service; any other value, for example 0 or 7, reaches
            // the else branch and only logs.
            if (blockingType == BLOCKING_TYPE_SERIOUS) {
                Log.i(TAG, "blocking type = 1 (serious)");
                context.startService(modifyIntent(context, intent));
            } else {
                Log.i(TAG, "blocking type = 0 (tiny)");
            }
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e(TAG, "service not found");
        } catch (BadParcelableException badParcelableException) {
            Log.e(TAG, "The BadParcelable is illeagle");
        } catch (RuntimeException runtimeException) {
            Log.e(TAG, "intent data error");
        }
    }

    private Intent modifyIntent(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, SmartNotifyService.class);
        serviceIntent.putExtra("FLAG_BRAODCAST_MSG", ACTION_NAME);
        serviceIntent.putExtra("FLAG_BROADCAST_NOTITY_DATA", InstantMessage.getInstantMessage(intent));
        // A FAULT_STAT of 0 gives broadcast type 3; any other value gives 1, including -1 when the
        // extra is absent.
        if (intent.getIntExtra("FAULT_STAT", DEFAULT_VALUE) == 0) {
            serviceIntent.putExtra("FLAG_BROADCAST_TYPE", 3);
        } else {
            serviceIntent.putExtra("FLAG_BROADCAST_TYPE", 1);
        }
        return serviceIntent;
    }
}
