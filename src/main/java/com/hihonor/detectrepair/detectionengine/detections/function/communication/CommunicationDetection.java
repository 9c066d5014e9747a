/*
 * Runs the communication check: it verifies the SIM first, then runs a chain of network, hardware
 * and settings checks whose findings go to the saver chosen by the detect flag. startDetection
 * short-circuits on Wi-Fi-only devices. Otherwise it starts an asynchronous SIM check and blocks
 * the calling thread on mAsyncLock for up to 60 seconds, until the listener's onTestComplete sets
 * mIsSimCheckDone. The listener picks the full path or the no-SIM path, saves the results, and
 * maps the shared mDetectResult onto the ResultRecord status. The module name, the flag and
 * mDetectResult are instance state shared between the outer class and the listener.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.db.RepairDbHelperUtil;
import com.hihonor.detectrepair.commonlibrary.fat.AlarmRuleParser;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DbUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.sim.SimDetection;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.detectrepair.detectionengine.task.RfHardWareDetectionTask;

import java.util.List;

/**
 * 通信检测.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class CommunicationDetection {
    private static final String TAG = "CommunicationDetection";
    private static final String SINGLE_STR = "_SINGLE";
    /**
     * Total wait budget of 60,000 ms for the SIM check; spurious wakeups do not extend it.
     */
    private static final long WAIT_TIME_OUT = 60 * 1000;
    /**
     * When the recent network reject causes include this value, the network compatibility item is
     * checked.
     */
    private static final int NET_COMPATIBLE_CODE = 10003;
    /**
     * Day window passed to DateUtil.isAfterInCertainDays together with the last communication
     * enhancement repair date.
     */
    private static final int GAP_DAYS = 7;
    private static final String PREF_COMM_CHECK = "CallTest";
    /**
     * Number of days back that card and call records are collected in simCardAndCallRecordDetect.
     */
    private static final int MONITOR_30_DAYS = 30;
    /**
     * Default flag. Flag 2 also adds the card and call record check and skips the call-drop check
     * in totalDetection.
     */
    private static final int SIDE_DETECTION_TYPE = 2;
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    /**
     * Chooses the result saver and the module name, and gates several branches: roaming repair for
     * 1 or 2, compatibility repair and a non-5G category for 1.
     */
    private int mDetectFlag = SIDE_DETECTION_TYPE;
    private ResultRecord mResultRecord;
    private SimDetection mSimDetection;
    private ChrDataCheck mChrDataCheck;
    private int mIssuedSlot;
    private Context mContext;
    /**
     * Shared result code, written by ChrCheck, ProtocolCheck, detectPaCableItem and
     * promptNoSimCard. In onTestComplete, -1 sets status -1, while 1 or -3 sets status 3.
     */
    private int mDetectResult = 0;
    private FaultTreeInstance mFtInstance;
    /**
     * Reassigned in startDetection; inner methods receive it as a parameter that shadows this
     * field.
     */
    private String module = "CallTest";
    private final Object mAsyncLock = new Object();
    /**
     * Guarded by mAsyncLock. It is written by the listener thread and read by the thread waiting
     * in startDetection.
     */
    private boolean mIsSimCheckDone;

    /**
     * Instantiates a new Communication detection.
     *
     * @param context    the context
     * @param ftInstance the ft instance
     */
    public CommunicationDetection(Context context, FaultTreeInstance ftInstance) {
        mContext = context;
        mFtInstance = ftInstance;
    }

    /**
     * Start detection.
     *
     * @param detectFlag   the detect flag
     * @param resultRecord the result record
     */
    public void startDetection(int detectFlag, ResultRecord resultRecord) {
        mDetectFlag = detectFlag;
        module = mDetectFlag == 1 ? "communication" : "CallTest";
        // Wi-Fi-only devices get result -1 with no SIM check; mResultRecord is not stored on this
        // path.
        if (DetectUtil.isWifiOnly(mContext)) {
            mDetectResult = -1;
            resultRecord.setStatus(-1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(module, mDetectResult);
            return;
        }
        // Must be set before the SIM check starts, because onTestComplete writes the status into
        // it.
        mResultRecord = resultRecord;
        mSimDetection = new SimDetection();
        // Reset under the lock before the asynchronous check starts, so the wait loop below waits
        // for this run's callback.
        synchronized (mAsyncLock) {
            mIsSimCheckDone = false;
        }
        mSimDetection.checkSimInCommunication(new CommunicationTaskListener());
        try {
            synchronized (mAsyncLock) {
                long start = System.currentTimeMillis();
                long remaining = WAIT_TIME_OUT;
                // The loop absorbs spurious wakeups and recomputes the time left. Example: a
                // wakeup after 20 s without completion gives remaining 40,000 ms for the next
                // wait.
                while (!mIsSimCheckDone && remaining > 0) {
                    mAsyncLock.wait(remaining);
                    remaining = start + WAIT_TIME_OUT - System.currentTimeMillis();
                }
                // On timeout the method only logs and returns; the listener may still finish and
                // write results later.
                if (!mIsSimCheckDone) {
                    Log.d(TAG, "wait timeout for detection : CommunicationDetection");
                }
            }
        } catch (InterruptedException ie) {
            // After an interrupt the method stops waiting and returns without waiting any further.
            Log.e(TAG, "thread interrupted:");
        }
    }

    /**
     * 检测近30天是否有插卡记录和通话记录
     *
     * @param module the module
     */
    public void simCardAndCallRecordDetect(String module) {
        List<CardRecord> cardRecords = CardHandler.getInstance().
                handleCardRecordsFromCurrentTime(MONITOR_30_DAYS).getRecords();
        List<CallRecord> callRecords = CallHandler.getInstance().
                handleCallRecordsFromCurrentTime(MONITOR_30_DAYS).getRecords();
        // No card records in 30 days gives the card advice. Only when cards exist but no calls do
        // is the call advice added; both are added at level 3.
        if (NullUtil.isNull(cardRecords)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(module,
                    "804001028", "504001028", 3);
        } else {
            if (NullUtil.isNull(callRecords)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(module,
                        "804003031", "504003031", 3);
            } else {
                Log.i(TAG, "Have card and call record");
            }
        }
    }

    /**
     * Callback from SimDetection; onTestComplete does all detection work, then releases the thread
     * waiting in startDetection.
     */
    private class CommunicationTaskListener implements TaskListenerInterface {
        @Override
        public void onTestBegin(String taskName) {
        }

        @Override
        public void onTestComplete(boolean mResult) {
            Log.i(TAG, "The result is :" + mResult);
            // Status 2 is the default here; it is overridden below only for result codes -1, 1 and
            // -3.
            mResultRecord.setStatus(2);
            CommunicationDetectionClient mCommunicationDetectionClient =
                    new CommunicationDetectionClient(mContext);
            // A true result runs the full detection chain; false runs promptNoSimCard.
            if (mResult) {
                detectWithSimCard(module);
            } else {
                promptNoSimCard(module);
            }
            if (mDetectFlag == 2) {
                simCardAndCallRecordDetect(module);
            }
            if (mDetectResult == -1) {
                mResultRecord.setStatus(-1);
            }
            if (mDetectResult == 1 || mDetectResult == -3) {
                mResultRecord.setStatus(3);
            }
            mCommunicationDetectionClient.closeService();
            // Notified only after every result has been saved, so startDetection returns after the
            // work is done unless it timed out first.
            synchronized (mAsyncLock) {
                mIsSimCheckDone = true;
                mAsyncLock.notifyAll();
            }
        }

        /**
         * Runs the detect items of the chosen categories, then the statistics, CHR, protocol and
         * setting checks, and finally saves mDetectResult for the module.
         */
        private void detectWithSimCard(String module) {
            List<String> categoryToDetect = initCategorys();
            List<DetectItem> detectItems = DetectItem.getDetectItemByCategory(categoryToDetect);
            int size = detectItems.size();
            for (int i = 0; i < size; i++) {
                DetectItem detectItem = detectItems.get(i);
                // The loop stops at the first item whose detail result has
                // ps_signal_strength_check set to true. A missing key also counts as true, so such
                // an item ends the loop.
                boolean isNetAboutLayer2 = DetectUtil.handleDetectEvent(mContext, detectItem).getDetailResult()
                        .getBoolean("ps_signal_strength_check", true);
                if (isNetAboutLayer2) {
                    break;
                }
            }
            new DeviceStatusStatistic(mDetectFlag, mContext, mFtInstance).tableStatus();
            new ChrChart(mDetectFlag).chartChr(mContext);
            // Outside the final test, the ChrCheck code becomes the result, and ProtocolCheck
            // replaces it only when it returns 1.
            if (!DetectHelper.isFinalTest()) {
                ChrCheck chrCheck = new ChrCheck(mDetectFlag);
                mDetectResult = chrCheck.checkChr(mContext, 0);
                ProtocolCheck protocolCheck = new ProtocolCheck(mDetectFlag);
                int protocolCheckResult = protocolCheck.checkProtocol();
                if (protocolCheckResult == 1) {
                    mDetectResult = protocolCheckResult;
                }
            }
            mChrDataCheck = new ChrDataCheck(mContext);
            // The returned slot is used later by detectSimCardFeeItem in totalDetection.
            mIssuedSlot = mChrDataCheck.startChrDataCheckDetection();
            List<Integer> netRejectCauseList = DbUtil.getRecentNetworkRejCause(1);
            // Passes the context, the reject causes, the module and the flag to DetectUtil before
            // the parameterless DetectUtil item checks in totalDetection run.
            DetectUtil.initializationParameters(mContext, netRejectCauseList, module, mDetectFlag);
            CommunicationDetectionClient mCommunicationDetectionClient =
                    new CommunicationDetectionClient(mContext);
            // 网络拒绝原因包含10003时，检测网络兼容性
            if (netRejectCauseList.contains(NET_COMPATIBLE_CODE)) {
                detectNetCompatibleItem(module);
            }
            totalDetection(mCommunicationDetectionClient, module);
            // Saved after totalDetection, so a result of 1 set by detectPaCableItem is included.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(module, mDetectResult);
        }

        private void detectPaCableItem(String module) {
            RfHardWareDetectionTask rfHardWareDetectionTask =
                    new RfHardWareDetectionTask(mContext, module, mDetectFlag);
            // An abnormal RF reading adds a level 1 advice and forces result 1.
            if (rfHardWareDetectionTask.isRfAbnormal()) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(module,
                        "804002008", "504002008", 1);
                mDetectResult = 1;
            }
            if (rfHardWareDetectionTask.isCableBuckle()) {
                // Both branches report the same cable names. A latest unbuckle gives level 1 and
                // result 1; otherwise the level is 2 and the result is left unchanged.
                if (rfHardWareDetectionTask.cableJudgeLatestUnbuckle()) {
                    List<String> cableNameList = RfHardWareDetectionTask.CableNameExtras;
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultDescExtra(module,
                                    "804002034", cableNameList,
                                    1);
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultAdvice(module, "804002034",
                                    "504002034",
                                    1);
                    mDetectResult = 1;
                } else {
                    List<String> cableNameList = RfHardWareDetectionTask.CableNameExtras;
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultDescExtra(module,
                                    "804002034", cableNameList,
                                    2);
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultAdvice(module, "804002034",
                                    "504002034",
                                    2);
                }
            }
        }

        private void detectDataRoaming(CommunicationDetectionClient client, String module) {
            boolean isDataEnabled = client.isUserDataRoamingEnabled();
            // Advice is added only when the device is roaming and the user's data roaming switch
            // is off.
            if (DetectUtil.isRoaming(mContext) && !isDataEnabled) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(module,
                        "804004003",
                        "504004003", 3);
                // The roaming switch repair entry is attached only for flags 1 and 2.
                if (mDetectFlag == 1 || mDetectFlag == 2) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairResult(module,
                            "804004003",
                            "REPAIR_SETTING_DATA_ROAMING_SWITCH", "",
                            3);
                }
            }
        }

        private void detectNetCompatibleItem(String module) {
            boolean isFault = false;
            String date = RepairDbHelperUtil.getInstance().queryRepairDate(
                    "REPAIR_COMMUNICATION_ENHANCEMENT" + SINGLE_STR);
            Log.i(TAG, "date is :" + date);
            long currentTime = System.currentTimeMillis();
            long latestTime = DateUtil.dateStr2Lng(date, "yyyy-MM-dd HH:mm:ss");
            // A fault is raised when no repair date is stored, or when
            // DateUtil.isAfterInCertainDays with the 7-day window returns false for the stored
            // date.
            if ((date != null && !DateUtil.isAfterInCertainDays(currentTime, latestTime, GAP_DAYS))
                    || TextUtils.isEmpty(date)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(module,
                        "804005003", "504005003",
                        3);
                isFault = true;
            }
            // The enhancement repair entry is attached only for flag 1, even though the advice is
            // added for every flag.
            if (isFault && mDetectFlag == 1) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultRepairResult(module,
                                "804005003",
                                "REPAIR_COMMUNICATION_ENHANCEMENT",
                                "", 3);
            }
        }

        private void detectBlackListAndPowerKey(String module) {
            // Each check runs only when AlarmRuleParser enables its item. The issue and advice
            // texts come from the fault tree, and null is used when the tree has no entry.
            if (AlarmRuleParser.isRunDetectItem("604003005")) {
                Log.i(TAG, "Black List detect run");
                if (DetectUtil.getBlackListCount(mContext) != 0) {
                    String blackListIssue = mFtInstance.getEventDescription(
                            "604003005").orElse(null);
                    String blackListAdvice = mFtInstance.getResolutionSuggestion(
                            "604003005").orElse(null);
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                            module, blackListIssue, blackListAdvice,
                            3);
                }
            }

            if (AlarmRuleParser.isRunDetectItem("604003006")) {
                Log.i(TAG, "Power key detect run");
                // The same advice path as the blacklist check, keyed to the power-key end-call
                // setting.
                if (DetectUtil.isSetPowerEndCall(mContext)) {
                    String blackListIssue = mFtInstance.getEventDescription(
                            "604003006").orElse(null);
                    String blackListAdvice = mFtInstance.getResolutionSuggestion(
                            "604003006").orElse(null);
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                            module, blackListIssue, blackListAdvice,
                            3);
                }
            }
        }

        private void totalDetection(CommunicationDetectionClient client, String module) {
            // Runs first so that its result code is in place before the final save in
            // detectWithSimCard.
            detectPaCableItem(module);
            DetectUtil.detectNetIssueItem();
            DetectUtil.detectSimCardFeeItem(mIssuedSlot);
            DetectUtil.detectSACloseItem();
            // The 5G switch is checked on devices that support it; otherwise the LTE switch is
            // checked.
            if (DetectUtil.isSupport5G()) {
                DetectUtil.detect5gSwitchStatusItem();
            } else {
                DetectUtil.detectLteSwitchStatusItem();
            }
            DetectUtil.detectSimStateItem();
            detectDataRoaming(client, module);
            // The client's only use in this chain is the roaming check, so it is closed right
            // after it.
            client.closeService();
            detectBlackListAndPowerKey(module);
            DetectUtil.detectDefaultDialerSettingsItem();
            DetectUtil.detectSimAbrasionItem();
            DetectUtil.detectApnSettingsItem();
            try {
                // A missing telephony extension is caught so that the remaining checks are not
                // aborted.
                HwTelephonyManager.getDefault().getDefault4GSlotId();
            } catch (NoClassDefFoundError | NoSuchMethodError ncdfe) {
                Log.e(TAG, "get default 4G slot id error.");
            }
            // 检测类型不为2时检测掉话和断续
            if (mDetectFlag != 2) {
                // Call-drop and intermittent call checks run for every flag except 2.
                NetworkDetectOfCall callApp = new NetworkDetectOfCall();
                callApp.initializationParameters(mContext, module, mDetectFlag);
                callApp.detectCallDropAndIntermittent();
            }
        }

        private List<String> initCategorys() {
            // Flag 1 excludes 5G categories. The final-test argument is always true here, whatever
            // DetectHelper.isFinalTest reports.
            boolean isSupport5G = mDetectFlag != 1;
            boolean isFinalTest = true;
            boolean userDataEnable = DetectUtil.isUserDataEnabled(mContext);
            return DetectItem.getDetectCategory(isSupport5G, isFinalTest, userDataEnable);
        }

        private void promptNoSimCard(String module) {
            // Wi-Fi-only saves -1 and returns before the no-SIM advice is added.
            if (DetectUtil.isWifiOnly(mContext)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(module, -1);
                return;
            }
            if (!DetectHelper.isFinalTest()) {
                ChrCheck chrCheck = new ChrCheck(mDetectFlag);
                mDetectResult = chrCheck.checkChr(mContext, 0);
            }
            if (mDetectFlag == 1) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(module, mDetectResult);
            } else {
                // Outside flag 1, a zero result becomes -1. Example: ChrCheck returns 0, so -1 is
                // saved and the status becomes -1; a return of 1 is kept, so the status becomes 3.
                mDetectResult = mDetectResult != 0 ? mDetectResult : -1;
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(module, mDetectResult);
            }
            // The no-SIM advice is added on every path that reaches here, whatever the saved
            // result.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(module, "804001002", "504001002",
                            3);
        }
    }
}
