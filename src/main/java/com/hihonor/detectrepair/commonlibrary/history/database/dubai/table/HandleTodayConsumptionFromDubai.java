/*
 * Builds a map of today's battery discharge per hour from the hourly component battery rows that
 * ObtainTodayDetectDataFromDubai supplies. All the work happens in the constructor. It fetches
 * today's rows and skips null ones. For each remaining row it stores the sum of the screen-on and
 * screen-off discharge gas gauge values under a key that holds only the date and hour.
 * getBatteryDropToday then hands out that map.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import com.hihonor.detectrepair.commonlibrary.history.database.dubai.ObtainTodayDetectDataFromDubai;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HandleTodayConsumptionFromDubai
 */
public class HandleTodayConsumptionFromDubai {
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Keyed by the date-and-hour string. Because it is a HashMap, iteration order does not follow
     * the hours.
     */
    private Map<String, Integer> mBatteryDischargeGasGauge = new HashMap<>(INIT_LIST_SIZE);

    private HandleTodayConsumptionFromDubai() {
        ObtainTodayDetectDataFromDubai instance = ObtainTodayDetectDataFromDubai.getInstance();
        if (instance == null) {
            return;
        }
        List<HourlyComponentBattery> batteryInToday = instance.getHourlyComponentBatteryInToday();
        handleBatteryDropFromDatabase(batteryInToday);
    }

    /**
     * getInstance
     *
     * @return HandleTodayConsumptionFromDubai
     */
    public static HandleTodayConsumptionFromDubai getInstance() {
        // Each call builds a fresh object and re-reads today's rows, so nothing is cached between
        // calls.
        return new HandleTodayConsumptionFromDubai();
    }

    /**
     * get battery discharge from database
     *
     * @param batteryInToday List<HourlyComponentBattery>
     */
    private void handleBatteryDropFromDatabase(List<HourlyComponentBattery> batteryInToday) {
        if (NullUtil.isNull(batteryInToday)) {
            return;
        }
        for (HourlyComponentBattery hourlyComponentBattery : batteryInToday) {
            if (hourlyComponentBattery == null) {
                continue;
            }
            storeDayBatteryDischargeGasGauge(hourlyComponentBattery);
        }
    }

    /**
     * storeDayBatteryDischargeGasGauge
     *
     * @param hourlyComponentBattery HourlyComponentBattery
     */
    private void storeDayBatteryDischargeGasGauge(HourlyComponentBattery hourlyComponentBattery) {
        // The target pattern drops minutes and seconds. Two rows within the same hour therefore
        // map to one key, and the later row in list order overwrites the earlier one.
        String hour = DateUtil.formatDate(hourlyComponentBattery.getFormattedTimestamp(),
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH");
        // Example: a screen-on gauge of 30 and a screen-off gauge of 12 store 42 for that hour.
        int gasGauge = hourlyComponentBattery.getDischargeScreenOnGasGauege() +
                hourlyComponentBattery.getDischargeScreenOffGasGauege();
        mBatteryDischargeGasGauge.put(hour, gasGauge);
    }

    /**
     * get hour and battery discharge
     *
     * @return Map<String, Integer>
     */
    public Map<String, Integer> getBatteryDropToday() {
        if (NullUtil.isNull(mBatteryDischargeGasGauge)) {
            return Collections.emptyMap();
        }
        // Returns the live field, not a copy, so any change the caller makes shows up in this
        // object.
        return mBatteryDischargeGasGauge;
    }
}
