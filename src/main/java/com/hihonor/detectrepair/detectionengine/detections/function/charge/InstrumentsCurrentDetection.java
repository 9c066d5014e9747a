package com.hihonor.detectrepair.detectionengine.detections.function.charge;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * Charging current detection from the battery fuel gauge: with a charger plugged in and the system
 * reporting "charging", current must flow into the battery. Returns 1 for a fault, 0 for a pass and
 * -1 when the gauge or the battery state can't be read.
 */
public class InstrumentsCurrentDetection {
    private static final String TAG = "InstrumentsCurrentDetection";

    private static final int MICRO_PER_MILLI = 1000;

    private Context mContext;

    /**
     * Constructor
     *
     * @param context the context
     * @param detectFlag the detect flag; the result is saved with the flag startCheck gets
     */
    public InstrumentsCurrentDetection(Context context, int detectFlag) {
        mContext = context;
    }

    /**
     * Reads the battery state and current and saves the result under "charge".
     *
     * @param flag the detect flag the result is saved with
     * @return 1 fault, 0 pass, -1 not available
     */
    public int startCheck(int flag) {
        int result = getCurrentResult();
        Log.i(TAG, "charge current result: " + result);
        DetectResultSaverFactory.getDetectResultSaver(flag).updateResultOfTestItem(Constants.CHARGE, result);
        return result;
    }

    private int getCurrentResult() {
        Intent batteryStatus = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        Object service = mContext.getSystemService(Context.BATTERY_SERVICE);
        if (batteryStatus == null || !(service instanceof BatteryManager)) {
            Log.w(TAG, "no battery state");
            return -1;
        }
        // Microamperes, positive while current flows into the battery.
        int current = ((BatteryManager) service).getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        if (current == Integer.MIN_VALUE) {
            Log.w(TAG, "current not reported");
            return -1;
        }
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        Log.i(TAG, "plugged: " + plugged + ", status: " + status + ", current: " + current / MICRO_PER_MILLI + "mA");
        if (plugged != 0 && status == BatteryManager.BATTERY_STATUS_CHARGING && current <= 0) {
            return 1;
        }
        return 0;
    }
}
