/*
 * Starts an input method detection on the asynchronous path, passing this task in as the object
 * the detection works with. finishTest stops the detection. The final record ignores the
 * completion flag it is given.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.InputMethodDetection;

/**
 * InputMethodDetectionTask
 *
 */
public class InputMethodDetectionTask extends AsyncDetectionTask {
    /**
     * This is set only by asyncPerformDetection, so it stays null if finishTest runs before the
     * detection starts; the null check in finishTest covers that case.
     */
    private InputMethodDetection mDetection;

    /**
     * constructor for InputMethodDetectionTask
     *
     * @param context  context
     * @param nodeId  nodeId
     * @param detectFlag  detectFlag
     */
    public InputMethodDetectionTask(Context context, String nodeId, int detectFlag) {
        super(context, nodeId, detectFlag);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean status) {
        ResultRecord record = new ResultRecord(getTaskId());
        // Passing a constant true gives the same record status whether status is true or false.
        setDetectResultStatus(true, record);
        return record;
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new InputMethodDetection(mContext, mDetectFlag);
        mDetection.initInputMethodDetection(this);
        mDetection.startInputMethodDetection();
    }

    @Override
    protected void finishTest() {
        if (mDetection != null) {
            mDetection.finishDetect();
        }
    }
}
