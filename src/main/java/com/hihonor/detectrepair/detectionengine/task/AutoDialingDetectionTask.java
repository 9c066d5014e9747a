/*
 * Runs auto-dialing detection on the executor thread and reports success unconditionally once
 * startDetection returns. The waiting base thread resumes right after, and the record is built
 * from true.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.detections.function.autodialing.AutoDialingDetection;

public class AutoDialingDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "AutoDialingDetectionTask";

    public AutoDialingDetectionTask(Context context, String taskId, int detectFlag) {
        super(context,taskId, detectFlag);
    }

    @Override
    protected void finishTest() {
        Log.i(TAG, "AutoDialingDetectionTask finish");
    }

    @Override
    protected void asyncPerformDetection() {
        AutoDialingDetection detection = new AutoDialingDetection(mContext,mDetectFlag);
        detection.startDetection();
        // Called on the executor thread; it releases the base wait and supplies the outcome.
        onTestComplete(true);

    }

}
