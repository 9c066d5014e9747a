/*
 * Runs battery detection on the executor thread with its own inner listener. It then finishes the
 * detection and reports the listener's last outcome to the base class. The wait is fixed at 10 s
 * whatever the detect flag.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.detections.function.battery.BatteryDetection;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;

@RequiresApi(api = Build.VERSION_CODES.N)
public class BatteryDetectionTask extends AsyncDetectionTask {
    private BatteryDetection mDetection;

    /**
     * Starts as true, so success is passed on if the inner listener never reports.
     */
    private boolean mIsSucceed = true;

    private static final String TAG = "BatteryDetectionTask";

    public BatteryDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new BatteryDetection(mContext, mDetectFlag, mFaultTreeInstance);
        mDetection.initTestBattery();
        mDetection.startTestBattery(new TaskListenerInterface() {
            @Override
            public void onTestBegin(String testName) {
                Log.i(TAG, "onTestBegin");
            }

            @Override
            public void onTestComplete(boolean isSucceed) {
                Log.i(TAG, "onTestComplete");
                mIsSucceed = isSucceed;
            }

        }, mDetectFlag);
        mDetection.finishTestBattery(mContext);

        // Uses mIsSucceed as the inner listener left it. That value is current only if
        // startTestBattery reported before it returned.
        onTestComplete(mIsSucceed);
    }

    @Override
    protected long getWaitTime() {
        // Replaces the base 60 s wait that detect flags 1 and 2 would otherwise get.
        return 10 * 1000L;
    }
}
