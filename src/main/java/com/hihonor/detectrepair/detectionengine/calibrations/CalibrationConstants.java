package com.hihonor.detectrepair.detectionengine.calibrations;

/**
 * CalibrationConstants class.
 *
 */
public class CalibrationConstants {
    /**
     * key of fingerprint calibration fault.
     */
    public static final String KEY_FP_CALIBRATION_FAULT = "cal_fingerprint_fault";

    /**
     * key of fingerprint calibration result.
     */
    public static final String KEY_FP_CALIBRATION_RESULT = "cal_fingerprint_result";

    /**
     * key of fingerprint calibration advice.
     */
    public static final String KEY_FP_CALIBRATION_ADVICE = "cal_fingerprint_advice";

    /**
     * Whether support new fingerprint calibrate.
     */
    public static final String KEY_FP_CALIBRATE_ADD_DETECT = "support_new_fp_calibrate";

    /**
     * Gravity sensor calibration fault.
     */
    public static final String KEY_GRAVITY_CALIBRATION_FAULT = "cal_gravity_fault";

    /**
     * Gravity sensor calibration advice.
     */
    public static final String KEY_GRAVITY_CALIBRATION_ADVICE = "cal_gravity_advice";

    /**
     * Gyroscope sensor calibration fault.
     */
    public static final String KEY_GYROSCOPE_CALIBRATION_FAULT = "cal_gyroscope_fault";

    /**
     * Gyroscope sensor calibration advice.
     */
    public static final String KEY_GYROSCOPE_CALIBRATION_ADVICE = "cal_gyroscope_advice";

    /**
     * Light calibration result fault.
     */
    public static final String LIGHT_CALIBRATION_RESULT_FAULT = "light_calibration_result_fault";

    /**
     * Teton screen calibration result fault.
     */
    public static final String TETON_SCREEN_CALIBRATION_RESULT_FAULT =
            "teton_screen_calibration_result_fault";

    /**
     * Light calibration result advice.
     */
    public static final String LIGHT_CALIBRATION_RESULT_ADVICE = "light_calibration_result_advice";

    /**
     * Teton screen calibration result advice.
     */
    public static final String TETON_SCREEN_CALIBRATION_RESULT_ADVICE =
            "teton_screen_calibration_result_advice";

    /**
     * key of sensors calibration result.
     */
    public static final String KEY_SENSORS_CALIBRATION_RESULT = "cal_sensors_result";

    /**
     * key of sensors calibration param.
     */
    public static final String KEY_SENSORS_CALIBRATION_PARAM = "cal_sensors_param";

    /**
     * Fingerprint no calibrate type.
     */
    public static final String KEY_FP_NOT_SUPPORT_CALIBRATE = "not_support_fp_calibrate";

    /**
     * Fingerprint with calibrate type.
     */
    public static final String KEY_FP_SUPPORT_CALIBRATE = "support_fp_calibrate";

    /**
     * Fingerprint striped pixel rounding.
     */
    public static final String KEY_FP_STRIPED_PIXEL_ROUNDING = "striped_pixel_rounding";

    /**
     * Calibration fingerprint name.
     */
    public static final String CAL_FINGERPRINT = "cal_fingerprint";

    /**
     * Calibration camera TOF name.
     */
    public static final String CAL_CAMERA_TOF = "cal_camera_tof";

    /**
     * Calibration light sensor name.
     */
    public static final String CAL_LIGHT_SENSOR = "cal_light_sensor";

    /**
     * Calibration Teton screen name.
     */
    public static final String CAL_TETON_SCREEN = "cal_teton_screen";

    /**
     * Calibration sensors name.
     */
    public static final String CAL_SENSORS = "cal_sensors";

    /**
     * Product type of APDS9253.
     */
    public static final String PRODUCT_TYPE_APDS9253 = "1";

    /**
     * Product type of AMS3701.
     */
    public static final String PRODUCT_TYPE_AMS3701 = "2";

    /**
     * Product type of STK32670.
     */
    public static final String PRODUCT_TYPE_STK32670 = "3";

    /**
     * Fingerprint striped pixel pitch in mm.
     */
    public static final float MM_WIDTH_STRIPE = 0.20f;

    /**
     * Unit transform.
     */
    public static final float UNIT_INCHES_TO_MM = 25.4f;

    /**
     * Fingerprint indenter radius in mm.
     */
    public static final float MM_RADIUS_INDENTER = 10;

    /**
     * Configure file's value of support.
     */
    public static final String CONFIGURE_SUPPORT_STR = "1";

    /**
     * Light calibration node.
     */
    public static final String LIGHT_CALIBRATE_NODE =
            "/sys/class/sensors/als_sensor/als_calibrate_after_sale";

    /**
     * TOF configure file in odm path.
     */
    public static final String TOF_SUPPORT_CONFIGURE_FILE =
            "odm/etc/camera/ITOF/ITOFRepair.xml";

    /**
     * The camera id of back camera.
     */
    public static final String TOF_SUPPORT_CONFIGURE_BACK_CAMERA_ID = "Back_Camera_Id";

    /**
     * The camera id of front camera.
     */
    public static final String TOF_SUPPORT_CONFIGURE_FRONT_CAMERA_ID = "Front_Camera_Id";

    /**
     * The configure support back camera.
     */
    public static final String TOF_SUPPORT_CONFIGURE_BACK = "Back";

    /**
     * The configure support front camera.
     */
    public static final String TOF_SUPPORT_CONFIGURE_FRONT = "Front";

    /**
     * Holds constants only and cannot be created. Each CAL_* name is used three ways: as the item
     * name matched in getFragment, as the key for reading saver extras, and as the JSON key of the
     * final result, so changing one changes all three. Millimetre values become pixels as mm * dpi
     * / UNIT_INCHES_TO_MM. At 400 dpi, MM_WIDTH_STRIPE 0.20 comes to about 3.15 px and
     * MM_RADIUS_INDENTER 10 to about 157.5 px.
     */
    private CalibrationConstants() {
    }

}
