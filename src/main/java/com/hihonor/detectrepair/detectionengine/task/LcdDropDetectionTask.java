/*
 * Runs the LCD drop check with the task's fault tree instance and maps its result to a record
 * status in three cases.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.lcd.LcdDropDetection;

/**
 * LcdDropDetectionTask
 *
 */
public class LcdDropDetectionTask extends DetectionTask {
    private static final String TAG = "LcdDropDetectionTask";

    /**
     * constructor for LcdDropDetectionTask
     *
     * @param context  context
     * @param nodeId  nodeId
     * @param detectFlag  detectFlag
     */
    public LcdDropDetectionTask(Context context, String nodeId, int detectFlag) {
        super(context, nodeId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // mFaultTreeInstance comes from DetectionTask and is handed straight to the detection.
        LcdDropDetection lcdFlowerDetection = new LcdDropDetection(mContext, mDetectFlag, mFaultTreeInstance);
        ResultRecord record = new ResultRecord(getTaskId());
        int ret = lcdFlowerDetection.startCheck();
        // A return of 0 gives status 2 and 1 gives status 3; every other code, such as -1 or 5,
        // gives status -1.
        if (ret == 0) {
            record.setStatus(2);
        } else if (ret == 1) {
            record.setStatus(3);
        } else {
            record.setStatus(-1);
        }
        return record;
    }
}
