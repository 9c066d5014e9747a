package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.history.database.dubai.DubaiUtil;

import java.util.Optional;

/**
 * RawForwardAudioVolume: a period at one volume of one audio stream, with the charge state (0 =
 * discharging) and the playing state.
 */
public class RawForwardAudioVolume {
    /**
     * table name
     */
    public static final String TABLE_NAME = "raw_forward_audio_volume";

    private final int mCharge;
    private final int mState;
    private final int mStream;
    private final int mVolume;
    private final String mFormattedStartTime;
    private final String mFormattedEndTime;

    private RawForwardAudioVolume(@NonNull Cursor cursor) {
        mCharge = DubaiUtil.getIntSafely(cursor, "charge", 0);
        mState = DubaiUtil.getIntSafely(cursor, "state", 0);
        mStream = DubaiUtil.getIntSafely(cursor, "stream", -1);
        mVolume = DubaiUtil.getIntSafely(cursor, "volume", 0);
        mFormattedStartTime = DubaiUtil.getStringSafely(cursor, "formatted_start_time", "");
        mFormattedEndTime = DubaiUtil.getStringSafely(cursor, "formatted_end_time", "");
    }

    /**
     * Reads the row the cursor is on.
     *
     * @param cursor cursor
     * @return the row, empty for a null cursor
     */
    public static Optional<RawForwardAudioVolume> getInstance(Cursor cursor) {
        return cursor == null ? Optional.empty() : Optional.of(new RawForwardAudioVolume(cursor));
    }

    public int getCharge() {
        return mCharge;
    }

    public int getState() {
        return mState;
    }

    public int getStream() {
        return mStream;
    }

    public int getVolume() {
        return mVolume;
    }

    public String getFormattedStartTime() {
        return mFormattedStartTime;
    }

    public String getFormattedEndTime() {
        return mFormattedEndTime;
    }
}
