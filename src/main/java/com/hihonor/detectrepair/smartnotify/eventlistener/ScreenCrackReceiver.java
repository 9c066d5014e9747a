/*
 * Forwards the SCREEN_CRACK broadcast to SmartNotifyService as a start request with the action
 * name and broadcast type 1, after discarding null intents and other actions.
 */
package com.hihonor.detectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.smartnotify.service.SmartNotifyService;

/**
 * Screen crack broadcast received
 */
public class ScreenCrackReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenCrackReceiver";

    private static final String ACTION_NAME = "hihonor.intent.action.SCREEN_CRACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents return without logging, unlike the receivers that log "intent null".
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null || !action.equals(ACTION_NAME)) {
            return;
        }

        Log.i(TAG, "get screen crack receiver");
        try {
            // A new explicit Intent is built instead of reusing the incoming one, so none of the
            // broadcast's extras reach the service.
            Intent serviceIntent = new Intent(context, SmartNotifyService.class);
            serviceIntent.putExtra("FLAG_BRAODCAST_MSG", ACTION_NAME);
            serviceIntent.putExtra("FLAG_BROADCAST_TYPE", 1);
            context.startService(serviceIntent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e(TAG, "service not found");
        }
    }
}
