/*
 * Turns SMART_NOTIFY_FAULT broadcasts into a SmartNotifyService start. onReceive filters on the
 * action, and InstantMessage.getInstantMessage converts the extras. invokeSmartNotifyService then
 * wraps the result with the action name and a broadcast type chosen from FAULT_STAT.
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
 * Instant message received
 */
public class InstantMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "InstantMessageReceiver";

    private static final String ACTION_NAME = "hihonor.intent.action.SMART_NOTIFY_FAULT";
    private static final int DEFAULT_VALUE = -1;

    /**
     * The specified action message processing (broadcasting)
     *
     * @param context context
     * @param intent intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.e(TAG, "intent null");
            return;
        }
        // The try also covers building the message, so malformed extras end this broadcast with a
        // log line instead of crashing the receiver.
        try {
            String action = intent.getAction();
            if (action == null || !ACTION_NAME.equals(action)) {
                return;
            }
            Log.i(TAG, "receive instant broadcast");
            InstantMessage instantMessage = InstantMessage.getInstantMessage(intent);
            invokeSmartNotifyService(context, instantMessage, intent);
        } catch (BadParcelableException badParcelableException) {
            Log.e(TAG, "The BadParcelable is illeagle");
        } catch (RuntimeException runtimeException) {
            Log.e(TAG, "intent data error");
        }
    }

    private void invokeSmartNotifyService(Context context, InstantMessage instantMessage, Intent intent) {
        try {
            Intent serviceIntent = new Intent(context, SmartNotifyService.class);
            // A FAULT_STAT of 0 gives type 3; anything else gives 0, including a missing extra
            // read as -1. HiDataCheckReceiver uses 1 in that second case.
            if (intent.getIntExtra("FAULT_STAT", DEFAULT_VALUE) == 0) {
                serviceIntent.putExtra("FLAG_BROADCAST_TYPE", 3);
            } else {
                serviceIntent.putExtra("FLAG_BROADCAST_TYPE", 0);
            }
            serviceIntent.putExtra("FLAG_BRAODCAST_MSG", ACTION_NAME);
            // The message travels as a Serializable extra, so every object it references must also
            // be serializable when the Intent is parceled.
            serviceIntent.putExtra("FLAG_BROADCAST_NOTITY_DATA", instantMessage);
            context.startService(serviceIntent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e(TAG, "service not found");
        }
    }
}
