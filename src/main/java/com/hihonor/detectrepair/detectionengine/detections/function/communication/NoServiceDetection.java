/*
 * Flags a suspected no-service problem: it sums the TimeAbnormalOos and TimeScreenOn columns of
 * ProtocolTime rows whose StartTime is within the last 15 days, and reports a fault when the first
 * sum is more than half the second. The constructor gets the database from ChrCheck. noService
 * runs the same query twice through getItemCount, once for each column. endDetection closes the
 * database, so it belongs after noService.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;

public class NoServiceDetection {
    private static final String TAG = "NoServiceDetection";

    private static final String TB_NAME_PROTOCOL_TIME = "ProtocolTime";

    private static final String COLUMN_NAME_TIME_SCREEN_ON = "TimeScreenOn";

    private static final String COLUMN_NAME_TIME_ABNORMAL_OOS = "TimeAbnormalOos";

    private static final int HALF_MONTH = 15;

    private static final double NO_SEVICE_SCREENON_THRESHOLD = 0.5;

    private DbUtil mDb;

    /**
     * @param simIndex card index used to open the repair helper database
     */
    public NoServiceDetection(int simIndex) {
        mDb = new ChrCheck(simIndex).getOpenHwRepairHelperDb();
    }

    /**
     * 无服务疑似问题检测方法
     * @return true:异常无服务时间超过亮屏时间的一半
     *         false:不存在异常
     */
    public boolean noService() {
        // The cutoff uses the yyyyMMddHHmmss format, so it lines up with the StartTime values it
        // is compared against.
        String endTime = DateUtil.getDaysAgo(HALF_MONTH, "yyyyMMddHHmmss");
        String sql = "select * from " + TB_NAME_PROTOCOL_TIME + " where StartTime >= " + endTime;

        int timeAbnormalOos = getItemCount(sql, TB_NAME_PROTOCOL_TIME, COLUMN_NAME_TIME_ABNORMAL_OOS);
        int timeScreenOn = getItemCount(sql, TB_NAME_PROTOCOL_TIME, COLUMN_NAME_TIME_SCREEN_ON);

        // A zero screen-on total gives false and avoids a division by zero. For example, 40
        // abnormal against 100 screen-on gives 0.4 and no fault, while 60 gives 0.6 and returns
        // true.
        if (timeScreenOn != 0 && ((double) timeAbnormalOos / (double) timeScreenOn > NO_SEVICE_SCREENON_THRESHOLD)) {
            return true;
        }
        return false;
    }

    /**
     * Sums one integer column over every row the query returns. It returns 0 when the database is
     * missing, the table is absent, or the cursor is null or empty. If a SQLiteException happens
     * mid-read, the sum added so far is kept.
     */
    private int getItemCount(String sql, String tableName, String colName) {
        int count = 0;
        if (mDb != null && mDb.isExistsTable(tableName)) {
            Cursor cursor = mDb.query(sql);
            if (cursor == null) {
                Log.e(TAG, "read null from " + tableName + "!");
                return 0;
            }
            try {
                if (cursor.getCount() == 0) {
                    Log.e(TAG, "getCount is zero from " + tableName + "!");
                    return 0;
                }
                while (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex(colName);
                    count += cursor.getInt(index);
                }
            } catch (SQLiteException e) {
                Log.e(TAG, "read data from Cursor error!");
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * close the database
     */
    public void endDetection() {
        mDb.closeDb();
    }
}
