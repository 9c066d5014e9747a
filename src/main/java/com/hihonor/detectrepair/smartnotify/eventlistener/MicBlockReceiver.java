/*
 * Forwards the MIC_BLOCK broadcast to SmartNotifyService as a bare start request. The request
 * carries the action name and broadcast type 1, with no fault data attached.
 */
package com.hihonor.detectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.smartnotify.service.SmartNotifyService;

/**
 * MIC block broadcast received
 */
public class MicBlockReceiver extends BroadcastReceiver {
    private static final String TAG = "MICBlockReceiver";

    private static final String ACTION_NAME = "hihonor.intent.action.MIC_BLOCK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Null intents and other actions return before logging, so only matching broadcasts appear
        // in the log.
        if (action == null || !action.equals(ACTION_NAME)) {
            return;
        }
        Log.i(TAG, "get MIC block receiver");

        try {
            Intent serviceIntent = new Intent(context, SmartNotifyService.class);
            serviceIntent.putExtra("FLAG_BRAODCAST_MSG", ACTION_NAME);
            serviceIntent.putExtra("FLAG_BROADCAST_TYPE", 1);
            // A failure to find the service is logged and dropped; the broadcast is not retried.
            context.startService(serviceIntent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e(TAG, "service not found");
        }
    }
}
