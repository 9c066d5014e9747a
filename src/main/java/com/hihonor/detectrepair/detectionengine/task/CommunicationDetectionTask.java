package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.CommunicationDetection;

/**
 * The full communication check ("communication" item of the remote detection, "CallTest" of the
 * field and wireless tests); it waits for the check, which sets the record status.
 */
public class CommunicationDetectionTask extends DetectionTask {
    private static final String TAG = "CommunicationDetectionTask";

    /**
     * constructor
     *
     * @param context context
     * @param taskId taskId
     * @param detectFlag detectFlag
     */
    public CommunicationDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord record = new ResultRecord(getTaskId());
        new CommunicationDetection(mContext, mFaultTreeInstance).startDetection(mDetectFlag, record);
        return record;
    }
}
