/*
 * Checks the ambient light sensor by testing whether readings fall within 0 to 30000 lux, allowing
 * up to three tries before a failure is reported. checkSensor keeps its attempt counter and last
 * result under mLock. startCheckInner resets the counter for each run, and setTestResult records
 * the outcome for the "light_sensor" item in the saver chosen by mDetectFlag.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;

// 环境光
public class LightDetection extends SensorDetection {
    private static final String TAG = "LightDetection";

    private static final String SENSOR_NAME = "light";

    /**
     * At most three readings of each sensor are checked. The third out-of-range reading reports 1;
     * an event after that reports -1.
     */
    private static final int MAX_TEST_TIMES = 3;

    // ENVIROMENT_LIGHT MAX_VALUE、MIN_VALUE(luxs)
    private static final float MAX_VALUE_ENVIROMENT_LIGHT = 30000;

    private static final float MIN_VALUE_ENVIROMENT_LIGHT = 0;

    // guards the detection state updated in checkSensor
    private final Object mLock = new Object();

    private int mEnvironmentLightSensorTestTimes = 0;

    /**
     * Holds the last outcome: 0 for a pass, 1 for out of range or a null event, and -1 for events
     * past the attempt limit.
     */
    private int mResult = -1;

    public LightDetection(Context context, int detectFlag) {
        super(context, detectFlag, SENSOR_NAME);
    }

    @Override
    protected boolean checkAccessibility(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT);
    }

    @Override
    protected int startCheckInner() {
        synchronized (mLock) {
            // The counter is reset under the same lock checkSensor uses, before the base class
            // starts the check, so each run gets three fresh attempts.
            mEnvironmentLightSensorTestTimes = 0;
        }
        return super.startCheckInner();
    }

    @Override
    protected void checkSensor(SensorEvent event, SensorDetectionListenerInterface sdli) {
        if (null == sdli) {
            return;
        }
        synchronized (mLock) {
            // A null event records a failure but does not call the listener.
            if (null == event) {
                Log.i(TAG, "checkSensor event error");
                mResult = 1;
                setTestResult(mResult);
            } else {
                mResult = -1;
                // Example: readings 40000, 40000, 500 give no report, no report, then 0 on the
                // third. Three readings of 40000 report 1 on the third.
                if (mEnvironmentLightSensorTestTimes < MAX_TEST_TIMES) {
                    mResult = 0;
                    // The comparisons are strict, so exactly 0 or 30000 lux passes.
                    if (event.values[0] > MAX_VALUE_ENVIROMENT_LIGHT || event.values[0]
                            < MIN_VALUE_ENVIROMENT_LIGHT) {
                        mResult = 1;
                    }
                    // An in-range reading reports a pass at once. An out-of-range reading is
                    // reported on the last attempt; otherwise the next event is tried.
                    if (mResult == 0
                            || mEnvironmentLightSensorTestTimes == MAX_TEST_TIMES - 1) {
                        setTestResult(mResult);
                        sdli.onDetectionComplete(mResult);
                    }
                    mEnvironmentLightSensorTestTimes++;
                } else {
                    setTestResult(mResult);
                    sdli.onDetectionComplete(mResult);
                }
            }
        }
    }

    @Override
    protected void setTestResult(int faultCode) {
        switch (faultCode) {
            // A failure and -1 both add advice, with levels 1 and 3, while a pass adds only the
            // fault id. Codes outside these three write nothing.
            case 1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("light_sensor", 1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("light_sensor",
                                "845005002", "545005002",
                                1);
                break;
            case 0:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("light_sensor", 0);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId("light_sensor", "845005001", 0);
                break;
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("light_sensor", -1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("light_sensor",
                                "845005003", "545005003",
                                3);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_LIGHT;
    }
}
