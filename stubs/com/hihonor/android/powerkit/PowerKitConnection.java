// Stand-in for the maker's power-kit callback com.hihonor.android.powerkit.PowerKitConnection; only
// the members this app implements.
package com.hihonor.android.powerkit;

public interface PowerKitConnection {
    void onServiceConnected();

    void onServiceDisconnected();
}
