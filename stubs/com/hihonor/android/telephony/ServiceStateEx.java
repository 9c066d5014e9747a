// Stand-in for the maker's framework class com.hihonor.android.telephony.ServiceStateEx; only the
// members this app calls, answered by android.telephony.ServiceState.
package com.hihonor.android.telephony;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

public class ServiceStateEx {
    public static int getVoiceNetworkType(ServiceState serviceState) {
        return serviceState == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : serviceState.getVoiceNetworkType();
    }
}
