/*
 * Checks that a gyroscope reports live data by comparing each reading with every earlier reading
 * kept in mGyroscopeDatas. The first reading that differs on any of the three axes records a pass
 * and notifies the listener. setTestResult turns a fault code into saved fault data for the
 * "gyroscope_sensor" item. getSensorType picks the uncalibrated gyroscope when the device lists
 * one. saveCalibrationResult copies a failed calibration, read from CalibrationResultSaver, into
 * the same item.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;

import java.util.ArrayList;
import java.util.List;

// 陀螺仪
public class GyroscopeDetection extends SensorDetection {
    private static final String TAG = "GyroscopeDetection";

    private static final String SENSOR_NAME = "gyroscope";

    /**
     * This only sets the initial capacity of mGyroscopeDatas; nothing in this class caps how many
     * readings the list holds.
     */
    private static final int ARRAY_LENGTH = 10;

    // Z轴数据的下标
    private static final int ARRAY_INDEX = 2;

    private static final int VALUE_LENGTH = 3;

    /**
     * Holds readings that matched every earlier one. It is cleared once a changed reading is
     * found, so a later run starts with an empty baseline.
     */
    private ArrayList<SensorData> mGyroscopeDatas = new ArrayList<>(ARRAY_LENGTH);

    public GyroscopeDetection(Context context, int detectFlag) {
        super(context, detectFlag, SENSOR_NAME);
    }

    @Override
    protected boolean checkAccessibility(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
    }

    @Override
    protected void checkSensor(SensorEvent event, SensorDetectionListenerInterface sdli) {
        Log.d(TAG, "GyroscopeDetection checkSensor start");
        int count;
        int faultCode;
        boolean flag;
        if (null == sdli) {
            return;
        }
        if (null == event) {
            return;
        }
        if (null == event.sensor) {
            return;
        }
        // Events whose type differs from mCurrentSensor are ignored without recording any result.
        if (event.sensor.getType() != mCurrentSensor) {
            return;
        }

        // With fewer than three values the X, Y and Z comparisons below would index out of range,
        // so such events are skipped.
        if (null == event.values||event.values.length<VALUE_LENGTH) {
            return;
        }
        if (null == mGyroscopeDatas) {
            return;
        }

        // 与已保存的每组数据比较，任一轴数据有变化即判定为正常
        count = mGyroscopeDatas.size();
        // Example: stored (0.1, 0.2, 0.3) and a new event (0.1, 0.2, 0.4). X and Y match but Z
        // differs, so flag is true and a pass is reported. Comparison uses exact float inequality,
        // so any change at all counts.
        for (int i = 0; i < count; i++) {
            // Stored readings are copies of events that passed the three-value check, so this
            // length test holds for them; it guards only the Z index.
            if (mGyroscopeDatas.get(i).values.length > ARRAY_INDEX
                    && event.values[ARRAY_INDEX] != mGyroscopeDatas.get(i).values[ARRAY_INDEX]) {
                flag = true;
            } else {
                flag = false;
            }
            if (event.values[0] != mGyroscopeDatas.get(i).values[0]
                    || event.values[1] != mGyroscopeDatas.get(i).values[1]
                    || flag) {
                faultCode = 0;
                setTestResult(faultCode);
                Log.d(TAG, "GyroscopeDetection checkSensor end...");
                sdli.onDetectionComplete(faultCode);
                mGyroscopeDatas.clear();
                return;
            }
        }
        // The very first reading, or one equal to every stored reading, is appended and becomes
        // part of the baseline for later events.
        try {
            SensorData pSensorData = new SensorData(event.values.length);
            System.arraycopy(event.values, 0, pSensorData.values, 0, event.values.length);
            mGyroscopeDatas.add(pSensorData);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Gyroscope event value copy IndexOutOfBoundsException ");
        } catch (ArrayStoreException e) {
            Log.e(TAG, "Gyroscope event value copy ArrayStoreException");
        }
    }

    @Override
    protected int getSensorType() {
        // If any sensor in the full list has the uncalibrated gyroscope type, that type wins;
        // otherwise the standard gyroscope type is used.
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : sensors) {
            if (sensor.getType() == Sensor.TYPE_GYROSCOPE_UNCALIBRATED) {
                return Sensor.TYPE_GYROSCOPE_UNCALIBRATED;
            }
        }
        return Sensor.TYPE_GYROSCOPE;
    }

    @Override
    protected void setTestResult(int faultCode) {
        // Codes 1 and 0 go through setMultiFaultAndAdvice with mCurrentSensor, and -1 adds only a
        // fault id with level 3. Other codes add nothing, yet every code is still stored by
        // updateResultOfTestItem.
        switch (faultCode) {
            case 1:
                setMultiFaultAndAdvice("gyroscope_sensor", "845004002", "545004002", 1, mCurrentSensor);
                break;
            case 0:
                setMultiFaultAndAdvice("gyroscope_sensor", "845004001", null, 0, mCurrentSensor);
                break;
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId("gyroscope_sensor", "845004003", 3);
                break;
            default:
                break;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gyroscope_sensor", faultCode);
    }

    /**
     * 保存本次陀螺仪校准失败的结果
     */
    public void saveCalibrationResult() {
        String calibrationResult = CalibrationResultSaver.getInstance().getExtra("cal_sensors",
                "cal_sensors_result");
        // Processing continues only when the stored result equals "1"; a missing or different
        // result leaves saved detection data untouched.
        if (calibrationResult == null || !calibrationResult.equals(String.valueOf(1))) {
            return;
        }
        String gyroscopeFaultId = CalibrationResultSaver.getInstance().getExtra("cal_sensors",
                "cal_gyroscope_fault");
        String gyroscopeFaultAdvice = CalibrationResultSaver.getInstance().getExtra("cal_sensors",
                "cal_gyroscope_advice");
        String gyroscopeResult = CalibrationResultSaver.getInstance().getExtra("cal_sensors",
                "cal_sensors_param");
        // All three extras must be present; if any is missing, nothing is written, not even the
        // failed result.
        if (gyroscopeFaultId == null || gyroscopeFaultAdvice == null || gyroscopeResult == null) {
            return;
        }
        List<String> objects = new ArrayList<>();
        objects.add(gyroscopeResult);
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        // The item is marked 1, and the calibration parameter string becomes the single extra
        // value of the fault description.
        detectResultSaver.updateResultOfTestItem("gyroscope_sensor", 1);
        detectResultSaver.addFaultDescExtra("gyroscope_sensor", gyroscopeFaultId, objects, 1);
        detectResultSaver.addFaultAdvice("gyroscope_sensor", gyroscopeFaultId, gyroscopeFaultAdvice, 1);

    }

    private class SensorData {
        protected float[] values;

        SensorData(int size) {
            values = new float[size];
        }
    }

}
