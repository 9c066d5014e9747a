/*
 * Starts an asynchronous erase of the device's operational eSIM profiles and turns the system's
 * reply into a listener call. clearData first checks for an enabled EuiccManager. It then
 * registers a receiver for a private result action and gives the system a PendingIntent that
 * broadcasts that action. Only after that does it request the erase. The receiver unregisters
 * itself on the reply and maps the result code to clearSucc or clearFail.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sim;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.euicc.EuiccCardManager;
import android.telephony.euicc.EuiccManager;

import com.hihonor.detectrepair.commonlibrary.Log;

/**
 * Erases the operational eSIM profiles through EuiccManager and reports the outcome.
 */
public class EsimDataClearProcess {
    private static final String TAG = "EsimDataClearProcess";

    private static final String ACTION_ERASE_RESULT = "com.hihonor.detectrepair.action.ESIM_ERASE_RESULT";

    /**
     * Starts erasing; the listener hears the result when the system answers.
     *
     * @param context context
     * @param listener the listener
     */
    public void clearData(Context context, EsimDataClearListener listener) {
        Object object = context == null ? null : context.getSystemService(Context.EUICC_SERVICE);
        // A missing or disabled eSIM manager is reported as a failure at once, before any receiver
        // is registered.
        if (!(object instanceof EuiccManager) || !((EuiccManager) object).isEnabled()) {
            Log.i(TAG, "no eSIM on this device");
            listener.clearFail();
            return;
        }
        Context appContext = context.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // Unregistering on the first reply makes each registration serve a single erase.
                appContext.unregisterReceiver(this);
                if (getResultCode() == EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK) {
                    listener.clearSucc();
                } else {
                    listener.clearFail();
                }
            }
        };
        // Registering before the erase request means a fast reply is not missed; the receiver is
        // not exported and the intent targets this package, so only this app's broadcast reaches
        // it.
        appContext.registerReceiver(receiver, new IntentFilter(ACTION_ERASE_RESULT), Context.RECEIVER_NOT_EXPORTED);
        Intent resultIntent = new Intent(ACTION_ERASE_RESULT).setPackage(appContext.getPackageName());
        PendingIntent callback = PendingIntent.getBroadcast(appContext, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        try {
            ((EuiccManager) object).eraseSubscriptions(EuiccCardManager.RESET_OPTION_DELETE_OPERATIONAL_PROFILES,
                    callback);
        } catch (SecurityException | UnsupportedOperationException e) {
            Log.e(TAG, "erase eSIM profiles failed");
            // A request that throws gets no reply, so the receiver is removed here and failure is
            // reported directly.
            appContext.unregisterReceiver(receiver);
            listener.clearFail();
        }
    }
}
