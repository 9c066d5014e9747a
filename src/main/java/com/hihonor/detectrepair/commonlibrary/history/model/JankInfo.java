/*
 * Plain data holder that callers fill; it computes nothing. Every list and map is final, created
 * empty with the object, and returned by its getter as the same live instance, so callers add
 * entries in place. The charts nest three levels: a day object holds an hour map, and each hour
 * object holds per-app counts in mTopAppsMap. Of the scalar fields, only the database-accessible
 * flag has a setter. The counts and ratios have only getters and start at 0 or 0.0.
 */
package com.hihonor.detectrepair.commonlibrary.history.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Performance (jank) summary over the last days: per-app statistics, ratios of the device states
 * that slow the phone down, and day/hour charts keyed "yyyyMMdd" and "1".."24".
 */
public class JankInfo {
    /**
     * Final and never reassigned, as is each collection field below, so the reference a caller got
     * from its getter stays the one this model reports.
     */
    private final List<AppStatistic> mStartAppList = new ArrayList<>();
    private final List<AppStatistic> mJankFrameAppList = new ArrayList<>();
    private final List<AppStatistic> mGameFrameAppList = new ArrayList<>();
    /**
     * Holds plain names, unlike the three AppStatistic lists. Nothing in this class limits it to
     * three entries.
     */
    private final List<String> mTop3AppList = new ArrayList<>();
    /**
     * Keyed by day string. Each value carries its own hour map, so a day entry has to exist before
     * any hours can be added under it.
     */
    private final Map<String, StartAppChartByDay> mStartAppChartByDayMap = new HashMap<>();
    private final Map<String, JankFrameChartByDay> mJankFrameChartByDayMap = new HashMap<>();
    private final Map<String, GameFrameChartByDay> mGameFrameChartByDayMap = new HashMap<>();
    /**
     * False until setJankDbAccessible is called. HistoryProvide.setJankInfo sets it from
     * ObtainEvent.isCheckEventDb, and it is the only field that method writes.
     */
    private boolean mIsJankDbAccessible;
    private int mStartAppCount;
    private int mStartAppAbnormalCount;
    private double mThresholdStartAppRatio;
    /**
     * The All, Critical and Minor values of each group below are separate fields. Nothing here
     * ties the All value to the other two.
     */
    private double mPerfBugSettingsRatio;
    private double mLimitFreqCriticalRatio;
    private double mLimitFreqAllRatio;
    private double mLimitFreqMinorRatio;
    private double mSystemHallRatio;
    private double mLowWorkResourceAllRatio;
    private double mLowWorkResourceCriticalRatio;
    private double mLowWorkResourceMinorRatio;
    private double mLowFreeStorageAllRatio;
    private double mLowFreeStorageCriticalRatio;
    private double mLowFreeStorageMinorRatio;

    /**
     * Returns the live list, not a copy, so entries a caller adds show up in every later read.
     */
    public List<AppStatistic> getStartAppList() {
        return mStartAppList;
    }

    public List<AppStatistic> getJankFrameAppList() {
        return mJankFrameAppList;
    }

    public List<AppStatistic> getGameFrameAppList() {
        return mGameFrameAppList;
    }

    public List<String> getTop3AppList() {
        return mTop3AppList;
    }

    /**
     * To add data, look up or create a day entry here, then fill its hours through
     * getStartAppChartByHourMap.
     */
    public Map<String, StartAppChartByDay> getStartAppChartByDayMap() {
        return mStartAppChartByDayMap;
    }

    public Map<String, JankFrameChartByDay> getJankFrameChartByDayMap() {
        return mJankFrameChartByDayMap;
    }

    public Map<String, GameFrameChartByDay> getGameFrameChartByDayMap() {
        return mGameFrameChartByDayMap;
    }

    public boolean isJankDbAccessible() {
        return mIsJankDbAccessible;
    }

    public void setJankDbAccessible(boolean isJankDbAccessible) {
        mIsJankDbAccessible = isJankDbAccessible;
    }

    /**
     * Starts at 0 and has no setter. Nothing checks it against the per-day counts held in the
     * chart maps.
     */
    public int getStartAppCount() {
        return mStartAppCount;
    }

    public int getStartAppAbnormalCount() {
        return mStartAppAbnormalCount;
    }

    public double getThresholdStartAppRatio() {
        return mThresholdStartAppRatio;
    }

    public double getPerfBugSettingsRatio() {
        return mPerfBugSettingsRatio;
    }

    public double getLimitFreqCriticalRatio() {
        return mLimitFreqCriticalRatio;
    }

    public double getLimitFreqAllRatio() {
        return mLimitFreqAllRatio;
    }

    public double getLimitFreqMinorRatio() {
        return mLimitFreqMinorRatio;
    }

    public double getSystemHallRatio() {
        return mSystemHallRatio;
    }

    public double getLowWorkResourceAllRatio() {
        return mLowWorkResourceAllRatio;
    }

    public double getLowWorkResourceCriticalRatio() {
        return mLowWorkResourceCriticalRatio;
    }

    public double getLowWorkResourceMinorRatio() {
        return mLowWorkResourceMinorRatio;
    }

    public double getLowFreeStorageAllRatio() {
        return mLowFreeStorageAllRatio;
    }

    public double getLowFreeStorageCriticalRatio() {
        return mLowFreeStorageCriticalRatio;
    }

    public double getLowFreeStorageMinorRatio() {
        return mLowFreeStorageMinorRatio;
    }

    /**
     * Statistics of one app: how often it was counted, the total and the longest time, and when
     * the longest one happened.
     */
    public static class AppStatistic {
        /**
         * All five fields have only getters and default to null or 0. A statistic that was never
         * filled shows a null name and zero times.
         */
        private String mAppName;
        private long mStartNumberCount;
        private long mStartTimeTotal;
        private long mMaxStartTime;
        /**
         * Kept as text, not a number. This class does not fix its format.
         */
        private String mMaxOccurTime;

        public String getAppName() {
            return mAppName;
        }

        public long getStartNumberCount() {
            return mStartNumberCount;
        }

        public long getStartTimeTotal() {
            return mStartTimeTotal;
        }

        public long getMaxStartTime() {
            return mMaxStartTime;
        }

        public String getMaxOccurTime() {
            return mMaxOccurTime;
        }
    }

    /**
     * App starts of one day, with the hours of that day.
     */
    public static class StartAppChartByDay {
        /**
         * This day total is stored apart from the hour map, and nothing keeps it equal to the sum
         * of the hour counts.
         */
        private int mStartAppCount;
        /**
         * Hour keys are strings, so "9" and "09" would be two separate entries.
         */
        private final Map<String, StartAppChartByHour> mStartAppChartByHourMap = new HashMap<>();

        public int getStartAppCount() {
            return mStartAppCount;
        }

        public Map<String, StartAppChartByHour> getStartAppChartByHourMap() {
            return mStartAppChartByHourMap;
        }
    }

    /**
     * App starts of one hour, with the count per app.
     */
    public static class StartAppChartByHour {
        private int mStartAppCount;
        /**
         * Maps an app to its count. It is a HashMap, so iteration does not follow the counts, and
         * a reader wanting the top apps has to sort them.
         */
        private final Map<String, Integer> mTopAppsMap = new HashMap<>();

        public int getStartAppCount() {
            return mStartAppCount;
        }

        public Map<String, Integer> getTopAppsMap() {
            return mTopAppsMap;
        }
    }

    /**
     * Jank frames of one day, with the hours of that day.
     */
    public static class JankFrameChartByDay {
        private int mJankFrameCount;
        /**
         * Same shape as the start-app chart: an hour key maps to an hour object that has its own
         * per-app map.
         */
        private final Map<String, JankFrameChartByHour> mJankFrameChartByHourMap = new HashMap<>();

        public int getJankFrameCount() {
            return mJankFrameCount;
        }

        public Map<String, JankFrameChartByHour> getJankFrameChartByHourMap() {
            return mJankFrameChartByHourMap;
        }
    }

    /**
     * Jank frames of one hour, with the count per app.
     */
    public static class JankFrameChartByHour {
        private int mJankFrameCount;
        private final Map<String, Integer> mTopAppsMap = new HashMap<>();

        public int getJankFrameCount() {
            return mJankFrameCount;
        }

        public Map<String, Integer> getTopAppsMap() {
            return mTopAppsMap;
        }
    }

    /**
     * Game frame drops of one day, with the hours of that day.
     */
    public static class GameFrameChartByDay {
        private int mGameFrameCount;
        /**
         * The game chart repeats the same day-to-hour nesting, with the hour keyed by string.
         */
        private final Map<String, GameFrameChartByHour> mGameFrameChartByHourMap = new HashMap<>();

        public int getGameFrameCount() {
            return mGameFrameCount;
        }

        public Map<String, GameFrameChartByHour> getGameFrameChartByHourMap() {
            return mGameFrameChartByHourMap;
        }
    }

    /**
     * Game frame drops of one hour, with the count per app.
     */
    public static class GameFrameChartByHour {
        private int mGameFrameCount;
        /**
         * Starts empty and is filled only through getTopAppsMap, which returns this same map.
         */
        private final Map<String, Integer> mTopAppsMap = new HashMap<>();

        public int getGameFrameCount() {
            return mGameFrameCount;
        }

        public Map<String, Integer> getTopAppsMap() {
            return mTopAppsMap;
        }
    }
}
