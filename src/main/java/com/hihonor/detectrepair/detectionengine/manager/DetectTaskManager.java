package com.hihonor.detectrepair.detectionengine.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.hihonor.detectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.detectrepair.commonbase.common.LoadDetectActivityListener;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.detectionengine.task.DetectionTask;
import com.hihonor.detectrepair.taskmanageradapter.saveresult.SaveResultManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The detection engine. An item name finds its task class through the asset
 * "detection_tasks.properties" (item name = simple name of a class of the task package, then
 * after a comma the fault tree module that is parsed for the task before it runs) and its
 * interactive activity through "interaction_detections.properties" (item name = simple name of an
 * activity of the interaction package). Automatic detections of a batch run one after another on
 * a worker thread; the listener hears onDetectionBegin, onDetectionComplete and, after the
 * batch, onFinished, on the main thread.
 */
public class DetectTaskManager {
    private static final String TAG = "DetectTaskManager";

    private static final String TASK_MAP_FILE = "detection_tasks.properties";

    private static final String INTERACTION_MAP_FILE = "interaction_detections.properties";

    private static final String TASK_PACKAGE = DetectionTask.class.getPackage().getName() + ".";

    private static final String INTERACTION_PACKAGE =
            "com.hihonor.detectrepair.detectionengine.detections.interaction.";

    private static final String KEY_DETECT_FLAG = "detctFlag";

    private static final String KEY_INTERACTION_INDEX = "interactionIndex";

    private static final String KEY_INTERACTION_BUNDLE = "interactionBundle";

    private static final String KEY_INTERACTION_LIST = "interactionList";

    private static final String KEY_TOTAL_LENGTH = "totalLength";

    private static final String KEY_TRANSACTION = "transaction";

    private static final String PARAM_FINISH_FLAG = "finishFlag";

    private static final int ERROR_NO_DETECTION = -1;

    private static final int ERROR_START_FAILED = -2;

    private static DetectTaskManager sInstance;

    private final Context mContext;

    private final ExecutorService mWorker;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private HandlerThread mDetectionHandlerThread;

    private Properties mTaskMap;

    private Properties mInteractionMap;

    private DetectTaskManager() {
        mContext = BaseApplication.getAppContext();
        mWorker = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * getInstance
     *
     * @return the engine
     */
    public static synchronized DetectTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new DetectTaskManager();
        }
        return sInstance;
    }

    /**
     * Runs the automatic detections of the given items, one after another, off the main thread.
     *
     * @param detectionNames the item names
     * @param listener the listener, may be null
     * @param detectFlag the run kind: 0 self, 1 remote, 2 field, 3 smart notify
     */
    public void startDetections(List<String> detectionNames, DetectionListenerInterface listener,
            int detectFlag) {
        startDetections(detectionNames, listener, detectFlag, null);
    }

    /**
     * Runs the automatic detections of the given items, each with the given extra information.
     *
     * @param detectionNames the item names
     * @param listener the listener, may be null
     * @param detectFlag the run kind
     * @param extraInfo the extra information for the tasks, may be null
     */
    public void startDetections(List<String> detectionNames, DetectionListenerInterface listener,
            int detectFlag, String extraInfo) {
        if (detectionNames == null) {
            Log.e(TAG, "no detection to start");
            return;
        }
        final List<String> names = new ArrayList<>(detectionNames);
        Log.i(TAG, "start " + names.size() + " detections, flag " + detectFlag);
        mWorker.execute(() -> {
            for (String name : names) {
                post(listener, () -> listener.onDetectionBegin(name));
                ResultRecord record = runDetection(name, detectFlag, extraInfo);
                post(listener, () -> listener.onDetectionComplete(name, record));
            }
            post(listener, () -> listener.onFinished());
        });
    }

    /**
     * Runs one automatic detection on the calling thread; the status it ends with is saved as the
     * result of the item where its detection saved none.
     *
     * @param name the item name
     * @param detectFlag the run kind
     * @param extraInfo the extra information for the task, may be null
     * @return the result record, never null
     */
    public ResultRecord runDetection(String name, int detectFlag, String extraInfo) {
        Optional<DetectionTask> task = createTask(name, detectFlag);
        if (!task.isPresent()) {
            ResultRecord record = new ResultRecord(name);
            record.setStatus(ResultRecord.STAT_UNSUPPORT);
            return record;
        }
        task.get().setExtraInfo(extraInfo);
        String[] entry = getTaskMap().getProperty(name).split(",");
        if (entry.length > 1) {
            task.get().parseFaultTree(entry[1].trim());
        }
        Log.i(TAG, "detection " + name + " begins");
        ResultRecord record = task.get().performDetection();
        Log.i(TAG, "detection " + name + " ends with status " + record.getStatus());
        SaveResultManager.getInstance().saveItemStatus(detectFlag, name, record.getStatus());
        return record;
    }

    /**
     * Starts the interactive detection of one item.
     *
     * @param detectionName the item name
     * @param activity the activity that starts it and gets its result
     * @param detectFlag the run kind
     * @param listener told when it can not start, may be null
     */
    public void startInteractionDetection(String detectionName, Activity activity, int detectFlag,
            LoadDetectActivityListener listener) {
        List<String> names = new ArrayList<>();
        names.add(detectionName);
        startInteraction(names, 0, activity, detectFlag, null, listener);
    }

    /**
     * Starts the interactive detections of a chain of items, from the index given under
     * "finishFlag" in the parameters (0 when absent).
     *
     * @param detectionNames the item names
     * @param activity the activity that starts them and gets their results
     * @param detectFlag the run kind
     * @param params "finishFlag" (Integer index), "transaction" (String), "totalLength" (Integer)
     */
    public void startInteractionDetection(List<String> detectionNames, Activity activity, int detectFlag,
            Map<String, Object> params) {
        startInteractionDetection(detectionNames, activity, detectFlag, params, null);
    }

    /**
     * Starts the interactive detections of a chain of items.
     *
     * @param detectionNames the item names
     * @param activity the activity that starts them and gets their results
     * @param detectFlag the run kind
     * @param params "finishFlag" (Integer index), "transaction" (String), "totalLength" (Integer)
     * @param listener told when it can not start, may be null
     */
    public void startInteractionDetection(List<String> detectionNames, Activity activity, int detectFlag,
            Map<String, Object> params, LoadDetectActivityListener listener) {
        if (detectionNames == null || detectionNames.isEmpty()) {
            notifyError(listener, "no interaction detection", ERROR_NO_DETECTION);
            return;
        }
        int index = 0;
        if (params != null && params.get(PARAM_FINISH_FLAG) instanceof Integer) {
            index = (Integer) params.get(PARAM_FINISH_FLAG);
        }
        startInteraction(new ArrayList<>(detectionNames), index, activity, detectFlag, params, listener);
    }

    /**
     * get the names of the automatic detection items
     *
     * @return the item names that have a task
     */
    public Set<String> getDetectionNames() {
        return getTaskMap().stringPropertyNames();
    }

    /**
     * get the names of the interactive detection items
     *
     * @return the item names that have an activity
     */
    public Set<String> getInteractionNames() {
        return getInteractionMap().stringPropertyNames();
    }

    /**
     * get the activity of an interactive detection item
     *
     * @param detectionName the item name
     * @return the activity class, empty when the item has none
     */
    public Optional<Class<?>> getInteractionActivity(String detectionName) {
        return findClass(getInteractionMap(), INTERACTION_PACKAGE, detectionName);
    }

    /**
     * get the Looper of the detection handler thread, where detections that need a Looper get
     * their callbacks
     *
     * @return the Looper
     */
    public synchronized Looper getDetectionHandlerThreadLooper() {
        if (mDetectionHandlerThread == null) {
            mDetectionHandlerThread = new HandlerThread("DetectionHandlerThread");
            mDetectionHandlerThread.start();
        }
        return mDetectionHandlerThread.getLooper();
    }

    private void startInteraction(List<String> names, int index, Activity activity, int detectFlag,
            Map<String, Object> params, LoadDetectActivityListener listener) {
        if (activity == null || index < 0 || index >= names.size()) {
            notifyError(listener, "no interaction detection", ERROR_NO_DETECTION);
            return;
        }
        String name = names.get(index);
        Optional<Class<?>> activityClass = findClass(getInteractionMap(), INTERACTION_PACKAGE, name);
        if (!activityClass.isPresent()) {
            notifyError(listener, "no interaction detection for " + name, ERROR_NO_DETECTION);
            return;
        }
        Intent intent = new Intent(activity, activityClass.get());
        intent.putExtra(KEY_DETECT_FLAG, detectFlag);
        intent.putExtra(KEY_INTERACTION_INDEX, index);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_INTERACTION_LIST, new ArrayList<>(names));
        intent.putExtra(KEY_INTERACTION_BUNDLE, bundle);
        int totalLength = names.size();
        if (params != null && params.get(KEY_TOTAL_LENGTH) instanceof Integer) {
            totalLength = (Integer) params.get(KEY_TOTAL_LENGTH);
        }
        intent.putExtra(KEY_TOTAL_LENGTH, totalLength);
        if (params != null && params.get(KEY_TRANSACTION) instanceof String) {
            intent.putExtra(KEY_TRANSACTION, (String) params.get(KEY_TRANSACTION));
        }
        try {
            activity.startActivityForResult(intent, index);
        } catch (ActivityNotFoundException e) {
            notifyError(listener, "can not start " + name, ERROR_START_FAILED);
        }
    }

    private Optional<DetectionTask> createTask(String name, int detectFlag) {
        Optional<Class<?>> taskClass = findClass(getTaskMap(), TASK_PACKAGE, name);
        if (!taskClass.isPresent() || !DetectionTask.class.isAssignableFrom(taskClass.get())) {
            Log.e(TAG, "no detection task for " + name);
            return Optional.empty();
        }
        try {
            Constructor<?> constructor = taskClass.get().getConstructor(Context.class, String.class, int.class);
            return Optional.of((DetectionTask) constructor.newInstance(mContext, name, detectFlag));
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "can not build the task of " + name);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "the task of " + name + " failed to start: " + e.getCause());
        }
        return Optional.empty();
    }

    private static Optional<Class<?>> findClass(Properties map, String packageName, String name) {
        String simpleName = name == null ? null : map.getProperty(name);
        if (simpleName == null || simpleName.trim().isEmpty()) {
            return Optional.empty();
        }
        try {
            return Optional.of(Class.forName(packageName + simpleName.split(",")[0].trim()));
        } catch (ClassNotFoundException | LinkageError e) {
            Log.e(TAG, "class not found: " + simpleName);
            return Optional.empty();
        }
    }

    private synchronized Properties getTaskMap() {
        if (mTaskMap == null) {
            mTaskMap = loadMap(TASK_MAP_FILE);
        }
        return mTaskMap;
    }

    private synchronized Properties getInteractionMap() {
        if (mInteractionMap == null) {
            mInteractionMap = loadMap(INTERACTION_MAP_FILE);
        }
        return mInteractionMap;
    }

    private Properties loadMap(String fileName) {
        Properties map = new Properties();
        if (mContext == null) {
            return map;
        }
        try (InputStream input = mContext.getAssets().open(fileName)) {
            map.load(input);
        } catch (IOException e) {
            Log.e(TAG, "can not read " + fileName);
        }
        return map;
    }

    private void post(DetectionListenerInterface listener, Runnable callback) {
        if (listener != null) {
            mMainHandler.post(callback);
        }
    }

    private void notifyError(LoadDetectActivityListener listener, String msg, int errorCode) {
        Log.e(TAG, msg);
        if (listener != null) {
            listener.error(msg, errorCode);
        }
    }
}
