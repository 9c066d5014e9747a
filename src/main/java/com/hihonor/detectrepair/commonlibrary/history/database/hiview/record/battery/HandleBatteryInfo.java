/*
 * Fills a BatteryInfo with one chart point per dated battery record. It also fills in the
 * percentage of records whose capacity retention falls below a threshold. setBatteryInfo sets the
 * threshold, and handleBatteryInfo resets the below-threshold counter. handleBatteryInfo then
 * walks the records from HandleBatteryEventRecord, where each batCapPer call may increment that
 * counter. Finally batCapLow80 turns the counter into a percentage. The threshold and counter live
 * on the singleton and are shared across calls, so these steps must run in this order for each
 * fill.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.hiview.record.battery;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.history.model.BatteryInfo;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulate BatteryInfo data class, pass in the corresponding date and processed data
 *
 */
public class HandleBatteryInfo {
    private static final String TAG = "HandleBatteryInfo";

    // Set the number of data pieces
    private static final int DATA_MAX_NUM = 30;

    private static final double BAT_CAP_FULL = 100.00;

    // Default battery capacity percentage threshold
    private static final double BAT_CAP_THRESHOLD = 80.00;

    /**
     * Counts records below mBatcapThreshold during the current fill. It is reset at the start of
     * handleBatteryInfo.
     */
    private int mFccPercentTimes = 0;

    private double mBatcapThreshold = BAT_CAP_THRESHOLD;

    private static volatile HandleBatteryInfo sHandleBatteryInfo;

    private HandleBatteryInfo() {
    }

    // Take this class in singleton mode
    public static HandleBatteryInfo getInstance() {
        if (sHandleBatteryInfo == null) {
            synchronized (HandleBatteryInfo.class) {
                if (sHandleBatteryInfo == null) {
                    sHandleBatteryInfo = new HandleBatteryInfo();
                }
            }
        }
        return sHandleBatteryInfo;
    }

    /**
     * Fill the battery info with chart data and the share of records below the capacity threshold
     *
     * @param context      context
     * @param batteryInfo  data class about battery
     * @param levelDetect  Detection level parameter, detection mode
     */
    public void setBatteryInfo(Context context, int levelDetect, BatteryInfo batteryInfo) {
        Log.d(TAG, "[setBatteryInfo] MagicVersion >= 8.0");
        // Stack hiview database batcap threshold change to 80
        mBatcapThreshold = BAT_CAP_THRESHOLD;
        handleBatteryInfo(context, levelDetect, batteryInfo);
    }

    /**
     * @param context      context
     * @param batteryInfo  data class about battery
     * @param levelDetect  Detection level parameter, detection mode
     * @param customThres  client uploaded db custom threshold
     */
    public void setBatteryInfo(Context context, int levelDetect, BatteryInfo batteryInfo,
            double customThres) {
        mBatcapThreshold = BAT_CAP_THRESHOLD;
        // Zero means no custom value was given, and the default of 80 stays in place.
        if (customThres != 0) {
            mBatcapThreshold = customThres;
        }
        handleBatteryInfo(context, levelDetect, batteryInfo);
    }

    private void handleBatteryInfo(Context context, int levelDetect, BatteryInfo batteryInfo) {
        if (batteryInfo == null) {
            return;
        }

        mFccPercentTimes = 0;
        HandleBatteryEventRecord handleBatteryEventRecord = HandleBatteryEventRecord.getInstance(
                context, levelDetect);
        List<BatteryEventRecord> batteryEventRecordList = handleBatteryEventRecord.getBatteryEventRecordList();

        if (NullUtil.isNull(batteryEventRecordList)) {
            Log.d(TAG, "[handleBatteryInfo] batteryEventRecordList.size() <= 0 ");
            return;
        }
        List<BatteryInfo.BatteryChartInfo> batteryChartInfoList = new ArrayList<>(DATA_MAX_NUM);
        for (BatteryEventRecord currentData : batteryEventRecordList) {
            if (currentData == null) {
                continue;
            }
            // Records whose CHINT fails the date check get no chart point. They are still counted
            // in the list size that batCapLow80 divides by.
            String date = BatteryUtil.switchDateToNumber(currentData.getChint()).orElse(null);
            if (TextUtils.isEmpty(date)) {
                continue;
            }
            BatteryInfo.BatteryChartInfo batteryChartInfoData = new BatteryInfo.BatteryChartInfo();
            batteryChartInfoData.setCyclesNum(currentData.getChCyc());
            batteryChartInfoData.setCapacityRetentionPerc(batCapPer(currentData));
            batteryChartInfoData.setDate(date);
            batteryChartInfoList.add(batteryChartInfoData);
        }
        // Must run after the loop, because batCapPer increments mFccPercentTimes during it.
        batteryInfo.setFccPercent(batCapLow80(batteryEventRecordList));
        batteryInfo.setChartInfoList(batteryChartInfoList);

    }

    private double batCapPer(BatteryEventRecord batteryEventRecord) {

        if (batteryEventRecord == null) {
            return 0.00;
        }

        double batCapPer = 0;
        double average = 0;

        // BatCap is the divisor and CapFcc the current value. For example, CapFcc 3600 with BatCap
        // 4000 gives 90.0. If either value is non-positive, the method returns 0 and the record is
        // not counted.
        int batCapFull = batteryEventRecord.getBatCap();
        int batCap = batteryEventRecord.getCapFcc();
        if (batCap > 0 && batCapFull > 0) {

            average = (batCap * BAT_CAP_FULL) / batCapFull;
            average = average * 1.00;
            // Retention is capped at 100.
            if (average > BAT_CAP_FULL) {

                average = BAT_CAP_FULL;
            }

            // Round to two decimal places
            batCapPer = Math.round(average * 100.0) / 100.0;

            // For example, 3000 of 4000 gives 75.0, which is below the default 80, so the record
            // is counted.
            if (batCapPer < mBatcapThreshold) {
                mFccPercentTimes++;
            }
        }
        return batCapPer;

    }

    private double batCapLow80(List<BatteryEventRecord> batteryEventRecordList) {
        if (batteryEventRecordList == null) {
            return 0.00;
        }
        double batCapLow80 = 0;
        double average = 0;
        int fccPercentTimes = mFccPercentTimes;
        int sizes = batteryEventRecordList.size();

        if (fccPercentTimes > 0 && sizes > 0) {
            // The share of counted records among all records, rounded to two decimals. For
            // example, 3 of 7 gives 42.857, which rounds to 42.86. With no counted records the
            // result stays 0.
            average = (fccPercentTimes * BAT_CAP_FULL) / sizes;
            average = average * 1.00;
            if (average > BAT_CAP_FULL) {
                average = BAT_CAP_FULL;
            }

            // Round to two decimal places
            batCapLow80 = Math.round(average * 100.0) / 100.0;
        }
        return batCapLow80;
    }

}
