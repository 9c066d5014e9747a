/*
 * Checks whether the SIM slot used for a call qualifies for a repair; if it does, fills in fault
 * and repair IDs and broadcasts a result to one system package. The slot arrives as text from
 * getExtraInfo. It must then pass five gates in order: not an overseas user, a numeric slot, the
 * enhanced 4G setting on with non-zero LTE ability, a SIM operator code in the fixed list, and
 * DbUtil.isSatisfiedIms. Failing any gate returns the shared record with nothing set by this
 * class.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.hihonor.android.ims.HwImsManager;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DbUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * It is used to set some switches in the setting menu in case of communication failure. After the setting,
 * the system needs to be notified of the fault solution to be executed.
 */
public class NetIssueWhenCallingTask extends DetectionTask {
    private static final String TAG = "NetIssueWhenCallingTask";

    /**
     * notifyHicureResult passes this as the receiver permission, so only receivers holding it get
     * the broadcast.
     */
    private static final String ARBITRATION_BCM_PERMISSION = "hihonor.permission.NOTIFY_HICURE_RESULT";

    private static final String EXTRA_RESULT = "extra_result";

    private static final String EXTRA_TMER_LENGTH = "extra_timer_result";

    private static final String EXTRA_DIAGNOSE_RESULT = "extra_diagnose_result";

    private static final String EXTRA_METHOD = "extra_method";

    private static final String EXTRA_HICURE_FAULT_ID = "extra_fault_id";

    private static final int CURE_METHOD = 13;

    private static final String ARBITRATION_NOTIFY_HICURE_RESULT_ACTION = "hihonor.intent.action.HICURE_RESULT";

    private static final String HIDATA_PACKAGE_NAME = "com.hihonor.systemserver";

    private static final int RESULT_SUCCESS = 1;

    private static final int RESULT_SUCCESS_TIMER_LENGTH = 1440;

    private static final int DIAGNOSE_RESULT_CALLING = 8;

    private static final String REPAIRID_OF_SIM1 = "REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM1";

    private static final String REPAIRID_OF_SIM2 = "REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM2";

    private static final int SLOT_ID_OF_SIM1 = 0;

    private static final int SLOT_ID_OF_SIM2 = 1;

    private static final byte INVALID_VALUE = -1;

    /**
     * This list is matched by exact string against HwTelephonyManager.getSimOperator for the call
     * slot; a null or unlisted operator code ends the check.
     */
    private static final List<String> OPERATOR_MCC_MNC =
            new ArrayList<String>() {
                {
                    add("46000");
                    add("46002");
                    add("46007");
                    add("46008");
                    add("46001");
                    add("46006");
                    add("46009");
                    add("46003");
                    add("46005");
                    add("46011");
                }
            };

    /**
     * This is the single record instance that every exit of performDetectionInner returns; early
     * exits hand it back without any fault ID, repair ID or status set here.
     */
    private ResultRecord mResultRecord = new ResultRecord(getTaskId());

    /**
     * constructor for NetIssueWhenCallingTask
     *
     * @param context  context
     * @param nodeId  nodeId
     * @param detectFlag  detectFlag
     */
    public NetIssueWhenCallingTask(Context context, String nodeId, int detectFlag) {
        super(context, nodeId, detectFlag);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected ResultRecord performDetectionInner() {
        String slotIdOfCallCard = getExtraInfo();
        Log.i(TAG, "slotIdOfCallCard =" + slotIdOfCallCard);
        // The overseas check runs before the slot is parsed, so an overseas user exits here even
        // if the slot text is malformed.
        if (DetectUtil.isOverSeaUser()) {
            Log.i(TAG, "overseas users.");
            return mResultRecord;
        }
        int simId;
        try {
            // A null or non-numeric slot string throws NumberFormatException and ends the task;
            // the text "1", for example, parses to slot 1.
            simId = Integer.parseInt(slotIdOfCallCard);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Number Format Exception");
            return mResultRecord;
        }
        boolean flowEnhancedSwitch = HwImsManager.isEnhanced4gLteModeSettingEnabledByUser(mContext, simId)
                && HwTelephonyManager.getDefault().getLteServiceAbility(simId) != 0; // 检查LTE开关
        if (!flowEnhancedSwitch) {
            Log.e(TAG, "volte or lte switch is off");
            return mResultRecord;
        } else {
            String opMcc = HwTelephonyManager.getSimOperator(simId);
            boolean mccIsSatisfied = OPERATOR_MCC_MNC.contains(opMcc);
            if (!mccIsSatisfied) {
                Log.i(TAG, "operator is not satisfied.");
                return mResultRecord;
            }
        }
        boolean imsIsSatisfied = DbUtil.isSatisfiedIms(simId);
        if (!imsIsSatisfied) {
            Log.i(TAG, "hasn't IMS_REG_FAIL or has IMS call or has IMS on the network within the specified time.");
            return mResultRecord;
        }
        // This is reached only after all five gates pass, and it is the only place this class sets
        // fault, repair and status values.
        mResultRecord.setFaultId("804004007");
        mResultRecord.setRepairId("504004007");
        mResultRecord.setStatus(2);
        // A slot other than 0 or 1, such as 2, skips setRepairItems but still keeps the fault ID,
        // repair ID and status, and still sends the broadcast.
        switch (simId) {
            case SLOT_ID_OF_SIM1:
                mResultRecord.setRepairItems(REPAIRID_OF_SIM1);
                break;
            case SLOT_ID_OF_SIM2:
                mResultRecord.setRepairItems(REPAIRID_OF_SIM2);
                break;
            default:
                break;
        }
        // The fault ID sent here repeats the literal set on the record above, so both places must
        // be changed together.
        notifyHicureResult(RESULT_SUCCESS, RESULT_SUCCESS_TIMER_LENGTH, DIAGNOSE_RESULT_CALLING, CURE_METHOD,
                "804004007");
        return mResultRecord;
    }

    /**
     * notify the cure result to the system server.
     *
     * @param result          result
     * @param timerResult     timerResult
     * @param diagnoseResult  diagnoseResult
     * @param method          method
     * @param faultId         faultId
     */
    private void notifyHicureResult(int result, int timerResult, int diagnoseResult, int method,
                                    String faultId) {
        // Builds a broadcast aimed at one package and delivers it to all users, limited to
        // receivers holding ARBITRATION_BCM_PERMISSION. The five arguments travel as extras under
        // fixed keys.
        Intent intent = new Intent(ARBITRATION_NOTIFY_HICURE_RESULT_ACTION);
        intent.setPackage(HIDATA_PACKAGE_NAME);
        // setFlags replaces any flags already on the intent with this raw value.
        intent.setFlags(1073741824);
        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_TMER_LENGTH, timerResult);
        intent.putExtra(EXTRA_DIAGNOSE_RESULT, diagnoseResult);
        intent.putExtra(EXTRA_METHOD, method);
        intent.putExtra(EXTRA_HICURE_FAULT_ID, faultId);
        mContext.sendBroadcastAsUser(intent, UserHandleEx.ALL, ARBITRATION_BCM_PERMISSION);
        Log.i(TAG, "notifyHicureResult: intent = " + intent);
    }
}
