/*
 * Holds one row of the hourly component battery table: the timestamp, the screen-on and screen-off
 * discharge durations, levels and gas gauge values, and the charge durations. The constructor
 * copies them from the cursor's current row. getInstance wraps it in an Optional, and the getters
 * are read-only. HandleTodayConsumptionFromDubai sums the two discharge gas gauge values of each
 * row into its hourly map.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;

import java.util.Optional;

/**
 * HourlyComponentBattery
 */
public class HourlyComponentBattery {
    /**
     * table name
     */
    public static final String TABLE_NAME = "hourly_component_battery";

    private static final String TAG = "HourlyComponentBattery";
    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";
    private static final String COLUMN_DISCHARGE_SCREEN_ON_DURATION = "discharge_screen_on_duration";
    private static final String COLUMN_DISCHARGE_SCREEN_ON_LEVEL = "discharge_screen_on_level";
    private static final String COLUMN_DISCHARGE_SCREEN_OFF_DURATION = "discharge_screen_off_duration";
    private static final String COLUMN_DISCHARGE_SCREEN_OFF_LEVEL = "discharge_screen_off_level";
    private static final String COLUMN_CHARGE_SCREEN_ON_DURATION = "charge_screen_on_duration";
    private static final String COLUMN_CHARGE_SCREEN_OFF_DURATION = "charge_screen_off_duration";
    private static final String COLUMN_DISCHARGE_SCREEN_ON_GAS_GAUGE = "discharge_screen_on_gas_gauge";
    private static final String COLUMN_DISCHARGE_SCREEN_OFF_GAS_GAUGE = "discharge_screen_off_gas_gauge";

    /**
     * These defaults are kept for any field not reached, for example after a null cursor or an
     * exception partway through the reads.
     */
    private String mFormattedTimestamp = "";
    private int mDischargeScreenOnDuration = 0;
    private int mDischargeScreenOnLevel = 0;
    private int mDischargeScreenOffDuration = 0;
    private int mDischargeScreenOffLevel = 0;
    private int mChargeScreenOnDuration = 0;
    private int mChargeScreenOffDuration = 0;
    private int mDischargeScreenOnGasGauege = 0;
    private int mDischargeScreenOffGasGauege = 0;

    /**
     * constructors
     *
     * @param cursor cursor
     */
    public HourlyComponentBattery(@NonNull Cursor cursor) {
        // A null cursor returns with all defaults. getInstance already screens out null, so this
        // matters only for direct construction.
        if (cursor == null) {
            return;
        }
        try {
            // Only the current row is read, so the caller must position the cursor first.
            String colTime = cursor.getString(cursor.getColumnIndex(COLUMN_FORMATTED_TIMESTAMP));
            // In the yyyy-MM-dd HH:mm:ss form, the substring "00:00:0" only occurs for 00:00:00 to
            // 00:00:09, so only those timestamps go through DateUtil.zeroTo24. Other values, null
            // included, are stored unchanged.
            if (colTime != null && colTime.contains("00:00:0")) {
                mFormattedTimestamp = DateUtil.zeroTo24(colTime, "yyyy-MM-dd HH:mm:ss");
            } else {
                mFormattedTimestamp = colTime;
            }
            mDischargeScreenOnDuration = cursor.getInt(cursor.getColumnIndex(
                    COLUMN_DISCHARGE_SCREEN_ON_DURATION));
            // Levels are clamped at zero: a stored -3 becomes 0, while 5 stays 5. Durations and
            // gas gauge values are not clamped and keep negative values as read.
            mDischargeScreenOnLevel = Math.max(cursor.getInt(cursor.getColumnIndex(
                    COLUMN_DISCHARGE_SCREEN_ON_LEVEL)), 0);
            mDischargeScreenOffDuration = cursor.getInt(cursor.getColumnIndex(
                    COLUMN_DISCHARGE_SCREEN_OFF_DURATION));
            // Same zero clamp as the screen-on level.
            mDischargeScreenOffLevel = Math.max(cursor.getInt(cursor.getColumnIndex(
                    COLUMN_DISCHARGE_SCREEN_OFF_LEVEL)), 0);
            mChargeScreenOnDuration = cursor.getInt(cursor.getColumnIndex(
                    COLUMN_CHARGE_SCREEN_ON_DURATION));
            mChargeScreenOffDuration = cursor.getInt(cursor.getColumnIndex(
                    COLUMN_CHARGE_SCREEN_OFF_DURATION));
            // These two values are summed per hour by HandleTodayConsumptionFromDubai, so an
            // unread value there adds 0.
            mDischargeScreenOnGasGauege = cursor.getInt(cursor.getColumnIndex(
                    COLUMN_DISCHARGE_SCREEN_ON_GAS_GAUGE));
            mDischargeScreenOffGasGauege = cursor.getInt(cursor.getColumnIndex(
                    COLUMN_DISCHARGE_SCREEN_OFF_GAS_GAUGE));
        } catch (IllegalArgumentException | IllegalStateException ignore) {
            Log.e(TAG, "[HourlyComponentBattery] Exception happened");
        }
    }

    /**
     * get instance
     *
     * @param cursor cursor
     * @return Optional<HourlyComponentBattery> HourlyComponentBattery
     */
    public static Optional<HourlyComponentBattery> getInstance(@NonNull Cursor cursor) {
        if (cursor == null) {
            return Optional.empty();
        }
        // The constructor never yields null, so a non-null cursor always gives a present Optional.
        return Optional.ofNullable(new HourlyComponentBattery(cursor));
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
     * getDischargeScreenOnDuration
     *
     * @return int DischargeScreenOnDuration
     */
    public int getDischargeScreenOnDuration() {
        return mDischargeScreenOnDuration;
    }

    /**
     * getDischargeScreenOnLevel
     *
     * @return int DischargeScreenOnLevel
     */
    public int getDischargeScreenOnLevel() {
        return mDischargeScreenOnLevel;
    }

    /**
     * getDischargeScreenOffDuration
     *
     * @return int DischargeScreenOffDuration
     */
    public int getDischargeScreenOffDuration() {
        return mDischargeScreenOffDuration;
    }

    /**
     * getDischargeScreenOffLevel
     *
     * @return int DischargeScreenOffLevel
     */
    public int getDischargeScreenOffLevel() {
        return mDischargeScreenOffLevel;
    }

    /**
     * getChargeScreenOnDuration
     *
     * @return int ChargeScreenOnDuration
     */
    public int getChargeScreenOnDuration() {
        return mChargeScreenOnDuration;
    }

    /**
     * getChargeScreenOffDuration
     *
     * @return int ChargeScreenOffDuration
     */
    public int getChargeScreenOffDuration() {
        return mChargeScreenOffDuration;
    }

    /**
     * getDischargeScreenOnGasGauege
     *
     * @return int DischargeScreenOnGasGauege
     */
    public int getDischargeScreenOnGasGauege() {
        return mDischargeScreenOnGasGauege;
    }

    /**
     * getDischargeScreenOffGasGauege
     *
     * @return int DischargeScreenOffGasGauege
     */
    public int getDischargeScreenOffGasGauege() {
        return mDischargeScreenOffGasGauege;
    }
}
