package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.hihonor.detectrepair.commonlibrary.history.database.dubai.DubaiUtil;

import java.util.Optional;

/**
 * A high temperature record: the time, the case temperature (degrees Celsius) and the scene or
 * foreground app. Rows of the power stats (raw_thermal_heat_scene) time their row with
 * formatted_timestamp; rows of the power manager's thermal database (high_thermal_info_tab) with
 * time.
 */
public class RawThermalHeatScene {
    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_TEMP = "temp";
    private static final String COLUMN_SCENE = "scene";

    private final String mTime;
    private final int mTemperature;
    private final String mScene;

    private RawThermalHeatScene(Cursor cursor, boolean isHighThermalTab) {
        mTime = DubaiUtil.getStringSafely(cursor,
                isHighThermalTab ? COLUMN_TIME : COLUMN_FORMATTED_TIMESTAMP, "");
        mTemperature = DubaiUtil.getIntSafely(cursor, COLUMN_TEMP, 0);
        mScene = DubaiUtil.getStringSafely(cursor, COLUMN_SCENE, "");
    }

    /**
     * Reads a raw_thermal_heat_scene row.
     *
     * @param cursor cursor
     * @return the row, empty for a null cursor
     */
    public static Optional<RawThermalHeatScene> getInstance(Cursor cursor) {
        return getInstance(cursor, false);
    }

    /**
     * Reads a row of either table.
     *
     * @param cursor cursor
     * @param isHighThermalTab true for a high_thermal_info_tab row
     * @return the row, empty for a null cursor
     */
    public static Optional<RawThermalHeatScene> getInstance(Cursor cursor, boolean isHighThermalTab) {
        return cursor == null ? Optional.empty() : Optional.of(new RawThermalHeatScene(cursor, isHighThermalTab));
    }

    public String getTime() {
        return mTime;
    }

    public int getTemperature() {
        return mTemperature;
    }

    public String getScene() {
        return mScene;
    }
}
