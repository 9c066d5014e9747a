package com.hihonor.detectrepair.commonlibrary.fat.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The common part of a module in the rules file: performance threshold sets (chosen by device)
 * and the log tables the rules read.
 */
public class CommonPart {
    private static final String[] DEVICE_KEYS = {"cpu", "ram", "resolution", "battery"};

    private CombineCommonPart mCombineCommon;

    public CombineCommonPart getCombineCommon() {
        return mCombineCommon;
    }

    public void setCombineCommon(CombineCommonPart combineCommon) {
        mCombineCommon = combineCommon;
    }

    /**
     * Tells whether a threshold set fits this device: one whose device attributes (those it names) all equal this device.
     *
     * @param cpu cpu name
     * @param ramSize ram size
     * @param resolution screen resolution
     * @param battCapacity design battery capacity
     * @return true when a set fits
     */
    public boolean isPerformanceSetThreshold(String cpu, String ramSize, String resolution,
            String battCapacity) {
        if (mCombineCommon == null) {
            return false;
        }
        String[] values = {cpu, ramSize, resolution, battCapacity};
        for (Map<String, String> threshold : mCombineCommon.getThresholdHiviewList()) {
            boolean isMatch = true;
            for (int i = 0; i < DEVICE_KEYS.length; i++) {
                String expected = threshold.get(DEVICE_KEYS[i]);
                if (expected != null && !expected.equals(values[i])) {
                    isMatch = false;
                    break;
                }
            }
            if (isMatch) {
                return true;
            }
        }
        return false;
    }

    /**
     * The threshold sets and table definitions of a module.
     */
    public static class CombineCommonPart {
        private List<Map<String, String>> mThresholdHiviewList = new ArrayList<>(10);

        private List<Map<String, String>> mDefDbTableCommonList = new ArrayList<>(10);

        public List<Map<String, String>> getThresholdHiviewList() {
            return mThresholdHiviewList;
        }

        public List<Map<String, String>> getDefDbTableCommonList() {
            return mDefDbTableCommonList;
        }
    }
}
