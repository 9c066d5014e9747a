package com.hihonor.detectrepair.commonlibrary.connection;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.hihonor.detectrepair.commonlibrary.utils.HttpErrorUtil;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local bound service that talks to the fault-check server. Its binder, ServerConnector, sends one
 * request per call on the service's worker thread and hands the JSON reply to the caller's
 * ConnectorCallback on that thread.
 */
public class ConnectionService extends Service {
    private static final String TAG = "ConnectionService";

    private static final int DEFAULT_MAP_SIZE = 8;

    private static final String KEY_VERIFY_CODE = "verifyCode";

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private final ServerConnector mServerConnector = new ServerConnector();

    private HttpsNetworkConnector mNetworkConnector;

    @Override
    public void onCreate() {
        super.onCreate();
        mNetworkConnector = new HttpsNetworkConnector(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServerConnector;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }

    private void post(String method, Map<String, String> params, ConnectorCallback callback) {
        mExecutor.execute(() -> {
            HttpCallBack httpCallBack = new HttpCallBack() {
                @Override
                public void succ(String msg) {
                    Log.i(TAG, method + " answered");
                    if (callback != null) {
                        callback.onServerResponse(msg);
                    }
                }

                @Override
                public void fail(NetError msg) {
                    Log.e(TAG, method + " failed: " + msg);
                    if (callback != null) {
                        callback.onServerResponse(HttpErrorUtil.getErrorForJson(msg));
                    }
                }
            };
            try {
                mNetworkConnector.syncUpload(method, params, httpCallBack);
            } catch (SocketTimeoutException e) {
                NetError error = new NetError();
                error.setErrorCode(ConnectionParamsEx.HTTP_ERROR_CON_NET_FAIL);
                error.setMsg("timeout");
                httpCallBack.fail(error);
            }
        });
    }

    private static Map<String, String> newParams(String transId) {
        Map<String, String> params = new HashMap<>(DEFAULT_MAP_SIZE);
        params.put(ConnectionParamsEx.KEY_TRANS_ID, transId);
        return params;
    }

    /**
     * Binder handed to the clients of the service. Every callback may be null.
     */
    public class ServerConnector extends Binder {
        /**
         * Ask whether the server holds a task for a serial number (/faultcheck/getTask). The reply
         * is {"status":"Succ","data":{...}} or {"status":"Fail","error":{...}}.
         *
         * @param sn serial number of the device
         * @param callback receives the reply
         */
        public void inquireSnTask(String sn, ConnectorCallback callback) {
            Map<String, String> params = new HashMap<>(DEFAULT_MAP_SIZE);
            params.put(ConnectionParamsEx.KEY_SN_NEW, sn);
            post(ConnectionParamsEx.METHOD_GET_TASK, params, callback);
        }

        /**
         * Report the outcome of opening the log switch (/faultcheck/setOpenSwitchSucc).
         *
         * @param transId transaction id
         * @param result 0 or -10 opened, 1 failed
         * @param reason failure reason code
         * @param callback receives the reply
         */
        public void notifyOpenSwitchSucceed(String transId, int result, int reason, ConnectorCallback callback) {
            Map<String, String> params = newParams(transId);
            params.put(ConnectionParamsEx.KEY_RESULT, String.valueOf(result));
            params.put(ConnectionParamsEx.KEY_REASON, String.valueOf(reason));
            post(ConnectionParamsEx.METHOD_SET_OPEN_SWITCH, params, callback);
        }

        /**
         * Report the outcome of a log capture (/faultcheck/setCatchLogSucc).
         *
         * @param transId transaction id
         * @param result 1 captured, 0 failed
         * @param reason failure reason code
         * @param callback receives the reply
         */
        public void uploadCatchLogStatus(String transId, int result, int reason, ConnectorCallback callback) {
            Map<String, String> params = newParams(transId);
            params.put(ConnectionParamsEx.KEY_RESULT, String.valueOf(result));
            params.put(ConnectionParamsEx.KEY_REASON, String.valueOf(reason));
            post(ConnectionParamsEx.METHOD_CATCH_LOG_SUCC, params, callback);
        }

        /**
         * Report how the user chose to upload the log (/faultcheck/setUploadType).
         *
         * @param transId transaction id
         * @param type 1 until Wi-Fi, 2 now on mobile data, 3 now on Wi-Fi
         * @param callback receives the reply
         */
        public void uploadFeedbackLogType(String transId, int type, ConnectorCallback callback) {
            Map<String, String> params = newParams(transId);
            params.put(ConnectionParamsEx.KEY_TYPE, String.valueOf(type));
            post(ConnectionParamsEx.METHOD_FEEDBACK_LOG_TYPE, params, callback);
        }

        /**
         * Report the upload of a log file (/faultcheck/uploadOpenSwitchLogSucc).
         *
         * @param transId transaction id
         * @param fileName name of the log file
         * @param extras "result" and "reason" codes
         * @param callback receives the reply
         */
        public void uploadOpenSwitchLogSucc(String transId, String fileName, Map<String, Integer> extras,
            ConnectorCallback callback) {
            Map<String, String> params = newParams(transId);
            params.put(ConnectionParamsEx.KEY_FILE_NAME, fileName);
            if (extras != null) {
                for (Map.Entry<String, Integer> entry : extras.entrySet()) {
                    params.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            post(ConnectionParamsEx.METHOD_UPLOAD_LOG_SUCC, params, callback);
        }

        /**
         * Ask for the remote task a verify code stands for (/faultcheck/getDetectionByCode). The
         * reply is {"status":"Succ","data":{task}} or {"status":"Fail","error":{...}}.
         *
         * @param verifyCode the verify code the user received
         * @param callback receives the reply
         */
        public void getDetectionByCode(String verifyCode, ConnectorCallback callback) {
            Map<String, String> params = new HashMap<>(DEFAULT_MAP_SIZE);
            params.put(KEY_VERIFY_CODE, verifyCode);
            post(ConnectionParamsEx.METHOD_GET_DETECTION_BY_CODE, params, callback);
        }

        /**
         * Report the results of a remote detection (/faultcheck/setDetectionResult).
         *
         * @param transId transaction id
         * @param results the result file content
         * @param callback receives the reply
         */
        public void setDetectionResult(String transId, String results, ConnectorCallback callback) {
            Map<String, String> params = newParams(transId);
            params.put(ConnectionParamsEx.KEY_DETECT_RESULT, results);
            post(ConnectionParamsEx.METHOD_SET_DETECTION_RESULT, params, callback);
        }

        /**
         * Report the progress of a remote detection (/faultcheck/setFaultCheckSchedule).
         *
         * @param transId transaction id
         * @param schedule the progress, {"detectDiagnose":..,"completedDiagnose":..}
         * @param callback receives the reply
         */
        public void setFaultCheckSchedule(String transId, String schedule, ConnectorCallback callback) {
            Map<String, String> params = newParams(transId);
            params.put(ConnectionParamsEx.DETE_SCHEDULE, schedule);
            post(ConnectionParamsEx.METHOD_SET_CHECK_SCHEDULE_RESULT, params, callback);
        }

        /**
         * Report the results of a remote repair task (/faultcheck/setRepairResult).
         *
         * @param transId transaction id
         * @param results the repair results, a JSON array
         * @param callback receives the reply
         */
        public void setRepairResult(String transId, String results, ConnectorCallback callback) {
            Map<String, String> params = newParams(transId);
            params.put(ConnectionParamsEx.KEY_REPAIR_RESULT, results);
            post(ConnectionParamsEx.METHOD_SET_REPAIR_RESULT, params, callback);
        }

        /**
         * Tell the server the log switch task is closed (/faultcheck/closeOpenSwitchTask).
         *
         * @param transId transaction id
         * @param callback receives the reply
         */
        public void closeSwitchTask(String transId, ConnectorCallback callback) {
            post(ConnectionParamsEx.METHOD_SET_CLOSE_SWITCH, newParams(transId), callback);
        }
    }
}
