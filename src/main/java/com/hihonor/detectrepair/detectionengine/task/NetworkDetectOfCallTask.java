/*
 * Runs the call drop and intermittent check, turns its return into a record status, and writes the
 * same value to the result saver under the module name.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.NetworkDetectOfCall;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

/**
 * Call detection
 * record call detection results
 */
public class NetworkDetectOfCallTask extends DetectionTask {
    private static final String MODULE = "networkOfCall";

    /**
     * constructor for NetworkDetectOfCallTask
     *
     * @param context  context
     * @param nodeId  nodeId
     * @param detectFlag  detectFlag
     */
    public NetworkDetectOfCallTask(Context context, String nodeId, int detectFlag) {
        super(context, nodeId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord record = new ResultRecord(getTaskId());
        if (mContext == null) {
            return record;
        }
        // Begin to perform tests
        NetworkDetectOfCall networkDetectOfCall = new NetworkDetectOfCall();
        networkDetectOfCall.initializationParameters(mContext, MODULE, this.mDetectFlag);
        int resultStatus = networkDetectOfCall.detectCallDropAndIntermittent();

        // The check still runs on a Wi-Fi-only device, but its return is replaced with -1 here, so
        // such a device always reports -1.
        if (DetectUtil.isWifiOnly(mContext)) {
            resultStatus = -1;
        }
        // Returns the test result and records the test result
        if (resultStatus == -1) {
            // Only -1 gives status -1; every other value gives status 2, so a return of 1, for
            // example, still yields status 2.
            record.setStatus(-1);
        } else {
            record.setStatus(2);
        }
        // The saver receives the value after the Wi-Fi-only override, not the raw return from the
        // check.
        setResultOfDetect(MODULE, resultStatus);
        return record;
    }

    private void setResultOfDetect(String moduleName, int result) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(moduleName, result);
    }
}
