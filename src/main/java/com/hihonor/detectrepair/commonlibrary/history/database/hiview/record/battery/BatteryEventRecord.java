/*
 * Holds the four values of one battery record, read once from a JSON object using the key names
 * defined in BatteryUtil. The values are exposed only through getters.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.hiview.record.battery;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A single record about battery
 *
 */
public class BatteryEventRecord {
    private int mBatCap;

    private int mCapFcc;

    private int mChCyc;

    /**
     * Date-time text that BatteryUtil uses both as the key for removing duplicates and as the
     * source of each chart date.
     */
    private String mChint;

    /**
     * init the object with json data from hiview
     *
     * @param jsonObject reocrd json info
     */
    public BatteryEventRecord(@NonNull JSONObject jsonObject) {
        // A null object leaves the ints at 0 and mChint null. For missing or non-numeric keys,
        // optInt gives 0 and optString gives an empty string.
        if (jsonObject != null) {
            mBatCap = jsonObject.optInt(BatteryUtil.FIELD_BAT_CAP);
            mCapFcc = jsonObject.optInt(BatteryUtil.FIELD_CAP_FCC);
            mChCyc = jsonObject.optInt(BatteryUtil.FIELD_CHCYC);
            mChint = jsonObject.optString(BatteryUtil.FIELD_CHINT);
        }
    }

    public int getBatCap() {
        return mBatCap;
    }

    public int getCapFcc() {
        return mCapFcc;
    }

    public int getChCyc() {
        return mChCyc;
    }

    public String getChint() {
        return mChint;
    }

    @Override
    public String toString() {
        return "BatteryEventRecord{" +
                "batCap=" + mBatCap +
                ", capFcc=" + mCapFcc +
                ", chCyc=" + mChCyc +
                ", chint='" + mChint + '\'' +
                '}';
    }
}
