package com.hihonor.detectrepair.commonlibrary.history.database.hiview.record.battery;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.faulttree.Event;
import com.hihonor.detectrepair.commonlibrary.history.database.hiview.HiViewUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Convert battery event original data into battery event records
 *
 */
public class ObtainBatteryEventRecord {

    private static final String TAG = "ObtainBatEventRecord";
    // List size initialization
    private static final int DATA_MAX_NUM = 30;

    private ObtainBatteryEventRecord() {
    }

    /**
     * Extract data from map: time→battery record (possibly multiple records on the same day)
     *
     * @param batteryMapData encapsulateMap with battery data (multiple records)
     * @return batteryEventRecordList battery record list
     */
    public static List<BatteryEventRecord> getBatteryEventRecord(@NonNull Map<Integer, List<Event>> batteryMapData) {
        // Always returns a new mutable list, never null. It must stay mutable because
        // HandleBatteryEventRecord passes it to cleanRepeatData, which removes entries in place.
        List<BatteryEventRecord> batteryEventRecordList = new ArrayList<>(DATA_MAX_NUM);

        // If data does not exist, return the empty list directly
        if (NullUtil.isNull(batteryMapData)
                || !batteryMapData.containsKey(HiViewUtil.BATTERY_BATCAP_INDEX)
                || NullUtil.isNull(batteryMapData.get(HiViewUtil.BATTERY_BATCAP_INDEX))) {
            return batteryEventRecordList;
        }

        // Battery record collection sub item
        for (Event event : batteryMapData.get(HiViewUtil.BATTERY_BATCAP_INDEX)) {
            JSONObject jsonObj = event.getParamJson().orElse(null);
            if (jsonObj == null) {
                continue;
            }
            BatteryEventRecord currentBatteryEventRecord = new BatteryEventRecord(jsonObj);
            batteryEventRecordList.add(currentBatteryEventRecord);
        }
        return batteryEventRecordList;
    }
}
