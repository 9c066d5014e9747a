/*
 * Loads rows from a fixed set of known tables in one SQLite database file into typed lists, then
 * exposes those lists through getters. The constructor does all the reading: for each requested
 * table that exists it runs a full select and feeds every row to dealTableNameSwitch. That method
 * handles three table names and passes the rest to dealOthersRawTable. Each branch converts the
 * row with the matching table class and appends it to that table's list. The database is closed
 * after the last table, and the getters return the very lists the constructor filled.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.dubai;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.DetailedWifiAp;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.HourlyApplicationsAccounting;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.HourlyComponentBattery;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.RawAppType;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.RawBatteryState;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.RawForwardPowerSavingMode;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.RawThermalHeatScene;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ObtainTable
 */
public class ObtainTable {
    private static final int INIT_LIST_SIZE = 10;

    private static final String TAG = "ObtainTable";

    private List<HourlyApplicationsAccounting> mHourlyApplicationsAccountingList = new ArrayList<>(INIT_LIST_SIZE);

    private List<HourlyComponentBattery> mHourlyComponentBatteryList = new ArrayList<>(INIT_LIST_SIZE);

    private List<RawBatteryState> mRawBatteryStateList = new ArrayList<>(INIT_LIST_SIZE);

    private List<RawThermalHeatScene> mRawThermalHeatSceneList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Holds rows from high_thermal_info_tab, built with the same RawThermalHeatScene type as
     * raw_thermal_heat_scene rows but through the two-argument factory, so the two sources stay in
     * separate lists.
     */
    private List<RawThermalHeatScene> mHighThermalInfoList = new ArrayList<>(INIT_LIST_SIZE);

    private List<RawAppType> mRawAppTypeList = new ArrayList<>(16);

    private List<DetailedWifiAp> mDetailedWifiApList = new ArrayList<>(16);

    private List<RawForwardPowerSavingMode> mRawForwardPowerSavingModeList = new ArrayList<>(16);

    /**
     * If the path or list is null or the database cannot be opened, it returns with every list
     * empty, never null. A table name listed twice is read twice, so its rows are appended twice.
     */
    public ObtainTable(String dbPath, @NonNull List<String> tables) {
        if (dbPath == null || NullUtil.isNull(tables)) {
            return;
        }
        DbUtil dbUtil = new DbUtil(dbPath);
        if (!dbUtil.isOpenDb()) {
            return;
        }
        for (String table : tables) {
            // Skipping absent tables keeps one missing table from stopping the rest, and it means
            // only names found in the database reach the query string below.
            if (!dbUtil.isExistsTable(table)) {
                continue;
            }
            String queryString = "select * from " + table;
            Cursor cursor = dbUtil.query(queryString);
            if (cursor == null) {
                continue;
            }
            // A SQLiteException ends reading of this table only; rows already added stay in their
            // lists, and finally closes the cursor before the next table.
            try {
                while (cursor.moveToNext()) {
                    dealTableNameSwitch(table, cursor);
                }
            } catch (SQLiteException e) {
                Log.e(TAG, "ObtainTable exception!");
            } finally {
                cursor.close();
            }
        }
        dbUtil.closeDb();
    }

    /**
     * Dispatch is by exact table name. A row whose factory gives an empty Optional or null is
     * dropped, so a list can be shorter than its table's row count.
     */
    private void dealTableNameSwitch(String table, Cursor cursor) {
        switch (table) {
            case "hourly_applications_accounting":
                HourlyApplicationsAccounting applicationAccounting =
                    HourlyApplicationsAccounting.getInstance(cursor).orElse(null);
                if (applicationAccounting != null) {
                    mHourlyApplicationsAccountingList.add(applicationAccounting);
                }
                break;
            case "hourly_component_battery":
                HourlyComponentBattery componentBattery = HourlyComponentBattery
                    .getInstance(cursor).orElse(null);
                if (componentBattery != null) {
                    mHourlyComponentBatteryList.add(componentBattery);
                }
                break;
            case "detailed_component_wifi_ap":
                DetailedWifiAp detailedWifiAp = DetailedWifiAp.getInstance(cursor);
                if (detailedWifiAp != null) {
                    mDetailedWifiApList.add(detailedWifiAp);
                }
                break;
            default:
                dealOthersRawTable(table, cursor);
        }
    }

    private void dealOthersRawTable(String table, Cursor cursor) {
        switch (table) {
            case "raw_battery_state":
                RawBatteryState batteryState = RawBatteryState.getInstance(cursor).orElse(null);
                if (batteryState != null) {
                    mRawBatteryStateList.add(batteryState);
                }
                break;
            case "raw_thermal_heat_scene":
                RawThermalHeatScene thermalHeatScene = RawThermalHeatScene
                    .getInstance(cursor).orElse(null);
                if (thermalHeatScene != null) {
                    mRawThermalHeatSceneList.add(thermalHeatScene);
                }
                break;
            // Example: with tables ["raw_thermal_heat_scene", "high_thermal_info_tab"], rows of
            // the first land in mRawThermalHeatSceneList and rows of the second in
            // mHighThermalInfoList, though both hold RawThermalHeatScene.
            case "high_thermal_info_tab":
                RawThermalHeatScene highThermalInfo = RawThermalHeatScene
                    .getInstance(cursor, true).orElse(null);
                if (highThermalInfo != null) {
                    mHighThermalInfoList.add(highThermalInfo);
                }
                break;
            case "raw_app_type":
                RawAppType appType = RawAppType.getInstance(cursor).orElse(null);
                if (appType != null) {
                    mRawAppTypeList.add(appType);
                }
                break;
            case "raw_forward_power_saving_mode":
                RawForwardPowerSavingMode powerSavingMode = RawForwardPowerSavingMode.getInstance(cursor);
                mRawForwardPowerSavingModeList.add(powerSavingMode);
                break;
            // A table with no case in either switch is fully scanned, but none of its rows are
            // kept.
            default:
                break;
        }
    }

    /**
     * Returns the field itself, not a copy, so changes a caller makes are seen by every other
     * caller of this getter.
     */
    public List<HourlyApplicationsAccounting> getHourApplicationsAccountingList() {
        return mHourlyApplicationsAccountingList;
    }

    public List<HourlyComponentBattery> getHourlyComponentBatteryList() {
        return mHourlyComponentBatteryList;
    }

    public List<RawBatteryState> getRawBatteryStateList() {
        return mRawBatteryStateList;
    }

    public List<RawForwardPowerSavingMode> getRawForwardPowerSavingModeList() {
        return mRawForwardPowerSavingModeList;
    }

    public List<RawThermalHeatScene> getRawThermalHeatSceneList() {
        return mRawThermalHeatSceneList;
    }

    public List<RawThermalHeatScene> getHighThermalInfoList() {
        return mHighThermalInfoList;
    }

    List<RawAppType> getRawAppTypeList() {
        return mRawAppTypeList;
    }

    List<DetailedWifiAp> getDetailedWifiApList() {
        return mDetailedWifiApList;
    }
}
