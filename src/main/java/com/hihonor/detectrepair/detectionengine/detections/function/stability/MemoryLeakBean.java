package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A memory-leak record. From a rule's user-defined JSON (getUserDefined) it holds the rule: event
 * id, period in days, count, how many apps to show, and the limits F1NAME, DEVICE_TOTAL_MEM,
 * MEM_FOOTPRINT_RATIO; from a leak event's parameters (JSONObject constructor) it holds the
 * event's PNAME, F1NAME, DEVICE_TOTAL_MEM and MEM_FOOTPRINT_RATIO.
 */
public class MemoryLeakBean {
    private static final String TAG = "MemoryLeakBean";

    private static final String KEY_EVENT_ID = "EventId";

    private static final String KEY_PERIOD = "Period";

    private static final String KEY_COUNT = "Count";

    private static final String KEY_SHOW_COUNT = "ShowCount";

    private static final String KEY_F1NAME = "F1NAME";

    private static final String KEY_DEVICE_TOTAL_MEM = "DEVICE_TOTAL_MEM";

    private static final String KEY_MEM_FOOTPRINT_RATIO = "MEM_FOOTPRINT_RATIO";

    private static final String KEY_PNAME = "PNAME";

    private static final int DEFAULT_SHOW_COUNT = 5;

    private String mEventId = "";

    private int mPeriod;

    private int mCount;

    private int mShowCount = DEFAULT_SHOW_COUNT;

    private String mF1name = "";

    private long mDeviceTotalMem;

    private double mMemFootprintRatio;

    private String mPName = "";

    /**
     * Constructor of an empty bean.
     */
    public MemoryLeakBean() {
    }

    /**
     * Constructor from a leak event's parameters.
     *
     * @param eventParams the event's parameters
     */
    public MemoryLeakBean(JSONObject eventParams) {
        mPName = eventParams.optString(KEY_PNAME);
        readLimits(eventParams);
    }

    /**
     * Read a rule from its user-defined JSON.
     *
     * @param json the user-defined JSON of the rule
     * @return the rule, empty when the JSON is not valid
     */
    public Optional<MemoryLeakBean> getUserDefined(String json) {
        try {
            JSONObject rule = new JSONObject(json);
            MemoryLeakBean bean = new MemoryLeakBean();
            bean.mEventId = rule.getString(KEY_EVENT_ID);
            bean.mPeriod = rule.optInt(KEY_PERIOD);
            bean.mCount = rule.optInt(KEY_COUNT);
            bean.mShowCount = rule.optInt(KEY_SHOW_COUNT, DEFAULT_SHOW_COUNT);
            bean.readLimits(rule);
            return Optional.of(bean);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "memory leak rule is not valid");
            return Optional.empty();
        }
    }

    private void readLimits(JSONObject json) {
        mF1name = json.optString(KEY_F1NAME);
        mDeviceTotalMem = json.optLong(KEY_DEVICE_TOTAL_MEM);
        mMemFootprintRatio = json.optDouble(KEY_MEM_FOOTPRINT_RATIO, 0);
    }

    public String getEventId() {
        return mEventId;
    }

    public int getPeriod() {
        return mPeriod;
    }

    public int getCount() {
        return mCount;
    }

    public int getShowCount() {
        return mShowCount;
    }

    public String getF1name() {
        return mF1name;
    }

    public long getDeviceTotalMem() {
        return mDeviceTotalMem;
    }

    public double getMemFootprintRatio() {
        return mMemFootprintRatio;
    }

    public String getPName() {
        return mPName;
    }
}
