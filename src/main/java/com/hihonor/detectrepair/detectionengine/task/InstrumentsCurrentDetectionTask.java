/*
 * Runs the instruments current check on the asynchronous path, unless DetectHelper.isFinalTest is
 * true. In that case a record is built at once with status code -1, and the asynchronous work is
 * skipped.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.charge.InstrumentsCurrentDetection;

/**
 * InstrumentsCurrentDetectionTask
 *
 */
public class InstrumentsCurrentDetectionTask extends AsyncDetectionTask {
    /**
     * constructor for InstrumentsCurrentDetectionTask
     *
     * @param context  context
     * @param nodeId  nodeId
     * @param detectFlag  detectFlag
     */
    public InstrumentsCurrentDetectionTask(Context context, String nodeId, int detectFlag) {
        super(context, nodeId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        if (DetectHelper.isFinalTest()) {
            ResultRecord record = new ResultRecord(getTaskId());
            setDetectResultStatus(-1, record);
            return record;
        } else {
            return super.performDetectionInner();
        }
    }

    @Override
    protected void asyncPerformDetection() {
        InstrumentsCurrentDetection detection = new InstrumentsCurrentDetection(mContext, mDetectFlag);
        int result = 0;
        // A flag of 0 skips startCheck and leaves result at 0, so completion is reported as true.
        if (mDetectFlag != 0) {
            result = detection.startCheck(mDetectFlag);
        }
        // Only a return of 1 reports false; 0, -1 and any other code report true.
        onTestComplete(result != 1);
    }

    @Override
    protected long getWaitTime() {
        // Overrides the base class's wait with a fixed 10000.
        return 10000L;
    }
}
