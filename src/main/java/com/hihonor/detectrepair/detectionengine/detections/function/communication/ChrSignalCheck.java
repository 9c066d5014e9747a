package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;

import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;

import java.util.Map;

/**
 * Signal history of the SIM cards: the share of the effective screen-on time spent on 4G or 5G
 * (ProtocolTime table of the repair helper database), and the signal charts (ChrSignalChart over
 * the protocol, log and repair helper databases).
 */
public class ChrSignalCheck {
    private static final String TAG = "ChrSignalCheck";

    private static final String TABLE_PROTOCOL_TIME = "ProtocolTime";

    private static final String PROTOCOL_DB = "/data/log/protocol/protocol.db";

    private static final String LOG_DB = "/data/log/log.db";

    /**
     * Below half of the effective screen-on time on 4G or 5G counts as a weak network.
     */
    private static final float LOW_4G_5G_PER = 0.5f;

    private static final int LEVEL_ADVICE = 3;

    private final int mDetectFlag;

    private final String mModule;

    /**
     * Constructor
     *
     * @param detectFlag the run kind
     */
    public ChrSignalCheck(int detectFlag) {
        mDetectFlag = detectFlag;
        mModule = detectFlag == 1 ? "communication" : "CallTest";
    }

    /**
     * Checks the 4G/5G share of every SIM card; a low share adds advice 804002007 (SIM 1) or
     * 804002010 (SIM 2).
     *
     * @param context context
     * @param helperDb the open repair helper database
     * @return true when every card spends enough time on 4G or 5G
     */
    public boolean signalCheck(Context context, DbUtil helperDb) {
        if (helperDb == null || !helperDb.isExistsTable(TABLE_PROTOCOL_TIME)) {
            Log.i(TAG, "no protocol time records");
            return true;
        }
        boolean isPass = true;
        int phoneCount = Math.max(1, MSimTelephonyManager.getDefault().getPhoneCount());
        for (int simIndex = 0; simIndex < phoneCount; simIndex++) {
            Map<String, ProtocolTimeHandler.ProtocolTimeStatistics> dailyRecords =
                    ProtocolTimeHandler.getInstance().handleProtocolTimeRecords(simIndex).getDailyRecords(simIndex);
            int screenOn = 0;
            int normalOos = 0;
            int on4g5g = 0;
            for (ProtocolTimeHandler.ProtocolTimeStatistics day : dailyRecords.values()) {
                screenOn += day.getTimeScreenOn();
                normalOos += day.getTimeNormalOos();
                on4g5g += day.getTimeScreenOn() - day.getTimeNormalOos() - day.getTimeAbnormalOos()
                        - day.getTimeOn3g() - day.getTimeOn2g();
            }
            int effective = screenOn - normalOos;
            if (effective <= 0) {
                continue;
            }
            float per = (float) on4g5g / effective;
            Log.i(TAG, "sim " + simIndex + " 4g/5g share " + per);
            if (per < LOW_4G_5G_PER) {
                isPass = false;
                String id = simIndex == 0 ? "02007" : "02010";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule,
                        "8040" + id, "5040" + id, LEVEL_ADVICE);
            }
        }
        return isPass;
    }

    /**
     * Builds and saves the signal charts of the last days.
     *
     * @param context context
     * @param helperDb the open repair helper database, may be null
     */
    public void signalChartStats(Context context, DbUtil helperDb) {
        DbUtil protocolDb = new DbUtil(PROTOCOL_DB);
        if (!protocolDb.isOpenDb()) {
            Log.i(TAG, "no protocol db, no signal chart");
            return;
        }
        DbUtil logDb = new DbUtil(LOG_DB);
        boolean isBuilt = new ChrSignalChart(mDetectFlag).signalChart(context, protocolDb,
                logDb.isOpenDb() ? logDb : null, helperDb);
        Log.i(TAG, "signal chart built: " + isBuilt);
        protocolDb.closeDb();
        logDb.closeDb();
    }
}
