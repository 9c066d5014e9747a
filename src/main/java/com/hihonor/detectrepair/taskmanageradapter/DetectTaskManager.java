package com.hihonor.detectrepair.taskmanageradapter;

import android.app.Activity;

import com.hihonor.detectrepair.commonbase.common.DetectInterface;
import com.hihonor.detectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.detectrepair.commonbase.common.LoadDetectActivityListener;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.diagnosis.pluginsdk.RepairItem;
import com.hihonor.diagnosis.pluginsdk.ResultItem;

import java.util.List;
import java.util.Map;

/**
 * The detection engine as the quick, field and remote screens use it: it hands every request to
 * the engine of detectionengine.manager and saves the results plugin activities return into the
 * result saver of the run kind they were started with.
 */
public class DetectTaskManager implements DetectInterface {
    private static final String TAG = "DetectTaskManager";

    private static final String STATUS_NORMAL = "normal";

    private static final int RESULT_PASS = 0;

    private static final int RESULT_FAIL = 1;

    private static DetectTaskManager sInstance;

    private final com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager mEngine =
            com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager.getInstance();

    private int mPluginScene;

    private DetectTaskManager() {
    }

    /**
     * getInstance
     *
     * @return the manager
     */
    public static synchronized DetectTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new DetectTaskManager();
        }
        return sInstance;
    }

    /**
     * Makes the engine ready: its detection thread is started.
     */
    public void init() {
        mEngine.getDetectionHandlerThreadLooper();
    }

    /**
     * Forgets the run kind of the last plugin run, so a new screen starts from self detection.
     */
    public synchronized void reset() {
        mPluginScene = 0;
    }

    @Override
    public void startDetections(List<String> detectionList, DetectionListenerInterface listener, int scene) {
        mEngine.startDetections(detectionList, listener, scene);
    }

    @Override
    public void startInteractionDetection(String detectId, Activity activity, int scene,
            LoadDetectActivityListener listener) {
        mEngine.startInteractionDetection(detectId, activity, scene, listener);
    }

    @Override
    public void startInteractionDetection(List<String> detectIds, Activity activity, int scene,
            Map<String, Object> params, LoadDetectActivityListener listener) {
        mEngine.startInteractionDetection(detectIds, activity, scene, params, listener);
    }

    @Override
    public boolean startManualDetection(String detectId, Activity activity, int scene, String filter) {
        final boolean[] isFailed = {false};
        mEngine.startInteractionDetection(detectId, activity, scene, (msg, errorCode) -> isFailed[0] = true);
        return !isFailed[0];
    }

    /**
     * Starts the interactive detections of plugin items; their results come back through
     * saveInteractionDetectionResultForPlugin.
     *
     * @param detectIds the item names
     * @param activity the activity that starts them and gets their results
     * @param scene the run kind
     * @param params "finishFlag" (Integer index), "transaction" (String), "totalLength" (Integer)
     * @param listener told when it can not start, may be null
     */
    public void startInteractionDetectionFromPlugin(List<String> detectIds, Activity activity, int scene,
            Map<String, Object> params, LoadDetectActivityListener listener) {
        synchronized (this) {
            mPluginScene = scene;
        }
        mEngine.startInteractionDetection(detectIds, activity, scene, params, listener);
    }

    /**
     * Saves the result a plugin activity returned: the item result, its extra text and its faults
     * with their advices and repair actions (fault tree root causes included).
     *
     * @param result the plugin result
     */
    public void saveInteractionDetectionResultForPlugin(DetectionResult result) {
        if (result == null) {
            return;
        }
        int scene;
        synchronized (this) {
            scene = mPluginScene;
        }
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(scene);
        String module = result.getTaskName();
        Log.i(TAG, "save plugin result of " + module);
        result.saveFaultTreeResultItems();
        saver.updateResultOfTestItem(module, STATUS_NORMAL.equals(result.getStatus()) ? RESULT_PASS : RESULT_FAIL);
        if (result.getExtraString() != null && !result.getExtraString().isEmpty()) {
            saver.addExtraStr(module, result.getExtraString());
        }
        for (ResultItem item : result.getResultItems()) {
            saver.addFaultAdvice(module, item.getFaultDescriptionId(), item.getRepairSuggestionId(), item.getLevel());
            for (RepairItem repairItem : item.getRepairItems()) {
                saver.addFaultRepairDesc(module, item.getFaultDescriptionId(), repairItem.getRepairId(), null,
                        item.getLevel());
            }
        }
    }
}
