/*
 * Runs a remote debugging session. It switches on log collection through LogCollectManager,
 * captures a log for each task, merges the user's attachment files into the captured archive,
 * uploads it, and reports each step to a bound ConnectionService. init must run first: it binds
 * the service, loads the "feedback" SharedPreferences and creates the manager; openRemoteDebug
 * then posts the command and signals the owner's Handler. Each getTaskId queues a LogTaskCallback
 * for one worker thread, which starts one capture at a time and waits on mAsyncLock until the
 * capture callback notifies it. A task's upload starts only once both the captured file and the
 * addAttachmentFile paths are known. Results go to the server and are appended to a history file;
 * closeLogSwitch clears the stored session state.
 */
package com.hihonor.detectrepair.commonlibrary.logcollection.remotelog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.hihonor.android.lcagent.client.ICaptureLogCallback;
import com.hihonor.android.lcagent.client.IUploadLogCallback;
import com.hihonor.android.lcagent.client.LogCollectManager;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.R;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.detectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.hihonor.detectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.remotediagnosis.been.HistoricalLogInfo;
import com.hihonor.detectrepair.remotediagnosis.utils.ZipFileUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RemoteLogProcesser
 */
public class RemoteLogProcesser {
    /**
     * UPLOAD_HIVIEW_LOG
     */
    public static final int UPLOAD_HIVIEW_LOG = 1;

    /**
     * KEY_TRANS_ID
     */
    public static final String KEY_TRANS_ID = "transactionid";

    /**
     * KEY_FILE_NAME
     */
    public static final String KEY_FILE_NAME = "filename";

    /**
     * KEY_RESULT
     */
    public static final String KEY_RESULT = "result";

    /**
     * KEY_REASON
     */
    public static final String KEY_REASON = "reason";
    /**
     * Upload types passed to uploadLogFile: 1 uploads at once and 2 waits for Wi-Fi. TYPE_WIFI has
     * the same value as UPLOAD_NOW, so passing the network type on Wi-Fi means an immediate
     * upload.
     */
    private static final int UPLOAD_UTIL_WIFI = 2;
    private static final int UPLOAD_NOW = 1;
    /**
     * SharedPreferences key for the transaction id saved after a successful open; init reads it
     * back when it is given no id.
     */
    private static final String LOCAL_ID = "transactionId";
    private static final String TAG = "LogCollectionService";
    private static final String CMD_STRING = "cmd_string";
    private static final String TIME_OUT = "time_out";
    private static final String OPEN_LOG_SWITCH_TIME = "open_log_switch_time";
    private static final String TIMEOUT_STRING = "timeout";
    /**
     * What codes are sent to the owner's Handler: 2 after a successful open, -2 after a failed
     * one, 23 once the session is closed.
     */
    private static final int MSG_OPEN_LOGSWITCH_SUCCESS = 2;
    private static final int MSG_OPEN_LOGSWITCH_FAIL = -2;
    private static final int CLOSE_FEEDBACK = -3;
    private static final int CLOSE_REMOTE_DEBUG = 23;
    /**
     * CAPTURE_LOG_FAIL (-1) is the generic failure code given to transitionWebCode when the
     * service supplies none. INVALID_PARAMETER (-100) marks a result or reason that is absent.
     */
    private static final int CAPTURE_LOG_FAIL = -1;
    private static final int INVALID_PARAMETER = -100;
    /**
     * Status values sent to the server: a capture is 0 for failure and 1 for success; feedback is
     * 1 for uploaded, 2 for waiting for Wi-Fi and 0 for failed.
     */
    private static final int CAPTURE_LOG_FAIL_WEB_CODE = 0;
    private static final int FEED_BACK_LOG_SUCCESS_WEB = 1;
    private static final int FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB = 2;
    private static final int FEED_BACK_LOG_SUCCESS = 0;
    private static final int FEED_BACK_LOG_FAIL_WEB = 0;
    /**
     * State words stored in the third field of each history line.
     */
    private static final String FEEDBACK_LOG_PENDING = "pending";
    private static final String FEEDBACK_LOG_SUCCESS = "success";
    private static final String FEEDBACK_LOG_FAIL = "fail";
    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";
    /**
     * Per-task remark file, formatted with the task id; addAttachmentFile also puts this path into
     * the attachment list.
     */
    private static final String USER_REMARK_FILE = "/data/log/remote_debug/note/%s.txt";
    /**
     * Index in the attachment array that is overwritten with the remark file path, which only
     * happens for arrays of four or more entries.
     */
    private static final int BITMAP_MAX_LENGTH = 3;
    private static final String REAGEX_SPLIT = "#";
    private static final String FIELD_ID = "field";
    /**
     * Temporary archive in the "unencrypt" directory, used when the captured zip cannot be opened.
     */
    private static final String BAD_LOGFILE_BACK = "back.zip";
    /**
     * Deferred uploads are found under wifiauto; uploadHistory copies a file from there into
     * captlogs before uploading it again.
     */
    private static final String REMOTE_LOG_FILE_DIR_WIFIAUTO = "/data/log/remote_debug/wifiauto/";
    private static final String REMOTE_LOG_FILE_DIR_CAPTLOGS = "/data/log/remote_debug/captlogs/";
    private static final String UTF_8_CODE = "utf-8";
    private static final int PATH_SIZE = 7;
    /**
     * Inputs to transitionWebCode, which maps a service code and a step type (upload 7, open 4,
     * capture 5) to a server reason.
     */
    private static final int TRANSITION_CODE_BASE = 99;
    private static final int TRANSITION_TYPE_BASE = 10;
    private static final int TRANSITION_CODE_TYPE_UPLOAD_LOG = 7;
    private static final int TRANSITION_CODE_TYPE_OPEN_LOG = 4;
    private static final int TRANSITION_CODE_TYPE_CAPTURE_LOG = 5;
    /**
     * transitionWebCode turns any service code outside the range -10..1 into -1 first.
     */
    private static final int HI_VIEW_ERROR_CODE_UNKNOWN = -1;
    private static final int HI_VIEW_ERROR_CODE_MIN = -10;
    private static final int HI_VIEW_ERROR_CODE_MAX = 1;
    /**
     * Open results: -1 means nothing has been posted yet; 0 and -10 both count as success; the
     * server is told 1 for any other value.
     */
    private static final int OPEN_SWITCH_RESULT_ID_INIT = -1;
    private static final int OPEN_SWITCH_RESULT_BETA_PHONE = -10;
    private static final int OPEN_SWITCH_RESULT_SUCC = 0;
    private static final int OPEN_SWITCH_RESULT_FAIL_FOR_UPLOAD = 1;
    private static final int TYPE_WIFI = 1;
    private static final int ISREMOTE = 1;
    private static final String STRING_SPACE = " ";
    /**
     * History file relative path; each line is name#size#state#yyyy/MM/dd HH:mm.
     */
    private static final String USER_HISTORICAL_LOG_DIR = "log/detectrepair/";
    private static final String USER_HISTORICAL_LOG_FILE = "historicallogfile.txt";
    /**
     * Dialog theme looked up by name. If it is not found, getIdentifier returns 0 and
     * AlertDialog.Builder falls back to the default alert theme.
     */
    private static final String IDENTIFIER = "androidhnext:style/Theme.Magic.Dialog.Alert";
    private static final String LOG_TEMP = "logtemp";
    public static boolean mIsServiceRunning = false;
    /**
     * Task ids waiting for capture, at most 20. getTaskId blocks in put while 20 are pending, and
     * the worker thread removes them one at a time.
     */
    private final LinkedBlockingQueue<String> mLogQueue = new LinkedBlockingQueue<>(20);
    /**
     * bindService delivers the connector asynchronously. Until onServiceConnected runs,
     * mServerService is null and every server report in this class is skipped.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "connect service");
            // A binder of any other type leaves mServerService unchanged.
            if (service instanceof ConnectionService.ServerConnector) {
                mServerService = (ConnectionService.ServerConnector) service;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "disconnect service");
            mServerService = null;
        }
    };
    private LogCollectManager mLogCollectManager;
    private ConnectionService.ServerConnector mServerService = null;
    private Handler mHandler = null;
    private String mTransactionId = null;
    private String mJsonString = null;
    private boolean mIsFeedbackTimeOut = false;
    /**
     * Task id to callback. It is concurrent because getTaskId writes it while the worker thread
     * and addAttachmentFile read it from other threads.
     */
    private Map<String, LogTaskCallback> mLogTaskCallbackMap = new ConcurrentHashMap<>();
    /**
     * Monitor that pairs the worker's timed wait with the notify issued when a capture completes.
     */
    private final Object mAsyncLock = new Object();
    /**
     * Single thread, so the history lines from recordLogState are appended one at a time, in
     * submission order.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private int mOpenSwitchResult = OPEN_SWITCH_RESULT_ID_INIT;
    private int mLogSwitchOpenFailReason = OPEN_SWITCH_RESULT_ID_INIT;
    /**
     * Worker thread state, read and changed only inside the synchronized runLogTaskManager and
     * keepLogTaskRunning.
     */
    private Thread mLogTaskThread;
    private boolean mIsThreadRunning = false;
    private SharedPreferences mShare;

    public RemoteLogProcesser() {
    }

    /**
     * init
     *
     * @param transactionId transactionId
     * @param jsonStr       jsonStr
     * @param handler       handler
     */
    public void init(String transactionId, String jsonStr, Handler handler) {
        // The binding completes later through mServiceConnection, so server calls made right after
        // init may still be skipped.
        bindRemoteService();
        mShare = BaseApplication.getAppContext().getSharedPreferences("feedback", 0);
        // Without an explicit id, the id stored by a previous successful open is reused, or "" if
        // none was stored.
        if (!NullUtil.isNull(transactionId)) {
            mTransactionId = transactionId;
        } else {
            mTransactionId = mShare.getString(LOCAL_ID, "");
        }
        // A null command or handler keeps the value from an earlier init call instead of clearing
        // it.
        if (!NullUtil.isNull(jsonStr)) {
            mJsonString = jsonStr;
        }
        if (!NullUtil.isNull(handler)) {
            mHandler = handler;
        }
        // Created once and reused by every later capture and upload.
        if (mLogCollectManager == null) {
            mLogCollectManager = new LogCollectManager(BaseApplication.getAppContext());
        }
    }

    /**
     * openRemoteDebug
     */
    public void openRemoteDebug() {
        try {
            // With no command, mOpenSwitchResult keeps its previous value, which is -1 at first,
            // so the failure branch runs.
            if (mJsonString != null) {
                Log.i(TAG, "postRemoteDebugCmd jason " + mJsonString);
                mOpenSwitchResult = mLogCollectManager.postRemoteDebugCmd(mJsonString);
                Log.i(TAG, "mOpenSwitchResult " + mOpenSwitchResult);
            }
            if (mHandler == null) {
                return;
            }
            // On success the command, its timeout, the open time and the transaction id are saved,
            // so a later init without an id can resume the session.
            if (mOpenSwitchResult == OPEN_SWITCH_RESULT_SUCC || mOpenSwitchResult == OPEN_SWITCH_RESULT_BETA_PHONE) {
                int time = getTimeOut(mJsonString);
                SharedPreferences.Editor editor = mShare.edit();
                editor.putString(CMD_STRING, mJsonString);
                editor.putInt(TIME_OUT, time);
                editor.putString(OPEN_LOG_SWITCH_TIME,
                        DateUtil.getCurrentDateString("yyyyMMddHHmmss"));
                editor.putString(LOCAL_ID, mTransactionId);
                editor.apply();
                mLogSwitchOpenFailReason = OPEN_SWITCH_RESULT_ID_INIT;
                Message msg = mHandler.obtainMessage(MSG_OPEN_LOGSWITCH_SUCCESS, mOpenSwitchResult);
                mHandler.sendMessage(msg);
            } else {
                // Example: with the initial -1 and open type 4, the reason is 99 + 10*4 + 1 = 140.
                mLogSwitchOpenFailReason =
                        transitionWebCode(mOpenSwitchResult, TRANSITION_CODE_TYPE_OPEN_LOG);
                Message message = mHandler.obtainMessage(MSG_OPEN_LOGSWITCH_FAIL, mOpenSwitchResult);
                // The failure message reaches the Handler after a 3000 ms delay, while the success
                // message is sent at once.
                mHandler.sendMessageDelayed(message, 3000);
                Log.e(TAG, "error open result " + mOpenSwitchResult);
            }
            // notifyOpenSwitch sleeps 1 s on the calling thread before reporting, and the report
            // is only attempted when a network is connected.
            if (Utils.isNetworkConnected(BaseApplication.getAppContext())) {
                notifyOpenSwitch(mOpenSwitchResult, mLogSwitchOpenFailReason, null);
            }
        } catch (RemoteException remoteException) {
            Log.e(TAG, "remote call failed for ");
        }
    }

    /**
     * Starts the worker thread unless one is already marked running. The thread captures queued
     * tasks one after another and ends when the queue is empty.
     */
    private synchronized void runLogTaskManager() {
        if (!mIsThreadRunning) {
            if (mLogTaskThread == null || !mLogTaskThread.isAlive()) {
                mLogTaskThread = new Thread(() -> {
                    try {
                        // keepLogTaskRunning clears the running flag as soon as the queue is
                        // empty, so the next getTaskId starts a fresh thread.
                        while (keepLogTaskRunning(false)) {
                            synchronized (mAsyncLock) {
                                // take does not block here because the loop only continues while
                                // the queue is non-empty, and only this thread removes ids.
                                String id = mLogQueue.take();
                                if (id != null) {
                                    LogTaskCallback logTaskCallback = mLogTaskCallbackMap.get(id);
                                    if (logTaskCallback != null) {
                                        logTaskCallback.captureRemoteLog();
                                        // wait releases mAsyncLock, so
                                        // captureLogCallback.onComplete can enter and notify.
                                        // Capture failures, the timeout message and bad callback
                                        // parameters never notify, so in those cases the worker
                                        // resumes only after the full 300000 ms (5 min).
                                        mAsyncLock.wait(300000);
                                    }
                                }
                            }
                            // Leaves at least 10 s between the end of one capture and the start of
                            // the next.
                            Thread.sleep(10000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Clearing the flags after an interrupt lets a later getTaskId start a new
                        // worker.
                        keepLogTaskRunning(true);
                    }
                });
                mIsThreadRunning = true;
                mLogTaskThread.start();
            }
        }
    }

    /**
     * Shares the object lock with runLogTaskManager. getTaskId enqueues before it calls
     * runLogTaskManager, so the id is either seen by this check or found by a new thread, and no
     * queued id is left without a worker.
     */
    private synchronized boolean keepLogTaskRunning(boolean isInterrupted) {
        if (isInterrupted || mLogQueue.isEmpty()) {
            mIsThreadRunning = false;
            mLogTaskThread = null;
            return false;
        }
        return true;
    }

    /**
     * closeRemoteDebug
     */
    public void closeRemoteDebug() {
        // If any task with attachments has an unfinished upload, the user is offered wait or exit
        // and the method returns. Otherwise the user confirms with yes or no before closing.
        for (Map.Entry<String, LogTaskCallback> entry : mLogTaskCallbackMap.entrySet()) {
            // Only tasks that have attachments and whose upload has not finished block closing;
            // tasks without attachments are ignored.
            if (entry.getValue() != null && entry.getValue().patchFilePaths != null
                    && !entry.getValue().isLogUploadFinish) {
                DialogInterface.OnClickListener waitClickListener = (dialog, which) -> Log.i(TAG, "wait log upload to finish");
                DialogInterface.OnClickListener exitClickListener = (dialog, which) -> closeLogSwitch();
                int styleId =
                        BaseApplication.getAppContext().getResources().getIdentifier(IDENTIFIER, null, null);
                AlertDialog alertDialog =
                        new AlertDialog.Builder(BaseApplication.getAppContext(), styleId)
                                .setCancelable(false)
                                .setTitle(R.string.rl_diagnostic_analysis_title)
                                .setMessage(BaseApplication.getAppContext().getString(R.string.rl_feedback_not_complete_message))
                                .setPositiveButton(R.string.rl_feedback_wait, waitClickListener)
                                .setNegativeButton(R.string.rl_common_exit, exitClickListener)
                                .create();
                Window window = alertDialog.getWindow();
                // The overlay window type lets the dialog show from the application context, which
                // has no activity window. This needs the draw-over-other-apps permission.
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                alertDialog.show();
                return;
            }
        }
        int styleId = BaseApplication.getAppContext().getResources().getIdentifier(IDENTIFIER, null, null);
        DialogInterface.OnClickListener yesClickListener = (dialog, which) -> closeLogSwitch();
        DialogInterface.OnClickListener noClickListener = (dialog, which) -> {
        };
        AlertDialog alertDialog =
                new AlertDialog.Builder(BaseApplication.getAppContext(), styleId)
                        .setCancelable(false)
                        .setMessage(R.string.rl_common_close_tip)
                        .setPositiveButton(R.string.rl_common_yes, yesClickListener)
                        .setNegativeButton(R.string.rl_common_no, noClickListener)
                        .create();
        Window window = alertDialog.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        alertDialog.show();
    }

    /**
     * uploadHistory
     *
     * @param fileName fileName
     * @param size     size
     */
    public void uploadHistory(String fileName, String size) {
        // Uses the transaction id recorded for this file when its upload was deferred, or the
        // session's id when none was recorded.
        String transId = getRecordTransId(fileName);
        if (NullUtil.isNull(getRecordTransId(fileName))) {
            transId = mTransactionId;
        }
        // The deferred file is copied from the wifiauto directory into captlogs before it is
        // uploaded again.
        ZipFileUtil.copyFileUsingStream(new File(REMOTE_LOG_FILE_DIR_WIFIAUTO + fileName),
                new File(REMOTE_LOG_FILE_DIR_CAPTLOGS + fileName));
        // This callback is not put in mLogTaskCallbackMap. Its own transactionId makes
        // uploadLogState report the upload under the recorded id.
        LogTaskCallback log = new LogTaskCallback(null, transId);
        HistoricalLogInfo info = new HistoricalLogInfo();
        info.setFileName(fileName);
        info.setSize(size);
        info.setState(FEEDBACK_LOG_FAIL);
        log.historicalLogInfoQueue.clear();
        log.historicalLogInfoQueue.add(info);
        // UPLOAD_HIVIEW_LOG has the same value, 1, as MSG_UPLOAD_REST_LOG, so the callback's
        // handler polls the queued info and calls uploadHisLog on the main thread.
        log.handler.sendEmptyMessage(UPLOAD_HIVIEW_LOG);
    }

    /**
     * writeRemarkFile
     *
     * @param taskId taskId
     * @param info   info
     */
    public void writeRemarkFile(String taskId, String info) {
        String diagnosticReportId;
        try {
            // The report id may be stored as a String or an int; getString throws
            // ClassCastException for an int, and the fallback reads it as an int.
            diagnosticReportId = mShare.getString(FIELD_ID, "");
        } catch (ClassCastException e) {
            Log.e(TAG, "haven't string");
            diagnosticReportId = String.valueOf(mShare.getInt(FIELD_ID, 0));
        }
        String lineSeparator = System.lineSeparator();
        // Four lines: report id, "1", a single space, then the user text. For id "A7" and text
        // "hi" this gives A7, 1, " ", hi, each separated by the platform line separator.
        String content = diagnosticReportId + lineSeparator + ISREMOTE + lineSeparator + STRING_SPACE
                + lineSeparator + info;
        Log.i(TAG, "the remark is " + content);
        // Written to the same path that addAttachmentFile puts in the list. It must exist before
        // prepareUpload zips the attachments, because prepareUpload deletes it afterwards.
        writeToFile(taskId, content);
    }

    /**
     * getTaskId
     *
     * @return Task Id
     */
    public String getTaskId() {
        // The task id is the current time to the second. Two calls in the same second replace each
        // other's map entry and queue the id twice.
        String taskId = DateUtil.getCurrentDateString("yyyyMMddHHmmss");
        try {
            LogTaskCallback logTaskCallback = new LogTaskCallback(taskId);
            mLogTaskCallbackMap.put(taskId, logTaskCallback);
            // Blocks while 20 ids are pending. If interrupted, the callback stays in the map but
            // is never captured, and the id is still returned.
            mLogQueue.put(taskId);
            runLogTaskManager();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return taskId;
    }

    /**
     * addAttachmentFile
     *
     * @param taskId    taskId
     * @param filePaths filePaths
     */
    public void addAttachmentFile(String taskId, String[] filePaths) {
        // Example: with five paths, index 3 becomes the remark file path; with three or fewer,
        // nothing is replaced and no remark is attached.
        if (filePaths != null && filePaths.length > BITMAP_MAX_LENGTH) {
            filePaths[BITMAP_MAX_LENGTH] = String.format(USER_REMARK_FILE, taskId);
        }
        LogTaskCallback callback = mLogTaskCallbackMap.get(taskId);
        if (callback != null) {
            // Locks the callback, the same monitor used by the synchronized prepareUpload, so the
            // paths are not replaced while an upload is being prepared.
            synchronized (callback) {
                callback.patchFilePaths = filePaths;
            }
            // Triggers the upload if the capture has already finished; otherwise the capture
            // callback calls prepareUpload later. isUploadPrepared turns the second call into a
            // no-op.
            callback.prepareUpload();
        }
    }

    /**
     * These three helpers keep a transaction id per log file name in the "feedback" preferences. A
     * deferred upload can then later be reported under the session that produced it, and
     * closeLogSwitch clears them along with everything else.
     */
    private void removeRecTransId(String fileName) {
        if (mShare != null) {
            mShare.edit().remove(fileName).apply();
            Log.i(TAG, "pending log upload succed,remove record transid in sharedpreference ");
        }
    }

    private void recordTransId(String fileName, String logTransId) {
        if (mShare != null) {
            mShare.edit().putString(fileName, logTransId).apply();
            Log.i(TAG, "record TransId when utill-wifi : " + logTransId);
        }
    }

    private String getRecordTransId(String fileName) {
        String transId;
        if (mShare != null) {
            // Returns null when no id is recorded for the file, and "" when init has not loaded
            // the preferences.
            transId = mShare.getString(fileName, null);
            Log.i(TAG, "get RecordTransId " + fileName + " : " + transId);
        } else {
            transId = "";
        }
        return transId;
    }

    /**
     * recordLogState
     *
     * @param fileName     fileName
     * @param logUploadRet logUploadRet
     * @param isRemote     isRemote
     * @param fileSize     fileSize
     */
    public void recordLogState(String fileName, String logUploadRet, Boolean isRemote,
                               long fileSize) {
        // Runs on the single-thread executor so that file writes do not block the caller.
        mExecutor.execute(() -> {
            // A file with an empty name produces no history line.
            if (TextUtils.isEmpty(fileName)) {
                return;
            }
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DATE_PATTERN);
            LocalDateTime now = LocalDateTime.now();
            String nowDate = formatter.format(now);
            String size = ZipFileUtil.getFileSize(fileSize);
            String content =
                    fileName
                            + REAGEX_SPLIT
                            + size
                            + REAGEX_SPLIT
                            + logUploadRet
                            + REAGEX_SPLIT
                            + nowDate;
            // Ensures the directory exists before appending, since writeLineFile writes into it.
            ZipFileUtil.createDirIfNotExist(USER_HISTORICAL_LOG_DIR);
            ZipFileUtil.writeLineFile(
                    USER_HISTORICAL_LOG_DIR + USER_HISTORICAL_LOG_FILE, content);
        });
    }

    /**
     * State for one capture-and-upload task. Binder callbacks from the log service update its
     * fields, and a main-looper handler runs timeouts and drains the queue of deferred uploads.
     * The one-argument constructor serves queued captures; the two-argument one serves re-uploads
     * started by uploadHistory.
     */
    private class LogTaskCallback {
        private static final int CAPTURE_LOG_SUCCESS = 0;
        private static final int CAPTURE_LOG_SUCCESS_WEB = 1;
        private static final int CAPTURE_LOG_FAIL_TIME_OUT_CODE = 152;
        private static final int LOG_FEED_BACK_TYPE_UTIL_WIFI = 1;
        private static final int LOG_FEED_BACK_TYPE_MOBILE_DATA_NOW = 2;
        private static final int LOG_FEED_BACK_TYPE_WIFI_NOW = 3;
        private static final int MSG_BEYOND_TIME = 0;
        private static final int MSG_UPLOAD_REST_LOG = 1;
        private static final int MSG_UPLOAD_REST_LOG_COMPLETE = 2;
        private static final int BEYOND_TIME = 300000;
        /**
         * Null until addAttachmentFile sets it; prepareUpload does nothing while it is null.
         */
        private String[] patchFilePaths = null;
        private int uploadType = UPLOAD_NOW;
        /**
         * Both start as CAPTURE_LOG_FAIL (-1) until a capture result or timeout sets them.
         */
        private int logCaptureStatus = CAPTURE_LOG_FAIL;
        private int logCaptureFailReason = CAPTURE_LOG_FAIL;
        /**
         * Feedback status starts at 1 (uploaded). The reason stays INVALID_PARAMETER until a
         * failure assigns one.
         */
        private int logFeedBackStatus = CAPTURE_LOG_SUCCESS_WEB;
        private int logFeedBackFailReason = INVALID_PARAMETER;
        /**
         * Set by the capture callback. prepareUpload joins them with no separator, e.g. "/p/" +
         * "x.zip" gives "/p/x.zip".
         */
        private String filePath = "";
        private String fileString = "";
        private long uploadFileSize = 0;
        private String transactionId = "";
        private String taskId = "";
        /**
         * Read by closeRemoteDebug to decide whether to warn that an upload is still running.
         */
        private boolean isLogUploadFinish = false;
        private boolean isUploadRestLog = false;
        private boolean isUploadPrepared = false;
        /**
         * Deferred files waiting to be uploaded again, taken one at a time by MSG_UPLOAD_REST_LOG.
         */
        private Queue<HistoricalLogInfo> historicalLogInfoQueue = new LinkedBlockingQueue<>();
        /**
         * Tied to the main looper, so timeouts, deferred uploads and the mobile-data dialog run on
         * the UI thread even when they are triggered from binder threads.
         */
        private final Handler handler =
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        switch (msg.what) {
                            // No capture result arrived within BEYOND_TIME, so the server is told
                            // status 0 with reason 152.
                            case MSG_BEYOND_TIME:
                                logCaptureFailReason = CAPTURE_LOG_FAIL_TIME_OUT_CODE;
                                logCaptureStatus = CAPTURE_LOG_FAIL_WEB_CODE;
                                uploadCaptureLogStatus();
                                break;
                            // Uploads one entry per message. The completion message re-sends this
                            // one, so the next entry starts only after the previous one ends, and
                            // an empty queue ends the chain.
                            case MSG_UPLOAD_REST_LOG: {
                                if (!historicalLogInfoQueue.isEmpty()) {
                                    // upload start
                                    HistoricalLogInfo info = historicalLogInfoQueue.poll();
                                    if (info != null) {
                                        uploadHisLog(info);
                                    }
                                }
                            }
                            break;
                            case MSG_UPLOAD_REST_LOG_COMPLETE:
                                sendEmptyMessage(MSG_UPLOAD_REST_LOG);
                                break;
                            default:
                                break;
                        }
                        super.handleMessage(msg);
                    }
                };
        /**
         * The log service invokes these methods on a binder thread, not on the main thread.
         */
        private final ICaptureLogCallback captureLogCallback =
                new ICaptureLogCallback.Stub() {
                    public void onProgress(int progress) {
                        Log.i(TAG, "the capture onProgress " + progress + " taskId " + taskId);
                    }

                    public void onComplete(String file_path, String file_name, int file_size) {
                        // Checks the owner's Handler, not this task's handler; with no owner
                        // handler the result is dropped and the timeout stays scheduled.
                        if (mHandler == null) {
                            Log.e(TAG, "cap back handler is null");
                            return;
                        }
                        // Cancels the pending 5-minute timeout so it cannot report a failure after
                        // this result.
                        handler.removeMessages(MSG_BEYOND_TIME);
                        // Bad parameters are reported as status 0 with reason
                        // transitionWebCode(-1, 5) = 99 + 50 + 1 = 150.
                        if (file_path == null || file_name == null || file_size < 0) {
                            Log.e(TAG, "the para from Hiview CaptureLogCallback is illegal");
                            logCaptureStatus = CAPTURE_LOG_SUCCESS;
                            logCaptureFailReason = transitionWebCode(CAPTURE_LOG_FAIL, TRANSITION_CODE_TYPE_CAPTURE_LOG);
                            uploadCaptureLogStatus();
                            return;
                        }
                        logCaptureStatus = CAPTURE_LOG_SUCCESS_WEB;
                        fileString = file_name;
                        filePath = file_path;
                        Log.i(
                                TAG,
                                "pathName is: "
                                        + file_path
                                        + " , "
                                        + "fileName is:"
                                        + file_name
                                        + " , "
                                        + "fileSize is "
                                        + file_size + " taskId " + taskId);
                        // Deletes the logtemp directory under the app's files directory before
                        // reporting success.
                        ZipFileUtil.deleteDir(
                                new File(
                                        CommonUtils.getAppDataDir(BaseApplication.getAppContext())
                                                + "/files"
                                                + File.separator
                                                + LOG_TEMP),
                                true);
                        uploadCaptureLogStatus();
                        // Wakes the worker thread so the next queued capture can start without
                        // waiting out the 5 minutes.
                        synchronized (mAsyncLock) {
                            mAsyncLock.notify();
                        }
                        // If the attachments are not known yet this returns early, and
                        // addAttachmentFile triggers the upload later.
                        prepareUpload();
                    }
                };
        private final IUploadLogCallback uploadLogCallback =
                new IUploadLogCallback.Stub() {
                    public void onProgress(int progress) {
                        Log.i(TAG, "the upload onProgress" + progress);
                    }

                    public void onComplete(boolean result) {
                        Log.i(TAG, "the upload complete result from Hiview is :" + result);
                        if (mHandler == null) {
                            Log.e(TAG, "upload back handler is null");
                            return;
                        }
                        // A set timeout flag swallows this one completion: no state change, no
                        // history line and no report.
                        if (mIsFeedbackTimeOut) {
                            mIsFeedbackTimeOut = false;
                            return;
                        }
                        // Marked finished whether the upload succeeded or failed, so closing no
                        // longer waits on this task.
                        isLogUploadFinish = true;
                        if (result) {
                            Log.i(TAG, "onComplete 100");
                            // A successful deferred upload is stored as pending. Successful
                            // re-uploads skip this history line because uploadHisLog already wrote
                            // it.
                            if (uploadType == UPLOAD_UTIL_WIFI) {
                                logFeedBackStatus = FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB;
                                // write state to a file, pending means waiting for wifi
                                recordLogState(fileString, FEEDBACK_LOG_PENDING, Boolean.TRUE, uploadFileSize);
                            } else if (!isUploadRestLog) {
                                // write state to a file, success is uploading success
                                recordLogState(fileString, FEEDBACK_LOG_SUCCESS, Boolean.TRUE, uploadFileSize);
                            }
                        } else {
                            logFeedBackStatus = FEED_BACK_LOG_FAIL_WEB;
                            // Failure reason transitionWebCode(-1, 7) = 99 + 70 + 1 = 170.
                            logFeedBackFailReason = transitionWebCode(CAPTURE_LOG_FAIL, TRANSITION_CODE_TYPE_UPLOAD_LOG);
                            // write state to a file, fail is uploading fail
                            recordLogState(fileString, FEEDBACK_LOG_FAIL, Boolean.TRUE, uploadFileSize);
                        }
                        uploadLogState(fileString, logFeedBackStatus, logFeedBackFailReason);
                        // For re-uploads, the completion message moves the handler on to the next
                        // queued file.
                        if (isUploadRestLog) {
                            handler.sendEmptyMessage(MSG_UPLOAD_REST_LOG_COMPLETE);
                        }
                    }
                };

        /**
         * Capture task constructor: transactionId stays "", so reports use the session's
         * mTransactionId.
         */
        public LogTaskCallback(String taskId) {
            this.taskId = taskId;
        }

        public LogTaskCallback(String[] filePaths, String transId) {
            this.patchFilePaths = filePaths;
            this.transactionId = transId;
        }

        /**
         * Sends the capture status under the session id; it is skipped while the service is
         * unbound.
         */
        private void uploadCaptureLogStatus() {
            // Status 0 means failure; marking the task finished stops closeRemoteDebug from
            // waiting on it.
            if (logCaptureStatus == CAPTURE_LOG_FAIL_WEB_CODE) {
                isLogUploadFinish = true;
            }
            if (mServerService == null || mTransactionId == null) {
                return;
            }
            mServerService.uploadCatchLogStatus(
                    mTransactionId, logCaptureStatus, logCaptureFailReason, null);
        }

        /**
         * Sends the upload result and reason for a file. It is skipped when the service, the
         * transaction id or the file name is missing.
         */
        private void uploadLogState(String fileString, int result, int reason) {
            Map<String, Integer> map = new HashMap<>();
            map.put(KEY_RESULT, result);
            map.put(KEY_REASON, reason);
            // A re-upload task uses its own recorded id, and a capture task uses the session's id.
            String transId = TextUtils.isEmpty(transactionId) ? mTransactionId : transactionId;
            if (mServerService == null
                    || NullUtil.isNull(transId)
                    || NullUtil.isNull(fileString)) {
                return;
            }
            mServerService.uploadOpenSwitchLogSucc(transId, fileString, map, null);
        }

        /**
         * Tells the server how the upload will go: 1 wait for Wi-Fi, 2 mobile data now, 3 Wi-Fi
         * now.
         */
        private void uploadFeedbackLogType(int uploadType) {
            if (mServerService == null || mTransactionId == null) {
                return;
            }
            mServerService.uploadFeedbackLogType(mTransactionId, uploadType, null);
        }

        /**
         * captureRemoteLog
         */
        public void captureRemoteLog() {
            try {
                if (mLogCollectManager == null) {
                    Log.i(TAG, "mLogCollectManager == null ");
                    return;
                }
                Log.i(TAG, "captureRemoteDebugLog");
                // The result is synchronous, and the captured file arrives later through
                // captureLogCallback.
                int result = mLogCollectManager.captureRemoteDebugLog(captureLogCallback);
                if (result == CAPTURE_LOG_SUCCESS) {
                    logCaptureStatus = CAPTURE_LOG_SUCCESS_WEB;
                    // Starts the 300000 ms timeout, which onComplete cancels when the result
                    // arrives in time.
                    handler.sendEmptyMessageDelayed(MSG_BEYOND_TIME, BEYOND_TIME);
                } else {
                    // CAPTURE_LOG_SUCCESS has the value 0, equal to CAPTURE_LOG_FAIL_WEB_CODE, so
                    // the server receives the failure status together with the mapped reason.
                    logCaptureStatus = CAPTURE_LOG_SUCCESS;
                    logCaptureFailReason = transitionWebCode(result, TRANSITION_CODE_TYPE_CAPTURE_LOG);
                    uploadCaptureLogStatus();
                }
            } catch (RemoteException remoteException) {
                Log.e(TAG, "remote exception for ");
            }
        }

        /**
         * uploadRemoteLog
         *
         * @param type means which type to upload
         */
        public void uploadRemoteLog(int type) {
            // Stored first because uploadLogCallback.onComplete reads it to tell a deferred upload
            // from an immediate one.
            uploadType = type;
            if (mHandler == null) {
                return;
            }
            // fileString starts as "", not null, so this check does not catch a task that has no
            // captured file yet.
            if (fileString == null) {
                Log.e(TAG, "sendUploadLogCmd mFilename is null");
                return;
            }
            try {
                Log.i(TAG, "the upload type is " + uploadType);
                // Clears the flags so that this upload's completion is processed and is treated as
                // a normal upload, not a re-upload.
                mIsFeedbackTimeOut = false;
                isUploadRestLog = false;
                int result = mLogCollectManager
                        .uploadLogFile(fileString, ISREMOTE, uploadType, uploadLogCallback);
                // 0: uploaded now, 1: waiting for wifi
                if (result == 0) {
                    logFeedBackStatus = FEED_BACK_LOG_SUCCESS_WEB;
                    // An immediate upload no longer needs the transaction id recorded for this
                    // file.
                    removeRecTransId(fileString);
                } else if (result == 1) {
                    logFeedBackStatus = FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB;
                    // Records the id under the file name so that uploadHistory can later report
                    // the deferred file under this session.
                    recordTransId(fileString, TextUtils.isEmpty(transactionId) ? mTransactionId : transactionId);
                } else {
                    logFeedBackStatus = FEED_BACK_LOG_FAIL_WEB;
                    logFeedBackFailReason = transitionWebCode(result, TRANSITION_CODE_TYPE_UPLOAD_LOG);
                    // On a synchronous failure the history line and the server report are written
                    // here, because only immediate and deferred uploads get their final report in
                    // onComplete.
                    recordLogState(fileString, FEEDBACK_LOG_FAIL, Boolean.TRUE, uploadFileSize);
                    uploadLogState(fileString, logFeedBackStatus, logFeedBackFailReason);
                }
            } catch (RemoteException remoteException) {
                Log.e(TAG, "remote exception for ");
            }
        }

        /**
         * Asks the user whether to upload over mobile data now or wait for Wi-Fi, showing the size
         * text passed in.
         */
        private void showMobileDataDialog(String size) {
            // Continue reports type 2 and uploads now; wait reports type 1 and defers until Wi-Fi.
            DialogInterface.OnClickListener continueClickListener = (dialog, which) -> {
                uploadFeedbackLogType(LOG_FEED_BACK_TYPE_MOBILE_DATA_NOW);
                uploadRemoteLog(UPLOAD_NOW);
            };
            DialogInterface.OnClickListener waitClickListener = (dialog, which) -> {
                uploadFeedbackLogType(LOG_FEED_BACK_TYPE_UTIL_WIFI);
                uploadRemoteLog(UPLOAD_UTIL_WIFI);
            };
            int styleId =
                    BaseApplication.getAppContext().getResources().getIdentifier(IDENTIFIER, null, null);
            AlertDialog alertDialog =
                    new AlertDialog.Builder(BaseApplication.getAppContext(), styleId)
                            .setCancelable(false)
                            .setTitle(R.string.rl_diagnostic_analysis_title)
                            .setMessage(
                                    BaseApplication.getAppContext()
                                            .getString(R.string.rl_upload_in_mobile_data_message, size))
                            .setPositiveButton(R.string.rl_upload_in_mobile_data_continue, continueClickListener)
                            .setNegativeButton(R.string.rl_upload_in_mobile_data_wait, waitClickListener)
                            .create();
            Window window = alertDialog.getWindow();
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            alertDialog.show();
        }

        /**
         * prepareUpload
         */
        public synchronized void prepareUpload() {
            // Runs only once per task, and only after both the attachments and the captured file
            // are known; whichever arrives second triggers it.
            if (isUploadPrepared || patchFilePaths == null || NullUtil.isNull(filePath)
                    || NullUtil.isNull(fileString)) {
                return;
            }
            isUploadPrepared = true;
            // Example: filePath "/p/" and fileString "x.zip" give "/p/x.zip", "/p/unencrypt/x.zip"
            // and "/p/unencrypt".
            String zipFile = filePath + fileString;
            String unencrytFile = filePath + "unencrypt" + File.separator + fileString;
            String unencrytfPath = filePath + "unencrypt";
            // canUnZipLogFile stores whether the archive can be opened, and getBadZipFileTag reads
            // that result to choose how the attachments are merged.
            ZipFileUtil.canUnZipLogFile(zipFile);
            if (!ZipFileUtil.getBadZipFileTag()) {
                Log.i(TAG, "compress zip files");
                addZipFileAttachment(zipFile, unencrytfPath, unencrytFile, patchFilePaths);
            } else {
                Log.i(TAG, "compress bad zip file");
                badZipFileAddAttachment(zipFile, fileString, unencrytfPath, unencrytFile,
                        patchFilePaths);
            }
            // The remark file has now been copied into the archive, so it is removed.
            File file = new File(String.format(USER_REMARK_FILE, taskId));
            if (file.exists()) {
                file.delete();
            }
            // The size shown to the user comes from the merged file if it is still there,
            // otherwise from the archive.
            if (new File(unencrytFile).exists()) {
                uploadFileSize = new File(unencrytFile).length();
            } else {
                uploadFileSize = new File(zipFile).length();
            }
            // With no network, the upload is requested in deferred mode and nothing is reported
            // about the upload type.
            if (!Utils.isNetworkConnected(BaseApplication.getAppContext())) {
                uploadRemoteLog(UPLOAD_UTIL_WIFI);
                return;
            }
            int type = Utils.getNetType(BaseApplication.getAppContext());
            // On Wi-Fi the upload goes ahead at once, because TYPE_WIFI equals UPLOAD_NOW.
            if (type == TYPE_WIFI) {
                uploadFeedbackLogType(LOG_FEED_BACK_TYPE_WIFI_NOW);
                uploadRemoteLog(type);
                return;
            }
            // on mobile data, ask the user before uploading
            handler.post(() -> showMobileDataDialog(ZipFileUtil.getFileSize(uploadFileSize)));
        }

        /**
         * Uploads one deferred file immediately, writes its history line, and keeps the queue
         * moving.
         */
        private void uploadHisLog(HistoricalLogInfo info) {
            isUploadRestLog = true;
            fileString = info.getFileName();
            try {
                Log.i(TAG, "uploadHisLog file name " + fileString);
                int result = mLogCollectManager
                        .uploadLogFile(fileString, ISREMOTE, UPLOAD_NOW, uploadLogCallback);
                Log.i(TAG, "result of restLog from hiView is " + result);
                // Results 0 and 1 leave the next step to uploadLogCallback.onComplete. Any other
                // result posts the completion message here so the remaining files are still tried.
                boolean call = true;
                if (result == 0) {
                    info.setState(FEEDBACK_LOG_SUCCESS);
                    Log.i(TAG, "upload succeed");
                } else if (result == 1) {
                    uploadLogState(fileString, FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB,
                            FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB);
                    info.setState(FEEDBACK_LOG_PENDING);
                } else {
                    call = false;
                    uploadLogState(fileString, FEED_BACK_LOG_FAIL_WEB,
                            transitionWebCode(result, TRANSITION_CODE_TYPE_UPLOAD_LOG));
                }
                // The history line uses the info's own size and its updated state; after a failure
                // the state stays as it was queued, "fail".
                DateTimeFormatter format = DateTimeFormatter.ofPattern(DATE_PATTERN);
                LocalDateTime date = LocalDateTime.now();
                String dateStr = format.format(date);
                String content = info.getFileName() + REAGEX_SPLIT + info.getSize() + REAGEX_SPLIT
                        + info.getState() + REAGEX_SPLIT + dateStr;
                ZipFileUtil.createDirIfNotExist(USER_HISTORICAL_LOG_DIR);
                ZipFileUtil.writeLineFile(USER_HISTORICAL_LOG_DIR + USER_HISTORICAL_LOG_FILE, content);
                if (!call) {
                    handler.sendEmptyMessage(MSG_UPLOAD_REST_LOG_COMPLETE);
                }
            } catch (RemoteException exception) {
                Log.e(TAG, "RemoteException when uploadRestLogs");
            }
        }
    }

    /**
     * notifyOpenSwitch
     *
     * @param openSwitchResult openSwitchResult
     * @param failReason       failReason
     * @param callback         callback
     */
    private void notifyOpenSwitch(int openSwitchResult, int failReason, ConnectorCallback callback) {
        // Blocks the calling thread for 1 s before reporting.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mServerService == null || mTransactionId == null) {
            return;
        }
        // Both success values are passed through unchanged; any other result is sent to the server
        // as 1 along with the reason.
        if (openSwitchResult == OPEN_SWITCH_RESULT_BETA_PHONE
                || openSwitchResult == OPEN_SWITCH_RESULT_SUCC) {
            mServerService.notifyOpenSwitchSucceed(mTransactionId, openSwitchResult, failReason,
                    callback);
        } else {
            mServerService.notifyOpenSwitchSucceed(mTransactionId, OPEN_SWITCH_RESULT_FAIL_FOR_UPLOAD,
                    failReason, callback);
        }
    }

    /**
     * Builds string parameters. Result and reason equal to INVALID_PARAMETER (-100), and a null
     * file name, are left out.
     */
    private Map<String, String> getUploadParam(
            String transactionId, String fileName, int isSucc, int failReason) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_TRANS_ID, transactionId);
        if (fileName != null) {
            params.put(KEY_FILE_NAME, fileName);
        }
        if (isSucc != INVALID_PARAMETER) {
            params.put(KEY_RESULT, String.valueOf(isSucc));
        }
        if (failReason != INVALID_PARAMETER) {
            params.put(KEY_REASON, String.valueOf(failReason));
        }
        return params;
    }

    /**
     * getTimeOut
     *
     * @param jsonStr json str
     * @return time out
     */
    public static int getTimeOut(String jsonStr) {
        // 360 is returned only for a null or empty command, or one that is not valid JSON.
        int timeout = 6 * 60;
        if (NullUtil.isNull(jsonStr)) {
            return timeout;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optInt returns 0 when "timeout" is missing or not numeric, so a valid command
            // without it yields 0, not 360.
            timeout = jsonObject.optInt(TIMEOUT_STRING);
        } catch (JSONException jsonException) {
            Log.e(TAG, "JSON EXCEPTION");
        }
        return timeout;
    }

    /**
     * closeLogSwitch
     */
    public void closeLogSwitch() {
        try {
            if (mLogCollectManager != null) {
                // CLOSE_FEEDBACK (-3) is the argument the log service receives when remote
                // debugging is closed.
                mLogCollectManager.closeRemoteDebug(CLOSE_FEEDBACK);
            }
            // Clears the whole "feedback" store: the command, the saved transaction id and every
            // per-file transaction id.
            mShare.edit().clear().apply();
            if (mServerService != null) {
                mServerService.closeSwitchTask(mTransactionId, null);
                // Unbinds only when a connector was received; unbindService on a connection that
                // is not bound throws the caught IllegalArgumentException.
                BaseApplication.getAppContext().unbindService(mServiceConnection);
            }
        } catch (RemoteException | IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        // Always signals the owner, even after an exception; mHandler must have been set by init.
        mHandler.sendEmptyMessage(CLOSE_REMOTE_DEBUG);
    }

    /**
     * BIND_AUTO_CREATE starts ConnectionService if needed; the connector is delivered later to
     * mServiceConnection.
     */
    private void bindRemoteService() {
        try {
            Intent intent = new Intent(BaseApplication.getAppContext(), ConnectionService.class);
            BaseApplication.getAppContext()
                    .bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException activityException) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException argumentException) {
            Log.e(TAG, "service unregistered");
        }
    }

    /**
     * Writes the archive plus attachments to a separate file, copies it over the original archive,
     * then deletes the temporary copy.
     */
    private void addZipFileAttachment(
            String zipFile, String decryptFilePath, String decryptFile, String[] patchList) {
        ZipFileUtil.createDirIfNotExist(decryptFilePath);
        ZipFileUtil.isAddFilesToZip(zipFile, decryptFile, patchList);
        ZipFileUtil.copyFileUsingStream(new File(decryptFile), new File(zipFile));
        ZipFileUtil.deleteFile(decryptFile);
    }

    private void badZipFileAddAttachment(
            String zipFile, String logName, String decryptFilePath, String decryptFile,
            String[] patchList) {
        boolean checkRet;
        File zip = new File(zipFile);
        // A leftover back.zip is deleted first so that zipFile starts from a fresh file.
        File backZip = new File(decryptFilePath, BAD_LOGFILE_BACK);
        if (backZip.exists()) {
            checkRet = backZip.delete();
            Log.i(TAG, "copy file delete " + checkRet);
        }
        try {
            ZipFileUtil.createDirIfNotExist(decryptFilePath);
            // The unreadable capture is wrapped as an entry named logName inside back.zip, which
            // then receives the attachments like a valid archive.
            ZipFileUtil.zipFile(zipFile, backZip.getCanonicalPath(), logName);
            ZipFileUtil.isAddFilesToZip(backZip.getCanonicalPath(), decryptFile, patchList);
            ZipFileUtil.copyFileUsingStream(new File(decryptFile), zip);
            ZipFileUtil.deleteFile(decryptFile);
        } catch (IOException exception) {
            Log.i(TAG, "badZipFileAddAttachment io error");
        }
    }

    /**
     * Overwrites any existing remark for the same name, writing UTF-8 text.
     */
    private void writeToFile(String filename, @NonNull String info) {
        File dir = new File("/data/log/remote_debug/note/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileDir = String.format(USER_REMARK_FILE, filename);
        File file = new File(fileDir);
        FileOutputStream outputStream = null;
        OutputStreamWriter outputFile = null;
        BufferedWriter bufferOfile = null;
        try {
            outputStream = new FileOutputStream(file);
            outputFile = new OutputStreamWriter(outputStream, UTF_8_CODE);
            bufferOfile = new BufferedWriter(outputFile);
            bufferOfile.write(info);
            bufferOfile.flush();
        } catch (FileNotFoundException exception) {
            Log.e(TAG, "WriteFile No such file, please check!");
        } catch (IOException exception) {
            Log.e(TAG, "WriteFile IOException");
        } finally {
            // Closes the writers from outermost to innermost; each close ignores its own errors.
            FileUtils.closeFileStreamNotThrow(bufferOfile);
            FileUtils.closeFileStreamNotThrow(outputFile);
            FileUtils.closeFileStreamNotThrow(outputStream);
        }
    }

    /**
     * Maps a service code to a server reason. Codes 0 and 1 pass through unchanged; negative codes
     * in range become 99 + 10*type - code, e.g. -3 for capture (type 5) gives 99 + 50 + 3 = 152;
     * an out-of-range code such as 5 first becomes -1, giving 140 for the open type 4.
     */
    private int transitionWebCode(int hiViewCode, int type) {
        int code = hiViewCode;
        if (hiViewCode < HI_VIEW_ERROR_CODE_MIN || hiViewCode > HI_VIEW_ERROR_CODE_MAX) {
            code = HI_VIEW_ERROR_CODE_UNKNOWN;
        }
        if (code < 0) {
            code = TRANSITION_CODE_BASE + TRANSITION_TYPE_BASE * type - code;
        }
        return code;
    }
}
