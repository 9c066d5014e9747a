package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.detections.function.jank.JankDetection;

/**
 * The performance (jank) detection task: runs JankDetection with the "Performance" fault tree and
 * reports the result it saved for its module.
 */
public class JankDetectionTask extends DetectionTask {
    private static final String TAG = "JankDetectionTask";

    private static final String MODULE_PERFORMANCE = "performance";

    /**
     * Constructor
     *
     * @param context    the Context object
     * @param taskId     the task in a resource
     * @param detectFlag the flag of detect
     */
    public JankDetectionTask(final Context context, final String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        Log.d(TAG, "JankDetectionTask start...");
        new JankDetection(mContext, mDetectFlag, mFaultTreeInstance).startDetection();
        ResultRecord record = new ResultRecord(getTaskId());
        setDetectResultStatus(DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .getResultOfTestItem(MODULE_PERFORMANCE), record);
        return record;
    }
}
