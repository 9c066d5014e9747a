package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;

/**
 * The CHR (communication history records) part of the communication check, read from the repair
 * helper database: abnormal out-of-service time (NoServiceDetection) and the 4G/5G share of the
 * network time (ChrSignalCheck). Results go under "communication" for flag 1, else "CallTest".
 */
public class ChrCheck {
    private static final String TAG = "ChrCheck";

    private static final String NO_SERVICE_FAULT_ID = "804002003";

    private static final String NO_SERVICE_ADVICE_ID = "504002003";

    private static final int LEVEL_FAULT = 1;

    private final int mDetectFlag;

    private final String mModule;

    /**
     * Constructor
     *
     * @param detectFlag the run kind
     */
    public ChrCheck(int detectFlag) {
        mDetectFlag = detectFlag;
        mModule = detectFlag == 1 ? "communication" : "CallTest";
    }

    /**
     * Opens the repair helper database.
     *
     * @return the open database, null when there is none
     */
    public DbUtil getOpenHwRepairHelperDb() {
        return ChrUtil.openHwRepairHelperDb();
    }

    /**
     * Runs the CHR checks of a SIM card.
     *
     * @param context context
     * @param simIndex the SIM slot
     * @return 1 when the records show a fault, else 0
     */
    public int checkChr(Context context, int simIndex) {
        DbUtil helperDb = getOpenHwRepairHelperDb();
        if (helperDb == null) {
            Log.i(TAG, "no chr records");
            return 0;
        }
        int result = 0;
        NoServiceDetection noServiceDetection = new NoServiceDetection(simIndex);
        if (noServiceDetection.noService()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule,
                    NO_SERVICE_FAULT_ID, NO_SERVICE_ADVICE_ID, LEVEL_FAULT);
            result = 1;
        }
        noServiceDetection.endDetection();
        new ChrSignalCheck(mDetectFlag).signalCheck(context, helperDb);
        helperDb.closeDb();
        Log.i(TAG, "chr check result " + result);
        return result;
    }
}
