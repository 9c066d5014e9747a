/*
 * Static helpers shared by the consumption analysis. They convert millisecond sums to whole
 * minutes and energy sums to the values labelled mAh. They pick the latest day whose minutes
 * exceed a threshold read from ThresholdParse. They test whether a time lies in an inclusive range
 * or in the first six hours of its day, and strip leading zeros from an hour string. Every helper
 * rejects null input with an empty or false result rather than throwing.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.consumption.analiyze;

import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonbase.utils.DubaiHiViewUtils;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.consumption.ThresholdParse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据整理工具集合
 *
 */
public class RearrangeUtils {

    private static final String TAG = "RearrangeUtils";

    private static final int DEFAULT_SIZE = 1;
    /**
     * Milliseconds per minute; convertMin divides by it.
     */
    private static final int CONVERTED_MIN_VALUE = 60 * 1000;
    /**
     * convertEnergyMah divides raw energy sums by 3600 to get the values it labels mAh.
     */
    private static final int CONVERTED_MAH_VALUE = 60 * 60;
    /**
     * Six hours in milliseconds (21,600,000), added to a day's start to bound the isBeforeDawn
     * window.
     */
    private static final int ADD_SIX_HOUR_VALUE = 60 * 60 * 6 * 1000;

    private static final String STRING_EMPTY = "";

    private RearrangeUtils() {
    }

    /**
     * 获取异常数据
     *
     * @param key       项目名称
     * @param durations 按天统计的时长
     * @return 异常数据
     */
    public static List<String> getExceptionData(String key, Map<String, Integer> durations) {
        // Thresholds live under group "service_suggestion" with the feature key. A missing entry
        // yields an empty list instead of a default threshold.
        if (NullUtil.isNull(key) || NullUtil.isNull(durations)) {
            return Collections.emptyList();
        }

        ThresholdParse thresholdParse = ThresholdParse.getInstance();
        boolean isHas = thresholdParse.isHas("service_suggestion", key);
        if (!isHas) {
            Log.e(TAG, "threshold is not obtain from fault tree.");
            return Collections.emptyList();
        }

        int threshold = thresholdParse.getThreshold("service_suggestion", key);
        return getExceptionDate(threshold, durations);
    }

    /**
     * Returns a list holding at most one day: among days whose minutes are strictly greater than
     * the threshold, the one whose key parses latest. Example with threshold 30 and days A=45,
     * B=20, C=60 where C is later than A: B is skipped and [C] is returned.
     */
    private static List<String> getExceptionDate(int threshold, Map<String, Integer> durations) {
        if (NullUtil.isNull(durations)) {
            return Collections.emptyList();
        }

        String nowDate = STRING_EMPTY;
        for (Map.Entry<String, Integer> date : durations.entrySet()) {
            // A value equal to the threshold is not an exception.
            if (date.getValue() <= threshold) {
                continue;
            }

            long oneDate = DateUtil.dateStr2Lng(date.getKey(), "yyyy-MM-dd");
            long getDate = DateUtil.dateStr2Lng(nowDate, "yyyy-MM-dd");
            if (oneDate > getDate) {
                nowDate = date.getKey();
            }
        }

        List<String> exceptionDate = new ArrayList<>(DEFAULT_SIZE);
        // nowDate stays empty when no day qualified, which gives an empty list.
        if (!NullUtil.isNull(nowDate)) {
            exceptionDate.add(nowDate);
        }
        return exceptionDate;
    }

    /**
     * 转换为时长按分钟计算
     *
     * @param durations 毫秒
     * @return 分钟
     */
    public static Map<String, Integer> convertDurationMin(Map<String, Long> durations) {
        // Always returns a fresh map, empty for null input, so callers never get null back.
        Map<String, Integer> convertedDuration = new HashMap<>(16);
        if (NullUtil.isNull(durations)) {
            return convertedDuration;
        }

        for (Map.Entry<String, Long> duration : durations.entrySet()) {
            convertedDuration.put(duration.getKey(), convertMin(duration.getValue()));
        }
        return convertedDuration;
    }

    /**
     * 转换为能耗按mAh计算
     *
     * @param energys 能耗
     * @return mAh
     */
    public static Map<String, Long> convertEnergyMah(Map<String, Long> energys) {
        Map<String, Long> convertedEnergy = new HashMap<>(16);
        if (NullUtil.isNull(energys)) {
            return convertedEnergy;
        }

        for (Map.Entry<String, Long> energy : energys.entrySet()) {
            // Integer division drops the remainder, e.g. 7199 becomes 1.
            long mah = energy.getValue() / CONVERTED_MAH_VALUE;
            convertedEnergy.put(energy.getKey(), mah);
        }
        return convertedEnergy;
    }

    /**
     * 转换为分钟
     *
     * @param value 毫秒
     * @return 分钟
     */
    public static int convertMin(long value) {
        // The cast binds before the division, so value is narrowed to int and then divided.
        // Example: 150,000 ms gives 2 minutes, remainder dropped.
        return (int) value / CONVERTED_MIN_VALUE;
    }

    /**
     * 时间是否为在时间范围内
     *
     * @param time       时间
     * @param timeSlotS  开始时间
     * @param timeSlotE  结束时间
     * @return 在时间范围内返回true, 否则false
     */
    public static boolean isDurationRange(String time, String timeSlotS, String timeSlotE) {
        // Parses all three strings with the full date-time pattern and defers to the numeric
        // overload, so both ends of the range are inclusive.
        if (NullUtil.isNull(time) || NullUtil.isNull(timeSlotS) || NullUtil.isNull(timeSlotE)) {
            return false;
        }

        long longTime = DateUtil.dateStr2Lng(time, "yyyy-MM-dd HH:mm:ss");
        long longTimeStart = DateUtil.dateStr2Lng(timeSlotS, "yyyy-MM-dd HH:mm:ss");
        long longTimeEnd = DateUtil.dateStr2Lng(timeSlotE, "yyyy-MM-dd HH:mm:ss");
        return isDurationRange(longTime, longTimeStart, longTimeEnd);
    }

    /**
     * 是否为凌晨
     *
     * @param time 时间
     * @return boolean
     */
    public static boolean isBeforeDawn(String time) {
        // True when time falls between the start of its day key and six hours later, both
        // inclusive. Example: 05:59:59 and 06:00:00 give true, 06:00:01 gives false. This uses
        // dateStrToLong, unlike the dateStr2Lng used elsewhere in this class.
        if (NullUtil.isNull(time)) {
            return false;
        }

        long longTimeStart = DateUtil.dateStrToLong(time, "yyyy-MM-dd HH:mm:ss");
        long longTime = DateUtil.dateStrToLong(DubaiHiViewUtils.dateForIndexByDay(time),
                "yyyy-MM-dd");
        long longTimeEnd = longTime + ADD_SIX_HOUR_VALUE;
        return isDurationRange(longTimeStart, longTime, longTimeEnd);
    }

    /**
     * 获取小时整数转化为String值
     *
     * @param hour 数据库中大小时
     * @return 小时整数转化为String值
     */
    public static String getHourIntString(String hour) {
        // Non-digit or null input gives an empty string. parseInt drops leading zeros, so "07"
        // becomes "7". A digit string too long for int throws NumberFormatException, which leaves
        // the builder empty and so also returns an empty string.
        if (NullUtil.isNull(hour) || !TextUtils.isDigitsOnly(hour)) {
            Log.e(TAG, "hour is null or digit : " + hour);
            return STRING_EMPTY;
        }

        StringBuilder hourS = new StringBuilder();
        try {
            hourS.append(Integer.parseInt(hour.trim()));
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        return hourS.toString();
    }

    /**
     * 时间是否为在时间范围内
     *
     * @param time       时间戳
     * @param timeSlotS  开始时间
     * @param timeSlotE  结束时间
     * @return 在时间范围内返回true, 否则false
     */
    public static boolean isDurationRange(long time, long timeSlotS, long timeSlotE) {
        // An inverted range matches nothing; otherwise both bounds are inclusive.
        if (timeSlotS > timeSlotE) {
            return false;
        }

        if (time < timeSlotS) {
            return false;
        }

        return time <= timeSlotE;
    }
}
