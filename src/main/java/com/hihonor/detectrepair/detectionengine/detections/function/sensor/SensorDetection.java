/*
 * Runs a self-test over one or more sensor types, one after another, and records the outcome. The
 * constructor builds the type list: on a foldable device it comes from a comma-separated
 * parameter, otherwise, or when that parameter yields nothing, it is the single type from
 * getSensorType(). For each type, startCheck registers the shared listener through
 * SensorManagerDelegate and blocks the calling thread on mHookLock for up to five seconds. When
 * the subclass's checkSensor reports a result, the listener stores it in mResult, unregisters
 * itself and wakes the waiting thread. setMultiFaultAndAdvice saves faults and, on foldables,
 * labels which sensor side failed.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Sensor detection base class
 *
 */
public abstract class SensorDetection {
    private static final String TAG = "SensorDetection";

    /**
     * Maximum wait in milliseconds for a sensor callback; a wait that lasts this long counts as a
     * timeout.
     */
    private static final long WAIT_HOOK_TIME_OUT = 5000L;

    /**
     * -1 means no result has been produced yet, and 1 is the failure code used throughout this
     * class.
     */
    protected int mResult = -1;

    protected Context mContext;

    protected int mDetectFlag;

    /**
     * Sensor type under test; the listener ignores events from every other type.
     */
    protected int mCurrentSensor = -1;

    protected String mSensorName = "";

    /**
     * Maps a fault type to a comma-separated list of the sensor types already reported for it, so
     * each sensor is recorded at most once per type.
     */
    protected HashMap<String, String> faultMap = new HashMap<>();

    protected List<Integer> mSensorList = new ArrayList<>();

    private final Object mHookLock = new Object();

    /**
     * Guarded by mHookLock; it lets a result that arrives before hookThread starts waiting still
     * end the wait at once.
     */
    private boolean mHookReleased = false;

    private SensorEventListener mEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            Log.d(TAG, "sensor changed at : " + sensorEvent.sensor.getType());
            if (sensorEvent.sensor.getType() == mCurrentSensor) {
                checkSensor(sensorEvent, new SensorDetectionListenerInterface() {
                    @Override
                    public void onDetectionComplete(int result) {
                        mResult = result;
                        // mResult is assigned before releaseHook, so the woken thread reads the
                        // new value; unregistering first stops further events from calling
                        // checkSensor again.
                        SensorManagerDelegate.getInstance().unregisterListener(mCurrentSensor,
                                mEventListener);
                        releaseHook();
                    }
                });
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    /**
     * Instantiates a new sensor detection.
     *
     * @param context origin context
     * @param detectFlag detection flag
     * @param sensorName sensor name
     */
    public SensorDetection(Context context, int detectFlag, String sensorName) {
        mContext = context;
        mDetectFlag = detectFlag;
        mSensorName = sensorName;
        if (mSensorList != null) {
            mSensorList.clear();
        }
        // For example, a parameter of "1,30" gives the list [1, 30]; an empty parameter splits to
        // [""], which is skipped, so the list falls back to getSensorType().
        if (HwFoldScreenManagerEx.isFoldable()) {
            String[] sensorArr = FoldScreenUtils.getFoldSensorParam(mSensorName).split(",");
            for (String sensorVal : sensorArr) {
                if (mSensorList != null && !TextUtils.isEmpty(sensorVal)) {
                    // Integer.valueOf throws NumberFormatException if an entry is not a plain
                    // integer.
                    mSensorList.add(Integer.valueOf(sensorVal));
                }
            }
            if (mSensorList != null && mSensorList.size() == 0) {
                mSensorList.add(getSensorType());
            }
        } else {
            if (mSensorList != null) {
                mSensorList.add(getSensorType());
            }
        }
    }

    /**
     * start Check Detection
     *
     * @param context detection context
     * @return detection result code
     */
    public int startCheck(Context context) {
        // Returns without testing any sensor, so the value saved and returned is whatever mResult
        // already holds, -1 on a fresh instance.
        if (!checkAccessibility(context)) {
            Log.w(TAG, "phone does not support gravity sensor, stop detection");
            setTestResult(mResult);
            return mResult;
        }
        if (mSensorList != null) {
            // mResult is overwritten on each pass, so the returned value is the last sensor's
            // result; a failure on an earlier sensor is only logged here.
            for (Integer sensorType : mSensorList) {
                mCurrentSensor = sensorType.intValue();
                mResult = startCheckInner();
                Log.i(TAG, "sensor name " + mSensorName + " currentSensor " +
                        mCurrentSensor + " mResult " + mResult);
                if (mResult == 1) {
                    Log.e(TAG, mCurrentSensor + " failed");
                }
            }
        }
        return mResult;
    }

    /**
     * Check accessibility for current sensor.
     *
     * @param context context.
     * @return boolean
     */
    protected abstract boolean checkAccessibility(Context context);

    /**
     * Get sensor type of the sensor.
     *
     * @return sensor type
     */
    protected abstract int getSensorType();

    /**
     * Check sensor and return the result to listener.
     *
     * @param event    sensor event.
     * @param listener sensor detection listener.
     */
    protected abstract void checkSensor(SensorEvent event, SensorDetectionListenerInterface
            listener);

    /**
     * Save test result
     *
     * @param result detection result
     */
    protected abstract void setTestResult(int result);

    protected int startCheckInner() {
        synchronized (mHookLock) {
            // Cleared before registering, so a release left over from the previous sensor cannot
            // cut this wait short.
            mHookReleased = false;
        }
        boolean ret = SensorManagerDelegate.getInstance().isRegisterSensorListener(mCurrentSensor,
                mEventListener);
        // Registration fails when the device has no default sensor of this type or the manager
        // rejects the listener.
        if (!ret) {
            mResult = 1;
            setTestResult(mResult);
            return mResult;
        }
        // On timeout the callback never unregistered the listener, so it is done here; the failure
        // is saved only when mDetectFlag is non-zero.
        if (!hookThread()) {
            Log.e(TAG, "waiting sensor callback timeout, detection failed");
            SensorManagerDelegate.getInstance().unregisterListener(mCurrentSensor, mEventListener);
            if (mDetectFlag != 0) {
                setTestResult(1);
            }
            return 1;
        }
        return mResult;
    }

    // Blocks until the sensor callback releases the lock; false when the wait timed out
    private boolean hookThread() {
        synchronized (mHookLock) {
            long current = System.currentTimeMillis();
            try {
                // Skips the wait when the callback already released the hook between registration
                // and this point.
                if (!mHookReleased) {
                    mHookLock.wait(WAIT_HOOK_TIME_OUT);
                }
            } catch (InterruptedException exception) {
                Log.e(TAG, "thread interrupted");
            }

            // Success is decided by elapsed time, not by the flag. For example, a wake-up after
            // 1200 ms returns true and one after 5000 ms returns false; an interrupt is judged the
            // same way.
            return System.currentTimeMillis() - current < WAIT_HOOK_TIME_OUT;
        }
    }

    private void releaseHook() {
        synchronized (mHookLock) {
            mHookReleased = true;
            mHookLock.notifyAll();
        }
    }

    /**
     * On a foldable device, returns early if this sensor was already recorded for the type;
     * otherwise it appends the sensor and picks a side label. The label is "both" if the saver
     * already holds the type under this key, "main" if the sensor is the primary type, and "aux"
     * otherwise. Other devices get a single blank label. The fault is then saved with or without
     * advice, followed by the label list.
     */
    protected void setMultiFaultAndAdvice(String key, String type, @Nullable String advice,
            int errorCode, int currentSensor) {
        DetectResultSaver detectResultSaver =
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        List<String> sensorSideList = new ArrayList<>();
        if (HwFoldScreenManagerEx.isFoldable()) {
            List<String> faultIdList = detectResultSaver.getFaultIds(key);
            if (faultMap != null) {
                new ArrayList<String>();
                if (faultMap.get(type) != null) {
                    String[] sensorVal = faultMap.get(type).split(",");
                    List<String> faultList = Arrays.asList(sensorVal);
                    if (faultList.contains(String.valueOf(currentSensor))) {
                        return;
                    } else {
                        // For example, an existing "1" becomes "1,30" when sensor 30 fails the
                        // same type.
                        faultMap.put(type, faultMap.get(type) + "," + currentSensor);
                    }
                } else {
                    faultMap.put(type, String.valueOf(currentSensor));
                }
                // A fault already stored for this key and type means another sensor failed it
                // first, so the fault is marked as affecting both sides.
                if (faultIdList.contains(type)) {
                    sensorSideList.add(mContext.getString(R.string.sensor_both));
                } else {
                    if (currentSensor == getSensorType()) {
                        sensorSideList.add(mContext.getString(R.string.sensor_main));
                    } else {
                        sensorSideList.add(mContext.getString(R.string.sensor_aux));
                    }
                }
            }
        } else {
            sensorSideList.add(" ");
        }
        if (NullUtil.isNull(advice)) {
            detectResultSaver.addFaultId(key, type, errorCode);
        } else {
            detectResultSaver.addFaultAdvice(key, type, advice, errorCode);
        }
        detectResultSaver.addFaultDescExtra(key, type, sensorSideList, errorCode);
    }

}
