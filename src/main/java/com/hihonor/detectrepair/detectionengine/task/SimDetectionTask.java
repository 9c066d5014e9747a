/*
 * Runs the SIM state check, picking the single-SIM or multi-SIM routine from the SIM count, and
 * returns a record with only the task id. Unlike SimStateDetectionTask, it skips threadSleepSecs
 * and initializationParameters and never tests mContext for null.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;

public class SimDetectionTask extends DetectionTask {
    private static final String TAG = "SimDetectionTask";

    public SimDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        Log.d(TAG, "mdetectFlag=" + mDetectFlag + " taskId:" + taskId);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected ResultRecord performDetectionInner() {
        ResultRecord result = new ResultRecord(getTaskId());
        if (PlatformUtils.isDraPlatform()) {
            return result;
        }
        // A count of exactly 1 picks the single-SIM routine, and any other count, such as 0 or 2,
        // goes to mutlSimStateDetect.
        if (TelephonyUtil.getSimCount(mContext) == 1) {
            DetectUtil.simStateDetect(mContext, mDetectFlag);
        } else {
            DetectUtil.mutlSimStateDetect(mContext, mDetectFlag);
        }
        return result;
    }


}
