package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.history.database.dubai.DubaiUtil;

import java.util.Optional;

/**
 * RawWirelessReverseCharge: a start (status 1) or end (status 0) of wireless reverse charging.
 */
public class RawWirelessReverseCharge {
    /**
     * table name
     */
    public static final String TABLE_NAME = "raw_wireless_reverse_charge";

    private final long mTimestamp;
    private final String mFormattedTimestamp;
    private final int mStatus;

    private RawWirelessReverseCharge(@NonNull Cursor cursor) {
        mTimestamp = DubaiUtil.getLongSafely(cursor, "timestamp", 0L);
        mFormattedTimestamp = DubaiUtil.getStringSafely(cursor, "formatted_timestamp", "");
        mStatus = DubaiUtil.getIntSafely(cursor, "status", -1);
    }

    /**
     * Reads the row the cursor is on.
     *
     * @param cursor cursor
     * @return the row, empty for a null cursor
     */
    public static Optional<RawWirelessReverseCharge> getInstance(Cursor cursor) {
        return cursor == null ? Optional.empty() : Optional.of(new RawWirelessReverseCharge(cursor));
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getFormattedTimestamp() {
        return mFormattedTimestamp;
    }

    public int getStatus() {
        return mStatus;
    }
}
