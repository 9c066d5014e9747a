/*
 * Holds the settings for one event type: its ID, a count of times, a period and a repair name. The
 * start time is derived from the period, not stored.
 */
package com.hihonor.detectrepair.commonlibrary.faulttree;

import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;

/**
 * 事件信息类.
 */
public class EventInfo {
    private static final String TAG = EventInfo.class.getSimpleName();
    private int mEventId;
    private int mTimes;
    private int mPeriod;
    private String mRepairName;

    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int eventId) {
        mEventId = eventId;
    }

    public int getTimes() {
        return mTimes;
    }

    public void setTimes(int times) {
        mTimes = times;
    }

    public int getPeriod() {
        return mPeriod;
    }

    public void setPeriod(int period) {
        mPeriod = period;
    }

    /**
     * Computed on every call from the current period, so the result follows the current date; a
     * period of 7 returns DateUtil.getDaysAgo(7).
     */
    public String getStartTime() {
        return DateUtil.getDaysAgo(getPeriod());
    }

    public String getRepairName() {
        return mRepairName;
    }

    public void setRepairName(String repairName) {
        mRepairName = repairName;
    }
}
