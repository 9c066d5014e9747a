/*
 * Holds one detailed_component_wifi_ap row as fixed values, read by column name through DubaiUtil,
 * with 0 or an empty string for an absent or NULL column. Unlike the other table readers here, it
 * has no charge field, and getInstance returns the object itself rather than an Optional.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.history.database.dubai.DubaiUtil;

/**
 * DetailedWifiAp: one period of the Wi-Fi hotspot, with its durations (ms) and energies.
 */
public class DetailedWifiAp {
    /**
     * table name
     */
    public static final String TABLE_NAME = "detailed_component_wifi_ap";

    private final String mFormattedStartTime;
    private final long mScreenOnDuration;
    private final long mScreenOffDuration;
    private final long mScreenOnEnergy;
    private final long mScreenOffEnergy;

    /**
     * Columns are looked up by name, so their order in the table does not matter; the cursor must
     * already be on a row.
     */
    private DetailedWifiAp(@NonNull Cursor cursor) {
        mFormattedStartTime = DubaiUtil.getStringSafely(cursor, "formatted_start_time", "");
        mScreenOnDuration = DubaiUtil.getLongSafely(cursor, "screen_on_duration", 0L);
        mScreenOffDuration = DubaiUtil.getLongSafely(cursor, "screen_off_duration", 0L);
        mScreenOnEnergy = DubaiUtil.getLongSafely(cursor, "screen_on_energy", 0L);
        mScreenOffEnergy = DubaiUtil.getLongSafely(cursor, "screen_off_energy", 0L);
    }

    /**
     * Reads the row the cursor is on.
     *
     * @param cursor cursor
     * @return the row, null for a null cursor
     */
    public static DetailedWifiAp getInstance(Cursor cursor) {
        // A null cursor yields null rather than an empty Optional, so a caller must check the
        // result before calling any getter.
        return cursor == null ? null : new DetailedWifiAp(cursor);
    }

    public String getFormattedStartTime() {
        return mFormattedStartTime;
    }

    public long getScreenOnDuration() {
        return mScreenOnDuration;
    }

    public long getScreenOffDuration() {
        return mScreenOffDuration;
    }

    public long getScreenOnEnergy() {
        return mScreenOnEnergy;
    }

    public long getScreenOffEnergy() {
        return mScreenOffEnergy;
    }
}
