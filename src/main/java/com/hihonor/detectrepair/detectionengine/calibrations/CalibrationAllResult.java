package com.hihonor.detectrepair.detectionengine.calibrations;

import com.hihonor.detectrepair.commonlibrary.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final calibration result class.
 *
 */
public class CalibrationAllResult {
    /**
     * The calibration result pass.
     */
    public static final String RESULT_PASS = "PASS";

    /**
     * The calibration result fail.
     */
    public static final String RESULT_FAIL = "FAIL";

    /**
     * Any item whose result is never set stays NA in the JSON.
     */
    private static final String RESULT_NA = "NA";
    private static final String TAG = "CalibrationAllResult";
    /**
     * Each field holds RESULT_PASS, RESULT_FAIL or RESULT_NA, and is stored under its CAL_* name
     * as the key.
     */
    private String mFingerprintResult = RESULT_NA;
    private String mCameraTofResult = RESULT_NA;
    private String mLightSensorResult = RESULT_NA;
    private String mTetonScreenResult = RESULT_NA;
    private String mSensorsResult = RESULT_NA;

    /**
     * Set the calibration result of fingerprint.
     */
    public void setFingerprintResult(String fingerprintResult) {
        // Passing null here makes toString leave this key out, because JSONObject.put with a null
        // value removes the mapping.
        this.mFingerprintResult = fingerprintResult;
    }

    /**
     * Set the calibration result of TOF.
     */
    public void setCameraTofResult(String cameraTofResult) {
        this.mCameraTofResult = cameraTofResult;
    }

    /**
     * Set the calibration result of light sensor.
     */
    public void setLightSensorResult(String lightSensorResult) {
        this.mLightSensorResult = lightSensorResult;
    }

    /**
     * Set the calibration result of Teton screen.
     */
    public void setTetonScreenResult(String tetonScreenResult) {
        this.mTetonScreenResult = tetonScreenResult;
    }

    /**
     * Set the calibration result of sensors.
     */
    public void setSensorsResult(String sensorsResult) {
        this.mSensorsResult = sensorsResult;
    }

    @Override
    public String toString() {
        // The keys are the same CAL_* names used to pick fragments, e.g.
        // {"cal_fingerprint":"PASS","cal_camera_tof":"NA",...}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CalibrationConstants.CAL_FINGERPRINT, mFingerprintResult);
            jsonObject.put(CalibrationConstants.CAL_CAMERA_TOF, mCameraTofResult);
            jsonObject.put(CalibrationConstants.CAL_LIGHT_SENSOR, mLightSensorResult);
            jsonObject.put(CalibrationConstants.CAL_TETON_SCREEN, mTetonScreenResult);
            jsonObject.put(CalibrationConstants.CAL_SENSORS, mSensorsResult);
        } catch (JSONException exception) {
            // On failure the keys put so far are still returned.
            Log.e(TAG, "JSONException error");
        }
        return jsonObject.toString();
    }
}
