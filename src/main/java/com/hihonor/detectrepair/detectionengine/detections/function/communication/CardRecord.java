package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;

/**
 * One row of the Card table of the repair helper database: a SIM card seen in a slot.
 */
public class CardRecord {
    private final int mCardIndex;

    private final String mIccid;

    private final String mStartTime;

    /**
     * Reads the current row.
     *
     * @param cursor cursor on a Card row
     */
    public CardRecord(Cursor cursor) {
        int index = cursor.getColumnIndex("CardIndex");
        mCardIndex = index < 0 ? 0 : cursor.getInt(index);
        index = cursor.getColumnIndex("Iccid");
        mIccid = index < 0 ? null : cursor.getString(index);
        index = cursor.getColumnIndex("StartTime");
        mStartTime = index < 0 ? null : cursor.getString(index);
    }

    public int getCardIndex() {
        return mCardIndex;
    }

    public String getStartTime() {
        return mStartTime;
    }
}
