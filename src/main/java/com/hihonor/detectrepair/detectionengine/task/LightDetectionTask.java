/*
 * Runs the light sensor check and builds a record from the result: status 2 when it returns 0,
 * otherwise status 3 with three auto items.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.sensor.LightDetection;

/**
 * LightDetectionTask
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class LightDetectionTask extends DetectionTask {
    /**
     * constructor for LightDetectionTask
     *
     * @param context  context
     * @param nodeId  nodeId
     * @param detectFlag  detectFlag
     */
    public LightDetectionTask(Context context, String nodeId, int detectFlag) {
        super(context, nodeId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // No calibration result is saved here, unlike in the gravity and gyroscope tasks.
        LightDetection lightDetection = new LightDetection(mContext, mDetectFlag);
        int result = lightDetection.startCheck(mContext);
        ResultRecord record = new ResultRecord(getTaskId());
        if (result == 0) {
            record.setStatus(2);
        } else {
            record.setStatus(3);
            int linId = R.string.dt_remarks;
            // These failure items follow the gravity task's pattern, but they use the generic
            // dt_fail string and end with the pair (2, 4) instead of (3, 4).
            record.addAutoItem(R.string.dt_fail, 2);
            record.addAutoItem(linId, 3);
            record.addAutoItem(2, 4);
        }
        return record;
    }
}
