package com.hihonor.detectrepair.detectionengine.calibrations;

import java.util.List;

/**
 * Hears the list of calibration items once it is loaded.
 */
public interface CalibrationConfigureLoad {
    /**
     * @param items the calibration items, empty when none is needed
     */
    void onLoadComplete(List<CalibrationInfo> items);
}
