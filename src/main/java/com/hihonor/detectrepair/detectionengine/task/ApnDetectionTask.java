/*
 * Checks APN settings after a fixed pause. When the data APN is found to be WAP-type or new, it
 * records one fault advice whose code pair depends on the SIM layout. The returned ResultRecord
 * gets no status here; findings travel only through the result saver chosen by the detect flag.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase.DataDetectCase;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

public class ApnDetectionTask extends DetectionTask {
    private static final String MODULE = "ApnDetectionTask";

    private static final int SLOT_0 = 0;

    private static final int MAX_PHONE_COUNT_DUAL_SIM = 2;

    /**
     * Read once when the class loads, so the phone count stays fixed for the life of the process.
     */
    private static int sPhoneCount = MSimTelephonyManager.getDefault().getPhoneCount();

    public ApnDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        ResultRecord record = new ResultRecord(getTaskId());
        // A null context, or the platform check returning true, ends the task early with the bare
        // record, before DetectUtil is initialised.
        if (mContext == null) {
            return record;
        }
        if (PlatformUtils.isDraPlatform()) {
            return record;
        }
        // DetectUtil receives the module name and flag before the APN settings item runs.
        DetectUtil.initializationParameters(mContext, MODULE, mDetectFlag);
        DetectUtil.detectApnSettingsItem();
        int slotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        // A phone count other than 2 gives the 804002004 pair. With exactly two, the default 4G
        // slot decides: slot 0 gives 804002018 and any other slot gives 804002023.
        if (DataDetectCase.isWapOrNewApn(mContext)) {
            if (sPhoneCount != MAX_PHONE_COUNT_DUAL_SIM) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(MODULE, "804002004", "504002004", 3);
            } else if (slotId == SLOT_0) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(MODULE, "804002018", "504002018", 3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(MODULE, "804002023", "504002023", 3);
            }
        }
        return record;
    }
}
