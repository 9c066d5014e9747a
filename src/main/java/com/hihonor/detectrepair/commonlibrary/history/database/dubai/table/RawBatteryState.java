/*
 * Holds one row of the battery state table: timestamp, level and charge, copied from the cursor's
 * current row by the constructor. getInstance wraps it in an Optional. Setters let callers
 * overwrite all three values afterwards.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;

import java.util.Optional;

/**
 * RawBatteryState
 */
public class RawBatteryState {
    /**
     * table name
     */
    public static final String TABLE_NAME = "raw_battery_state";

    private static final String TAG = "RawBatteryState";
    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";
    private static final String COLUMN_LEVEL = "level";
    private static final String COLUMN_CHARGE = "charge";

    private int mLevel = 0;
    /**
     * Charge is kept as the string read from its column, not as an int as in the raw backward
     * tables.
     */
    private String mCharge = "";
    private String mFormattedTimestamp = "";

    /**
     * constructors
     *
     * @param cursor cursor
     */
    public RawBatteryState(@NonNull Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            String colTime = cursor.getString(cursor.getColumnIndex(COLUMN_FORMATTED_TIMESTAMP));
            // In the yyyy-MM-dd HH:mm:ss form, "00:00:0" only matches times 00:00:00 to 00:00:09,
            // and only those go through DateUtil.zeroTo24. Null and all other values are stored
            // unchanged.
            if (colTime != null && colTime.contains("00:00:0")) {
                mFormattedTimestamp = DateUtil.zeroTo24(colTime, "yyyy-MM-dd HH:mm:ss");
            } else {
                mFormattedTimestamp = colTime;
            }
            // Level is read as is, with no clamping, unlike the discharge levels of
            // HourlyComponentBattery.
            mLevel = cursor.getInt(cursor.getColumnIndex(COLUMN_LEVEL));
            mCharge = cursor.getString(cursor.getColumnIndex(COLUMN_CHARGE));
        } catch (IllegalArgumentException | IllegalStateException ignore) {
            Log.e(TAG, "Exception happened");
        }
    }

    /**
     * getInstance
     *
     * @param cursor cursor
     * @return Optional<RawBatteryState> Optional<RawBatteryState>
     */
    public static Optional<RawBatteryState> getInstance(@NonNull Cursor cursor) {
        if (cursor == null) {
            return Optional.empty();
        }
        // The constructor never yields null, so a non-null cursor always gives a present Optional.
        return Optional.ofNullable(new RawBatteryState(cursor));
    }

    /**
     * getLevel
     *
     * @return int Level
     */
    public int getLevel() {
        return mLevel;
    }


    /**
     * setLevel
     *
     * @param level level
     */
    public void setLevel(int level) {
        mLevel = level;
    }

    /**
     * getCharge
     *
     * @return String Charge
     */
    public String getCharge() {
        return mCharge;
    }

    /**
     * setCharge
     *
     * @param charge charge
     */
    public void setCharge(String charge) {
        mCharge = charge;
    }

    /**
     * getFormattedTimestamp
     *
     * @return String FormattedTimestamp
     */
    public String getFormattedTimestamp() {
        return mFormattedTimestamp;
    }


    /**
     * setFormattedTimestamp
     *
     * @param formattedTimestamp formatted timestamp
     */
    public void setFormattedTimestamp(String formattedTimestamp) {
        mFormattedTimestamp = formattedTimestamp;
    }
}
