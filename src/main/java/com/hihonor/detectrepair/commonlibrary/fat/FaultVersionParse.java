/*
 * Looks up the device's system version in the event_version table of the log database and caches
 * the matching row id in static fields. getInstance creates the singleton, whose constructor runs
 * the query. getFaultVersion only reads the cached value, so it returns 0 until a query has found
 * a non-zero id.
 */
package com.hihonor.detectrepair.commonlibrary.fat;

import android.database.Cursor;
import android.database.SQLException;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;

/**
 * faultVersionParse
 *
 */
public class FaultVersionParse {
    private static final String TAG = "FaultVersionParse";
    private static final String DB_PATH = "/data/log/log.db";
    private static final String ID_COLUMN = "_ID";
    private static final String SQL_VERSION = "select * from event_version" + " where VERSION_NAME = ";
    private static final String SQL_ORDER = " ORDER BY _ID DESC";

    /**
     * Zero means no version found yet; queryVersion skips the database once this is non-zero.
     */
    private static int sLogDbVersion;
    private static FaultVersionParse sFaultVersionParse;
    /**
     * Cleared when the query gives no cursor or no _ID column, so later queries are skipped.
     */
    private static boolean sIsHasVersionTable = true;

    private FaultVersionParse() {
        queryVersion();
    }

    /**
     * get instance of FaultVersionParse
     *
     * return FaultVersionParse
     */
    public static synchronized FaultVersionParse getInstance() {
        if (sFaultVersionParse == null) {
            sFaultVersionParse = new FaultVersionParse();
        }
        return sFaultVersionParse;
    }

    /**
     * get fault version
     *
     * return fault version
     */
    public static int getFaultVersion() {
        return sLogDbVersion;
    }

    private void queryVersion() {
        if (sLogDbVersion != 0 || !sIsHasVersionTable) {
            return;
        }
        DbUtil dbUtil = new DbUtil(DB_PATH);
        if (!dbUtil.isOpenDb()) {
            Log.e(TAG, "database path was not exist, open database failed.");
            return;
        }

        // escape single quotes so the version string stays a literal
        String sql = SQL_VERSION + "'" + DeviceInfo.getSystemVersionEx().trim().replace("'", "''") + "'"
                + SQL_ORDER;
        Cursor cursor = dbUtil.query(sql);
        if (cursor == null) {
            sIsHasVersionTable = false;
            Log.e(TAG, "version cursor is null");
            dbUtil.closeDb();
            return;
        }
        try {
            int idColumnIndex = cursor.getColumnIndex(ID_COLUMN);
            if (idColumnIndex < 0) {
                Log.e(TAG, "can't find");
                sIsHasVersionTable = false;
                // The finally block still runs on this return, closing both the cursor and the
                // database.
                return;
            }
            // Rows arrive in descending _ID order, so the first non-zero id kept is the largest
            // matching one; if every row holds 0, the version stays 0.
            while (cursor.moveToNext()) {
                sLogDbVersion = cursor.getInt(idColumnIndex);
                if (sLogDbVersion != 0) {
                    sIsHasVersionTable = true;
                    break;
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "queryVersion error!");
        } finally {
            cursor.close();
            dbUtil.closeDb();
        }
    }
}
