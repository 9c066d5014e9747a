package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.history.database.dubai.DubaiUtil;

/**
 * RawForwardPowerSavingMode: a period with power saving on or off.
 */
public class RawForwardPowerSavingMode {
    /**
     * table name
     */
    public static final String TABLE_NAME = "raw_forward_power_saving_mode";

    private final String mFormattedStartTime;
    private final int mState;

    private RawForwardPowerSavingMode(@NonNull Cursor cursor) {
        mFormattedStartTime = DubaiUtil.getStringSafely(cursor, "formatted_start_time", "");
        mState = DubaiUtil.getIntSafely(cursor, "state", 0);
    }

    /**
     * Reads the row the cursor is on.
     *
     * @param cursor cursor on a row
     * @return the row
     */
    public static RawForwardPowerSavingMode getInstance(@NonNull Cursor cursor) {
        return new RawForwardPowerSavingMode(cursor);
    }
}
