/*
 * Runs AbroadDetection synchronously on the calling thread with this task's flag and fault tree,
 * then maps its integer result onto a ResultRecord keyed by the task id.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.detections.function.abroad.AbroadDetection;

public class AbroadDetectionTask extends DetectionTask {
    private static final String TAG = "AbroadDetectionTask";

    public AbroadDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        Log.e(TAG, "--start--");

        AbroadDetection detection = new AbroadDetection(mContext, mDetectFlag, mFaultTreeInstance);
        detection.startDetection();
        ResultRecord record = new ResultRecord(getTaskId());
        // A result of 0 gives status 2; any other value, positive or negative, gives status 3.
        int resultInfo = detection.getResult();
        if (resultInfo == 0) {
            record.setStatus(2);
        } else {
            record.setStatus(3);
        }
        return record;
    }

}
