/*
 * Gets a remote task as JSON, either from the server by verify code through the bound
 * ConnectionService or by serial number through InquireSnTaskManager. Both paths post MSG_TASK or
 * MSG_NO_TASK to a main-looper handler, so task handling runs on the main thread. startTask then
 * runs a repair, or opens the log-feedback or detection screen. RepairTaskManager reports to the
 * same handler: REPAIR_COMPLETE per item, then REPAIR_FINISHED. The paths end in finishTask, which
 * clears the terms flag and stops the service.
 */
package com.hihonor.detectrepair.remotediagnosis.connection;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.hihonor.detectrepair.commonbase.utils.PhoneInfoUtils;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.connection.ConnectionParamsEx;
import com.hihonor.detectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeUpdate;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.utils.RemoteParams;
import com.hihonor.detectrepair.remotediagnosis.InquireSnTaskManager;
import com.hihonor.detectrepair.remotediagnosis.R;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.parsetask.RepairDiagnosisData;
import com.hihonor.remoterepair.repair.RepairTaskManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程诊断启动服务：向服务器取远程任务（有验证码时按验证码，否则按本机SN），
 * 再按任务类型启动远程检测、打开日志开关（日志反馈）或执行远程修复。
 * 任务json: {"transactionid":..,"type":1检测|2日志|3修复,"field_diagnose":"a,b"或数组,"extra":..,"timeout":..}
 */
public class RemoteStartService extends Service {
    /**
     * 启动类型：1 远程诊断（DiagnosisTestActivity），其他 无线检测（WirelessTestActivity）
     */
    public static final String KEY_START_TYPE = "start_type";

    /**
     * 验证码
     */
    public static final String KEY_VERIFY_CODE = "verify_code";

    private static final String TAG = "RemoteStartService";

    private static final String DIAGNOSIS_ACTIVITY = "com.hihonor.detectrepair.remotediagnosis.ui.DiagnosisTestActivity";

    private static final String WIRELESS_ACTIVITY = "com.hihonor.detectrepair.remotediagnosis.ui.WirelessTestActivity";

    /**
     * Picks DiagnosisTestActivity; any other value, including the default 0, picks
     * WirelessTestActivity.
     */
    private static final int START_TYPE_DIAGNOSIS = 1;

    /**
     * Prefs file and key of the verify-code use counter.
     */
    private static final String TIMES_SHARE_NAME = "diagonsistimes";

    private static final String TIME_DIAGNOSIS = "remotetiems";

    /**
     * Separator for items given as one string instead of a JSON array.
     */
    private static final String SPLIT = ",";

    /**
     * Codes posted by the two task-query paths.
     */
    private static final int MSG_TASK = 1;

    private static final int MSG_NO_TASK = 2;

    /**
     * Codes the repair run sends to mHandler, handled in handleMessage.
     */
    private static final int REPAIR_COMPLETE = 17;

    private static final int REPAIR_FINISHED = 34;

    /**
     * Callbacks from network or query threads post here, so handleMessage and the task steps run
     * on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), this::handleMessage);

    /**
     * Set once bound and cleared on disconnect or unbind; while it is non-null, bindConnection
     * runs its work at once.
     */
    private ConnectionService.ServerConnector mConnector;

    private ServiceConnection mConnection;

    private InquireSnTaskManager mSnTaskManager;

    private int mStartType;

    /**
     * Taken from the task and sent back with the repair results.
     */
    private String mTransactionId;

    /**
     * "id:result" entries collected from REPAIR_COMPLETE and sent as a JSON array on
     * REPAIR_FINISHED.
     */
    private final List<String> mRepairResults = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there is nothing to query.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A missing extra gives 0, which opens the wireless screen.
        mStartType = intent.getIntExtra(KEY_START_TYPE, 0);
        String verifyCode = intent.getStringExtra(KEY_VERIFY_CODE);
        Log.i(TAG, "start type: " + mStartType);
        // going online for the task: a newer fault tree is fetched first for the runs it starts
        FaultTreeUpdate.getInstance(getApplicationContext()).updateFaultTree();
        // A non-null code takes the code route, even when it is empty.
        if (verifyCode != null) {
            queryTaskByCode(verifyCode);
        } else {
            queryTaskBySn();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops queued messages from starting a task after the service is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mSnTaskManager != null) {
            mSnTaskManager.setOnInquireSnTaskListener(null);
            mSnTaskManager.unBindRemoteService();
        }
        unbindConnection();
        super.onDestroy();
    }

    private void queryTaskBySn() {
        mSnTaskManager = InquireSnTaskManager.getInstance(getApplicationContext());
        mSnTaskManager.setOnInquireSnTaskListener(result -> {
            if (result == InquireSnTaskManager.EXIST_SN_TASK) {
                // Reads the task the manager stored. If it is absent, the null obj fails the
                // String check in handleMessage and the service stops.
                String task = getSharedPreferences(InquireSnTaskManager.SN_TASK_FILE_NAME, Context.MODE_PRIVATE)
                    .getString(InquireSnTaskManager.SN_TASK_KEY_NAME, null);
                mHandler.obtainMessage(MSG_TASK, task).sendToTarget();
            } else {
                mHandler.sendEmptyMessage(MSG_NO_TASK);
            }
        });
        mSnTaskManager.startQuire(InquireSnTaskManager.REMOTE_QUIRE_TIME);
    }

    private void queryTaskByCode(String verifyCode) {
        // bindConnection runs the query at once when already bound, or after the bind completes.
        bindConnection(() -> mConnector.getDetectionByCode(verifyCode, response -> {
            String task = null;
            try {
                JSONObject json = new JSONObject(response);
                // Only a reply whose status matches success, ignoring case, gives a task. A
                // missing data object throws, is logged, and counts as no task.
                if (ConnectionParamsEx.STAT_SUCC.equalsIgnoreCase(json.optString(ConnectionParamsEx.KEY_STATUS))) {
                    task = json.getJSONObject(ConnectionParamsEx.KEY_DATA).toString();
                }
            } catch (JSONException e) {
                Log.e(TAG, "bad task reply");
            }
            if (task == null) {
                mHandler.sendEmptyMessage(MSG_NO_TASK);
            } else {
                // Counted only when the code returned a task.
                countVerifyCodeUse();
                mHandler.obtainMessage(MSG_TASK, task).sendToTarget();
            }
        }));
    }

    /**
     * 验证码任务每天限次：RemoteDiagnosisBroadcastReceiver读取该计数
     */
    private void countVerifyCodeUse() {
        SharedPreferences pref = getSharedPreferences(TIMES_SHARE_NAME, Context.MODE_PRIVATE);
        // Read and increment, e.g. 0 becomes 1 on the first use.
        pref.edit().putInt(TIME_DIAGNOSIS, pref.getInt(TIME_DIAGNOSIS, 0) + 1).apply();
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TASK:
                // A start that fails stops the service. A started repair leaves it running until
                // the result is reported.
                if (!(msg.obj instanceof String) || !startTask((String) msg.obj)) {
                    finishTask();
                }
                break;
            case MSG_NO_TASK:
                Log.w(TAG, "no remote task");
                Toast.makeText(this, R.string.rd_no_task, Toast.LENGTH_SHORT).show();
                finishTask();
                break;
            case REPAIR_COMPLETE:
                if (msg.obj instanceof RemoteRepairData) {
                    RemoteRepairData data = (RemoteRepairData) msg.obj;
                    mRepairResults.add(data.getRepairId() + ":" + data.getRepairResultStr());
                }
                break;
            case REPAIR_FINISHED:
                reportRepairResult();
                break;
            default:
                break;
        }
        // Returns true so the handler treats every message as consumed.
        return true;
    }

    private boolean startTask(String taskJson) {
        JSONObject task;
        try {
            task = new JSONObject(taskJson);
        } catch (JSONException e) {
            Log.e(TAG, "bad task");
            return false;
        }
        mTransactionId = task.optString(ConnectionParamsEx.KEY_TRANS_ID);
        // A missing type defaults to DETECT_TYPE_NUM and takes the activity branch.
        int type = task.optInt(ConnectionParamsEx.KEY_TYPE, Constants.DETECT_TYPE_NUM);
        String[] items = getItems(task.opt(ConnectionParamsEx.KEY_FIELD_DIAGNOSE));
        Log.i(TAG, "remote task type " + type + ", items " + items.length);
        if (type == Constants.REPAIR_TYPE_NUM) {
            List<RepairDiagnosisData> repairList = new ArrayList<>(items.length);
            for (String item : items) {
                repairList.add(new RepairDiagnosisData(item));
            }
            // Returns without finishTask; the service stays alive until REPAIR_FINISHED is
            // reported.
            RepairTaskManager.getInstance().startDiagnosisRepair(repairList, mTransactionId, 1, mHandler);
            return true;
        }
        Intent intent = new Intent();
        // The log type goes by action, limited to this package, and carries the whole task JSON.
        if (type == Constants.OPEN_LOG_TYPE_NUM) {
            intent.setAction(RemoteParams.FEEDBACK_LOG_ACTION);
            intent.setPackage(getPackageName());
            intent.putExtra(ConnectionParamsEx.KEY_OPEN_STATE, true);
            intent.putExtra("JSON", taskJson);
        } else {
            intent.setClassName(this, mStartType == START_TYPE_DIAGNOSIS ? DIAGNOSIS_ACTIVITY : WIRELESS_ACTIVITY);
            intent.putExtra(ConnectionParamsEx.KEY_FIELD_DIAGNOSE, items);
            intent.putExtra("ddt_test_start_time", System.currentTimeMillis());
        }
        // Added for both the log and the detection screens.
        intent.putExtra(ConnectionParamsEx.KEY_TRANS_ID, mTransactionId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "remote activity not found");
            return false;
        }
        // Once the screen is started, the task has been handed over and the service stops.
        finishTask();
        return true;
    }

    private static String[] getItems(Object value) {
        List<String> items = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                items.add(array.optString(i));
            }
        } else if (value != null) {
            // A string value is split on commas, with parts trimmed and blanks dropped, e.g. "a,
            // b,,c" gives a, b, c. Array entries are taken as they are. A missing value gives an
            // empty array.
            for (String item : value.toString().split(SPLIT)) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items.toArray(new String[0]);
    }

    private void reportRepairResult() {
        JSONArray results = new JSONArray(mRepairResults);
        // Stops only after the server has answered the report.
        bindConnection(() -> mConnector.setRepairResult(mTransactionId, results.toString(),
            response -> mHandler.post(this::finishTask)));
    }

    private void bindConnection(Runnable onConnected) {
        if (mConnector != null) {
            onConnected.run();
            return;
        }
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A binder of another type cannot be used, so the task ends.
                if (service instanceof ConnectionService.ServerConnector) {
                    mConnector = (ConnectionService.ServerConnector) service;
                    onConnected.run();
                } else {
                    finishTask();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The next bindConnection call will bind again.
                mConnector = null;
            }
        };
        try {
            bindService(new Intent(this, ConnectionService.class), mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "bind connection service failed");
            // When the bind is refused, the task ends instead of waiting.
            finishTask();
        }
    }

    private void unbindConnection() {
        if (mConnection != null) {
            try {
                unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
            mConnection = null;
            mConnector = null;
        }
    }

    private void finishTask() {
        // the verify code path holds the terms flag until the task is handed over
        PhoneInfoUtils.setTermsStatus(false);
        stopSelf();
    }
}
