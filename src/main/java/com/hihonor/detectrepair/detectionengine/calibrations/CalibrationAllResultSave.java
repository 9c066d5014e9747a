/*
 * Builds one summary of every calibration item's outcome and hands it to a result saver.
 * addCalibrationResult starts from a CalibrationAllResult in which every item is NA. Each helper
 * then reads that item's stored extra from the shared CalibrationResultSaver and overwrites NA
 * with PASS or FAIL when it recognizes the value. The JSON form is then passed to the saver that
 * DetectResultSaverFactory returns for 2. Items whose stored value is missing or not recognized
 * stay NA.
 */
package com.hihonor.detectrepair.detectionengine.calibrations;

import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * CalibrationAllResultSave class.
 *
 */
public class CalibrationAllResultSave {
    private static final String TAG = "CalibrationAllResultSave";

    private CalibrationAllResultSave() {
    }

    /**
     * Save calibration test final result.
     */
    public static void addCalibrationResult() {
        CalibrationAllResult calibrationAllResult = new CalibrationAllResult();
        addFingerCalResult(calibrationAllResult);
        addCameraCalResult(calibrationAllResult);
        addLightCalResult(calibrationAllResult);
        addTetonScreenCalResult(calibrationAllResult);
        addSensorsCalResult(calibrationAllResult);
        Log.i(TAG, "allResult:" + calibrationAllResult.toString());

        // toString is built again here and gives the same JSON text that was just logged.
        DetectResultSaverFactory.getDetectResultSaver(2)
                .addCalibrationAllResult(calibrationAllResult.toString());
    }

    private static void addFingerCalResult(CalibrationAllResult calibrationAllResult) {
        String fingerExtra = CalibrationResultSaver.getInstance().getExtra(CalibrationConstants.CAL_FINGERPRINT,
                CalibrationConstants.KEY_FP_CALIBRATION_RESULT);
        // The stored text is parsed as an integer: 0 gives PASS, 1 gives FAIL, and any other
        // integer leaves NA. Non-numeric text makes parseInt throw NumberFormatException, which
        // nothing here catches, so addCalibrationResult would stop before saving.
        if (!TextUtils.isEmpty(fingerExtra)) {
            int fpResult = Integer.parseInt(fingerExtra);
            if (fpResult == 0) {
                calibrationAllResult.setFingerprintResult(CalibrationAllResult.RESULT_PASS);
            }
            if (fpResult == 1) {
                calibrationAllResult.setFingerprintResult(CalibrationAllResult.RESULT_FAIL);
            }
        }
    }

    private static void addCameraCalResult(CalibrationAllResult calibrationAllResult) {
        String frontExtra = CalibrationResultSaver.getInstance().getExtra(CalibrationConstants.CAL_CAMERA_TOF,
                "font_tof_result_fault");
        String rearExtra = CalibrationResultSaver.getInstance().getExtra(CalibrationConstants.CAL_CAMERA_TOF,
                "rear_tof_result_fault");
        // If both front and rear extras are empty, the TOF result stays NA. Otherwise a side fails
        // when its extra is non-empty and differs from CAL_CAMERA_TOF. For example, an empty front
        // and a rear equal to CAL_CAMERA_TOF give PASS, while any other non-empty text on either
        // side gives FAIL.
        boolean check = TextUtils.isEmpty(frontExtra) && TextUtils.isEmpty(rearExtra);
        boolean isCheckFrontResultPass = !TextUtils.isEmpty(frontExtra)
                && !TextUtils.equals(frontExtra, CalibrationConstants.CAL_CAMERA_TOF);
        boolean isCheckRearResultPass = !TextUtils.isEmpty(rearExtra)
                && !TextUtils.equals(rearExtra, CalibrationConstants.CAL_CAMERA_TOF);
        if (check) {
            return;
        }
        boolean result = true;
        if (isCheckFrontResultPass) {
            result = false;
        }
        if (isCheckRearResultPass) {
            result = false;
        }
        if (result) {
            calibrationAllResult.setCameraTofResult(CalibrationAllResult.RESULT_PASS);
        } else {
            calibrationAllResult.setCameraTofResult(CalibrationAllResult.RESULT_FAIL);
        }
    }

    private static void addLightCalResult(CalibrationAllResult calibrationAllResult) {
        String lightExtra = CalibrationResultSaver.getInstance().getExtra(CalibrationConstants.CAL_LIGHT_SENSOR,
                CalibrationConstants.LIGHT_CALIBRATION_RESULT_FAULT);
        // Only these two exact codes are recognized: one sets PASS, the other FAIL, and any other
        // value, including null, leaves NA.
        if (TextUtils.equals(lightExtra, "845005009")) {
            calibrationAllResult.setLightSensorResult(CalibrationAllResult.RESULT_PASS);
        }
        if (TextUtils.equals(lightExtra, "845005010")) {
            calibrationAllResult.setLightSensorResult(CalibrationAllResult.RESULT_FAIL);
        }
    }

    private static void addTetonScreenCalResult(CalibrationAllResult calibrationAllResult) {
        String tetonExtra = CalibrationResultSaver.getInstance().getExtra(CalibrationConstants.CAL_TETON_SCREEN,
                CalibrationConstants.TETON_SCREEN_CALIBRATION_RESULT_FAULT);
        // Same scheme as the light sensor: one fixed code gives PASS, another gives FAIL, and
        // anything else leaves NA.
        if (TextUtils.equals(tetonExtra, "822002004")) {
            calibrationAllResult.setTetonScreenResult(CalibrationAllResult.RESULT_PASS);
        }
        if (TextUtils.equals(tetonExtra, "822002005")) {
            calibrationAllResult.setTetonScreenResult(CalibrationAllResult.RESULT_FAIL);
        }
    }

    private static void addSensorsCalResult(CalibrationAllResult calibrationAllResult) {
        String sensorsExtra = CalibrationResultSaver.getInstance().getExtra(CalibrationConstants.CAL_SENSORS,
                CalibrationConstants.KEY_SENSORS_CALIBRATION_RESULT);
        // Same parsing as the fingerprint result: 0 gives PASS, 1 gives FAIL, other integers leave
        // NA, and non-numeric text throws.
        if (!TextUtils.isEmpty(sensorsExtra)) {
            int sensorsResult = Integer.parseInt(sensorsExtra);
            if (sensorsResult == 0) {
                calibrationAllResult.setSensorsResult(CalibrationAllResult.RESULT_PASS);
            }
            if (sensorsResult == 1) {
                calibrationAllResult.setSensorsResult(CalibrationAllResult.RESULT_FAIL);
            }
        }
    }
}
