// Stand-in for the maker's framework class com.hihonor.android.net.ConnectivityManagerEx; only the
// members this app calls. Mobile and Wi-Fi support follow the device's system features, as
// Android's connectivity service decides them.
package com.hihonor.android.net;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

public class ConnectivityManagerEx {
    public static boolean isNetworkSupported(int networkType, ConnectivityManager connectivityManager) {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return false;
        }
        PackageManager pm = app.getPackageManager();
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            case ConnectivityManager.TYPE_WIFI:
                return pm.hasSystemFeature(PackageManager.FEATURE_WIFI);
            default:
                try {
                    return connectivityManager != null && connectivityManager.isNetworkSupported(networkType);
                } catch (RuntimeException e) {
                    return false;
                }
        }
    }
}
