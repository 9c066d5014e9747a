package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which field of a stability event's parameters names its subject (the app, process or module that
 * failed), per event id, so that events can be counted per subject.
 */
public final class FaultTimesList {
    private static final String TAG = "FaultTimesList";

    private static final String PNAME = "PNAME";

    private static final String PROCESS_NAME = "PROCESS_NAME";

    private static final String MODULE = "MODULE";

    /**
     * Subject fields of events of unlisted ids, tried in this order.
     */
    private static final List<String> DEFAULT_KEYS = Arrays.asList(PNAME, PROCESS_NAME, MODULE);

    private static final Map<Integer, List<String>> EVENT_KEYS = new HashMap<>();

    static {
        // app crash and app no response
        EVENT_KEYS.put(901001001, Collections.singletonList(PNAME));
        EVENT_KEYS.put(901001002, Collections.singletonList(PNAME));
    }

    private FaultTimesList() {
    }

    /**
     * whether an event of the history is one of the subject's
     *
     * @param eventId the event id
     * @param param the subject, e.g. a package name
     * @param paramJson the event's parameters as JSON
     * @return true when the event's subject field equals param
     */
    public static boolean isQueryStabilityEventOk(int eventId, String param, String paramJson) {
        if (param == null || paramJson == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(paramJson);
            for (String key : EVENT_KEYS.getOrDefault(eventId, DEFAULT_KEYS)) {
                if (param.equals(json.optString(key))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "event params are not json");
        }
        return false;
    }
}
