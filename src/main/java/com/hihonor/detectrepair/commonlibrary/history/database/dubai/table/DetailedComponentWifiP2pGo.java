/*
 * Holds one detailed_component_wifi_p2p_go row as fixed values, read by column name through
 * DubaiUtil, so an absent or NULL column gives its default rather than an error. getInstance is
 * the only way to build one. It wraps the row in an Optional, which ObtainChartDataFromDubai
 * filters by start time.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.history.database.dubai.DubaiUtil;

import java.util.Optional;

/**
 * DetailedComponentWifiP2pGo: one period as Wi-Fi P2P group owner, with its charge state (0 =
 * discharging), durations (ms) and energies.
 */
public class DetailedComponentWifiP2pGo {
    /**
     * table name
     */
    public static final String TABLE_NAME = "detailed_component_wifi_p2p_go";

    /**
     * Defaults to 0 when the column is missing, which the class comment reads as discharging.
     */
    private final int mCharge;
    private final String mFormattedStartTime;
    private final long mScreenOnDuration;
    private final long mScreenOffDuration;
    private final long mScreenOnEnergy;
    private final long mScreenOffEnergy;

    private DetailedComponentWifiP2pGo(@NonNull Cursor cursor) {
        mCharge = DubaiUtil.getIntSafely(cursor, "charge", 0);
        // Empty when absent; ObtainChartDataFromDubai compares this text with its week start to
        // keep or drop the row.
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
     * @return the row, empty for a null cursor
     */
    public static Optional<DetailedComponentWifiP2pGo> getInstance(Cursor cursor) {
        // A null cursor gives an empty Optional rather than an exception; a non-null cursor must
        // already be on a row.
        return cursor == null ? Optional.empty() : Optional.of(new DetailedComponentWifiP2pGo(cursor));
    }

    public int getCharge() {
        return mCharge;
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
