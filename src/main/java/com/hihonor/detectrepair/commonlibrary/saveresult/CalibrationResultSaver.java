package com.hihonor.detectrepair.commonlibrary.saveresult;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the calibration outcomes, by module and key, for the detections that read them.
 */
public class CalibrationResultSaver {
    private static CalibrationResultSaver sInstance = new CalibrationResultSaver();

    private final Map<String, Map<String, String>> mExtras = new HashMap<>();

    private CalibrationResultSaver() {
    }

    public static synchronized CalibrationResultSaver getInstance() {
        return sInstance;
    }

    /**
     * forget every saved calibration outcome
     */
    public static synchronized void resetResultSaver() {
        sInstance = new CalibrationResultSaver();
    }

    /**
     * save a value
     *
     * @param module the module
     * @param key the key
     * @param value the value
     */
    public synchronized void addExtra(String module, String key, String value) {
        mExtras.computeIfAbsent(module, name -> new HashMap<>()).put(key, value);
    }

    /**
     * get a value
     *
     * @param module the module
     * @param key the key
     * @return the value, null when absent
     */
    public synchronized String getExtra(String module, String key) {
        Map<String, String> extras = mExtras.get(module);
        return extras == null ? null : extras.get(key);
    }
}
