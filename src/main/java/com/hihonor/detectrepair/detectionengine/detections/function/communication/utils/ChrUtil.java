/*
 * Helpers for reading the repair-helper database and turning its stored timestamps into query
 * start times. openHwRepairHelperDb finds a readable copy of the database in one of three log
 * directories and returns an opened DbUtil or null. The timestamp methods read a key through that
 * handle and derive a start time in yyyyMMddHHmmss form, bounded to the last 60 days. They return
 * "0" when there is no handle or no stored value. format shortens a yyyyMMdd date to month and day
 * for display.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.utils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.io.File;

/**
 * this class is to get tool of database
 */
public class ChrUtil {
    private static final String TAG = "ChrUtil";
    public static final String TABLE_CALL = "Call";
    public static final int MONITOR_DAYS = 7;
    public static final int DAYS_TO_CHECK = 15;
    public static final int TWO_MONTHS_TO_CHECK = 60;
    private static final String TIME_STAMP_ZERO_STR = "0";
    private static final String DATE_FORMATE_STR = "yyyy/";
    private static final String DATABASE_NAME = "HnRepairHelper.db";
    private static final String DATABASE_PATH = "/log/chr/";
    private static final String DBPATH_OTHER = "/log/log/Database/";
    private static final String DATABASE_PATH_MAGIC8 = "/log/Database/";

    private ChrUtil() {}

    public static String format(String value) {
        // Reformats yyyyMMdd as yyyy/MM/dd, then drops the five-character "yyyy/" prefix, leaving
        // MM/dd; if the reformat gives null or a string too short to cut, the input is returned
        // unchanged.
        String time = DateUtil.formatDate(value, "yyyyMMdd", "yyyy/MM/dd");
        if (!NullUtil.isNull(time) && time.length() >= 5) {
            return time.substring(5);
        }
        return value;
    }

    /**
     * return the start time Stamp of db, if Stamp is null return "0"
     * 
     * @param dbUtil db
     * @param rv table key
     * @param defaultDays days
     * @param dateFormat date
     * @return start end of time
     */
    public static String getStartTimeStamp(
                        DbUtil dbUtil, String rv, int defaultDays, String dateFormat) {
        if (dbUtil == null) {
            Log.d(TAG, "db is null");
            return TIME_STAMP_ZERO_STR;
        }
        // The null default means a missing key is treated the same as an empty value and yields
        // "0".
        String timeStamp = dbUtil.getString(rv, null);

        if (NullUtil.isNull(timeStamp)) {
            Log.d(TAG, "[getStartTimeStamp] no TimeStamp received.");
            return TIME_STAMP_ZERO_STR;
        }
        // Steps back defaultDays from the stored timestamp rather than from now, using the
        // caller's dateFormat.
        String startTime = DateUtil.getDateBefore(defaultDays, timeStamp, dateFormat);
        return getStartTimeString(defaultDays, dateFormat, startTime);
    }

    private static String getStartTimeString(int defaultDays, String dateFormat, String st) {
        String startTime = st;
        // An hour-precision yyyyMMddHH result is widened to yyyyMMddHHmmss so that it matches the
        // full format used by the 60-day bound below.
        if ("yyyyMMddHH".equals(dateFormat)) {
            startTime = DateUtil.formatDate(startTime, dateFormat, "yyyyMMddHHmmss");
        }
        if (NullUtil.isNull(startTime)) {
            // When no start could be derived, including when getStartFromCurrent passes null, the
            // start is taken defaultDays back from the current day.
            startTime = DateUtil.getDaysAgoStart(defaultDays, "yyyyMMddHHmmss");
        }
        // start time is never earlier than two months ago
        String dayToCheck2Month =
                DateUtil.getDateBefore( TWO_MONTHS_TO_CHECK,
                        DateUtil.getCurrentDateString("yyyyMMddHHmmss"),
                        "yyyyMMddHHmmss");
        // The clamp runs after the fallback, so a start further back than 60 days is cut to the
        // 60-day bound whether it came from the stored timestamp or from the fallback.
        if (DateUtil.isAfter(dayToCheck2Month,startTime, "yyyyMMddHHmmss")) {
            startTime = dayToCheck2Month;
        }
        // Ensures callers receive "0" rather than null if the date helpers produce nothing.
        if (NullUtil.isNull(startTime)) {
            startTime = TIME_STAMP_ZERO_STR;
        }
        return startTime;
    }

    /**
     * return the start time Stamp counted from the current time
     * 
     * @param dbUtil db
     * @param rvcTable table key
     * @param defaultDays default days
     * @param dateFormat date
     * @return return start timestamp
     */
    public static String getStartFromCurrent(
                        DbUtil dbUtil, String rvcTable, int defaultDays, String dateFormat) {
        if (dbUtil == null) {
            Log.d(TAG, "db is null");
            return TIME_STAMP_ZERO_STR;
        }
        // The stored value is only checked for presence; unlike getStartTimeStamp, its contents do
        // not affect the result.
        String timeStamp = dbUtil.getString(rvcTable, null);

        if (NullUtil.isNull(timeStamp)) {
            Log.d(TAG, "[getStartFromCurrent] no TimeStamp received.");
            return TIME_STAMP_ZERO_STR;
        }
        // Passing null forces getStartTimeString into its fallback, so the start is counted from
        // the current time.
        return getStartTimeString(defaultDays, dateFormat, null);
    }

    public static String getStartTimeStamp(DbUtil dbUtil, String logmonitor, int monitorDays) {
        // Uses the full seconds format, so the hour-widening step in getStartTimeString never
        // applies here.
        return getStartTimeStamp(dbUtil, logmonitor, monitorDays, "yyyyMMddHHmmss");
    }

    /**
     * open the first readable repair helper db
     *
     * @return db
     */
    public static DbUtil openHwRepairHelperDb() {
        // Candidates are tried in a fixed order: /log/log/Database/, then /log/Database/, then
        // /log/chr/; the first that exists and is readable is used, and later ones are not
        // checked.
        String dbPath = DBPATH_OTHER + DATABASE_NAME;
        if (!isFileExists(dbPath)) {
            Log.i(TAG, dbPath + " not exist!");
            dbPath = DATABASE_PATH_MAGIC8 + DATABASE_NAME;
        }

        if (!isFileExists(dbPath)) {
            Log.i(TAG, dbPath + " not exist!");
            dbPath = DATABASE_PATH + DATABASE_NAME;
        }

        if (!isFileExists(dbPath)) {
            Log.i(TAG, dbPath + " not exist!");
            return null;
        }

        DbUtil dbUtil = new DbUtil(dbPath);
        // A file that exists but fails to open also yields null, which the timestamp methods turn
        // into "0".
        if (!dbUtil.isOpenDb()) {
            return null;
        }
        return dbUtil;
    }

    /**
     * file exists and can be read
     *
     * @param filePath db file path
     * @return boolean
     */
    public static boolean isFileExists(String filePath) {
        File filePathExits = new File(filePath);
        // Both checks must pass, so an existing but unreadable file counts as absent; the log
        // below records which check failed.
        if (filePathExits.exists() && filePathExits.canRead()) {
            return true;
        }
        Log.i(TAG,
                "File of isFileExists() exists: " + filePathExits.exists()
                        + ", file can read: " + filePathExits.canRead());
        return false;
    }
}
