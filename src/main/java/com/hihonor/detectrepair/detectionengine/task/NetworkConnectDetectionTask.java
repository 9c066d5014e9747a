/*
 * Checks mobile data settings and records fault advice and repair descriptions through the
 * DetectResultSaver for the current flag. It checks the wifi-to-data auto setting, the data and
 * roaming switches, and the data-always-on switch; only the data and roaming checks also change
 * the returned record. A fixed sleep runs first. A null context, or PlatformUtils.isDraPlatform
 * being true, returns a blank record before any check runs.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

/**
 * DataCheck
 *
 */
public class NetworkConnectDetectionTask extends DetectionTask {
    private static final String DETECT_MODULE = "NetworkConnectDetectionTask";

    private static final String WIFI_TO_PDP = "wifi_to_pdp";

    private static final int WIFI_TO_PDP_AUTO = 1;

    /**
     * The resolver is fetched from mContext once, in the constructor, and reused by
     * isAutoConnMobileData on each run.
     */
    private ContentResolver mResolver;

    /**
     * constructor
     *
     * @param context  context
     * @param nodeId  nodeId
     * @param detectFlag  detectFlag
     */
    public NetworkConnectDetectionTask(Context context, String nodeId, int detectFlag) {
        super(context, nodeId, detectFlag);
        mResolver = mContext.getContentResolver();
    }

    /**
     * Performs detection
     *
     * @return return detection result object.
     * @note main detection procedure
     */
    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        String failMsg;

        // When every check passes, this record is returned with no items and with whatever status
        // the constructor left.
        ResultRecord record = new ResultRecord(getTaskId());
        if (mContext == null) {
            return record;
        }

        if (PlatformUtils.isDraPlatform()) {
            return record;
        }
        // This advice goes only to the saver; the record's items and status stay as they are.
        if (!isAutoConnMobileData(mResolver)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(DETECT_MODULE,
                    "804104004",
                    "504104004", 3);
            String repair = "REPAIR_SETTING_WLAN_UNAVAILABLE_VALUE2";
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairDesc(DETECT_MODULE,
                    "804104004",
                    repair, "", 3);
        }
        // Judgment state of mobile data
        boolean stateOfMobileData = DetectUtil.isUserDataEnabled(mContext);
        // isDataRoamingEnabled
        boolean roamingStatus = DetectUtil.isUserDataRoamingEnabled(mContext);
        boolean isRoam = DetectUtil.isRoaming(mContext);
        // The same string is used for both the roaming item and the data-off item.
        failMsg = mContext.getResources().getString(R.string.dt_auto_fail_battery);
        // This branch needs data on and the data-off branch below needs data off, so at most one
        // of them fires and at most one item is added.
        if (stateOfMobileData && isRoam && !roamingStatus) {
            record.addItem(failMsg, 2);
            record.setStatus(3);
            // Record the fault advice and repair description for the known fault
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(DETECT_MODULE,
                    "804004003", "504004003",
                    3);
            String repair = "REPAIR_SETTING_DATA_ROAMING_SWITCH_ON";
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairDesc(DETECT_MODULE,
                    "804004003", repair,
                    "", 3);
        }
        if (!stateOfMobileData) {
            record.addItem(failMsg, 2);
            record.setStatus(3);
            // Record the fault advice and repair description for the known fault
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(DETECT_MODULE,
                    "804004001", "504004001",
                    3);
            String repair = "REPAIR_SETTING_DATACON_SWITCH_ON";
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairDesc(DETECT_MODULE,
                    "804004001", repair, "",
                    3);
        }
        // This runs on every path past the early exits, whatever the earlier checks found.
        detectDataAlwaysOnItem();
        return record;
    }

    private boolean isAutoConnMobileData(ContentResolver resolver) {
        // The default of 1 means an unset setting counts as automatic and adds no advice; a stored
        // 0, or any value other than 1, adds it.
        return Settings.System.getInt(resolver, WIFI_TO_PDP, WIFI_TO_PDP_AUTO) == WIFI_TO_PDP_AUTO;
    }

    // Record the fault advice and repair description when mobile data always on is off
    private void detectDataAlwaysOnItem() {
        // The IDs recorded depend on the SDK level: level 27 records the 804004002 pair, while 28
        // (P) or later records the 804004009 pair.
        if (!DetectUtil.isDataAlwaysOn(mContext)) {
            if (CommonUtils.getSdkVersion() < Build.VERSION_CODES.P) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(DETECT_MODULE,
                        "804004002", "504004002",
                        3);
                String repair = "REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH_ON";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairDesc(DETECT_MODULE,
                        "804004002", repair, "",
                        3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(DETECT_MODULE,
                        "804004009", "504004009",
                        3);
                String repair = "REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH_ON";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairDesc(DETECT_MODULE,
                        "804004009", repair, "",
                        3);
            }
        }
    }
}
