// Part of the stand-ins for the maker's telephony extension classes: reaches the telephony
// services of the running application (the maker's classes get them from the framework itself).
package com.hihonor.android.telephony;

import android.app.ActivityThread;
import android.app.Application;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

final class PhoneServices {
    private PhoneServices() {
    }

    /** The default TelephonyManager, or null when no application runs. */
    static TelephonyManager telephony() {
        Application app = ActivityThread.currentApplication();
        return app == null ? null : app.getSystemService(TelephonyManager.class);
    }

    /** The first subscription id of a SIM slot, or INVALID_SUBSCRIPTION_ID. */
    static int subIdForSlot(int slot) {
        int[] subIds = SubscriptionManager.getSubId(slot);
        return (subIds == null || subIds.length == 0) ? SubscriptionManager.INVALID_SUBSCRIPTION_ID : subIds[0];
    }

    /** The TelephonyManager of a SIM slot, or null. */
    static TelephonyManager telephonyForSlot(int slot) {
        TelephonyManager tm = telephony();
        int subId = subIdForSlot(slot);
        if (tm == null || !SubscriptionManager.isValidSubscriptionId(subId)) {
            return null;
        }
        return tm.createForSubscriptionId(subId);
    }
}
