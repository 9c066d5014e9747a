package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;

/**
 * Runs no check. Every run yields a new record for this task id with status 2.
 */
public class SmartCareMicStemDetectionTask extends DetectionTask {
    private static final String TAG = "SmartCareMicStemDetectionTask";

    /**
     * Constructor
     *
     * @param context the Context object
     * @param taskId the task in a resource
     * @param detectFlag the flag of detect
     */
    public SmartCareMicStemDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    @RequiresApi(api = 24)
    protected ResultRecord performDetectionInner() {
        ResultRecord record = new ResultRecord(getTaskId());
        record.setStatus(2);
        return record;
    }
}
