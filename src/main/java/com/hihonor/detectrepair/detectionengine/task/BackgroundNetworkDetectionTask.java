/*
 * Only pauses through DetectUtil.threadSleepSecs and returns a ResultRecord carrying the task id,
 * with no status set; the task itself makes no network check.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

public class BackgroundNetworkDetectionTask extends DetectionTask {

    public BackgroundNetworkDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        return new ResultRecord(getTaskId());
    }

}
