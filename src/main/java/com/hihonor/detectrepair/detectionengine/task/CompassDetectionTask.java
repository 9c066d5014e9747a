/*
 * Runs the compass check once with the context and run kind, then turns its integer code into a
 * result record named after the task id.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.sensor.CompassDetection;

/**
 * CompassDetectionTask
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class CompassDetectionTask extends DetectionTask {
    private static final String TAG = "CompassDetectionTask";

    /**
     * constructor
     *
     * @param context  context
     * @param nodeId  nodeId
     * @param detectFlag  detectFlag
     */
    public CompassDetectionTask(Context context, String nodeId, int detectFlag) {
        super(context, nodeId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        CompassDetection compassDetection = new CompassDetection(mContext, mDetectFlag);
        int ret = compassDetection.startCheck(mContext);
        ResultRecord record = new ResultRecord(getTaskId());
        // Each code maps to a pass, not-detected or failed status, never idle, so performDetection
        // keeps this status instead of deriving one from saved faults.
        setDetectResultStatus(ret, record);
        return record;
    }
}
