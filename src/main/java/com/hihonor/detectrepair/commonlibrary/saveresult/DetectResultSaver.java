package com.hihonor.detectrepair.commonlibrary.saveresult;

import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.FaultTrees;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.detectrepair.commonlibrary.saveresult.xml.XmlNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds what the detections of one run kind found: per module the result code, the fault items
 * with their advices, extras and repair actions, extra texts, charts and fault tree details.
 * Test and fail counts of the DDT report are kept in the preferences "ddt_test_times",
 * "ddt_fail_times" and "ddt_extra_string", keyed by module.
 */
public class DetectResultSaver {
    /**
     * The kinds of result file a saver is written to.
     */
    public enum DetectionType {
        REMOTE_DETECTION_TYPE,
        SIDE_DETECTION_TYPE,
        SELF_DETECTION_TYPE
    }

    private static final String TAG = "DetectResultSaver";

    private static final String PREFS_TEST_TIMES = "ddt_test_times";

    private static final String PREFS_FAIL_TIMES = "ddt_fail_times";

    private static final String PREFS_EXTRA_STRING = "ddt_extra_string";

    private static final int RESULT_FAIL = 1;

    private static final int RESULT_UNDETECTED = 2;

    private final int mDetectFlag;

    private final Map<String, Integer> mTestResults = new LinkedHashMap<>();

    private final Map<String, List<ResultItem>> mFaultItems = new LinkedHashMap<>();

    private final Map<String, String> mExtraStrs = new LinkedHashMap<>();

    private final Map<String, List<DdtChartOther>> mCharts = new LinkedHashMap<>();

    private final Map<String, List<XmlNode>> mExtraCharts = new LinkedHashMap<>();

    private final Map<String, FaultTrees> mFaultTreeDetails = new LinkedHashMap<>();

    private final Map<String, FaultTrees> mSmartNotifyFaultTreeDetails = new LinkedHashMap<>();

    private String mCalibrationAllResult;

    private String mRootState;

    /**
     * Constructor
     *
     * @param detectFlag the run kind this saver belongs to
     */
    public DetectResultSaver(int detectFlag) {
        mDetectFlag = detectFlag;
    }

    /**
     * set the result of a module and count the run
     *
     * @param module the module
     * @param result 0 pass, 1 fail, -1 not applicable, -3 no fault found, -4 unsure
     */
    public void updateResultOfTestItem(String module, int result) {
        updateResultOfTestItem(module, result, true);
    }

    /**
     * set the result of a module
     *
     * @param module the module
     * @param result the result code
     * @param isCountTimes true to count the run (and a failure) in the DDT counts
     */
    public synchronized void updateResultOfTestItem(String module, int result, boolean isCountTimes) {
        if (module == null) {
            return;
        }
        mTestResults.put(module, result);
        if (isCountTimes) {
            updateTimesOfTestItem(module);
            if (result == RESULT_FAIL) {
                SharedPreferences prefs = getPrefs(PREFS_FAIL_TIMES);
                prefs.edit().putInt(module, Math.max(prefs.getInt(module, 0), 0) + 1).apply();
            }
        }
    }

    /**
     * get the result of a module
     *
     * @param module the module
     * @return the result code, 2 (undetected) when none was set
     */
    public synchronized int getResultOfTestItem(String module) {
        Integer result = mTestResults.get(module);
        return result == null ? RESULT_UNDETECTED : result;
    }

    /**
     * get the results of all modules
     *
     * @return module to result code
     */
    public synchronized Map<String, Integer> getTestResults() {
        return new LinkedHashMap<>(mTestResults);
    }

    /**
     * count one run of a module
     *
     * @param module the module
     */
    public void updateTimesOfTestItem(String module) {
        SharedPreferences prefs = getPrefs(PREFS_TEST_TIMES);
        prefs.edit().putInt(module, Math.max(prefs.getInt(module, 0), 0) + 1).apply();
    }

    /**
     * get the fail count of a module
     *
     * @param module the module
     * @return the fail count
     */
    public int getTimesOfFailItem(String module) {
        return getPrefs(PREFS_FAIL_TIMES).getInt(module, 0);
    }

    /**
     * get the DDT counts of every module run so far
     *
     * @return module to counts
     */
    public Map<String, DdtResult> getDdtResult() {
        Map<String, DdtResult> results = new LinkedHashMap<>();
        SharedPreferences failPrefs = getPrefs(PREFS_FAIL_TIMES);
        SharedPreferences extraPrefs = getPrefs(PREFS_EXTRA_STRING);
        for (Map.Entry<String, ?> entry : getPrefs(PREFS_TEST_TIMES).getAll().entrySet()) {
            String module = entry.getKey();
            int testTimes = entry.getValue() instanceof Integer ? (Integer) entry.getValue() : 0;
            results.put(module, new DdtResult(failPrefs.getInt(module, 0), testTimes,
                    extraPrefs.getString(module, "")));
        }
        return results;
    }

    /**
     * get the fault ids saved for a module
     *
     * @param module the module
     * @return the fault ids, never null
     */
    public synchronized List<String> getFaultIds(String module) {
        List<String> ids = new ArrayList<>();
        List<ResultItem> items = mFaultItems.get(module);
        if (items != null) {
            for (ResultItem item : items) {
                ids.add(item.getFaultItemId());
            }
        }
        return ids;
    }

    /**
     * get the fault items saved for a module
     *
     * @param module the module
     * @return the items, never null
     */
    public synchronized List<ResultItem> getFaultItems(String module) {
        List<ResultItem> items = mFaultItems.get(module);
        return items == null ? Collections.emptyList() : new ArrayList<>(items);
    }

    /**
     * get every module that has fault items, in saving order
     *
     * @return the modules
     */
    public synchronized List<String> getFaultModules() {
        return new ArrayList<>(mFaultItems.keySet());
    }

    /**
     * add a fault without advice
     *
     * @param module the module
     * @param faultId the fault id
     * @param level the level
     */
    public void addFaultId(String module, String faultId, int level) {
        getOrAddItem(module, faultId, level);
    }

    /**
     * add a fault with its advice
     *
     * @param module the module
     * @param faultId the fault id
     * @param adviceId the advice id
     * @param level the level
     */
    public synchronized void addFaultAdvice(String module, String faultId, String adviceId, int level) {
        ResultItem item = getOrAddItem(module, faultId, level);
        if (adviceId != null) {
            item.setAdviceId(adviceId);
        }
    }

    /**
     * add a fault with its advice and the extra texts of the advice
     *
     * @param module the module
     * @param faultId the fault id
     * @param adviceId the advice id
     * @param extras the extra texts
     * @param level the level
     */
    public synchronized void addFaultAdviceExtra(String module, String faultId, String adviceId,
            List<String> extras, int level) {
        ResultItem item = getOrAddItem(module, faultId, level);
        item.setAdviceId(adviceId);
        item.addAdviceExtra(adviceId, extras);
    }

    /**
     * add the extra texts of a fault description
     *
     * @param module the module
     * @param faultId the fault id
     * @param extras the extra texts
     * @param level the level
     */
    public synchronized void addFaultDescExtra(String module, String faultId, List<String> extras, int level) {
        getOrAddItem(module, faultId, level).setFaultExtraParas(extras);
    }

    /**
     * add a repair action of a fault
     *
     * @param module the module
     * @param faultId the fault id
     * @param repairId the repair id
     * @param extra the extra text
     * @param level the level
     */
    public synchronized void addFaultRepairDesc(String module, String faultId, String repairId, String extra,
            int level) {
        getOrAddItem(module, faultId, level).addRepairAdvice(repairId, extra);
    }

    /**
     * add the result of a repair done for a fault
     *
     * @param module the module
     * @param faultId the fault id
     * @param repairId the repair id
     * @param extra the extra text
     * @param level the level
     */
    public synchronized void addFaultRepairResult(String module, String faultId, String repairId, String extra,
            int level) {
        getOrAddItem(module, faultId, level).addRepairResult(repairId, extra);
    }

    /**
     * add a whole fault item
     *
     * @param module the module
     * @param item the item
     */
    public synchronized void addFaultItem(String module, ResultItem item) {
        if (module == null || item == null) {
            return;
        }
        List<ResultItem> items = mFaultItems.computeIfAbsent(module, key -> new ArrayList<>());
        items.removeIf(old -> old.getFaultItemId() != null && old.getFaultItemId().equals(item.getFaultItemId()));
        items.add(item);
    }

    /**
     * save the fault tree runs of a module
     *
     * @param module the module
     * @param faultTrees the runs, null for none
     */
    public synchronized void addFaultTreeDetails(String module, FaultTrees faultTrees) {
        if (faultTrees != null) {
            mFaultTreeDetails.put(module, faultTrees);
        }
    }

    /**
     * save the fault tree runs of a smart notify fault type
     *
     * @param faultType the fault type
     * @param faultTrees the runs, null for none
     */
    public synchronized void addSmartNotifyFaultTreeDetails(String faultType, FaultTrees faultTrees) {
        if (faultTrees != null) {
            mSmartNotifyFaultTreeDetails.put(faultType, faultTrees);
        }
    }

    public synchronized Map<String, FaultTrees> getFaultTreeDetails() {
        return new LinkedHashMap<>(mFaultTreeDetails);
    }

    /**
     * add an extra text to a module
     *
     * @param module the module
     * @param text the text
     */
    public synchronized void addExtraStr(String module, String text) {
        String old = mExtraStrs.get(module);
        mExtraStrs.put(module, old == null ? text : old + text);
    }

    /**
     * get the extra text of a module
     *
     * @param module the module
     * @return the text, null when none
     */
    public synchronized String getExtraStr(String module) {
        return mExtraStrs.get(module);
    }

    /**
     * add a chart to a module
     *
     * @param module the module
     * @param chart the chart
     */
    public synchronized void addChart(String module, DdtChartOther chart) {
        if (chart != null) {
            mCharts.computeIfAbsent(module, key -> new ArrayList<>()).add(chart);
        }
    }

    public synchronized List<DdtChartOther> getCharts(String module) {
        List<DdtChartOther> charts = mCharts.get(module);
        return charts == null ? Collections.emptyList() : new ArrayList<>(charts);
    }

    /**
     * add an extra chart node to a module
     *
     * @param module the module
     * @param node the node
     */
    public synchronized void addExtraChart(String module, XmlNode node) {
        if (node != null) {
            mExtraCharts.computeIfAbsent(module, key -> new ArrayList<>()).add(node);
        }
    }

    public synchronized List<XmlNode> getExtraCharts(String module) {
        List<XmlNode> nodes = mExtraCharts.get(module);
        return nodes == null ? Collections.emptyList() : new ArrayList<>(nodes);
    }

    public synchronized void addCalibrationAllResult(String json) {
        mCalibrationAllResult = json;
    }

    public synchronized String getCalibrationAllResult() {
        return mCalibrationAllResult;
    }

    public synchronized void setRootState(String rootState) {
        mRootState = rootState;
    }

    public synchronized String getRootState() {
        return mRootState;
    }

    /**
     * forget everything saved for a module
     *
     * @param module the module
     */
    public synchronized void clearModuleResult(String module) {
        mTestResults.remove(module);
        mFaultItems.remove(module);
        mExtraStrs.remove(module);
        mCharts.remove(module);
        mExtraCharts.remove(module);
        mFaultTreeDetails.remove(module);
    }

    /**
     * forget everything saved
     */
    public synchronized void clear() {
        mTestResults.clear();
        mFaultItems.clear();
        mExtraStrs.clear();
        mCharts.clear();
        mExtraCharts.clear();
        mFaultTreeDetails.clear();
        mSmartNotifyFaultTreeDetails.clear();
        mCalibrationAllResult = null;
        mRootState = null;
    }

    private synchronized ResultItem getOrAddItem(String module, String faultId, int level) {
        List<ResultItem> items = mFaultItems.computeIfAbsent(module, key -> new ArrayList<>());
        for (ResultItem item : items) {
            if (faultId == null ? item.getFaultItemId() == null : faultId.equals(item.getFaultItemId())) {
                item.setLevel(level);
                return item;
            }
        }
        ResultItem item = new ResultItem(faultId);
        item.setLevel(level);
        items.add(item);
        Log.d(TAG, "flag " + mDetectFlag + " module " + module + " fault " + faultId);
        return item;
    }

    private static SharedPreferences getPrefs(String name) {
        return BaseApplication.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
