package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;

/**
 * The storage detection task
 *
 */
@RequiresApi(api = 24)
public class StorageDetectionTask extends DetectionTask {
    private static final String TAG = "StorageDetectionTask";
    private SdcardDetection mDetection;

    /**
     * Constructor
     *
     * @param context the Context object
     * @param taskId the task in a resource
     * @param detectFlag the flag of detect
     */
    public StorageDetectionTask(final Context context, final String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        // Built here, after super has set mContext and mDetectFlag, and reused by every call to
        // performDetectionInner.
        mDetection = new SdcardDetection(mContext, mDetectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // The raw int result is passed to the int overload of setDetectResultStatus to set the
        // record status.
        int result = mDetection.checkStorage();
        Log.d(TAG, "simDetection ended");
        return formRecord(result);
    }

    private ResultRecord formRecord(int result) {
        ResultRecord record = new ResultRecord(getTaskId());
        setDetectResultStatus(result, record);
        return record;
    }
}
