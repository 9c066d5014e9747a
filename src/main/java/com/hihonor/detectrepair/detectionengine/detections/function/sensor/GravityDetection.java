/*
 * Judges the accelerometer from one reading by checking that its vector length is near BASE_VALUE
 * and that the values are not all zero, then records the outcome through the detect result saver
 * and ModuleInfo. checkSensor computes the result, keeps a rounded text form of the reading for
 * the success report and a preference, and passes the status to saveStatus, which picks the save
 * helper for that status. setTestResult records a timeout whatever its argument.
 * saveCalibrationResult separately copies a failing calibration result into the detect results.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Gravity sensor's test. Test checks if accelerometer have data.
 *
 */
public class GravityDetection extends SensorDetection {
    private static final String TAG = "GravityDetection";

    private static final String SENSOR_NAME = "gravity";

    /**
     * A reading passes when its magnitude lies between BASE_VALUE - RANGE and BASE_VALUE + RANGE,
     * that is 4.8 to 14.8.
     */
    private static final double BASE_VALUE = 9.8;

    private static final double RANGE = 5.0;

    /**
     * Scale for two-decimal rounding: 9.8066 × 100 = 980.66, which rounds to 981, and 981 / 100
     * gives 9.81.
     */
    private static final int NUM_HUNDRED = 100;

    private static final String SYMBOL_SLASH = "/";

    /**
     * One formatted reading per LcdBgItemEnum entry, indexed by getItemIndex; only the GRAVITY
     * slot is written in this class.
     */
    private String[] mSensorValues = new String[LcdBgItemEnum.values().length];

    /**
     * Last status handed to saveStatus; starts as NOT_FOUND.
     */
    private SensorStatus mGravityStatus = SensorStatus.NOT_FOUND;

    /**
     * Module name used for the saver and ModuleInfo calls made from checkSensor, setTestResult and
     * saveCalibrationResult.
     */
    private String mModule;

    private enum SensorStatus {
        NOT_FOUND,
        OPEN_FAIL,
        OPEN_SUCC,
        REG_FAIL,
        VALUE_FAIL,
        VALUE_TIMEOUT,
        VALUE_SUCC;
    }

    /**
     * Maps an item to its slot in mSensorValues.
     */
    private enum LcdBgItemEnum {
        GRAVITY(0), HALL(1);

        private final int itemIndex;

        LcdBgItemEnum(int itemIndex) {
            this.itemIndex = itemIndex;
        }

        public int getItemIndex() {
            return itemIndex;
        }
    }

    /*
     * constructor
     */
    public GravityDetection(Context context, int detectFlag) {
        super(context, detectFlag, SENSOR_NAME);
        mModule = "gravity_sensor";
    }

    @Override
    protected boolean checkAccessibility(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        // Check if sensor exist, this requires ACCELEROMETER for gravity sensor.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
    }

    @Override
    protected void checkSensor(SensorEvent event, SensorDetectionListenerInterface listener) {
        if (listener == null) {
            return;
        }
        // A null event counts as a value failure and completes the detection with result 1.
        if (event == null) {
            Log.i(TAG, "checkSensor event error");
            mGravityStatus = SensorStatus.VALUE_FAIL;
            saveStatus(mModule, LcdBgItemEnum.GRAVITY, mGravityStatus);
            listener.onDetectionComplete(1);
            return;
        }
        int result;
        // Indices 0 to 2 are read without a length check, so the event must carry at least three
        // values.
        double gravityX = event.values[0];
        double gravityY = event.values[1];
        double gravityZ = event.values[2];
        boolean gravityX0 = gravityX == 0;
        boolean gravityY0 = gravityY == 0;
        boolean gravityZ0 = gravityZ == 0;
        boolean isAllValuesZero = gravityX0 && gravityY0 && gravityZ0;

        double totalGravity = Math.sqrt(gravityX * gravityX + gravityY * gravityY + gravityZ * gravityZ);

        // Stored as "(x,y,z)" with two decimals; saveValueSucc attaches it to the success
        // ModuleInfo.
        mSensorValues[LcdBgItemEnum.GRAVITY.getItemIndex()] = "("
                + (float) (Math.round(gravityX * NUM_HUNDRED)) / NUM_HUNDRED
                + "," + (float) (Math.round(gravityY * NUM_HUNDRED)) / NUM_HUNDRED
                + "," + (float) (Math.round(gravityZ * NUM_HUNDRED)) / NUM_HUNDRED + ")";
        // Example: (0, 0, 9.81) has magnitude 9.81 and passes; (3, 4, 0) has magnitude 5 and
        // passes; (0, 0, 15) has magnitude 15 and fails.
        if (isAllValuesZero || (totalGravity > BASE_VALUE + RANGE) || (totalGravity < BASE_VALUE - RANGE)) {
            mGravityStatus = SensorStatus.VALUE_FAIL;
            result = 1;
        } else {
            mGravityStatus = SensorStatus.VALUE_SUCC;
            result = 0;
        }
        // The preference gets "x/y/z/total" with two decimals, for example "0.0/0.0/9.81/9.81",
        // whatever the result.
        Utils.setPreferenceStringValue(BaseApplication.getAppContext(), "ddt_extra_string",
                "gravity_sensor",
                (float) (Math.round(gravityX * NUM_HUNDRED)) / NUM_HUNDRED
                        + SYMBOL_SLASH
                        + (float) (Math.round(gravityY * NUM_HUNDRED)) / NUM_HUNDRED
                        + SYMBOL_SLASH
                        + (float) (Math.round(gravityZ * NUM_HUNDRED)) / NUM_HUNDRED
                        + SYMBOL_SLASH
                        + (float) (Math.round(totalGravity * NUM_HUNDRED)) / NUM_HUNDRED);
        Log.i(TAG, "gravity overtime occured");
        // The status is saved before the listener is told, so results are stored by the time
        // completion is signalled.
        saveStatus(mModule, LcdBgItemEnum.GRAVITY, mGravityStatus);
        listener.onDetectionComplete(result);
    }

    @Override
    protected void setTestResult(int result) {
        Log.i(TAG, "gravity overtime occured");
        // The argument is ignored; any call records a value timeout.
        mGravityStatus = SensorStatus.VALUE_TIMEOUT;
        saveStatus(mModule, LcdBgItemEnum.GRAVITY, mGravityStatus);
    }

    private void saveStatus(String module, LcdBgItemEnum item, SensorStatus gravityStatus) {
        // OPEN_SUCC has no case and saves nothing.
        switch (gravityStatus) {
            case NOT_FOUND:
                saveNotFound(module);
                break;
            case OPEN_FAIL:
                saveOpenFail(module);
                break;
            case REG_FAIL:
                saveRegFail(module);
                break;
            case VALUE_FAIL:
                saveValueFail(module);
                break;
            case VALUE_TIMEOUT:
                saveValueTimeout(module);
                break;
            case VALUE_SUCC:
                saveValueSucc(module, item);
                break;
            default:
                break;
        }
    }

    /**
     * check and save OTA calibration result.
     */
    public void saveCalibrationResult() {
        String result = CalibrationResultSaver.getInstance().getExtra(
                "cal_sensors", "cal_sensors_result");
        // Only a calibration result equal to "1" is copied into the detect results.
        if (result == null || !result.equals(String.valueOf(1))) {
            return;
        }
        String calFaultId =
                CalibrationResultSaver.getInstance().getExtra(
                        "cal_sensors",
                        "cal_gravity_fault");
        String calAdviceId = CalibrationResultSaver.getInstance().getExtra("cal_sensors",
                "cal_gravity_advice");
        String calParam = CalibrationResultSaver.getInstance().getExtra("cal_sensors",
                "cal_sensors_param");
        // All three extras must be present; otherwise nothing is recorded.
        if (calFaultId == null || calAdviceId == null || calParam == null) {
            return;
        }
        List<String> params = new ArrayList<>();
        params.add(calParam);
        // The test item is marked 1, the calibration parameter is attached as the fault
        // description extra, then the fault and advice pair is added.
        DetectResultSaver detectResult = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        detectResult.updateResultOfTestItem(mModule, 1);
        detectResult.addFaultDescExtra(mModule, calFaultId, params, 1);
        detectResult.addFaultAdvice(mModule, calFaultId, calAdviceId, 1);
    }

    /**
     * Sensor not found Fault.
     */
    private void saveNotFound(String module) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(module, -1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(module, "845001005",
                        "545001005", 3);
        // ModuleInfo is saved only when mDetectFlag is not 1; each save helper applies the same
        // check.
        if (mDetectFlag != 1) {
            ModuleInfo info = new ModuleInfo(null, module, "NOT_EXISTS");
            ModuleInfo.save(info);
        }
    }

    /**
     * Sensor open Fail.
     */
    private void saveOpenFail(String module) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(module, 1);
        setMultiFaultAndAdvice(module, "845001001",
                "545001001", 1, mCurrentSensor);
        if (mDetectFlag != 1) {
            ModuleInfo info = new ModuleInfo(null, module, "OPEN_FAIL");
            ModuleInfo.save(info);
        }
    }

    /**
     * Register sensor Fail.
     */
    private void saveRegFail(String module) {
        // Unlike the other failure helpers, only the test item result is recorded here, with no
        // fault and advice ids.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(module, 1);
        if (mDetectFlag != 1) {
            ModuleInfo info = new ModuleInfo(null, module, "REG_FAIL");
            ModuleInfo.save(info);
        }
    }

    /**
     * Sensor Value range error.
     */
    private void saveValueFail(String module) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(module, 1);
        setMultiFaultAndAdvice(module, "845001002",
                "545001002", 1, mCurrentSensor);
        if (mDetectFlag != 1) {
            ModuleInfo info = new ModuleInfo(null, module, "OUT_OF_RANGE");
            ModuleInfo.save(info);
        }
    }

    /**
     * Sensor Value timeout error.
     */
    private void saveValueTimeout(String module) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(module, 1);
        setMultiFaultAndAdvice(module, "845001003",
                "545001003", 1, mCurrentSensor);

        if (mDetectFlag != 1) {
            ModuleInfo info = new ModuleInfo(null, module, "TIME_OUT");
            ModuleInfo.save(info);
        }
    }

    /**
     * Sensor value in range.
     */
    private void saveValueSucc(String module, LcdBgItemEnum item) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(module, 0);
        setMultiFaultAndAdvice(module,
                "845001004", null, 0, mCurrentSensor);

        // The info carries the rounded values from checkSensor, but is saved only when mDetectFlag
        // is not 1.
        ModuleInfo info = new ModuleInfo(null, module, "INFO");
        info.addUniqInfo("[Values]:", mSensorValues[item.getItemIndex()]);
        if (mDetectFlag != 1) {
            ModuleInfo.save(info);
        }
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_ACCELEROMETER;
    }
}
