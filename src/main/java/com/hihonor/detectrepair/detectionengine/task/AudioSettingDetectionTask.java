/*
 * Runs audio setting detection synchronously with the stored context and detect flag. It gives
 * status 2 when the detection returns 0 and status 3 for any other value.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.AudioSettingDetection;

public class AudioSettingDetectionTask extends DetectionTask {

    private AudioSettingDetection mDetection;

    private Context mContext;

    public AudioSettingDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        mContext = context;
    }

    @Override
    protected ResultRecord performDetectionInner() {
        int ret;
        ResultRecord record = new ResultRecord(getTaskId());
        // A fresh detection object is made on every call, and mDetection holds only the latest
        // one.
        mDetection = new AudioSettingDetection();
        ret = mDetection.startDetection(mContext, mDetectFlag);
        if (ret == 0) {
            record.setStatus(2);
        } else {
            record.setStatus(3);
        }
        return record;
    }

}
