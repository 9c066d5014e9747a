/*
 * Reacts to the platform's power-connected broadcast by starting SmartNotifyService with the
 * action name and broadcast type 1; no charger details are read from the incoming Intent.
 */
package com.hihonor.detectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.smartnotify.service.SmartNotifyService;

/**
 * Charge state received
 */
public class PowerConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = "PowerConnectionReceiver";

    /**
     * This is the standard Android action sent when external power is connected.
     */
    private static final String ACTION_NAME = "android.intent.action.ACTION_POWER_CONNECTED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // The null check keeps equals from running on a missing action; any mismatch returns
        // quietly.
        if (action == null || !action.equals(ACTION_NAME)) {
            return;

        }
        Log.i(TAG, "PowerConnectionReceiver");
        try {
            Intent serviceIntent = new Intent(context, SmartNotifyService.class);
            serviceIntent.putExtra("FLAG_BRAODCAST_MSG", ACTION_NAME);
            serviceIntent.putExtra("FLAG_BROADCAST_TYPE", 1);
            // Type 1 is shared with the MIC, PA and screen-crack receivers; only
            // FLAG_BRAODCAST_MSG differs between their service Intents.
            context.startService(serviceIntent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e(TAG, "service not found");
        }
    }
}
