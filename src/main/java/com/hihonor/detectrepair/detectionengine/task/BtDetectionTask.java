/*
 * Runs Bluetooth detection on the executor thread and hands this task to startTestBt, so its
 * callback releases the base wait; the wait is fixed at 60 s. A failure record gets extra auto
 * items along with status 3. finishTest passes the context to finishTestBt when the detection
 * exists.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.bluetooth.BtDetection;

@RequiresApi(api = Build.VERSION_CODES.N)
public class BtDetectionTask extends AsyncDetectionTask {

    private BtDetection mDetection;

    public BtDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new BtDetection(mContext, mDetectFlag);
        mDetection.initTestBt();
        mDetection.startTestBt(this);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean successCode) {
        // Success gives status 2 alone. Failure gives status 3 plus three auto items: the
        // Bluetooth failure string with 2, the remarks string with 3, and the value 3 with 4.
        ResultRecord record = new ResultRecord(getTaskId());
        if (successCode) {
            record.setStatus(2);
        } else {
            record.setStatus(3);
            int autoItemRemarksPid = R.string.dt_remarks;
            record.addAutoItem(R.string.dt_auto_fail_bluetooth, 2);
            record.addAutoItem(autoItemRemarksPid, 3);
            record.addAutoItem(3, 4);
        }
        return record;
    }

    @Override
    protected void finishTest() {
        if (mDetection != null) {
            mDetection.finishTestBt(mContext);
        }
    }

    @Override
    protected long getWaitTime() {
        // Fixed at 60 s, regardless of the detect flag.
        return 60 * 1000L;
    }
}
