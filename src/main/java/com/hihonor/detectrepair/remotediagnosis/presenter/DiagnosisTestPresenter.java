/*
 * Runs a type 1 remote diagnosis. The constructor starts a private worker thread and resets the
 * shared DetectTaskManager, and initialize posts setup plus startDetections onto that thread. Each
 * startDetections call registers a fresh DetectionCallBack that counts completions down from the
 * list size. When the engine reports finish with that count at zero and the activity still alive,
 * saveResult is posted to the worker to write the result XML, close the fault tree and notify the
 * attached view. Interaction items go to the plugin separately, and those it cannot start are
 * collected for the caller. Call setStartTime and attachDetectUi before results arrive, and
 * releaseHandler at the end.
 */
package com.hihonor.detectrepair.remotediagnosis.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.remotediagnosis.utils.RemoteViewInterface;
import com.hihonor.detectrepair.taskmanageradapter.DetectTaskManager;
import com.hihonor.detectrepair.taskmanageradapter.saveresult.SaveResultManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 远程诊断（类型1）：交互类项交给插件逐项检测，自动项在工作线程上一次下发给检测引擎，
 * 全部完成后保存远程诊断结果
 */
public class DiagnosisTestPresenter implements RemotePresenterInterface {
    private static final String TAG = "DiagnosisTestPresenter";

    /**
     * Passed both to the task manager and to the XML saver, so detections and the saved result
     * share one type; 1 matches the remote diagnosis type listed in
     * RemoteViewActivity.getDetectType.
     */
    private static final int DETECT_TYPE = 1;

    private static final int MAP_SIZE = 4;

    private static final int SECOND = 1000;

    private final Activity mActivity;

    private final List<String> mDetectItems;

    private final HandlerThread mHandlerThread;

    private final Handler mWorkHandler;

    private RemoteViewInterface mView;

    /**
     * Stays 0 until setStartTime is called, and with 0 saveResult records a total time of 0
     * instead of an elapsed time.
     */
    private long mStartTime;

    public DiagnosisTestPresenter(@NonNull Activity activity, @NonNull List<String> detectItems) {
        mActivity = activity;
        mDetectItems = detectItems;
        // The thread must be started first, because getLooper returns null for a thread that is
        // not alive and the Handler below would then fail.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mWorkHandler = new Handler(mHandlerThread.getLooper());
        // Each presenter initialises and resets the shared task manager singleton before any
        // detection is started through it.
        DetectTaskManager.getInstance().init();
        DetectTaskManager.getInstance().reset();
    }

    public void setStartTime(long time) {
        mStartTime = time;
    }

    @Override
    public void attachDetectUi(RemoteViewInterface view) {
        mView = view;
    }

    /**
     * 自动检测项在工作线程上开始：记录自动亮度、解压故障树、下发检测
     */
    public void initialize() {
        mWorkHandler.post(() -> {
            // Runs on the worker thread; commit writes synchronously, so the auto-brightness state
            // is stored before startDetections is reached.
            SharedPreferences.Editor editor = mActivity.getSharedPreferences("current_preferences",
                Context.MODE_PRIVATE).edit();
            editor.putBoolean("autobrightness_original_status", Utils.isAutoBrightness(mActivity.getContentResolver()));
            editor.commit();
            // The fault tree is unpacked before detections start; FaultTreeInstance.finish in
            // saveResult closes it after the last result.
            FaultTreeInstance.getInstance(mActivity).unzipFaultTreeFile();
            // A copy is passed, so later changes to the caller's list do not affect the running
            // batch.
            startDetections(new ArrayList<>(mDetectItems));
        });
    }

    @Override
    public void startDetections(List<String> detectList) {
        Log.i(TAG, "start detections: " + detectList.size());
        DetectTaskManager.getInstance().startDetections(detectList, new DetectionCallBack(detectList.size()),
            DETECT_TYPE);
    }

    @Override
    public List<String> startInteractionDetection(List<String> detectList, Activity activity, String className,
        int runningMode, int timeoutMax) {
        // all items go to the plugin, whose results come back to the activity one by one
        Map<String, Object> params = new HashMap<>(MAP_SIZE);
        params.put("finishFlag", 0);
        params.put("transaction", className);
        params.put("totalLength", runningMode);
        // The callback adds each item the plugin reports as not started to this list; the caller
        // gets this same list object, so it sees whatever the callback has added.
        List<String> notStarted = new ArrayList<>();
        DetectTaskManager.getInstance().startInteractionDetectionFromPlugin(new ArrayList<>(detectList), activity,
            timeoutMax, params, (detectId, errorCode) -> {
                Log.e(TAG, "interaction detection not started: " + detectId);
                notStarted.add(detectId);
            });
        return notStarted;
    }

    @Override
    public void startDetection(String detectName) {
        // A single item still goes through startDetections, so it gets its own DetectionCallBack
        // with a total of 1, and a result save follows once that one item completes.
        List<String> detectList = new ArrayList<>(1);
        detectList.add(detectName);
        startDetections(detectList);
    }

    @Override
    public String getNextDetectItemName() {
        // Always empty, which the interface defines as having no next item.
        return "";
    }

    /**
     * 释放工作线程
     */
    public void releaseHandler() {
        // Pending posts, including a queued saveResult, are dropped before the looper quits; after
        // this, posts to mWorkHandler no longer run.
        mWorkHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quitSafely();
    }

    private void saveResult(int detectSum) {
        // Elapsed whole seconds, truncated: a start at 10000 ms and a save at 75500 ms give 65,
        // and a start time of 0 gives 0.
        long totalTime = mStartTime > 0 ? (System.currentTimeMillis() - mStartTime) / SECOND : 0L;
        SaveResultManager.getInstance().totalTime(totalTime)
            .filePath(ParametersUtils.getRemoteResultFilePath())
            .saveXml(mActivity, DETECT_TYPE, DetectResultSaver.DetectionType.REMOTE_DETECTION_TYPE);
        FaultTreeInstance.getInstance(mActivity).finish();
        if (mView != null) {
            // Called on the worker thread, because saveResult is only reached through a post to
            // mWorkHandler.
            mView.onDetectFinished(detectSum);
        }
    }

    private class DetectionCallBack implements DetectionListenerInterface {
        /**
         * Starts at the batch size and drops by one for each completed item; zero means every item
         * has reported back.
         */
        private final AtomicInteger mCallCount;

        private final int mTotal;

        DetectionCallBack(int total) {
            mTotal = total;
            mCallCount = new AtomicInteger(total);
        }

        @Override
        public void onDetectionBegin(String itemName) {
            Log.i(TAG, "begin detection " + itemName);
        }

        @Override
        public void onDetectionComplete(String itemName, ResultRecord record) {
            // Each completion report decrements once, whatever its item name.
            mCallCount.decrementAndGet();
            if (mView != null) {
                mView.updateDetectProcess(itemName);
            }
        }

        @Override
        public void onFinished() {
            // Saves only when the countdown is exactly 0 and the activity is not finishing: with 3
            // items and 2 completions the count is 1 and nothing is saved. The save is posted to
            // the worker, so the file writing does not run on the callback's thread.
            if (mCallCount.get() == 0 && !mActivity.isFinishing()) {
                mWorkHandler.post(() -> saveResult(mTotal));
            }
        }
    }
}
