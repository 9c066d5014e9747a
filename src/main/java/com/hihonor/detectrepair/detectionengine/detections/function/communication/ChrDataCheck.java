package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;

/**
 * Finds the SIM card whose mobile data was refused by the network for its account in the last
 * days: CHRError rows of event DATA_SETUP_FAIL with the session-management causes 29 (user
 * authentication or authorization failed) or 33 (service option not subscribed), as networks
 * answer an account in arrears.
 */
public class ChrDataCheck {
    private static final String TAG = "ChrDataCheck";

    private static final String TABLE_CHR_ERROR = "CHRError";

    private static final String SQL_DATA_REFUSED = "select SIM_Index, count(*) from " + TABLE_CHR_ERROR
            + " where EVENTTYPE = ? and (ErrorCode = ? or ErrorCode = ?) and TimeStamp > ?"
            + " group by SIM_Index order by count(*) desc";

    private static final String EVENT_DATA_SETUP_FAIL = "DATA_SETUP_FAIL";

    private static final String CAUSE_AUTH_FAILED = "29";

    private static final String CAUSE_NOT_SUBSCRIBED = "33";

    /**
     * At least this many refusals in the monitored days point at the card.
     */
    private static final int REFUSED_THRESHOLD = 3;

    private static final int NO_SLOT = -1;

    private final Context mContext;

    /**
     * Constructor
     *
     * @param context context
     */
    public ChrDataCheck(Context context) {
        mContext = context;
    }

    /**
     * Looks for the card.
     *
     * @return its slot, -1 when no card was refused
     */
    public int startChrDataCheckDetection() {
        DbUtil db = ChrUtil.openHwRepairHelperDb();
        if (db == null || !db.isExistsTable(TABLE_CHR_ERROR)) {
            if (db != null) {
                db.closeDb();
            }
            return NO_SLOT;
        }
        int slot = NO_SLOT;
        String start = DateUtil.getDaysAgo(ChrUtil.MONITOR_DAYS, "yyyyMMddHHmmss");
        Cursor cursor = db.query(SQL_DATA_REFUSED,
                new String[] {EVENT_DATA_SETUP_FAIL, CAUSE_AUTH_FAILED, CAUSE_NOT_SUBSCRIBED, start});
        try {
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(1) >= REFUSED_THRESHOLD) {
                slot = cursor.getInt(0);
            }
        } catch (SQLException | IllegalStateException e) {
            Log.e(TAG, "read chr error failed");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.closeDb();
        }
        Log.i(TAG, "data refused slot " + slot);
        return slot;
    }
}
