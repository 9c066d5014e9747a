/*
 * Builds the small JSON strings that repair items return as their result. The success form holds
 * only the result key, while the fail or unsupport form holds both result and code, for example
 * {"result":"fail","code":"…"}. Both methods start from an empty JSONObject and always return its
 * serialized text.
 */
package com.hihonor.remoterepair.repairutil;

import com.hihonor.detectrepair.commonlibrary.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修复结果转json：{"result":"succ|fail|unsupport","code":"错误码"}
 */
public class RepairResultToJsonUtil {
    /**
     * 修复成功
     */
    public static final String RESULT_SUCC = "succ";

    /**
     * 修复失败
     */
    public static final String RESULT_FAIL = "fail";

    private static final String TAG = "RepairResultToJsonUtil";

    private static final String KEY_RESULT = "result";

    private static final String KEY_CODE = "code";

    private RepairResultToJsonUtil() {
    }

    /**
     * 修复失败或不支持的结果
     *
     * @param result "fail" 或 "unsupport"
     * @param code 错误码
     * @return 结果json
     */
    public static String writeFailOrUnsupportResultToJson(String result, String code) {
        JSONObject json = new JSONObject();
        // If a put throws, the error is only logged and whatever keys were already added are still
        // serialized, so the caller always gets a string. With org.json, a null code removes the
        // key rather than storing null, so the output then holds only result.
        try {
            json.put(KEY_RESULT, result);
            json.put(KEY_CODE, code);
        } catch (JSONException e) {
            Log.e(TAG, "write result failed");
        }
        return json.toString();
    }

    /**
     * 修复成功的结果
     *
     * @return 结果json
     */
    public static String writeSuccessResultToJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_RESULT, RESULT_SUCC);
        } catch (JSONException e) {
            Log.e(TAG, "write result failed");
        }
        return json.toString();
    }
}
