/*
 * Reads every row of a list of tables in one SQLite database file and passes each row to a
 * caller-supplied Callback, doing all the work inside the constructor. The constructor opens a
 * DbUtil on the path and runs queryDb for each table name in list order. It closes the database
 * once after the last table; queryDb owns each cursor and closes it through closeDb.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.dubai;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.util.List;

/**
 * ObtainDbTable
 */
public class ObtainDbTable {
    private static final String TAG = "ObtainDbTable";

    public ObtainDbTable(String dbPath, @NonNull List<String> tableNameList, Callback callback) {
        if (NullUtil.isNull(dbPath) || NullUtil.isNull(tableNameList)) {
            return;
        }
        DbUtil dbUtil = new DbUtil(dbPath);
        if (!dbUtil.isOpenDb()) {
            Log.e(TAG, "db is not open!");
            return;
        }

        for (String tableName : tableNameList) {
            queryDb(tableName, callback, dbUtil);
        }
        dbUtil.closeDb();
    }

    /**
     * A missing table or a SQLiteException skips only this table, and the constructor moves on to
     * the next name. Rows are still stepped through when callback is null; they are just not
     * reported.
     */
    private void queryDb(String tableName, Callback callback, DbUtil dbUtil) {
        if (!dbUtil.isExistsTable(tableName)) {
            Log.e(TAG, tableName + " is not exist!");
            return;
        }
        Cursor cursor = null;
        try {
            cursor = dbUtil.queryCursor(tableName);
            if (!NullUtil.isNull(cursor)) {
                while (cursor.moveToNext()) {
                    if (!NullUtil.isNull(callback)) {
                        // The cursor sits on the current row, so the callback must read it here
                        // and not keep it, since it advances next and is closed in finally.
                        callback.onTraversal(tableName, cursor);
                    }
                }
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "query db fail");
        } finally {
            closeDb(cursor);
        }
    }

    private void closeDb(Cursor cursor) {
        if (!NullUtil.isNull(cursor)) {
            cursor.close();
        }
    }

    public interface Callback {
        /**
         * onTraversal
         *
         * @param tableName   tableName
         * @param cursor      cursor
         */
        void onTraversal(String tableName, Cursor cursor);
    }
}
