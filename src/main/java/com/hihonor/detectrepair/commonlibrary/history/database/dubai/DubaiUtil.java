package com.hihonor.detectrepair.commonlibrary.history.database.dubai;

import android.database.Cursor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Helpers for the power-stats ("dubai") database files.
 */
public class DubaiUtil {
    /**
     * Tables read from every power-stats file by the self detection.
     */
    public static final List<String> SELF_DETECT_POWER_THERMAL_TOTAL_TABLE =
            Collections.unmodifiableList(Arrays.asList("hourly_component_battery"));

    private DubaiUtil() {
    }

    /**
     * Reads an int column of the current row.
     *
     * @param cursor cursor on a row
     * @param column column name
     * @param fallback value when the column is absent or null
     * @return the value
     */
    public static int getIntSafely(Cursor cursor, String column, int fallback) {
        int index = cursor.getColumnIndex(column);
        return (index < 0 || cursor.isNull(index)) ? fallback : cursor.getInt(index);
    }

    /**
     * Reads a long column of the current row.
     *
     * @param cursor cursor on a row
     * @param column column name
     * @param fallback value when the column is absent or null
     * @return the value
     */
    public static long getLongSafely(Cursor cursor, String column, long fallback) {
        int index = cursor.getColumnIndex(column);
        return (index < 0 || cursor.isNull(index)) ? fallback : cursor.getLong(index);
    }

    /**
     * Reads a text column of the current row.
     *
     * @param cursor cursor on a row
     * @param column column name
     * @param fallback value when the column is absent or null
     * @return the value
     */
    public static String getStringSafely(Cursor cursor, String column, String fallback) {
        int index = cursor.getColumnIndex(column);
        return (index < 0 || cursor.isNull(index)) ? fallback : cursor.getString(index);
    }
}
