/*
 * Performs no check of its own: once DetectUtil.threadSleepSecs returns, it hands back a record
 * that carries only the task id and nothing else.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

public class SimFileDetectionTask extends DetectionTask {
    public SimFileDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        ResultRecord result = new ResultRecord(getTaskId());
        return result;
    }


}
