package com.hihonor.detectrepair.commonlibrary.utils;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.connection.ConnectionParamsEx;
import com.hihonor.detectrepair.commonlibrary.connection.HttpCallBack;
import com.hihonor.detectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.hihonor.detectrepair.commonlibrary.connection.NetError;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the app store, whose address is configured under "appStoreUrl", for the published
 * information of an app.
 */
public class AppStoreInfoUtils {
    /**
     * Key of the app store address in the url config.
     */
    public static final String KEY_APP_STORE_URL = "appStoreUrl";

    private static final String TAG = "AppStoreInfoUtils";

    private static final int DEFAULT_SIZE = 4;

    private AppStoreInfoUtils() {
    }

    /**
     * Query the app store synchronously on the caller's thread, which must not be the main thread.
     * The store answers {"status":"Succ","data":{"name":...,"version":...}}; succ receives the data
     * object as text, and any other answer or a failed request ends in fail.
     *
     * @param context context
     * @param packageName package of the app
     * @param callBack receives the app information
     */
    public static void syncQueryInfoFromAppStore(Context context, String packageName, HttpCallBack callBack) {
        Map<String, String> params = new LinkedHashMap<>(DEFAULT_SIZE);
        params.put(ConnectionParamsEx.KEY_METHOD, ConnectionParamsEx.METHOD_APP_STORE_AOGW);
        params.put(ConnectionParamsEx.KEY_SPID_AOGW, ConnectionParamsEx.VALUE_SPID_AOGW);
        params.put(ConnectionParamsEx.KEY_PACKAGE_NAME, packageName);
        NetError error = new NetError();
        try {
            String body = new FileDownloadUtils().params2URLWithEncode(params);
            new HttpsNetworkConnector(context).syncFaultTree(UrlConfigUtils.getUrlFromAssetsByKey(KEY_APP_STORE_URL),
                ConnectionParamsEx.TYPE_POST, body, new HttpCallBack() {
                    @Override
                    public void succ(String msg) {
                        handleReply(msg, callBack);
                    }

                    @Override
                    public void fail(NetError netError) {
                        callBack.fail(netError);
                    }
                });
            return;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "unsupported encoding");
            error.setErrorCode(ConnectionParamsEx.HTTP_ERROR_URL);
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "app store timed out");
            error.setErrorCode(ConnectionParamsEx.HTTP_ERROR_CON_NET_FAIL);
        }
        callBack.fail(error);
    }

    private static void handleReply(String reply, HttpCallBack callBack) {
        try {
            JSONObject json = new JSONObject(reply);
            JSONObject data = json.optJSONObject(ConnectionParamsEx.KEY_DATA);
            if (ConnectionParamsEx.STAT_SUCC.equalsIgnoreCase(json.optString(ConnectionParamsEx.KEY_STATUS))
                && data != null) {
                callBack.succ(data.toString());
                return;
            }
        } catch (JSONException e) {
            Log.e(TAG, "app store answer is not json");
        }
        NetError error = new NetError();
        error.setErrorCode(ConnectionParamsEx.HTTP_ERROR_IO);
        error.setMsg(reply);
        callBack.fail(error);
    }
}
