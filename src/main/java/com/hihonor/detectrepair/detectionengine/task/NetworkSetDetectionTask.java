/*
 * Checks the network settings after a fixed pause. It returns a result record that it never
 * modifies. It records either the 5G or the LTE switch status, depending on whether the device
 * supports 5G. It then stores a finding for each SIM slot set to manual network selection: one
 * code pair on single-slot phones, and separate pairs for slot 0 and slot 1 otherwise. The record
 * is returned early, with nothing detected, when the context is null or the platform is DRA.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

/**
 * This class is NetworkSetDetection
 *
 */
public class NetworkSetDetectionTask extends DetectionTask {
    private static final String MODULE = "NetworkSetDetectionTask";
    // slot 0
    private static final int SLOT_0 = 0;

    // slot 1
    private static final int SLOT_1 = 1;

    /**
     * Read once, when the class is loaded, and shared by all instances. It is not refreshed later.
     */
    private static int sPhoneCount = MSimTelephonyManager.getDefault().getPhoneCount();

    /**
     * constructor
     *
     * @param context context
     * @param taskId taskId
     * @param detectFlag detectFlag
     */
    public NetworkSetDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        ResultRecord networkSetResult = new ResultRecord(getTaskId());
        // A null context returns the record untouched, before any parameter setup or detection.
        if (mContext == null) {
            return networkSetResult;
        }
        if (PlatformUtils.isDraPlatform()) {
            return networkSetResult;
        }
        // Sets up parameters for MODULE and mDetectFlag before the item checks below run.
        DetectUtil.initializationParameters(mContext, MODULE, mDetectFlag);

        // SUPPORT_5G
        if (DetectUtil.isSupport5G()) {
            DetectUtil.detect5gSwitchStatusItem();
        } else {
            DetectUtil.detectLteSwitchStatusItem();
        }
        // Only a count of exactly 1 takes the single-slot branch. Any other count checks both
        // slots, and each slot can store its own finding independently.
        if (sPhoneCount == 1) {
            if (DetectUtil.isManualSelection(mContext, SLOT_0)) {
                DetectUtil.storeDetectResult(mDetectFlag,
                        MODULE, "804002029",
                        "504002029");
            }
        } else {
            if (DetectUtil.isManualSelection(mContext, SLOT_0)) {
                DetectUtil.storeDetectResult(mDetectFlag, MODULE,
                        "804002030",
                        "504002030");
            }
            if (DetectUtil.isManualSelection(mContext, SLOT_1)) {
                DetectUtil.storeDetectResult(mDetectFlag, MODULE,
                        "804002031",
                        "504002031");
            }
        }

        return networkSetResult;
    }
}
