/*
 * Builds a battery peak-capacity record from a fault-tree Event. It parses the event's occurrence
 * time from a "yyyy-MM-dd HH:mm:ss" string into a long, and reads the TrigCond and USERSET
 * integers from the event's parameter JSON. Any value that is missing keeps its default, which is
 * 0 for the time and -1 for the integers.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.battery.model;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.faulttree.Event;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class PeakCapacityRecord {
    private static final String JSON_KEY_TRIG_COND = "TrigCond";

    private static final String JSON_KEY_USER_SET = "USERSET";

    private static final String TAG = "PeakCapacityRecord";

    /**
     * Stays 0 when the event is null or has no occurrence time.
     */
    private long mOccurrenceTime = 0;

    private int mTrigCond = -1;

    private int mUserSet = -1;

    public PeakCapacityRecord(Event peakCapacityEvent) {
        if (peakCapacityEvent == null) {
            return;
        }
        if (!NullUtil.isNull(peakCapacityEvent.getOccurrenceTime())) {
            mOccurrenceTime = DateUtil.dateStr2Lng(peakCapacityEvent.getOccurrenceTime(),
                    "yyyy-MM-dd HH:mm:ss");
        }
        Optional<JSONObject> optionalJsonObject = peakCapacityEvent.getParamJson();
        // The time is already stored at this point, so a record can carry a valid time while both
        // integers remain -1.
        if (!optionalJsonObject.isPresent()) {
            return;
        }
        JSONObject jsonObject = optionalJsonObject.get();
        mTrigCond = getJsonInt(jsonObject, JSON_KEY_TRIG_COND);
        mUserSet = getJsonInt(jsonObject, JSON_KEY_USER_SET);
    }

    /**
     * Returns -1 when the object or key is null, the key is absent, or getInt throws on a
     * non-numeric value, so callers cannot tell these cases apart.
     */
    private int getJsonInt(JSONObject jsonObject, String key) {
        if (jsonObject != null) {
            if (NullUtil.isNull(key)) {
                return -1;
            }
            try {
                if (jsonObject.has(key)) {
                    return jsonObject.getInt(key);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getJson Exception");
            }
        }
        return -1;

    }

    public long getOccurrenceTime() {
        return mOccurrenceTime;
    }

    public int getTrigCond() {
        return mTrigCond;
    }

    public int getUserSet() {
        return mUserSet;
    }

}
