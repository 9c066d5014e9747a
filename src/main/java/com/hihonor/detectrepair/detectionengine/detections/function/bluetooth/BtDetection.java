package com.hihonor.detectrepair.detectionengine.detections.function.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;

/**
 * Bluetooth detection: the adapter must exist and reach the on state. Bluetooth switched on by
 * the detection is switched off again when the test finishes.
 */
public class BtDetection {
    private static final String TAG = "BtDetection";

    private static final long WAIT_STATE_ON_TIME_OUT = 10 * 1000L;

    private static final long CHECK_STATE_INTERVAL = 100L;

    private Context mContext;

    private int mDetectFlag;

    private BluetoothAdapter mAdapter;

    private boolean mIsOriginEnabled = false;

    /**
     * Constructor
     *
     * @param context the context
     * @param detectFlag the detect flag
     */
    public BtDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * Finds the adapter and records whether Bluetooth was on before the test.
     */
    public void initTestBt() {
        Object service = mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (service instanceof BluetoothManager) {
            mAdapter = ((BluetoothManager) service).getAdapter();
        }
        mIsOriginEnabled = mAdapter != null && mAdapter.isEnabled();
        Log.i(TAG, "bluetooth origin enabled: " + mIsOriginEnabled);
    }

    /**
     * Turns Bluetooth on when needed, saves the result and reports it to the listener.
     *
     * @param listener the listener told of the outcome
     */
    public void startTestBt(TaskListenerInterface listener) {
        if (listener == null) {
            return;
        }
        listener.onTestBegin(Constants.BLUETOOTH);
        boolean isSucceed = isBtTurnedOn();
        Log.i(TAG, "bluetooth test result: " + isSucceed);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(Constants.BLUETOOTH, isSucceed ? 0 : 1);
        listener.onTestComplete(isSucceed);
    }

    /**
     * Restores the Bluetooth state found by initTestBt.
     *
     * @param context the context
     */
    public void finishTestBt(Context context) {
        if (mAdapter != null && !mIsOriginEnabled && mAdapter.isEnabled()) {
            Log.i(TAG, "turn bluetooth off again");
            mAdapter.disable();
        }
    }

    private boolean isBtTurnedOn() {
        if (mAdapter == null) {
            Log.w(TAG, "no bluetooth adapter");
            return false;
        }
        if (mAdapter.getState() == BluetoothAdapter.STATE_ON) {
            return true;
        }
        if (mAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON && !mAdapter.enable()) {
            Log.w(TAG, "bluetooth enable refused");
            return false;
        }
        long endTime = System.currentTimeMillis() + WAIT_STATE_ON_TIME_OUT;
        while (System.currentTimeMillis() < endTime) {
            if (mAdapter.getState() == BluetoothAdapter.STATE_ON) {
                return true;
            }
            try {
                Thread.sleep(CHECK_STATE_INTERVAL);
            } catch (InterruptedException e) {
                Log.e(TAG, "wait bluetooth on interrupted");
                break;
            }
        }
        return mAdapter.getState() == BluetoothAdapter.STATE_ON;
    }
}
