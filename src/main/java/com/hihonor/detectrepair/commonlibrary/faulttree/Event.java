/*
 * Holds one recorded event: its ID, its occurrence time and an extension parameter kept as a raw
 * string, which getParamJson parses into JSON on demand.
 */
package com.hihonor.detectrepair.commonlibrary.faulttree;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件类.
 */
public class Event {
    private static final String TAG = Event.class.getSimpleName();
    private int mEventId;
    private String mOccurrenceTime;
    private String mParam;

    /**
     * Event constructor.
     *
     * @param eventId        事件ID
     * @param occurrenceTime 发生时间
     * @param param          扩展参数
     */
    public Event(int eventId, @NonNull String occurrenceTime, @NonNull String param) {
        // The arguments are stored as given. The setters carry no null annotation, so mParam may
        // later be null, and getParamJson treats null like an empty string.
        mEventId = eventId;
        mOccurrenceTime = occurrenceTime;
        mParam = param;
    }

    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int eventId) {
        mEventId = eventId;
    }

    public String getOccurrenceTime() {
        return mOccurrenceTime;
    }

    public void setOccurrenceTime(String occurrenceTime) {
        mOccurrenceTime = occurrenceTime;
    }

    public String getParam() {
        return mParam;
    }

    public void setParam(String param) {
        mParam = param;
    }

    /**
     * 返回Json类型的参数.
     *
     * @return Json类型的参数
     */
    public Optional<JSONObject> getParamJson() {
        if (TextUtils.isEmpty(mParam)) {
            return Optional.empty();
        }

        // Each call parses a fresh JSONObject. Malformed JSON is only logged and leaves param
        // null, so callers get an empty Optional for both an empty and an unparsable parameter.
        JSONObject param = null;
        try {
            param = new JSONObject(mParam);
        } catch (JSONException e) {
            Log.e(TAG, "json error.");
        }
        return Optional.ofNullable(param);
    }
}
