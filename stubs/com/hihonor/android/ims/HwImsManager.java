// Stand-in for the maker's framework class com.hihonor.android.ims.HwImsManager; only the members
// this app calls, answered by android.telephony.ims.ImsMmTelManager.
package com.hihonor.android.ims;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.ims.ImsMmTelManager;
import android.util.Log;

public class HwImsManager {
    private static final String TAG = "HwImsManager";

    /** Whether the user turned on enhanced 4G (VoLTE) calling for the SIM in a slot. */
    public static boolean isEnhanced4gLteModeSettingEnabledByUser(Context context, int slot) {
        int[] subIds = SubscriptionManager.getSubId(slot);
        if (subIds == null || subIds.length == 0 || !SubscriptionManager.isValidSubscriptionId(subIds[0])) {
            return false;
        }
        try {
            return ImsMmTelManager.createForSubscriptionId(subIds[0]).isAdvancedCallingSettingEnabled();
        } catch (RuntimeException e) {
            Log.w(TAG, "advanced calling setting not readable");
            return false;
        }
    }
}
