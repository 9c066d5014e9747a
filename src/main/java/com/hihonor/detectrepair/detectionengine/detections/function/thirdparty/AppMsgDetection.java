/*
 * Inspects device and per-app settings that can stop third-party apps, WeChat in particular, from
 * receiving messages, and stores every finding as a fault item. initAppMsgDetection must run
 * first: it sets the listener and content resolver that later checks use, and clears earlier
 * findings. startAppMsgDetection then evaluates the fault tree's "Application" node. During that
 * evaluation a temporary validator routes four fault IDs to per-package checks. After that come
 * the WeChat checks and the system checks. Every check only appends an AppResult to
 * mFoundAbnormalList. Nothing is persisted until finishTest calls saveResult, which converts each
 * entry and sets the overall result.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.provider.SettingsEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.detectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.history.utils.UserSetting;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.RepairIdMap;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.detectrepair.detectionengine.utils.AppMsgReceiveUtil;
import com.hihonor.detectrepair.detectionengine.utils.ThirdPartyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to check system setting of information receiving.
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class AppMsgDetection {
    private static final String TAG = "AppMsgDetection";

    private static final String ENABLE_MAGAZINE_LOCK_FEATURE = "enable_magazinelock_feature";

    private static final String MAGAZINE_LOCK_STYLE = "ro.feature.systemui.lockstyle";

    /**
     * The magazine-lock setting falls back to this value, so an absent key is never treated as the
     * "other" state.
     */
    private static final int DEFAULT_SCREEN_MAGAZINE = 1;

    /**
     * Only an explicit setting of 0 counts as the other-magazine state.
     */
    private static final int OTHER_SCREEN_MAGAZINE = 0;

    /**
     * If the lock style property contains this text, the other-magazine finding is suppressed.
     */
    private static final String UN_SUPPORT_LOCK_STYLE = "D-MAG";

    private static final String MAGAZINE_UNLOCK_ENABLE = "magazine_unlock_enabled";

    private static final String POWER_SAVING_ON = "power_saving_on";

    private static final String SUPER_POWER_MODE = "sys.super_power_save";

    private static final String TREE_TAG = "Application";

    private static final String WECHATPKG = "com.tencent.mm";

    private static final int ZEN_MODE_OFF = 0;

    /**
     * Secure setting whose raw string is searched for package names.
     */
    private static final String APP_LOCK_LIST = "app_lock_list";

    /**
     * Key of each element's package name, for conditions shaped like
     * {"pkgNames":[{"pkgName":"..."}]}.
     */
    private static final String JSON_PKG_NAME = "pkgName";

    private static final String JSON_PKG_NAMES = "pkgNames";

    private static final int LIST_INIT_SIZE = 16;

    // Fault level that marks the whole item as faulty.
    private static final int LEVEL_NORMAL = 1;

    // Fault level for informational items.
    private static final int LEVEL_INFO = 3;

    private static final int RESULT_OK = 0;

    private static final int RESULT_FAULT = 1;

    // All fault items under the fault tree
    private static final String[] FAULT_ID_ITEMS = new String[] {"847001039", "847001040",
            "847001041", "847001065"};

    /**
     * May be null, in which case the per-package fault-tree checks are skipped and only the WeChat
     * and system checks run.
     */
    private FaultTreeInstance mFtInstance;

    /**
     * Assigned in initAppMsgDetection and used only to signal completion in self detection.
     */
    private TaskListenerInterface mListener = null;

    private Context mContext;

    private ContentResolver mResolver;

    private int mDetectFlag;

    /**
     * Written only by saveResult, so it stays 0 until finishTest has run.
     */
    private int mResult;

    private String mModule;

    // List to record found abnormal items.
    private List<AppResult> mFoundAbnormalList = new ArrayList<>(LIST_INIT_SIZE);

    /**
     * Only the faultId overload does any work. IDs outside FAULT_ID_ITEMS, and the plain overload,
     * always answer false, i.e. no fault.
     */
    private InterfaceRuleValidator mInterfaceRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(String condition, String faultId, String adviceId) {
            if (Arrays.asList(FAULT_ID_ITEMS).contains(faultId)) {
                return checkAppMsgReceive(condition, faultId, adviceId);
            }
            return false;
        }

        @Override
        public boolean validateFault(String condition) {
            return false;
        }
    };

    /**
     * Constructor.
     *
     * @param context Activity application context.
     * @param detectFlag 0: self detection, others: operation detection.
     * @param faultTree fatTree instance.
     */
    public AppMsgDetection(Context context, int detectFlag, FaultTreeInstance faultTree) {
        mFtInstance = faultTree;
        mContext = context;
        mDetectFlag = detectFlag;
        // Module name under which every fault item and the item result are stored.
        mModule = "ThirdPartyApp";
    }

    /**
     * Initialize content.
     *
     * @param listener Task listener.
     */
    public void initAppMsgDetection(TaskListenerInterface listener) {
        mListener = listener;
        mResolver = mContext.getContentResolver();
        // Clearing here prevents a repeated run from saving findings from the previous one.
        mFoundAbnormalList.clear();
    }

    /**
     * Start detection.
     */
    public void startAppMsgDetection() {
        if (mFtInstance != null) {
            // The validator is installed only for this single evaluation and then removed, so
            // later evaluations of the shared tree do not call back into this object.
            mFtInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
            mFtInstance.getNormalDetectionResult(TREE_TAG);
            mFtInstance.setInterfaceRuleValidator(null);
        }

        // WeChat findings are appended before system findings, which sets the order in which
        // saveResult stores them.
        wechatSettingsCheck();
        systemSettingsCheck();
    }

    /**
     * ValidateCallback for fat to check app msg receive.
     *
     * @param pkgJson json object save pkg names.
     * @param faultId fault id.
     * @param adviceId advise id.
     * @return fat detection result, true = fault exists, otherwise is opposite.
     */
    public boolean checkAppMsgReceive(String pkgJson, String faultId, String adviceId) {
        Log.d(TAG, "json=" + pkgJson + ", faultId=" + faultId + ", adviceId=" + adviceId);

        List<String> pkgs = new ArrayList<>(LIST_INIT_SIZE);
        try {
            JSONObject jsonObj = new JSONObject(pkgJson);
            // A condition with no "pkgNames" key, or with an empty array, means no fault.
            if (!jsonObj.has(JSON_PKG_NAMES)) {
                return false;
            }
            JSONArray jsonArray = jsonObj.optJSONArray(JSON_PKG_NAMES);
            int num = jsonArray.length();
            if (num <= 0) {
                return false;
            }

            for (int i = 0; i < num; i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                String objPkg = obj.optString(JSON_PKG_NAME);
                // Only installed packages are checked. For example, a condition listing three
                // packages of which one is installed yields a one-element list.
                if (ThirdPartyUtil.isPkgInstalled(mContext, objPkg)) {
                    pkgs.add(objPkg);
                }
            }
        } catch (JSONException e) {
            // Packages collected before a parse error stay in the list and are still checked.
            Log.e(TAG, "checkAppMsgReceive JSONException");
        }
        if (pkgs.size() <= 0) {
            Log.d(TAG, "None third app installed in fat codeRule json obj.");
            return false;
        }

        boolean result = false;
        // Dispatch depends on array position: index 0 battery optimization, 1 metered data, 2
        // notifications, 3 app lock. Reordering FAULT_ID_ITEMS changes which check a fault ID
        // triggers.
        if (Arrays.asList(FAULT_ID_ITEMS).get(0).equals(faultId)) {
            result = checkAppBatteryOptimization(pkgs, faultId, adviceId);
        } else if (Arrays.asList(FAULT_ID_ITEMS).get(1).equals(faultId)) {
            result = checkAppDataUsageRestriction(pkgs, faultId, adviceId);
        } else if (Arrays.asList(FAULT_ID_ITEMS).get(2).equals(faultId)) {
            result = checkAppNotificationTurnOff(pkgs, faultId, adviceId);
        } else if (Arrays.asList(FAULT_ID_ITEMS).get(3).equals(faultId)) {
            result = checkAppLock(pkgs, faultId, adviceId);
        }
        return result;
    }

    /**
     * Check app in lock list.
     *
     * @param pkgs list of pkg names.
     * @param faultid fault id.
     * @param advice advice id.
     * @return true if at least 1 application is in the app lock list.
     */
    public boolean checkAppLock(List<String> pkgs, String faultid, String advice) {
        if (NullUtil.isNull(pkgs)) {
            return false;
        }

        // Read through mResolver, so initAppMsgDetection must have run.
        String appLockString = Settings.Secure.getString(mResolver, APP_LOCK_LIST);
        if (NullUtil.isNull(appLockString)) {
            return false;
        }

        boolean hasFault = false;
        for (String pkg : pkgs) {
            // A substring test on the raw setting text, so a name contained inside a longer listed
            // package name also matches.
            if (appLockString.contains(pkg)) {
                String appName = ThirdPartyUtil.getAppNameByPkgName(mContext, pkg);
                // Apps whose label cannot be resolved are skipped, leaving no entry for them.
                if (TextUtils.isEmpty(appName)) {
                    continue;
                }

                // Info level, so a locked app is reported without turning the item into a fault;
                // the app name fills both the fault and the advice extras.
                AppResult resultItem = new AppResult(faultid, advice, LEVEL_INFO);
                resultItem.addFaultExtra(appName);
                resultItem.addAdviceExtra(appName);
                mFoundAbnormalList.add(resultItem);
                hasFault = true;
            }
        }
        return hasFault;
    }

    /**
     * Check if app can ignore battery optimization.
     *
     * @param pkgs list of pkg names.
     * @param faultId fault id.
     * @param adviceId advice id.
     * @return true if at least 1 application can not ignore battery optimization.
     */
    public boolean checkAppBatteryOptimization(List<String> pkgs, String faultId, String adviceId) {
        if (NullUtil.isNull(pkgs)) {
            return false;
        }

        boolean hasFault = false;
        for (String pkg : pkgs) {
            // Only apps not exempt from battery optimization are reported.
            if (!AppMsgReceiveUtil.isIgnoringBatteryOptimizations(mContext, pkg)) {
                String appName = ThirdPartyUtil.getAppNameByPkgName(mContext, pkg);
                if (TextUtils.isEmpty(appName)) {
                    Log.e(TAG, "Battery opt can't get app name from pkgName:" + pkg);
                    continue;
                }

                // Normal level, so this finding makes the item faulty; the advice extras carry the
                // app name twice.
                AppResult resultItem = new AppResult(faultId, adviceId, LEVEL_NORMAL);
                resultItem.addFaultExtra(appName);
                resultItem.addAdviceList(Arrays.asList(appName, appName));
                mFoundAbnormalList.add(resultItem);
                Log.d(TAG, "Add battery opt fault for app:" + appName);
                hasFault = true;
            }
        }
        return hasFault;
    }

    /**
     * Check if app is allowed to access the cellular.
     *
     * @param pkgs list of pkg names.
     * @param faultId fault id.
     * @param adviceId advice id.
     * @return true if at least 1 application is not allowed to access the cellular.
     */
    public boolean checkAppDataUsageRestriction(List<String> pkgs, String faultId, String adviceId) {
        if (NullUtil.isNull(pkgs)) {
            return false;
        }

        boolean hasFault = false;
        for (String pkg : pkgs) {
            if (!AppMsgReceiveUtil.hasMeteredNetworkAccess(mContext, pkg)) {
                String appName = ThirdPartyUtil.getAppNameByPkgName(mContext, pkg);
                if (TextUtils.isEmpty(appName)) {
                    Log.e(TAG, "Metered network access can't get app name from pkgName:" + pkg);
                    continue;
                }

                // Info level, so restricted metered data is reported without failing the item.
                AppResult resultItem = new AppResult(faultId, adviceId, LEVEL_INFO);
                resultItem.addFaultExtra(appName);
                resultItem.addAdviceList(Arrays.asList(appName, appName));
                mFoundAbnormalList.add(resultItem);
                Log.d(TAG, "Add Metered network access fault for app:" + appName);
                hasFault = true;
            }
        }
        return hasFault;
    }

    /**
     * Check if app notification is allowed.
     *
     * @param pkgs list of pkg names.
     * @param faultId fault id.
     * @param adviceId advice id.
     * @return true if at least 1 application has notifications disabled.
     */
    public boolean checkAppNotificationTurnOff(List<String> pkgs, String faultId, String adviceId) {
        if (NullUtil.isNull(pkgs)) {
            return false;
        }

        boolean hasFault = false;
        for (String pkg : pkgs) {
            if (!isNotificationEnable(pkg)) {
                String appName = ThirdPartyUtil.getAppNameByPkgName(mContext, pkg);
                if (TextUtils.isEmpty(appName)) {
                    Log.e(TAG, "Notification can't get app name from pkgName:" + pkg);
                    continue;
                }

                // Normal level: disabled notifications mark the item as faulty.
                AppResult resultItem = new AppResult(faultId, adviceId, LEVEL_NORMAL);
                resultItem.addFaultExtra(appName);
                resultItem.addAdviceList(Arrays.asList(appName, appName));
                mFoundAbnormalList.add(resultItem);
                Log.d(TAG, "Add notification fault for app:" + appName);
                hasFault = true;
            }
        }
        return hasFault;
    }

    private void wechatSettingsCheck() {
        // These checks run only when WeChat is installed and are independent of the fault tree.
        if (ThirdPartyUtil.isPkgInstalled(mContext, WECHATPKG)) {
            // Check background data access
            if (!AppMsgReceiveUtil.hasBackgroundDataAccess(mContext, WECHATPKG)) {
                Log.d(TAG, "hasBackgroundDataAccess false");
                // Advice different depends on operation or self detection.
                AppResult resultItem = new AppResult("847001003",
                        "547001003", LEVEL_NORMAL);
                // A repair action is attached only for operation detection; self detection stores
                // just the fault and advice.
                if (mDetectFlag != 0) {
                    resultItem.setRepairId("REPAIR_SETTING_NETWORKED_APPS_SWITCH");
                }
                mFoundAbnormalList.add(resultItem);
            }
            // Check application startup manager
            if (AutomaticManagerUtils.isAutomaticStartManager(WECHATPKG)) {
                Log.d(TAG, "app startup is true");
                AppResult resultItem = new AppResult("847001008",
                        "547001008", LEVEL_INFO);
                mFoundAbnormalList.add(resultItem);
            }
            // Check wechat battery optimization/ data usage/ notification
            selfDetectionWechatCheck();
        }
    }

    private void selfDetectionWechatCheck() {
        // These three WeChat checks run only in self detection and carry no extras, because their
        // IDs already refer to WeChat.
        if (mDetectFlag == 0) {
            // Battery optimization check
            if (!AppMsgReceiveUtil.isIgnoringBatteryOptimizations(mContext, WECHATPKG)) {
                AppResult resItem = new AppResult("847001004",
                        "547001004", LEVEL_NORMAL);
                mFoundAbnormalList.add(resItem);
                Log.d(TAG, "Self detection, Add battery opt fault for wechat.");
            }
            // Data usage check
            if (!AppMsgReceiveUtil.hasMeteredNetworkAccess(mContext, WECHATPKG)) {
                AppResult resItem = new AppResult("847001007",
                        "547001007", LEVEL_INFO);
                mFoundAbnormalList.add(resItem);
                Log.d(TAG, "Self detection, Add Metered network access fault for wechat.");
            }
            // Notification check
            if (!isNotificationEnable(WECHATPKG)) {
                AppResult resItem = new AppResult("847001010",
                        "547001010", LEVEL_NORMAL);
                mFoundAbnormalList.add(resItem);
                Log.d(TAG, "Self detection, Add notification fault for wechat.");
            }
        }
    }

    private void systemSettingsCheck() {
        // These three checks run in both modes. Afterwards self detection signals completion here,
        // while operation detection runs the extra message-receive checks and does not signal.
        networkSettingsCheck();
        performanceCheck();
        notificationCheck();

        if (mDetectFlag == 0) {
            // Calls mListener, which is set only by initAppMsgDetection.
            setTestOver(true);
        } else {
            msgReceiveCheck();
        }
    }

    private void networkSettingsCheck() {
        boolean enable = AppMsgReceiveUtil.isAutoConnMobileData(mContext);
        // Check if WLAN auto connects mobile data
        if (!enable && AppMsgReceiveUtil.hasSimCard(mContext)) {
            Log.d(TAG, "isAutoConnMobileData false");
            AppResult resultItem = new AppResult("847001002",
                    "547001002", LEVEL_INFO);
            if (mDetectFlag != 0) {
                resultItem.setRepairId("REPAIR_SETTING_WLAN_UNAVAILABLE");
            }
            mFoundAbnormalList.add(resultItem);
        }
    }

    private void performanceCheck() {
        boolean isPowerSavingMode = AppMsgReceiveUtil.isPowerSavingMode(mContext);
        if (isPowerSavingMode) {
            AppResult resultItem;
            // The fault ID depends on CommonUtils.isPowerSavingMode: true gives 847001006, false
            // gives 847001074, and both are info level.
            if (CommonUtils.isPowerSavingMode()) {
                resultItem = new AppResult("847001006",
                        "547001006", LEVEL_INFO);
            } else {
                resultItem = new AppResult("847001074",
                        "547001074", LEVEL_INFO);
            }

            // Self detection looks up the repair action mapped to the chosen fault ID; operation
            // detection always uses the power-saving switch repair.
            if (mDetectFlag == 0) {
                if (CommonUtils.isPowerSavingMode()) {
                    resultItem.setRepairId(RepairIdMap
                            .getRepairId("847001006"));
                } else {
                    resultItem.setRepairId(RepairIdMap
                            .getRepairId("847001074"));
                }
            } else {
                resultItem.setRepairId("REPAIR_SETTING_BATTSAVE_SWITCH");
            }
            mFoundAbnormalList.add(resultItem);
            Log.d(TAG, "isPowerSavingMode true");
        }
        // Check super mode
        if (isSuperSaveingMode()) {
            Log.d(TAG, "isSuperSaveingMode true");
            AppResult resultItem = new AppResult("847001005",
                    "547001005", LEVEL_NORMAL);
            mFoundAbnormalList.add(resultItem);
        }
    }

    /**
     * When fault found, insert fault items into fault description, advice, repair dedicated columns
     * of database. Meanwhile, updating result of task item.
     */
    private void saveResult() {
        // Reset on every save. For example, entries at info, info and normal levels end as
        // RESULT_FAULT (1); all-info entries stay RESULT_OK (0).
        mResult = RESULT_OK;
        if (mFoundAbnormalList != null && mFoundAbnormalList.size() > 0) {
            for (AppResult abnormalItem : mFoundAbnormalList) {
                String faultId = abnormalItem.getFaultId();
                String adviceId = abnormalItem.getAdviceId();
                int level = abnormalItem.getLevel();

                if (level == LEVEL_NORMAL) {
                    mResult = RESULT_FAULT;
                }

                ResultItem resultItem = new ResultItem(faultId);
                resultItem.setAdviceId(adviceId);
                resultItem.setLevel(level);

                // Store repair id
                String repaid = abnormalItem.getRepairId();
                if (!NullUtil.isNull(repaid)) {
                    // The repair action is stored with an empty extra.
                    resultItem.addRepairAdvice(repaid, "");
                }

                // Store fault extra info
                List<String> faultExtras = abnormalItem.getFaultExtras();
                if (!NullUtil.isNull(faultExtras)) {
                    resultItem.setFaultExtraParas(faultExtras);
                }

                // Store advice extra info
                List<String> adviceExtras = abnormalItem.getAdviceExtras();
                if (!NullUtil.isNull(adviceExtras)) {
                    resultItem.addAdviceExtra(adviceId, adviceExtras);
                }

                // Store fault item into database.
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule,
                        resultItem);
            }
            // Update result of this item into database.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule,
                    mResult);
        } else {
            // With no findings the item is still updated, recording RESULT_OK.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule,
                    mResult);
        }
    }

    private void notificationCheck() {
        boolean isEnabled = AppMsgReceiveUtil.getPulseEnabled(mContext);
        // A disabled notification light is reported at info level, with a repair action chosen by
        // detection mode.
        if (!isEnabled) {
            AppResult resultItem = new AppResult("847001009",
                    "547001009", LEVEL_INFO);
            if (mDetectFlag == 0) {
                resultItem.setRepairId(RepairIdMap.getRepairId("847001009"));
            } else {
                resultItem.setRepairId("REPAIR_SETTING_NOTEBARLIGHT_SWITCH");
            }
            mFoundAbnormalList.add(resultItem);
        }
    }

    private boolean isSuperSaveingMode() {
        // An unset property reads as false, i.e. not in super saving mode.
        return SystemPropertiesEx.getBoolean(SUPER_POWER_MODE, false);
    }

    private boolean isNotificationEnable(String pkgName) {
        return CommonUtils.isNotificationEnable(mContext, pkgName);
    }

    private void msgReceiveCheck() {
        // These checks run only in operation detection, from systemSettingsCheck.
        boolean isRingSizeZero = AppMsgReceiveUtil.isRingtongSizeIsZero(mContext);
        if (isRingSizeZero) {
            mFoundAbnormalList.add(new AppResult("847001012",
                    "547001012", LEVEL_INFO));
        }

        // Check zen mode
        if (!isDoNotDisturbDisable()) {
            // Any zen mode other than off is a normal-level fault.
            mFoundAbnormalList.add(new AppResult("847001013",
                    "547001013", LEVEL_NORMAL));
        }

        // Check message 'do not disturb' mode
        if (!AppMsgReceiveUtil.isMsgDoNotDisturbDisable(mContext)) {
            mFoundAbnormalList.add(new AppResult("847001014",
                    "547001014", LEVEL_INFO));
        }

        // Check WLAN sleep policy
        if (!AppMsgReceiveUtil.isWifiSleepPolicyDisable(mContext)) {
            // A WLAN sleep policy that is not disabled adds fault 847001017 at info level.
            addAbnormalByMagicVersion();
        }

        // Check mobile data always on
        if (isMobileDataAlwaysOnDisable()) {
            mFoundAbnormalList.add(new AppResult("847001016",
                    "547001016", LEVEL_INFO));
        }

        // Display notification when the screen is locked
        if (!AppMsgReceiveUtil.isOpenLockedScreenNotify(mContext)) {
            mFoundAbnormalList.add(new AppResult("847001062",
                    "547001062", LEVEL_INFO));
        }

        if (UserSetting.isFaceRecognitionOn(mContext)) {
            mFoundAbnormalList.add(new AppResult("847001063",
                    "547001063", LEVEL_INFO));
        }

        if (isOtherScreenMagazine()) {
            mFoundAbnormalList.add(new AppResult("847001064",
                    "547001064", LEVEL_INFO));
        }
    }

    private boolean isOtherScreenMagazine() {
        // For example, a lock style containing "D-MAG" always gives false. Otherwise a setting of
        // 0 gives true, and an absent key (read as 1) gives false.
        boolean isUnLockStyle = SystemPropertiesEx.get(MAGAZINE_LOCK_STYLE)
                .contains(UN_SUPPORT_LOCK_STYLE);
        int deafultValue = DEFAULT_SCREEN_MAGAZINE;
        int enable = Settings.Global.getInt(mResolver, ENABLE_MAGAZINE_LOCK_FEATURE, deafultValue);
        if (enable == OTHER_SCREEN_MAGAZINE && !isUnLockStyle) {
            return true;
        }
        return false;
    }

    private void addAbnormalByMagicVersion() {
        mFoundAbnormalList.add(new AppResult("847001017",
                "547001017", LEVEL_INFO));
    }

    private boolean isDoNotDisturbDisable() {
        // The zen setting falls back to the platform's "off" value when unset. The result is true
        // only when the stored value equals 0.
        int defaultValue = SettingsEx.Global.getZenModeOff();
        int current = Settings.Global.getInt(mContext.getContentResolver(),
                SettingsEx.Global.getZen_Mode(), defaultValue);
        if (current == ZEN_MODE_OFF) {
            return true;
        }
        return false;
    }

    private boolean isMobileDataAlwaysOnDisable() {
        TelephonyManager telephonyManager = null;
        if (mContext.getSystemService(Context.TELEPHONY_SERVICE) instanceof TelephonyManager) {
            telephonyManager =
                    (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (telephonyManager != null) {
            telephonyManager.getSimState();
        }
        return false;
    }

    /**
     * Test over.
     */
    public void finishTest() {
        // Must follow startAppMsgDetection, since only here are the collected findings written and
        // mResult set.
        saveResult();
    }

    private void setTestOver(boolean testover) {
        mListener.onTestComplete(testover);
    }

    /**
     * Get detection result. Normal/fault.
     *
     * @return detect result of this detection.
     */
    public int getStatusDetection() {
        return this.mResult;
    }
}
