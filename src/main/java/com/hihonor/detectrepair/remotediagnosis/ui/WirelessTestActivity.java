/*
 * Runs a remote diagnosis session. onCreate takes the requested item names from the launching
 * intent and turns them into an ordered task list, then either starts calibration or passes the
 * list straight to the presenter. The names are remapped through two maps, gain extra items
 * (automatic audio, log capture and upload, RootStatus), lose duplicates while keeping their
 * order, and are sorted by the saved item order list. The presenter reports back through
 * updateDetectProcess and onDetectFinished. Results from interactive tests arrive in
 * onActivityResult, which restarts detection on the worker thread, and onDestroy restores the
 * notch setting and the lock detection network state.
 */
package com.hihonor.detectrepair.remotediagnosis.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.TaskItem;
import com.hihonor.detectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.detectrepair.commonlibrary.utils.LockDetection;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.utils.SystemOriginalState;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationActivity;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationLoader;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;
import com.hihonor.detectrepair.detectionengine.utils.ChargingUtil;
import com.hihonor.detectrepair.commonbase.utils.MmiTestHelper;
import com.hihonor.detectrepair.remotediagnosis.R;
import com.hihonor.detectrepair.remotediagnosis.presenter.WirelessTestPresenter;
import com.hihonor.detectrepair.remotediagnosis.utils.RemoteViewInterface;
import com.hihonor.detectrepair.taskmanageradapter.DetectTaskManager;
import com.hihonor.detectrepair.taskmanageradapter.ParametersUtils;
import com.hihonor.detectrepair.taskmanageradapter.saveresult.SaveResultManager;
import com.hihonor.diagnosis.pluginsdk.DetectionResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class of test activity
 */
public class WirelessTestActivity extends RemoteViewActivity implements RemoteViewInterface {
    /**
     * Initial capacity for mSaveNamesMap, which holds exactly two entries.
     */
    private static final int SAVE_NAMES_MAP_SIZE = 2;
    private static final String TAG = WirelessTestActivity.class.getSimpleName();
    private static final String CALL_TEST = "CallTest";
    private static final String RECEIVER_TEST = "receiver";
    private static final String BT_TEST = "bt";
    private static final String WIFI_TEST = "wifi";
    private static final String SD_TEST = "sd";
    private static final String STORAGE_TEST = "storage";
    private static final String NO_SERVER = "no_server";
    private static final String TP_TEST = "tp";
    private static final int DEFAULT_CAPACITY = 10;
    private static final String CHARGING_EXCEPTION_TEST = "charging_exception";
    private static final String SPEAKER_TEST = "speaker";
    private static final String TASK_DELIMITER = ",";
    private static final String MAIN_MIC_TEST = "main_mic";
    private static final String MAIN_MIC_TEST2 = "main_mic_2";
    private static final String SUB_MIC_TEST = "sub_mic";
    private static final String SUB_MIC_TEST2 = "sub_mic_2";
    private static final String MAIN_SIM = "main_sim";
    private static final String SUB_SIM = "sub_sim";
    private static final String FLASH_LIGHT_TEST = "flashlight";
    private static final String LCD_DISPLAY_TEST = "lcd_display";
    private static final String FINGER_PRINT_TEST = "finger_print";
    private static final String FLASH_LIGHT = "flash_light";
    private static final String REAR_CAMERA_TEST = "rear_camera";
    private static final String FRONT_CAMERA_TEST = "front_camera";
    /**
     * Batch size for web progress: a progress message is posted only when the count of finished
     * items reaches a multiple of this.
     */
    private static final int UPLOAD_TIMES = 3;
    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";
    private static final String KEYPAD_TEST = "keypad";
    private static final String COMPASS_TEST = "compass";
    private static final String COMPASS_SENSOR_TEST = "compass_sensor";
    private static final String GYROSCOPE_TEST = "gyroscope";
    private static final String GYROSCOPE_SENSOR_TEST = "gyroscope_sensor";
    private static final String GRAVITY_TEST = "gravity";
    private static final String GRAVITY_SENSOR_TEST = "gravity_sensor";
    private static final String PROXIMITY_SENSOR_TEST = "proximity_sensor";
    private static final String LIGHT_SENSOR_TEST = "light_sensor";
    private static final String AUTO_AUDIO_TEST = "AutoAudio";
    private static final int TASK_LIST_SIZE = 35;
    private static final int TASK_DEFAULT_SIZE = 100;
    private static final int DETECT_ITEMS_SIZE = 60;
    private static final String BATTERY_HEALTH_STATUS = "battery_health_status";
    private static final int BATTERY_RESET_THRESHOLD = 90;
    private static final int PERCENT_ONE_HUNDRED = 100;
    private static final String FINGER_TOUCH = "finger_touch";
    private static final String MICRO_PHONE = "micro_phone";
    private static final String HALL = "hall";
    private static final String SPLIT = ",";
    private static final String STRING_EMPTY = "";
    private static final String ROOT_STATUS = "RootStatus";
    private static final String COMMUNICATION = "communication";
    private static final String NETWORK_CONNECTION = "network_connection";
    private static final String EAEPHONE_MMI = "earphone";
    private static final String TASK_NAME_BATTERY = "battery";
    private static final String LOUD_SPEAKER = "loud_speaker";
    private static final String DETECT_DIAGNOSE = "detectDiagnose";
    private static final String COMPLETED_DIAGNOSE = "completedDiagnose";
    private static final String LEFT_BRACKET = "[";
    private static final String TAG_PROXIMITY_TEST = "proximity_mmi";
    private static final String TAG_LIGHT_TEST = "light_mmi";
    private static final String TAG_HALL_TEST = "hall";
    private static final String DETECTION_RESULT = "detection_result";
    private static final String CHARGING = "charging";
    private static final String FLASH_LIGHT_SD = "flashlight";
    private static final String BLUETOOTH = "bluetooth";
    private static final String KEYBOARD = "keyboard";
    private static final String TAG_TELEPHONE_LOOP = "telephone_receiver";
    private static final String RIGHT_BRACKET = "]";
    private static final String BATTERY = "battery";
    /**
     * Initial capacity for mTaskNamesMap.
     */
    private static final int TASK_NAMES_MAP_SIZE = 25;
    private static final String URL_TYPE = "url_type";
    private static final int FLAG_LOCAL_FOCUS_MODE = 0x10000000;
    /**
     * Renames requested names before resetResultSaver registers them; both current entries map a
     * name to itself, so those names pass through unchanged.
     */
    private HashMap<String, String> mSaveNamesMap;

    /**
     * Maps a requested diagnose name to the task name used in the order list; several names
     * collapse onto one, e.g. all four mic names become micro_phone, and the later deduplication
     * keeps a single entry.
     */
    private HashMap<String, String> mTaskNamesMap;
    private WirelessTestPresenter mWirelessTestPresenter = null;
    /**
     * Replaced by CommonUtils.loadOrderedItem in initOrderList; its order decides the order of
     * mDetectTaskList, and names absent from it are dropped.
     */
    private List<TaskItem> mAllOrderTaskList = new ArrayList<>(TASK_LIST_SIZE);
    /**
     * Filled only on foldable devices; setTaskList reads the groups under the keys "1,2", "2" and
     * "1".
     */
    HashMap<String, List<String>> mFoldItemHashMap = new HashMap<>();
    /**
     * Ordered task list handed to the presenter. getRemoteDetectionTasks returns this same object,
     * so items initDiaTest adds to mDetectItems land here too.
     */
    private List<String> mDetectTaskList = new ArrayList<>(TASK_DEFAULT_SIZE);
    /**
     * On foldable devices, the ordered names from the "1,2" and "1" fold groups, passed to the
     * presenter as its second list.
     */
    private List<String> mUnFoldDetectTaskList = new ArrayList<>();
    /**
     * Whitelist used only in lock detection mode; it becomes null if the intent lacks the extra,
     * and filterDetectItems then drops every item.
     */
    private ArrayList<String> mConfiguredDetectionItems = new ArrayList<>(TASK_DEFAULT_SIZE);
    /**
     * Distinct finished item names in finish order, used to build the web progress JSON.
     */
    private List<String> mFinishedDetectItems = new ArrayList<>(DETECT_ITEMS_SIZE);
    private String mConfigVersion;
    /**
     * Notch setting as it was at launch, written back by onDestroy if it changed.
     */
    private int mPrevScreenState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Utils.setDetectionFlag(2);
        resetCoulometer();
        // The order list and both name maps must be ready before initDiaTest, because
        // resetResultSaver, getRemoteDetectionTasks and setTaskList read them.
        initOrderList();
        initSaveNamesMap();
        initTaskNamesMap();
        // The presenter must exist before initDiaTest and before any detection callback.
        initPresenter();
        addWindowFlags();
        initSystemFirstly();
        mIsBindService = false;
        Intent noServerIntent = getIntent();
        // The notch setting is saved first, so onDestroy writes back the user's value on the
        // no-server path as well.
        mPrevScreenState = Settings.Secure.getInt(getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
        // On the no-server path only a view is shown; no tasks are built, no service is bound and
        // neither calibration nor diagnosis starts.
        if (noServerIntent != null && NO_SERVER.equals(noServerIntent.getStringExtra(URL_TYPE))) {
            showNoServerView();
            return;
        }
        initDiaTest(mFieldDiagnoses);
        // Runs after initDiaTest, so RootStatus is added to a copy of mDetectItems and never
        // reaches mDetectTaskList.
        addRootCheck();
        // Calibration items load asynchronously and the callback is posted to mHandler. A null or
        // empty list starts diagnosis at once; otherwise the calibration activity runs first and
        // onActivityResult starts diagnosis when it returns.
        CalibrationLoader.getInstance().getAllCalibrationItem(this, calibrationList -> mHandler.post(
            () -> {
                if (NullUtil.isNull(calibrationList) || calibrationList.size() <= 0) {
                    startDianosisTest();
                } else {
                    startCalibration();
                }
            }));
        // The notch setting is forced to 0 for the test. onDestroy writes the saved value back
        // only if it changed.
        if (mPrevScreenState == 1) {
            Settings.Secure.putInt(getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
        }
    }

    /**
     * Records system state and raises brightness; onDetectFinished later calls
     * DetectHelper.restoreOriginalState.
     */
    private void initSystemFirstly() {
        DetectHelper.initSystemState(this);
        DetectHelper.setFullBrightness(this);
        Utils.startNfcServiceBroadcast(mContext);
    }

    @Override
    protected void getExtraInformation() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // Falls back to an empty transaction id when the extra is absent.
        mTransactionId = bundle.getString("transactionid", "");
        try {
            mFieldDiagnoses = bundle.getStringArray("field_diagnose");
            getExtraForLockDetection(bundle);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "field_diagnose : is null !");
        }
    }

    private void resetCoulometer() {
        // Only in final test mode is the command written to the sysfs node; a failed write is only
        // logged and startup continues.
        if (DetectHelper.isFinalTest()) {
            boolean result = Utils.isWriteStrIntoFile("hidl 1", "/sys/class/hw_power/power_cali/reset");
            Log.i(TAG, "reset Coulometer " + result);
        }
    }

    private void getExtraForLockDetection(Bundle bundle) {
        // Outside lock detection mode the whitelist stays as initialised and mConfigVersion stays
        // null.
        if (LockDetection.getIsLockDetection()) {
            mConfigVersion = bundle.getString("ConfigVersion");
            mConfiguredDetectionItems = bundle.getStringArrayList("ConfiguredDetectionItems");
        }
    }

    @Override
    protected void onDetectDoing() {
        showRoundProcessView();
        startAnimation();
    }

    private void initOrderList() {
        // Loads the saved item order; a null result is only logged and kept.
        mAllOrderTaskList = CommonUtils.loadOrderedItem(getBaseContext());
        if (mAllOrderTaskList == null) {
            Log.e(TAG, "taskItems is null");
        }
    }

    private void initSaveNamesMap() {
        mSaveNamesMap = new HashMap<>(SAVE_NAMES_MAP_SIZE);
        mSaveNamesMap.put(MAIN_SIM, MAIN_SIM);
        mSaveNamesMap.put(SUB_SIM, SUB_SIM);
    }

    private void initTaskNamesMap() {
        // Only the first occurrence of each key is rewritten in getRemoteDetectionTasks, because
        // it looks up one index per entry.
        mTaskNamesMap = new HashMap<>(TASK_NAMES_MAP_SIZE);
        mTaskNamesMap.put(CALL_TEST, COMMUNICATION);
        mTaskNamesMap.put(SPEAKER_TEST, LOUD_SPEAKER);
        mTaskNamesMap.put(RECEIVER_TEST, TAG_TELEPHONE_LOOP);
        mTaskNamesMap.put(MAIN_MIC_TEST, MICRO_PHONE);
        mTaskNamesMap.put(SUB_MIC_TEST, MICRO_PHONE);
        mTaskNamesMap.put(MAIN_MIC_TEST2, MICRO_PHONE);
        mTaskNamesMap.put(SUB_MIC_TEST2, MICRO_PHONE);
        mTaskNamesMap.put(TP_TEST, FINGER_TOUCH);
        mTaskNamesMap.put(FLASH_LIGHT_SD, FLASH_LIGHT);
        mTaskNamesMap.put(BT_TEST, BLUETOOTH);
        mTaskNamesMap.put(CHARGING_EXCEPTION_TEST, CHARGING);
        mTaskNamesMap.put(FLASH_LIGHT_TEST, FLASH_LIGHT);
        mTaskNamesMap.put(FLASH_LIGHT_TEST, FLASH_LIGHT);
        mTaskNamesMap.put(BATTERY_HEALTH_STATUS, TASK_NAME_BATTERY);
        mTaskNamesMap.put(MAIN_SIM, NETWORK_CONNECTION);
        mTaskNamesMap.put(SUB_SIM, NETWORK_CONNECTION);
        mTaskNamesMap.put(SD_TEST, STORAGE_TEST);
        mTaskNamesMap.put(COMPASS_SENSOR_TEST, COMPASS_TEST);
        mTaskNamesMap.put(GYROSCOPE_SENSOR_TEST, GYROSCOPE_TEST);
        mTaskNamesMap.put(GRAVITY_SENSOR_TEST, GRAVITY_TEST);
        mTaskNamesMap.put(PROXIMITY_SENSOR_TEST, TAG_PROXIMITY_TEST);
        mTaskNamesMap.put(LIGHT_SENSOR_TEST, TAG_LIGHT_TEST);
        mTaskNamesMap.put("hall", TAG_HALL_TEST);
        mTaskNamesMap.put(KEYPAD_TEST, KEYBOARD);
        mTaskNamesMap.put(EAEPHONE_MMI, EAEPHONE_MMI);
    }

    private void initPresenter() {
        // attachDetectUi registers this activity for the presenter's callbacks; the start time
        // defaults to 0 when the extra is absent.
        mWirelessTestPresenter = new WirelessTestPresenter(this);
        mWirelessTestPresenter.attachDetectUi(this);
        Intent intent = getIntent();
        if (intent != null) {
            mWirelessTestPresenter.setStartTime(intent.getLongExtra("ddt_test_start_time", 0));
        }
        // Passes whatever mConfigVersion holds at this point; only getExtraForLockDetection fills
        // it.
        if (LockDetection.getIsLockDetection()) {
            mWirelessTestPresenter.setLockDetectConfigVer(mConfigVersion);
        }
    }

    private void addWindowFlags() {
        // With no window, none of the flags below are applied.
        Window window = getWindow();
        if (window == null) {
            Log.e(TAG, "ERROR CODE : KEY_ACTIVITY_WINDOW_NULL");
            return;
        }
        MmiTestHelper.handleKeyEvent(window);
        // Keeps the screen on, shows the activity over the lock screen and turns the screen on, so
        // tests can run without user unlocking.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.getDecorView().setSystemUiVisibility(0x01000000);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(FLAG_LOCAL_FOCUS_MODE);
        DetectHelper.addHwWindowFlag(window);
    }

    /**
     * Keeps only whitelisted items and reports each dropped one to SaveResultManager with result
     * -1. Example: items [tp, wifi] with whitelist [wifi] report tp and return [wifi]; a null
     * whitelist drops every item.
     */
    private String[] filterDetectItems(String[] originalItems) {
        List<String> filteredItems = new ArrayList<>(TASK_DEFAULT_SIZE);
        for (String item : originalItems) {
            if (mConfiguredDetectionItems == null || !mConfiguredDetectionItems.contains(item)) {
                SaveResultManager.getInstance().changeDetectItemResult(2, item, -1);
            } else {
                filteredItems.add(item);
            }
        }
        // Copies into an array so the caller can feed the result back into getRemoteDetectionTasks
        // like the raw extra.
        String[] fieldDiagnoses = new String[filteredItems.size()];
        for (int i = 0; i < filteredItems.size(); i++) {
            fieldDiagnoses[i] = filteredItems.get(i);
        }
        return fieldDiagnoses;
    }

    /**
     * Builds mDetectItems from the requested names, binds the remote service and records the
     * original wifi and mobile data states that the session later relies on.
     */
    private void initDiaTest(String[] fieldDiagnoses) {
        ParametersUtils.getInstance().initLogFileDir(this);
        // The saver is reset with the unfiltered names, before filterDetectItems changes the
        // results of the items it drops.
        resetResultSaver(fieldDiagnoses);
        if (LockDetection.getIsLockDetection()) {
            Log.i(TAG, "mFieldDiagnoses: " + Arrays.toString(mFieldDiagnoses));
            fieldDiagnoses = filterDetectItems(mFieldDiagnoses);
            Log.i(TAG, "filteredFieldDiagnoses: " + Arrays.toString(fieldDiagnoses));
            mDetectItems = getRemoteDetectionTasks(fieldDiagnoses);
        } else {
            mDetectItems = getRemoteDetectionTasks(mFieldDiagnoses);
        }
        // Because mDetectItems is mDetectTaskList itself when any names were requested, these two
        // log items also go into the presenter's task list.
        mDetectItems.add("nff_log_capture");
        mDetectItems.add("nff_log_upload");
        // Progress starts from zero before any task runs.
        mRoundProcess.setNumberByProgressWithStartDetect(0, 0);
        bindRemoteService();
        // wifi has no entry in mTaskNamesMap, so the requested name reaches mDetectItems
        // unchanged; the original wifi state is read only when wifi will be tested.
        mIsContainWifi = mDetectItems.contains(WIFI_TEST);
        if (mIsContainWifi) {
            mIsOriginalState = SystemOriginalState.getWifiState(mContext);
        }
        saveMobileSetting();
    }

    /**
     * Drops null names, renames through mSaveNamesMap and removes duplicates keeping first
     * positions, e.g. [tp, null, main_sim, tp] becomes [tp, main_sim]. A null array returns
     * without resetting the saver.
     */
    private void resetResultSaver(String[] taskNames) {
        if (taskNames == null) {
            Log.e(TAG, "group is null in resetResultSaver");
            return;
        }
        List<String> taskNameList = new ArrayList<>(TASK_DEFAULT_SIZE);
        for (String name : taskNames) {
            if (name != null) {
                taskNameList.add(name);
            }
        }
        for (Map.Entry<String, String> entry : mSaveNamesMap.entrySet()) {
            int taskIndex = taskNameList.indexOf(entry.getKey());
            if (taskIndex >= 0) {
                taskNameList.set(taskIndex, entry.getValue());
            }
        }
        // LinkedHashSet keeps the first occurrence of each name in list order.
        LinkedHashSet<String> taskNameSet = new LinkedHashSet<>(taskNameList);
        taskNameList.clear();
        taskNameList.addAll(taskNameSet);
        SaveResultManager.getInstance().resetResultSaver(2, taskNameList.toArray(new String[0]));
    }

    /**
     * Turns raw diagnose names into the ordered task list. A null or empty array returns a new
     * list, not mDetectTaskList, and skips the parameter and order steps.
     */
    private List<String> getRemoteDetectionTasks(String[] diagnoses) {
        if (diagnoses == null) {
            return new ArrayList<>(0);
        }
        if (diagnoses.length == 0) {
            return new ArrayList<>(Arrays.asList(diagnoses));
        }
        // The test item map is cleared before setParameters so only switches for this request are
        // present, and the result array is initialised after they are set.
        com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils.clearTestItemMap();
        setParameters(diagnoses);
        com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils.initResultItemArray();
        List<String> remoteDetectionItems = new ArrayList<>(TASK_DEFAULT_SIZE);
        for (String s : diagnoses) {
            remoteDetectionItems.add(s);
        }
        // 自动音频测试
        String[] micMmiTests = getResources().getStringArray(R.array.mic_mmi_tests);
        for (String test : micMmiTests) {
            if (remoteDetectionItems.contains(test)) {
                remoteDetectionItems.add(AUTO_AUDIO_TEST);
                break;
            }
        }
        // Example: [main_mic, sub_mic, tp] becomes [micro_phone, micro_phone, finger_touch], and
        // the deduplication below leaves [micro_phone, finger_touch].
        for (Map.Entry<String, String> entry : mTaskNamesMap.entrySet()) {
            int index = remoteDetectionItems.indexOf(entry.getKey());
            if (index >= 0) {
                remoteDetectionItems.set(index, entry.getValue());

            }
        }
        Set<String> detectionSet = new LinkedHashSet<>(TASK_DEFAULT_SIZE);
        detectionSet.addAll(remoteDetectionItems);
        remoteDetectionItems.clear();
        remoteDetectionItems.addAll(detectionSet);
        // On foldable devices the fold groups are computed from the remapped names before
        // setTaskList uses them.
        if (HwFoldScreenManagerEx.isFoldable()) {
            mFoldItemHashMap =
                FoldScreenUtils.processFoldScreenDiagnosesItem(remoteDetectionItems, getApplicationContext());
        }
        setTaskList(remoteDetectionItems);
        return mDetectTaskList;
    }

    /**
     * Records a finished item once and posts handler message 9 with JSON when the distinct count
     * reaches 3, 6, 9 and so on; counts 4 and 5 post nothing.
     */
    private void updateProcessWebUtil(String detectItemName) {
        if (mFinishedDetectItems.contains(detectItemName)) {
            return;
        }
        mFinishedDetectItems.add(detectItemName);
        int finishedDetectItemsSize = mFinishedDetectItems.size();
        if (finishedDetectItemsSize < UPLOAD_TIMES) {
            return;
        }
        if (finishedDetectItemsSize % UPLOAD_TIMES == 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The next item is bracketed to match the list format of completedDiagnose.
                jsonObject.put(DETECT_DIAGNOSE, LEFT_BRACKET + mWirelessTestPresenter.getNextDetectItemName()
                    + RIGHT_BRACKET);
                jsonObject.put(COMPLETED_DIAGNOSE, listToString());
            } catch (JSONException e) {
                Log.i(TAG, "jsonException");
            }
            // If a put failed, the message still carries whatever keys were added before the
            // exception.
            Message msg = mHandler.obtainMessage(9, jsonObject.toString());
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Joins finished names with commas and no spaces inside brackets: [tp, wifi] gives
     * "[tp,wifi]", an empty list gives "[]".
     */
    private String listToString() {
        StringBuffer diagnoseResult = new StringBuffer();
        diagnoseResult.append(LEFT_BRACKET);
        int detectItemsSize = mFinishedDetectItems.size();
        for (int i = 0; i < detectItemsSize; i++) {
            if (i == detectItemsSize - 1) {
                diagnoseResult.append(mFinishedDetectItems.get(i));
            } else {
                diagnoseResult.append(mFinishedDetectItems.get(i) + TASK_DELIMITER);
            }
        }
        diagnoseResult.append(RIGHT_BRACKET);
        return diagnoseResult.toString();
    }

    /**
     * Sets test switches from the raw requested names, before any remapping. dsmCheckSwitch is set
     * on every call; the item queue is initialised only after all switches are set.
     */
    private void setParameters(String[] diagnoses) {
        List<String> remoteDetectionInfo = Arrays.asList(diagnoses);
        setParametersMic(remoteDetectionInfo);
        setItem("dsmCheckSwitch");
        if (remoteDetectionInfo.contains(TP_TEST)) {
            setItem("MMITPTestSwitch");
        }
        if (remoteDetectionInfo.contains(LCD_DISPLAY_TEST)) {
            setItem("MMILCDDisplayTestSwitch");
        }
        if (remoteDetectionInfo.contains(FINGER_PRINT_TEST)) {
            setItem("fingerPrintSensorTestSwitch");
        }
        if (remoteDetectionInfo.contains(REAR_CAMERA_TEST)) {
            setItem("rearCameraTestSwitch");
        }
        if (remoteDetectionInfo.contains(FRONT_CAMERA_TEST)) {
            setItem("frontCameraTestSwitch");
        }
        if (remoteDetectionInfo.contains(FLASH_LIGHT_TEST)) {
            setItem("MMIFlashLightTestSwitch");
        }
        if (remoteDetectionInfo.contains(CHARGING_EXCEPTION_TEST)) {
            setItem("chargeMonitorSwitch");
        }
        if (remoteDetectionInfo.contains(BATTERY_HEALTH_STATUS)) {
            setItem("batteryTestSwitch");
        }
        DetectHelper.initDetectrepairItemQueue();
    }

    /**
     * Registers the item with a fresh empty parameter map and sets its boolean value to true.
     */
    private void setItem(String itemName) {
        com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils.setTestItem(itemName,
            new HashMap<>(TASK_DEFAULT_SIZE));
        com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils.setItemValueBool(itemName, true);
    }

    /**
     * Like setItem, but the parameter map carries the given key under itemKeyName.
     */
    private void setItemWithKey(String itemName, String key) {
        Map<String, Object> itemList = new HashMap<>(TASK_DEFAULT_SIZE);
        itemList.put("itemKeyName", key);
        com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils.setTestItem(itemName, itemList);
        com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils.setItemValueBool(itemName, true);
    }

    /**
     * A null or empty list sets no switch; otherwise each mic, receiver and speaker name that is
     * present sets its own switch.
     */
    private void setParametersMic(List<String> set) {
        if (NullUtil.isNull(set)) {
            return;
        }
        if (set.contains(MAIN_MIC_TEST)) {
            setItemWithKey("MMIMicLoopTestSwitch", MAIN_MIC_TEST);
        }

        if (set.contains(SUB_MIC_TEST)) {
            setItemWithKey("MMISubMicLoopTestSwitch", MAIN_MIC_TEST);
        }
        if (set.contains(MAIN_MIC_TEST2)) {
            setItemWithKey("MMIMicLoop2TestSwitch", MAIN_MIC_TEST);
        }

        if (set.contains(SUB_MIC_TEST2)) {
            setItemWithKey("MMISubMicLoop2TestSwitch", MAIN_MIC_TEST);
        }
        if (set.contains(RECEIVER_TEST)) {
            setItem("MMIReceiverTestSwitch");
        }
        if (set.contains(SPEAKER_TEST)) {
            setItem("MMISpeakerTestSwitch");
        }
    }

    /**
     * Appends, in order list sequence, each name from list that appears in mAllOrderTaskList;
     * names missing from it are dropped. Example: order [wifi, tp, battery] and list [battery,
     * wifi, x] give [wifi, battery]. The list is appended to, not cleared.
     */
    private void setTaskList(List<String> list) {
        for (TaskItem task : mAllOrderTaskList) {
            if (task != null && list.contains(task.getTaskName())) {
                mDetectTaskList.add(task.getTaskName());
            }
        }
        // Names in the "1,2" and "1" groups go to the second list in order; "1" names also leave
        // the main list, while "1,2" names stay in both.
        if (HwFoldScreenManagerEx.isFoldable() && mFoldItemHashMap != null) {
            List<String> foldTaskList = new ArrayList<>();
            List<String> foldItems = mFoldItemHashMap.get("1,2");
            List<String> unFoldItems = mFoldItemHashMap.get("2");
            List<String> halfFoldItems = mFoldItemHashMap.get("1");
            for (TaskItem taskItem : mAllOrderTaskList) {
                if (foldItems.contains(taskItem.getTaskName()) ||
                    halfFoldItems.contains(taskItem.getTaskName())) {
                    foldTaskList.add(taskItem.getTaskName());
                }
            }
            mDetectTaskList.removeAll(halfFoldItems);
            mUnFoldDetectTaskList.addAll(foldTaskList);
        }
        handleSpecialItem();
    }

    /**
     * RootStatus is present here only if it was requested, since addRootCheck later adds it to a
     * separate copy. Example: [charging, wifi, RootStatus, x] becomes [wifi, charging, RootStatus,
     * x].
     */
    private void handleSpecialItem() {
        // When the charging MMI check is supported, charging is moved to just before RootStatus.
        // If RootStatus is not in the list, charging is moved to the end.
        if (mDetectTaskList.contains(CHARGING)) {
            if (ChargingUtil.isSupportChargingMmiDetect(mContext)) {
                mDetectTaskList.remove(CHARGING);
                int index = mDetectTaskList.indexOf(ROOT_STATUS);
                if (index == -1) {
                    index = mDetectTaskList.size();
                }
                mDetectTaskList.add(index, CHARGING);
            }
        }
    }

    private void addRootCheck() {
        // Copying first keeps RootStatus out of mDetectTaskList; the contains check prevents a
        // duplicate.
        mDetectItems = new ArrayList<>(mDetectItems);
        if (!mDetectItems.contains(ROOT_STATUS)) {
            mDetectItems.add(ROOT_STATUS);
        }
    }

    private void saveMobileSetting() {
        // Reads -1 when the setting does not exist.
        mMobileState = Settings.Global.getInt(getContentResolver(), "mobile_data", -1);
    }

    // 校准
    private void startCalibration() {
        try {
            // The same request code is checked in onActivityResult to start diagnosis after
            // calibration; if the activity is missing, only a log entry is written and diagnosis
            // is not started here.
            startActivityForResult(new Intent(this, CalibrationActivity.class),
                    818005070);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    private void startDianosisTest() {
        setStateAndUpdate();
        // Calibration results are reset only outside final test mode.
        if (!DetectHelper.isFinalTest()) {
            CalibrationResultSaver.resetResultSaver();
        }
        // Hands the presenter the main list and, on foldable devices, the fold list.
        mWirelessTestPresenter.initialize(mDetectTaskList, mUnFoldDetectTaskList);
    }

    @Override
    public void onDetectFinished(int type) {
        Log.i(TAG, "onDetectFinished ");
        if (type == 0) {
            stopAnimation();
            mHandler.sendEmptyMessageDelayed(1, 200L);
        } else if (type == 1) {
            mHandler.sendEmptyMessage(1);
        } else {
            Log.e(TAG, "invalid onDetectFinished flag");
        }
        DetectHelper.restoreOriginalState(this);
    }

    @Override
    public void updateDetectProcess(String detectItem) {
        updateProcess(detectItem);
        updateProcessWebUtil(detectItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FoldScreenUtils.deleteFoldTempConfig();
        FoldScreenUtils.destroyFoldDialog();
        // The notch setting is written back only if it differs from the value saved at launch.
        int afterScreenState = Settings.Secure.getInt(getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
        if (afterScreenState != mPrevScreenState) {
            Settings.Secure.putInt(getContentResolver(), DISPLAY_NOTCH_STATUS, mPrevScreenState);
        }
        if (mWirelessTestPresenter != null) {
            mWirelessTestPresenter.releaseHandler();
        }
        // Clears the lock detection flag so a later launch does not inherit lock mode.
        if (LockDetection.getIsLockDetection()) {
            LockDetection.removeNetWork(this);
            LockDetection.setIsLockDetection(false);
            LockDetection.resetWlanStatus(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "requestCode :" + requestCode);
        Log.i(TAG, "resultCode :" + resultCode);
        if (data != null) {
            Serializable resultObject = data.getSerializableExtra(DETECTION_RESULT);
            if (resultObject instanceof DetectionResult) {
                Log.i(TAG, "save result");
                DetectionResult detectionResult = (DetectionResult) resultObject;
                DetectTaskManager.getInstance().saveInteractionDetectionResultForPlugin(detectionResult);
            }
        }
        if (requestCode == 818005070) {
            startDianosisTest();
            return;
        }
        // Position in mDetectItems of the head of mDetectTaskList. Example: mDetectItems [tp,
        // wifi, RootStatus] with head wifi gives 1, so tp is reported as finished if it is an MMI
        // test.
        int taskIndex = mDetectItems.indexOf(mDetectTaskList.get(0));
        int upgradeIndex = taskIndex - 1;
        if (upgradeIndex >= 0) {
            String itemName = mDetectItems.get(upgradeIndex);
            if (mWirelessTestPresenter.isMmiTest(itemName)) {
                updateProcessWebUtil(itemName);
            }
        }

        // When the head is an MMI test and not the last item, on-screen progress moves to the item
        // after it.
        if (mDetectTaskList.size() > 0 && mWirelessTestPresenter.isMmiTest(mDetectTaskList.get(0))
                && taskIndex < mDetectItems.size() - 1) {
            updateProcess(mDetectItems.get(taskIndex + 1));
        }
        // Detection resumes on the presenter's worker thread after every non-calibration result.
        mWirelessTestPresenter.startDetectOnWorkThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar value is set while in the foreground and reset to 0 in onPause.
        DetectHelper.setStatusBarStatus(this, 65536);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DetectHelper.setStatusBarStatus(this, 0);
    }

    @Override
    protected int getDetectType() {
        return 2;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return false;
        }
    }
}
