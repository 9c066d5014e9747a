package com.hihonor.detectrepair.commonlibrary.utils;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers: conversions between date strings, Date objects and milliseconds.
 */
public final class DateUtil {
    /**
     * Start of the month in a "yyyy/MM/dd" or "yyyy-MM-dd" string.
     */
    public static final int START_IDX = 5;

    /**
     * End of the date part in a "yyyy-MM-dd HH:mm:ss" string.
     */
    public static final int DATE_END_IDX = 10;

    /**
     * End of the hour part in a "yyyy-MM-dd HH:mm:ss" string.
     */
    public static final int HOUR_END_IDX = 13;

    private static final String TAG = "DateUtil";

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String HOUR_FORMAT = "HH";

    private static final String MIDNIGHT_HOUR = "24";

    private static final String WEEK_FORMAT = "EEE";

    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static final long ONE_MINUTE_MILLIS = 60L * 1000;

    private DateUtil() {
    }

    /**
     * Converts a date string from one format to another.
     *
     * @param date    date string
     * @param fromFmt format of date
     * @param toFmt   wanted format
     * @return the converted string, "" when date can't be parsed
     */
    public static String formatDate(String date, String fromFmt, String toFmt) {
        Date parsed = stringToDate(date, fromFmt);
        if (parsed == null) {
            return "";
        }
        return format(parsed, toFmt);
    }

    /**
     * Gets the current time as "yyyy-MM-dd HH:mm:ss".
     *
     * @return current time string
     */
    public static String getCurrentDateString() {
        return getCurrentDateString(DEFAULT_FORMAT);
    }

    /**
     * Gets the current time in the given format.
     *
     * @param fmt format
     * @return current time string
     */
    public static String getCurrentDateString(String fmt) {
        return format(new Date(), fmt);
    }

    /**
     * Converts a date string to milliseconds.
     *
     * @param date date string, may be null
     * @param fmt  format of date
     * @return milliseconds since the epoch, 0 when date is null or can't be parsed
     */
    public static long dateStr2Lng(String date, String fmt) {
        Date parsed = stringToDate(date, fmt);
        return parsed == null ? 0L : parsed.getTime();
    }

    /**
     * Converts a date string to milliseconds.
     *
     * @param date date string
     * @param fmt  format of date
     * @return milliseconds since the epoch, 0 when date can't be parsed
     */
    public static long dateStrToLong(String date, String fmt) {
        return dateStr2Lng(date, fmt);
    }

    /**
     * Turns a midnight time into hour 24 of the day before, so that a row written at
     * 00:00 is counted as the last hour of the previous day:
     * "2020-05-21 00:00:05" gives "2020-05-20 24:00:05".
     *
     * @param time midnight time
     * @param fmt  format of time, with an "HH" part
     * @return the time of the day before at hour 24, or time itself when it can't be parsed
     */
    public static String zeroTo24(String time, String fmt) {
        Date parsed = stringToDate(time, fmt);
        int hourIdx = fmt == null ? -1 : fmt.indexOf(HOUR_FORMAT);
        if (parsed == null || hourIdx < 0) {
            return time;
        }
        String dayBefore = format(addDay(parsed, -1), fmt);
        return dayBefore.substring(0, hourIdx) + MIDNIGHT_HOUR + dayBefore.substring(hourIdx + HOUR_FORMAT.length());
    }

    /**
     * Gets the hour ("HH") of a time.
     *
     * @param dateTime time string
     * @param fmt      format of dateTime
     * @return two-digit hour, "" when dateTime can't be parsed
     */
    public static String getHourString(String dateTime, String fmt) {
        return formatDate(dateTime, fmt, HOUR_FORMAT);
    }

    /**
     * Gets the time the given number of days ago as "yyyy-MM-dd HH:mm:ss".
     *
     * @param days number of days
     * @return time string
     */
    public static String getDaysAgo(int days) {
        return getDaysAgo(days, DEFAULT_FORMAT);
    }

    /**
     * Gets the time the given number of days ago.
     *
     * @param days number of days
     * @param fmt  format
     * @return time string
     */
    public static String getDaysAgo(int days, String fmt) {
        return format(addDay(new Date(), -days), fmt);
    }

    /**
     * Gets the start (00:00:00) of the day the given number of days ago.
     *
     * @param days number of days
     * @param fmt  format
     * @return time string
     */
    public static String getDaysAgoStart(int days, String fmt) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return format(calendar.getTime(), fmt);
    }

    /**
     * Gets the time the given number of days before a date.
     *
     * @param days number of days
     * @param date date string
     * @param fmt  format of date and of the result
     * @return time string, "" when date can't be parsed
     */
    public static String getDateBefore(int days, String date, String fmt) {
        Date parsed = stringToDate(date, fmt);
        if (parsed == null) {
            return "";
        }
        return format(addDay(parsed, -days), fmt);
    }

    /**
     * Adds hours to a "yyyyMMddHHmmss" time.
     *
     * @param time  time string
     * @param hours hours to add
     * @return time string, "" when time can't be parsed
     */
    public static String addHourString(String time, int hours) {
        String fmt = "yyyyMMddHHmmss";
        Date parsed = stringToDate(time, fmt);
        if (parsed == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return format(calendar.getTime(), fmt);
    }

    /**
     * Gets the number of whole days from the second date to the first.
     *
     * @param date       later date
     * @param dateBefore earlier date
     * @param fmt        format of both
     * @return days between them
     */
    public static long getDayDiff(String date, String dateBefore, String fmt) {
        return (dateStr2Lng(date, fmt) - dateStr2Lng(dateBefore, fmt)) / ONE_DAY_MILLIS;
    }

    /**
     * Tells whether the first time is after the second.
     *
     * @param time      time string
     * @param otherTime time string
     * @param fmt       format of both
     * @return true when time is after otherTime
     */
    public static boolean isAfter(String time, String otherTime, String fmt) {
        return dateStr2Lng(time, fmt) > dateStr2Lng(otherTime, fmt);
    }

    /**
     * Tells whether a past time lies within the given number of days before now.
     *
     * @param now  current time in milliseconds
     * @param then past time in milliseconds
     * @param days number of days
     * @return true when then is after now minus days
     */
    public static boolean isAfterInCertainDays(long now, long then, int days) {
        return then > now - days * ONE_DAY_MILLIS;
    }

    /**
     * Gets the minutes from the first time to the second.
     *
     * @param startTime start time
     * @param startFmt  format of startTime
     * @param endTime   end time
     * @param endFmt    format of endTime
     * @return minutes between them
     */
    public static int getTimeDiffToMin(String startTime, String startFmt, String endTime, String endFmt) {
        return (int) ((dateStr2Lng(endTime, endFmt) - dateStr2Lng(startTime, startFmt)) / ONE_MINUTE_MILLIS);
    }

    /**
     * Formats milliseconds as "yyyy-MM-dd HH:mm:ss".
     *
     * @param millis milliseconds since the epoch
     * @return time string, "" when millis is null
     */
    public static String getDateString(Long millis) {
        if (millis == null) {
            return "";
        }
        return format(new Date(millis), DEFAULT_FORMAT);
    }

    /**
     * Parses a date string.
     *
     * @param date date string
     * @param fmt  format of date
     * @return the date, null when date can't be parsed
     */
    public static Date stringToDate(String date, String fmt) {
        if (date == null || fmt == null) {
            return null;
        }
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(fmt, Locale.ENGLISH);
            dateFormat.setLenient(false);
            return dateFormat.parse(date);
        } catch (ParseException | IllegalArgumentException e) {
            Log.e(TAG, "parse date failed");
            return null;
        }
    }

    /**
     * Adds days to a date.
     *
     * @param date date, may be null for now
     * @param days days to add
     * @return the new date
     */
    public static Date addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Formats a date as "yyyy-MM-dd HH:mm:ss".
     *
     * @param date date
     * @return time string, "" when date is null
     */
    public static String dateToString(Date date) {
        if (date == null) {
            return "";
        }
        return format(date, DEFAULT_FORMAT);
    }

    /**
     * Gets the short weekday label of a date, with a leading space, in the user's language.
     *
     * @param date    date string
     * @param fmt     format of date
     * @param context context
     * @return weekday label, "" when date can't be parsed
     */
    public static String dateToWeek(String date, String fmt, Context context) {
        Date parsed = stringToDate(date, fmt);
        if (parsed == null || context == null) {
            return "";
        }
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return " " + new SimpleDateFormat(WEEK_FORMAT, locale).format(parsed);
    }

    private static String format(Date date, String fmt) {
        try {
            return new SimpleDateFormat(fmt, Locale.ENGLISH).format(date);
        } catch (IllegalArgumentException | NullPointerException e) {
            Log.e(TAG, "format date failed");
            return "";
        }
    }
}
