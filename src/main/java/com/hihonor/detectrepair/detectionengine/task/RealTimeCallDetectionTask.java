/*
 * Waits for the shared DetectUtil pause and then returns a new result record with no status or
 * items set.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

/**
 * This class is RealTimeCallDetection
 *
 */
public class RealTimeCallDetectionTask extends DetectionTask {
    /**
     * constructor
     *
     * @param context context
     * @param taskId taskId
     * @param detectFlag detectFlag
     */
    public RealTimeCallDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        return new ResultRecord(getTaskId());
    }
}
