package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.detections.function.sms.SmsNotificationSoundDetection;

/**
 * The SMS notification sound detection task: runs SmsNotificationSoundDetection and reports the
 * result it saved for its module.
 */
public class SmsNotificationSoundDetectionTask extends DetectionTask {
    private static final String TAG = "SmsNotificationSoundDetectionTask";

    private static final String MODULE_SMS_NOTIFICATION_SOUND = "SMS_NOTIFICATION_SOUND";

    /**
     * Constructor
     *
     * @param context    the Context object
     * @param taskId     the task in a resource
     * @param detectFlag the flag of detect
     */
    public SmsNotificationSoundDetectionTask(final Context context, final String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        Log.d(TAG, "SmsNotificationSoundDetectionTask start...");
        new SmsNotificationSoundDetection(mContext, mDetectFlag).startDetection();
        ResultRecord record = new ResultRecord(getTaskId());
        setDetectResultStatus(DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .getResultOfTestItem(MODULE_SMS_NOTIFICATION_SOUND), record);
        return record;
    }
}
