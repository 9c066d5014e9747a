/*
 * Checks the proximity sensor, accepting a reading unless its first two values are both zero, with
 * up to ten tries before a failure is reported. checkAccessibility decides whether the sensor
 * takes part at all, using the default proximity sensor's name, a system property for ultrasonic
 * sensors and the platform feature flag. checkSensor counts events in mProximityDetectionTimes,
 * which startCheckInner resets. setTestResult stores the outcome for the "proximity_sensor" item.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;

import java.util.ArrayList;

// 接近
public class ProximityDetection extends SensorDetection {
    private static final String TAG = "ProximityDetection";

    private static final String SENSOR_NAME = "proximity";

    // 开启超声sensor防误触属性
    private static final String ULTRASONIC_ANTI_MISCONTACT = "msc.sensor.psensor.full_ultrasonic";

    // approach sensor using ultrasonic scheme
    private final ArrayList<String> APPROACH_ULTRASONIC_SENSOR =
            new ArrayList<String>() {
                {
                    // The list of ultrasonic sensor names is built per instance by an anonymous
                    // ArrayList subclass whose initializer adds this name.
                    add("Elliptic Proximity");
                }
            };

    // default value when the property is not set
    private static final String SUPPORT_MODE_VALUE = "-1";

    // TP方案的接近sensor，不参与检测
    private static final String APPROACH_TP_SENSOR = "proximity-tp";

    // 最多连续采集十次
    private static final int PROXIMITY_DETECTION_MAX_NUM = 10;

    // 当前为第几次
    private int mProximityDetectionTimes = 0;

    public ProximityDetection(Context context, int detectFlag) {
        super(context, detectFlag, SENSOR_NAME);
    }

    @Override
    protected boolean checkAccessibility(Context context) {
        if (context == null) {
            return false;
        }
        // The sensor service comes from the application context; the context argument is only
        // null-checked and used for the feature check.
        final SensorManager sensorManager = Utils.safeTypeConvert(BaseApplication
                .getAppContext().getSystemService(Context.SENSOR_SERVICE), SensorManager.class).orElse(null);
        if (NullUtil.isNull(sensorManager)) {
            return false;
        }

        final Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (NullUtil.isNull(sensor)) {
            return false;
        }

        // Sensor names are matched exactly.
        if (!NullUtil.isNull(sensor.getName()) && sensor.getName().equals(APPROACH_TP_SENSOR)) {
            return false;
        }

        if (APPROACH_ULTRASONIC_SENSOR.contains(sensor.getName())) {
            // Example: an unset property gives "-1", so the sensor is tested, while "1" excludes
            // it. A non-number leaves enable at -1, so the sensor is tested.
            String enabvleString = SystemPropertiesEx.get(ULTRASONIC_ANTI_MISCONTACT, SUPPORT_MODE_VALUE);
            int enable = -1;
            try {
                enable = Integer.parseInt(enabvleString);
            } catch (NumberFormatException e) {
                Log.e(TAG,e.getMessage());
            }
            return enable <= 0;
        }
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
    }

    @Override
    protected void checkSensor(SensorEvent event, SensorDetectionListenerInterface sdli) {
        int faultCode;
        if (null == sdli) {
            return;
        }
        // A null event reports 1 to the listener at once.
        if (null == event) {
            Log.i(TAG, "checkSensor event error");
            faultCode = 1;
            setTestResult(faultCode);
            sdli.onDetectionComplete(faultCode);
        } else {
            faultCode = 0;
            if (mProximityDetectionTimes < PROXIMITY_DETECTION_MAX_NUM) {
                // The counter is raised before the checks, so the tenth event sees it at 10.
                mProximityDetectionTimes++;

                if (event.values.length > 1) {
                    Log.e(TAG, "event sucesse");
                    // Example: nine events of (0, 0) report nothing and the tenth reports 1, while
                    // an event like (5, 0) reports 0 at once.
                    if (0 == event.values[0] && 0 == event.values[1]) {
                        Log.e(TAG, "event values error");
                        faultCode = 1;
                    }
                    if (faultCode == 0
                            || (mProximityDetectionTimes == PROXIMITY_DETECTION_MAX_NUM)) {
                        setTestResult(faultCode);
                        sdli.onDetectionComplete(faultCode);
                    }
                } else {
                    // An event with one value or none ends the run with -1 immediately.
                    Log.e(TAG, "event error");
                    faultCode = -1;
                    setTestResult(faultCode);
                    sdli.onDetectionComplete(faultCode);
                }
            } else {
                // After ten counted events, each further event reports -1.
                faultCode = -1;
                setTestResult(faultCode);
                sdli.onDetectionComplete(faultCode);
            }
        }
    }

    @Override
    protected void setTestResult(int faultCode) {
        // Each known code adds its own fault record; every code, including unknown ones, is then
        // stored as the item result.
        switch (faultCode) {
            case 1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("proximity_sensor", "845002002", "545002002", 1);
                break;
            case 0:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId("proximity_sensor", "845002001", 0);
                break;
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId("proximity_sensor", "845002003", 3);
                break;
            default:
                break;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("proximity_sensor", faultCode);
    }

    @Override
    protected int startCheckInner() {
        // Gives each run ten fresh attempts before the base class starts the check.
        mProximityDetectionTimes = 0;
        return super.startCheckInner();
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_PROXIMITY;
    }
}
