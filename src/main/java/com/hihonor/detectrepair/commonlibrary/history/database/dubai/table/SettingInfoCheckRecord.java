package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import java.util.Map;

/**
 * One setting that costs power (hotspot, AOD, ...): its title resource and its minutes and mAh
 * per day ("yyyy-MM-dd"). The energies may be null for settings without energy data.
 */
public class SettingInfoCheckRecord {
    private int mResId;

    private Map<String, Integer> mDurations;

    private Map<String, Long> mEnergys;

    public void setResId(int resId) {
        mResId = resId;
    }

    public void setDurations(Map<String, Integer> durations) {
        mDurations = durations;
    }

    public void setEnergys(Map<String, Long> energys) {
        mEnergys = energys;
    }
}
