package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the SIM cards seen of the last days from the Card table of the repair helper database.
 */
public class CardHandler {
    private static final String TAG = "CardHandler";

    private static final String TABLE_NAME = "Card";

    private static final String SQL_SELECT_FROM =
            "select * from " + TABLE_NAME + " where StartTime >= ? order by StartTime desc";

    private final List<CardRecord> mRecords = new ArrayList<>();

    private CardHandler() {
    }

    /**
     * A new handler with no records.
     *
     * @return the handler
     */
    public static CardHandler getInstance() {
        return new CardHandler();
    }

    /**
     * Loads the records of the given number of days up to now.
     *
     * @param days days
     * @return this handler
     */
    public CardHandler handleCardRecordsFromCurrentTime(int days) {
        mRecords.clear();
        DbUtil db = ChrUtil.openHwRepairHelperDb();
        if (db == null) {
            Log.e(TAG, "repair helper db not available");
            return this;
        }
        if (!db.isExistsTable(TABLE_NAME)) {
            db.closeDb();
            return this;
        }
        String start = DateUtil.getDaysAgo(days, "yyyyMMddHHmmss");
        Cursor cursor = db.query(SQL_SELECT_FROM, new String[] {start});
        try {
            while (cursor != null && cursor.moveToNext()) {
                mRecords.add(new CardRecord(cursor));
            }
        } catch (SQLException | IllegalStateException e) {
            Log.e(TAG, "read records failed");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.closeDb();
        }
        return this;
    }

    /**
     * the loaded records, newest first
     *
     * @return records
     */
    public List<CardRecord> getRecords() {
        return mRecords;
    }
}
