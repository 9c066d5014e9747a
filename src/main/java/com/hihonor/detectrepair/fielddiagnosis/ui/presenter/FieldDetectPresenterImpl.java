/*
 * Runs a field diagnosis session. It loads detection items through a loader and hands them to an
 * attached view, and it queues start requests onto a private HandlerThread whose WorkHandler
 * handles them off the calling thread. startDetections may split items on foldable devices into a
 * main queue and a second queue, and packs both into one message. The handler turns them into
 * mTaskItemList and mUnfoldTaskItemList, and startAllDetectEngine takes one front item per call.
 * Automatic items go to DetectTaskManager with a DetectionCallBack, and interactive items go
 * through startInteractionDetection. Results come back to the view through the ui helpers, and all
 * but backStageDetectionFinished check for a null view.
 */
package com.hihonor.detectrepair.fielddiagnosis.ui.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.detectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.detectrepair.commonbase.common.LoadDetectActivityListener;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.detectrepair.fielddiagnosis.logger.LtaDetect;
import com.hihonor.detectrepair.fielddiagnosis.ui.FieldDetectViewInterface;
import com.hihonor.detectrepair.fielddiagnosis.ui.item.FieldDetectionItem;
import com.hihonor.detectrepair.fielddiagnosis.ui.item.FieldDetectionLoader;
import com.hihonor.detectrepair.taskmanageradapter.DetectTaskManager;
import com.hihonor.detectrepair.taskmanageradapter.saveresult.SaveResultManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FieldDetectPresenterImpl implements FieldDetectPresenterInterface {
    private static final String TAG = "FieldDetectPresenterImpl";

    /**
     * Only an initial capacity for the item and name lists; the ArrayLists still grow past 35
     * entries.
     */
    private static final int DETECTION_LIST_SIZE = 35;

    /**
     * Message codes for WorkHandler: each public starter posts one, and handleMessage dispatches
     * on it on the background thread.
     */
    private static final int INIT_SYSTEM_MESSAGE = 0;

    private static final int COLLECT_LOG_MESSAGE = 1;

    private static final int START_DETECT_MESSAGE = 2;

    private static final int START_DMD_MESSAGE = 3;

    private static final String ITEM_INDICATOR_LED = "indicator_led";

    private static final String SUPPORT_LED = "msc.config.support_led";

    /**
     * Keys of the HashMap that startDetections sends as message obj and WorkHandler unpacks.
     */
    private final String DETECT_IDS = "detectIds";

    private final String UNFOLD_DETECT_IDS = "unFoldDetectIds";

    private final String AUTO_AUDIO = "AutoAudio";

    /**
     * The Activity is used for fold-screen processing, shared-prefs reset, LtaDetect and launching
     * interactive detections.
     */
    private Activity mContext;

    private FieldDetectViewInterface mFieldDetectView;

    private FieldDetectionLoader mDetectionLoader;

    private List<FieldDetectionItem> mDetectionItems;

    /**
     * Pending items, taken from index 0 as each one starts; replaced whenever a
     * START_DETECT_MESSAGE is handled, and null before the first one.
     */
    private List<FieldDetectionItem> mTaskItemList;

    /**
     * Second-pass queue on foldable devices, holding items whose names came back under the "1,2"
     * or "1" keys; it empties once it is merged into mTaskItemList.
     */
    private List<FieldDetectionItem> mUnfoldTaskItemList;

    /**
     * Names of the main queue at run start; startMmiDetection uses it for the position and total
     * it reports.
     */
    private List<String> mDetectNameList;

    /**
     * Set once the run moves to the second-pass items, which stops progress messages to the PC;
     * nothing in this class clears it.
     */
    private boolean mIsAbortUpdateProgress = false;

    private Handler mWorkHandler;

    private HandlerThread mHandlerThread;


    /**
     * Creates the loader with this presenter as its listener, starts the worker thread and resets
     * the shared task manager before any detection is posted.
     */
    public FieldDetectPresenterImpl(@NonNull Activity context) {
        mContext = context;
        mDetectionLoader = new FieldDetectionLoader(this);
        mDetectionItems = new ArrayList<FieldDetectionItem>(DETECTION_LIST_SIZE);
        initWorkHandler();
        DetectTaskManager.getInstance().reset();
    }

    @Override
    public void attachDetectUi(FieldDetectViewInterface view) {
        mFieldDetectView = view;
    }

    @Override
    public void startDetection(String taskId) {
        // After unAttachDetectUi the handler is null, so the request is dropped without notice.
        if (null != mWorkHandler) {
            Message message = mWorkHandler.obtainMessage(START_DMD_MESSAGE, taskId);
            mWorkHandler.sendMessage(message);
        }
    }

    @Override
    public void startDetections(@NonNull List<FieldDetectionItem> detectionItems) {
        // An empty list or a detached presenter posts nothing.
        if (null != mWorkHandler && detectionItems.size() > 0) {
            HashMap<String, FieldDetectionItem[]> detectMap = new HashMap<>();
            FieldDetectionItem[] unfoldIds = new FieldDetectionItem[0];
            // 折叠屏设备才有
            if (HwFoldScreenManagerEx.isFoldable()) {
                // Names are collected so FoldScreenUtils can group them into lists under the keys
                // "1,2", "2" and "1".
                List<String> detectNameList = new ArrayList<>();
                detectionItems.forEach(detectionItem -> detectNameList.add(detectionItem.getDetectName()));
                HashMap<String, List<String>> foldScreenUtilsMap =
                        FoldScreenUtils.processFoldScreenDiagnosesItem(detectNameList, mContext);
                // 过滤不需要执行的项目
                List<FieldDetectionItem> foldDetectionItems = new ArrayList<>();
                List<String> needToDetectBoth = foldScreenUtilsMap.get("1,2");
                List<String> needToDetectUnFold = foldScreenUtilsMap.get("2");
                List<String> needToDetectFold = foldScreenUtilsMap.get("1");
                // The caller's list is changed in place. Items in "1,2" or "1" are copied to the
                // second pass, and "1" items are removed from the main list. Example: A in "1,2",
                // B in "1", C in neither gives main [A, C] and second pass [A, B].
                Iterator<FieldDetectionItem> iterator = detectionItems.iterator();
                while (iterator.hasNext()) {
                    FieldDetectionItem detectionItem = iterator.next();
                    if (needToDetectBoth.contains(detectionItem.getDetectName()) || needToDetectFold.contains(detectionItem.getDetectName())) {
                        foldDetectionItems.add(detectionItem);
                    }
                    if (needToDetectFold.contains(detectionItem.getDetectName())) {
                        iterator.remove();
                    }
                }
                unfoldIds = foldDetectionItems.toArray(new FieldDetectionItem[0]);
            }
            // Arrays give the worker thread its own copy of both queues; the second-pass array
            // stays empty on non-foldable devices.
            FieldDetectionItem[] detectIds = detectionItems.toArray(new FieldDetectionItem[0]);
            Message message = mWorkHandler.obtainMessage(START_DETECT_MESSAGE);
            detectMap.put(DETECT_IDS, detectIds);
            detectMap.put(UNFOLD_DETECT_IDS, unfoldIds);
            message.obj = detectMap;
            mWorkHandler.sendMessage(message);
        }
    }

    // 启动独立检测引擎
    private void startSpecificDetectEngine(@NonNull String detectId) {
        // A one-element list, so the callback waits for exactly one completion.
        List<String> list = new ArrayList<>(1);
        list.add(detectId);
        DetectTaskManager.getInstance().startDetections(list, new DetectionCallBack(list.size()), 2);
    }

    // 启动检测引擎
    public void startAllDetectEngine() {
        String detectItem;
        String autoAudio = "Automatic";
        String detectMmi = "MMI";
        int listItemSize;
        int detectTypeIndex = 0;
        // Null until WorkHandler has processed a START_DETECT_MESSAGE.
        if (null == mTaskItemList) {
            Log.e(TAG, "mDetectionItemList is null");
            return;
        }
        listItemSize = mTaskItemList.size();
        // When the main queue is empty, the second-pass items become the queue, progress reporting
        // stops and the method recurses. Only when both queues are empty is the view told that the
        // run has finished.
        if (listItemSize == 0) {
            if (null != mUnfoldTaskItemList && mUnfoldTaskItemList.size() != 0) {
                mTaskItemList = new ArrayList<>(mUnfoldTaskItemList);
                mUnfoldTaskItemList.clear();
                mIsAbortUpdateProgress = true;
                startAllDetectEngine();
                return;
            }
            backStageDetectionFinished();
            return;
        }
        // Only the front item is examined; type 0 is automatic, type 1 is interactive and any
        // other type stops the chain with a log line.
        int detectType = mTaskItemList.get(detectTypeIndex).getType();
        detectItem = mTaskItemList.get(detectTypeIndex).getDetectName();
        if (detectType == 0) {
            // An automatic item other than AutoAudio, met while second-pass items are pending,
            // pulls those items ahead of the rest. Example: main [C, D] and pending [A, B] become
            // main [A, B, C, D], and the recursion starts A.
            if (null != mUnfoldTaskItemList && mUnfoldTaskItemList.size() != 0 && !detectItem.equals(AUTO_AUDIO)) {
                mUnfoldTaskItemList.addAll(mTaskItemList);
                mTaskItemList = new ArrayList<>(mUnfoldTaskItemList);
                mUnfoldTaskItemList.clear();
                mIsAbortUpdateProgress = true;
                startAllDetectEngine();
            } else {
                Log.i(TAG, "Detection item : " + detectItem + ", Detection Type : " + autoAudio);
                // The item is removed before it starts, so a later call moves on to the next one.
                mTaskItemList.remove(detectTypeIndex);
                startSpecificDetectEngine(detectItem);
            }
        } else if (detectType == 1) {
            Log.i(TAG, "Detection item : " + detectItem + ", Detection Type : " + detectMmi);
            // startMmiDetection removes the item itself before launching it.
            startMmiDetection();
        } else {
            Log.i(TAG, "unknown detection type");
        }
    }

    // 交互式检测
    @Override
    public void startInteractionDetection(String detectName, Activity context, LoadDetectActivityListener detectActivityCallBack) {
        DetectTaskManager.getInstance().startInteractionDetection(detectName, context,
                2, detectActivityCallBack);
    }

    @Override
    public void loadDetectItems() {
        // Items are loaded only once; later calls hand the cached list straight to the view.
        if (mDetectionItems.isEmpty()) {
            mDetectionLoader.startLoadConfigurations();
        } else {
            uiOnItemsLoadComplete();
        }
    }

    /**
     * 完成ui展示所需的项目加载
     */
    private void uiOnItemsLoadComplete() {
        if (mFieldDetectView != null) {
            mFieldDetectView.onItemsLoadComplete(mDetectionItems);
        }
    }

    /**
     * 更新检测ui界面详情
     *
     * @param detect 检测项目名称
     * @param record 结果对象
     */
    private void uiUpdateDetectionResul(String detect, ResultRecord record) {
        if (mFieldDetectView != null) {
            mFieldDetectView.updateDetectionResult(detect, record);
        }
    }

    private void uiOnItemDetectComplete() {
        if (mFieldDetectView != null) {
            mFieldDetectView.onItemDetectComplete();
        }
    }

    private void backStageDetectionFinished() {
        mFieldDetectView.onBackStageDetectionFinished();
    }

    @Override
    public void onLoadItemComplete(List<FieldDetectionItem> records) {
        // A null result is logged and the view is not notified, so the view keeps waiting.
        if (records == null) {
            Log.e(TAG, "onLoadConfigurationComplete, records=null");
            return;
        }
        Log.i(TAG, "onConfiguration complete, record size : " + records.size());
        // An empty result keeps any earlier items, but the view is still notified with them.
        if (records.size() > 0) {
            mDetectionItems = records;
        }
        uiOnItemsLoadComplete();
    }

    /**
     * Posts the reset so initSystemStatus runs on the worker thread.
     */
    public void initSystemFirstly() {
        if (null != mWorkHandler) {
            Message message = mWorkHandler.obtainMessage(INIT_SYSTEM_MESSAGE);
            mWorkHandler.sendMessage(message);
        }
    }

    private void initSystemStatus() {
        // Platform info is filled in only when it is missing; the prefs, parameter map and saved
        // results are cleared on every call.
        if (null == CommonUtils.getProductPlatform()) {
            CommonUtils.setPltFormInfo(mContext);
        }
        CommonUtils.resetSharedPrefs(mContext);
        ParametersUtils.clearInfoItemsMap();
        SaveResultManager.getInstance().clearUp(2);
    }

    /**
     * Reports the log step as finished at once without starting LtaDetect.
     */
    public void collectLog() {
        ltaDetectComplete();
    }

    private void startLtaDetection() {
        LtaDetect ltaDetect = new LtaDetect(mContext);
        // The receiver is registered before the load starts, so a finish broadcast sent during
        // loading still arrives.
        collectLogBoradcastRec();
        ltaDetect.onStartLoad();
    }

    /**
     * 使用本地广播方式
     * Local boradcast receiver
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    // Only "ltaCompressFinish" ends the log step; other actions are ignored.
                    case "ltaCompressFinish":
                        ltaDetectComplete();
                        break;
                    default:
                }
            }
        }
    };

    private void collectLogBoradcastRec() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ltaCompressFinish");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.getAppContext());
        localBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void ltaDetectComplete() {
        try {
            // Unregistering first means a second finish broadcast cannot reach this presenter; an
            // IllegalArgumentException is only logged.
            LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "mBroadcasetReceiver exception");
        }
        if (null != mFieldDetectView) {
            // The view is updated even if unregistering failed.
            mFieldDetectView.updateLatDection("lat", 2);
        }
    }

    /**
     * 初始化后台工作线程
     */
    private void initWorkHandler() {
        if (null == mHandlerThread) {
            mHandlerThread = new HandlerThread(TAG);
        }
        mHandlerThread.start();
        if (null == mWorkHandler) {
            // Binding to the thread's looper makes handleMessage, and every detection start it
            // triggers, run on that thread.
            mWorkHandler = new WorkHandler(mHandlerThread.getLooper());
        }
    }

    private class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String taskId;
            switch (msg.what) {
                case INIT_SYSTEM_MESSAGE:
                    initSystemStatus();
                    break;
                case START_DMD_MESSAGE:
                    taskId = (String) msg.obj;
                    startSpecificDetectEngine(taskId);
                    break;
                case START_DETECT_MESSAGE:
                    // The instanceof guard skips messages without the map; Arrays.asList is copied
                    // into ArrayLists because the queues later remove elements.
                    if (msg.obj instanceof HashMap) {
                        HashMap detectMap = (HashMap) msg.obj;
                        FieldDetectionItem[] detectIds = (FieldDetectionItem[]) detectMap.get(DETECT_IDS);
                        FieldDetectionItem[] unfoldIds = (FieldDetectionItem[]) detectMap.get(UNFOLD_DETECT_IDS);
                        mTaskItemList = new ArrayList<>(Arrays.asList(detectIds));
                        mUnfoldTaskItemList = new ArrayList<>(Arrays.asList(unfoldIds));
                        // Names are captured before draining so positions reflect the whole main
                        // queue.
                        initDetectNameList();
                        startAllDetectEngine();
                    }
                    break;
                case COLLECT_LOG_MESSAGE:
                    startLtaDetection();
                    break;
                default:
                    break;
            }
        }
    }

    public void unAttachDetectUi() {
        if (null != mHandlerThread) {
            // quitSafely lets messages already due finish and then stops the looper; clearing the
            // handler makes later start and init calls no-ops.
            mWorkHandler.getLooper().quitSafely();
            mWorkHandler = null;
        }
        if (null != mWorkHandler) {
            mWorkHandler = null;
        }
    }

    private void initDetectNameList() {
        mDetectNameList = new ArrayList<>(DETECTION_LIST_SIZE);
        for (FieldDetectionItem detectName : mTaskItemList) {
            mDetectNameList.add(detectName.getDetectName());
        }
    }

    class DetectionCallBack implements DetectionListenerInterface {
        /**
         * Starts at the number of items started and goes down by one on each completion;
         * onFinished reports completion only at zero.
         */
        private AtomicInteger mCallCount;

        /**
         * 使用AtomicInteger防止多线程对变量造成影响计数。
         *
         * @param totalCount 监听对象检测总数
         */
        DetectionCallBack(int totalCount) {
            mCallCount = new AtomicInteger(totalCount);
        }

        @Override
        public void onDetectionBegin(String detectName) {
            Log.i(TAG, "Begin detection");
            if ("dmd".equals(detectName)) {
                return;
            }
            // A null record marks the item as started but without a result yet.
            uiUpdateDetectionResul(detectName, null);
        }

        @Override
        public void onDetectionComplete(String detectName, ResultRecord record) {
            Log.i(TAG, "onDetectionComplete taskId = " + detectName);
            // Decremented before the "dmd" check, so dmd completions count toward the total even
            // though they are not shown.
            mCallCount.decrementAndGet();
            if ("dmd".equals(detectName)) {
                return;
            }
            uiUpdateDetectionResul(detectName, record);
        }

        @Override
        public void onFinished() {
            // Finish calls that arrive before every completion are ignored.
            if (mCallCount.get() != 0) {
                return;
            }
            uiOnItemDetectComplete();
        }
    }

    class LoadDetectActivityCallBack implements LoadDetectActivityListener {
        @Override
        public void error(String taskId, int errorCode) {
            // The view is shown the error code, then the next queued item starts; this is the only
            // path here that moves on after an interactive item.
            mFieldDetectView.updateDetectItem(taskId, errorCode);
            startAllDetectEngine();
        }
    }

    private void startMmiDetection() {
        String detectName;
        String transactionInfo;
        if (null == mTaskItemList || mTaskItemList.isEmpty()) {
            Log.e(TAG, "mTaskItemList size is null or empty");
            return;
        }
        detectName = mTaskItemList.get(0).getDetectName();
        mTaskItemList.remove(0);
        // Progress string name-index-total; example: names [A, B, C] and item B give "B-1-3".
        // lastIndexOf is used, so a repeated name reports its later position.
        transactionInfo = detectName + "-"
                + mDetectNameList.lastIndexOf(detectName) + "-"
                + mDetectNameList.size();
        // Progress is sent to the PC only while the main queue is running.
        if (!(mIsAbortUpdateProgress)) {
            mFieldDetectView.safeDetectTransaction2Pc(1,
                    transactionInfo);
        }
        startInteractionDetection(detectName, mContext, new LoadDetectActivityCallBack());
    }
}
