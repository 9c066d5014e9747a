package com.hihonor.detectrepair.records;

import com.hihonor.detectrepair.commonlibrary.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 检测项记录: one detection item of a list, its name, its type (automatic or manual) and the
 * status of its last result (a ResultRecord status, -1 while not detected).
 */
public class DetectionRecord implements Serializable {
    /**
     * Type of an item the automatic tab runs.
     */
    public static final String TYPE_AUTO = "auto";

    /**
     * Type of an interactive item of the manual tab.
     */
    public static final String TYPE_MANUAL = "manual";

    private static final long serialVersionUID = 1L;

    private static final String TAG = "DetectionRecord";

    private static final int STATUS_UNDETECT = -1;

    private final String mName;

    private final String mType;

    private int mStatus = STATUS_UNDETECT;

    /**
     * Constructor
     *
     * @param name the item name
     * @param type the item type, TYPE_AUTO or TYPE_MANUAL
     */
    public DetectionRecord(String name, String type) {
        mName = name;
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * The record as a JSON text: {"name": ..., "type": ..., "status": ...}
     *
     * @return the JSON text
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", mName);
            json.put("type", mType);
            json.put("status", mStatus);
        } catch (JSONException e) {
            Log.e(TAG, "record to json failed");
        }
        return json.toString();
    }
}
