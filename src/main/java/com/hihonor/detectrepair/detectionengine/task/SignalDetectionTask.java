package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrDataCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

public class SignalDetectionTask extends DetectionTask {
    private static final String MODULE = "SignalDetectionTask";

    private ChrDataCheck mChrDataCheck;

    private int mIssuedSlot;

    public SignalDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    /**
     * Every path returns a record that holds only the task id. The checks below never fill it in;
     * the engine gives it the status of the faults saved under MODULE.
     */
    @Override
    protected ResultRecord performDetectionInner() {
        // The sleep runs before the null and platform checks, so skipped runs still pay the delay.
        DetectUtil.threadSleepSecs();
        ResultRecord result = new ResultRecord(getTaskId());
        if (mContext == null) {
            return result;
        }
        if (PlatformUtils.isDraPlatform()) {
            return result;
        }
        // Parameters are set up for MODULE before the CHR check and the fee-item detection run.
        DetectUtil.initializationParameters(mContext, MODULE, mDetectFlag);
        mChrDataCheck = new ChrDataCheck(mContext);
        // The slot returned by the CHR check goes straight to the SIM fee-item detection.
        mIssuedSlot = mChrDataCheck.startChrDataCheckDetection();
        DetectUtil.detectSimCardFeeItem(mIssuedSlot);
        return result;
    }


}
