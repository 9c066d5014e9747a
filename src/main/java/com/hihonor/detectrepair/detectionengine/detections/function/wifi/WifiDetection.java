package com.hihonor.detectrepair.detectionengine.detections.function.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;

/**
 * Wi-Fi detection: Wi-Fi must be available and reach the enabled state. Wi-Fi switched on by the
 * detection is switched off again when the test finishes. The result is saved under the item
 * "wifi", the task id WifiDetectionTask reads the fault ids back with.
 */
public class WifiDetection {
    private static final String TAG = "WifiDetection";

    private static final long WAIT_ENABLED_TIME_OUT = 10 * 1000L;

    private static final long CHECK_STATE_INTERVAL = 100L;

    private Context mContext;

    private int mDetectFlag;

    private WifiManager mWifiManager;

    private boolean mIsOriginEnabled = false;

    /**
     * Constructor
     *
     * @param context the context
     * @param detectFlag the detect flag
     */
    public WifiDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * Finds the Wi-Fi manager and records whether Wi-Fi was on before the test.
     */
    public void initTestWifi() {
        Object service = mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (service instanceof WifiManager) {
            mWifiManager = (WifiManager) service;
        }
        mIsOriginEnabled = mWifiManager != null && mWifiManager.isWifiEnabled();
        Log.i(TAG, "wifi origin enabled: " + mIsOriginEnabled);
    }

    /**
     * Turns Wi-Fi on when needed, saves the result and reports it to the listener.
     *
     * @param listener the listener told of the outcome
     */
    public void startTestWifi(TaskListenerInterface listener) {
        if (listener == null) {
            return;
        }
        listener.onTestBegin(Constants.WIFI);
        boolean isSucceed = isWifiTurnedOn();
        Log.i(TAG, "wifi test result: " + isSucceed);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(Constants.WIFI, isSucceed ? 0 : 1);
        listener.onTestComplete(isSucceed);
    }

    /**
     * Restores the Wi-Fi state found by initTestWifi.
     *
     * @param context the context
     */
    public void finishTestWifi(Context context) {
        if (mWifiManager != null && !mIsOriginEnabled && mWifiManager.isWifiEnabled()) {
            Log.i(TAG, "turn wifi off again");
            mWifiManager.setWifiEnabled(false);
        }
    }

    private boolean isWifiTurnedOn() {
        if (mWifiManager == null) {
            Log.w(TAG, "no wifi manager");
            return false;
        }
        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            return true;
        }
        if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING
                && !mWifiManager.setWifiEnabled(true)) {
            Log.w(TAG, "wifi enable refused");
            return false;
        }
        long endTime = System.currentTimeMillis() + WAIT_ENABLED_TIME_OUT;
        while (System.currentTimeMillis() < endTime) {
            if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                return true;
            }
            try {
                Thread.sleep(CHECK_STATE_INTERVAL);
            } catch (InterruptedException e) {
                Log.e(TAG, "wait wifi enabled interrupted");
                break;
            }
        }
        return mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }
}
