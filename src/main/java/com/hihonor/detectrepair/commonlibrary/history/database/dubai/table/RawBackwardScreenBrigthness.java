/*
 * Holds one row of the backward screen brightness table: start and end time strings, charge,
 * brightness, duration and type. Each is read from the cursor's current row through DubaiUtil with
 * a per-column fallback. Objects are built directly with the constructor and only read afterwards.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

/**
 * RawBackwardScreenBrigthness
 */
public class RawBackwardScreenBrigthness {
    /**
     * table name
     */
    public static final String TABLE_NAME = "raw_backward_screen_brightness";

    private static final String TAG = "RawBackwardScreenBrigthness";
    private static final String STRING_EMPTY = "";

    /**
     * Fallback for brightness and duration. Charge and type fall back to -1 instead.
     */
    private static final int DEFUALT_VALUE = 0;
    private static final int CHARGE_DEFAULT = -1;
    private static final int TYPE_DEFAULT = -1;
    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";
    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";
    private static final String COLUMN_CHARGE = "charge";
    private static final String COLUMN_BRIGHTNESS = "brightness";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_TYPE = "type";
    /**
     * These fields have no initializers. After a null cursor the strings are null and every int is
     * 0, not the -1 fallbacks, which only apply once DubaiUtil is called.
     */
    private String mFormattedStartTime;
    private String mFormattedEndTime;
    private int mCharge;
    private int mBrightness;
    private int mDuration;
    private int mType;

    /**
     * constructors
     *
     * @param cursor cursor
     */
    public RawBackwardScreenBrigthness(@NonNull Cursor cursor) {
        if (NullUtil.isNull(cursor)) {
            return;
        }
        try {
            // Both time columns fall back to an empty string rather than null once the cursor is
            // non-null.
            mFormattedStartTime = DubaiUtil.getStringSafely(cursor,
                    COLUMN_FORMATTED_START_TIME, STRING_EMPTY);
            mFormattedEndTime = DubaiUtil.getStringSafely(cursor,
                    COLUMN_FORMATTED_END_TIME, STRING_EMPTY);
            // A charge of -1 here can come from a column DubaiUtil could not read, which keeps it
            // apart from a stored 0.
            mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, CHARGE_DEFAULT);
            mBrightness = DubaiUtil.getIntSafely(cursor, COLUMN_BRIGHTNESS, DEFUALT_VALUE);
            mDuration = DubaiUtil.getIntSafely(cursor, COLUMN_DURATION, DEFUALT_VALUE);
            mType = DubaiUtil.getIntSafely(cursor, COLUMN_TYPE, TYPE_DEFAULT);
        } catch (IllegalArgumentException | IllegalStateException ignore) {
            Log.e(TAG, "Exception happened");
        }
    }

    /**
     * getFormattedStartTime
     *
     * @return String FormattedStartTime
     */
    public String getFormattedStartTime() {
        return mFormattedStartTime;
    }

    /**
     * getFormattedEndTime
     *
     * @return String FormattedEndTime
     */
    public String getFormattedEndTime() {
        return mFormattedEndTime;
    }

    /**
     * getCharge
     *
     * @return int Charge
     */
    public int getCharge() {
        return mCharge;
    }

    /**
     * getBrightness
     *
     * @return int Brightness
     */
    public int getBrightness() {
        return mBrightness;
    }

    /**
     * getDuration
     *
     * @return int Duration
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * getType
     *
     * @return int Type
     */
    public int getType() {
        return mType;
    }
}
