package com.hihonor.detectrepair.utils;

import com.hihonor.detectrepair.commonlibrary.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON helpers.
 */
public class JsonUtil {
    private static final String TAG = "JsonUtil";

    private JsonUtil() {
    }

    /**
     * Parse a flat JSON object into a map of its keys to their values as text.
     *
     * @param json the JSON text
     * @return the map, empty when the text is not a JSON object; never null
     */
    public static Map<String, String> parseJson(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "parse json failed");
        }
        return map;
    }
}
