/*
 * Gives callers one process-wide entry point for running detection items. Every public method
 * forwards to the DetectTaskManager instance captured when the singleton is built, and does
 * nothing if that reference is null. Automatic runs take a list of item names, a listener and a
 * listener type; the shorter overloads fill in type 0 or wrap one name in a fresh list.
 * Interactive runs also need an Activity and a time limit. They take either one name with an
 * optional LoadDetectActivityListener, or a list of names with a map used for chained runs.
 */
package com.hihonor.detectrepair.detectionengine;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.detectrepair.commonbase.common.LoadDetectActivityListener;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetectionManager {
    /**
     * TASK_PACKAGE_PREFIX
     */
    private static final String TASK_PACKAGE_PREFIX = "com.hihonor.detectrepair.engine.task.";

    private static final String TAG = "DetectionManager";

    private static final int MSG_START_LOAD_CONFIG = 1;
    private static final int MSG_START_DETECTIONS = 2;
    private static final int MSG_INIT_LOAD_CONFIG = 3;

    /**
     * Created lazily by getInstance and then shared by all callers.
     */
    private static DetectionManager sInstance;
    /**
     * Fetched once at construction, so every later call on this instance uses the same task
     * manager.
     */
    private DetectTaskManager mTaskManager = DetectTaskManager.getInstance();

    private DetectionManager() {
    }

    /**
     * getInstance
     *
     * @return DetectionManager
     */
    public static synchronized DetectionManager getInstance() {
        // The class-level lock from synchronized makes this check-and-create atomic, so concurrent
        // first calls still build a single instance.
        if (sInstance == null) {
            sInstance = new DetectionManager();
        }
        return sInstance;
    }

    /**
     * 开始自动化检测
     *
     * @param detectionNames   需要检测的检测项名称
     * @param detectionListenerInterface 回调接口
     */
    public void startDetections(@NonNull List<String> detectionNames,
                                DetectionListenerInterface detectionListenerInterface) {
        // Supplies listener type 0, so startDetections(names, l) becomes startDetections(names, l,
        // 0).
        startDetections(detectionNames, detectionListenerInterface, 0);
    }

    /**
     * startDetections
     *
     * @param detectionNames            需要检测的检测项名称
     * @param detectionListenerInterface 回调接口
     * @param listenerType              回调类型
     */
    public void startDetections(@NonNull List<String> detectionNames,
                                DetectionListenerInterface detectionListenerInterface, int listenerType) {
        // With a null task manager nothing is forwarded, and this method does not call the
        // listener.
        if (mTaskManager != null) {
            mTaskManager.startDetections(detectionNames, detectionListenerInterface, listenerType);
        }
    }

    /**
     * startSpecificDetection
     *
     * @param detectionName            检测项名称
     * @param detectionListenerInterface 回调接口
     */
    public void startSpecificDetection(String detectionName, DetectionListenerInterface detectionListenerInterface) {
        // A null name is dropped without any callback. Otherwise startSpecificDetection("x", l)
        // builds the list ["x"] and reaches the task manager as startDetections(["x"], l, 0).
        if (detectionName != null) {
            List<String> detectionNames = new ArrayList<>();
            detectionNames.add(detectionName);
            startDetections(detectionNames, detectionListenerInterface);
        }
    }

    /**
     * startSpecificDetection
     *
     * @param detectionName            检测项名称
     * @param detectionListenerInterface 回调接口
     * @param listenerType             回调类型
     */
    public void startSpecificDetection(String detectionName,
                                       DetectionListenerInterface detectionListenerInterface, int listenerType) {
        // Wraps the single name the same way as the overload above, but passes the caller's
        // listenerType through instead of 0.
        if (detectionName != null) {
            List<String> detectionNames = new ArrayList<>();
            detectionNames.add(detectionName);
            startDetections(detectionNames, detectionListenerInterface, listenerType);
        }
    }

    /**
     * startInteractionDetection
     *
     * @param detectionName       检测项名称
     * @param context             context
     * @param timeLimit           最大超时时间
     * @param listener            LoadDetectActivityListener
     */
    public void startInteractionDetection(@NonNull String detectionName,
                                          @NonNull Activity context,
                                          int timeLimit,
                                          LoadDetectActivityListener listener) {
        if (mTaskManager != null) {
            mTaskManager.startInteractionDetection(detectionName, context, timeLimit, listener);
        }
    }

    /**
     * startInteractionDetection
     *
     * @param detectionName 检测项名称
     * @param context       context
     * @param timeLimit     最大超时时间
     */
    public void startInteractionDetection(@NonNull String detectionName,
                                          @NonNull Activity context,
                                          int timeLimit) {
        if (mTaskManager != null) {
            // Forwards the call with no LoadDetectActivityListener.
            mTaskManager.startInteractionDetection(detectionName, context, timeLimit, null);
        }
    }

    /**
     * 链式调用
     *
     * @param detectionNames    检测项名称
     * @param context           context
     * @param timeLimit         最大超时时间
     * @param linkDetectIndices Map<String, Object>
     */
    public void startInteractionDetection(List<String> detectionNames,
                                          @NonNull Activity context,
                                          int timeLimit,
                                          Map<String, Object> linkDetectIndices) {
        // Unlike the single-name overloads, detectionNames and linkDetectIndices are forwarded
        // without a null check, so a null list reaches the task manager as it is.
        if (mTaskManager != null) {
            mTaskManager.startInteractionDetection(detectionNames, context, timeLimit, linkDetectIndices);
        }
    }
}
