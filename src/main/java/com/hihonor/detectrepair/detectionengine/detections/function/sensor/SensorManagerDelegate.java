/*
 * Single shared wrapper around the system SensorManager, fetched from the application context when
 * the class is initialised. It registers and unregisters a listener for a sensor type by looking
 * up that type's default sensor each time.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;

/**
 * Delegate class for Android SensorManager.
 *
 */
public class SensorManagerDelegate {
    private static final String TAG = "SensorManagerDelegate";

    /**
     * Created eagerly, so BaseApplication's context must be available when this class is first
     * used.
     */
    private static SensorManagerDelegate sDelegate = new SensorManagerDelegate();

    private SensorManager mSensorManager;

    private SensorManagerDelegate() {
        Context context = BaseApplication.getAppContext();
        // Left null when the service is not a SensorManager; both methods below call it without a
        // check.
        mSensorManager = Utils.safeTypeConvert(context.getSystemService(Context.SENSOR_SERVICE),
                SensorManager.class).orElse(null);
    }

    public static SensorManagerDelegate getInstance() {
        return sDelegate;
    }

    /**
     * Is register sensor listener boolean.
     *
     * @param sensor        the sensor type
     * @param sensorListene the sensor listener
     * @return the boolean
     */
    public boolean isRegisterSensorListener(int sensor, SensorEventListener sensorListene) {
        boolean result = false;
        // Null when the device has no sensor of this type, and the method then returns false
        // without registering.
        Sensor currentSensor = mSensorManager.getDefaultSensor(sensor);
        if (currentSensor != null) {
            // Events are delivered at the UI rate, and the manager's own success flag is passed
            // back to the caller.
            result = mSensorManager.registerListener(sensorListene, currentSensor,
                    SensorManager.SENSOR_DELAY_UI);
        } else {
            Log.e(TAG, "INSTRUMENTS_SENSOR_REGISTER_FAIL " + sensor);
            result = false;
        }

        return result;
    }

    /**
     * Unregister listener.
     *
     * @param sensor        sensor type
     * @param sensorListene sensor listener
     */
    public void unregisterListener(int sensor, SensorEventListener sensorListene) {
        // Uses the same lookup as registration, so only this sensor's registration is removed; if
        // the device has no such sensor, nothing is done.
        Sensor currentSensor = mSensorManager.getDefaultSensor(sensor);
        if (currentSensor != null) {
            mSensorManager.unregisterListener(sensorListene, currentSensor);
        }
    }
}
