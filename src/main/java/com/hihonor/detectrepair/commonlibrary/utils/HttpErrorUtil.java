/*
 * Turns a NetError into a small JSON error string holding status "error" and the code from
 * errorCode.getErrorCode().
 */
package com.hihonor.detectrepair.commonlibrary.utils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.connection.NetError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   HTTP工具类
 *
 */
public class HttpErrorUtil {
    private static final String TAG = "HttpErrorUtil";

    private static final String ERROR_STR = "error";

    // 禁止外部构造
    private HttpErrorUtil() {
    }

    /**
     * 错误信息处理
     *
     * @param errorCode 错误码
     * @return 错误信息
     */
    public static String getErrorForJson(NetError errorCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", ERROR_STR);
            jsonObject.put("error_code", errorCode.getErrorCode());
        } catch (JSONException e) {
            Log.e(TAG, "occur json error."
            );

        }
        // Serialized even after a JSONException, so the string then holds only the fields put
        // before the failure.
        return jsonObject.toString();
    }
}
