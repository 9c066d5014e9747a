// Stand-in for the maker's framework interface
// com.hihonor.android.systemmanager.netassistant.INetworkPolicyManager; only the members this app
// calls.
package com.hihonor.android.systemmanager.netassistant;

public interface INetworkPolicyManager {
    boolean getRestrictBackground();

    int getUidPolicy(int uid);
}
