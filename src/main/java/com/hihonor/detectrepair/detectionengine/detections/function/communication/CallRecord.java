package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;

/**
 * One row of the Call table of the repair helper database: a call event of a SIM card, its type
 * (for example "CS_MO_FAIL") and the network it was on.
 */
public class CallRecord {
    private final int mSimIndex;

    private final String mTimeStamp;

    private final String mCallType;

    private final String mNetworkRat;

    /**
     * Reads the current row.
     *
     * @param cursor cursor on a Call row
     */
    public CallRecord(Cursor cursor) {
        int index = cursor.getColumnIndex("SIM_Index");
        mSimIndex = index < 0 ? 0 : cursor.getInt(index);
        mTimeStamp = getString(cursor, "TimeStamp");
        mCallType = getString(cursor, "CallType");
        mNetworkRat = getString(cursor, "NetworkRat");
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    public int getSimIndex() {
        return mSimIndex;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public String getCallType() {
        return mCallType;
    }

    public String getNetworkRat() {
        return mNetworkRat;
    }
}
