package com.hihonor.detectrepair.commonlibrary.history.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Battery history: capacity-retention chart points and the share of records below the retention
 * threshold.
 */
public class BatteryInfo {
    private List<BatteryChartInfo> mChartInfoList = new ArrayList<>();

    private double mFccPercent;

    public List<BatteryChartInfo> getChartInfoList() {
        return mChartInfoList;
    }

    public void setChartInfoList(List<BatteryChartInfo> chartInfoList) {
        mChartInfoList = chartInfoList;
    }

    public double getFccPercent() {
        return mFccPercent;
    }

    public void setFccPercent(double fccPercent) {
        mFccPercent = fccPercent;
    }

    /**
     * One chart point: the cycle count and the capacity retention on a date.
     */
    public static class BatteryChartInfo {
        private int mCyclesNum;

        private double mCapacityRetentionPerc;

        private String mDate;

        public void setCyclesNum(int cyclesNum) {
            mCyclesNum = cyclesNum;
        }

        public double getCapacityRetentionPerc() {
            return mCapacityRetentionPerc;
        }

        public void setCapacityRetentionPerc(double capacityRetentionPerc) {
            mCapacityRetentionPerc = capacityRetentionPerc;
        }

        public void setDate(String date) {
            mDate = date;
        }
    }
}
