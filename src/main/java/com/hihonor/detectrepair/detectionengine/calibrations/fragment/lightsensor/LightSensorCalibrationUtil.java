/*
 * Static helpers for light sensor calibration. They decide from a system property and a sysfs node
 * whether after-sale calibration is needed, and compare comma-separated calibration values in
 * sysfs with the caller's array. They also push a manufacture brightness level through a
 * reflective PowerManager call and switch DC brightness on or off. The DC path depends on the
 * "param" string in the product's light_cali detect config: it uses a display-engine scene for
 * "8k" or a reflective smooth-mode command for "16k". The class keeps no state, so each call reads
 * the config and the hardware again.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.lightsensor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.hihonor.android.displayengine.DisplayEngineInterface;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.detectrepair.commonbase.utils.HidlUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tool class for calibrating the sensor
 */
public class LightSensorCalibrationUtil {
    private static final String SENSOR_SERVICE_V_1_1_FULL_NAME = "vendor.honor.hardware.sensors@1.1::ISensors";
    private static final String SENSOR_SERVICE_V_2_0_FULL_NAME = "vendor.honor.hardware.sensors@2.0::ISensors";
    private static final String TAG = "LightSensorCalibrationUtil";
    private static final String FALSE = "false";
    private static final String TRUE = "true";
    private static final String UNDER_SCREEN_CALIBRATION_SWITCH = "vendor.msc.display.cwb_global_switch";
    // bk light
    private static final String ACTION_MODE_OFF = "ACTION_MODE_OFF";
    private static final String TYPE_MANUFACTURE_PROCESS = "ManufactureProcess";
    private static final String TYPE_SCENE = "Scene";
    private static final String TYPE_LEVEL = "Level";
    private static final String TYPE_ANIMATION_TIME = "AnimationTime";
    private static final String METHOD_MANUFACTURE_BRIGHTNESS = "ManufactureBrightness";
    private static final String METHOD_BRIGHTNESS_SET_DATA = "hwBrightnessSetData";
    private static final String ACTION_MODE_ON = "ACTION_MODE_ON";
    // dc brightness
    private static final String DC_BRIGHTNESS_SCENE = "ACTION_FILM_COLOR_FILTER_C3";
    private static final String LIGHT_CALI_CONFIG = "light_cali";
    private static final String PARAM = "param";
    private static final String DC_BRIGHTNESS_PARAM_8K = "8k";
    private static final String DC_BRIGHTNESS_PARAM_16K = "16k";
    private static final int MODE_TURN_OFF_DC_BRIGHTNESS_16K = 0;
    private static final int MODE_TURN_ON_DC_BRIGHTNESS_16K = 1;
    private static final String EMPTY_STRING = "";

    private LightSensorCalibrationUtil() {}

    /**
     * Gets the switch for the provided light calibrated
     *
     * @return true: The provided light data needs to be calibrated, returning the judgment of the numerical read
     * by the underlying layer; false: The provided light data does not need to be calibrated,return true
     */
    public static boolean isNeedLightCalibration() {
        // The property falls back to "false" when unset, so only an explicit "true" forces
        // calibration and skips the sysfs check.
        boolean needProjectCalibration = TRUE.equals(SystemPropertiesEx.get(UNDER_SCREEN_CALIBRATION_SWITCH, "false"));
        if (needProjectCalibration) {
            return true;
        }
        String result = Utils.readFileByChars("/sys/class/sensors/als_sensor/als_calibrate_after_sale");
        Log.i(TAG, "isNeedLightCalibration: " + result);
        // An unreadable or empty node means no calibration is needed.
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        // Any other content except exactly "0" requires calibration, so "1" gives true and "0"
        // gives false.
        return !TextUtils.equals(result, "0");
    }

    /**
     * Get result of light calibration
     *
     * @param lograwData log rawData
     * @return result of light calibration
     */
    public static boolean getLightCalibrationCompareResult(int[] lograwData) {
        boolean compareResult = false;
        final String pathLogData = "/sys/class/sensors/als_sensor/set_als_under_tp_calidata";
        String lightCalibrationData = Utils.readFileByChars(pathLogData);
        if (TextUtils.isEmpty(lightCalibrationData)) {
            return false;
        }
        try {
            // For example, "12,34,56" becomes {12,34,56}, and Arrays.equals returns true only if
            // lograwData has the same length and order. A token that does not parse, including one
            // with surrounding spaces, throws NumberFormatException and leaves the result false.
            String[] pz = lightCalibrationData.split(",");
            int[] lightRawData = new int[pz.length];
            for (int i = 0; i < pz.length; i++) {
                lightRawData[i] = Integer.parseInt(pz[i]);
            }
            compareResult = Arrays.equals(lightRawData, lograwData);
        } catch (PatternSyntaxException e) {
            Log.e(TAG, "getUnderScreenLightCompareResult pattern error :" + e.toString());
        } catch (NumberFormatException e) {
            Log.e(TAG, "getUnderScreenLightCompareResult number error :" + e.toString());
        }
        return compareResult;
    }

    /**
     * Set hide background light
     *
     * @param activity activity
     * @param level level
     */
    public static void setHideBackgroundLight(Activity activity, int level) {
        // If the service is not a PowerManager, nothing is sent and the method returns quietly.
        Object objPowerService = activity.getSystemService(Context.POWER_SERVICE);
        PowerManager manager = null;
        if (objPowerService instanceof PowerManager) {
            manager = (PowerManager) objPowerService;
        }
        if (manager == null) {
            Log.e(TAG, "setHideBackgroundLight error");
            return;
        }
        // Only Level carries the caller's value; the process, scene and animation-time fields are
        // always 0.
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_MANUFACTURE_PROCESS, 0);
        bundle.putInt(TYPE_SCENE, 0);
        bundle.putInt(TYPE_LEVEL, level);
        bundle.putInt(TYPE_ANIMATION_TIME, 0);
        try {
            // hwBrightnessSetData(String, Bundle) is resolved by name and called with the
            // ManufactureBrightness command. An UnsupportedOperationException is logged and
            // swallowed, so callers get no failure signal.
            CompatUtils.invoke(manager,
                (Method) CompatUtils.getMethod(PowerManager.class, METHOD_BRIGHTNESS_SET_DATA, String.class, Bundle.class)
                    .orElse(null),
                METHOD_MANUFACTURE_BRIGHTNESS, bundle);
        } catch (UnsupportedOperationException unsupportedOperationException) {
            Log.e(TAG, "setHideBackgroundLight error UnsupportedOperationException");
        }
    }

    /**
     * turn off DC brightness feature
     *
     * @param context context of BaseActivity
     * @return true after set data
     */
    public static boolean turnOffDcBrightnessFeature(Context context) {
        // The 8K check runs first, so a param containing both markers takes the 8K path. With
        // neither marker, nothing is changed and true is returned. Each check reloads the config.
        if (isNeedProcessDcBrightness8K(context)) {
            return ProcessDcBrightness8K(DC_BRIGHTNESS_SCENE, ACTION_MODE_OFF);
        } else if (isNeedProcessDcBrightness16K(context)) {
            return ProcessDcBrightness16K(context, MODE_TURN_OFF_DC_BRIGHTNESS_16K);
        } else {
            return true;
        }
    }

    /**
     * turn on DC brightness feature
     *
     * @param context context of BaseActivity
     * @return true after set data
     */
    public static boolean turnOnDcBrightnessFeature(Context context) {
        // This mirrors the off path with the same precedence; only the action or mode value
        // differs.
        if (isNeedProcessDcBrightness8K(context)) {
            return ProcessDcBrightness8K(DC_BRIGHTNESS_SCENE, ACTION_MODE_ON);
        } else if (isNeedProcessDcBrightness16K(context)) {
            return ProcessDcBrightness16K(context, MODE_TURN_ON_DC_BRIGHTNESS_16K);
        } else {
            return true;
        }
    }

    /**
     * Success means setScene returned exactly 0; any other code is logged and reported as false.
     */
    private static boolean ProcessDcBrightness8K(String scene, String mode) {
        DisplayEngineInterface deInterface = new DisplayEngineInterface();
        int output = deInterface.setScene(scene, mode);
        Log.i(TAG, "set DC brightness 8K scene = " + scene + ", action = "
            + mode + ", output = " + output);
        return output == 0;
    }

    private static boolean ProcessDcBrightness16K(Context context, int mode) {
        Log.i(TAG, "set DC brightness 16K mode = " + mode);
        int brightness = -1;
        // Only mode 0 (off) and mode 1 (on) reach the reflective call; anything else fails at
        // once.
        if (mode != MODE_TURN_OFF_DC_BRIGHTNESS_16K && mode != MODE_TURN_ON_DC_BRIGHTNESS_16K) {
            return false;
        }
        try {
            PowerManager gPM = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            Method gMethod = gPM.getClass().getMethod("hwBrightnessSetData", String.class, Bundle.class);
            // Set16kSmoothMode is the command name, and the Bundle carries the on/off value under
            // the "Mode" key.
            final String cmd = "Set16kSmoothMode";
            final String mode16k = "Mode";
            Bundle data = new Bundle();
            data.putInt(mode16k, mode);
            // Any caught reflection failure leaves brightness at -1, and the check below returns
            // false only for a negative result.
            brightness = (int) gMethod.invoke(gPM, cmd, data);
        } catch (NoSuchMethodException nsme) {
            Log.w(TAG, "set16kDcBrightnessMode, NoSuchMethodException");
        } catch (IllegalAccessException iae) {
            Log.w(TAG, "set16kDcBrightnessMode, IllegalAccessException");
        } catch (IllegalArgumentException iae) {
            Log.w(TAG, "set16kDcBrightnessMode, IllegalArgumentException");
        } catch (InvocationTargetException ite) {
            Log.w(TAG, "set16kDcBrightnessMode, InvocationTargetException");
        } finally {
            Log.i(TAG, "set16kDcBrightnessMode: brightness = " + brightness);
        }
        return brightness >= 0;
    }

    private static boolean isNeedProcessDcBrightness8K(Context context) {
        // This is a substring match, so any param containing "8k" enables this path. "16k" does
        // not contain "8k", so the two markers stay distinct.
        return getCaliConfigParam(context).contains(DC_BRIGHTNESS_PARAM_8K);
    }

    private static boolean isNeedProcessDcBrightness16K(Context context) {
        return getCaliConfigParam(context).contains(DC_BRIGHTNESS_PARAM_16K);
    }

    private static String getCaliConfigParam(Context context) {
        // Only the "param" key is read. A missing key or a JSON error yields an empty string,
        // which matches neither marker.
        JSONObject jasonObject = Utils.getModuleProductDetectConfig(LIGHT_CALI_CONFIG, context);
        try {
            if (jasonObject.has(PARAM)) {
                return jasonObject.getString(PARAM);
            }
        } catch (JSONException jsonExcept) {
            Log.e(TAG, "parse json error");
        }
        return EMPTY_STRING;
    }

    /**
     * Get the latest sensor hidl interface
     *
     * @return The latest hidl interface of the sensor service
     */
    public static String getLatestHidlService() {
        // Version 2.0 is preferred over 1.1. An empty string is returned when neither service has
        // started.
        if (HidlUtil.isHidlStarted(SENSOR_SERVICE_V_2_0_FULL_NAME)) {
            return SENSOR_SERVICE_V_2_0_FULL_NAME;
        } else if (HidlUtil.isHidlStarted(SENSOR_SERVICE_V_1_1_FULL_NAME)) {
            return SENSOR_SERVICE_V_1_1_FULL_NAME;
        }
        return "";
    }
}
