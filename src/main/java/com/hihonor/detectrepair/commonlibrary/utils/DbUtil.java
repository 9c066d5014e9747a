package com.hihonor.detectrepair.commonlibrary.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.io.File;

/**
 * Read-only access to a SQLite file kept by another system app (power stats, thermal, CHR, log.db).
 * A missing file or a failed open leaves the database closed, and every query then gives null.
 */
public class DbUtil {
    private static final String TAG = "DbUtil";

    private static final String SQL_TABLE_EXISTS =
            "select count(*) from sqlite_master where type = 'table' and name = ?";

    private SQLiteDatabase mDatabase;

    /**
     * Opens the database file read-only.
     *
     * @param dbPath path of the SQLite file
     */
    public DbUtil(String dbPath) {
        if (dbPath == null || !new File(dbPath).isFile()) {
            Log.w(TAG, "db file not found");
            return;
        }
        try {
            mDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            Log.e(TAG, "open db failed");
            mDatabase = null;
        }
    }

    /**
     * Whether the file could be opened.
     *
     * @return true while the database is open
     */
    public boolean isOpenDb() {
        return mDatabase != null && mDatabase.isOpen();
    }

    /**
     * Whether the database holds a table of that name.
     *
     * @param tableName table name
     * @return true if the table exists
     */
    public boolean isExistsTable(String tableName) {
        if (!isOpenDb() || tableName == null) {
            return false;
        }
        String count = getString(SQL_TABLE_EXISTS, new String[] {tableName});
        return count != null && !"0".equals(count);
    }

    /**
     * Runs a query without arguments.
     *
     * @param sql the query
     * @return the cursor, or null when the database is closed or the query fails
     */
    public Cursor query(String sql) {
        return query(sql, null);
    }

    /**
     * Runs a query whose values are given as arguments.
     *
     * @param sql the query with ? placeholders
     * @param args the values of the placeholders
     * @return the cursor, or null when the database is closed or the query fails
     */
    public Cursor query(String sql, String[] args) {
        if (!isOpenDb() || sql == null) {
            return null;
        }
        try {
            return mDatabase.rawQuery(sql, args);
        } catch (SQLiteException e) {
            Log.e(TAG, "query failed");
            return null;
        }
    }

    /**
     * Reads every row of a table.
     *
     * @param tableName table name
     * @return the cursor, or null when the database is closed or the query fails
     */
    public Cursor queryCursor(String tableName) {
        if (!isOpenDb() || tableName == null) {
            return null;
        }
        try {
            return mDatabase.query(tableName, null, null, null, null, null, null);
        } catch (SQLiteException e) {
            Log.e(TAG, "query table failed");
            return null;
        }
    }

    /**
     * The first column of the first row of a query.
     *
     * @param sql the query with ? placeholders
     * @param args the values of the placeholders
     * @return the value, or null when there is no row
     */
    public String getString(String sql, String[] args) {
        Cursor cursor = query(sql, args);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (SQLiteException | IllegalStateException e) {
            Log.e(TAG, "read value failed");
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Closes the database.
     */
    public void closeDb() {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }
}
