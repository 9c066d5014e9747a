package com.hihonor.detectrepair.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.detectrepair.records.DetectionRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The detection report exchanged with the phone assistant: a JSON object with the arrays
 * "normal", "abnormal", "undetect" (record JSON texts) and "abnormal_result" (result JSON texts).
 */
public class PhoneAssistantUtil {
    private static final String TAG = "PhoneAssistantUtil";

    private static final String[] RECORD_KEYS = {"normal", "abnormal", "undetect"};

    private static final String RESULT_KEY = "abnormal_result";

    private static final String HOME_URI = "honorphoneservice://externalapp/service";

    private PhoneAssistantUtil() {
    }

    /**
     * The detection records of a report.
     *
     * @param json the report
     * @return the records, null when the report can't be read
     */
    public static ArrayList<DetectionRecord> getRecordFormPhoneAssistant(String json) {
        if (json == null) {
            return null;
        }
        ArrayList<DetectionRecord> records = new ArrayList<>();
        try {
            JSONObject report = new JSONObject(json);
            for (String key : RECORD_KEYS) {
                JSONArray array = report.optJSONArray(key);
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = new JSONObject(array.getString(i));
                    DetectionRecord record = new DetectionRecord(item.optString("name"), item.optString("type"));
                    record.setStatus(item.optInt("status", -1));
                    records.add(record);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "parse records failed");
            return null;
        }
        return records;
    }

    /**
     * The abnormal results of a report.
     *
     * @param json the report
     * @return the results, null when the report can't be read
     */
    public static List<SelfDetectResult> getResultFormPhoneAssistant(String json) {
        if (json == null) {
            return null;
        }
        List<SelfDetectResult> results = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).optJSONArray(RESULT_KEY);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = new JSONObject(array.getString(i));
                SelfDetectResult result = new SelfDetectResult(item.optString("handleType"),
                        item.optString("handleAction"), item.optString("clickMore"), item.optString("faultId"));
                result.setSelfDetectResultData(item.optString("adviceId"), toList(item.optJSONArray("repairIds")),
                        toList(item.optJSONArray("faultExtra")), toList(item.optJSONArray("adviceExtra")));
                results.add(result);
            }
        } catch (JSONException e) {
            Log.e(TAG, "parse results failed");
            return null;
        }
        return results;
    }

    /**
     * Back to the home page of the phone assistant, closing the activity.
     *
     * @param activity the current activity
     */
    public static void homeClick(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HOME_URI));
        try {
            if (Utils.hasSystemActivity(activity, intent)) {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "phone assistant home not found");
        }
        activity.finish();
    }

    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
