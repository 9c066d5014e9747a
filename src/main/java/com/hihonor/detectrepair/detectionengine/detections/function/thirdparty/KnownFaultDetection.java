package com.hihonor.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.connection.ConnectionParamsEx;
import com.hihonor.detectrepair.commonlibrary.connection.HttpCallBack;
import com.hihonor.detectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.hihonor.detectrepair.commonlibrary.connection.NetError;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.FileDownloadUtils;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Known faults of installed apps, asked of the server (third data method). The request names the
 * device model and the apps with their versions ("apps": [{"packageName", "ver"}]); the server
 * answers {"status":"Succ","data":{"apps":[{"packageName", "result_content"}]}} with the apps that
 * have a known fault in that version and its text. Without a package every installed third-party
 * app is asked about.
 */
public class KnownFaultDetection {
    private static final String TAG = "KnownFaultDetection";

    private static final String FAULT_ID_KNOWN_FAULT = "847001030";

    private static final String ADVICE_ID_KNOWN_FAULT = "547001030";

    private static final int RESULT_NET_ERROR = -1;

    private static final int RESULT_OK = 0;

    private static final int RESULT_FAULT = 1;

    private static final int DEFAULT_SIZE = 4;

    private Context mContext;

    private int mDetectFlag;

    private String mModule;

    private String mPackageName;

    private int mResult = RESULT_NET_ERROR;

    /**
     * Constructor.
     *
     * @param context context
     * @param detectFlag 0: self detection, others: operation detection
     * @param module module the results are saved under
     * @param packageName the app to ask about, null for all third-party apps
     */
    public KnownFaultDetection(Context context, int detectFlag, String module, String packageName) {
        mContext = context;
        mDetectFlag = detectFlag;
        mModule = module;
        mPackageName = packageName;
    }

    /**
     * Ask the server synchronously; must not run on the main thread.
     *
     * @return -1 server not reachable or bad answer, 0 no known fault, 1 known faults found
     */
    public int startDetection() {
        Map<String, String> params = new LinkedHashMap<>(DEFAULT_SIZE);
        params.put(ConnectionParamsEx.KEY_DEVICE_MODEL, Build.MODEL);
        params.put(ConnectionParamsEx.KEY_APPS, getAppsJson().toString());
        try {
            String body = new FileDownloadUtils().params2URLWithEncode(params);
            new HttpsNetworkConnector(mContext).syncFaultTree(ConnectionParamsEx.METHOD_GET_THIRD_DATA,
                ConnectionParamsEx.TYPE_POST, body, new HttpCallBack() {
                    @Override
                    public void succ(String msg) {
                        handleReply(msg);
                    }

                    @Override
                    public void fail(NetError netError) {
                        Log.e(TAG, "known fault query failed");
                        mResult = RESULT_NET_ERROR;
                    }
                });
        } catch (UnsupportedEncodingException | SocketTimeoutException e) {
            Log.e(TAG, "known fault query not sent");
            mResult = RESULT_NET_ERROR;
        }
        // The single-app check (a package given) folds this result into its own item result.
        if (mPackageName == null) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
        }
        return mResult;
    }

    private JSONArray getAppsJson() {
        JSONArray apps = new JSONArray();
        PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> packages = new ArrayList<>();
        if (mPackageName != null) {
            try {
                packages.add(pm.getPackageInfo(mPackageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "package not found");
            }
        } else {
            for (PackageInfo info : pm.getInstalledPackages(0)) {
                if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    packages.add(info);
                }
            }
        }
        try {
            for (PackageInfo info : packages) {
                apps.put(new JSONObject().put(ConnectionParamsEx.KEY_PACKAGE_NAME, info.packageName)
                    .put(ConnectionParamsEx.KEY_VER, info.versionName == null ? "" : info.versionName));
            }
        } catch (JSONException e) {
            Log.e(TAG, "apps json error");
        }
        return apps;
    }

    private void handleReply(String reply) {
        try {
            JSONObject json = new JSONObject(reply);
            JSONObject data = json.optJSONObject(ConnectionParamsEx.KEY_DATA);
            if (!ConnectionParamsEx.STAT_SUCC.equalsIgnoreCase(json.optString(ConnectionParamsEx.KEY_STATUS))
                || data == null) {
                Log.e(TAG, "server answered no data");
                mResult = RESULT_NET_ERROR;
                return;
            }
            JSONArray faultApps = data.optJSONArray(ConnectionParamsEx.KEY_APPS);
            mResult = RESULT_OK;
            for (int i = 0; faultApps != null && i < faultApps.length(); i++) {
                JSONObject app = faultApps.getJSONObject(i);
                String pkg = app.optString(ConnectionParamsEx.KEY_PACKAGE_NAME);
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }
                List<String> faultExtras = new ArrayList<>(2);
                faultExtras.add(Utils.getProgramNameByPackageName(mContext, pkg));
                faultExtras.add(app.optString(ConnectionParamsEx.KEY_RESULT_CONTENT));
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra(mModule, FAULT_ID_KNOWN_FAULT, faultExtras, 1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(mModule, FAULT_ID_KNOWN_FAULT, ADVICE_ID_KNOWN_FAULT, 1);
                mResult = RESULT_FAULT;
            }
        } catch (JSONException e) {
            Log.e(TAG, "server answer is not json");
            mResult = RESULT_NET_ERROR;
        }
    }

    /**
     * get the result
     *
     * @return -1 server not reachable, 0 no known fault, 1 known faults found
     */
    public int getResult() {
        return mResult;
    }
}
