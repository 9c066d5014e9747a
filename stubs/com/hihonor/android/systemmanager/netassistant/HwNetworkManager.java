// Stand-in for the maker's framework class
// com.hihonor.android.systemmanager.netassistant.HwNetworkManager; only the members this app calls.
// The network policy is answered by android.net.ConnectivityManager and NetworkPolicyManager; plain
// Android has no maker per-app policy, so that one reports no restriction (0).
package com.hihonor.android.systemmanager.netassistant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkPolicyManager;

public class HwNetworkManager {
    private static final int POLICY_NONE = 0;

    public static IHwNetworkPolicyManager getHwNetworkPolicyManager(Context context) {
        return uid -> POLICY_NONE;
    }

    public static INetworkPolicyManager getNetworkPolicyManager(Context context) {
        return new INetworkPolicyManager() {
            @Override
            public boolean getRestrictBackground() {
                ConnectivityManager cm = context == null ? null : context.getSystemService(ConnectivityManager.class);
                return cm != null && cm.getRestrictBackgroundStatus()
                        != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED;
            }

            @Override
            public int getUidPolicy(int uid) {
                NetworkPolicyManager npm = context == null ? null : NetworkPolicyManager.from(context);
                try {
                    return npm == null ? POLICY_NONE : npm.getUidPolicy(uid);
                } catch (RuntimeException e) {
                    return POLICY_NONE;
                }
            }
        };
    }
}
