/*
 * Holds one security chip event as its occurrence time, category and error code, which
 * SecurityChipDetection filters and sorts. The Event constructor parses the time string and reads
 * CATEGORY and ERRCODE from the event's parameter JSON; any value it cannot get keeps a default (0
 * for time, -1 for the others) that SecurityChipDetection.isRecordInvalid rejects. The three-value
 * constructor sets the fields directly.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.securitychip.model;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.faulttree.Event;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * security chip record model
 *
 */
public class SecurityChipRecord {
    private static final String TAG = "SecurityChipRecord";

    private static final String JSON_KEY_CATEGORY = "CATEGORY";

    private static final String JSON_KEY_ERROR_CODE = "ERRCODE";

    private long mOccurrenceTime = 0L;

    private int mCategory = -1;

    private long mErrorCode = -1L;

    private JSONObject mJsonObject;

    public SecurityChipRecord(long occurrenceTime, int category, long errorCode) {
        mOccurrenceTime = occurrenceTime;
        mCategory = category;
        mErrorCode = errorCode;
    }

    public SecurityChipRecord(Event event) {
        if (event == null) {
            // A null event keeps every default, so the record is later rejected as invalid.
            return;
        }
        if (!NullUtil.isNull(event.getOccurrenceTime())) {
            // The time string is parsed with the same pattern the detection uses for its queries.
            mOccurrenceTime = DateUtil.dateStr2Lng(event.getOccurrenceTime(), "yyyy-MM-dd HH:mm:ss");
        }
        mJsonObject = event.getParamJson().orElse(null);
        // The long is narrowed to int, keeping only its low 32 bits.
        mCategory = (int) getJsonLong(mJsonObject, JSON_KEY_CATEGORY);
        mErrorCode = getJsonLong(mJsonObject, JSON_KEY_ERROR_CODE);
    }

    /**
     * Returns -1 when the JSON is null, the key is empty or absent, or getLong throws, for example
     * on a non-numeric string.
     */
    private long getJsonLong(JSONObject jsonObject, String key) {
        if (jsonObject != null && !NullUtil.isNull(key)) {
            try {
                if (jsonObject.has(key)) {
                    return jsonObject.getLong(key);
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

    public int getCategory() {
        return mCategory;
    }

    public long getErrorCode() {
        return mErrorCode;
    }
}
