// Stand-in for the maker's framework class com.hihonor.android.telephony.MSimSmsManagerEx; only the
// members this app calls, answered by android.telephony.SmsManager.
package com.hihonor.android.telephony;

import android.telephony.SmsManager;
import android.util.Log;

public class MSimSmsManagerEx {
    private static final String TAG = "MSimSmsManagerEx";

    /** The SMSC address of a subscription, or null when it can't be read. */
    public static String getSmscAddrOnSubscription(int subId) {
        try {
            return SmsManager.getSmsManagerForSubscriptionId(subId).getSmscAddress();
        } catch (RuntimeException e) {
            Log.w(TAG, "smsc not readable");
            return null;
        }
    }
}
