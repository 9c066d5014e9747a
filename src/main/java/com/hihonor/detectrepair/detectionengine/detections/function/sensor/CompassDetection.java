/*
 * Passes the compass test once the magnetic field sensor reports a reading that differs from an
 * earlier one. checkSensor runs per sensor event, compares the new x, y and z values with each
 * reading stored in mCompassDatas, and either reports a pass through setTestResult and the
 * listener or stores a copy of the reading. setTestResult maps a result code to fault and advice
 * ids and records the test item result for any code. checkAccessibility gates the test on the
 * compass system feature.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;

import java.util.ArrayList;

/**
 * check compass fault detection
 *
 */
public class CompassDetection extends SensorDetection {
    /**
     * Initial capacity only; the stored list keeps growing while events repeat the same values.
     */
    private static final int ARRAY_LENGTH = 10;

    /**
     * Index of the z value; a stored reading no longer than this skips the z comparison.
     */
    private static final int ARRAY_INDEX = 2;

    /**
     * Events with fewer than three values are ignored, so indices 0 to 2 exist in every new
     * reading.
     */
    private static final int VALUE_LENGTH = 3;

    private static final String TAG = "CompassDetection";

    private static final String SENSOR_NAME = "compass";

    /**
     * Copies of earlier readings; cleared after a pass so later events start from an empty list.
     */
    private ArrayList<SensorData> mCompassDatas = new ArrayList<>(ARRAY_LENGTH);

    /**
     * Compass sensor data.
     */
    private class SensorData {
        protected float[] values;

        SensorData(int length) {
            values = new float[length];
        }
    }

    public CompassDetection(Context context, int detectFlag) {
        super(context, detectFlag, SENSOR_NAME);
    }

    @Override
    protected boolean checkAccessibility(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
    }

    /**
     * The test passes once a reading differs from any stored one on x, y or z. The pass is reported
     * once and the stored readings are cleared. Identical readings never complete the test here.
     */
    @Override
    protected void checkSensor(SensorEvent event, SensorDetectionListenerInterface listener) {
        if (listener == null) {
            return;
        }
        if (event == null) {
            return;
        }
        if (event.sensor == null) {
            return;
        }
        // Events from any sensor type other than mCurrentSensor are ignored.
        if (event.sensor.getType() != mCurrentSensor) {
            return;
        }
        float[] getValues = event.values;
        if (getValues == null || getValues.length < VALUE_LENGTH) {
            return;
        }
        int length = mCompassDatas.size();
        // Example: stored (10, 20, 30) and new (10, 20, 31) differ on z, so the test passes; a new
        // (10, 20, 30) matches and is stored instead.
        for (int i = 0; i < length; i++) {
            boolean result = mCompassDatas.get(i).values.length > ARRAY_INDEX
                    && getValues[2] != mCompassDatas.get(i).values[2];
            if (getValues[0] != mCompassDatas.get(i).values[0]
                    || getValues[1] != mCompassDatas.get(i).values[1] || result) {
                setTestResult(0);
                listener.onDetectionComplete(0);
                mCompassDatas.clear();
                return;
            }
        }
        try {
            // The whole value array is copied, including any entries past z.
            SensorData sensorData = new SensorData(getValues.length);
            System.arraycopy(getValues, 0, sensorData.values, 0, getValues.length);
            mCompassDatas.add(sensorData);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Compass event value copy IndexOutOfBoundsException");
        } catch (ArrayStoreException e) {
            Log.e(TAG, "Compass event value copy ArrayStoreException");
        }
    }

    @Override
    protected void setTestResult(int result) {
        switch (result) {
            case 0:
                setMultiFaultAndAdvice("compass_sensor",
                        "845003001", null, 0, mCurrentSensor);
                break;
            case 1:
                setMultiFaultAndAdvice("compass_sensor",
                        "845003002", "545003002", 1, mCurrentSensor);
                break;
            case -1:
                // For -1 only a fault id is added, with 3 as the last argument, and no advice id.
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultId("compass_sensor", "845003003", 3);
                break;
            default:
                break;
        }
        // Recorded for every result value, including ones with no case in the switch.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                updateResultOfTestItem("compass_sensor", result);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_MAGNETIC_FIELD;
    }
}
