package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;

/**
 * One row of the ProtocolTime table of the repair helper database: for a SIM card and a period,
 * the seconds of screen-on time, of normal and abnormal out-of-service, and on 2G, 3G and 4G.
 */
public class ProtocolTimeRecord {
    private static final String COLUMN_CARD_INDEX = "CardIndex";

    private static final String COLUMN_START_TIME = "StartTime";

    private static final String COLUMN_TIME_SCREEN_ON = "TimeScreenOn";

    private static final String COLUMN_TIME_ABNORMAL_OOS = "TimeAbnormalOos";

    private static final String COLUMN_TIME_NORMAL_OOS = "TimeNormalOos";

    private static final String COLUMN_TIME_2G_ON = "Time2gOn";

    private static final String COLUMN_TIME_3G_ON = "Time3gOn";

    private static final String COLUMN_TIME_4G_ON = "Time4gOn";

    private final int mCardIndex;

    private final String mStartTime;

    private final int mTimeScreenOn;

    private final int mTimeAbnormalOos;

    private final int mTimeNormalOos;

    private final int mTime2gOn;

    private final int mTime3gOn;

    private final int mTime4gOn;

    /**
     * Reads the current row; a missing column reads as 0 (or null for the start time).
     *
     * @param cursor cursor on a ProtocolTime row
     */
    public ProtocolTimeRecord(Cursor cursor) {
        mCardIndex = getInt(cursor, COLUMN_CARD_INDEX);
        int index = cursor.getColumnIndex(COLUMN_START_TIME);
        mStartTime = index < 0 ? null : cursor.getString(index);
        mTimeScreenOn = getInt(cursor, COLUMN_TIME_SCREEN_ON);
        mTimeAbnormalOos = getInt(cursor, COLUMN_TIME_ABNORMAL_OOS);
        mTimeNormalOos = getInt(cursor, COLUMN_TIME_NORMAL_OOS);
        mTime2gOn = getInt(cursor, COLUMN_TIME_2G_ON);
        mTime3gOn = getInt(cursor, COLUMN_TIME_3G_ON);
        mTime4gOn = getInt(cursor, COLUMN_TIME_4G_ON);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    public int getCardIndex() {
        return mCardIndex;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public int getTimeScreenOn() {
        return mTimeScreenOn;
    }

    public int getTimeAbnormalOos() {
        return mTimeAbnormalOos;
    }

    public int getTimeNormalOos() {
        return mTimeNormalOos;
    }

    public int getTime2gOn() {
        return mTime2gOn;
    }

    public int getTime3gOn() {
        return mTime3gOn;
    }

    public int getTime4gOn() {
        return mTime4gOn;
    }
}
