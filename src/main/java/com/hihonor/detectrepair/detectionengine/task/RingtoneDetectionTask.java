/*
 * Runs a ringtone detection and maps its status to a result. asyncPerformDetection creates a new
 * RingtoneDetection with the fault-tree instance and initialises it with this task. It then starts
 * the detection. formDetectionRecord reads the detection's status, and finishTest passes the
 * finish call on to the detection if one exists.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.thirdparty.RingtoneDetection;

/**
 * This class is RingtoneDetection
 *
 */
public class RingtoneDetectionTask extends AsyncDetectionTask {
    private RingtoneDetection mDetection = null;

    /**
     * constructor
     *
     * @param context context
     * @param taskId taskId
     * @param detectFlag detectFlag
     */
    public RingtoneDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean result) {
        // Defaults to 0 when no detection exists. Only a status of exactly 1 passes false to
        // setDetectResultStatus; for example, 0 or 2 both pass true.
        int statusDetection = 0;
        if (mDetection != null) {
            statusDetection = mDetection.getStatusDetection();
        }
        ResultRecord ringtoneResult = new ResultRecord(getTaskId());
        setDetectResultStatus(statusDetection != 1, ringtoneResult);
        return ringtoneResult;
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new RingtoneDetection(mContext, mDetectFlag, mFaultTreeInstance);
        mDetection.initRingtoneDetection(this);
        mDetection.startRingtoneDetection();
    }

    @Override
    protected void finishTest() {
        if (mDetection != null) {
            mDetection.finishTest();
        }
    }
}
