package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;

/**
 * The charts of the communication check, drawn from the communication history records.
 */
public class ChrChart {
    private final int mDetectFlag;

    /**
     * Constructor
     *
     * @param detectFlag the run kind
     */
    public ChrChart(int detectFlag) {
        mDetectFlag = detectFlag;
    }

    /**
     * Builds and saves the signal charts.
     *
     * @param context context
     */
    public void chartChr(Context context) {
        DbUtil helperDb = ChrUtil.openHwRepairHelperDb();
        new ChrSignalCheck(mDetectFlag).signalChartStats(context, helperDb);
        if (helperDb != null) {
            helperDb.closeDb();
        }
    }
}
