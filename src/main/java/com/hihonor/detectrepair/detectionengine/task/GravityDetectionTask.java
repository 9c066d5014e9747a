/*
 * Runs the gravity sensor check once and turns its integer return into a ResultRecord. A return of
 * zero gives status 2; any other return gives status 3 plus three auto items, starting with the
 * dt_fail_gravity string.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.sensor.GravityDetection;

/**
 * GravityDetectionTask
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class GravityDetectionTask extends DetectionTask {
    /**
     * constructor
     *
     * @param context  context
     * @param nodeId  nodeId
     * @param detectFlag  detectFlag
     */
    public GravityDetectionTask(Context context, String nodeId, int detectFlag) {
        super(context, nodeId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        GravityDetection gravityDetection =  new GravityDetection(mContext, mDetectFlag);
        int result = gravityDetection.startCheck(mContext);
        // Calibration is saved right after startCheck and before the result is looked at, so it is
        // written on both the zero and the non-zero path.
        gravityDetection.saveCalibrationResult();
        ResultRecord record = new ResultRecord(getTaskId());
        if (result == 0) {
            record.setStatus(2);
        } else {
            record.setStatus(3);
            int linId = R.string.dt_remarks;
            // The items are added in this order; returns of -1, 1 and any other non-zero code all
            // take this same branch.
            record.addAutoItem(R.string.dt_fail_gravity, 2);
            record.addAutoItem(linId, 3);
            record.addAutoItem(3, 4);
        }
        return record;
    }
}
