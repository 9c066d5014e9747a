package com.hihonor.detectrepair.detectionengine.detections.function.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;

/**
 * Battery detection: the battery the system reports must be present and not in a failed health
 * state, and its capacity must pass the check of BatteryCheckDdt. The result is 1 for a fault, 0
 * for a pass and -1 when nothing could be checked.
 */
public class BatteryDetection {
    private static final String TAG = "BatteryDetection";

    private static final String MODULE = "battery";

    private Context mContext;

    private int mDetectFlag;

    private Intent mBatteryStatus;

    private int mCapacityResult = -1;

    private int mResult = -1;

    /**
     * Constructor
     *
     * @param context the context
     * @param detectFlag the detect flag
     * @param faultTreeInstance the fault tree instance of the task
     */
    public BatteryDetection(Context context, int detectFlag, FaultTreeInstance faultTreeInstance) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * Reads the last battery broadcast.
     */
    public void initTestBattery() {
        mResult = -1;
        mCapacityResult = -1;
        mBatteryStatus = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Checks the battery state and capacity and reports the outcome to the listener.
     *
     * @param listener the listener told of the outcome
     * @param testFlag the detect flag the capacity check runs with
     */
    public void startTestBattery(TaskListenerInterface listener, int testFlag) {
        boolean isHealthChecked = mBatteryStatus != null;
        boolean isHealthFailed = isHealthChecked && isBatteryHealthFailed(mBatteryStatus);
        mCapacityResult = BatteryCheckDdt.startBatteryCapacityCheck(mContext, testFlag);
        Log.i(TAG, "health failed: " + isHealthFailed + ", capacity result: " + mCapacityResult);
        if (isHealthFailed || mCapacityResult == 1) {
            mResult = 1;
        } else if (isHealthChecked || mCapacityResult == 0) {
            mResult = 0;
        } else {
            mResult = -1;
        }
        if (listener != null) {
            listener.onTestComplete(mResult != 1);
        }
    }

    /**
     * Saves the capacity items and the battery result.
     *
     * @param context the context
     */
    public void finishTestBattery(Context context) {
        // Without a capacity reading the summary of capacity values is left out.
        BatteryCheckDdt.saveCapacityResult(MODULE, mCapacityResult == -1 ? -1 : mDetectFlag, mDetectFlag);
        if (mCapacityResult != -1) {
            BatteryCheckDdt.saveBatInfo();
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(MODULE, mResult);
    }

    private static boolean isBatteryHealthFailed(Intent batteryStatus) {
        if (!batteryStatus.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true)) {
            Log.w(TAG, "battery not present");
            return true;
        }
        int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH,
                BatteryManager.BATTERY_HEALTH_UNKNOWN);
        return health == BatteryManager.BATTERY_HEALTH_DEAD
                || health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE
                || health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE;
    }
}
