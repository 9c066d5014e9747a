/*
 * Runs the network-signal diagnosis, which saves its findings through the saver for mDetectFlag.
 * It returns a record whose status is set only when the "service_state" item list is null. It
 * first runs the "service_state" items until one reports a passing signal-strength check. Next, a
 * CHR data check supplies the slot later used for the SIM-fee item. Then
 * netCompatibleAndModemCrashDetect and totalDetection add fault advice from network reject causes
 * and a series of item checks. A CHR signal check and chart statistics run only when no
 * service-state item passed.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrDataCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrSignalCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.DetectItem;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

import java.util.List;

/**
 * This class is NetworkSignalDetection
 *
 */

public class NetworkSignalDetectionTask extends DetectionTask {
    /**
     * Matched against the recent network reject-cause list, which adds a modem-crash fault advice.
     */
    private static final int MODE_CRASH_CODE = 10007;

    /**
     * Matched against the same reject-cause list, which adds a network-compatibility fault advice.
     */
    private static final int NET_COMPATIBLE_CODE = 10003;

    /**
     * The slot whose recent reject causes are read in netCompatibleAndModemCrashDetect.
     */
    private static final int SLOT_1 = 1;

    private static final String DETECT_MODULE = "networkSignal";

    private static final String TAG = "NetworkSignalDetectionTask";

    private ChrDataCheck mChrDataCheck;
    /**
     * Set by startChrDataCheckDetection before totalDetection runs. totalDetection passes it to
     * detectSimCardFeeItem, so the call order in performDetectionInner matters.
     */
    private int mIssuedSlot;

    /**
     * constructor
     *
     * @param context context
     * @param taskId taskId
     * @param detectFlag detectFlag
     */
    public NetworkSignalDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        ResultRecord signalResult = new ResultRecord(getTaskId());
        if (mContext == null) {
            return signalResult;
        }
        if (PlatformUtils.isDraPlatform()) {
            return signalResult;
        }
        // Stays true if the item list is empty, which skips the CHR signal check further down.
        boolean signalIssueCheckFlag = true;
        List<DetectItem> signalIssueDetection = DetectItem.getDetectItemByCategory(
                "service_state");
        // A null list sets status -1 and returns before any of the other checks run.
        if (signalIssueDetection == null) {
            signalResult.setStatus(-1);
            return signalResult;
        }
        int signalIssueDetectionSize = signalIssueDetection.size();
        // stop at the first item whose signal strength check passes
        for (int i = 0; i < signalIssueDetectionSize; i++) {
            DetectItem detectItem = signalIssueDetection.get(i);
            // A missing "ps_signal_strength_check" key counts as true. Example: items A (false)
            // then B (true) stop the loop at B with the flag true. The flag ends false only if
            // every item reports false.
            signalIssueCheckFlag = DetectUtil.handleDetectEvent(mContext, detectItem).getDetailResult()
                    .getBoolean("ps_signal_strength_check", true);
            if (signalIssueCheckFlag) {
                break;
            }
        }

        // The CHR data check has to come before totalDetection, because it sets mIssuedSlot.
        mChrDataCheck = new ChrDataCheck(mContext);
        mIssuedSlot = mChrDataCheck.startChrDataCheckDetection();
        netCompatibleAndModemCrashDetect();
        totalDetection();

        if (!signalIssueCheckFlag) {
            ChrCheck chrcheck = new ChrCheck(mDetectFlag);
            DbUtil dbUtil = chrcheck.getOpenHwRepairHelperDb();
            Log.i(TAG, "ChrSignalCheck");
            ChrSignalCheck chrSignalCheck = new ChrSignalCheck(mDetectFlag);
            // When the repair helper database is unavailable, both the signal check and the chart
            // statistics are skipped.
            if (dbUtil != null) {
                if (!chrSignalCheck.signalCheck(mContext, dbUtil)) {
                    Log.i(TAG, "Signal check Failed!");
                }
                // Runs whether or not signalCheck succeeded; a failure is only logged.
                chrSignalCheck.signalChartStats(mContext, dbUtil);
            }
        }
        return signalResult;
    }

    private void netCompatibleAndModemCrashDetect() {
        // The fully qualified name is needed because a different DbUtil class is imported from
        // commonlibrary.
        List<Integer> rejCause = com.hihonor.detectrepair.detectionengine.detections.function.communication.utils
                .DbUtil.getRecentNetworkRejCause(SLOT_1);
        DetectUtil.initializationParameters(mContext, rejCause, DETECT_MODULE, mDetectFlag);
        // Each matching code adds its own fault advice, so a list containing both 10003 and 10007
        // yields two advices.
        if (rejCause.contains(NET_COMPATIBLE_CODE)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(DETECT_MODULE,
                    "804005003",
                    "504005003",
                    3);
        }
        if (rejCause.contains(MODE_CRASH_CODE)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(DETECT_MODULE,
                    "804002016",
                    "504002016",
                    2);
        }
    }

    private void totalDetection() {
        RfHardWareDetectionTask rfHardWareDetection =
                new RfHardWareDetectionTask(mContext, DETECT_MODULE, mDetectFlag);
        if (rfHardWareDetection.isRfAbnormal()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(DETECT_MODULE,
                    "804002008",
                    "504002008",
                    1);
        }
        DetectUtil.detectNetIssueItem();
        DetectUtil.detectSimCardFeeItem(mIssuedSlot);
        if (DetectUtil.isSupport5G()) {
            DetectUtil.detect5gSwitchStatusItem();
        } else {
            DetectUtil.detectLteSwitchStatusItem();
        }
        DetectUtil.detectSimStateItem();
        DetectUtil.detectSimAbrasionItem();
        // Only the first "imei_nv" item is evaluated, so the list must be non-null and non-empty.
        // A missing "imei_nv_check" key counts as passed.
        List<DetectItem> imeiNvResult = DetectItem.getDetectItemByCategory("imei_nv");
        boolean imeiNvCheckFlag = DetectUtil.handleDetectEvent(mContext,
                imeiNvResult.get(0)).getDetailResult().getBoolean("imei_nv_check", true);
        if (!imeiNvCheckFlag) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(DETECT_MODULE,
                    "804002002",
                    "504002002",
                    3);
        }
        if (DetectUtil.isRoaming(mContext)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DETECT_MODULE,
                            "804002005",
                            "504002005",
                            3);
        }
        DetectUtil.detectApnSettingsItem();
    }
}
