/*
 * Holds one row of the backward Wi-Fi activity duration table: start and end time strings, five
 * per-signal-level values, screen state and charge. Each is read from the cursor's current row
 * through DubaiUtil with a fallback. Objects come from the public constructor and are read-only
 * afterwards. Errors are logged with android.util.Log rather than the project Log that the other
 * table classes here import.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

/**
 * RawBackwardWifiActivityDuration
 */
public class RawBackwardWifiActivityDuration {
    /**
     * table name
     */
    public static final String TABLE_NAME = "raw_backward_wifi_activity_duration";

    private static final String TAG = "RawBackwardWifiActivityDuration";
    private static final String STRING_EMPTY = "";
    /**
     * Fallback for the five signal level columns.
     */
    private static final int DEFAULT_VALUE = 0;
    /**
     * Fallback for both charge and screen, so either reads -1 when DubaiUtil falls back.
     */
    private static final int CHARGE_DEFAULT = -1;
    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";
    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";
    private static final String COLUMN_CHARGE = "charge";
    private static final String COLUMN_SCREEN = "screen";
    private static final String COLUMN_SIGNAL_LEVEL_0 = "signal_level_0";
    private static final String COLUMN_SIGNAL_LEVEL_1 = "signal_level_1";
    private static final String COLUMN_SIGNAL_LEVEL_2 = "signal_level_2";
    private static final String COLUMN_SIGNAL_LEVEL_3 = "signal_level_3";
    private static final String COLUMN_SIGNAL_LEVEL_4 = "signal_level_4";

    /**
     * These fields have no initializers. A null cursor leaves both strings null and every int 0,
     * since the fallbacks only apply once DubaiUtil is called.
     */
    private String mFormattedStartTime;
    private String mFormattedEndTime;
    private int mCharge;
    private int mSignalLevel0;
    private int mSignalLevel1;
    private int mSignalLevel2;
    private int mSignalLevel3;
    private int mSignalLevel4;
    private int mScreen;


    /**
     * constructors
     *
     * @param cursor cursor
     */
    public RawBackwardWifiActivityDuration(@NonNull Cursor cursor) {
        if (NullUtil.isNull(cursor)) {
            return;
        }
        try {
            // Both times fall back to an empty string rather than null when DubaiUtil falls back.
            mFormattedStartTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_START_TIME,
                    STRING_EMPTY);
            mFormattedEndTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_END_TIME,
                    STRING_EMPTY);
            // Signal levels are read in order from 0 through 4, each from its own column.
            mSignalLevel0 = DubaiUtil.getIntSafely(cursor, COLUMN_SIGNAL_LEVEL_0, DEFAULT_VALUE);
            mSignalLevel1 = DubaiUtil.getIntSafely(cursor, COLUMN_SIGNAL_LEVEL_1, DEFAULT_VALUE);
            mSignalLevel2 = DubaiUtil.getIntSafely(cursor, COLUMN_SIGNAL_LEVEL_2, DEFAULT_VALUE);
            mSignalLevel3 = DubaiUtil.getIntSafely(cursor, COLUMN_SIGNAL_LEVEL_3, DEFAULT_VALUE);
            mSignalLevel4 = DubaiUtil.getIntSafely(cursor, COLUMN_SIGNAL_LEVEL_4, DEFAULT_VALUE);
            // Screen is read before charge, so a failure on the screen column leaves charge at 0
            // rather than -1.
            mScreen = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN, CHARGE_DEFAULT);
            mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, CHARGE_DEFAULT);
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
     * getSignalLevel0
     *
     * @return int SignalLevel0
     */
    public int getSignalLevel0() {
        return mSignalLevel0;
    }

    /**
     * getSignalLevel1
     *
     * @return int SignalLevel1
     */
    public int getSignalLevel1() {
        return mSignalLevel1;
    }

    /**
     * getSignalLevel2
     *
     * @return int SignalLevel2
     */
    public int getSignalLevel2() {
        return mSignalLevel2;
    }

    /**
     * getSignalLevel3
     *
     * @return int SignalLevel3
     */
    public int getSignalLevel3() {
        return mSignalLevel3;
    }

    /**
     * getSignalLevel4
     *
     * @return int SignalLevel4
     */
    public int getSignalLevel4() {
        return mSignalLevel4;
    }

    /**
     * getScreen
     *
     * @return int Screen
     */
    public int getScreen() {
        return mScreen;
    }
}
