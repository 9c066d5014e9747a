package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.sensor.HallDetection;

/**
 * HallDetectionTask
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class HallDetectionTask extends DetectionTask {
    private static final String TAG = "HallDetectionTask";

    /**
     * constructor
     *
     * @param context  context
     * @param nodeId  nodeId
     * @param detectFlag  detectFlag
     */
    public HallDetectionTask(Context context, String nodeId, int detectFlag) {
        super(context, nodeId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        HallDetection hallDetection = new HallDetection(mContext, mDetectFlag);
        // Unlike the gyroscope task, no calibration is saved here.
        int ret = hallDetection.startCheck(mContext);
        ResultRecord record = new ResultRecord(getTaskId());
        // Only a return of 0 (pass) counts as true; 1 (fail), negatives and any other code all
        // go through as false.
        setDetectResultStatus(ret == 0, record);
        return record;
    }
}
