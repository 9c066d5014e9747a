/*
 * Runs an UpdateDetection synchronously with the detect flag and fault tree, then builds a new
 * record from its result. A result of 0 is passed to setDetectResultStatus as true, and any other
 * value as false.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.detections.function.rootupdate.UpdateDetection;

public class UpdateDetectionTask extends DetectionTask {
    private static final String TAG = "UpdateDetectionTask";

    /**
     * Constructor
     *
     * @param context    the Context object
     * @param taskId     the task in a resource
     * @param detectFlag the flag of detect
     */
    public UpdateDetectionTask(final Context context, final String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    @RequiresApi(api = 24)
    protected ResultRecord performDetectionInner() {
        Log.d(TAG, "UpdateDetectionTask start...");
        UpdateDetection detection = new UpdateDetection(mContext, mDetectFlag, mFaultTreeInstance);
        // startDetection must finish before getResult is read, since the record is built from the
        // result afterwards.
        detection.startDetection();
        ResultRecord record = new ResultRecord(getTaskId());
        int detectResult = detection.getResult();
        setDetectResultStatus(detectResult == 0, record);
        return record;
    }
}
