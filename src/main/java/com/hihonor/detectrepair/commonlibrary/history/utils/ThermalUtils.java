/*
 * Supplies per-hour battery consumption for temperature chart entries and picks the file-system
 * locations of the thermal trace databases. setConsumptionInfo gets an hour's battery drop through
 * a static per-day cache that is filled on the first request for a date from
 * HandleConsumptionFromDubai and is never cleared, so later calls for that date reuse the first
 * result. getTodayDatabase and getHistoryDatabase prefer the sece copies when they exist on disk
 * and otherwise fall back to fixed paths.
 */
package com.hihonor.detectrepair.commonlibrary.history.utils;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.HandleConsumptionFromDubai;
import com.hihonor.detectrepair.commonlibrary.history.model.TemperatureInfo;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Tools for thermal usage
 */
public class ThermalUtils {
    private static final double ANDROID_VERSION_OREO = 8.0;
    /**
     * Initial capacity of the day cache below.
     */
    private static final int DEFAULT_MAP_SIZE = 10;
    private static final String TAG = "ThermalUtils";
    private static final String THERMAL_SECE_HISTORY = "/data/user/0/com.hihonor.powergenie/databases/secethermal";
    /**
     * The today database lives inside the history directory, so both getters share the same sece
     * root.
     */
    private static final String THERMAL_SECE_TODAY = THERMAL_SECE_HISTORY + "/thermal_trace_sece.db";

    public static final int WEEK_MAX_TEMP_THRESHOLD = 35;
    /**
     * Keyed by a "yyyy-MM-dd" date string; each value maps an hour string to a consumption string
     * for that day.
     */
    private static Map<String, Map<String, String>> sWeekConsumptionValueMap = new HashMap<>(DEFAULT_MAP_SIZE);

    private ThermalUtils() {
    }

    /**
     * Set consumption data
     *
     * @param tempByHour class instance of temperature info by hour
     * @param dateTimeStr time string with date and time
     * @param format date time format
     * @param context context
     * @param version the version of system
     */
    public static void setConsumptionInfo(TemperatureInfo.TempChartByHour tempByHour, String dateTimeStr,
        String format, Context context, int version) {
        // Null inputs leave tempByHour untouched.
        if (NullUtil.isNull(context) || NullUtil.isNull(tempByHour) || NullUtil.isNull(dateTimeStr)) {
            return;
        }
        int consumption = getConsumptionByHour(dateTimeStr, format, context, version);
        // Zero stands for no data or a parse failure, so the existing consumption on tempByHour is
        // kept instead of being overwritten with 0.
        if (consumption != 0) {
            tempByHour.setConsumption(consumption);
        }
    }

    private static int getConsumptionByHour(String dateTimeStr, String format, Context context, int version) {
        if (NullUtil.isNull(dateTimeStr) || NullUtil.isNull(context) || NullUtil.isNull(version)) {
            return 0;
        }
        // This hour string is the key into the day's map; if none can be derived, 0 is returned.
        String hourStr = DateUtil.getHourString(dateTimeStr, format);
        if (NullUtil.isNull(hourStr)) {
            return 0;
        }
        // convert string like '2020-05-20 19:20:41' to formatted string。
        String dateStr = DateUtil.formatDate(dateTimeStr, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        Map<String, String> consumptionInfo;
        // A hit can return a null map if the first lookup for that date found nothing; HashMap
        // keeps the null entry, so that date is not queried again.
        if (sWeekConsumptionValueMap.containsKey(dateStr)) {
            consumptionInfo = sWeekConsumptionValueMap.get(dateStr);
        } else {
            // update map every different dateStr
            consumptionInfo = getBatteryDropByDay(dateStr, "yyyy-MM-dd", context, version);
            sWeekConsumptionValueMap.put(dateStr, consumptionInfo);
        }
        if (NullUtil.isNull(consumptionInfo)) {
            return 0;
        }
        // For example, "2020-05-20 19:20:41" selects the day map for "2020-05-20" and then the
        // entry keyed by the hour string DateUtil.getHourString produced.
        String consumptionStr = consumptionInfo.get(hourStr);
        if (NullUtil.isNull(consumptionStr)) {
            return 0;
        } else {
            int consumption = 0;
            try {
                // A non-numeric value is logged and treated as 0, which setConsumptionInfo then
                // ignores.
                consumption = Integer.parseInt(consumptionStr);
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException");
            }
            return consumption;
        }
    }

    private static Map<String, String> getBatteryDropByDay(String dateStr, String targetFormat, Context context,
        int version) {
        // The version argument is not passed on; the lookup depends only on the date and its
        // format.
        return HandleConsumptionFromDubai.getInstance(context).getBatteryDropByDay(dateStr, targetFormat);
    }

    /**
     * 当天数据库读取
     *
     * @return 数据库的路径
     */
    public static String getTodayDatabase() {
        // Default for user 0, kept when there is no sece database and the device is not in repair
        // mode.
        String database = "/data/user_de/0/com.hihonor.powergenie/databases/thermal_trace.db";
        try {
            // A sece database file, when present, wins over both user_de paths.
            File file = new File(THERMAL_SECE_TODAY);
            if (file.exists()) {
                Log.i(TAG, "use sece thermal today database");
                return THERMAL_SECE_TODAY;
            }
            // Repair mode reads the copy under user 127 instead of user 0.
            database = CommonUtils.isRepairMode()
                ? "/data/user_de/127/com.hihonor.powergenie/databases/thermal_trace.db" : database;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "getTodayDatabase failed " + e.getMessage());
            database = "/data/user_de/0/com.hihonor.powergenie/databases/thermal_trace.db";
        }
        return database;
    }

    /**
     * 历史数据库读取
     *
     * @return 数据库的路径
     */
    public static String getHistoryDatabase() {
        // Returns a directory rather than a database file: the sece history folder when it exists,
        // otherwise /data/log/thermal.
        File file = new File(THERMAL_SECE_HISTORY);
        if (file.exists()) {
            Log.i(TAG, "use sece thermal history database");
            return THERMAL_SECE_HISTORY;
        }
        return "/data/log/thermal";
    }
}
