package com.hihonor.detectrepair.detectionengine.detections.function.temperature;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.ObtainTableToday;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.ObtainThermalFromDataLog;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.RawThermalHeatScene;
import com.hihonor.detectrepair.commonlibrary.history.utils.SysMgrConstant;
import com.hihonor.detectrepair.commonlibrary.history.utils.ThermalUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Temperature check: looks through the high temperature records the power manager kept this week
 * (thermal history files) and today (thermal database). The phone fails when the case reached
 * SysMgrConstant.CASE_TEMP_LIMIT; the hottest record is saved as extra text.
 */
public class TemperatureDetection {
    private static final String TAG = "TemperatureDetection";
    private static final String MODULE_TEMPERATURE = "temperature";
    private static final String HIGH_THERMAL_TABLE = "high_thermal_info_tab";
    private static final int RESULT_PASS = 0;
    private static final int RESULT_FAIL = 1;
    private static final int RESULT_NO_DATA = -1;

    private Context mContext;

    private int mDetectFlag;

    /**
     * Constructor
     *
     * @param context context
     * @param detectFlag the detect flag for save result
     */
    public TemperatureDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * Runs the check and saves its result.
     *
     * @return false when the phone overheated, true otherwise
     */
    public boolean startDetection() {
        List<RawThermalHeatScene> records =
                new ArrayList<>(ObtainThermalFromDataLog.getInstance(mContext).getHighThermalInfoInWeek());
        records.addAll(ObtainTableToday.getInstance(ThermalUtils.getTodayDatabase(), HIGH_THERMAL_TABLE, true)
                .getRawThermalHeatSceneListToday());
        RawThermalHeatScene hottest = null;
        for (RawThermalHeatScene record : records) {
            if (hottest == null || record.getTemperature() > hottest.getTemperature()) {
                hottest = record;
            }
        }
        int result = RESULT_NO_DATA;
        if (hottest != null) {
            result = hottest.getTemperature() >= SysMgrConstant.CASE_TEMP_LIMIT ? RESULT_FAIL : RESULT_PASS;
        }
        Log.i(TAG, "high thermal records " + records.size() + ", result " + result);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(MODULE_TEMPERATURE, result);
        if (result == RESULT_FAIL) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr(MODULE_TEMPERATURE,
                    hottest.getTime() + " " + hottest.getTemperature() + " " + hottest.getScene());
        }
        return result != RESULT_FAIL;
    }
}
