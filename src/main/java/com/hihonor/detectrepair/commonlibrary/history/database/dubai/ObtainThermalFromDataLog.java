/*
 * Gathers high_thermal_info_tab rows from the thermal_trace database files in the history database
 * directory into one list, built once and then shared. The private constructor asks
 * DubaiHiViewUtils for the file list and reads each existing file through ObtainTable, limited to
 * that single table. It appends the file's high thermal rows and then removes the file's SQLite
 * journal. getInstance creates the object lazily under a class lock, and getHighThermalInfoInWeek
 * returns the collected list.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.dubai;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.RawThermalHeatScene;
import com.hihonor.detectrepair.commonbase.utils.DubaiHiViewUtils;
import com.hihonor.detectrepair.commonlibrary.history.utils.ThermalUtils;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * type data table from dubai in week
 */
public class ObtainThermalFromDataLog {
    private static final int INIT_LIST_SIZE = 10;

    private static final String TAG = "ObtainThermalFromDataLog";

    private static final String JOURNAL = "-journal";
    private static volatile ObtainThermalFromDataLog sObtainChartData;
    private Context mContext = null;
    private List<RawThermalHeatScene> mHighThermalInfoInWeekList = new ArrayList<>(INIT_LIST_SIZE);

    private ObtainThermalFromDataLog(Context context) {
        this.mContext = context;
        List<String> tableNames = new ArrayList<>(INIT_LIST_SIZE);
        tableNames.add("high_thermal_info_tab");

        List<String> fileList = DubaiHiViewUtils.getFileList(ThermalUtils.getHistoryDatabase(),
            "thermal_trace", true);
        if (NullUtil.isNull(fileList)) {
            return;
        }
        for (String file : fileList) {
            File fileTemp = new File(file);
            if (!fileTemp.exists()) {
                continue;
            }
            ObtainTable dataLogTable = new ObtainTable(file, tableNames);
            // Rows from all files are concatenated in file-list order with no deduplication, so a
            // row stored in two files appears twice.
            mHighThermalInfoInWeekList.addAll(dataLogTable.getHighThermalInfoList());
            // The journal path is the database path plus "-journal"; a failed delete is only
            // logged, and the loop goes on to the next file.
            File journalFile = new File(file + JOURNAL);
            if (journalFile.exists() && !journalFile.delete()) {
                Log.e(TAG, "delete file error!");
            }
        }
    }

    /**
     * type data in Week
     *
     * @return ObtainThermalFromDataLog instance
     */
    public static ObtainThermalFromDataLog getInstance(@Nullable Context context) {
        // Only the first call reads the files; later calls, whatever context they pass, get the
        // same instance and list without reading again.
        if (sObtainChartData == null) {
            synchronized (ObtainThermalFromDataLog.class) {
                if (sObtainChartData == null) {
                    sObtainChartData = new ObtainThermalFromDataLog(context);
                }
            }
        }
        return sObtainChartData;
    }

    public List<RawThermalHeatScene> getHighThermalInfoInWeek() {
        return mHighThermalInfoInWeekList;
    }
}
