// Stand-in for the maker's framework class com.hihonor.android.telephony.SubscriptionManagerEx; only
// the members this app calls, answered by android.telephony.SubscriptionManager.
package com.hihonor.android.telephony;

import android.telephony.SubscriptionManager;

public class SubscriptionManagerEx {
    public static int[] getSubId(int slot) {
        return SubscriptionManager.getSubId(slot);
    }

    public static int getSlotIndex(int subId) {
        return SubscriptionManager.getSlotIndex(subId);
    }
}
