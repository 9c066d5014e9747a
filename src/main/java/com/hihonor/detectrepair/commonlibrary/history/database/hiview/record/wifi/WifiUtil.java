/*
 * Singleton created once when the class loads, holding a single Wi-Fi flag that setUsingWifiFlag
 * writes.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.hiview.record.wifi;

/**
 * Holds whether the detection run is using Wi-Fi.
 */
public class WifiUtil {
    private static final WifiUtil INSTANCE = new WifiUtil();

    /**
     * Volatile, so a value written on one thread is visible to reads on other threads.
     */
    private volatile boolean mIsUsingWifi;

    private WifiUtil() {
    }

    public static WifiUtil getInstance() {
        return INSTANCE;
    }

    public void setUsingWifiFlag(boolean isUsingWifi) {
        mIsUsingWifi = isUsingWifi;
    }
}
