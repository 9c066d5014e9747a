/*
 * Runs a chain of mobile-data checks for one task run and reports the outcome in two ways: as
 * status, fault and repair IDs on a single ResultRecord, and as a broadcast built by
 * notifyHicureResult. performDetectionInner calls the checks in a fixed order: airplane mode, SIM
 * readiness, VSIM, signal items, the data and roaming switches, then APN and connection. Each
 * check writes the record, and in most branches sends the broadcast, before it returns false, and
 * the first false ends the run. The record and the CommunicationDetectionClient are created once
 * in the constructor and shared by every check, and notifyHicureResult closes that client after
 * each broadcast.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.RequiresApi;

import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.android.telephony.SubscriptionManagerEx;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.CommunicationDetectionClient;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.DetectItem;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.DetectResult;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase.DataDetectCase;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;

import java.util.List;

/**
 * SmartCare data detection task
 *
 */
public class SmartCareDataDetectionTask extends DetectionTask {
    private static final String TAG = "SmartCareDataDetectionTask";

    private static final double HICURE_SUPPORT_MAX_VERSION = 9.1;
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    private static final int TWO_SECONDS = 2000;
    private static final int THREE_SECONDS = 3000;
    private static final int FIVE_SECONDS = 5000;
    /**
     * Sent as the fault ID in broadcasts whose outcome is not tied to one specific fault code.
     */
    private static final String DEFAULT_FAULT_ID = "000000000";
    /**
     * Fault and repair codes that setApnResult writes when only one SIM is counted.
     */
    private static final String APN_SETTING_FAULTID = "804002004";
    private static final String APN_SETTING_REPAIRID = "504002004";
    /**
     * Per-slot APN codes used when more than one SIM is counted: the SIM1 pair for slot 0 and the
     * SIM2 pair for every other slot.
     */
    private static final String SIM1_APN_SETTING_FAULTID = "804002018";
    private static final String SIM1_APN_SETTING_REPAIRID = "504002018";
    private static final String SIM2_APN_SETTING_FAULTID = "804002023";
    private static final String SIM2_APN_SETTING_REPAIRID = "504002023";
    /**
     * Slot index that getSlotIndex returns when the extension API is absent at runtime;
     * setApnResult then falls through to the SIM2 codes.
     */
    private static final int INVALID_VALUE = -1;
    /**
     * The broadcast from notifyHicureResult carries this action and is delivered only to receivers
     * that hold this permission.
     */
    private static final String ARBITRATION_BCM_PERMISSION = "hihonor.permission.NOTIFY_HICURE_RESULT";
    private static final String ARBITRATION_NOTIFY_HICURE_RESULT_ACTION = "hihonor.intent.action.HICURE_RESULT";
    private static final String HIDATA_PACKAGE_NAME = "android";
    /**
     * Explicit target package for the broadcast; setPackage restricts the intent to it.
     */
    private static final String HIGH_VERSION_HIDATA_PACKAGE_NAME = "com.hihonor.systemserver";
    /**
     * Extra keys for the broadcast; every notifyHicureResult call fills all five.
     */
    private static final String EXTRA_RESULT = "extra_result";
    private static final String EXTRA_TMER_LENGTH = "extra_timer_result";
    private static final String EXTRA_DIAGNOSE_RESULT = "extra_diagnose_result";
    private static final String EXTRA_METHOD = "extra_method";
    private static final String EXTRA_HICURE_FAULT_ID = "extra_fault_id";
    /**
     * Diagnose codes. The same value is passed as both the diagnose result and the method, e.g.
     * the roaming case sends 2 and 2.
     */
    private static final int DIAGNOSE_RESULT_OTHER = 0;
    private static final int DIAGNOSE_RESULT_DATA_SWITCH = 1;
    private static final int DIAGNOSE_RESULT_ROAMING_SWITCH = 2;
    private static final int DIAGNOSE_RESULT_APN = 3;
    private static final int DIAGNOSE_RESULT_CONNETCT = 4;
    private static final int DIAGNOSE_RESULT_ATACH = 5;
    private static final int METHOD_NULL = 0;
    private static final int OPEN_DATA_SWITCH = 1;
    private static final int OPEN_ROAMING_SWITCH = 2;
    private static final int RESET_APN = 3;
    private static final int RECONNETCT = 4;
    private static final int REATACH = 5;
    /**
     * Result codes. Most calls pair each code with the timer length declared beside it: FAIL with
     * 180, SUCCESS and NORMAL with 30, NOT_CURE with 60.
     */
    private static final int RESULT_FAIL = 0;
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAIL_TIMER_LEHGTH = 180;
    private static final int RESULT_NORMAL = 2;
    private static final int RESULT_SUCCESS_TIMER_LENGTH = 30;
    private static final int RESULT_NORMAL_TIMER_LENGTH = 30;
    private static final int RESULT_NOT_CURE = 3;
    private static final int RESULT_NOT_CURE_TIMER_LENGTH = 60;
    /**
     * Shared by the checks: it reads the data-roaming switch and reconnects data, and it is closed
     * inside notifyHicureResult.
     */
    private CommunicationDetectionClient mCommunicationDetectionClient;
    /**
     * Single record for this task instance. Every check writes its status and codes here, and
     * performDetectionInner returns this same object.
     */
    private ResultRecord mResultRecord;

    /**
     * Constructor
     *
     * @param context the Context object
     * @param taskId the task in a resource
     * @param detectFlag the flag of detect
     */
    public SmartCareDataDetectionTask(final Context context, final String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        // mContext is the inherited field filled by the super constructor, so that call has to
        // come first.
        mCommunicationDetectionClient = new CommunicationDetectionClient(mContext);
        mResultRecord = new ResultRecord(getTaskId());
    }

    /**
     * Stops at the first check that returns false and returns the record that check filled;
     * isVsimEnabled has the opposite sense, where true means stop. Only when every check passes,
     * which apnStateCheck allows only after a reconnect or APN restore still leaves data
     * disconnected, does it broadcast RESULT_FAIL with timer 180 and set status 3.
     */
    @Override
    @RequiresApi(api = 26)
    protected ResultRecord performDetectionInner() {
        if (!airPlaneModeCheck()) {
            return mResultRecord;
        }

        if (!simStateCheck()) {
            return mResultRecord;
        }

        if (isVsimEnabled()) {
            return mResultRecord;
        }

        if (!detectItemCheck()) {
            return mResultRecord;
        }

        if (!netWorkDataCheck()) {
            return mResultRecord;
        }

        if (!apnStateCheck()) {
            return mResultRecord;
        }

        notifyHicureResult(RESULT_FAIL, RESULT_FAIL_TIMER_LEHGTH, 0, 0, DEFAULT_FAULT_ID);
        mResultRecord.setStatus(3);
        return mResultRecord;
    }

    /**
     * With airplane mode on, broadcasts NOT_CURE with timer 60, sets status 0 and stops the chain.
     */
    private boolean airPlaneModeCheck() {
        if (DetectUtil.isAirplaneModeOn(mContext)) {
            notifyHicureResult(RESULT_NOT_CURE, RESULT_NOT_CURE_TIMER_LENGTH, 0, 0, DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
            return false;
        }
        return true;
    }

    /**
     * Fails only when neither slot 0 nor slot 1 reports a ready SIM; one ready slot is enough to
     * continue.
     */
    private boolean simStateCheck() {
        if (!DetectUtil.isSimStateReady(mContext, SLOT_0)
                && !DetectUtil.isSimStateReady(mContext, SLOT_1)) {
            notifyHicureResult(RESULT_NOT_CURE, RESULT_NOT_CURE_TIMER_LENGTH, 0, 0, DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
            return false;
        }
        return true;
    }

    /**
     * Returns true to stop the chain, unlike the other checks. If HwTelephonyManager or its method
     * is missing at runtime, the linkage error is caught and VSIM is treated as off, so the chain
     * goes on.
     */
    private boolean isVsimEnabled() {
        boolean isVsimEnabled;
        try {
            isVsimEnabled = HwTelephonyManager.getDefault().isVSimEnabled();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "judge if is VSim enabled error.");
            isVsimEnabled = false;
        }

        if (isVsimEnabled) {
            notifyHicureResult(RESULT_NOT_CURE, RESULT_NOT_CURE_TIMER_LENGTH, 0, 0, DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
        }
        return isVsimEnabled;
    }

    /**
     * Runs the service_state detect items in order until one reports ps_signal_strength_check as
     * true. A missing key counts as true, and an empty list keeps the starting value true, so both
     * cases pass. Items giving false and then true stop the loop on the second item, and the check
     * passes. A null list sets status -1 and stops without any broadcast.
     */
    private boolean detectItemCheck() {
        boolean detectItemEndResult = true;
        List<DetectItem> detectItems = DetectItem.getDetectItemByCategory("service_state");
        if (detectItems == null) {
            mResultRecord.setStatus(-1);
            return false;
        }
        int size = detectItems.size();
        for (int i = 0; i < size; i++) {
            DetectItem detectItem = detectItems.get(i);
            DetectResult result = DetectUtil.handleDetectEvent(mContext, detectItem);
            detectItemEndResult = result.getDetailResult()
                    .getBoolean("ps_signal_strength_check", true);
            if (detectItemEndResult) {
                break;
            }
        }
        if (!detectItemEndResult) {
            notifyHicureResult(RESULT_NOT_CURE, RESULT_NOT_CURE_TIMER_LENGTH, 0, 0, DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
            return false;
        }
        return true;
    }

    /**
     * Roaming with data roaming off is tested first and wins even when the data switch is also
     * off, and that case records both repair items. Example: roaming, roaming switch off and data
     * switch off give 804004003 with two repair items, not 804004001. Not roaming with data off
     * gives 804004001. Each fault case sets status 3 and broadcasts SUCCESS with the matching
     * diagnose code.
     */
    private boolean netWorkDataCheck() {
        boolean isDatacon = DetectUtil.isUserDataEnabled(mContext);
        boolean isDataRoam = mCommunicationDetectionClient.isUserDataRoamingEnabled();
        if (DetectUtil.isRoaming(mContext) && !isDataRoam) {
            Log.d(TAG, "please enable data service and data roaming switch");
            mResultRecord.setFaultId("804004003");
            mResultRecord.setRepairId("504004003");
            mResultRecord.setRepairItems("REPAIR_SETTING_DATACON_SWITCH_ON");
            mResultRecord.setRepairItems("REPAIR_SETTING_DATA_ROAMING_SWITCH_ON");
            mResultRecord.setStatus(3);
            notifyHicureResult(RESULT_SUCCESS, RESULT_SUCCESS_TIMER_LENGTH, DIAGNOSE_RESULT_ROAMING_SWITCH,
                    DIAGNOSE_RESULT_ROAMING_SWITCH, "804004003");
            return false;
        }
        if (!isDatacon) {
            Log.d(TAG, "please enable data service switch");
            mResultRecord.setFaultId("804004001");
            mResultRecord.setRepairId("504004001");
            mResultRecord.setRepairItems("REPAIR_SETTING_DATACON_SWITCH_ON");
            mResultRecord.setStatus(3);
            notifyHicureResult(RESULT_SUCCESS, RESULT_SUCCESS_TIMER_LENGTH, DIAGNOSE_RESULT_DATA_SWITCH,
                    DIAGNOSE_RESULT_DATA_SWITCH, "804004001");
            return false;
        }
        return true;
    }

    /**
     * Works on the default data subscription. A selected APN outside the default list while data
     * is disconnected is reported as an APN setting fault. Otherwise, when the phone is idle and
     * not in recovery, it either restores the default APN and waits five seconds or reconnects and
     * waits two. If data comes back, it reports SUCCESS with the method it used.
     */
    private boolean apnStateCheck() {
        DataDetectCase dataDetectCase = new DataDetectCase();
        // The case is set up with a context and an empty DetectResult before getDefaultApnList and
        // restoreDefaultApn are called on it.
        dataDetectCase.onCreate(mContext, new DetectResult());

        int subId = DetectUtil.getDefaultDataSubId(mContext);
        // Slot of the default data subscription; only setApnResult uses it, to pick the per-SIM
        // codes.
        int slotId = getSlotIndex(subId);
        String selectedApn = DataDetectCase.getSelectedApn(mContext);
        List<String> defaultApnList = dataDetectCase.getDefaultApnList(mContext, subId);
        // Both conditions must hold, so a non-default APN on a connected data link is not reported
        // here.
        if (!defaultApnList.contains(selectedApn) && !DetectUtil.isDataConnected(mContext)) {
            setApnResult(slotId);
            return false;
        }
        if (!magicVersionCheck()) {
            return false;
        }
        if (!dataConnectedCheck()) {
            return false;
        }
        if (DetectUtil.isCallStateIdle(mContext) && !DetectUtil.isDoRecovery(mContext)) {
            int result;
            // A null selected APN or an empty default list leads to a full restore; in any other
            // case a plain reconnect is tried.
            if (selectedApn == null || defaultApnList.size() == 0) {
                dataDetectCase.restoreDefaultApn(subId);
                sleepCertainTime(FIVE_SECONDS);
                result = RESET_APN;
                Log.i(TAG, "restore default apn succ");
            } else {
                mCommunicationDetectionClient.reConnectData();
                sleepCertainTime(TWO_SECONDS);
                result = RECONNETCT;
            }
            // Re-read after the wait. If data is still disconnected, the method falls through and
            // returns true, which leaves the final failure report to performDetectionInner.
            boolean isConnected = DetectUtil.isDataConnected(mContext);
            if (isConnected) {
                notifyHicureResult(RESULT_SUCCESS, RESULT_SUCCESS_TIMER_LENGTH, result, result, DEFAULT_FAULT_ID);
                mResultRecord.setStatus(2);
                return false;
            }
        } else {
            Log.d(TAG, "in call or doRecovery");
            notifyHicureResult(RESULT_NOT_CURE, RESULT_SUCCESS_TIMER_LENGTH, 0, 0, DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
            return false;
        }
        return true;
    }

    private boolean magicVersionCheck() {
        mResultRecord.setStatus(0);
        return false;
    }

    /**
     * Data that is already connected needs no repair, so this broadcasts NORMAL, sets status 0 and
     * stops the chain.
     */
    private boolean dataConnectedCheck() {
        boolean isConnected = DetectUtil.isDataConnected(mContext);
        if (isConnected) {
            notifyHicureResult(RESULT_NORMAL, RESULT_NORMAL_TIMER_LENGTH, 0, 0, DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
            return false;
        }
        return true;
    }

    /**
     * Chooses fault and repair codes by SIM count and slot. Example: with two SIMs counted, slot 1
     * gets the SIM2 codes; with one SIM counted, the slot is ignored. Every branch sets status 3
     * and broadcasts SUCCESS with diagnose code APN.
     */
    private void setApnResult(int slotId) {
        if (TelephonyUtil.getSimCount(mContext) == 1) {
            mResultRecord.setFaultId(APN_SETTING_FAULTID);
            mResultRecord.setRepairId(APN_SETTING_REPAIRID);
            mResultRecord.setStatus(3);
            notifyHicureResult(RESULT_SUCCESS, RESULT_SUCCESS_TIMER_LENGTH, DIAGNOSE_RESULT_APN, DIAGNOSE_RESULT_APN,
                    APN_SETTING_FAULTID);
        } else {
            if (slotId == SLOT_0) {
                mResultRecord.setFaultId(SIM1_APN_SETTING_FAULTID);
                mResultRecord.setRepairId(SIM1_APN_SETTING_REPAIRID);
                mResultRecord.setStatus(3);
                notifyHicureResult(RESULT_SUCCESS, RESULT_SUCCESS_TIMER_LENGTH, DIAGNOSE_RESULT_APN,
                        DIAGNOSE_RESULT_APN, SIM1_APN_SETTING_FAULTID);
            } else {
                mResultRecord.setFaultId(SIM2_APN_SETTING_FAULTID);
                mResultRecord.setRepairId(SIM2_APN_SETTING_REPAIRID);
                mResultRecord.setStatus(3);
                notifyHicureResult(RESULT_SUCCESS, RESULT_SUCCESS_TIMER_LENGTH, DIAGNOSE_RESULT_APN,
                        DIAGNOSE_RESULT_APN, SIM2_APN_SETTING_FAULTID);
            }
        }
    }

    /**
     * Logs the values except the diagnose result, sends one broadcast to all users restricted to
     * the fixed package and permission, then closes the communication client. Because the client
     * is closed here, each caller returns right after this call and uses the client no further.
     */
    private void notifyHicureResult(int result, int timerlength, int diagnose_result, int methode, String faultid) {
        Log.i(TAG, "notifyHicureResult result[" + result
                + "] timerlength[" + timerlength
                + "] methode[" + methode
                + "] faultid[" + faultid + "]");
        Intent intent = new Intent(ARBITRATION_NOTIFY_HICURE_RESULT_ACTION);
        intent.setPackage(HIGH_VERSION_HIDATA_PACKAGE_NAME);
        intent.setFlags(0x40000000);
        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_TMER_LENGTH, timerlength);
        intent.putExtra(EXTRA_DIAGNOSE_RESULT, diagnose_result);
        intent.putExtra(EXTRA_METHOD, methode);
        intent.putExtra(EXTRA_HICURE_FAULT_ID, faultid);
        mContext.sendBroadcastAsUser(intent, UserHandleEx.ALL, ARBITRATION_BCM_PERMISSION);
        mCommunicationDetectionClient.closeService();
    }

    /**
     * Blocks the calling thread for ms milliseconds. An interrupt is only logged and cuts the wait
     * short, so the connection check that follows may run early.
     */
    private void sleepCertainTime(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException happened");
        }
    }

    /**
     * Returns INVALID_VALUE instead of letting the linkage error escape when SubscriptionManagerEx
     * or its method is missing at runtime.
     */
    private int getSlotIndex(int subId) {
        int slotId;
        try {
            slotId = SubscriptionManagerEx.getSlotIndex(subId);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get slot index error.");
            slotId = INVALID_VALUE;
        }

        return slotId;
    }

}
