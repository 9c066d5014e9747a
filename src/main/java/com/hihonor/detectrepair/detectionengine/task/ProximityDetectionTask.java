/*
 * Runs the proximity sensor check synchronously and turns its integer result into a record. A
 * result of exactly 0 gives status 2. Any other value gives status 3 with the fail and remarks
 * strings added as automatic items.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.sensor.ProximityDetection;

/**
 * This class is ProximityDetection
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class ProximityDetectionTask extends DetectionTask {
    /**
     * constructor
     *
     * @param context context
     * @param taskId taskId
     * @param detectFlag detectFlag
     */
    public ProximityDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ProximityDetection proximityDetection = new ProximityDetection(mContext, mDetectFlag);
        int result = proximityDetection.startCheck(mContext);
        ResultRecord sensorResult = new ResultRecord(getTaskId());
        // Only 0 counts here. Negative and positive results both take the status-3 branch.
        if (result == 0) {
            sensorResult.setStatus(2);
        } else {
            sensorResult.setStatus(3);
            int autoFail = R.string.dt_fail;
            int suggest = R.string.dt_remarks;
            sensorResult.addAutoItem(autoFail, 2);
            sensorResult.addAutoItem(suggest, 3);
            sensorResult.addAutoItem(2, 4);
        }
        return sensorResult;
    }
}
