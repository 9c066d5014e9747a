/*
 * Holds one row of the hourly applications accounting table, read from the cursor's current row
 * when constructed. It keeps the row's timestamp and name, plus its foreground, background,
 * screen-on, screen-off and component energy values. getInstance wraps construction in an
 * Optional. Getters expose the values, and setName is the only way to change one afterwards.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.util.Optional;

/**
 * HourlyApplicationsAccounting
 */
public class HourlyApplicationsAccounting {
    /**
     * table name
     */
    public static final String TABLE_NAME = "hourly_applications_accounting";

    private static final String TAG = "HourlyAppsAccounting";
    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_FOREGROUND_ENERGY = "foreground_energy";
    private static final String COLUMN_BACKGROUND_ENERGY = "background_energy";
    private static final String COLUMN_SCREEN_OFF_ENERGY = "screen_off_energy";
    private static final String COLUMN_SCREEN_ON_ENERGY = "screen_on_energy";
    private static final String COLUMN_COMPONENT = "component";

    /**
     * These defaults stay in place for any field not read, such as after a null cursor or an
     * exception partway through.
     */
    private String mFormattedTimestamp = "";
    private String mName = "";
    private int mForegroundEnergy = 0;
    private int mBackgroundEnergy = 0;
    private int mScreenOnEnergy = 0;
    private int mScreenOffEnergy = 0;
    private int mComponent = 0;

    /**
     * constructors
     *
     * @param cursor cursor
     */
    public HourlyApplicationsAccounting(@NonNull Cursor cursor) {
        if (NullUtil.isNull(cursor)) {
            return;
        }
        try {
            // Reads the current row only. The caller positions the cursor, and this constructor
            // never moves it.
            String colTime = cursor.getString(cursor.getColumnIndex(COLUMN_FORMATTED_TIMESTAMP));
            // In the yyyy-MM-dd HH:mm:ss form, the substring "00:00:0" appears only for times
            // 00:00:00 through 00:00:09. Those are rewritten by DateUtil.zeroTo24; all others,
            // including null, are kept as read.
            if (colTime != null && colTime.contains("00:00:0")) {
                mFormattedTimestamp = DateUtil.zeroTo24(colTime, "yyyy-MM-dd HH:mm:ss");
            } else {
                mFormattedTimestamp = colTime;
            }

            mName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            // Foreground and background energy are read directly by column index. The three values
            // below go through DubaiUtil.getIntSafely with the field's current value, 0, as the
            // fallback.
            mForegroundEnergy = cursor.getInt(cursor.getColumnIndex(COLUMN_FOREGROUND_ENERGY));
            mBackgroundEnergy = cursor.getInt(cursor.getColumnIndex(COLUMN_BACKGROUND_ENERGY));
            mScreenOffEnergy = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_OFF_ENERGY, mScreenOffEnergy);
            mScreenOnEnergy = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_ON_ENERGY, mScreenOnEnergy);
            mComponent = DubaiUtil.getIntSafely(cursor, COLUMN_COMPONENT, mComponent);
        } catch (IllegalArgumentException | IllegalStateException ignore) {
            Log.e(TAG, "[HourlyApplicationsAccounting] Exception happened");
        }
    }

    /**
     * getInstance
     *
     * @param cursor cursor
     * @return Optional<HourlyApplicationsAccounting> HourlyApplicationsAccounting
     */
    public static Optional<HourlyApplicationsAccounting> getInstance(@NonNull Cursor cursor) {
        if (cursor == null) {
            return Optional.empty();
        }
        // The constructor never yields null, so a non-null cursor always gives a present Optional.
        return Optional.ofNullable(new HourlyApplicationsAccounting(cursor));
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
     * getName
     *
     * @return String Name
     */
    public String getName() {
        return mName;
    }

    /**
     * setName
     *
     * @param name name
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * getForegroundEnergy
     *
     * @return int ForegroundEnergy
     */
    public int getForegroundEnergy() {
        return mForegroundEnergy;
    }

    /**
     * getBackgroundEnergy
     *
     * @return int getBackgroundEnergy
     */
    public int getBackgroundEnergy() {
        return mBackgroundEnergy;
    }

    /**
     * getScreenOnEnergy
     *
     * @return int getScreenOnEnergy
     */
    public int getScreenOnEnergy() {
        return mScreenOnEnergy;
    }

    /**
     * getScreenOffEnergy
     *
     * @return int getScreenOffEnergy
     */
    public int getScreenOffEnergy() {
        return mScreenOffEnergy;
    }

    /**
     * getComponent
     *
     * @return int getComponent
     */
    public int getComponent() {
        return mComponent;
    }
}
