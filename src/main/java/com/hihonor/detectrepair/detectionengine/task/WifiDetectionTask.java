/*
 * Runs a WifiDetection asynchronously and, when it fails, picks the message to show from the fault
 * codes saved for this task. asyncPerformDetection creates and initialises the detection and
 * starts it with this task. finishTest tears the detection down if one exists. formDetectionRecord
 * maps the completion flag either to status 2 or to status 3 with three auto items.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.wifi.WifiDetection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The wifi detection task
 *
 */
@RequiresApi(api = 24)
public class WifiDetectionTask extends AsyncDetectionTask {
    /**
     * Labels returned by getFailedStatus; formDetectionRecord compares against them to choose the
     * string resource.
     */
    private static final String FAULT_WEIGHT = "fault_weight";
    private static final String FAULT_LIGHT = "fault_light";

    private static final String TAG = "WifiDetectionTask";

    private WifiDetection mWifiDetection;

    /**
     * Saved fault codes grouped into a light class and a weight class. Only membership is checked,
     * so the order inside each array does not change the label.
     */
    private String[] mFaultLights = {
            "830001001",
            "830001026",
            "830001017",
            "830001006",
            "830001007",
            "830001009",
    };
    private String[] mFaultWeights = {
            "830001025",
            "830001021",
            "830001020",
    };

    /**
     * Constructor
     *
     * @param context    the Context object
     * @param taskId     the task in a resource
     * @param detectFlag the flag of detect
     */
    public WifiDetectionTask(final Context context, final String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord formDetectionRecord(final boolean completeStatus) {
        ResultRecord record = new ResultRecord(getTaskId());
        if (completeStatus) {
            record.setStatus(2);
        } else {
            record.setStatus(3);
            // Example: saved codes that include both 830001025 and 830001001 give fault_weight,
            // because weight codes are checked first. No match keeps the generic string.
            String faultStatus = getFailedStatus();
            Log.i(TAG, "faultStatus: " + faultStatus);
            int strId = R.string.dt_auto_fail_wifi_o_new;
            if (FAULT_WEIGHT.equals(faultStatus)) {
                strId = R.string.dt_auto_fail_wifi_o_adv_weight;
            } else if (FAULT_LIGHT.equals(faultStatus)) {
                strId = R.string.dt_auto_fail_wifi_o_adv_light;
            }
            int remarksId = R.string.dt_remarks;
            record.addAutoItem(strId, 2);
            record.addAutoItem(remarksId, 3);
            record.addAutoItem(3, 4);
        }
        return record;
    }

    /**
     * Reads the fault IDs stored by result saver 0 for this task id. Returns FAULT_WEIGHT or
     * FAULT_LIGHT on a match, or an empty string when the list is null, empty or matches neither
     * array.
     */
    private String getFailedStatus() {
        String faultStatus = "";
        List<String> failedIds = DetectResultSaverFactory.getDetectResultSaver(0).getFaultIds(getTaskId());
        List<String> weightIdList = new ArrayList<>(Arrays.asList(mFaultWeights));
        List<String> lightIdList = new ArrayList<>(Arrays.asList(mFaultLights));
        if (failedIds != null && failedIds.size() != 0) {
            for (String weight : weightIdList) {
                if (failedIds.contains(weight)) {
                    return FAULT_WEIGHT;
                }
            }
            for (String light : lightIdList) {
                if (failedIds.contains(light)) {
                    return FAULT_LIGHT;
                }
            }
        }
        return faultStatus;
    }

    @Override
    protected void finishTest() {
        // Null until asyncPerformDetection has run, so finishTest copes with being called before
        // it.
        if (mWifiDetection != null) {
            mWifiDetection.finishTestWifi(mContext);
        }
    }

    @Override
    protected void asyncPerformDetection() {
        // Nothing here calls onTestComplete; instead, the task itself is handed to startTestWifi.
        mWifiDetection = new WifiDetection(mContext, mDetectFlag);
        mWifiDetection.initTestWifi();
        mWifiDetection.startTestWifi(this);
    }

    @Override
    protected long getWaitTime() {
        // Replaces the base wait time with 1000 * 60 = 60000.
        return 1000 * 60;
    }
}
