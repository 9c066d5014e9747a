/*
 * Runs automatic audio detection synchronously and skips tablets. A static fair lock keeps the
 * detection to one run at a time across all instances. The return value maps to a record status: 0
 * to 2, -1 to -1, and anything else to 3.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.AutoAudioDetection;

import java.util.concurrent.locks.ReentrantLock;

@RequiresApi(api = Build.VERSION_CODES.N)
public class AudioDetectionTask extends DetectionTask {
    private static final String TAG = "AudioDetectionTask";

    private Context mContext;

    /**
     * Static, so every instance shares this guard. Fairness only orders threads that actually
     * block in lock.
     */
    private static ReentrantLock sReenTrantLock = new ReentrantLock(true);

    private AutoAudioDetection mDetection;

    public AudioDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        mContext = context;
    }

    @Override
    protected ResultRecord performDetectionInner() {
        int ret;
        ResultRecord record = new ResultRecord(getTaskId());
        // 平板不执行该检测
        if (PlatformUtils.isTablet()) {
            record.setStatus(-1);
            return record;
        }
        // If another run holds the lock, this call returns status -1 at once instead of waiting.
        if (sReenTrantLock == null || sReenTrantLock.isLocked()) {
            Log.w(TAG, "AutoAudioDetection perform ignore");
            record.setStatus(-1);
            return record;
        }
        sReenTrantLock.lock();
        try {
            mDetection = new AutoAudioDetection();
            ret = mDetection.startDetection(mContext);
            if (ret == 0) {
                record.setStatus(2);
            } else if (ret == -1) {
                record.setStatus(-1);
            } else {
                record.setStatus(3);
            }
        } finally {
            // Unlocking in finally frees the guard even when startDetection throws.
            sReenTrantLock.unlock();
        }
        return record;

    }

}
