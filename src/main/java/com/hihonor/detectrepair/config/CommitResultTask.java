/*
 * Turns a CommitResultEntity into a map of request parameters and sends it with
 * HttpsNetworkConnector.syncUpload on one background thread shared by all instances. The caller
 * returns at once; success, failure and a socket timeout are only logged and nothing is reported
 * back.
 */
package com.hihonor.detectrepair.config;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.connection.ConnectionParamsEx;
import com.hihonor.detectrepair.commonlibrary.connection.HttpCallBack;
import com.hihonor.detectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.hihonor.detectrepair.commonlibrary.connection.NetError;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads a detection result to /faultcheck/setDetectionResult off the main thread. Fire and
 * forget: the outcome is only logged.
 */
public class CommitResultTask {
    private static final String TAG = "CommitResultTask";

    private static final int DEFAULT_MAP_SIZE = 16;

    /**
     * Static single-thread executor: uploads from every instance run one at a time, in the order
     * they were submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final HttpsNetworkConnector mNetworkConnector;

    /**
     * Constructor.
     *
     * @param context context
     */
    public CommitResultTask(Context context) {
        mNetworkConnector = new HttpsNetworkConnector(context);
    }

    /**
     * Upload the result on a worker thread; the file at its file path, if any, goes with it.
     *
     * @param entity the result
     */
    public void commitResultUpload(CommitResultEntity entity) {
        // The map is filled on the caller's thread, so entity must not be null; fields left null
        // go in as null values, which HashMap allows.
        Map<String, String> params = new HashMap<>(DEFAULT_MAP_SIZE);
        params.put(ConnectionParamsEx.KEY_TRANSACTION_ID, entity.getTransId());
        params.put(ConnectionParamsEx.KEY_TYPE, entity.getType());
        params.put(ConnectionParamsEx.KEY_OPERATE, entity.getOperate());
        params.put(ConnectionParamsEx.KEY_TAG_NEW, entity.getTag());
        params.put(ConnectionParamsEx.KEY_USERADVICE_NEW, entity.getUseradvice());
        params.put(ConnectionParamsEx.KEY_DETECTION_START_DATE, entity.getDetectionStartDate());
        params.put(ConnectionParamsEx.KEY_DETECTION_END_DATE, entity.getDetectionEndDate());
        params.put(ConnectionParamsEx.KEY_FILE_NAME, entity.getFileName());
        params.put(ConnectionParamsEx.KEY_FILE_PATH, entity.getFilePath());
        // The blocking syncUpload runs on the executor thread, keeping the network call off the
        // caller's thread.
        EXECUTOR.execute(() -> {
            try {
                mNetworkConnector.syncUpload(ConnectionParamsEx.METHOD_SET_DETECTION_RESULT, params,
                    new HttpCallBack() {
                        @Override
                        public void succ(String msg) {
                            Log.i(TAG, "detect result uploaded: " + msg);
                        }

                        @Override
                        public void fail(NetError msg) {
                            Log.e(TAG, "detect result upload failed: " + msg);
                        }
                    });
            } catch (SocketTimeoutException e) {
                // A timeout is logged and dropped; the upload is not tried again.
                Log.e(TAG, "detect result upload timed out");
            }
        });
    }
}
