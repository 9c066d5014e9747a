/*
 * Checks SIM state as a synchronous task. After a null-context guard and a platform guard, it sets
 * the shared DetectUtil parameters under MODULE and then runs the single-SIM or multi-SIM routine
 * by SIM count. Each path returns a record with only the task id.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;

public class SimStateDetectionTask extends DetectionTask {
    private static final String MODULE = "SimStateDetectionTask";

    public SimStateDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        ResultRecord result = new ResultRecord(getTaskId());
        if (mContext == null) {
            return result;
        }
        if (PlatformUtils.isDraPlatform()) {
            return result;
        }
        // This happens before the count check, so the setup is done on both branches.
        DetectUtil.initializationParameters(mContext, MODULE, mDetectFlag);
        // A count of 1 takes the single-SIM routine, while 0, 2 or any other count takes the
        // multi-SIM one.
        if (TelephonyUtil.getSimCount(mContext) == 1) {
            DetectUtil.simStateDetect(mContext, mDetectFlag);
        } else {
            DetectUtil.mutlSimStateDetect(mContext, mDetectFlag);
        }

        return result;
    }


}
