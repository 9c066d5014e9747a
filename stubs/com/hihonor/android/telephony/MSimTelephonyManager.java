// Stand-in for the maker's framework class com.hihonor.android.telephony.MSimTelephonyManager; only
// the members this app calls, answered per SIM slot by android.telephony.TelephonyManager.
package com.hihonor.android.telephony;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class MSimTelephonyManager {
    private static final MSimTelephonyManager INSTANCE = new MSimTelephonyManager();

    public static MSimTelephonyManager getDefault() {
        return INSTANCE;
    }

    public int getPhoneCount() {
        TelephonyManager tm = PhoneServices.telephony();
        return tm == null ? 0 : tm.getActiveModemCount();
    }

    public boolean isMultiSimEnabled() {
        return getPhoneCount() > 1;
    }

    public int getSimState(int slot) {
        TelephonyManager tm = PhoneServices.telephony();
        return tm == null ? TelephonyManager.SIM_STATE_UNKNOWN : tm.getSimState(slot);
    }

    public String getNetworkOperatorName(int slot) {
        TelephonyManager tm = PhoneServices.telephonyForSlot(slot);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static int getNetworkType(int slot) {
        TelephonyManager tm = PhoneServices.telephonyForSlot(slot);
        return tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getNetworkType();
    }

    public void listen(PhoneStateListener listener, int events) {
        TelephonyManager tm = PhoneServices.telephony();
        if (tm != null) {
            tm.listen(listener, events);
        }
    }
}
