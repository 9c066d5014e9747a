/*
 * Checks the main and secondary SIM slots and turns the two stored outcomes into one result
 * record. asyncPerformDetection starts a SimDetection with this task as its argument.
 * formDetectionRecord then reads the static simCheckResults pair, which only setMultiSimTest
 * writes. For each slot it saves a test-item result, and for failures a fault advice, through the
 * saver chosen by mDetectFlag. chooseResult then picks the record to return, based on which SIM
 * test switches are enabled. If setMultiSimTest was never called, both entries are still -1, so
 * both slots take their non-zero branches.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.sim.SimDetection;

/**
 * This class is NetworkDetection
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class NetworkDetectionTask extends AsyncDetectionTask {
    /**
     * Compared with the phone's reported slot count, so a secondary-SIM failure is only reported
     * as a fault on a phone with exactly two slots.
     */
    private static final int MAX_PHONE_COUNT_DUAL_SIM = 2;

    /**
     * Index 0 holds the main SIM outcome and index 1 the secondary one. The array is static, so
     * the last values from setMultiSimTest are seen by every instance, and they persist until the
     * next call.
     */
    private static int[] simCheckResults = new int[]{-1, -1};
    /**
     * Created anew on each asyncPerformDetection call.
     */
    private SimDetection mDetection;

    /**
     * constructor
     *
     * @param context context
     * @param taskId taskId
     * @param detectFlag detectFlag
     */
    public NetworkDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    /**
     * set multi sim test
     *
     * @param mainSimTest main sim test result
     * @param subSimTest sub sim test result
     */
    public static void setMultiSimTest(int mainSimTest, int subSimTest) {
        simCheckResults[0] = mainSimTest;
        simCheckResults[1] = subSimTest;
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean result) {
        ResultRecord mainSimRecord = new ResultRecord(getTaskId());
        ResultRecord subSimRecord = new ResultRecord(getTaskId());
        // On the DRA platform the record is returned without a status, and nothing is saved for
        // either slot.
        if (PlatformUtils.isDraPlatform()) {
            return mainSimRecord;
        }
        // Both records start at status 2, and only the non-zero branches below change them, to 3
        // or -1.
        mainSimRecord.setStatus(2);
        subSimRecord.setStatus(2);
        // Only an exact 0 takes the pass path. Any other value, including the initial -1, is
        // treated as not passed.
        if (simCheckResults[0] == 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("main_sim", 0);
        } else {
            // Wi-Fi-only devices get -1 for the main SIM in both the saver and the record, with no
            // fault advice.
            if (DetectUtil.isWifiOnly(mContext)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("main_sim", -1);
                mainSimRecord.setStatus(-1);
            } else {
                mainSimRecord.setStatus(3);
                mainSimRecord.addAutoItem(R.string.dt_auto_fail_mobiledata, 2);
                mainSimRecord.addAutoItem(R.string.dt_remarks, 3);
                mainSimRecord.addAutoItem(3, 4);
                // When mDetectFlag is 1, the main-SIM fault and result are filed under
                // "communication"; otherwise they go under "main_sim". The secondary SIM always
                // uses "sub_sim".
                String category =
                        mDetectFlag == 1 ? "communication" : "main_sim";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(category,
                                "804001002",
                                "504001002",
                                1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(category,
                                1);
            }
        }
        if (simCheckResults[1] == 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("sub_sim", 0);
        } else {
            // Example: a secondary result of 5 on a two-slot phone gives status 3 and a fault
            // advice. On a one-slot phone it gives -1 and no advice.
            if (MSimTelephonyManager.getDefault().getPhoneCount()
                    == MAX_PHONE_COUNT_DUAL_SIM) {
                subSimRecord.setStatus(3);
                subSimRecord.addAutoItem(R.string.dt_auto_fail_mobiledata, 2);
                subSimRecord.addAutoItem(R.string.dt_remarks, 3);
                subSimRecord.addAutoItem(3, 4);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("sub_sim",
                                "804001002",
                                "504001002",
                                1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("sub_sim",
                                1);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("sub_sim",
                                -1);
                subSimRecord.setStatus(-1);
            }
        }
        return chooseResult(mainSimRecord, subSimRecord);
    }

    /**
     * Returns the main record if only "simTestSwitch" is enabled, and the secondary record if only
     * "subSimTestSwitch" is enabled. When both or neither are enabled, chooseDoubleSimResult
     * decides.
     */
    private ResultRecord chooseResult(ResultRecord mainSimRecord, ResultRecord subSimRecord) {
        if (checkMainSimOnly()) {
            return mainSimRecord;
        }
        if (checkSubSimOnly()) {
            return subSimRecord;
        }
        return chooseDoubleSimResult(mainSimRecord, subSimRecord);
    }

    @NonNull
    private ResultRecord chooseDoubleSimResult(ResultRecord mainSimRecord, ResultRecord subSimRecord) {
        // A status-3 record wins, and the main record is checked first. Example: main 2 and
        // secondary 3 returns the secondary record; main 3 and secondary 3 returns the main one.
        // If neither has status 3, the main record is returned.
        if (mainSimRecord.getStatus() == 3) {
            return mainSimRecord;
        }
        if (subSimRecord.getStatus() == 3) {
            return subSimRecord;
        }
        return mainSimRecord;
    }

    private boolean checkMainSimOnly() {
        return checkMainSim() && !checkSubSim();
    }

    private boolean checkSubSimOnly() {
        return !checkMainSim() && checkSubSim();
    }

    private boolean checkMainSim() {
        return ParametersUtils.isItemValueOk("simTestSwitch");
    }

    private boolean checkSubSim() {
        return ParametersUtils.isItemValueOk("subSimTestSwitch");
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new SimDetection();
        mDetection.checkSim(true, this);
    }

    @Override
    protected void finishTest() {
    }
}
