/*
 * Runs a remote side-detection session on one background HandlerThread, taking item names one at a
 * time from the front of a shared list. Interactive (MMI) items go to
 * DetectTaskManager.startInteractionDetection and all others to startDetections; each completion
 * callback posts startAllDetectEngine again to move on. Items waiting in mUnFoldDetectList are
 * merged ahead of the main list when a non-MMI item other than AutoAudio comes up. When two
 * entries remain, DMD runs unless this is a final test, then results are written to XML and the
 * fault tree is closed, then log capture and upload use up the last two entries. Callers attach
 * the view before calling initialize, and call releaseHandler at the end.
 */
package com.hihonor.detectrepair.remotediagnosis.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.MmiTestManager;
import com.hihonor.detectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.detectrepair.commonbase.common.LoadDetectActivityListener;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.detectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.hihonor.detectrepair.commonlibrary.utils.LockDetection;
import com.hihonor.detectrepair.commonlibrary.utils.TpLcdSnParser;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationAllResultSave;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;
import com.hihonor.detectrepair.detectionengine.utils.ChargingUtil;
import com.hihonor.detectrepair.remotediagnosis.utils.LogUploadManager;
import com.hihonor.detectrepair.remotediagnosis.utils.RemoteViewInterface;
import com.hihonor.detectrepair.taskmanageradapter.DetectTaskManager;
import com.hihonor.detectrepair.taskmanageradapter.saveresult.SaveResultManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wireless Test Presenter
 */

public class WirelessTestPresenter implements RemotePresenterInterface {
    private static final String TAG = "WirelessTestPresenter";
    /**
     * Initial capacity for the copy of the detection list kept in mDetectNameList.
     */
    private static final int DETECTION_LIST_SIZE = 35;
    private static final String DMD_TEST = "dmd";
    /**
     * What codes handled by WorkHandler; each one selects a step that runs on the work thread.
     */
    private static final int START_DETECT_MESSAGE = 0;
    private static final int START_DMD_MESSAGE = 1;
    private static final int MSG_CAPTURE_UPLOAD_LOG = 2;
    private static final int INITIALIZE_STATUS = 3;
    /**
     * Pause between checks of the log zip file while waiting for the upload; with mTimeout this
     * bounds the wait.
     */
    private static final long THREAD_SLEEP_ONE_THOUSAND = 1000L;
    /**
     * Initial capacity only; initMmiList adds 17 names, or 18 with charging, and the list grows as
     * needed.
     */
    private static final int MMI_LIST_SIZE = 15;
    private static final String SUPPORT_LED = "msc.config.support_led";
    private static final String ITEM_FRONT_CAMERA = "front_camera";
    private static final String ITEM_FINGER_TOUCH = "finger_touch";
    private static final String ITEM_LCD_DISPLAY = "lcd_display";
    private static final String ITEM_LOUD_SPEAKER = "loud_speaker";
    private static final String ITEM_TELEPHONE_RECEIVER = "telephone_receiver";
    private static final String ITEM_MICRO_PHONE = "micro_phone";
    private static final String ITEM_FLASH_LIGHT = "flash_light";
    private static final String ITEM_VIBRATOR = "vibrator";
    private static final String ITEM_REAR_CAMERA = "rear_camera";
    private static final String ITEM_FINGER_PRINT = "finger_print";
    private static final String ITEM_PROXIMITY_MMI = "proximity_mmi";
    private static final String ITEM_LIGHT_MMI = "light_mmi";
    private static final String ITEM_HALL = "hall";
    private static final String ITEM_EARPHONE = "earphone";
    private static final String ITEM_KEYBOARD = "keyboard";
    private static final String ITEM_NFC = "nfc";
    private static final String ITEM_INDICATOR_LED = "indicator_led";

    private Activity mActivity;
    private RemoteViewInterface mWirelessTestView;
    private LogUploadManager mLogUploadManager;
    private HandlerThread mHandlerThread;
    private Handler mWorkHandler;
    private long mStartTime;
    /**
     * Pending item names, consumed from index 0; the last two entries stand for the log capture
     * and upload steps and are removed there, not run.
     */
    private List<String> mDetectList;
    /**
     * Copy of the list as it was when detection started, taken before any entries are removed.
     */
    private List<String> mDetectNameList;
    private String mConfigVersion;
    private final String DETECT_LIST = "detectList";
    private final String UNFOLD_DETECT_LIST = "unFoldDetectList";
    private final String AUTO_AUDIO = "AutoAudio";
    private List<String> mAllMmiList = new ArrayList<String>(MMI_LIST_SIZE);
    /**
     * Items placed ahead of mDetectList the first time a non-MMI item other than AutoAudio comes
     * up, or when only two entries remain; cleared after merging.
     */
    private List<String> mUnFoldDetectList;
    /**
     * Maximum number of one-second checks for the uploaded file, so the wait lasts at most about
     * 60 seconds.
     */
    private int mTimeout = 60;

    /**
     * constructor
     *
     * @param activity Activity
     */
    public WirelessTestPresenter(@NonNull Activity activity) {
        // mActivity must be set before initMmiList, because the charging check reads it; the work
        // thread starts before the task manager is reset.
        mActivity = activity;
        mLogUploadManager = new LogUploadManager(mActivity);
        initMmiList();
        initWorkHandler();
        DetectTaskManager.getInstance().init();
        DetectTaskManager.getInstance().reset();
    }

    public void setLockDetectConfigVer(String ver) {
        mConfigVersion = ver;
    }

    /**
     * Names checked by isMmiTest to send an item down the interactive path; charging is added only
     * when the device supports charging MMI detection.
     */
    private void initMmiList() {
        mAllMmiList.add(ITEM_FRONT_CAMERA);
        mAllMmiList.add(ITEM_FINGER_TOUCH);
        mAllMmiList.add(ITEM_LCD_DISPLAY);
        mAllMmiList.add(ITEM_LOUD_SPEAKER);
        mAllMmiList.add(ITEM_TELEPHONE_RECEIVER);
        mAllMmiList.add(ITEM_MICRO_PHONE);
        mAllMmiList.add(ITEM_FLASH_LIGHT);
        mAllMmiList.add(ITEM_VIBRATOR);
        mAllMmiList.add(ITEM_REAR_CAMERA);
        mAllMmiList.add(ITEM_FINGER_PRINT);
        mAllMmiList.add(ITEM_PROXIMITY_MMI);
        mAllMmiList.add(ITEM_LIGHT_MMI);
        mAllMmiList.add(ITEM_HALL);
        mAllMmiList.add(ITEM_KEYBOARD);
        mAllMmiList.add(ITEM_NFC);
        mAllMmiList.add(ITEM_INDICATOR_LED);
        mAllMmiList.add(ITEM_EARPHONE);
        if (ChargingUtil.isSupportChargingMmiDetect(mActivity)) {
            mAllMmiList.add("charging");
        }
    }

    /**
     * Called once from the constructor; a HandlerThread can be started only once, and getLooper
     * waits until it is running.
     */
    private void initWorkHandler() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(TAG);
        }
        mHandlerThread.start();
        if (mWorkHandler == null) {
            mWorkHandler = new WorkHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * Start of the session in milliseconds; stopFaultTreeAndSaveXml subtracts it from the current
     * time to get the total seconds.
     */
    public void setStartTime(long time) {
        mStartTime = time;
    }

    @Override
    public void attachDetectUi(RemoteViewInterface wt) {
        mWirelessTestView = wt;
    }

    @Override
    public void startDetections(List<String> detectList) {
        // Hands the list to the work thread. startWirelessDetect keeps this same list object
        // rather than a copy, so the caller's list must be mutable and will be emptied as items
        // run.
        if (mWorkHandler != null) {
            Message message = mWorkHandler.obtainMessage(START_DETECT_MESSAGE, detectList);
            mWorkHandler.sendMessage(message);
        }
    }

    @Override
    public List<String> startInteractionDetection(List<String> detectList, Activity activity, String className, int runningMode, int timeoutMax) {
        // Returns an empty immutable list and ignores its arguments; interactive items start
        // through startMmiDetection instead.
        List<String> result = Collections.emptyList();

        return result;
    }

    @Override
    public void startDetection(String detectName) {

    }

    @Override
    public String getNextDetectItemName() {
        // Reads the head without removing it; returns an empty string when the list is null or
        // empty.
        String retValue = "";
        if (mDetectList != null && mDetectList.size() > 0) {
            retValue = mDetectList.get(0);
        }

        return retValue;
    }

    public void startDetectOnWorkThread() {
        if (mWorkHandler != null) {
            // Posting keeps the next step on the work thread whichever thread the detection
            // callback arrives on.
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    startAllDetectEngine();
                }
            });
        }
    }

    /**
     * start All Detect Engine
     */
    public void startAllDetectEngine() {
        // An empty list means there is nothing left to run, and it also covers the case where the
        // list was never set.
        if (mDetectList == null || mDetectList.isEmpty()) {
            Log.e(TAG, "mDetectTaskList is null");
            return;
        }
        // When exactly two entries remain, they are not run as detections:
        // startLogCaptureAndUpload removes them one at a time as it reports its capture and upload
        // steps. Before that, DMD runs unless this is a final test. Unfold items still pending are
        // put in front of them first.
        if (mDetectList.size() == 2 && mUnFoldDetectList != null && !mUnFoldDetectList.isEmpty()) {
            // Unfold items are added to the end of their own list and then copied into a new
            // mDetectList, so they run before the two remaining entries. That leaves the size
            // above 2, and the following check fails until they are used up.
            mUnFoldDetectList.addAll(mDetectList);
            mDetectList = new ArrayList<>(mUnFoldDetectList);
            mUnFoldDetectList.clear();
        }
        // With DMD, the XML save and log upload happen in DmdDetectionCallBack. For a final test,
        // results are saved at once and the session ends without capturing logs.
        if (mDetectList.size() == 2) {
            if (!DetectHelper.isFinalTest()) {
                if (mWorkHandler != null) {
                    Message dmdMessage = mWorkHandler.obtainMessage(START_DMD_MESSAGE);
                    mWorkHandler.sendMessage(dmdMessage);
                    return;
                }
            }
            stopFaultTreeAndSaveXml();
            // The view must already be attached here, because it is called without a null check.
            mWirelessTestView.onDetectFinished(0);
            return;
        }

        String curDetectName = mDetectList.get(0);
        if (isMmiTest(curDetectName)) {
            Log.i(TAG, "Detection item : " + curDetectName + ", Detection Type : MMI");
            startMmiDetection();
        } else {
            // Example: with mDetectList [b, X, Y] and unfold [u], b is not MMI, so the lists merge
            // into [u, b, X, Y], unfold is cleared, and the recursive call starts u. AutoAudio
            // skips the merge and runs before the unfold items.
            if (mUnFoldDetectList != null && mUnFoldDetectList.size() != 0
                    && !curDetectName.equals(AUTO_AUDIO)) {
                mUnFoldDetectList.addAll(mDetectList);
                mDetectList = new ArrayList<>(mUnFoldDetectList);
                mUnFoldDetectList.clear();
                startAllDetectEngine();
            } else {
                Log.i(TAG, "Detection item : " + curDetectName + ", Detection Type : Automatic");
                // The item is removed before it starts, so getNextDetectItemName already returns
                // the following item while this one runs.
                mDetectList.remove(0);
                startSpecificDetectEngine(curDetectName);
            }
        }
    }

    /**
     * test item is mmi
     * @param curDetectName name
     * @return is mmi
     */
    public boolean isMmiTest(String curDetectName) {
        return mAllMmiList.contains(curDetectName);
    }

    /**
     * start Detect Engine
     *
     * @param itemName item
     */
    public void startSpecificDetectEngine(@NonNull String itemName) {
        // Each start path sets the same side-detection flag value before handing the item to
        // DetectTaskManager.
        Utils.setSideDetectionFlag(5);
        List<String> specificList = new ArrayList<String>(1);
        specificList.add(itemName);
        // The callback expects one completion, matching the single-item list, and its onFinished
        // continues the loop.
        DetectTaskManager.getInstance().startDetections(specificList, new DetectionCallBack(specificList.size()), 2);
    }

    private void startDmdTest() {
        Log.i(TAG, "startDmdTest() ");
        // If no task manager instance is available, DMD is skipped and the flow goes straight to
        // log capture, without the XML save that DmdDetectionCallBack would do.
        if (DetectTaskManager.getInstance() != null) {
            Utils.setSideDetectionFlag(5);
            List<String> dmdList = new ArrayList<>();
            dmdList.add(DMD_TEST);
            DetectTaskManager.getInstance().startDetections(dmdList, new DmdDetectionCallBack(1), 2);
        } else {
            if (mWorkHandler != null) {
                mWorkHandler.sendEmptyMessage(MSG_CAPTURE_UPLOAD_LOG);
            }
        }
    }

    /**
     * Counts down expected completions; only when the count reaches zero does it save results and
     * post log capture. With a count of 1, one onDetectionComplete brings it to 0.
     */
    class DmdDetectionCallBack implements DetectionListenerInterface {
        private AtomicInteger mCallCount;

        DmdDetectionCallBack(int totalCallCount) {
            mCallCount = new AtomicInteger(totalCallCount);
        }

        @Override
        public void onDetectionBegin(String itemName) {
            Log.i(TAG, "Begin detection");
        }

        @Override
        public void onDetectionComplete(String itemName, ResultRecord firstLoadRet) {
            mCallCount.decrementAndGet();
        }

        @Override
        public void onFinished() {
            Log.i(TAG, "DmdDetectionCallBack onFinished..");
            if (mCallCount.get() != 0) {
                return;
            }

            stopFaultTreeAndSaveXml();
            mWorkHandler.sendEmptyMessage(MSG_CAPTURE_UPLOAD_LOG);
        }
    }

    /**
     * Callback for one automatic item. Each completion updates the view's progress, except for the
     * DMD item; once every expected completion has arrived, the next item is posted.
     */
    class DetectionCallBack implements DetectionListenerInterface {
        private AtomicInteger mCallCount;

        DetectionCallBack(int totalCallCount) {
            mCallCount = new AtomicInteger(totalCallCount);
        }

        @Override
        public void onDetectionBegin(String itemName) {
            Log.i(TAG, "Begin detection");
        }

        @Override
        public void onDetectionComplete(String itemName, ResultRecord firstLoadRet) {
            mCallCount.decrementAndGet();
            if (DMD_TEST.equals(itemName)) {
                return;
            } else {
                mWirelessTestView.updateDetectProcess(itemName);
            }
        }

        @Override
        public void onFinished() {
            // If a completion is still missing, the item is treated as unfinished and the loop
            // does not move on.
            if (mCallCount.get() != 0) {
                return;
            }

            // The loop stops when the activity is gone or finishing, so no more items start after
            // the screen closes.
            if (mActivity == null) {
                return;
            }
            if (!mActivity.isFinishing()) {
                startDetectOnWorkThread();
            }
        }
    }

    private void stopFaultTreeAndSaveXml() {
        // Calibration results are added before the XML is written so they are included in it.
        CalibrationAllResultSave.addCalibrationResult();
        // Serial numbers for the display and battery are saved only outside the global region and
        // when the software can read device info.
        if (!CountryUtils.isGlobal() && DevicesInfoUtils.isSoftwareSupportGetDeviceInfo()) {
            String displayNum = MmiTestManager.displayGetInfo(0);
            TpLcdSnParser parser = new TpLcdSnParser();
            String lcdSn = parser.parseTpLcdSn(mActivity, displayNum);

            String batterySnInfo = DevicesInfoUtils.formatBatterySn(MmiTestManager.batteryGetInfo(0, "main"));

            SaveResultManager.getInstance().saveSn(
                    2, lcdSn, batterySnInfo);
        }
        if (LockDetection.getIsLockDetection()) {
            SaveResultManager.getInstance().saveLockDetectConfigVer(2, mConfigVersion);
        }
        // Integer division truncates; for example, a start at 1,000,000 ms and a finish at
        // 1,095,500 ms give 95 seconds.
        long totalTime = (System.currentTimeMillis() - mStartTime) / 1000;
        SaveResultManager.getInstance().totalTime(totalTime)
                .filePath(ParametersUtils.getRemoteResultFilePath())
                .saveXml(mActivity, 2, DetectResultSaver.DetectionType.SIDE_DETECTION_TYPE);

        // Closes the fault tree after the XML is written; it pairs with the unzip done in
        // decryFaultFile before detection starts.
        FaultTreeInstance.getInstance(mActivity).finish();
    }

    private void startWirelessDetect(Message msg) {
        // start detect
        if (msg.obj != null && msg.obj instanceof List) {
            mDetectList = (List<String>) msg.obj;
            mDetectNameList = new ArrayList<String>(DETECTION_LIST_SIZE);
            mDetectNameList.addAll(mDetectList);
            startAllDetectEngine();
        }
    }

    private void startLogCaptureAndUpload() {
        Log.i(TAG, "start capture and upload log");
        // When no upload is needed, the two remaining entries are left in place and the view is
        // told 1 instead of 0.
        if (mLogUploadManager != null && mLogUploadManager.judgeNeedUpload()) {
            try {
                // Each removal pairs with a progress update, so the two final entries advance the
                // view through capture and then upload.
                mDetectList.remove(0);
                mWirelessTestView.updateDetectProcess("nff_log_capture");
                mLogUploadManager.generateZipFiles();
                File file = null;
                // The zip path comes back as an Optional; without it there is no file to watch,
                // and the wait below is skipped.
                if (mLogUploadManager.getmDetectLogZipFile().isPresent()) {
                    Log.i(TAG, "capture log success");
                    file = new File((String) mLogUploadManager.getmDetectLogZipFile().get());
                }
                mDetectList.remove(0);
                mWirelessTestView.updateDetectProcess("nff_log_upload");

                mLogUploadManager.uploadZipLogFiles();
                if (file != null) {
                    int index = 0;
                    // Upload success is judged by the zip file disappearing. The loop checks once
                    // a second for at most mTimeout rounds and then goes on even if the file is
                    // still there.
                    for (; index < mTimeout; index++) {
                        Log.i(TAG, "upload index " + index);
                        if (!file.exists()) {
                            Log.i(TAG, "upload nff log success");
                            break;
                        }
                        try {
                            Thread.sleep(THREAD_SLEEP_ONE_THOUSAND);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "thread error");
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "mDetectList out of Bounds");
                e.printStackTrace();
            }
            mWirelessTestView.onDetectFinished(0);
        } else {
            mWirelessTestView.onDetectFinished(1);
        }
    }

    /**
     * start mmi detect
     */
    public void startMmiDetection() {
        // The head item is removed before the interactive test starts, so a later
        // startAllDetectEngine moves on to the following entry.
        if (mDetectList.size() == 0) {
            Log.i(TAG, "mDetectList size is 0");
            return ;
        }
        String itemName = mDetectList.get(0);
        mDetectList.remove(0);
        Utils.setSideDetectionFlag(5);
        DetectTaskManager.getInstance().startInteractionDetection(itemName, mActivity, 2, new MmiCallBack());
    }

    class MmiCallBack implements LoadDetectActivityListener {
        @Override
        public void error(String haltId, int ret) {
            // On error, the next entry in mDetectList is started on the work thread according to
            // its type.
            startDetectOnWorkThread();
        }
    }

    public void releaseHandler() {
        if (mWorkHandler != null) {
            // Drops pending messages and posted runnables first, so quitSafely only lets the
            // message already running finish.
            mWorkHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
    }

    /**
     * Both lists travel in one message so the work thread sets them together before detection
     * starts, keeping them in order with the other steps.
     */
    public void initialize(@NonNull List<String> detectItems, @NonNull List<String> unFoldDetectItems) {
        if (mWorkHandler != null) {
            Message message = mWorkHandler.obtainMessage(INITIALIZE_STATUS);
            HashMap<String, List<String>> map = new HashMap<String, List<String>>();
            map.put(DETECT_LIST, detectItems);
            map.put(UNFOLD_DETECT_LIST, unFoldDetectItems);
            message.obj = map;
            mWorkHandler.sendMessage(message);
        }
    }

    private void setStatusAndDecryFaultTree() {
        if (mActivity != null) {
            // Records whether auto brightness is on before detections run; commit writes
            // synchronously on the work thread.
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("autobrightness_original_status", Utils.isAutoBrightness(mActivity.getContentResolver()));
            editor.commit();
        }
        decryFaultFile();
        Utils.setSideDetectionFlag(5);
        // Posts START_DETECT_MESSAGE with the list just set; startWirelessDetect takes it back as
        // mDetectList and starts the first item.
        startDetections(mDetectList);
    }

    private void decryFaultFile() {
        FaultTreeInstance.getInstance(mActivity).unzipFaultTreeFile();
    }

    /**
     * All message-driven steps run one at a time on the background looper, in the order they were
     * sent.
     */
    private class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_DETECT_MESSAGE:
                    startWirelessDetect(msg);
                    break;
                case START_DMD_MESSAGE:
                    startDmdTest();
                    break;
                case MSG_CAPTURE_UPLOAD_LOG:
                    startLogCaptureAndUpload();
                    break;
                case INITIALIZE_STATUS:
                    // If the payload is not a map, the lists keep their previous values, but setup
                    // and detection still go ahead with them.
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap map = (HashMap) msg.obj;
                        mDetectList = (List<String>) map.get(DETECT_LIST);
                        mUnFoldDetectList = (List<String>) map.get(UNFOLD_DETECT_LIST);
                    }
                    setStatusAndDecryFaultTree();
                    break;
                default:
                    break;
            }
        }
    }
}
