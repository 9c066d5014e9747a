// Stand-in for the maker's framework interface
// com.hihonor.android.systemmanager.netassistant.IHwNetworkPolicyManager; only the members this
// app calls.
package com.hihonor.android.systemmanager.netassistant;

public interface IHwNetworkPolicyManager {
    /** The maker's per-app network policy bits (1 mobile restricted, 2 Wi-Fi restricted). */
    int getHwUidPolicy(int uid);
}
