/*
 * Wraps the JDK number parsers so that malformed text returns zero after an error log instead of
 * throwing NumberFormatException.
 */
package com.hihonor.detectrepair.commonbase.utils;

import com.hihonor.detectrepair.commonlibrary.Log;

/**
 * 格式转换工具类
 */
public class ParseUtils {
    private static final String TAG = "ParseUtils";

    private ParseUtils() {
    }

    /**
     * A result of 0 can come from the text "0" or from a failed parse such as "12a", or from
     * "99999999999999999999", which overflows long; the caller sees these cases the same way.
     */
    public static long parseLong(String longStr) {
        long value = 0;
        try {
            value = Long.parseLong(longStr);
        } catch (NumberFormatException e) {
            Log.e(TAG, " long parse exception.");
        }
        return value;
    }

    public static int parseInt(String intStr) {
        int value = 0;
        try {
            value = Integer.parseInt(intStr);
        } catch (NumberFormatException e) {
            Log.e(TAG, " int parse exception.");
        }
        return value;
    }

    public static float parseFloat(String floatStr) {
        float value = 0;
        try {
            value = Float.parseFloat(floatStr);
        } catch (NumberFormatException e) {
            Log.e(TAG, " float parse exception.");
        }
        return value;
    }

    /**
     * The boxed variants also start from 0, so even unparseable text gives 0 and not null.
     */
    public static Integer intValueOf(String integerStr) {
        Integer value = 0;
        try {
            value = Integer.valueOf(integerStr);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Integer valueOf exception.");
        }
        return value;
    }

    public static Long longValueOf(String longStr) {
        Long value = 0L;
        try {
            value = Long.valueOf(longStr);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Long valueOf exception.");
        }
        return value;
    }
}
