/*
 * Static helpers that find log files and cut date-time strings into day and hour pieces for
 * display. getFileList walks a directory, optionally into subdirectories, collecting lower-cased
 * canonical paths of files whose names contain a case-insensitive substring. The slicing helpers
 * cut at fixed positions defined by DateUtil, formatDate and formatDateForGps convert to
 * yyyy/MM/dd with the former then dropping the year, and doubleRate rounds to two decimals.
 */
package com.hihonor.detectrepair.commonbase.utils;

import android.util.Log;

import androidx.annotation.NonNull;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DubaiHiViewUtils {

    /**
     * Returned by doubleRate for a negative or unparsable input.
     */
    private static final int DEFAULT_VALUE = -1;

    private static final String STRING_NULL = "";

    public static final String KEY_PKGNAME = "appName";

    public static final int START_HOUR = 1;

    public static final int MONITOR_HOURS = 24;

    public static final String KEY_CURRENT = "current";

    private static final String TAG = "dubaiHiviewUtils";

    private static final String PATTERN_FORMAT = "0.00";

    private static final int INIT_LIST_SIZE = 30;

    private static final String STRING_DIVISION = "/";

    private static final String YEAR_FORMAT = "yyyy";

    private DubaiHiViewUtils() {
    }

    /**
     * A missing or unreadable directory gives an empty list. An IO error on a subdirectory skips
     * only that subdirectory, but one on a matching file returns the partial list at once,
     * skipping the remaining entries.
     */
    public static List<String> getFileList(
            @NonNull String testPhaseDirPath, String condition, boolean isIterative) {
        File hilogdir = new File(testPhaseDirPath);

        File[] files = hilogdir.listFiles();
        List<String> filesList = new ArrayList<>(INIT_LIST_SIZE);
        String filePath;
        if (files == null) {
            Log.e(TAG, "condition is " + condition + ", IsIterative is " + isIterative);
            return filesList;
        }
        // Entries follow the order returned by listFiles, which is not guaranteed, so callers
        // should not rely on list order.
        for (File currentFile : files) {
            if (currentFile.isDirectory()) {
                // 递归查找子目录
                if (isIterative) {
                    List<String> iterativeFilePath;
                    try {
                        iterativeFilePath =
                                getFileList(currentFile.getCanonicalPath(), condition, isIterative);
                    } catch (IOException e) {
                        Log.e(TAG, "get dir file list error in iterative!");
                        continue;
                    }
                    if (!NullUtil.isNull(iterativeFilePath)) {
                        filesList.addAll(iterativeFilePath);
                    }
                }
            } else {
                // 文件名不区分大小写
                filePath = currentFile.getName();
                // Both sides are lower-cased, e.g. condition "Power" matches "app_power_log.txt";
                // returned paths are lower-cased too.
                if (filePath.toLowerCase(Locale.getDefault())
                        .contains(condition.toLowerCase(Locale.getDefault()))) {
                    try {
                        filesList.add(currentFile.getCanonicalPath().toLowerCase(Locale.getDefault()));
                    } catch (IOException e) {
                        Log.e(TAG, "get file name path error!");
                        return filesList;
                    }
                }
            }
        }
        return filesList;
    }

    /**
     * 按天返回对应的日期值
     *
     * @param item
     * @return 日期值
     */
    public static String dateForIndexByDay(String item) {
        String showOnchart = STRING_NULL;
        // Returns the trimmed prefix up to DateUtil.DATE_END_IDX; null or shorter input gives an
        // empty string.
        if (item != null && item.length() >= DateUtil.DATE_END_IDX) {
            showOnchart = item.substring(0, DateUtil.DATE_END_IDX).trim();
        }
        return showOnchart;
    }

    /**
     * 根据es日期字段和初始化的时间显示list，输出es日期字段的小时字段
     *
     * @param item
     * @return 小时字段
     */
    public static String getHour(String item) {
        String existHours = STRING_NULL;
        if (NullUtil.isNull(item)) {
            return existHours;
        }
        // Needs at least HOUR_END_IDX characters and returns the trimmed text between DATE_END_IDX
        // and HOUR_END_IDX.
        if (item.length() >= DateUtil.HOUR_END_IDX) {
            existHours = item.substring(DateUtil.DATE_END_IDX, DateUtil.HOUR_END_IDX).trim();
        }
        return existHours;
    }

    /**
     * 返回对应的小时值
     *
     * @param item
     * @return 小时值
     */
    public static String dateForIndexByHour(String item) {
        String showOnchart = STRING_NULL;
        if (NullUtil.isNull(item)) {
            return showOnchart;
        }
        // Same cut as dateForIndexByDay but up to HOUR_END_IDX, keeping the hour part.
        if (item.length() >= DateUtil.HOUR_END_IDX) {
            showOnchart = item.substring(0, DateUtil.HOUR_END_IDX).trim();
        }
        return showOnchart;
    }

    /**
     * 返回对应的日期值
     *
     * @param item
     * @param lenth
     * @return 日期值
     */
    public static String dateForIndexByDay(String item, int lenth) {
        String showOnchart = STRING_NULL;
        // Input shorter than lenth gives an empty string rather than a shorter prefix.
        if (item != null && item.length() >= lenth) {
            showOnchart = item.substring(0, lenth).trim();
        }
        return showOnchart;
    }

    public static String dateForShow(String item) {
        String showOnchart = STRING_NULL;
        // Starts at DateUtil.START_IDX instead of 0, so a leading part is dropped as well.
        if (item != null && item.length() >= DateUtil.DATE_END_IDX) {
            showOnchart = item.substring(DateUtil.START_IDX, DateUtil.DATE_END_IDX).trim();
        }
        return showOnchart;
    }

    /**
     * 对input date重排日期格式, 分割线改为/，并去掉年份
     *
     * @param inputDate
     * @param srcFormat
     * @return 格式化后的日期
     */
    public static String formatDate(String inputDate, String srcFormat) {
        if (NullUtil.isNull(inputDate)) {
            return STRING_NULL;
        }

        // Converts through DateUtil only when srcFormat differs; substring(5) then drops the
        // "yyyy/" part, so a yyyy/MM/dd string becomes MM/dd, and input shorter than 5 characters
        // is logged and returned unchanged.
        if (!"yyyy/MM/dd".equals(srcFormat)) {
            inputDate = DateUtil.formatDate(inputDate, srcFormat, "yyyy/MM/dd");
        }

        // yyyy/mm/dd
        try {
            inputDate = inputDate.substring(5);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "IndexOutOfBoundsException");
        }

        return inputDate;
    }

    /**
     * 对input date重排日期格式, 分割线改为/
     *
     * @param inputDate
     * @param srcFormat
     * @return 格式化后的日期
     */
    public static String formatDateForGps(String inputDate, String srcFormat) {
        if (NullUtil.isNull(inputDate)) {
            return STRING_NULL;
        }

        // Same conversion as formatDate but the year is kept.
        if (!"yyyy/MM/dd".equals(srcFormat)) {
            inputDate = DateUtil.formatDate(inputDate, srcFormat, "yyyy/MM/dd");
        }

        return inputDate;
    }

    /**
     * Formats with "0.00" and parses back, e.g. 3.14159 becomes 3.14 and 0.125 becomes 0.12 under
     * the default half-even rounding. Where the default locale writes a comma decimal separator
     * the parse fails and -1 is returned.
     */
    public static double doubleRate(double valueInput) {
        if (valueInput < 0) {
            return DEFAULT_VALUE;
        }
        DecimalFormat decimalFormat = new DecimalFormat(PATTERN_FORMAT);
        double value = DEFAULT_VALUE;
        try {
            value = Double.parseDouble(decimalFormat.format(valueInput));
        } catch (ArithmeticException e) {
            Log.e(TAG, "ArithmeticException");
        } catch (NumberFormatException e2) {
            Log.e(TAG, "NumberFormatException");
        }
        return value;
    }
}
