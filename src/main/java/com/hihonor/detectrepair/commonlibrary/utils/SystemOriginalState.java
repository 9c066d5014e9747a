package com.hihonor.detectrepair.commonlibrary.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.hihonor.detectrepair.commonbase.utils.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;

/**
 * Reads and switches the system settings that a detection changes and sets back afterwards:
 * Wi-Fi, Bluetooth, GPS and the e-book display mode.
 */
public final class SystemOriginalState {
    private static final String TAG = "SystemOriginalState";

    /**
     * System setting of the e-book (black and white reading) display mode: 1 on, 0 off.
     */
    private static final String EBOOK_MODE = "ebook_mode";

    private SystemOriginalState() {
    }

    /**
     * Tells whether Wi-Fi is on.
     *
     * @param context context
     * @return true when on
     */
    public static boolean getWifiState(Context context) {
        return CommonUtils.isWifiEnable(context);
    }

    /**
     * Switches Wi-Fi.
     *
     * @param context context
     * @param isOn    true to switch it on
     */
    public static void setWifiState(Context context, boolean isOn) {
        if (context == null) {
            return;
        }
        WifiManager wifiManager = Utils.safeTypeConvert(
                context.getApplicationContext().getSystemService(Context.WIFI_SERVICE), WifiManager.class)
                .orElse(null);
        if (wifiManager == null || wifiManager.isWifiEnabled() == isOn) {
            return;
        }
        try {
            wifiManager.setWifiEnabled(isOn);
        } catch (SecurityException e) {
            Log.e(TAG, "set wifi state denied");
        }
    }

    /**
     * Switches Bluetooth.
     *
     * @param context context
     * @param isOn    true to switch it on
     */
    public static void setBluetoothState(Context context, boolean isOn) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (context == null || adapter == null) {
            return;
        }
        try {
            if (adapter.isEnabled() == isOn) {
                return;
            }
            if (isOn) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        } catch (SecurityException e) {
            Log.e(TAG, "set bluetooth state denied");
        }
    }

    /**
     * Switches location (GPS).
     *
     * @param context context
     * @param isOn    true to switch it on
     */
    public static void setGpsState(Context context, boolean isOn) {
        if (context == null) {
            return;
        }
        try {
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    isOn ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "set gps state denied");
        }
    }

    /**
     * Tells whether the e-book display mode is on.
     *
     * @param context context
     * @return true when on
     */
    public static boolean getEBookState(Context context) {
        return context != null && Settings.System.getInt(context.getContentResolver(), EBOOK_MODE, 0) == 1;
    }

    /**
     * Switches the e-book display mode.
     *
     * @param context context
     * @param isOn    true to switch it on
     */
    public static void setEBookState(Context context, boolean isOn) {
        if (context == null) {
            return;
        }
        try {
            Settings.System.putInt(context.getContentResolver(), EBOOK_MODE, isOn ? 1 : 0);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "set e-book state denied");
        }
    }
}
