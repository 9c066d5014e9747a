/*
 * Runs the gyroscope check and saves its calibration whatever the outcome. It then hands the raw
 * return code to the inherited setDetectResultStatus, which decides the record status.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.sensor.GyroscopeDetection;

/**
 * GyroscopeDetectionTask
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class GyroscopeDetectionTask extends DetectionTask {
    private static final String TAG = "GyroscopeDetectionTask";

    /**
     * constructor
     *
     * @param context  context
     * @param nodeId  nodeId
     * @param detectFlag  detectFlag
     */
    public GyroscopeDetectionTask(Context context, String nodeId, int detectFlag) {
        super(context, nodeId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        GyroscopeDetection gyroscopeDetection = new GyroscopeDetection(mContext, mDetectFlag);
        int ret = gyroscopeDetection.startCheck(mContext);
        gyroscopeDetection.saveCalibrationResult();
        ResultRecord record = new ResultRecord(getTaskId());
        // Unlike the hall task, this uses the int overload with the code itself rather than a ret
        // == 0 boolean, so any mapping of non-zero codes happens in the base class.
        setDetectResultStatus(ret, record);
        return record;
    }
}
