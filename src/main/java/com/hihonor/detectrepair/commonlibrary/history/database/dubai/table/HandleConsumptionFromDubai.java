package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Battery consumption per hour of a day of the last week, from the hourly battery rows of the
 * power stats: screen-on plus screen-off gas gauge discharge, the later row of an hour replacing
 * the earlier one, as HandleTodayConsumptionFromDubai does for today.
 */
public class HandleConsumptionFromDubai {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final int INIT_MAP_SIZE = 24;

    private final Context mContext;

    private HandleConsumptionFromDubai(Context context) {
        mContext = context;
    }

    /**
     * Gets an instance.
     *
     * @param context context
     * @return the instance
     */
    public static HandleConsumptionFromDubai getInstance(Context context) {
        return new HandleConsumptionFromDubai(context);
    }

    /**
     * Consumption per hour of one day.
     *
     * @param date the day
     * @param format format of date
     * @return hour ("HH", as DateUtil.getHourString gives it) to consumption as integer text
     */
    public Map<String, String> getBatteryDropByDay(String date, String format) {
        Map<String, String> dropByHour = new HashMap<>(INIT_MAP_SIZE);
        String day = DateUtil.formatDate(date, format, "yyyy-MM-dd");
        for (HourlyComponentBattery row
                : ObtainChartDataFromDubai.getInstance(mContext).getHourlyComponentBatteryWeekList()) {
            String time = row.getFormattedTimestamp();
            if (time == null || day == null || !time.startsWith(day)) {
                continue;
            }
            int gasGauge = row.getDischargeScreenOnGasGauege() + row.getDischargeScreenOffGasGauege();
            dropByHour.put(DateUtil.getHourString(time, DATE_FORMAT), String.valueOf(gasGauge));
        }
        return dropByHour;
    }
}
