/*
 * Reports two device facts: whether the sensor service offers a step counter sensor, and whether
 * the USB configuration property names manufacture mode as its first function. Both methods are
 * static and stateless.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;

/**
 * device info util
 *
 */
public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";

    private static final String SPLIT = ",";

    private static final String STRING_USB_CONFIG = "sys.usb.config";

    private static final String USB_MODE_MANUFACTURE = "manufacture";

    private static final String EMPTY_STRING = "";

    private DeviceInfoUtil() {
    }

    /**
     * is Support Stand Step Counter
     *
     * @param context context
     * @return is Support Stand Step Counter
     */
    public static boolean isSupportStandStepCounter(Context context) {
        // Returns false on a null context, when the sensor service is not a SensorManager, or when
        // no default step counter exists.
        if (context == null) {
            return false;
        } else {
            Object service = context.getSystemService(Context.SENSOR_SERVICE);
            SensorManager sensorManager = null;
            if (service instanceof SensorManager) {
                sensorManager = (SensorManager) service;
            }
            Sensor sensor = null;
            if (sensorManager != null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            }
            return (sensor == null) ? false : true;
        }
    }

    /**
     * check device state
     *
     * @return device state
     */
    public static boolean isManufactureMode() {
        String state = SystemPropertiesEx.get(STRING_USB_CONFIG, EMPTY_STRING);
        if (TextUtils.isEmpty(state)) {
            return false;
        } else {
            // Only the part before the first comma is compared. For "manufacture,adb" the index is
            // 11 and "manufacture" matches, giving true. For ",manufacture" the index is 0, so the
            // whole string is compared and the result is false.
            int index = state.indexOf(SPLIT);
            String finalState = (index > 0) ? state.substring(0, index) : state;
            if (USB_MODE_MANUFACTURE.equals(finalState)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
