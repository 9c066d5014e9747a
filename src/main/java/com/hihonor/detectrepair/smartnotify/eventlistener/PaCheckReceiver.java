/*
 * Forwards the PA_CHECK broadcast to SmartNotifyService as a start request that holds only the
 * action name and broadcast type 1; none of the incoming Intent's extras are copied.
 */
package com.hihonor.detectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.smartnotify.service.SmartNotifyService;

/**
 * PA check broadcast received
 */
public class PaCheckReceiver extends BroadcastReceiver {
    private static final String TAG = "PaCheckReceiver";

    private static final String ACTION_NAME = "hihonor.intent.action.PA_CHECK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.e(TAG, "intent null");
            return;
        }
        // This log line runs before the action check, so it also appears for broadcasts with other
        // actions, which are then ignored.
        Log.i(TAG, "pa check receiver");

        String action = intent.getAction();
        if (action == null || !action.equals(ACTION_NAME)) {
            return;
        }
        try {
            Intent service = new Intent(context, SmartNotifyService.class);
            service.putExtra("FLAG_BRAODCAST_MSG", ACTION_NAME);
            service.putExtra("FLAG_BROADCAST_TYPE", 1);
            // Only ActivityNotFoundException is caught here; other failures from startService
            // propagate out of onReceive.
            context.startService(service);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e(TAG, "service not found");
        }
    }
}
