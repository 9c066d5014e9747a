package com.hihonor.detectrepair.detectionengine.calibrations;

import java.util.HashMap;
import java.util.Map;

/**
 * A calibration item: its name (one of the CalibrationConstants.CAL_* names) and its extras.
 */
public class CalibrationInfo {
    private String mName;

    private final Map<String, String> mExtras = new HashMap<>();

    public void setCalibrationName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * @param key the key
     * @param value the value
     */
    public void putExtra(String key, String value) {
        mExtras.put(key, value);
    }

    /**
     * @param key the key
     * @return the value, null when absent
     */
    public String getExtra(String key) {
        return mExtras.get(key);
    }
}
