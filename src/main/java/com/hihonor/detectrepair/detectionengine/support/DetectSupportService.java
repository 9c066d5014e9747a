/*
 * Keeps the state of each job in mJobs and moves it on from three places. startJob splits the
 * messages into pre-process JSON, manual items and automatic items. Manual items run one at a
 * time, and each result broadcast starts the next. Automatic items go to the engine, whose
 * listener records each status. Every path stores results through Job.putResult and checks
 * completion under the mJobs lock, so a job finishes once, when results cover every item or on
 * cancelDiagnosis. Jobs stay in mJobs after finishing, so progress and results can still be read.
 */
package com.hihonor.detectrepair.detectionengine.support;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.detectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.CallBack;
import com.hihonor.detectrepair.detectionengine.DetectionSupportBinder;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;
import com.hihonor.detectrepair.detectionengine.support.preprogress.ProcessFactory;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The detection support service that other apps bind with the action
 * "com.hihonor.detectrepair.DetectSupportService". sendDiagnosisCmd runs a job of detection items:
 * the automatic ones through the engine, the manual ones one after another as their activities,
 * started with the extra "jobId", which answer through the local broadcast
 * "com.hihonor.detectrepair.manual_detect_result". A message that is a JSON object is the
 * pre-process done before the items start. When every item has its result (success, fail,
 * unsupport or cancel) the callback hears them as a JSON object of item name to result.
 */
public class DetectSupportService extends Service {
    private static final String TAG = "DetectSupportService";

    /**
     * Action of the local broadcast a manual detection sends with the JOB_ID and RESULT extras;
     * the result string is stored as given.
     */
    private static final String ACTION_MANUAL_RESULT = "com.hihonor.detectrepair.manual_detect_result";

    private static final String JOB_ID = "jobId";

    private static final String RESULT = "result";

    /**
     * Same key the engine uses for the run kind, so interaction activities read it the same way
     * however they were started.
     */
    private static final String KEY_DETECT_FLAG = "detctFlag";

    private static final String SUCCESS = "success";

    private static final String FAIL = "fail";

    private static final String UNSUPPORT = "unsupport";

    private static final String CANCEL = "cancel";

    private static final String AUTOMATIC = "automatic";

    private static final String MANUAL = "manual";

    /**
     * A trimmed message starting with this is handled as pre-process JSON, not as an item name.
     */
    private static final String JSON_START = "{";

    private static final int FULL_PROGRESS = 100;

    /**
     * Job id to job; the binder calls, the broadcast receiver and the engine listener all lock
     * this map before touching a job.
     */
    private final Map<String, Job> mJobs = new HashMap<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver mManualResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no job id, or for a job with no manual item running, is logged and
            // ignored in onManualResult.
            onManualResult(intent.getStringExtra(JOB_ID), intent.getStringExtra(RESULT));
        }
    };

    private final DetectionSupportBinder.Stub mBinder = new DetectionSupportBinder.Stub() {
        @Override
        public String sendDiagnosisCmd(int cmdType, List messages, CallBack callback, String taskId) {
            return startJob(cmdType, messages, callback, taskId);
        }

        @Override
        public Map getDiagnosisCapability() {
            // A name found in both maps is reported manual, since the manual loop runs second and
            // overwrites the entry.
            Map<String, String> capability = new HashMap<>();
            DetectTaskManager manager = DetectTaskManager.getInstance();
            for (String name : manager.getDetectionNames()) {
                capability.put(name, AUTOMATIC);
            }
            for (String name : manager.getInteractionNames()) {
                capability.put(name, MANUAL);
            }
            return capability;
        }

        @Override
        public int getDiagnosisProcess(String taskId) {
            synchronized (mJobs) {
                Job job = mJobs.get(taskId);
                if (job == null) {
                    return 0;
                }
                // Integer percent of items that have a result, rounded down; e.g. 2 of 3 items
                // gives 200 / 3 = 66. A job with no items counts as complete.
                return job.mItems.isEmpty() ? FULL_PROGRESS : job.mResults.size() * FULL_PROGRESS / job.mItems.size();
            }
        }

        @Override
        public Map getDiagnosisResult(String taskId) {
            synchronized (mJobs) {
                Job job = mJobs.get(taskId);
                // Returns a copy, so the caller never sees later changes; an unknown id gives an
                // empty map.
                return job == null ? new HashMap<String, String>() : new HashMap<>(job.mResults);
            }
        }

        @Override
        public String cancelDiagnosis(String taskId) {
            synchronized (mJobs) {
                Job job = mJobs.get(taskId);
                if (job == null) {
                    return null;
                }
                // With the queue and the current item cleared, a later manual broadcast for this
                // job is ignored.
                job.mManualItems.clear();
                job.mCurrentManual = null;
                // putResult keeps results already stored, so only items without one become cancel.
                for (String item : job.mItems) {
                    job.putResult(item, CANCEL);
                }
                // Returns the results JSON; for a job already done it returns the results again
                // and posts no second callback.
                return finishJob(job);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the whole life of the service, so manual results of any job reach
        // onManualResult.
        LocalBroadcastManager.getInstance(this).registerReceiver(mManualResultReceiver,
                new IntentFilter(ACTION_MANUAL_RESULT));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mManualResultReceiver);
        super.onDestroy();
    }

    /**
     * Starts a job
     *
     * @param detectFlag the run kind handed to the engine and to the manual detections, 0 self
     * @param messages the item names, and a JSON object for the pre-process
     * @param callback told the results when the job is done, may be null
     * @param taskId the job id, a new one when empty
     * @return the job id
     */
    private String startJob(int detectFlag, List<?> messages, CallBack callback, String taskId) {
        // An empty or null taskId gets a generated id; a given id already in mJobs is replaced by
        // the new job.
        Job job = new Job(TextUtils.isEmpty(taskId) ? IdGenerator.getUuid() : taskId, detectFlag, callback);
        DetectTaskManager manager = DetectTaskManager.getInstance();
        List<String> automaticItems = new ArrayList<>();
        // A null list gives a job with no items, which finishes at once with an empty JSON object.
        for (Object message : messages == null ? new ArrayList<>() : messages) {
            // String.valueOf accepts any element type; a null element becomes the item name
            // "null".
            String text = String.valueOf(message).trim();
            if (text.startsWith(JSON_START)) {
                // The pre-process runs on the calling thread, in message order, before any item
                // starts.
                ProcessFactory.getProcess(text, this).doProcess();
            } else if (job.mItems.add(text)) {
                // Names in the interaction map are manual; every other name goes to the engine,
                // even one with no task, which the engine reports as unsupport.
                if (manager.getInteractionNames().contains(text)) {
                    job.mManualItems.add(text);
                } else {
                    automaticItems.add(text);
                }
            }
        }
        Log.i(TAG, "job " + job.mId + ": " + automaticItems.size() + " automatic, "
                + job.mManualItems.size() + " manual");
        // The job is registered before its first manual activity starts, so an early result
        // broadcast finds it; a job with no items finishes here.
        synchronized (mJobs) {
            mJobs.put(job.mId, job);
            startNextManual(job);
            finishJobWhenDone(job);
        }
        // Started after the lock is released; the engine posts each completion to the main thread,
        // where AutomaticListener records it.
        if (!automaticItems.isEmpty()) {
            manager.startDetections(automaticItems, new AutomaticListener(job), detectFlag);
        }
        return job.mId;
    }

    private void startNextManual(Job job) {
        // poll returns null once the queue is empty, which leaves no current manual item.
        job.mCurrentManual = job.mManualItems.poll();
        if (job.mCurrentManual == null) {
            return;
        }
        Optional<Class<?>> activity = DetectTaskManager.getInstance().getInteractionActivity(job.mCurrentManual);
        try {
            if (activity.isPresent()) {
                // A service has no task of its own, so NEW_TASK is needed to start an activity;
                // the activity has to send the job id back with its result.
                startActivity(new Intent(this, activity.get()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(JOB_ID, job.mId).putExtra(KEY_DETECT_FLAG, job.mDetectFlag));
                return;
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not start " + job.mCurrentManual);
        }
        // An item with no activity, or one that cannot start, is marked unsupport and the next
        // item is tried at once, one recursion level per such item.
        job.putResult(job.mCurrentManual, UNSUPPORT);
        startNextManual(job);
    }

    private void onManualResult(String jobId, String result) {
        synchronized (mJobs) {
            Job job = mJobs.get(jobId);
            if (job == null || job.mCurrentManual == null) {
                Log.w(TAG, "manual result " + result + " of no running job: " + jobId);
                return;
            }
            Log.i(TAG, "job " + jobId + ": " + job.mCurrentManual + " " + result);
            // The broadcast result is stored as is, e.g. success or fail; putResult ignores it
            // when the item already has a result.
            job.putResult(job.mCurrentManual, result);
            startNextManual(job);
            finishJobWhenDone(job);
        }
    }

    private void finishJobWhenDone(Job job) {
        // Counting is enough because every result key is one of mItems, so equal sizes mean every
        // item has a result.
        if (job.mResults.size() == job.mItems.size()) {
            finishJob(job);
        }
    }

    private String finishJob(Job job) {
        // Built before the done check, so a repeated call still returns the full results.
        String results = new JSONObject(job.mResults).toString();
        if (job.mIsDone) {
            return results;
        }
        // Set before the callback is posted, so the callback runs at most once and putResult takes
        // no later results.
        job.mIsDone = true;
        Log.i(TAG, "job " + job.mId + " done: " + results);
        if (job.mCallback != null) {
            // told outside the lock, so the caller may ask again from its callback
            mMainHandler.post(() -> {
                try {
                    job.mCallback.onComplete(results);
                } catch (RemoteException e) {
                    Log.e(TAG, "callback of job " + job.mId + " is gone");
                }
            });
        }
        return results;
    }

    /**
     * Turns engine status codes into the callback's strings; any status other than these three is
     * reported as cancel.
     */
    private static String toResult(int status) {
        switch (status) {
            case ResultRecord.STAT_SUCCEED:
                return SUCCESS;
            case ResultRecord.STAT_FAILED:
                return FAIL;
            case ResultRecord.STAT_UNSUPPORT:
                return UNSUPPORT;
            default:
                return CANCEL;
        }
    }

    /**
     * Hears the automatic items of a job from the engine, on the main thread.
     */
    private class AutomaticListener implements DetectionListenerInterface {
        private final Job mJob;

        AutomaticListener(Job job) {
            mJob = job;
        }

        /**
         * Completion is judged per item in onDetectionComplete, so the end of the batch needs no
         * handling.
         */
        @Override
        public void onFinished() {
        }

        @Override
        public void onDetectionBegin(String itemName) {
            Log.i(TAG, "job " + mJob.mId + ": " + itemName + " begins");
        }

        @Override
        public void onDetectionComplete(String itemName, ResultRecord result) {
            synchronized (mJobs) {
                // After cancelDiagnosis the job is done, so a late automatic result is dropped
                // here.
                mJob.putResult(itemName, toResult(result.getStatus()));
                finishJobWhenDone(mJob);
            }
        }
    }

    /**
     * The items of one job and their results
     */
    private static class Job {
        private final String mId;

        private final int mDetectFlag;

        private final CallBack mCallback;

        /**
         * All item names of the job, without repeats; its size is the divisor of the progress
         * percent.
         */
        private final Set<String> mItems = new LinkedHashSet<>();

        /**
         * Item name to result string, at most one entry per item.
         */
        private final Map<String, String> mResults = new LinkedHashMap<>();

        /**
         * Manual items still waiting, started from the head.
         */
        private final Deque<String> mManualItems = new ArrayDeque<>();

        /**
         * The manual item whose activity is running and to which the next result broadcast is
         * assigned; null when none is running.
         */
        private String mCurrentManual;

        /**
         * Set once by finishJob; after that putResult takes no more results.
         */
        private boolean mIsDone;

        Job(String id, int detectFlag, CallBack callback) {
            mId = id;
            mDetectFlag = detectFlag;
            mCallback = callback;
        }

        /**
         * Keeps the first result of an item; a finished job takes no more.
         */
        void putResult(String item, String result) {
            if (!mIsDone && !mResults.containsKey(item)) {
                mResults.put(item, result);
            }
        }
    }
}
