/*
 * Runs the known-fault detection once and maps its return code onto a record status, logging the
 * cases it cannot resolve.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.detections.function.thirdparty.KnownFaultDetection;

/**
 * KnownFaultTask
 *
 */
public class KnownFaultTask extends DetectionTask {
    private static final String TAG = "KnownFaultTask";

    /**
     * constructor for KnownFaultTask
     *
     * @param context  context
     * @param nodeId  nodeId
     * @param detectFlag  detectFlag
     */
    public KnownFaultTask(Context context, String nodeId, int detectFlag) {
        super(context, nodeId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        KnownFaultDetection knownFaultDetection = new KnownFaultDetection(mContext, mDetectFlag, "KnownFault",
            null);
        // startDetection returns its code directly on this thread, and the record is built only
        // after it returns.
        int ret = knownFaultDetection.startDetection();
        ResultRecord record = new ResultRecord(getTaskId());
        // Returns of -1 and 1 both give status 3 and differ only in the log line; a return of 0
        // gives status 2.
        switch (ret) {
            case -1:
                record.setStatus(3);
                Log.i(TAG, "The network is abnormal and cannot get the result.");
                break;
            case 0:
                record.setStatus(2);
                break;
            case 1:
                record.setStatus(3);
                break;
            // An unlisted code, such as 2, only logs, so the record keeps whatever status the
            // ResultRecord constructor left it with.
            default:
                Log.i(TAG, "Unknown test result");
        }
        return record;
    }
}
