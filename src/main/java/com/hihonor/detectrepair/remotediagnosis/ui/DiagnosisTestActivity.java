/*
 * Runs a remote diagnosis session for a list of requested check names taken from mFieldDiagnoses.
 * onCreate filters the names against the supported list and normalises them. It then splits the
 * interaction checks, meaning names ending in "_interaction" plus the gallery and video items,
 * into mDetectInterItems and appends a root check. Interaction checks run first, through the
 * presenter and then through plugin activities whose results come back in onActivityResult. After
 * that, startNext runs the automatic checks, after a second interaction pass for unfolded-screen
 * items on foldable devices. A screen wake lock is held from creation until stop, and taken again
 * on start.
 */
package com.hihonor.detectrepair.remotediagnosis.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.utils.SystemOriginalState;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;
import com.hihonor.detectrepair.remotediagnosis.R;
import com.hihonor.detectrepair.remotediagnosis.presenter.DiagnosisTestPresenter;
import com.hihonor.detectrepair.remotediagnosis.utils.RemoteViewInterface;
import com.hihonor.detectrepair.taskmanageradapter.DetectTaskManager;
import com.hihonor.detectrepair.taskmanageradapter.ParametersUtils;
import com.hihonor.detectrepair.taskmanageradapter.saveresult.SaveResultManager;
import com.hihonor.diagnosis.pluginsdk.DetectionResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DiagnosisTestActivity extends RemoteViewActivity implements RemoteViewInterface {
    private static final String TAG = "DiagnosisTestActivity";

    // 默认增加一个
    private static final int DEFAULT_ADD_ROOT_SIZE = 1;

    /**
     * Wake lock tag, passed to PowerManager.newWakeLock in getWakeLocks.
     */
    private static final String RUNNING_TEST_WAKE =
            "DiagnosisTest:RunningTest_wake";

    // 交互类后缀
    private static final String INTERACTION_FLAG = "_interaction";

    // 交互类后缀长度
    private static final int INTERACTION_SUFFIX = 12;

    private static final int INIT_CAPACITY = 16;
    private static final int DEFAULT_CAPACITY = 10;

    /**
     * 交互类检测项
     */
    private List<String> mDetectInterItems = new ArrayList<>(5);

    /**
     * 折叠屏专用：展开状态下需要检测的交互类项
     */
    private List<String> mUnfoldDetectInterItems = new ArrayList<>();
    /**
     * 交互类异常未检测项
     */
    private List<String> mExceptionInterItems;

    /**
     * 插件项
     */
    private List<String> mPluginInterItems;

    /**
     * Number of checks after normalisation, counted before interaction items are removed and
     * before the root check is added; used as the denominator for progress.
     */
    private int mTotalLength;

    private PowerManager.WakeLock mWakeLock = null;

    private static final String DETECTION_RESULT = "detection_result";
    private static final String NO_SERVER = "no_server";
    private static final String URL_TYPE = "url_type";

    private static final String BATTERY_TEST = "battery";
    private static final String CHARGING_TEST = "charging";
    private static final String BLUETOOTH_TEST = "bluetooth";
    private static final String GRAVITY_TEST = "gravity";
    private static final String PROXIMITY_TEST = "proximity";
    private static final String LIGHT_TEST = "light";
    private static final String COMPASS_TEST = "compass";
    private static final String GYROSCOPE_TEST = "gyroscope";
    private static final String GPS = "gps";
    // 后台图片项
    private static final String PICTURE_LOCATION = "PictureLocation";
    private static final String VIDEO_PLAY = "VideoPlay";
    private static final String PICTURE_DAMAGED_TEST = "PictureDamaged";
    private static final String PICTURE_INCREASE = "PictureIncrease";
    // Root检测项
    private static final String ROOT_STATUS = "RootStatus";

    // 蓝牙检测项简写及其在检测列表中的位置
    private static final String BLUETOOTH = "bt";
    /**
     * Index of BLUETOOTH_TEST in the allTests array in getRemoteDetectionTasks. GPS_LOCATION, 8,
     * is likewise the index of GPS there, so the length guards on those lookups always hold.
     */
    private static final int BT_LOCATION = 2;

    // gps检测项在检测列表中的位置
    private static final int GPS_LOCATION = 8;

    private DiagnosisTestPresenter mDiagnosisTestPresenter;
    // 插件继续检测交互类项时返回的resultCode
    private static final int RESULT_PLUGIN = 2;

    private static final String PREF_FINGER_TOUCH = "finger_touch";
    private static final String PREF_FRONT_CAMERA = "front_camera";

    /**
     * 获取远程检测任务
     *
     * @param detectSet detectSet
     * @return List
     */
    protected List<String> getRemoteDetectionTasks(String[] detectSet) {
        // Each entry is rewritten in place at the same index. A name that contains a base test
        // name and has no "_interaction" suffix becomes that base name, and "bt" becomes
        // "bluetooth". For example, {"battery_level", "bt", "gps_interaction"} becomes {"battery",
        // "bluetooth", "gps_interaction"}. The checks run on the original strings, so if a name
        // contains two base names, the one later in allTests wins.
        if (detectSet == null) {
            return new ArrayList<>(0);
        }
        if (detectSet.length == 0) {
            return Arrays.asList(detectSet);
        }
        String[] allTests = new String[]{
            BATTERY_TEST,
            CHARGING_TEST,
            BLUETOOTH_TEST,
            GRAVITY_TEST,
            PROXIMITY_TEST,
            LIGHT_TEST,
            COMPASS_TEST,
            GYROSCOPE_TEST,
            GPS
        };
        List<String> item = new ArrayList<>(Arrays.asList(detectSet));
        for (String temp : allTests) {
            for (int i = 0; i < detectSet.length; i++) {
                // 包含基础检测名且不是交互类时，统一为基础检测名
                if (detectSet[i].contains(temp) && !detectSet[i].contains(INTERACTION_FLAG)) {
                    item.set(i, temp);
                } else {
                    // bt、gps 简写映射
                    if (BLUETOOTH.equals(detectSet[i]) && allTests.length > BT_LOCATION) {
                        item.set(i, allTests[BT_LOCATION]);
                    }
                    if (GPS.equals(detectSet[i]) && allTests.length > GPS_LOCATION) {
                        item.set(i, allTests[GPS_LOCATION]);
                    }
                }
            }
        }
        return item;
    }

    /**
     * 检测项末尾增加root检测
     */
    private void addRootCheck() {
        // Copies into a growable list first, because getRemoteDetectionTasks returns a fixed-size
        // Arrays.asList when every requested item was filtered out, and add would throw on it.
        mDetectItems = new ArrayList<>(mDetectItems);
        if (!mDetectItems.contains(ROOT_STATUS)) {
            mDetectItems.add(ROOT_STATUS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsBindService = false;

        Intent intent = getIntent();
        // 判断启动Activity有没有带过来服务器域名类型
        if (intent != null) {
            String launchType = intent.getStringExtra(URL_TYPE);
            // With the "no_server" launch type, only the no-server view is shown and none of the
            // detection setup runs.
            if (NO_SERVER.equals(launchType)) {
                showNoServerView();
                return;
            }
        }
        DetectHelper.recordPreBrightness(this);
        if (!isDiaSupport()) {
            return;
        }

        // The order matters: initDiaTest builds mDetectItems and mDetectInterItems, the root check
        // is appended before the presenter receives mDetectItems, and the fold split needs the
        // finished interaction list before detection starts.
        initSystemFirstly();
        getWakeLocks();
        initDiaTest(mFieldDiagnoses);
        addRootCheck(); // 检测项增加一个root检测
        initPresenter();
        initFoldDetectList();
        startDetection();
    }


    private void initSystemFirstly(){
        // 初始化nfcService
        Utils.startNfcServiceBroadcast(mContext);
    }


    /**
     * 折叠屏专用，拆分出展开状态下需要检测的交互类项
     */
    private void initFoldDetectList() {
        // Items under key "1,2" go only into the unfolded pass and stay in the current list as
        // well. Items under key "1" go into the unfolded pass and are removed from the current
        // one, so they are checked only in the second pass that startNext starts.
        Map<String, List<String>> pictureLocations = FoldScreenUtils
                .processFoldScreenDiagnosesItem(mDetectInterItems, mContext);
        List<String> detectUnfoldList = pictureLocations.get("1,2");
        List<String> detectFoldList = pictureLocations.get("1");
        mUnfoldDetectInterItems.addAll(detectUnfoldList);
        mUnfoldDetectInterItems.addAll(detectFoldList);
        mDetectInterItems.removeAll(detectFoldList);
    }

    private void initPresenter() {
        // 创建presenter对象
        mDiagnosisTestPresenter = new DiagnosisTestPresenter(this, mDetectItems);
        mDiagnosisTestPresenter.attachDetectUi(this);
        Intent intent = getIntent();
        if (intent != null) {
            mDiagnosisTestPresenter.setStartTime(intent.getLongExtra("ddt_test_start_time", 0L));
        }
    }

    protected boolean isDiaSupport() {
        // With no requested items, message 5 is sent and false stops onCreate. Otherwise
        // mFieldDiagnoses is cut down to the names found in R.array.remote_detect_item, and the
        // others are recorded as unsupported.
        if (mFieldDiagnoses == null || mFieldDiagnoses.length <= 0) {
            // 没有检测任务
            mHandler.sendEmptyMessage(5);
            return false;
        }
        String[] detectItems = mContext.getResources().getStringArray(R.array.remote_detect_item);
        List<String> detectItemList = new ArrayList<>(DEFAULT_CAPACITY);
        List<String> tmpItemList = new ArrayList<>(DEFAULT_CAPACITY);
        for (String item : mFieldDiagnoses) {
            if (!Arrays.asList(detectItems).contains(item)) {
                detectItemList.add(item);
            } else {
                tmpItemList.add(item);
            }
        }

        mFieldDiagnoses = tmpItemList.toArray(new String[tmpItemList.size()]);
        // 记录不支持的检测项
        SaveResultManager.getInstance().setRemoteDiagnosisUnsupportItems(getDetectType(), detectItemList);
        return true;
    }

    /**
     * 初始化远程诊断任务
     *
     * @param fieldDiagnosises fieldDiagnosises
     */
    private void initDiaTest(String[] fieldDiagnosises) {
        // 初始化文件存储目录
        ParametersUtils.getInstance().initLogFileDir(this);

        // 初始化结果保存
        resetResultSaver(fieldDiagnosises);
        // Works on mFieldDiagnoses, which isDiaSupport has already filtered, while the result
        // saver gets the parameter passed in.
        mDetectItems = getRemoteDetectionTasks(mFieldDiagnoses);
        mTotalLength = mDetectItems.size();

        Iterator<String> iterator = mDetectItems.iterator();
        while (iterator.hasNext()) {
            String itemName = iterator.next();
            if (itemName == null) {
                Log.e(TAG, "itemName is null");
                continue;
            }
            // 交互类任务去掉后缀后单独处理
            if (itemName.endsWith(INTERACTION_FLAG)) {
                String value = itemName.substring(0, itemName.length() - INTERACTION_SUFFIX);
                mDetectInterItems.add(value);
                iterator.remove();
            }

            // 图库 图片异常判断
            if (itemName.equals(PICTURE_LOCATION) || itemName.equals("GalleryDelete")) {
                mDetectInterItems.add(itemName);
                iterator.remove();
            }

            if (itemName.equals(PICTURE_DAMAGED_TEST)) {
                mDetectInterItems.add(itemName);
                iterator.remove();
            }

            if (itemName.equals(VIDEO_PLAY)) {
                mDetectInterItems.add(itemName);
                iterator.remove();
            }

            if (itemName.equals(PICTURE_INCREASE)) {
                mDetectInterItems.add(itemName);
                iterator.remove();
            }
        }

        // 设置进度值
        setRoundProgress();
        bindRemoteService();
        // The original Wi-Fi state is recorded only when a "wifi" check will run.
        mIsContainWifi = mDetectItems.contains("wifi");
        if (mIsContainWifi) {
            mIsOriginalState = SystemOriginalState.getWifiState(mContext);
        }

        // 保存初始移动数据网络状态
        saveMobileSetting();
    }

    /**
     * 重置result saver
     *
     * @param fieldDiagnosises fieldDiagnosises
     */
    protected void resetResultSaver(String[] fieldDiagnosises) {
        SaveResultManager.getInstance().resetResultSaver(getDetectType(), fieldDiagnosises);
    }

    private void startDetection() {
        // When interaction items exist, the presenter returns the ones it could not handle
        // (mExceptionInterItems), and the rest are kept in mPluginInterItems for the plugin path.
        // Automatic checks then wait for onActivityResult and startNext.
        if (mDetectInterItems != null && mDetectInterItems.size() > 0) {
            Log.i(TAG, "startDetection111, inters:" + mDetectInterItems.size());
            Log.i(TAG, "mDiagnosisTestPresenter.startInteractionDetection");
            mExceptionInterItems = mDiagnosisTestPresenter.startInteractionDetection(
                mDetectInterItems, this, mTransactionId, mTotalLength,
                getDetectType());
            Log.i(TAG, "mExceptionInterItems:" + mExceptionInterItems);
            mPluginInterItems = new ArrayList<>(mDetectInterItems);
            mPluginInterItems.removeAll(mExceptionInterItems);
        } else {
            Log.i(TAG, "startDiagnosisTest");
            startDiagnosisTest();
        }
    }

    private void startDiagnosisTest() {
        setStateAndUpdate();
        mDiagnosisTestPresenter.initialize();
    }

    @Override
    protected void onDetectDoing() {
        showRoundProcessView();
        startAnimation();
    }

    /**
     * 设置检测进度
     *
     * @param detectItem 当前检测项
     */
    public void setDetectProgress(String detectItem) {
        // Shows the name of the next automatic item, unless this one is last, and reports position
        // plus the interaction count out of mTotalLength. For example, with 3 interaction items
        // and mTotalLength 6, finishing index 1 reports 4 of 6. An unknown item gives position -1,
        // which shows the first item.
        int position = mDetectItems.indexOf(detectItem);
        if (position < mDetectItems.size() - 1) {
            updateProcess(mDetectItems.get(position + 1));
        }
        Utils.calDetectionProgress(position + mDetectInterItems.size(),
                mTotalLength, mHandler);
    }

    @Override
    protected int getDetectType() {
        // Type 1, the remote type, is passed to the result saver, the presenter and the plugin
        // calls.
        return 1;
    }

    private void saveMobileSetting() {
        int mobileDataDefaultState = -1;
        // Stores the global "mobile_data" setting, or -1 when it is absent.
        mMobileState = Settings.Global.getInt(getContentResolver(), "mobile_data",
                mobileDataDefaultState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key shows a dialog and cancels any running repair task. False is returned for
        // every key, and the superclass is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog();
            if (mRepairUtils != null) {
                mRepairUtils.cancelTask();
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "onActivityResult, mExe:" + mExceptionInterItems);
        // Picks the plugin handler when NullUtil.isNull holds for the exception list, and the
        // presenter-result handler otherwise.
        if (NullUtil.isNull(mExceptionInterItems)) {
            handleResultFromPlugin(resultCode, data);
        } else {
            handleResult(resultCode);
        }
    }

    private void handleResult(int resultCode) {
        switch (resultCode) {
            case RESULT_OK: {
                Log.i(TAG, "handleResult, DETECT:" + mDetectItems.size());
                // If every interaction item was an exception, no plugin work is left, so the run
                // moves on. The XML is saved first when interaction items were all there was.
                // Otherwise the plugin run starts with finishFlag 0, the index of the first plugin
                // item.
                if (mExceptionInterItems.size() == mDetectInterItems.size()) {
                    if (mDetectInterItems.size() == mDetectItems.size()) {
                        saveXml();
                    }
                    startNext();
                } else {
                    Log.i(TAG,"否则，开始剩余交互类在插件模式下的检测流程");
                    mExceptionInterItems.clear();
                    Map<String, Object> param = new HashMap<>(INIT_CAPACITY);
                    param.put("finishFlag", 0);
                    param.put("transaction", mTransactionId);
                    param.put("totalLength", mTotalLength);
                    Log.i(TAG, "start plugin:" + mPluginInterItems.size());
                    DetectTaskManager.getInstance().startInteractionDetectionFromPlugin(mPluginInterItems, this,
                            getDetectType(), param, null);
                }
            }
            break;
            default:
                break;
        }
    }

    private void handleResultFromPlugin(int resultCode, Intent data) {
        // A DetectionResult in the extras is saved whatever the result code.
        if (data == null) {
            return;
        }
        Serializable object = data.getSerializableExtra(DETECTION_RESULT);
        DetectionResult result = null;
        if (object instanceof DetectionResult) {
            Log.i(TAG, "save result");
            result = (DetectionResult) object;
        }
        Log.i(TAG,"handleResultFromPlugin");
        if (result != null) {
            Log.i(TAG, "save result");
            DetectTaskManager.getInstance().saveInteractionDetectionResultForPlugin(result);
        }

        // finishFlag is the index the plugin has reached. With 3 plugin items, index 1 starts the
        // next item and passes the same map back, while index 3 moves on to startNext.
        if (resultCode == RESULT_PLUGIN) {
            if (data.getSerializableExtra("map") == null || !(data.getSerializableExtra("map") instanceof HashMap)) {
                return;
            }
            HashMap<String, Object> map = (HashMap<String, Object>) data.getSerializableExtra("map");
            int index = (int) map.get("finishFlag");
            Log.i(TAG, "index:" + index + ", items:" + mPluginInterItems.size());
            if (mPluginInterItems.size() <= index) {
                startNext();
            } else {
                Log.i(TAG, "continue next inter from plugn...");
                DetectTaskManager.getInstance().startInteractionDetectionFromPlugin(mPluginInterItems, this,
                        getDetectType(), map, null);
            }
        } else if (resultCode == RESULT_OK) {
            Log.i(TAG, "startNext");
            startNext();
        } else {
            Log.i(TAG, "result code:" + resultCode);
        }
    }

    private void saveXml() {
        SaveResultManager.getInstance().totalTime(0L)
                .filePath(com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils
                        .getRemoteResultFilePath())
                .saveXml(mContext, 1, DetectResultSaver.DetectionType.REMOTE_DETECTION_TYPE);
    }

    private void startNext() {
        Log.i(TAG, "startNext, mDetectItems:" + mDetectItems.size());
        // 折叠屏：继续检测展开状态下的交互类项
        if (HwFoldScreenManagerEx.isFoldable() && mUnfoldDetectInterItems != null && !mUnfoldDetectInterItems.isEmpty()) {
            // The first pass is done and its results are saved. The unfold list is cleared so the
            // end of the second pass goes on below.
            mDetectInterItems = new ArrayList<>(mUnfoldDetectInterItems);
            mUnfoldDetectInterItems.clear();
            startDetection();
            return;
        }
        // When the root check is the only automatic item left, the XML is saved and the finish
        // message goes out directly, as in onDetectFinished, instead of running the presenter.
        if (mDetectItems.size() == 1 && mDetectItems.contains(ROOT_STATUS)) {
            saveXml();
            mHandler.sendEmptyMessageDelayed(1, 200L);
        } else {
            startDiagnosisTest();
        }
    }

    @Override
    public void onDetectFinished(int detectSum) {
        stopAnimation();
        // 延时通知检测结束
        mHandler.sendEmptyMessageDelayed(1, 200L);
    }

    @Override
    public void updateDetectProcess(String detectItem) {
        // Reads mIsUserQuite under mEndLock, so progress stops once the user has quit.
        synchronized (mEndLock) {
            if (mIsUserQuite) {
                // 用户取消之后，不再更新进度
                return;
            }
        }
        // getDetectType can be overridden, and only type 1 updates progress here.
        if (getDetectType() == 1) {
            setDetectProgress(detectItem);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate already holds the lock, so this only takes a new one after onStop released it.
        if (mWakeLock == null || !mWakeLock.isHeld()) {
            getWakeLocks();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseWakeLocks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FoldScreenUtils.deleteFoldTempConfig();
        FoldScreenUtils.destroyFoldDialog();
        releaseWakeLocks();
        if (mDiagnosisTestPresenter != null) {
            mDiagnosisTestPresenter.releaseHandler();
        }
    }

    private void getWakeLocks() {
        PowerManager pm;
        Object object = mContext.getSystemService(Context.POWER_SERVICE);
        if (object instanceof PowerManager) {
            pm = (PowerManager) object;
        } else {
            Log.e(TAG, "wakelock error!");
            return;
        }

        // FULL_WAKE_LOCK keeps the screen and keyboard light on, and ACQUIRE_CAUSES_WAKEUP turns
        // the screen on when the lock is acquired. If the power service is unavailable, no lock is
        // taken.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, RUNNING_TEST_WAKE);
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
    }

    private void releaseWakeLocks() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            // Nulling the field lets onStart create a fresh lock.
            mWakeLock = null;
        }
    }
}
