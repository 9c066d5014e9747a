/*
 * Runs two call-history checks, a call ratio check and then a call drop and intermittent check,
 * and returns a record whose status this method never sets. A fixed sleep comes first. A null
 * context, or PlatformUtils.isDraPlatform being true, returns that blank record at once, so
 * neither check runs.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrCallCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.NetworkDetectOfCall;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

/**
 * Call detection
 * record call detection results
 */
public class HistoryCallDetectionTask extends DetectionTask {
    private static final String MODULE = "HistoryCallDetectionTask";

    /**
     * constructor for HistoryCallDetectionTask
     *
     * @param context  context
     * @param nodeId  nodeId
     * @param detectFlag  detectFlag
     */
    public HistoryCallDetectionTask(Context context, String nodeId, int detectFlag) {
        super(context, nodeId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        ResultRecord record = new ResultRecord(getTaskId());
        if (mContext == null) {
            return record;
        }

        // Both early exits return the same kind of empty record as the normal path, so a caller
        // cannot tell from the record alone whether the checks ran.
        if (PlatformUtils.isDraPlatform()) {
            return record;
        }
        // Begin to perform tests
        // Testing the number of voice calls,Defective disconnectionTest
        new ChrCallCheck().callRatioDetection(MODULE);
        NetworkDetectOfCall networkDetectOfCall = new NetworkDetectOfCall();
        networkDetectOfCall.initializationParameters(mContext, MODULE, mDetectFlag);
        // The int this call returns is dropped here, unlike in the network-of-call task, which
        // maps it to a status.
        networkDetectOfCall.detectCallDropAndIntermittent();
        return record;
    }
}
