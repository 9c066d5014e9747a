/*
 * Runs the call audio check synchronously. It sets the record status and also writes a result code
 * for the "callAudio" item through the saver picked by the detect flag.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.CallAudioDetection;

public class CallAudioDetectionTask extends DetectionTask {

    private static final String TAG = "CallAudioDetectionTask";

    public CallAudioDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        Log.i(TAG, "CallAudioDetectionTask performDetectionInner");
        int ret;
        CallAudioDetection detection = new CallAudioDetection(mContext, mDetectFlag, "callAudio");
        ret = detection.startCheck();
        ResultRecord record = new ResultRecord(getTaskId());
        // A check result of -1 gives status -1 and code -1. A result of 0 gives status 2 and code
        // 0. Any other value also gives status 2 but code -4, so those two cases differ only in
        // the saved code.
        if (ret == -1) {
            record.setStatus(-1);
            setResultOfDetect(-1);
        } else if (ret == 0) {
            record.setStatus(2);
            setResultOfDetect(0);
        } else {
            record.setStatus(2);
            setResultOfDetect(-4);
        }
        return record;
    }

    /**
     * Every branch above calls this, so each run writes the "callAudio" item exactly once.
     */
    private void setResultOfDetect(int result) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("callAudio", result);
    }

}
