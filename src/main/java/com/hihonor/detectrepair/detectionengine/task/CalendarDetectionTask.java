/*
 * Runs calendar detection on the executor thread and signals success as soon as startDetection
 * returns. finishTest then lets the detection finish, provided it was created.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.detections.function.calendar.CalendarDetection;

public class CalendarDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "CalendarDetectionTask";

    private CalendarDetection mCalendarDetection;

    public CalendarDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        Log.i(TAG, "taskId: " + taskId);
    }

    @Override
    protected void finishTest() {
        // mCalendarDetection is still null if the executor has not reached asyncPerformDetection
        // by the time the wait ends.
        if (mCalendarDetection != null) {
            mCalendarDetection.finishTest();
        }
    }

    @Override
    protected void asyncPerformDetection() {
        mCalendarDetection = new CalendarDetection(mContext, mDetectFlag);
        mCalendarDetection.startDetection();
        onTestComplete(true);
    }
}
