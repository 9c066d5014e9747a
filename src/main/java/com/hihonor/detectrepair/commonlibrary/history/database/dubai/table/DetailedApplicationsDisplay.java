package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.history.database.dubai.DubaiUtil;

import java.util.Optional;

/**
 * DetailedApplicationsDisplay: display use of one app (or "*screen_off_aod*") in one period, with
 * the charge state (0 = discharging), duration (ms) and energy.
 */
public class DetailedApplicationsDisplay {
    /**
     * table name
     */
    public static final String TABLE_NAME = "detailed_applications_display";

    private final int mCharge;
    private final String mName;
    private final String mFormattedStartTime;
    private final long mDuration;
    private final long mEnergy;

    private DetailedApplicationsDisplay(@NonNull Cursor cursor) {
        mCharge = DubaiUtil.getIntSafely(cursor, "charge", 0);
        mName = DubaiUtil.getStringSafely(cursor, "name", "");
        mFormattedStartTime = DubaiUtil.getStringSafely(cursor, "formatted_start_time", "");
        mDuration = DubaiUtil.getLongSafely(cursor, "duration", 0L);
        mEnergy = DubaiUtil.getLongSafely(cursor, "energy", 0L);
    }

    /**
     * Reads the row the cursor is on.
     *
     * @param cursor cursor
     * @return the row, empty for a null cursor
     */
    public static Optional<DetailedApplicationsDisplay> getInstance(Cursor cursor) {
        return cursor == null ? Optional.empty() : Optional.of(new DetailedApplicationsDisplay(cursor));
    }

    public int getCharge() {
        return mCharge;
    }

    public String getName() {
        return mName;
    }

    public String getFormattedStartTime() {
        return mFormattedStartTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getEnergy() {
        return mEnergy;
    }
}
