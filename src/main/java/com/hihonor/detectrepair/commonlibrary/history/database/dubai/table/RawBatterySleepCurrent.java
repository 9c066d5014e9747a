/*
 * Holds one row of the battery sleep current table: a timestamp string and an integer current.
 * Both are read from the cursor's current row through DubaiUtil, with an empty-string fallback for
 * the timestamp and 0 for the current.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

/**
 * RawBatterySleepCurrent
 */
public class RawBatterySleepCurrent {
    /**
     * table name
     */
    public static final String TABLE_NAME = "raw_battery_sleep_current";

    private static final String TAG = "RawBatterySleepCurrent";
    private static final String STRING_EMPTY = "";

    private static final int DEFAULT_VALUE = 0;
    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";
    private static final String COLUMN_CURRENT = "current";

    /**
     * These fields have no initializers, so a null cursor leaves the timestamp null and the
     * current 0.
     */
    private String mFormattedTimeStamp;
    private int mCurrent;

    /**
     * constructors
     *
     * @param cursor cursor
     */
    public RawBatterySleepCurrent(@NonNull Cursor cursor) {
        if (NullUtil.isNull(cursor)) {
            return;
        }
        try {
            // Unlike the hourly tables, the timestamp is stored as read, with no DateUtil.zeroTo24
            // rewrite.
            mFormattedTimeStamp = DubaiUtil.getStringSafely(cursor,
                    COLUMN_FORMATTED_TIMESTAMP, STRING_EMPTY);
            mCurrent = DubaiUtil.getIntSafely(cursor, COLUMN_CURRENT, DEFAULT_VALUE);
        } catch (IllegalArgumentException | IllegalStateException ignore) {
            Log.e(TAG, "Exception happened");
        }
    }

    /**
     * getFormattedTimeStamp
     *
     * @return String FormattedTimeStamp
     */
    public String getFormattedTimeStamp() {
        return mFormattedTimeStamp;
    }

    /**
     * getCurrent
     *
     * @return int Current
     */
    public int getCurrent() {
        return mCurrent;
    }
}
