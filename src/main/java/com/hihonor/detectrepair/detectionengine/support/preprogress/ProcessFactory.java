/*
 * Turns a JSON pre-processing string into a Preprogress step. The result is a LanguageProcess when
 * the object carries non-empty "language" and "country" values and a NoProcess otherwise, so each
 * return path hands the caller a new, non-null step.
 */
package com.hihonor.detectrepair.detectionengine.support.preprogress;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessFactory {

    private static final String TAG = "ProcessFactory";

    private static final String LANGUAGE = "language";

    private static final String COUNTRY = "country";

    private static final String EMPTY = "";

    private ProcessFactory() {

    }

    public static Preprogress getProcess(String preprogressStr, Context context) {
        if (preprogressStr == null || preprogressStr.equals(EMPTY)) {
            return new NoProcess();
        }
        JSONObject jsonObject = null;
        // Malformed JSON is only logged: jsonObject stays null, and the check below falls back to
        // NoProcess instead of throwing.
        try {
            jsonObject = new JSONObject(preprogressStr);
        } catch (JSONException e) {
            Log.e(TAG, "create json error");
        }
        if (jsonObject == null) {
            return new NoProcess();
        }
        // optString yields "" for an absent key, so {"language":"en"} with no country passes the
        // language check and then returns NoProcess at the country check.
        String language = jsonObject.optString(LANGUAGE);
        String country = jsonObject.optString(COUNTRY);
        if (language.equals(EMPTY)) {
            return new NoProcess();
        }
        if (country.equals(EMPTY)) {
            return new NoProcess();
        }
        return new LanguageProcess(context, language, country);
    }

}
