/*
 * Runs a root detection synchronously with the fault-tree instance. A detection result of 0 is
 * passed to setDetectResultStatus as true, and any other result as false.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.detections.function.rootupdate.RootDetection;

/**
 * This class is Root detection
 *
 */
public class RootDetectionTask extends DetectionTask {
    private static final String TAG = "RootDetectionTask";

    /**
     * constructor
     *
     * @param context context
     * @param taskId taskId
     * @param detectFlag detectFlag
     */
    public RootDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected ResultRecord performDetectionInner() {
        Log.d(TAG, "RootDetectionTask start");
        RootDetection rootDetect = new RootDetection(mContext, mDetectFlag, mFaultTreeInstance);
        rootDetect.startDetection();
        ResultRecord rootResult = new ResultRecord(getTaskId());
        // The result is read only after startDetection has returned, because the check runs
        // synchronously in this method.
        setDetectResultStatus(rootDetect.getResult() == 0, rootResult);
        return rootResult;
    }
}
