package com.hihonor.detectrepair.commonlibrary.utils;

import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;

/**
 * The test items of the current detection, as the parameter files set them: which items are
 * switched on and their values. The items are kept by {@link ParametersUtils}.
 */
public final class TestParameters {
    /**
     * Folder of the result and log files.
     */
    public static final String LOG_FILE_DIR = ParametersUtils.getLogFileDir();

    private static final String KEY_VALUE = "value";

    private TestParameters() {
    }

    /**
     * Tells whether a test item is switched on.
     *
     * @param item item name
     * @return true when on
     */
    public static boolean getItemValueBool(String item) {
        return ParametersUtils.getItemValueBool(item);
    }

    /**
     * Switches a test item on or off.
     *
     * @param item item name
     * @param isOn true for on
     */
    public static void setItemValueBool(String item, boolean isOn) {
        ParametersUtils.setItemValueBool(item, isOn);
    }

    /**
     * Gets the int value of a test item.
     *
     * @param item item name
     * @return the value, 0 when absent or not a number
     */
    public static int getItemValueInt(String item) {
        return ParametersUtils.getItemValueInt(item, KEY_VALUE, 0);
    }
}
