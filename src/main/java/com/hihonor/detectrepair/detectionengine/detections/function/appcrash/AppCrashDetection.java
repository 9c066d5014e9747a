package com.hihonor.detectrepair.detectionengine.detections.function.appcrash;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.faulttree.Event;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.ResourceReleaseUtils;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

/**
 * Crash and no-response (ANR) history of apps, read from the system event history of the last
 * days. With a package it looks at that app only (single-app check, one event is enough);
 * without one it looks at every app and reports those with at least CRASH_TIMES_ALL_APPS events.
 * The work runs on its own thread; the listener hears onTestComplete(true) when the history was
 * read and onTestComplete(false) when the event history can not be reached.
 */
public class AppCrashDetection {
    private static final String TAG = "AppCrashDetection";

    private static final int EVENT_ID_APP_CRASH = 901001001;

    private static final int EVENT_ID_APP_NO_RESPONSE = 901001002;

    private static final int DETECT_DAYS = 7;

    private static final int CRASH_TIMES_ALL_APPS = 3;

    private static final int CRASH_TIMES_SINGLE_APP = 1;

    private static final String FAULT_ID_APP_CRASH = "847001042";

    private static final String ADVICE_ID_APP_CRASH = "547001042";

    private static final String FAULT_ID_APP_NO_RESPONSE = "847001043";

    private static final String ADVICE_ID_APP_NO_RESPONSE = "547001043";

    private static final String PNAME = "PNAME";

    private static final String SINGLE_APP_MODULE = "SingleAppDetection";

    private static final int RESULT_NA = -1;

    private static final int RESULT_OK = 0;

    private static final int RESULT_FAULT = 1;

    private Context mContext;

    private int mDetectFlag;

    private String mModule;

    private String mPackageName;

    private TaskListenerInterface mListener;

    private HandlerThread mHandlerThread;

    private Handler mHandler;

    private volatile int mResult = RESULT_NA;

    private final Map<String, List<String>> mFaultApps = new LinkedHashMap<>();

    /**
     * Constructor.
     *
     * @param context context
     * @param detectFlag 0: self detection, others: operation detection
     * @param faultTreeInstance the tasks' fault tree instance; the crash rules here are fixed
     * @param module module the results are saved under
     * @param packageName the app to check, null for all apps
     */
    public AppCrashDetection(Context context, int detectFlag, FaultTreeInstance faultTreeInstance,
            String module, String packageName) {
        mContext = context;
        mDetectFlag = detectFlag;
        mModule = module;
        mPackageName = packageName;
    }

    /**
     * Set the listener that hears the end of the detection.
     *
     * @param listener the listener
     */
    public void initAppCrash(TaskListenerInterface listener) {
        mListener = listener;
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }
    }

    /**
     * Start reading the crash history on the detection thread.
     */
    public void startAppCrashDetection() {
        if (mHandler == null) {
            Log.e(TAG, "initAppCrash not called");
            return;
        }
        mHandler.post(this::detect);
    }

    private void detect() {
        if (!ObtainEvent.isCheckEventDb(mContext)) {
            Log.e(TAG, "event history not reachable");
            mResult = RESULT_NA;
            notifyListener(false);
            return;
        }
        mFaultApps.clear();
        checkEvents(EVENT_ID_APP_CRASH, FAULT_ID_APP_CRASH);
        checkEvents(EVENT_ID_APP_NO_RESPONSE, FAULT_ID_APP_NO_RESPONSE);
        mResult = mFaultApps.isEmpty() ? RESULT_OK : RESULT_FAULT;
        notifyListener(true);
    }

    private void checkEvents(int eventId, String faultId) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Event event : ObtainEvent.getEventListAll(mContext, eventId, DETECT_DAYS)) {
            Optional<JSONObject> param = event.getParamJson();
            String pkg = param.isPresent() ? param.get().optString(PNAME) : "";
            if (pkg.isEmpty() || (mPackageName != null && !mPackageName.equals(pkg))) {
                continue;
            }
            counts.merge(pkg, 1, Integer::sum);
        }
        int minTimes = mPackageName == null ? CRASH_TIMES_ALL_APPS : CRASH_TIMES_SINGLE_APP;
        List<String> appNames = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (entry.getValue() >= minTimes) {
                appNames.add(Utils.getProgramNameByPackageName(mContext, entry.getKey()));
            }
        }
        if (!appNames.isEmpty()) {
            mFaultApps.put(faultId, appNames);
        }
    }

    private void notifyListener(boolean isSuccess) {
        if (mListener != null) {
            mListener.onTestComplete(isSuccess);
        }
    }

    /**
     * Save the faults and the result of the item.
     *
     * @param isSucceed false when the detection did not end in time or could not run
     */
    public void saveResult(boolean isSucceed) {
        if (!isSucceed) {
            mResult = RESULT_NA;
        } else {
            saveFaults(mModule);
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
    }

    /**
     * Save the faults for the single-app check, whose task saves the item result itself.
     *
     * @param isSucceed false when the detection could not run
     */
    public void saveResultForSingleAppDetection(boolean isSucceed) {
        if (!isSucceed) {
            mResult = RESULT_NA;
            return;
        }
        saveFaults(SINGLE_APP_MODULE);
    }

    private void saveFaults(String module) {
        for (Map.Entry<String, List<String>> fault : mFaultApps.entrySet()) {
            String faultId = fault.getKey();
            String adviceId = FAULT_ID_APP_CRASH.equals(faultId) ? ADVICE_ID_APP_CRASH : ADVICE_ID_APP_NO_RESPONSE;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra(module, faultId, fault.getValue(), 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(module, faultId, adviceId, 1);
        }
    }

    /**
     * whether the detection ran and found no crashing app
     *
     * @return true when the item passes
     */
    public boolean isDetectionSuccess() {
        return mResult == RESULT_OK;
    }

    /**
     * get the result
     *
     * @return 1 crashing apps found, 0 none, -1 not detected
     */
    public int getResult() {
        return mResult;
    }

    /**
     * Stop the detection thread.
     */
    public void resetResources() {
        ResourceReleaseUtils.releaseHandlerThread(mHandlerThread, mHandler);
        mHandlerThread = null;
        mHandler = null;
    }
}
