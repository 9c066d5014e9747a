/*
 * Runs the performance (jank) step of a device detection pass. startDetection fills a JankInfo
 * from stored history. It then settles a verdict either by evaluating a fault tree whose custom
 * validator dispatches by fault id (API 26 and later) or by comparing an abnormal app-start ratio
 * with a threshold. Faults, advice ids, repair ids and description extras all go through the
 * result saver chosen by mDetectFlag. Next it derives advice from JankInfo ratios and device
 * settings, and builds seven-day bar charts of app starts, jank frames and game frames, each with
 * hourly sub-charts and top-three-app detail charts. Instance fields carry state between these
 * ordered steps: mIsShouldContinue ends the run early, mIsHasFatResultLog decides the final
 * verdict, and mFoundAbnormalList and mMemLeakParams collect data that is written later.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.jank;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.fat.AlarmRuleParser;
import com.hihonor.detectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.detectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.detectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.faulttree.Event;
import com.hihonor.detectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.detectrepair.commonlibrary.history.database.jank.JankUtil;
import com.hihonor.detectrepair.commonlibrary.history.model.JankInfo;
import com.hihonor.detectrepair.commonlibrary.history.provide.HistoryProvide;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.hihonor.detectrepair.commonlibrary.utils.MathUtils;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.utils.SortHashMap;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.FaultTimesList;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.MemoryLeakBean;
import com.hihonor.detectrepair.detectionengine.detections.function.thirdparty.AppResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JankDetection
 *
 */
public class JankDetection {
    private static final String TAG = "JankDetection";
    /**
     * Tag passed to FaultTreeInstance.getNormalDetectionResult to select the tree evaluated for
     * this module.
     */
    private static final String TREE_TAG = "Performance";
    /**
     * Module key used with every result saver call, so all records from this class land under one
     * module.
     */
    private static final String MODULE_PERFORMANCE = "performance";
    private static final String FAULT_ID_CRASH = "847001042";
    /**
     * handleThirdAPP handles both this id and FAULT_ID_CRASH with the same per-package event
     * counting.
     */
    private static final String FAULT_ID_NO_RESPONSE = "847001043";
    private static final String FAULT_ID_NO_SPACE = "847001061";
    private static final String FAULT_ID_SINGLE_MUCH_SPACE = "847001106";
    /**
     * Fault id that saveMagic8Result's validator routes to handleMemLeak; the name is used as it
     * stands by that dispatch.
     */
    private static final String FaULT_ID_MEM_LEAK = "801003006";
    private static final String EVENTID = "EventId";
    private static final String DAY = "Day";
    private static final String APP_TYPE = "APPTYPE";
    private static final String PNAME = "PNAME";
    /**
     * Case type written with the perf-killer app list in getJankAdvEnumList.
     */
    private static final String ERROR_NO_APPS = "APPS";
    private static final String EMPTY_STRING = "";
    private static final String STANDARD = "0";
    private static final String START_APP = "START_APP";
    private static final String JANK_FRAME = "JANK_FRAME";
    private static final String GAME_FRAME = "GAME_FRAME";
    private static final String PACKAGE_NAME = "[Package Name]:";
    private static final String AVG_VALUE = "[Avg Value]:";
    private static final String MAX_VALUE = "[Max Value]:";
    /**
     * Hour indices 1, 6, 12 and 18 get a word label on the hourly x axis; index 24 gets its own
     * label and is drawn as hour 0.
     */
    private static final int MORNING_INDEX = 6;
    private static final int NOON_INDEX = 12;
    private static final String COMMA = ",";
    private static final int NIGHT_INDEX = 18;
    private static final int MID_NIGHT_INDEX_1 = 1;
    private static final int MID_NIGHT_INDEX_2 = 24;
    /**
     * Limit-frequency ratios must exceed this value (strictly) and the system hall ratio must
     * exceed SYSTEMH_RATE_STANDARD before LIMIT_FRQ advice is added.
     */
    private static final double LIMIT_FRQ_RATE_STANDARD = 0.7;
    private static final double SYSTEMH_RATE_STANDARD = 0.5;
    /**
     * Any one of the three low-storage ratios above 0.4 adds LOW_STORAGE advice;
     * HIGH_LOAD_STANDARD plays the same role for the low-work-resource ratios.
     */
    private static final double LOW_STORAGE_CAPACITY_STANDARD = 0.4;
    private static final double HIGH_LOAD_STANDARD = 0.4;
    /**
     * With no fault log from the tree, a perf-bug settings ratio above this value still sets
     * mIsHasFatResultLog.
     */
    private static final double PERF_BUG_RATE_STANDARD = 0.5;
    private static final String STR_TRUE = "true";
    private static final String NEXT_TO_LINE = System.lineSeparator();
    /**
     * INITIAL_HOUR and INITIAL_MINIS wrap the day range in getSubChildTitle; the trailing line
     * separator puts the detail text on its own line.
     */
    private static final String INITIAL_MINIS = " 00:00" + System.lineSeparator();
    private static final String INITIAL_HOUR = " 00:00~";
    /**
     * LOOP_TIMES_START is both the first hour index and the one-day offset in getSubChildTitle;
     * LOOP_TIMES_END caps top-app detail charts at three ranks.
     */
    private static final int LOOP_TIMES_START = 1;
    private static final int LOOP_TIMES_END = 3;
    private static final int HOUR_24 = 24;
    private static final String CHART_TYPE_BAR = "bar_chart";
    /**
     * A daily or hourly jank-frame count at or above 15 is drawn at level 3; START_APP_COUNT does
     * the same for app starts at 10 or more.
     */
    private static final int JANK_FRAME_COUNT = 15;
    private static final int START_APP_COUNT = 10;
    private static final int DEFAULT_CAPACITY = 16;
    private static final int BLOCKING_MAX_NUM = 20;
    private static final String TIMES = "Times";
    private static final String LOGIC_FALSE = "false";
    /**
     * Static, so every instance shares it; initAdvice clears and refills it on each advice pass
     * before addJankAdv reads it.
     */
    private static Map<JankAdvEnum, FaultAdvice> sAdvStringMap = new HashMap<>(DEFAULT_CAPACITY);
    private Context mContext;
    /**
     * May be null; saveMagic8Result then logs and skips the whole fault-tree step, leaving
     * mIsHasFatResultLog false.
     */
    private FaultTreeInstance mFaultTreeInstance = null;
    private IncludeTreeInfoResult mIncludeTreeInfoResult;
    /**
     * Grows by one comma-joined app list each time getLeakAppTop5 succeeds, and is passed whole as
     * the memory-leak description extras.
     */
    private ArrayList<String> mMemLeakParams = new ArrayList<String>();
    /**
     * Filled in getJankAdvEnumList (power-save mode) and drained into the saver by saveResult, so
     * saveResult must run after saveTestAdvice.
     */
    private List<AppResult> mFoundAbnormalList = new ArrayList<>(DEFAULT_CAPACITY);
    /**
     * Cleared only by the early exits in saveMagic5Result; startDetection then returns before
     * advice and charts.
     */
    private boolean mIsShouldContinue = true;
    /**
     * Selects the result saver; 0 skips both verdict paths and the charts, 1 skips
     * ModuleInfo.save, and 1 or 2 adds fixed repair descriptions in addJankAdv.
     */
    private int mDetectFlag = 1;
    private String mModule;
    /**
     * Replaced by the fault tree's normal results in saveMagic8Result; handFaultTreeResult
     * iterates it.
     */
    private List<DetectionNormalResult> mFtaResultList = new ArrayList<>(DEFAULT_CAPACITY);
    /**
     * Set by saveMagic8Result and narrowed in startDetection; the final verdict is 1 only when
     * this is true and the saver holds fault ids.
     */
    private boolean mIsHasFatResultLog = false;

    /**
     * JankDetection
     *
     * @param context context
     * @param flag    flag
     * @param faultTreeInstance faultTreeInstance
     */
    public JankDetection(Context context, int flag, FaultTreeInstance faultTreeInstance) {
        // The module is always the performance module whatever the caller passes; flag and fault
        // tree are kept as given.
        this.mContext = context;
        this.mDetectFlag = flag;
        this.mModule = MODULE_PERFORMANCE;
        this.mFaultTreeInstance = faultTreeInstance;
    }

    private boolean isSupportFat() {
        // The fault-tree path needs API 26 (O) or later; older releases use the start-ratio path
        // in saveMagic5Result.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }


    /**
     * startDetection
     *
     * @return JankInfo
     */
    public JankInfo startDetection() {
        Log.i(TAG, "start jank check");
        initAppResult();
        JankInfo jankInfo = new JankInfo();
        // Populates jankInfo from history first, because every later step reads its ratios, app
        // lists and chart maps.
        HistoryProvide.setJankInfo(mContext, 7, jankInfo);
        if (mDetectFlag != 0) {
            // Exactly one verdict path runs: the fault tree on newer releases, otherwise the
            // abnormal-start ratio check.
            if (isSupportFat()) {
                saveMagic8Result(jankInfo);
            } else {
                saveMagic5Result(jankInfo);
            }
        }
        // Only saveMagic5Result's early exits clear this flag, and they have already called
        // stopTest, so returning here stores module info only once.
        if (!mIsShouldContinue) {
            Log.e(TAG, "no data received, just return.");
            return jankInfo;
        }
        // Advice must be computed before stopTest and saveResult, because it fills
        // mFoundAbnormalList and may save the perf-killer module info.
        List<JankAdvEnum> jankAdvList = saveTestAdvice(jankInfo);
        // A fault log or high perf-bug ratio counts toward a failing verdict only when at least
        // one advice item was also found.
        mIsHasFatResultLog = mIsHasFatResultLog && !NullUtil.isNull(jankAdvList);
        if (mDetectFlag != 0) {
            saveChartInfo(jankInfo);
        }
        // stopTest saves per-app module info; saveResult then writes the abnormal results queued
        // during advice collection.
        stopTest(jankInfo);
        saveResult();
        List<String> faultIds = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).getFaultIds(mModule);
        // Writes 1 only when the saver already holds fault ids for the module and the narrowed log
        // flag is true; otherwise 0, overwriting any value set earlier in this run.
        if (NullUtil.isNull(faultIds) || !mIsHasFatResultLog) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(MODULE_PERFORMANCE, 0);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(MODULE_PERFORMANCE, 1);
        }
        return jankInfo;
    }

    private void initAppResult() {
        if (!AlarmRuleParser.isRunDetectItem("602001015")) {
            return;
        }
    }

    private void saveResult() {
        // For each queued AppResult the advice is always recorded; repair and description extras
        // follow only when present, all at that result's level.
        if (mFoundAbnormalList != null && mFoundAbnormalList.size() > 0) {
            for (AppResult result : mFoundAbnormalList) {
                String faultId = result.getFaultId();
                String repairId = result.getRepairId();
                List<String> faultExtras = result.getFaultExtras();
                int level = result.getLevel();
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(mModule, faultId, result.getAdviceId(), level);
                if (!NullUtil.isNull(repairId)) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultRepairResult(mModule, faultId, repairId, EMPTY_STRING, level);
                }
                if (!NullUtil.isNull(faultExtras)) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultDescExtra(mModule, faultId, faultExtras, level);
                }
            }
        }
    }

    private void saveModuleInfo(JankInfo jankInfo) {
        // Collects one ModuleInfo per app across the start, jank-frame and game-frame lists before
        // one save call.
        List<ModuleInfo> modules = new ArrayList<>(DEFAULT_CAPACITY);
        List<JankInfo.AppStatistic> startAppList = jankInfo.getStartAppList();
        List<JankInfo.AppStatistic> jankFrameAppList = jankInfo.getJankFrameAppList();
        List<JankInfo.AppStatistic> gameFrameAppList = jankInfo.getGameFrameAppList();
        addAppList(modules, startAppList, START_APP);
        addAppList(modules, jankFrameAppList, JANK_FRAME);
        addAppList(modules, gameFrameAppList, GAME_FRAME);
        // Flag 1 builds the list but does not persist it.
        if (mDetectFlag != 1) {
            ModuleInfo.save(modules);
        }
    }

    /**
     * Turns each AppStatistic into a ModuleInfo keyed by its most frequent time, storing the start
     * count plus package, average and maximum values; null lists and null entries are skipped.
     */
    private void addAppList(List<ModuleInfo> modules, List<JankInfo.AppStatistic> appStatisticList, String caseType) {
        if (NullUtil.isNull(appStatisticList)) {
            return;
        }
        for (JankInfo.AppStatistic info : appStatisticList) {
            if (NullUtil.isNull(info)) {
                continue;
            }
            long count = info.getStartNumberCount();
            ModuleInfo moduleInfo =
                    new ModuleInfo(info.getMaxOccurTime(), MODULE_PERFORMANCE, caseType, EMPTY_STRING + count);
            moduleInfo.addUniqInfo(PACKAGE_NAME, info.getAppName());
            // The average is left out when the count is zero, so no division by zero happens; for
            // example a total of 1200 over 4 starts stores 300.
            if (count != 0) {
                moduleInfo.addUniqInfo(AVG_VALUE, (info.getStartTimeTotal() / count) + EMPTY_STRING);
            }
            moduleInfo.addUniqInfo(MAX_VALUE, EMPTY_STRING + info.getMaxStartTime());
            modules.add(moduleInfo);
        }
    }

    private void stopTest(JankInfo jankInfo) {
        // Calls on both the normal path and the early exits of saveMagic5Result, so module info is
        // saved whether or not detection continues.
        saveModuleInfo(jankInfo);
        Log.d(TAG, "finish");
    }

    /**
     * 处理三方应用崩溃、无响应故障
     *
     * @param data  data
     * @param fault fault
     * @param id    id
     * @return boolean
     */
    private boolean handleThirdAPP(String data, String fault, String id) {
        // Only the crash and no-response fault ids are handled; any other id is rejected.
        if (!FAULT_ID_CRASH.equals(fault) && !FAULT_ID_NO_RESPONSE.equals(fault)) {
            return false;
        }
        // Counts qualifying events per package name.
        Map<String, Integer> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(data);
            // optInt yields 0 for a missing key, so a missing Times accepts every package that has
            // at least one matching event.
            int eventId = json.optInt(EVENTID);
            int day = json.optInt(DAY);
            String type = json.optString(APP_TYPE);
            int times = json.optInt(TIMES);
            List<Event> appCrashEvtList = ObtainEvent.getEventListAll(mContext, eventId, day);
            if (!NullUtil.isNull(appCrashEvtList)) {
                for (Event appCrashEvt : appCrashEvtList) {
                    if (appCrashEvt.getParamJson().isPresent()) {
                        JSONObject jsonObject = appCrashEvt.getParamJson().get();
                        // An event counts only if its parameters carry PNAME and an APPTYPE equal
                        // to the configured type.
                        if (jsonObject.has(APP_TYPE) && type.equals(jsonObject.getString(APP_TYPE))
                                && jsonObject.has(PNAME)) {
                            String pname = jsonObject.getString(PNAME);
                            int evtNum = map.get(pname) != null ? map.get(pname) + 1 : 1;
                            map.put(pname, evtNum);
                        }
                    }
                }
            }
            List<String> nameList = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                // Keeps packages reaching the threshold; with Times 3, a package seen 4 times is
                // listed and one seen 2 times is not.
                if (entry.getValue() >= times) {
                    String programName = Utils.getProgramNameByPackageName(mContext, entry.getKey());
                    nameList.add(programName);
                }
            }
            if (nameList.size() > 0) {
                // One advice and one description extra listing program names, both at level 3,
                // then the fault is confirmed.
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(MODULE_PERFORMANCE, fault, id, 3);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultDescExtra(MODULE_PERFORMANCE, fault, nameList, 3);
                return true;
            }
        } catch (JSONException e) {
            Log.d(TAG, "JSONException");
        }
        return false;
    }

    /**
     * 存储空间剩余不足
     *
     * @param data  data
     * @param fault fault
     * @param id    id
     * @return boolean
     */
    private boolean handleNoSpace(String data, String fault, String id) {
        // free_storage is a fraction of total storage; a missing or non-numeric value ends in the
        // NumberFormatException branch and records nothing.
        try {
            JSONObject json = new JSONObject(data);
            String param = json.optString("free_storage");
            float freeStorage = Float.parseFloat(param);
            float available = DevicesInfoUtils.getAvailableBytes();
            float total = DevicesInfoUtils.getTotalBytes();
            // With 128e9 bytes total and free_storage 0.1 the limit is 12.8e9 bytes, so 10e9 bytes
            // available records the fault with the available size in gigabytes.
            if (available < total * freeStorage) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(MODULE_PERFORMANCE, fault, id, 3);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultDescExtra(MODULE_PERFORMANCE, fault, Collections.singletonList(MathUtils.getGigabytes(available)), 3);
            }
        } catch (JSONException e) {
            Log.e(TAG, "json error");
        } catch (NumberFormatException e) {
            Log.e(TAG, "number format error");
        }
        return false;
    }

    /**
     * 单应用占用空间过大
     *
     * @param data  data
     * @param fault fault
     * @param id    id
     * @return boolean
     */
    private boolean handleSingleAPPMuchSpace(String data, String fault, String id) {
        try {
            JSONObject json = new JSONObject(data);
            // getJSONArray throws when app_storage is missing, which lands in the JSONException
            // branch.
            JSONArray jsonArray = json.getJSONArray("app_storage");
            if (NullUtil.isNull(jsonArray)) {
                return false;
            }
            List<String> descExtras = new ArrayList<>();
            List<String> programNames = new ArrayList<>();
            List<String> sizes = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject appInfo = jsonArray.getJSONObject(i);
                // Entries lacking a package name or threshold are skipped; the threshold is read
                // as decimal gigabytes.
                if (appInfo == null || !appInfo.has("package_name") || !appInfo.has("storage_threshold")) {
                    continue;
                }
                String pkgName = appInfo.getString("package_name");
                String threshold = appInfo.getString("storage_threshold");
                float gbSize = Float.parseFloat(threshold);
                long size = DevicesInfoUtils.getAppSize(mContext, pkgName);
                // A threshold of "2.5" means 2.5e9 bytes; an app using 3,210,000,000 bytes exceeds
                // it and is listed as "3.21".
                if (size > gbSize * 1000.0F * 1000.0F * 1000.0F) {
                    // 存储空间转换
                    programNames.add(Utils.getProgramNameByPackageName(mContext, pkgName));
                    // Locale.ROOT keeps the decimal point a dot regardless of the device locale.
                    sizes.add(String.format(Locale.ROOT, "%.2f", size * 1.0 / 1000.0 / 1000.0 / 1000.0));
                }
            }
            if (!programNames.isEmpty()) {
                // Two extras are stored: the comma-joined program names and the comma-joined
                // sizes, in matching order.
                descExtras.add(String.join(COMMA, programNames));
                descExtras.add(String.join(COMMA, sizes));
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(MODULE_PERFORMANCE, fault, id, 3);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultDescExtra(MODULE_PERFORMANCE, fault, descExtras, 3);
            }
        } catch (JSONException e) {
            Log.e(TAG, "json error");
        } catch (NumberFormatException e) {
            Log.e(TAG, "number format error");
        }
        return false;
    }

    /**
     * 内存泄露
     *
     * @param data  data
     * @param fault 故障id
     * @param id    建议项id
     * @return boolean
     */
    private boolean handleMemLeak(String data, String fault, String id) {
        // The bean parses the rule data into its thresholds; the filter below decides the fault
        // from recent events.
        MemoryLeakBean memoryLeakBean = new MemoryLeakBean();
        if (memoryLeakBean.getUserDefined(data).isPresent()
                && filterMemoryLeakData((MemoryLeakBean) memoryLeakBean.getUserDefined(data).get())) {
            // Description extras are the accumulated leak app lists from mMemLeakParams.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra(MODULE_PERFORMANCE, fault, mMemLeakParams, 3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(MODULE_PERFORMANCE, fault, id, 3);
            return true;
        }
        return false;
    }

    /**
     * filterMemoryLeakData
     *
     * @param bean bean
     * @return boolean
     */
    private boolean filterMemoryLeakData(MemoryLeakBean bean) {
        // Reads events with the configured id over the configured period; Integer.parseInt
        // requires a numeric event id.
        List<Event> appCrashEvtList =
                ObtainEvent.getEventListAll(mContext, Integer.parseInt(bean.getEventId()), bean.getPeriod());
        // Fewer events than the required count cannot satisfy the rule, so the per-event parsing
        // is skipped.
        if (appCrashEvtList.size() < bean.getCount()) {
            return false;
        }

        Map<String, Integer> map = new HashMap<>();
        List<MemoryLeakBean> memoryLeakBeans = new ArrayList<>();
        for (Event appCrashEvt : appCrashEvtList) {
            Optional<JSONObject> param = appCrashEvt.getParamJson();
            if (param.isPresent()) {
                MemoryLeakBean memoryLeakBean = new MemoryLeakBean(param.get());
                // An event qualifies when its F1name differs from the configured one, its device
                // total memory is below the configured value and its memory footprint ratio is
                // above the configured value.
                if (!memoryLeakBean.getF1name().equals(bean.getF1name())
                        && memoryLeakBean.getDeviceTotalMem() < bean.getDeviceTotalMem()
                        && memoryLeakBean.getMemFootprintRatio() > bean.getMemFootprintRatio()) {
                    String pname = memoryLeakBean.getPName();
                    // Counts qualifying events per package name for the ranking in getLeakAppTop5.
                    if (map.containsKey(pname)) {
                        map.replace(pname, map.get(pname) + 1);
                    } else {
                        map.put(pname, 1);
                    }
                    memoryLeakBeans.add(memoryLeakBean);
                }
            }
        }
        // The count is checked again after filtering, since filtering can drop events below the
        // threshold.
        if (memoryLeakBeans.size() < bean.getCount()) {
            return false;
        }
        return getLeakAppTop5(bean, map);
    }

    /**
     * getLeakAppTop5
     *
     * @param bean bean
     * @param map map
     * @return boolean
     */
    private boolean getLeakAppTop5(MemoryLeakBean bean, Map<String, Integer> map) {
        // Orders packages by event count before the show-count cap is applied.
        map = SortHashMap.sortMapByValue(map, true);
        StringBuilder appString = new StringBuilder();
        // The rank starts at 1 and rises only when a name is appended, so at most getShowCount
        // names are kept.
        int index = MID_NIGHT_INDEX_1;
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            // With count 3 and show count 2, packages with 5, 4 and 3 events give the first two
            // names, then the loop breaks at the third.
            if (entry.getValue() >= bean.getCount()) {
                if (index > bean.getShowCount()) {
                    break;
                }
                String name = Utils.getProgramNameByPackageName(mContext, entry.getKey());
                // Packages with no program name are skipped without using up a rank.
                if (!TextUtils.isEmpty(name)) {
                    appString.append(name).append(COMMA);
                    index++;
                }
            }
        }
        if (TextUtils.isEmpty(appString)) {
            return false;
        }
        // Drops the trailing comma left by the loop, so "A,B," becomes "A,B".
        appString.replace(appString.length() - 1, appString.length(), EMPTY_STRING);
        mMemLeakParams.add(appString.toString());
        return true;
    }

    private void saveMagic8Result(JankInfo jankInfo) {
        if (mFaultTreeInstance == null) {
            Log.e(TAG, " instance is null");
            return;
        }
        // The validator dispatches fault checks by fault id to the handlers above, which record
        // their own advice and extras through the saver.
        mFaultTreeInstance
                .setInterfaceRuleValidator(new InterfaceRuleValidatorWithFaultId() {
                    @Override
                    public boolean validateFault(String data, String fault, String id) {
                        if (FAULT_ID_CRASH.equals(fault) || FAULT_ID_NO_RESPONSE.equals(fault)) {
                            return handleThirdAPP(data, fault, id);
                        } else if (FAULT_ID_NO_SPACE.equals(fault)) {
                            return handleNoSpace(data, fault, id);
                        } else if (FAULT_ID_SINGLE_MUCH_SPACE.equals(fault)) {
                            return handleSingleAPPMuchSpace(data, fault, id);
                        } else if (FaULT_ID_MEM_LEAK.equals(fault)) {
                            return handleMemLeak(data, fault, id);
                        }
                        return false;
                    }

                    @Override
                    public boolean validateFault(String result) {
                        return false;
                    }
                });
        // The normal results and fault trees for the performance tag are taken after the validator
        // is set.
        mIncludeTreeInfoResult = mFaultTreeInstance.getNormalDetectionResult(TREE_TAG);
        mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
        // Records advice, repair and event-count extras for each normal result before the tree
        // details are saved.
        handFaultTreeResult();
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultTreeDetails(MODULE_PERFORMANCE, mIncludeTreeInfoResult.getFaultTrees());
        String faultLog = mFaultTreeInstance.getFaultLog();
        // A non-empty fault log is stored as extra text and marks a log present; otherwise the
        // perf-bug ratio decides, so 0.6 gives true and exactly 0.5 gives false.
        if (!NullUtil.isNull(faultLog)) {
            mIsHasFatResultLog = true;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr(MODULE_PERFORMANCE, faultLog);
        } else {
            mIsHasFatResultLog = jankInfo.getPerfBugSettingsRatio() > PERF_BUG_RATE_STANDARD ? true : false;
        }
    }

    private void handFaultTreeResult() {
        // Nothing to record when the tree produced no normal results.
        if (NullUtil.isNull(mFtaResultList)) {
            return;
        }
        for (DetectionNormalResult dectionResult : mFtaResultList) {
            try {
                int num = 0;
                // The user-defined JSON, when it has Eventid and Param, asks for a count of
                // matching events over the last 30 days.
                String userDefine = dectionResult.getUserDefined();

                if (!NullUtil.isNull(userDefine)) {
                    JSONObject userDefineJson = new JSONObject(userDefine);
                    if (userDefineJson.has("Eventid") && userDefineJson.has("Param")) {
                        int keyEventId = userDefineJson.getInt("Eventid");
                        String keyEventParam = userDefineJson.optString("Param");
                        String type = userDefineJson.optString("Type");
                        ContentResolver resolver = mContext.getContentResolver();
                        Uri eventInfoUri = ObtainEvent.EVENT_INFO_FLOW_URI;
                        // Repair mode reads events from the maintenance-mode URI instead of the
                        // normal one.
                        if (STR_TRUE.equals(CommonUtils.getRepairMode())) {
                            eventInfoUri = ObtainEvent.MAINTENANCE_MODE_EVENT_INFO_FLOW_URI;
                        }
                        Cursor cursor = null;
                        try {
                            String date = DateUtil.getDaysAgo(30);
                            // Passes the event id and the date 30 days back as selection
                            // arguments; the null selection leaves their use to the provider.
                            cursor = resolver.query(eventInfoUri, null, null,
                                    new String[]{String.valueOf(keyEventId), date}, null);
                            if (cursor != null && cursor.getCount() > 0) {
                                while (cursor.moveToNext()) {
                                    String paramJson = cursor.getString(cursor.getColumnIndex("extra"));
                                    // An empty Param counts every row; otherwise FaultTimesList
                                    // decides, and for the ANR types a row also counts when its
                                    // PNAME equals Param.
                                    if ((keyEventParam == null || "".equals(keyEventParam))
                                            || FaultTimesList.isQueryStabilityEventOk(keyEventId, keyEventParam, paramJson)) {
                                        num = num + 1;
                                    } else {
                                        // optString gives an empty string when Type is missing, so
                                        // these comparisons are never made on null.
                                        if (type.equals("ANR") || type.equals("CoreAPP_ANR") || type.equals("CommonApp_ANR")) {
                                            try {
                                                JSONObject json = new JSONObject(paramJson);
                                                if (keyEventParam.equals(json.getString(PNAME))) {
                                                    num = num + 1;
                                                }
                                            } catch (JSONException e) {
                                                Log.e(TAG, "JSONException");
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (StaleDataException e) {
                            Log.e(TAG, "StaleDataException error");
                        } catch (IllegalStateException e) {
                            Log.e(TAG, "IllegalStateException error");
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
                // Advice uses only the first suggestion id and repair uses only the first repair
                // id, both at level 3.
                String faultId = dectionResult.getDefaultId();
                if (!NullUtil.isNull(dectionResult.getSuggestionIds())) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultAdvice(MODULE_PERFORMANCE, faultId, dectionResult.getSuggestionIds().get(0), 3);
                }
                if (!NullUtil.isNull(dectionResult.getRepairIds())) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultRepairDesc(MODULE_PERFORMANCE, faultId,
                                    dectionResult.getRepairIds().get(0), EMPTY_STRING, 3);
                }
                // With 4 matching rows the extras are the des_issue text and "4"; a zero count
                // adds no extras.
                if (num != 0) {
                    ArrayList<String> descExtra = new ArrayList<>();
                    String strKey = mContext != null ? mContext.getString(R.string.des_issue) : EMPTY_STRING;
                    descExtra.add(strKey);
                    descExtra.add(String.valueOf(num));
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultDescExtra(MODULE_PERFORMANCE, faultId, descExtra, 3);
                }
            } catch (Exception error) {
                error.printStackTrace();
                Log.e(TAG, "exception in save fault tree result");
            }
        }
    }

    private void saveMagic5Result(JankInfo jankInfo) {
        // Each early exit marks the test -1, records a fault with no advice id, stops further
        // detection and saves module info.
        if (!jankInfo.isJankDbAccessible()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(MODULE_PERFORMANCE, -1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(MODULE_PERFORMANCE, "802001001", null, 3);
            mIsShouldContinue = false;
            stopTest(jankInfo);
            return;
        }
        // Requiring a positive start count also keeps the ratio below from dividing by zero.
        if (jankInfo.getStartAppCount() <= 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(MODULE_PERFORMANCE, -1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(MODULE_PERFORMANCE, "802001002", null, 3);
            mIsShouldContinue = false;
            stopTest(jankInfo);
            return;
        }
        if (jankInfo.getThresholdStartAppRatio() <= 0) {
            Log.i(TAG, "jankInfo.getThresholdStartAppRatio:" + jankInfo.getThresholdStartAppRatio());
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(MODULE_PERFORMANCE, -1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(MODULE_PERFORMANCE, "802001001", null, 3);
            mIsShouldContinue = false;
            stopTest(jankInfo);
            return;
        }
        // With 3 abnormal starts out of 20 the ratio is 0.15, which meets a 0.1 threshold and
        // marks the test 1.
        double ratio = (double) jankInfo.getStartAppAbnormalCount() / jankInfo.getStartAppCount();
        if (ratio >= jankInfo.getThresholdStartAppRatio()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(MODULE_PERFORMANCE, 1);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(MODULE_PERFORMANCE, 0);
        }
    }

    private List<JankAdvEnum> saveTestAdvice(JankInfo jankInfo) {
        // Advice is derived first because the derivation also queues AppResults and may save
        // module info.
        List<JankAdvEnum> jankAdvList = getJankAdvEnumList(jankInfo);
        List<String> top3List = jankInfo.getTop3AppList();
        // The top three apps are stored as one extra under a fixed fault and advice id.
        if (top3List != null && top3List.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder(DEFAULT_CAPACITY);
            int size = top3List.size();
            String pkgName;
            String appName;
            for (int i = 0; i < size; i++) {
                pkgName = top3List.get(i);
                // The program name replaces the package name when it resolves; otherwise the
                // package name stays, as in "NameA,b".
                appName = Utils.getProgramNameByPackageName(mContext, pkgName);
                if (!NullUtil.isNull(appName)) {
                    pkgName = appName;
                }
                // Commas go between entries only, so no trailing comma is written.
                if (i < size - 1) {
                    stringBuilder.append(pkgName).append(COMMA);
                } else {
                    stringBuilder.append(pkgName);
                }
            }
            List<String> extras = new ArrayList<>(DEFAULT_CAPACITY);
            extras.add(stringBuilder.toString());
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(MODULE_PERFORMANCE, "802002002", "502002002", 3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra(MODULE_PERFORMANCE, "802002002", extras, 3);
        }
        // With no advice found the map is not rebuilt and no advice is recorded.
        if (NullUtil.isNull(jankAdvList)) {
            return jankAdvList;
        }
        // The map must be filled before addJankAdv, which ignores any kind missing from it.
        initAdvice();
        for (JankAdvEnum jankAdv : jankAdvList) {
            addJankAdv(jankAdv);
        }
        return jankAdvList;
    }

    private void initAdvice() {
        // Cleared first so repeated passes do not keep stale entries in the shared static map.
        sAdvStringMap.clear();
        sAdvStringMap.put(JankAdvEnum.LIMIT_FRQ, new FaultAdvice("802001004", "502001004"));
        sAdvStringMap.put(JankAdvEnum.HIGH_LOAD, new FaultAdvice("802001006", "502001006"));
        sAdvStringMap.put(JankAdvEnum.LOW_STORAGE, new FaultAdvice("802001007", "502001007"));
        // Every entry uses the two-argument constructor, so its repair id is null;
        // OPEN_ACCESSIBILITY has no entry and addJankAdv would skip it.
        sAdvStringMap.put(JankAdvEnum.IS_BETA, new FaultAdvice("802001008", "502001008"));
        sAdvStringMap.put(JankAdvEnum.OPEN_MODEM_LOG, new FaultAdvice("802001009", "502001009"));
        sAdvStringMap.put(JankAdvEnum.INSERT_SD_CARD, new FaultAdvice("802001010", "502001010"));
        sAdvStringMap.put(JankAdvEnum.OPEN_ACCESSIBILITY, new FaultAdvice("802001011", "502001011"));
        sAdvStringMap.put(JankAdvEnum.GESTRUE_AMPLIFICATION, new FaultAdvice("802001012", "502001012"));
        sAdvStringMap.put(JankAdvEnum.OPEN_COLOR_CORRECTION, new FaultAdvice("802001013", "502001013"));
        sAdvStringMap.put(JankAdvEnum.INSTALL_DAMAGE_APP, new FaultAdvice("802001014", "502001014"));
        sAdvStringMap.put(JankAdvEnum.OPEN_SAVE_MODEL, new FaultAdvice("802001018", "502001018"));
    }

    private List<JankAdvEnum> getJankAdvEnumList(JankInfo jankInfo) {
        List<JankAdvEnum> jankAdvList = new ArrayList<>(DEFAULT_CAPACITY);
        // 此处为降频的判定条件
        if (((jankInfo.getLimitFreqCriticalRatio() > LIMIT_FRQ_RATE_STANDARD
                || jankInfo.getLimitFreqAllRatio() > LIMIT_FRQ_RATE_STANDARD
                || jankInfo.getLimitFreqMinorRatio() > LIMIT_FRQ_RATE_STANDARD))
                && (jankInfo.getSystemHallRatio() > SYSTEMH_RATE_STANDARD)) {
            jankAdvList.add(JankAdvEnum.LIMIT_FRQ);
        }
        // Any one of the three low-work-resource ratios above 0.4 adds HIGH_LOAD.
        if (jankInfo.getLowWorkResourceAllRatio() > HIGH_LOAD_STANDARD
                || jankInfo.getLowWorkResourceCriticalRatio() > HIGH_LOAD_STANDARD
                || jankInfo.getLowWorkResourceMinorRatio() > HIGH_LOAD_STANDARD) {
            jankAdvList.add(JankAdvEnum.HIGH_LOAD);
        }
        if (jankInfo.getLowFreeStorageAllRatio() > LOW_STORAGE_CAPACITY_STANDARD
                || jankInfo.getLowFreeStorageCriticalRatio() > LOW_STORAGE_CAPACITY_STANDARD
                || jankInfo.getLowFreeStorageMinorRatio() > LOW_STORAGE_CAPACITY_STANDARD) {
            jankAdvList.add(JankAdvEnum.LOW_STORAGE);
        }
        if (JankUtil.isBetaUserType()) {
            jankAdvList.add(JankAdvEnum.IS_BETA);
        }
        if (JankUtil.isOpenModemLog()) {
            jankAdvList.add(JankAdvEnum.OPEN_MODEM_LOG);
        }
        if (JankUtil.isHasAvailableExtStorage(mContext)) {
            jankAdvList.add(JankAdvEnum.INSERT_SD_CARD);
        }
        if (JankUtil.isEnableZoomGesture(mContext)) {
            jankAdvList.add(JankAdvEnum.GESTRUE_AMPLIFICATION);
        }
        if (JankUtil.isEnableDaltonizer(mContext)) {
            jankAdvList.add(JankAdvEnum.OPEN_COLOR_CORRECTION);
        }
        // Power-save mode is also queued as an AppResult carrying a repair id, which saveResult
        // writes at its own level.
        if (JankUtil.isEnableSaveModel(mContext)) {
            AppResult appResult = new AppResult("802001018", "502001018", 3);
            appResult.setRepairId("REPAIR_SETTING_BATTSAVE_SWITCH");
            mFoundAbnormalList.add(appResult);
            jankAdvList.add(JankAdvEnum.OPEN_SAVE_MODEL);
        }
        // A non-empty list of perf-killer apps adds advice and, unless flag is 1, saves the list
        // as one module info entry.
        ArrayList<String> lsPerfKillerApps = JankUtil.listPerfKillerApps(mContext);
        if (!NullUtil.isNull(lsPerfKillerApps)) {
            jankAdvList.add(JankAdvEnum.INSTALL_DAMAGE_APP);
            if (mDetectFlag != 1) {
                ModuleInfo.save(new ModuleInfo(null, MODULE_PERFORMANCE, ERROR_NO_APPS,
                        lsPerfKillerApps.toString()));
            }
        }
        return jankAdvList;
    }

    private void addJankAdv(JankAdvEnum adv) {
        // Kinds without a map entry produce no output.
        if (!sAdvStringMap.containsKey(adv)) {
            return;
        }
        String faultId = sAdvStringMap.get(adv).getFaultId();
        String adviceId = sAdvStringMap.get(adv).getAdviceId();
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(MODULE_PERFORMANCE, faultId, adviceId, 3);
        String repairId = sAdvStringMap.get(adv).getRepairId();
        // Generic repair descriptions are added only for entries that carry a repair id.
        if (repairId != null && repairId.length() > 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultRepairDesc(MODULE_PERFORMANCE, faultId, repairId, EMPTY_STRING, 3);
        }
        // Flags 1 and 2 add fixed repair descriptions for three fault ids, whether or not the map
        // entry has a repair id.
        if (mDetectFlag == 1 || mDetectFlag == 2) {
            if ("802001013".equalsIgnoreCase(faultId)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultRepairDesc(MODULE_PERFORMANCE, faultId, "REPAIR_SETTING_COLORCORRECTION_SWITCH", EMPTY_STRING,
                                3);
            }
            if ("802001012".equalsIgnoreCase(faultId)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultRepairDesc(MODULE_PERFORMANCE, faultId, "REPAIR_SETTING_MAGINFICATION_SWITCH", EMPTY_STRING,
                                3);
            }
            if ("802001018".equalsIgnoreCase(faultId)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultRepairDesc(MODULE_PERFORMANCE, faultId, "REPAIR_SETTING_BATTSAVE_SWITCH", EMPTY_STRING, 3);
            }
        }
    }

    private void saveChartInfo(JankInfo jankInfo) {
        // Each of the three day maps is charted only when it is non-empty.
        if (NullUtil.isNull(jankInfo)) {
            return;
        }
        Map<String, JankInfo.StartAppChartByDay> startAppChartByDayMap = jankInfo.getStartAppChartByDayMap();
        Map<String, JankInfo.JankFrameChartByDay> jankFrameChartByDayMap = jankInfo.getJankFrameChartByDayMap();
        Map<String, JankInfo.GameFrameChartByDay> gameFrameChartByDayMap = jankInfo.getGameFrameChartByDayMap();
        if (!NullUtil.isNull(startAppChartByDayMap)) {
            saveStartAppChartInfo(startAppChartByDayMap);
        }
        if (!NullUtil.isNull(jankFrameChartByDayMap)) {
            saveJankFrameChartInfo(jankFrameChartByDayMap);
        }
        if (!NullUtil.isNull(gameFrameChartByDayMap)) {
            saveGameFrameChartInfo(gameFrameChartByDayMap);
        }
    }

    /**
     * jank frame chart
     *
     * @param jankFrameChartByDayMap jankFrameChartByDayMap
     */
    private void saveJankFrameChartInfo(Map<String, JankInfo.JankFrameChartByDay> jankFrameChartByDayMap) {
        // The parent chart holds one bar per day; each day's hourly chart is attached as a
        // sub-chart.
        DdtChartOther ddtChartOther = new DdtChartOther("ItemParent");
        String subTitle = mContext.getString(R.string.show_detail);
        ddtChartOther.setCommonData(mContext.getString(R.string.frq_title_seven_day),
                mContext.getString(R.string.frq_title_seven_day), mContext.getString(R.string.date),
                mContext.getString(R.string.frq_times), "0");
        ddtChartOther.setSubTitleAndRoundFlag(subTitle, STR_TRUE);
        DdtChartOther.ChartItem chartItemParent = new DdtChartOther.ChartItem();
        chartItemParent.setData("legend", mContext.getString(R.string.frq_times)).setData("type", CHART_TYPE_BAR)
                .setData("tips", STR_TRUE);
        int effCount = 0;
        int index = 0;
        // Orders days by their yyyyMMdd key so bars appear in date order.
        Map<String, JankInfo.JankFrameChartByDay> jankFrameChartByDShowMap = SortHashMap.sortMapByKey(jankFrameChartByDayMap, true);
        for (Map.Entry<String, JankInfo.JankFrameChartByDay> entry : jankFrameChartByDShowMap.entrySet()) {
            // The index rises before the skip, so a day whose date cannot be reformatted leaves a
            // gap in bar positions.
            index++;
            String dateStr = DateUtil.formatDate(entry.getKey(), "yyyyMMdd", "yyyy/MM/dd");
            if (EMPTY_STRING.equals(dateStr)) {
                continue;
            }
            // The label is the date from DateUtil.START_IDX on plus the weekday name.
            String xLabel = dateStr.substring(DateUtil.START_IDX) + DateUtil.dateToWeek(dateStr, "yyyy/MM/dd", mContext);
            ddtChartOther.addCommonxLabel(index + EMPTY_STRING, xLabel);
            JankInfo.JankFrameChartByDay jankFrameChartByDay = entry.getValue();
            if (NullUtil.isNull(jankFrameChartByDay)) {
                // A null day still gets a zero bar at level 0, so the axis stays continuous.
                chartItemParent.addItemData(index, xLabel, 0, 0 + "");
                continue;
            }
            int jankFrameCount = jankFrameChartByDay.getJankFrameCount();
            int level = 0;
            // A count of 15 is drawn at level 3 and 14 at level 0.
            if (jankFrameCount >= JANK_FRAME_COUNT) {
                level = 3;
            }
            if (!NullUtil.isNull(jankFrameChartByDay.getJankFrameChartByHourMap())) {
                ddtChartOther.addSubChart(getJankFrameSubChartByHour(jankFrameChartByDay.getJankFrameChartByHourMap(),
                        dateStr));
            }
            chartItemParent.addItemData(index, xLabel, level, jankFrameCount + "");
            // Counts days with at least one jank frame; the chart is saved only if there is one or
            // more.
            if (jankFrameCount > 0) {
                effCount++;
            }
        }
        saveChart(ddtChartOther, chartItemParent, effCount);
    }

    private void saveChart(DdtChartOther ddtChartOther, DdtChartOther.ChartItem chartItemParent, int effCount) {
        // Charts with no data or with every day at zero are dropped.
        if (chartItemParent.hasData() && effCount > 0) {
            ddtChartOther.addItemDataList(chartItemParent);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart(MODULE_PERFORMANCE, ddtChartOther);
        }
    }

    private DdtChartOther getJankFrameSubChartByHour(Map<String, JankInfo.JankFrameChartByHour> jankFrameChartByHourMap,
                                                     String date) {
        // Builds one day's hourly child chart; the date is yyyy/MM/dd and a date shorter than
        // START_IDX gets an empty title.
        DdtChartOther ddtChartOther = new DdtChartOther("ItemChild");
        String subChildTitle = getSubChildTitle(date);
        ddtChartOther.setCommonData(date.length() >= DateUtil.START_IDX
                        ? date.substring(DateUtil.START_IDX) + DateUtil.dateToWeek(date, "yyyy/MM/dd", mContext)
                        : "",
                mContext.getString(R.string.frq_by_hour), mContext.getString(R.string.time),
                mContext.getString(R.string.frq_times), "0");
        ddtChartOther.setSubTitleAndRoundFlag(subChildTitle, "false");
        DdtChartOther.ChartItem chartItemChild = new DdtChartOther.ChartItem();
        chartItemChild.setData("legend", mContext.getString(R.string.frq_times)).setData("type", CHART_TYPE_BAR)
                .setData("tips", STR_TRUE);
        // Walks hours 1 to 24; the helper returns true at 24, which ends the loop.
        for (int i = MID_NIGHT_INDEX_1; i <= HOUR_24; i++) {
            if (getEveryJankFrameChartByHour(jankFrameChartByHourMap, ddtChartOther, chartItemChild, i)) {
                break;
            }
        }
        ddtChartOther.addItemDataList(chartItemChild);
        return ddtChartOther;
    }

    private boolean getEveryJankFrameChartByHour(Map<String,
            JankInfo.JankFrameChartByHour> jankFrameChartByHourMap, DdtChartOther ddtChartOther,
                                                 DdtChartOther.ChartItem chartItemChild, int index) {
        // Hour maps are keyed by the hour number as a string, "1" to "24".
        JankInfo.JankFrameChartByHour jankFrameChartByHour = jankFrameChartByHourMap.get(index + EMPTY_STRING);
        int hourJankCount = NullUtil.isNull(jankFrameChartByHour) ? 0 : jankFrameChartByHour.getJankFrameCount();
        int jankFrameLevel = 0;
        if (hourJankCount >= JANK_FRAME_COUNT) {
            jankFrameLevel = 3;
        }
        // A top-app detail chart is attached only for hours with a positive count.
        if (hourJankCount > 0) {
            Optional<DdtChartOther> jankFrameHourDetailChartOptional =
                    getJankFrameHourDetailChart(jankFrameChartByHour, index);
            DdtChartOther hourDetailChart = jankFrameHourDetailChartOptional.orElse(null);
            if (!NullUtil.isNull(hourDetailChart)) {
                ddtChartOther.addSubChart(hourDetailChart);
            }
        }
        if (index == LOOP_TIMES_START) {
            ddtChartOther.addCommonxLabel(index, index + NEXT_TO_LINE + mContext.getString(R.string.midnight1));
        } else if (index == MORNING_INDEX) {
            ddtChartOther.addCommonxLabel(index, index + NEXT_TO_LINE + mContext.getString(R.string.morning));
        } else if (index == NOON_INDEX) {
            ddtChartOther.addCommonxLabel(index, index + NEXT_TO_LINE + mContext.getString(R.string.noon));
        } else if (index == NIGHT_INDEX) {
            ddtChartOther.addCommonxLabel(index, index + NEXT_TO_LINE + mContext.getString(R.string.night));
        } else if (index == HOUR_24) {
            ddtChartOther.addCommonxLabel(index, 0 + NEXT_TO_LINE + mContext.getString(R.string.midnight2));
            if (hourJankCount > 0) {
                chartItemChild.addItemData(index, 0 + "", jankFrameLevel, hourJankCount + "");
            }
            return true;
        } else {
            ddtChartOther.addCommonxLabel(index, index + "");
        }
        // Hours with no jank frames get an axis label but no bar.
        if (hourJankCount > 0) {
            chartItemChild.addItemData(index, index + "", jankFrameLevel, hourJankCount + "");
        }
        return false;
    }

    private Optional<DdtChartOther> getJankFrameHourDetailChart(JankInfo.JankFrameChartByHour jankFrameChartByHour,
                                                                int hour) {
        if (NullUtil.isNull(jankFrameChartByHour)) {
            return Optional.empty();
        }
        // Hour 24 is shown as 0 in the title and data.
        if (hour == HOUR_24) {
            hour = 0;
        }
        DdtChartOther ddtChartOther2 = new DdtChartOther("ItemData");
        ddtChartOther2.setCommonData(hour + "");
        DdtChartOther.ChartItem chartItemData = new DdtChartOther.ChartItem();
        chartItemData.setData("title", mContext.getString(R.string.frq_top_app, hour));
        Map<String, Integer> topApps = jankFrameChartByHour.getTopAppsMap();
        // Without a top-apps map no detail chart is produced for the hour.
        if (NullUtil.isNull(topApps)) {
            return Optional.empty();
        }
        Map<String, Integer> showMap = SortHashMap.sortMapByValue(topApps, false);
        // Ranks run 1 to 3, so with five apps only the first three in sorted order are shown;
        // unresolvable names fall back to the package name.
        int topIndex = MID_NIGHT_INDEX_1;
        for (Map.Entry<String, Integer> entry : showMap.entrySet()) {
            int count = entry.getValue();
            String key = entry.getKey();
            String appName = Utils.getProgramNameByPackageName(mContext, key);
            if (NullUtil.isNull(appName)) {
                chartItemData.addItemData(EMPTY_STRING + topIndex, key, "" + count);
            } else {
                chartItemData.addItemData(EMPTY_STRING + topIndex, appName, "" + count);
            }
            topIndex++;
            if (topIndex > LOOP_TIMES_END) {
                break;
            }
        }
        ddtChartOther2.addItemDataList(chartItemData);
        return Optional.of(ddtChartOther2);
    }

    /**
     * Same layout as the jank-frame chart, for app starts.
     */
    private void saveStartAppChartInfo(Map<String, JankInfo.StartAppChartByDay> startAppChartByDayMap) {
        DdtChartOther ddtChartOther = new DdtChartOther("ItemParent");
        String subTitle = mContext.getString(R.string.show_detail);
        ddtChartOther.setCommonData(mContext.getString(R.string.start_title_seven_day),
                mContext.getString(R.string.start_title_seven_day), mContext.getString(R.string.date),
                mContext.getString(R.string.frq_times), "0");
        ddtChartOther.setSubTitleAndRoundFlag(subTitle, STR_TRUE);
        DdtChartOther.ChartItem chartItemParent = new DdtChartOther.ChartItem();
        chartItemParent.setData("legend", mContext.getString(R.string.frq_times)).setData("type", CHART_TYPE_BAR)
                .setData("tips", STR_TRUE);
        int effCount = 0;
        int index = 0;
        Map<String, JankInfo.StartAppChartByDay> startAppChartByDShowMap = SortHashMap.sortMapByKey(startAppChartByDayMap,
                true);
        for (Map.Entry<String, JankInfo.StartAppChartByDay> entry : startAppChartByDShowMap.entrySet()) {
            index++;
            String dateStr = DateUtil.formatDate(entry.getKey(), "yyyyMMdd", "yyyy/MM/dd");
            // Days whose reformatted date is null by NullUtil's test are skipped after their index
            // is used.
            if (NullUtil.isNull(dateStr)) {
                continue;
            }
            String xLabel = dateStr.substring(DateUtil.START_IDX) + DateUtil.dateToWeek(dateStr, "yyyy/MM/dd", mContext);
            ddtChartOther.addCommonxLabel(index + EMPTY_STRING, xLabel);
            JankInfo.StartAppChartByDay startAppChartByDay = entry.getValue();
            if (NullUtil.isNull(startAppChartByDay)) {
                chartItemParent.addItemData(index, xLabel, 0, 0 + "");
                continue;
            }
            int startAppCount = startAppChartByDay.getStartAppCount();
            int level = 0;
            // A day with 10 or more starts is drawn at level 3, fewer at level 0.
            if (startAppCount >= START_APP_COUNT) {
                level = 3;
            }
            if (!NullUtil.isNull(startAppChartByDay.getStartAppChartByHourMap())) {
                ddtChartOther
                        .addSubChart(getStartSubChartByHour(startAppChartByDay.getStartAppChartByHourMap(), dateStr));
            }
            chartItemParent.addItemData(index, xLabel, level, startAppCount + "");
            if (startAppCount > 0) {
                effCount++;
            }
        }
        saveChart(ddtChartOther, chartItemParent, effCount);
    }

    /**
     * Hourly child chart for one day of app starts, walked over hours 1 to 24.
     */
    private DdtChartOther getStartSubChartByHour(Map<String, JankInfo.StartAppChartByHour> startAppChartByHourMap, String date) {
        DdtChartOther ddtChartOther = new DdtChartOther("ItemChild");
        String subChildTitle = getSubChildTitle(date);
        ddtChartOther.setCommonData(date.length() >= DateUtil.START_IDX
                        ? date.substring(DateUtil.START_IDX) + DateUtil.dateToWeek(date, "yyyy/MM/dd", mContext)
                        : "",
                mContext.getString(R.string.start_by_hour), mContext.getString(R.string.time),
                mContext.getString(R.string.frq_times), "0");
        ddtChartOther.setSubTitleAndRoundFlag(subChildTitle, "false");
        DdtChartOther.ChartItem chartItemChild = new DdtChartOther.ChartItem();
        chartItemChild.setData("legend", mContext.getString(R.string.frq_times)).setData("type", CHART_TYPE_BAR)
                .setData("tips", STR_TRUE);
        for (int i = MID_NIGHT_INDEX_1; i <= HOUR_24; i++) {
            if (getEveryStartAppChartByHour(startAppChartByHourMap, ddtChartOther, chartItemChild, i)) {
                break;
            }
        }
        ddtChartOther.addItemDataList(chartItemChild);
        return ddtChartOther;
    }

    private boolean getEveryStartAppChartByHour(Map<String, JankInfo.StartAppChartByHour> startAppChartByHourMap, DdtChartOther ddtChartOther,
                                                DdtChartOther.ChartItem chartItemChild, int index) {
        JankInfo.StartAppChartByHour startAppChartByHour = startAppChartByHourMap.get(index + EMPTY_STRING);
        int hourJankCount = NullUtil.isNull(startAppChartByHour) ? 0 : startAppChartByHour.getStartAppCount();
        int jankFrameLevel = 0;
        // Hourly bars use the app-start threshold of 10 for level 3.
        if (hourJankCount >= START_APP_COUNT) {
            jankFrameLevel = 3;
        }
        if (hourJankCount > 0) {
            Optional<DdtChartOther> jankFrameHourDetailChartOptional =
                    getStartHourDetailChart(startAppChartByHour, index);
            DdtChartOther hourDetailChart = jankFrameHourDetailChartOptional.orElse(null);
            if (!NullUtil.isNull(hourDetailChart)) {
                ddtChartOther.addSubChart(hourDetailChart);
            }
        }
        if (index == LOOP_TIMES_START) {
            ddtChartOther.addCommonxLabel(index, index + NEXT_TO_LINE + mContext.getString(R.string.midnight1));
        } else if (index == MORNING_INDEX) {
            ddtChartOther.addCommonxLabel(index, index + NEXT_TO_LINE + mContext.getString(R.string.morning));
        } else if (index == NOON_INDEX) {
            ddtChartOther.addCommonxLabel(index, index + NEXT_TO_LINE + mContext.getString(R.string.noon));
        } else if (index == NIGHT_INDEX) {
            ddtChartOther.addCommonxLabel(index, index + NEXT_TO_LINE + mContext.getString(R.string.night));
        } else if (index == HOUR_24) {
            ddtChartOther.addCommonxLabel(index, 0 + NEXT_TO_LINE + mContext.getString(R.string.midnight2));
            if (hourJankCount > 0) {
                chartItemChild.addItemData(index, 0 + "", jankFrameLevel, hourJankCount + "");
            }
            return true;
        } else {
            ddtChartOther.addCommonxLabel(index, index + "");
        }
        if (hourJankCount > 0) {
            chartItemChild.addItemData(index, index + "", jankFrameLevel, hourJankCount + "");
        }
        return false;
    }

    private Optional<DdtChartOther> getStartHourDetailChart(JankInfo.StartAppChartByHour startAppChartByHour, int hour) {
        if (NullUtil.isNull(startAppChartByHour)) {
            return Optional.empty();
        }
        // Hour 24 is shown as 0 in the title and data.
        if (hour == HOUR_24) {
            hour = 0;
        }
        DdtChartOther ddtChartOther2 = new DdtChartOther("ItemData");
        ddtChartOther2.setCommonData(hour + "");
        DdtChartOther.ChartItem chartItemData = new DdtChartOther.ChartItem();
        chartItemData.setData("title", mContext.getString(R.string.start_top_app, hour));
        Map<String, Integer> startAppsMap = startAppChartByHour.getTopAppsMap();
        if (NullUtil.isNull(startAppsMap)) {
            return Optional.empty();
        }
        Map<String, Integer> showMap = SortHashMap.sortMapByValue(startAppsMap, false);
        // Keeps up to three apps, ranked 1 to 3 in sorted order.
        int startIndex = MID_NIGHT_INDEX_1;
        for (Map.Entry<String, Integer> entry : showMap.entrySet()) {
            int count = entry.getValue();
            String key = entry.getKey();
            String appName = Utils.getProgramNameByPackageName(mContext, key);
            if (NullUtil.isNull(appName)) {
                chartItemData.addItemData(EMPTY_STRING + startIndex, key, "" + count);
            } else {
                chartItemData.addItemData(EMPTY_STRING + startIndex, appName, "" + count);
            }
            startIndex++;
            if (startIndex > LOOP_TIMES_END) {
                break;
            }
        }
        ddtChartOther2.addItemDataList(chartItemData);
        return Optional.of(ddtChartOther2);
    }

    /**
     * Game-frame days are charted like the others, but every bar uses level 2 whatever its count.
     */
    private void saveGameFrameChartInfo(Map<String, JankInfo.GameFrameChartByDay> gameFrameChartByDayMap) {
        DdtChartOther ddtChartOther = new DdtChartOther("ItemParent");
        String subTitle = mContext.getString(R.string.show_detail);
        ddtChartOther.setCommonData(mContext.getString(R.string.game_title_seven_day),
                mContext.getString(R.string.game_title_seven_day), mContext.getString(R.string.date),
                mContext.getString(R.string.frq_times), "0");
        ddtChartOther.setSubTitleAndRoundFlag(subTitle, STR_TRUE);
        DdtChartOther.ChartItem chartItemParent = new DdtChartOther.ChartItem();
        chartItemParent.setData("legend", mContext.getString(R.string.frq_times)).setData("type", CHART_TYPE_BAR)
                .setData("tips", STR_TRUE);
        int effCount = 0;
        int index = 0;
        Map<String, JankInfo.GameFrameChartByDay> startAppChartByDShowMap = SortHashMap.sortMapByKey(gameFrameChartByDayMap,
                true);
        for (Map.Entry<String, JankInfo.GameFrameChartByDay> entry : startAppChartByDShowMap.entrySet()) {
            index++;
            String dateStr = DateUtil.formatDate(entry.getKey(), "yyyyMMdd", "yyyy/MM/dd");
            // Days are never skipped; a date shorter than START_IDX gets an empty label but still
            // gets a bar.
            String xLabel = "";
            if (dateStr.length() >= DateUtil.START_IDX) {
                xLabel = dateStr.substring(DateUtil.START_IDX) + DateUtil.dateToWeek(dateStr, "yyyy/MM/dd", mContext);
            }
            ddtChartOther.addCommonxLabel(index + EMPTY_STRING, xLabel);
            JankInfo.GameFrameChartByDay jankFrameChartByDay = entry.getValue();
            if (NullUtil.isNull(jankFrameChartByDay)) {
                chartItemParent.addItemData(index, xLabel, 2, 0 + "");
                continue;
            }
            int jankFrameCount = jankFrameChartByDay.getGameFrameCount();
            if (!NullUtil.isNull(jankFrameChartByDay.getGameFrameChartByHourMap())) {
                ddtChartOther
                        .addSubChart(getGameFrameChartByHour(jankFrameChartByDay.getGameFrameChartByHourMap(), dateStr));
            }
            chartItemParent.addItemData(index, xLabel, 2, jankFrameCount + "");
            if (jankFrameCount > 0) {
                effCount++;
            }
        }
        saveChart(ddtChartOther, chartItemParent, effCount);
    }

    private DdtChartOther getGameFrameChartByHour(Map<String, JankInfo.GameFrameChartByHour> gameFrameChartByHourMap, String date) {
        DdtChartOther ddtChartOther = new DdtChartOther("ItemChild");
        String subChildTitle = getSubChildTitle(date);
        ddtChartOther.setCommonData(date.length() >= DateUtil.START_IDX
                        ? date.substring(DateUtil.START_IDX) + DateUtil.dateToWeek(date, "yyyy/MM/dd", mContext)
                        : "",
                mContext.getString(R.string.game_by_hour), mContext.getString(R.string.time),
                mContext.getString(R.string.frq_times), "0");
        ddtChartOther.setSubTitleAndRoundFlag(subChildTitle, "false");
        DdtChartOther.ChartItem chartItemChild = new DdtChartOther.ChartItem();
        chartItemChild.setData("legend", mContext.getString(R.string.frq_times)).setData("type", CHART_TYPE_BAR)
                .setData("tips", STR_TRUE);
        // The same hour walk as the other charts, inlined; hour 24 is drawn as 0 and breaks the
        // loop.
        for (int i = MID_NIGHT_INDEX_1; i <= HOUR_24; i++) {
            JankInfo.GameFrameChartByHour gameFrameChartByHour = gameFrameChartByHourMap.get(i + EMPTY_STRING);
            int hourJankCount = NullUtil.isNull(gameFrameChartByHour) ? 0 : gameFrameChartByHour.getGameFrameCount();
            // Attaches the hour's top-app detail chart before the hour's label and bar are added.
            addSubChart(ddtChartOther, i, hourJankCount, gameFrameChartByHour);
            if (i == LOOP_TIMES_START) {
                ddtChartOther.addCommonxLabel(i, i + NEXT_TO_LINE + mContext.getString(R.string.midnight1));
            } else if (i == MORNING_INDEX) {
                ddtChartOther.addCommonxLabel(i, i + NEXT_TO_LINE + mContext.getString(R.string.morning));
            } else if (i == NOON_INDEX) {
                ddtChartOther.addCommonxLabel(i, i + NEXT_TO_LINE + mContext.getString(R.string.noon));
            } else if (i == NIGHT_INDEX) {
                ddtChartOther.addCommonxLabel(i, i + NEXT_TO_LINE + mContext.getString(R.string.night));
            } else if (i == HOUR_24) {
                ddtChartOther.addCommonxLabel(i, 0 + NEXT_TO_LINE + mContext.getString(R.string.midnight2));
                if (hourJankCount > 0) {
                    chartItemChild.addItemData(i, 0 + "", 2, hourJankCount + "");
                }
                break;
            } else {
                ddtChartOther.addCommonxLabel(i, i + "");
            }
            if (hourJankCount > 0) {
                chartItemChild.addItemData(i, i + "", 2, hourJankCount + "");
            }
        }
        ddtChartOther.addItemDataList(chartItemChild);
        return ddtChartOther;
    }

    private String getSubChildTitle(String date) {
        // Computes the next day so that, for a day D, the title reads "D 00:00~D+1 00:00", a new
        // line and the detail text.
        String tempDate = DateUtil.dateToString(DateUtil.addDay(DateUtil.stringToDate(date, "yyyy/MM/dd"),
                LOOP_TIMES_START));
        String formatDate = DateUtil.formatDate(tempDate, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd");
        String subChildTitle = date + INITIAL_HOUR + formatDate + INITIAL_MINIS;
        subChildTitle += mContext.getString(R.string.show_detail);
        return subChildTitle;
    }

    private void addSubChart(DdtChartOther ddtChartOther, int index, int hourJankCount,
                             JankInfo.GameFrameChartByHour gameFrameChartByHour) {
        // Zero-count hours get no detail chart.
        if (hourJankCount > 0) {
            Optional<DdtChartOther> jankFrameHourDetailChartOptional =
                    getGameFrameHourDetailChart(gameFrameChartByHour, index);
            DdtChartOther hourDetailChart = jankFrameHourDetailChartOptional.orElse(null);
            if (!NullUtil.isNull(hourDetailChart)) {
                ddtChartOther.addSubChart(hourDetailChart);
            }
        }
    }

    private Optional<DdtChartOther> getGameFrameHourDetailChart(JankInfo.GameFrameChartByHour gameFrameChartByHour,
                                                                int hour) {
        if (NullUtil.isNull(gameFrameChartByHour)) {
            return Optional.empty();
        }
        // Hour 24 is shown as 0 in the title and data.
        if (hour == HOUR_24) {
            hour = 0;
        }
        DdtChartOther ddtChartOther2 = new DdtChartOther("ItemData");
        ddtChartOther2.setCommonData(hour + "");
        DdtChartOther.ChartItem chartItemData = new DdtChartOther.ChartItem();
        chartItemData.setData("title", mContext.getString(R.string.start_top_app, hour));
        Map<String, Integer> startAppsMap = gameFrameChartByHour.getTopAppsMap();
        if (NullUtil.isNull(startAppsMap)) {
            return Optional.empty();
        }
        Map<String, Integer> showMap = SortHashMap.sortMapByValue(startAppsMap, false);
        // Keeps up to three apps, ranked 1 to 3 in sorted order.
        int startIndex = MID_NIGHT_INDEX_1;
        for (Map.Entry<String, Integer> entry : showMap.entrySet()) {
            int count = entry.getValue();
            String key = entry.getKey();
            String appName = Utils.getProgramNameByPackageName(mContext, key);
            if (NullUtil.isNull(appName)) {
                chartItemData.addItemData(EMPTY_STRING + startIndex, key, "" + count);
            } else {
                chartItemData.addItemData(EMPTY_STRING + startIndex, appName, "" + count);
            }
            startIndex++;
            if (startIndex > LOOP_TIMES_END) {
                break;
            }
        }
        ddtChartOther2.addItemDataList(chartItemData);
        return Optional.of(ddtChartOther2);
    }

    /**
     * Advice kinds produced by getJankAdvEnumList; initAdvice maps each kind except
     * OPEN_ACCESSIBILITY to its fault and advice ids.
     */
    private enum JankAdvEnum {
        LIMIT_FRQ,
        HIGH_LOAD,
        LOW_STORAGE,
        IS_BETA,
        OPEN_MODEM_LOG,
        INSERT_SD_CARD,
        OPEN_ACCESSIBILITY,
        GESTRUE_AMPLIFICATION,
        OPEN_COLOR_CORRECTION,
        INSTALL_DAMAGE_APP,
        OPEN_SAVE_MODEL,
    }

    /**
     * FaultAdvice
     *
     */
    class FaultAdvice {
        /**
         * Fault id, advice id and optional repair id for one advice kind; addJankAdv reads all
         * three.
         */
        private String mFaultId;
        private String mAdviceId;
        private String mRepairId;

        /**
         * FaultAdvice
         *
         * @param faultId faultId
         * @param adviceId adviceId
         */
        FaultAdvice(String faultId, String adviceId) {
            // Leaves the repair id null, which makes addJankAdv skip the generic repair
            // description.
            this(faultId, adviceId, null);
        }

        /**
         * FaultAdvice
         *
         * @param faultId faultId
         * @param adviceId adviceId
         * @param repairId repairId
         */
        FaultAdvice(String faultId, String adviceId, String repairId) {
            this.mFaultId = faultId;
            this.mAdviceId = adviceId;
            this.mRepairId = repairId;
        }

        /**
         * getFaultId
         *
         * @return mFaultId
         */
        public String getFaultId() {
            return mFaultId;
        }

        private String getAdviceId() {
            return mAdviceId;
        }

        /**
         * getRepairId
         *
         * @return mRepairId
         */
        public String getRepairId() {
            return mRepairId;
        }
    }
}
