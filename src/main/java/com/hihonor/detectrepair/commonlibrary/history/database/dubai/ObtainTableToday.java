/*
 * Collects rows of high_thermal_info_tab from one SQLite database into a list of
 * RawThermalHeatScene, through either the public constructor or a lazily created shared instance.
 * The constructor does the whole read: it opens the file with DbUtil, checks that the table
 * exists, runs a full select and converts each row. It closes the cursor and the database before
 * returning. getRawThermalHeatSceneListToday then returns what was gathered, or an empty list when
 * any check failed.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.dubai;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.RawThermalHeatScene;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * type data in today
 */
public class ObtainTableToday {
    private static final int INIT_LIST_SIZE = 10;

    private static final String TAG = "ObtainTableToday";
    private static volatile ObtainTableToday sObtainTableToday;
    private List<RawThermalHeatScene> mRawThermalHeatSceneListTodayList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Nothing is read unless isToday is true, so obtainThermalHeatSceneTodayList is only ever
     * called with true.
     */
    public ObtainTableToday(String dbPath, String table, boolean isToday) {
        if (dbPath == null || table == null || !isToday) {
            return;
        }
        DbUtil dbUtil = new DbUtil(dbPath);
        if (!dbUtil.isOpenDb()) {
            return;
        }
        if (!dbUtil.isExistsTable(table)) {
            dbUtil.closeDb();
            return;
        }

        String queryString = "select * from " + table;
        Cursor cursor = dbUtil.query(queryString);
        if (cursor == null) {
            dbUtil.closeDb();
            return;
        }
        try {
            while (cursor.moveToNext()) {
                obtainThermalHeatSceneTodayList(table, cursor, isToday);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "ObtainTableToday exception!");
        } finally {
            cursor.close();
        }
        dbUtil.closeDb();
    }

    private void obtainThermalHeatSceneTodayList(String table, Cursor cursor, boolean isToday) {
        // Any other table name is still scanned row by row, but it adds nothing to the list.
        if ("high_thermal_info_tab".equals(table)) {
            RawThermalHeatScene highThermalInfo = RawThermalHeatScene
                .getInstance(cursor, isToday).orElse(null);
            if (highThermalInfo != null) {
                mRawThermalHeatSceneListTodayList.add(highThermalInfo);
            }
        }
    }

    /**
     * get ObtainTableToday instance
     *
     * @return ObtainTableToday instance
     */
    public static ObtainTableToday getInstance(String dbPath, String table, boolean isToday) {
        // Double-checked locking on the volatile field: only the first call builds the instance,
        // so later calls get that same object and list and their path, table and flag are not
        // used.
        if (sObtainTableToday == null) {
            synchronized (ObtainTableToday.class) {
                if (sObtainTableToday == null) {
                    sObtainTableToday = new ObtainTableToday(dbPath, table, isToday);
                }
            }
        }
        return sObtainTableToday;
    }

    public List<RawThermalHeatScene> getRawThermalHeatSceneListToday() {
        return mRawThermalHeatSceneListTodayList;
    }
}
