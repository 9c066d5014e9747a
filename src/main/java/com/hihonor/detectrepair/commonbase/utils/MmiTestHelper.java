/*
 * Holds shared constants for MMI hardware tests (window flag values, action strings naming each
 * test, and audio parameter strings that switch test mode on with a chosen output device or off),
 * plus helpers that add a vendor window flag and look up test properties. Both handleKeyEvent
 * overloads follow the same steps: check the window and its attributes, reach LayoutParamsEx by
 * reflection, call addHwFlags on a wrapper built from the window's attributes, then write the
 * attributes back with setAttributes. Property lookups read the static sAttrbuteMap and fall back
 * to the caller's default.
 */
package com.hihonor.detectrepair.commonbase.utils;

import android.view.Window;
import android.view.WindowManager;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class MmiTestHelper {
    public static final int FLAG_KEYEVENT_PASS_TO_USER_HOME = 0x80000000;

    public static final int FLAG_KEYEVENT_PASS_TO_USER = 0x08000000;

    public static final int STATUS_BAR_DISABLE_RECENT = 0x01000000;

    public static final String MMI_FINGERPRINT_TEST = "com.hihonor.detectrepair.mmi.FINGERPRINT_TEST";

    public static final String MMI_VIBRATOR_TEST = "com.hihonor.detectrepair.mmi.VIBRATOR_TEST";

    public static final String MMI_FLASH_LIGHT_TEST = "com.hihonor.detectrepair.mmi.FLASHLIGHT_TEST";

    public static final String MMI_LCDDISPLAY_TEST = "com.hihonor.detectrepair.mmi.LCDDISPLAY_TEST";

    public static final String MMI_FINGER_TOUCH_TEST = "com.hihonor.detectrepair.mmi"
        + ".FINGER_TOUCH_TEST";

    public static final String MMI_MICLOOP_TEST = "com.hihonor.detectrepair.mmi.MIC_LOOP_TEST";

    public static final String MMI_RECEIVER_TEST = "com.hihonor.detectrepair.mmi.RECEIVER_TEST";

    public static final String MMI_LCDBACKLIGHT_TEST = "com.hihonor.detectrepair.mmi"
        + ".LCDBACKLIGHT_TEST";

    public static final String MMI_SPEAKER_TEST = "com.hihonor.detectrepair.mmi"
        + ".SPEAKER_TEST";

    public static final String MMI_KEY_TEST = "com.hihonor.detectrepair.mmi"
        + ".KEY_TEST";

    /**
     * Ends at "=" so a device name can be appended; appending "receiver" gives the same text as
     * PARAMETERS_MMI_OUTPUT_RECEIVER.
     */
    public static final String PARAMETERS_MMI_OUTPUT_DEVICE = "mmi_test=on;output_device=";

    public static final String PARAMETERS_MMI_OUTPUT_RECEIVER = "mmi_test=on;output_device=receiver";

    public static final String PARAMETERS_MMI_OUTPUT_SPEAKER = "mmi_test=on;output_device=speaker";

    public static final String PARAMETERS_MMI_NEO_SPEAKER = "mmi_test=on;output_device=smartpa";

    public static final String PARAMETERS_MMI_AUDIO_OFF = "mmi_test=off";

    private static final String TAG = MmiTestHelper.class.getSimpleName();

    /**
     * Static table read by getMmiTestProperties, shared by every caller in the process.
     */
    private static HashMap<String, String> sAttrbuteMap = new HashMap<>();

    /**
     * Starts as an empty string and is returned unchanged by getsProductName.
     */
    private static String sProductName = "";

    private MmiTestHelper() {
    }

    public static String getsProductName() {
        return sProductName;
    }

    /**
     * handle KeyEvent. this model calls LayoutParamsEx directly
     * to add the default flag 16384 to the window.
     *
     * @param window window
     */
    public static void handleKeyEvent(Window window) {
        // This overload always passes 16384 to addHwFlags; the two-argument overload takes the
        // flag from the caller.
        Log.d(TAG, "handleKeyEvent, flag = " + 16384);

        // A null window or null attributes ends the call after an error log, and the window is
        // left unchanged.
        if (window == null) {
            Log.e(TAG, "window is null, handle keyEvent failed");
            return;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams == null) {
            Log.e(TAG, "layoutParams is null, handle key Event failed");
            return;
        }

        try {
            // The class is looked up by name at run time, so where it is absent
            // ClassNotFoundException lands in the catch below and the window keeps its old
            // attributes.
            Class<?> classLayoutParamsEx = Class.forName("com.hihonor.android.view.LayoutParamsEx");

            Object layoutParamsEx = classLayoutParamsEx.getDeclaredConstructor(WindowManager.LayoutParams.class)
                .newInstance(window.getAttributes());

            // Add the flag through LayoutParamsEx.addHwFlags().
            Method addHwFlagsMethod = classLayoutParamsEx.getDeclaredMethod("addHwFlags", Integer.class);
            // The int argument is boxed to Integer, matching the parameter type given to
            // getDeclaredMethod.
            addHwFlagsMethod.invoke(layoutParamsEx, 16384);

            // Update the Parameters of the window.
            window.setAttributes(layoutParams);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException
            | IllegalAccessException | InvocationTargetException exception) {
            // Every reflection failure is only logged; the caller gets no signal that the flag was
            // not added.
            Log.e(TAG, "LayoutParamsEx error");
        }
    }

    /**
     * handle key event. this model calls LayoutParamsEx directly
     * to add the given flag to the window.
     *
     * @param window     window
     * @param layoutFlag layout flag
     */
    public static void handleKeyEvent(Window window, int layoutFlag) {
        Log.d(TAG, "handleKeyEvent, flag = " + layoutFlag);

        if (window == null) {
            Log.e(TAG, "window is null, handle keyEvent failed");
            return;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams == null) {
            Log.e(TAG, "layoutParams is null, handle key Event failed");
            return;
        }

        // Same steps as the one-argument overload, with layoutFlag in place of 16384.
        try {
            Class<?> classLayoutParamsEx = Class.forName("com.hihonor.android.view.LayoutParamsEx");

            Object layoutParamsEx = classLayoutParamsEx.getDeclaredConstructor(WindowManager.LayoutParams.class)
                .newInstance(window.getAttributes());

            // Add the flag through LayoutParamsEx.addHwFlags().
            Method addHwFlagsMethod = classLayoutParamsEx.getDeclaredMethod("addHwFlags", Integer.class);
            addHwFlagsMethod.invoke(layoutParamsEx, layoutFlag);

            // Update the Parameters of the window.
            window.setAttributes(layoutParams);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException
            | IllegalAccessException | InvocationTargetException exception) {
            Log.e(TAG, "LayoutParamsEx error");
        }
    }

    public static String getMmiTestProperties(String key, String defaultValue) {
        // containsKey is tested instead of checking get for null, so a key stored with a null
        // value returns null rather than defaultValue.
        if (sAttrbuteMap.containsKey(key)) {
            return sAttrbuteMap.get(key);
        }
        return defaultValue;
    }
}
