package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.taskmanageradapter.saveresult.SaveResultManager;

/**
 * Base of every automatic detection task. The manager builds a task as (context, task id, detect
 * flag) and calls performDetection once; the subclass does its work in performDetectionInner.
 */
public abstract class DetectionTask {
    private static final String TAG = "DetectionTask";

    /**
     * The application context.
     */
    protected Context mContext;

    /**
     * The run kind: 0 self detection, 1 remote, 2 field, 3 smart notify.
     */
    protected int mDetectFlag;

    /**
     * The fault-tree instance that detections built on fault trees use.
     */
    protected FaultTreeInstance mFaultTreeInstance;

    private String mTaskId;

    private String mExtraInfo;

    /**
     * Constructor. The fields are set here, before subclass initialisers run.
     *
     * @param context the context
     * @param taskId the task id (the item name)
     * @param detectFlag the run kind
     */
    public DetectionTask(Context context, String taskId, int detectFlag) {
        mContext = context;
        mTaskId = taskId;
        mDetectFlag = detectFlag;
        mFaultTreeInstance = new FaultTreeInstance(context);
    }

    /**
     * get the task id
     *
     * @return the task id
     */
    public String getTaskId() {
        return mTaskId;
    }

    /**
     * get the extra information the caller gave this task
     *
     * @return the extra information, null when none
     */
    /**
     * Parses the fault trees of the module into this task's own fault tree instance, before the
     * task runs.
     *
     * @param module the fault tree module of the task
     */
    public void parseFaultTree(String module) {
        mFaultTreeInstance.parseFaultTreeConfig(module, FaultTreeInstance.FaultTreeType.DEFAULT);
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    /**
     * set the extra information of this task
     *
     * @param extraInfo the extra information
     */
    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }

    /**
     * Runs the detection. A runtime failure inside the detection gives a failed record.
     *
     * @return the result record, never null
     */
    public ResultRecord performDetection() {
        ResultRecord record;
        try {
            record = performDetectionInner();
        } catch (RuntimeException e) {
            Log.e(TAG, mTaskId + " detection error: " + e.getClass().getSimpleName());
            record = new ResultRecord(mTaskId);
            record.setStatus(ResultRecord.STAT_FAILED);
        }
        if (record == null) {
            record = new ResultRecord(mTaskId);
        }
        if (record.getStatus() == ResultRecord.STAT_IDLE) {
            // A task that only saves its faults gets the status that the saved result of its module
            // implies; the module is the one its item is saved under or, where the task saves under
            // its own name, that.
            DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
            String module = SaveResultManager.getInstance().getModuleName(mDetectFlag, mTaskId);
            boolean isFault = !saver.getFaultIds(module).isEmpty()
                    || !saver.getFaultIds(getClass().getSimpleName()).isEmpty();
            record.setStatus(isFault ? ResultRecord.STAT_FAILED : ResultRecord.STAT_SUCCEED);
        }
        return record;
    }

    /**
     * The detection itself.
     *
     * @return the result record
     */
    protected abstract ResultRecord performDetectionInner();

    /**
     * set the record status from a pass/fail outcome
     *
     * @param isSucceed true for pass
     * @param record the record
     */
    protected void setDetectResultStatus(boolean isSucceed, ResultRecord record) {
        record.setStatus(isSucceed ? ResultRecord.STAT_SUCCEED : ResultRecord.STAT_FAILED);
    }

    /**
     * set the record status from a detection code: 0 pass, -1 not applicable, any other fail
     *
     * @param result the detection code
     * @param record the record
     */
    protected void setDetectResultStatus(int result, ResultRecord record) {
        if (result == 0) {
            record.setStatus(ResultRecord.STAT_SUCCEED);
        } else if (result == -1) {
            record.setStatus(ResultRecord.STAT_UNDETECT);
        } else {
            record.setStatus(ResultRecord.STAT_FAILED);
        }
    }
}
