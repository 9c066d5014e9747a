package com.hihonor.detectrepair.taskmanageradapter.saveresult;

import android.content.Context;
import android.util.SparseArray;
import android.util.Xml;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.RepairItem;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.detectrepair.commonlibrary.saveresult.xml.XmlNode;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes the result saver of a run kind into the result XML file of remote and field detection,
 * with the run information (serial numbers, lock detection configuration version, items the
 * device does not support, total time) and the calibration summary of the run.
 */
public class SaveResultManager {
    private static final String TAG = "SaveResultManager";

    private static final String ENCODING = "UTF-8";

    private static final int RESULT_UNDETECTED = 2;

    private static final SaveResultManager INSTANCE = new SaveResultManager();

    /**
     * Item names of a task whose detections save their result under another module name, where
     * they save none under the item: the module of its detection, or the item the wireless page
     * runs it as.
     */
    private static final Map<String, String> MODULE_NAMES = new HashMap<>();

    static {
        MODULE_NAMES.put("bt", "bluetooth");
        MODULE_NAMES.put("storage", "sd");
        MODULE_NAMES.put("gravity", "gravity_sensor");
        MODULE_NAMES.put("gyroscope", "gyroscope_sensor");
        MODULE_NAMES.put("proximity", "proximity_sensor");
        MODULE_NAMES.put("light", "light_sensor");
        MODULE_NAMES.put("CallTest", "communication");
        MODULE_NAMES.put("main_sim", "network_connection");
        MODULE_NAMES.put("sub_sim", "network_connection");
        MODULE_NAMES.put("GalleryDelete", "PictureLost");
        MODULE_NAMES.put("compass", "compass_sensor");
        MODULE_NAMES.put("NetworkSignal", "networkSignal");
        MODULE_NAMES.put("NetworkDetectOfCall", "networkOfCall");
        MODULE_NAMES.put("Apn", "ApnDetectionTask");
        MODULE_NAMES.put("NetworkConnect", "NetworkConnectDetectionTask");
        MODULE_NAMES.put("NetworkSet", "NetworkSetDetectionTask");
        MODULE_NAMES.put("Signal", "SignalDetectionTask");
        MODULE_NAMES.put("SimState", "SimStateDetectionTask");
        MODULE_NAMES.put("SimAbrasion", "SimAbrasionDetectionTask");
        MODULE_NAMES.put("HistoryCall", "HistoryCallDetectionTask");
    }

    private final SparseArray<RunInfo> mRunInfos = new SparseArray<>();

    private long mTotalTime;

    private String mFilePath;

    private SaveResultManager() {
    }

    public static SaveResultManager getInstance() {
        return INSTANCE;
    }

    /**
     * forget what was saved for a run kind, results and the module information file included
     *
     * @param detectFlag the run kind
     */
    public synchronized void clearUp(int detectFlag) {
        mRunInfos.remove(detectFlag);
        DetectResultSaverFactory.getDetectResultSaver(detectFlag).clear();
        ModuleInfo.clear();
    }

    /**
     * start a run kind afresh with the given items, all undetected; the unsupported items set for
     * the run stay
     *
     * @param detectFlag the run kind
     * @param items the item names
     */
    public synchronized void resetResultSaver(int detectFlag, String[] items) {
        List<String> unsupportItems = getRunInfo(detectFlag).mUnsupportItems;
        clearUp(detectFlag);
        RunInfo info = getRunInfo(detectFlag);
        info.mUnsupportItems.addAll(unsupportItems);
        if (items != null) {
            for (String item : items) {
                info.mItems.add(item);
            }
        }
    }

    /**
     * set the result of an item without counting a run
     *
     * @param detectFlag the run kind
     * @param item the item name
     * @param result the result code
     */
    public void changeDetectItemResult(int detectFlag, String item, int result) {
        DetectResultSaverFactory.getDetectResultSaver(detectFlag).updateResultOfTestItem(item, result, false);
    }

    /**
     * save the status an item ended with in the engine as the result of the module it is written
     * under, where its detection saved none; other statuses (unsupported, uncompleted) save nothing.
     * An item that runs items of the run under its own name (the wireless page runs CallTest as
     * communication) saves to the modules of those items.
     *
     * @param detectFlag the run kind
     * @param item the item name
     * @param status the status, a ResultRecord STAT_ constant
     */
    public synchronized void saveItemStatus(int detectFlag, String item, int status) {
        Set<String> modules = new LinkedHashSet<>();
        List<String> runItems = getRunInfo(detectFlag).mItems;
        if (!runItems.contains(item)) {
            for (String runItem : runItems) {
                if (item.equals(MODULE_NAMES.get(runItem))) {
                    modules.add(getModuleName(detectFlag, runItem));
                }
            }
        }
        if (modules.isEmpty()) {
            modules.add(getModuleName(detectFlag, item));
        }
        for (String module : modules) {
            if (DetectResultSaverFactory.getDetectResultSaver(detectFlag).getTestResults().containsKey(module)) {
                continue;
            }
            if (status == ResultRecord.STAT_SUCCEED) {
                changeDetectItemResult(detectFlag, module, 0);
            } else if (status == ResultRecord.STAT_FAILED) {
                changeDetectItemResult(detectFlag, module, 1);
            } else if (status == ResultRecord.STAT_UNDETECT) {
                changeDetectItemResult(detectFlag, module, -1);
            }
        }
    }

    /**
     * get the module an item's detection saves its result under: the item itself when something
     * is saved under it, else the module its detection names
     *
     * @param detectFlag the run kind
     * @param item the item name
     * @return the module
     */
    public String getModuleName(int detectFlag, String item) {
        return getModuleName(getSavedModules(DetectResultSaverFactory.getDetectResultSaver(detectFlag)), item);
    }

    /**
     * set the items the device does not support
     *
     * @param detectFlag the run kind
     * @param items the item names
     */
    public synchronized void setRemoteDiagnosisUnsupportItems(int detectFlag, List<String> items) {
        RunInfo info = getRunInfo(detectFlag);
        info.mUnsupportItems.clear();
        if (items != null) {
            info.mUnsupportItems.addAll(items);
        }
    }

    /**
     * save the serial numbers of the screen and the battery
     *
     * @param detectFlag the run kind
     * @param lcdSn the screen serial number
     * @param batterySn the battery serial number
     */
    public synchronized void saveSn(int detectFlag, String lcdSn, String batterySn) {
        getRunInfo(detectFlag).mInfos.put("lcdSn", lcdSn);
        getRunInfo(detectFlag).mInfos.put("batterySn", batterySn);
    }

    /**
     * save the configuration version of lock detection
     *
     * @param detectFlag the run kind
     * @param version the version
     */
    public synchronized void saveLockDetectConfigVer(int detectFlag, String version) {
        getRunInfo(detectFlag).mInfos.put("lockDetectConfigVer", version);
    }

    /**
     * set the total time of the run for the next file
     *
     * @param totalTime the time in seconds
     * @return this manager
     */
    public synchronized SaveResultManager totalTime(long totalTime) {
        mTotalTime = totalTime;
        return this;
    }

    /**
     * set the path of the next file
     *
     * @param filePath the path
     * @return this manager
     */
    public synchronized SaveResultManager filePath(String filePath) {
        mFilePath = filePath;
        return this;
    }

    /**
     * write the results of a run kind into the file set by filePath
     *
     * @param context the context
     * @param detectFlag the run kind
     * @param type the kind of file
     */
    public synchronized void saveXml(Context context, int detectFlag, DetectResultSaver.DetectionType type) {
        if (mFilePath == null) {
            Log.e(TAG, "no result file path");
            return;
        }
        File file = new File(mFilePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "can not make the result directory");
            return;
        }
        try (OutputStream output = new FileOutputStream(file)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(output, ENCODING);
            serializer.startDocument(ENCODING, true);
            writeResult(serializer, detectFlag, type);
            serializer.endDocument();
        } catch (IOException e) {
            Log.e(TAG, "write result file failed");
        }
    }

    private void writeResult(XmlSerializer serializer, int detectFlag, DetectResultSaver.DetectionType type)
            throws IOException {
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(detectFlag);
        RunInfo info = getRunInfo(detectFlag);
        serializer.startTag(null, "detectionResult");
        serializer.attribute(null, "type", type == null ? "" : type.name());
        serializer.attribute(null, "totalTime", String.valueOf(mTotalTime));
        for (Map.Entry<String, String> entry : info.mInfos.entrySet()) {
            serializer.attribute(null, entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Map<String, Integer> results = saver.getTestResults();
        Set<String> modules = getSavedModules(saver);
        // an item of the task is written under its own name with what its module saved
        Map<String, String> items = new LinkedHashMap<>();
        for (String item : info.mItems) {
            items.put(item, getModuleName(modules, item));
        }
        // a module saved beside them is written too, unless it is an item that runs as one with an
        // item of the task, which the task did not name (sub_sim beside main_sim)
        for (String module : modules) {
            if (!items.containsValue(module) && !isRunWithItems(info.mItems, module)) {
                items.put(module, module);
            }
        }
        for (Map.Entry<String, String> item : items.entrySet()) {
            Integer result = results.get(item.getValue());
            writeItem(serializer, saver, item.getKey(), item.getValue(), result == null ? RESULT_UNDETECTED : result);
        }
        for (String item : info.mUnsupportItems) {
            serializer.startTag(null, "unsupportItem");
            serializer.attribute(null, "name", item);
            serializer.endTag(null, "unsupportItem");
        }
        if (saver.getCalibrationAllResult() != null) {
            writeText(serializer, "calibrationAllResult", saver.getCalibrationAllResult());
        }
        serializer.endTag(null, "detectionResult");
    }

    private void writeItem(XmlSerializer serializer, DetectResultSaver saver, String name, String item, int result)
            throws IOException {
        serializer.startTag(null, "item");
        serializer.attribute(null, "name", name);
        serializer.attribute(null, "result", String.valueOf(result));
        String extra = saver.getExtraStr(item);
        if (extra != null) {
            serializer.attribute(null, "extra", extra);
        }
        for (ResultItem fault : saver.getFaultItems(item)) {
            serializer.startTag(null, "fault");
            serializer.attribute(null, "id", String.valueOf(fault.getFaultItemId()));
            if (fault.getAdviceIdStr() != null) {
                serializer.attribute(null, "advice", fault.getAdviceIdStr());
            }
            serializer.attribute(null, "level", String.valueOf(fault.getLevel()));
            for (String param : fault.getFaultExtraParas()) {
                writeText(serializer, "faultExtra", param);
            }
            for (Map.Entry<String, List<String>> advice : fault.getAdviceExtras().entrySet()) {
                for (String param : advice.getValue()) {
                    writeText(serializer, "adviceExtra", param);
                }
            }
            writeRepairs(serializer, "repair", fault.getRepairItems());
            writeRepairs(serializer, "repairResult", fault.getRepairResults());
            serializer.endTag(null, "fault");
        }
        for (DdtChartOther chart : saver.getCharts(item)) {
            writeChart(serializer, chart);
        }
        for (XmlNode node : saver.getExtraCharts(item)) {
            node.adapt();
            writeNode(serializer, node);
        }
        serializer.endTag(null, "item");
    }

    private void writeRepairs(XmlSerializer serializer, String tag, List<RepairItem> repairs) throws IOException {
        for (RepairItem repair : repairs) {
            serializer.startTag(null, tag);
            serializer.attribute(null, "id", String.valueOf(repair.getRepairId()));
            if (repair.getExtra() != null) {
                serializer.attribute(null, "extra", repair.getExtra());
            }
            serializer.endTag(null, tag);
        }
    }

    private void writeChart(XmlSerializer serializer, DdtChartOther chart) throws IOException {
        serializer.startTag(null, chart.getItemType());
        for (Map.Entry<String, String> entry : chart.getData().entrySet()) {
            if (entry.getValue() != null) {
                serializer.attribute(null, entry.getKey(), entry.getValue());
            }
        }
        for (String[] label : chart.getCommonxLabels()) {
            serializer.startTag(null, "xLabel");
            serializer.attribute(null, "value", label[0]);
            if (label.length > 1) {
                serializer.attribute(null, "label", label[1]);
            }
            serializer.endTag(null, "xLabel");
        }
        writeChartItems(serializer, "itemData", chart.getItemDataList());
        writeChartItems(serializer, "info", chart.getInfoList());
        for (DdtChartOther sub : chart.getSubCharts()) {
            writeChart(serializer, sub);
        }
        serializer.endTag(null, chart.getItemType());
    }

    private void writeChartItems(XmlSerializer serializer, String tag, List<DdtChartOther.ChartItem> items)
            throws IOException {
        for (DdtChartOther.ChartItem chartItem : items) {
            serializer.startTag(null, tag);
            for (Map.Entry<String, Object> entry : chartItem.getMap().entrySet()) {
                serializer.attribute(null, entry.getKey(), String.valueOf(entry.getValue()));
            }
            for (String[] data : chartItem.getItemData()) {
                serializer.startTag(null, "data");
                serializer.text(String.join(",", data));
                serializer.endTag(null, "data");
            }
            serializer.endTag(null, tag);
        }
    }

    private void writeNode(XmlSerializer serializer, XmlNode node) throws IOException {
        serializer.startTag(null, node.getName());
        for (Map.Entry<String, String> entry : node.getAttributes().entrySet()) {
            serializer.attribute(null, entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        for (XmlNode child : node.getChildren()) {
            writeNode(serializer, child);
        }
        serializer.endTag(null, node.getName());
    }

    private static void writeText(XmlSerializer serializer, String tag, String text) throws IOException {
        serializer.startTag(null, tag);
        serializer.text(text == null ? "" : text);
        serializer.endTag(null, tag);
    }

    private static Set<String> getSavedModules(DetectResultSaver saver) {
        Set<String> modules = new LinkedHashSet<>(saver.getTestResults().keySet());
        modules.addAll(saver.getFaultModules());
        return modules;
    }

    private static boolean isRunWithItems(List<String> items, String module) {
        String runName = MODULE_NAMES.get(module);
        for (String item : items) {
            if (runName != null && runName.equals(MODULE_NAMES.get(item))) {
                return true;
            }
        }
        return false;
    }

    private static String getModuleName(Set<String> modules, String item) {
        return modules.contains(item) ? item : MODULE_NAMES.getOrDefault(item, item);
    }

    private RunInfo getRunInfo(int detectFlag) {
        RunInfo info = mRunInfos.get(detectFlag);
        if (info == null) {
            info = new RunInfo();
            mRunInfos.put(detectFlag, info);
        }
        return info;
    }

    /**
     * What a run kind knows besides the saver: its items, unsupported items and information.
     */
    private static class RunInfo {
        private final List<String> mItems = new ArrayList<>();

        private final List<String> mUnsupportItems = new ArrayList<>();

        private final Map<String, String> mInfos = new LinkedHashMap<>();
    }
}
