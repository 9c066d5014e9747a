/*
 * Runs the SIM abrasion check as a synchronous task, and every path returns a record that holds
 * only the task id.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

public class SimAbrasionDetectionTask extends DetectionTask {
    private static final String MODULE = "SimAbrasionDetectionTask";

    public SimAbrasionDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        ResultRecord result = new ResultRecord(getTaskId());
        // No check runs when the context is null or isDraPlatform is true, but the bare record is
        // still returned.
        if (mContext == null) {
            return result;
        }
        if (PlatformUtils.isDraPlatform()) {
            return result;
        }
        // The shared DetectUtil parameters are set with MODULE and the flag before the abrasion
        // item runs.
        DetectUtil.initializationParameters(mContext, MODULE, mDetectFlag);
        DetectUtil.detectSimAbrasionItem();
        return result;
    }


}
