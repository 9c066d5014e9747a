package com.hihonor.detectrepair.detectionengine.detections.function.sim;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the modem for the SIM card state of each slot (as AT+CPIN? does) and reports it: 0 when
 * the card is ready, 1 with the faults found otherwise.
 */
public class ATCmdDetection {
    private static final String TAG = "ATCmdDetection";

    private static final String CMD_CPIN = "AT+CPIN?";

    private static final int MAIN_SLOT = 0;

    private static final int SUB_SLOT = 1;

    private static final int RESULT_OK = 0;

    private static final int RESULT_FAULT = 1;

    /**
     * Runs the check and reports to the callback on the calling thread.
     *
     * @param callBack the callback
     */
    public void checkAtCmd(AtCmdCallBack callBack) {
        List<AtFault> mainSimExs = new ArrayList<>();
        List<AtFault> subSimExs = new ArrayList<>();
        int mainSimResult = checkSlot(MAIN_SLOT, mainSimExs);
        int subSimResult = checkSlot(SUB_SLOT, subSimExs);
        Log.i(TAG, "at result main " + mainSimResult + " sub " + subSimResult);
        if (callBack != null) {
            callBack.onResult(mainSimExs, mainSimResult, subSimExs, subSimResult);
        }
    }

    private int checkSlot(int slot, List<AtFault> faults) {
        Context context = BaseApplication.getAppContext();
        Object object = context == null ? null : context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!(object instanceof TelephonyManager)) {
            faults.add(new AtFault(CMD_CPIN, "NO MODEM"));
            return RESULT_FAULT;
        }
        TelephonyManager telephonyManager = (TelephonyManager) object;
        if (slot >= telephonyManager.getActiveModemCount()) {
            faults.add(new AtFault(CMD_CPIN, "NO SLOT"));
            return RESULT_FAULT;
        }
        int state = telephonyManager.getSimState(slot);
        if (state == TelephonyManager.SIM_STATE_READY) {
            return RESULT_OK;
        }
        faults.add(new AtFault(CMD_CPIN, "SIM STATE " + state));
        return RESULT_FAULT;
    }

    /**
     * Receives the results of both slots.
     */
    public interface AtCmdCallBack {
        /**
         * The results.
         *
         * @param mainSimExs faults of the main slot
         * @param mainSimResult 0 ok, 1 fault
         * @param subSimExs faults of the sub slot
         * @param subSimResult 0 ok, 1 fault
         */
        void onResult(List<AtFault> mainSimExs, int mainSimResult, List<AtFault> subSimExs, int subSimResult);
    }

    /**
     * A command and the answer that shows the fault.
     */
    public static class AtFault {
        private final String mCommand;

        private final String mAnswer;

        AtFault(String command, String answer) {
            mCommand = command;
            mAnswer = answer;
        }

        public String getCommand() {
            return mCommand;
        }

        public String getAnswer() {
            return mAnswer;
        }
    }
}
