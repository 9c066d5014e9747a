/*
 * Checks the radio path in a fixed order and returns a new ResultRecord, either with status 2 or
 * with status 3 plus a fault and repair code. Airplane mode on, or no ready SIM in either slot,
 * ends the run early with status 2. Next comes the DbUtil fee flag, slot 0 first and then slot 1.
 * If neither flag is set, an RfHardWareDetectionTask built with a fixed task id and flag decides
 * the result through isRfAbnormal.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import androidx.annotation.RequiresApi;

import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DbUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

public class SmartCarePADetectionTask extends DetectionTask {
    private static final String TAG = "SmartCarePADetectionTask";
    private static final String PA_DETECTION_TASK_ID = "rfHardware";
    private static final int PA_DETECTION_FLAG = 0;

    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    private static final int MAX_PHONE_COUNT_DUAL_SIM = 2;
    /**
     * Keeps the constructor's context; every check in this class reads this field.
     */
    private Context mContext;

    /**
     * Constructor
     *
     * @param context the Context object
     * @param taskId the task in a resource
     * @param detectFlag the flag of detect
     */
    public SmartCarePADetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        mContext = context;
    }

    @Override
    @RequiresApi(api = 24)
    protected ResultRecord performDetectionInner() {
        ResultRecord record = new ResultRecord(getTaskId());
        if (DetectUtil.isAirplaneModeOn(mContext)) {
            record.setStatus(2);
            return record;
        }

        if (!DetectUtil.isSimStateReady(mContext, SLOT_0) && !DetectUtil.isSimStateReady(mContext, SLOT_1)) {
            record.setStatus(2);
            return record;
        }

        // Slot 0 is tested first, so when both slots are flagged only slot 0's codes are recorded.
        // A phone count equal to MAX_PHONE_COUNT_DUAL_SIM selects the dual-SIM code pair, and any
        // other count the single-SIM pair.
        if (DbUtil.isSimCardFee(SLOT_0)) {
            if (MSimTelephonyManager.getDefault().getPhoneCount() == MAX_PHONE_COUNT_DUAL_SIM) {
                record.setFaultId("804002020");
                record.setRepairId("504002020");
            } else {
                record.setFaultId("804002006");
                record.setRepairId("504002006");
            }
            record.setStatus(3);
            return record;
        } else if (DbUtil.isSimCardFee(SLOT_1)) {
            record.setFaultId("804002025");
            record.setRepairId("504002025");
            record.setStatus(3);
            return record;
        }
        // Reached only after both fee checks pass. The task is used only for its isRfAbnormal
        // query.
        RfHardWareDetectionTask rfTask = new RfHardWareDetectionTask(mContext, PA_DETECTION_TASK_ID,
                PA_DETECTION_FLAG);
        if (rfTask.isRfAbnormal()) {
            record.setFaultId("804002008");
            record.setRepairId("504002008");
            record.setStatus(3);
            return record;
        }
        record.setStatus(2);
        return record;
    }
}
