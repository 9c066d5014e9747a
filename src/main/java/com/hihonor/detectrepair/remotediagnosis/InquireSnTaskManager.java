/*
 * Asks a bound ConnectionService whether a task exists for this device's SN and reports
 * EXIST_SN_TASK or NOT_EXIST_SN_TASK through OnInquireSnTaskListener. startQuire stores a timeout,
 * then either reuses an existing connection or starts and binds the service. Once connected,
 * queryAppUpgrade posts the SN query and a delayed not-exist message that acts as the timeout.
 * QuireTaskCallBack parses the server JSON, cancels the timeout and posts either the task data or
 * a not-exist message. Every step goes through InquireSnHandler, so listener calls and the
 * SharedPreferences write run on the handler's thread.
 */
package com.hihonor.detectrepair.remotediagnosis;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.detectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SN任务查询管理
 */
public class InquireSnTaskManager {
    /**
     * 存在SN任务
     */
    public static final int EXIST_SN_TASK = 1;

    /**
     * 不存在SN任务
     */
    public static final int NOT_EXIST_SN_TASK = 0;

    public static final int LOCAL_QUIRE_ITEM = 60000;

    /**
     * 远端查询的最大时间
     */
    public static final int REMOTE_QUIRE_TIME = 5000;

    /**
     * parseJson stores the task data under this file name together with SN_TASK_KEY_NAME; readers
     * need both names.
     */
    public static final String SN_TASK_FILE_NAME = "sn_task_preferences";

    public static final String SN_TASK_KEY_NAME = "sn_task_preferences";

    /**
     * Message codes for InquireSnHandler. The timeout works because MSG_NOT_EXIST_SN_TASK can be
     * removed on its own.
     */
    private static final int MSG_START_QUIRE_SN_TASK = 0;

    private static final int MSG_NOT_EXIST_SN_TASK = 1;

    private static final int MSG_REMOTE_ENABLE = 2;

    private static final String TAG = "InquireSnTaskManager";

    private static final String EMPTY_STRING = "";

    private static final String STRING_TRUE = "true";

    /**
     * The single instance keeps the Context from the first getInstance call; contexts passed in
     * later calls are ignored.
     */
    private static InquireSnTaskManager sInquireSnTaskManager;

    private Context mContext;

    private OnInquireSnTaskListener mSnTaskListener;

    private InquireSnHandler mHandler;

    private ConnectionService.ServerConnector mConnectionService;

    private ServiceConnection mConnection;

    /**
     * Timeout in milliseconds passed to sendEmptyMessageDelayed; it stays 0 until startQuire sets
     * it.
     */
    private int mQuireTime;

    private InquireSnTaskManager(Context context) {
        mContext = context;
        // Handler() binds to the Looper of the constructing thread. The first getInstance call
        // must therefore run on a thread with a Looper, and every message is handled there.
        mHandler = new InquireSnHandler(this);
    }

    /**
     * 获取单例
     */
    public static InquireSnTaskManager getInstance(@NonNull Context context) {
        // Locking on the class makes concurrent first calls create only one instance.
        synchronized (InquireSnTaskManager.class) {
            if (sInquireSnTaskManager == null) {
                sInquireSnTaskManager = new InquireSnTaskManager(context);
            }

            return sInquireSnTaskManager;
        }
    }

    private void startQuireSnTask(String sn) {
        // 结果由QuireTaskCallBack处理
        if (mConnectionService != null) {
            // mConnectionService is null when the service disconnected between posting and
            // handling the message; then no query is sent and only the pending timeout answers.
            mConnectionService.inquireSnTask(sn, new QuireTaskCallBack());
        }
    }

    private void noExistSnTask() {
        if (mSnTaskListener != null) {
            mSnTaskListener.isHaveSnTask(NOT_EXIST_SN_TASK);
        }
    }

    /**
     * 设置监听
     */
    public void setOnInquireSnTaskListener(OnInquireSnTaskListener listener) {
        mSnTaskListener = listener;
    }

    /**
     * 开始查询
     *
     * @param quireTime 查询等待时间
     */
    public void startQuire(int quireTime) {
        mQuireTime = quireTime;

        bindRemoteService();
    }

    private void bindRemoteService() {
        // An existing connection is reused and the query starts at once. Otherwise any
        // ServiceConnection left from an earlier bind that never connected is released before a
        // new one is made.
        if (mConnectionService != null) {
            queryAppUpgrade();
        } else {
            unBindRemoteService();
            initConnection();
            try {
                // 启动服务
                Intent intent = new Intent(mContext, ConnectionService.class);
                // startService keeps the service running beyond this binding. bindService then
                // delivers the binder to onServiceConnected asynchronously.
                mContext.startService(intent);
                mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "service not found");
            } catch (IllegalArgumentException e1) {
                Log.e(TAG, "service unregistered");
            }
        }
    }

    private void initConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // A binder of another type leaves mConnectionService null. queryAppUpgrade then
                // schedules only the timeout, so the listener gets NOT_EXIST_SN_TASK after
                // mQuireTime.
                if (service instanceof ConnectionService.ServerConnector) {
                    mConnectionService = (ConnectionService.ServerConnector) service;
                }
                queryAppUpgrade();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // mConnection stays set, so the next startQuire unbinds it and binds again.
                mConnectionService = null;
            }
        };
    }

    /**
     * release 释放BindService创建的资源。
     */
    public void unBindRemoteService() {
        if (mConnection != null) {
            try {
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
        }

        // Cleared even when unbindService throws, so the next startQuire always performs a fresh
        // bind.
        mConnectionService = null;
        mConnection = null;
    }

    class QuireTaskCallBack implements ConnectorCallback {
        @Override
        public void onServerResponse(String results) {
            // An empty reply returns before the timeout is removed, so the listener still gets
            // NOT_EXIST_SN_TASK when the delay ends.
            if ((results == null) || results.isEmpty()) {
                Log.e(TAG, "receive empty message from server...");
                return;
            }

            // Any non-empty reply cancels the timeout first, and each branch below then posts its
            // own outcome. A reply that arrives after the timeout has fired still runs, so the
            // listener can then receive a second result.
            mHandler.removeMessages(MSG_NOT_EXIST_SN_TASK);
            try {
                JSONObject resultJson = new JSONObject(results);
                String responseStatus = resultJson.optString("status", EMPTY_STRING);
                // For example, status "succ" with a data object matches regardless of case and
                // posts the data as a string. "Fail", any other value, or a missing status posts
                // NOT_EXIST_SN_TASK at once.
                if ("Succ".equalsIgnoreCase(responseStatus)) {
                    // 解析Json
                    Log.i(TAG, "remote Service enabled");
                    // Missing or non-object data throws, and the catch below reports no task.
                    String response = resultJson.getJSONObject("data").toString();
                    Message message = mHandler.obtainMessage(MSG_REMOTE_ENABLE, response);
                    mHandler.sendMessage(message);
                } else if ("Fail".equalsIgnoreCase(responseStatus)) {
                    // 调用失败的情况
                    JSONObject errorJson = resultJson.optJSONObject("error");

                    // A missing error object yields an empty message in the log.
                    String errorMsg = errorJson == null ? EMPTY_STRING : errorJson.optString("errorMsg");
                    Log.e(TAG, "errorMsg = " + errorMsg);

                    mHandler.sendEmptyMessage(MSG_NOT_EXIST_SN_TASK);
                } else {
                    // 调用失败的情况
                    String errorCode = resultJson.optString("error_code", EMPTY_STRING);
                    Log.e(TAG, "errorCode = " + errorCode);
                    mHandler.sendEmptyMessage(MSG_NOT_EXIST_SN_TASK);
                }
            } catch (JSONException e) {
                Log.e(TAG, "json exception : ");
                mHandler.sendEmptyMessage(MSG_NOT_EXIST_SN_TASK);
            }
        }
    }

    private void parseJson(String response) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(SN_TASK_FILE_NAME, Context.MODE_PRIVATE)
                .edit();
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // reader in this process that is notified below already sees the value.
        editor.putString(SN_TASK_KEY_NAME, response);
        editor.apply();

        if (mSnTaskListener != null) {
            mSnTaskListener.isHaveSnTask(EXIST_SN_TASK);
        }
    }

    private void queryAppUpgrade() {
        if (mConnectionService != null) {
            // The SN is read at query time and handed over through the handler rather than by a
            // direct call.
            Message message = mHandler.obtainMessage(MSG_START_QUIRE_SN_TASK, CommonUtils.getPropSn());
            mHandler.sendMessage(message);
        }

        // This is scheduled even with no connection, in which case it is the only outcome.
        mHandler.sendEmptyMessageDelayed(MSG_NOT_EXIST_SN_TASK, mQuireTime);
    }

    private static class InquireSnHandler extends Handler {
        /**
         * Weak, so the handler alone does not keep the manager alive; once the manager is gone,
         * messages are dropped.
         */
        WeakReference<InquireSnTaskManager> mTaskManager;

        InquireSnHandler(InquireSnTaskManager taskManager) {
            mTaskManager = new WeakReference<>(taskManager);
        }

        @Override
        public void handleMessage(Message msg) {
            InquireSnTaskManager manager = mTaskManager.get();
            if (manager == null) {
                return;
            }

            switch (msg.what) {
                case MSG_START_QUIRE_SN_TASK:
                    manager.startQuireSnTask((String) msg.obj);
                    break;
                case MSG_NOT_EXIST_SN_TASK:
                    manager.noExistSnTask();
                    break;
                case MSG_REMOTE_ENABLE:
                    // A non-String payload is ignored. Because the timeout was already removed,
                    // the listener then gets no result for that reply.
                    if (msg.obj instanceof String) {
                        manager.parseJson((String) msg.obj);
                    }
                    break;

                default:
                    Log.e(TAG, "The message is out of range,do not support the message");
                    break;
            }
        }
    }

    /**
     * 监听查询结果
     */
    public interface OnInquireSnTaskListener {
        /**
         * @param result 判断条码事务结果回调
         */
        void isHaveSnTask(int result);
    }
}
