/*
 * Hosts ReceiverFragment for the receiver sound check, showing the quick detection title during
 * quick intelligent detection.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.ReceiverFragment;

/**
 * Receiver test, checks whether the receiver plays sound normally.
 */

public class ReceiverActivity extends DetectFragmentActivity {

    @Override
    protected int getActionBarTitle() {
        if (isQuickIntelligentDetection()){
            return R.string.quick_intelligent_detection_title;
        }
        return R.string.dt_mmi_manual_initial_earpiece;
    }

    @Override
    protected CommonStyleBaseFragment getFragment() {
        return new ReceiverFragment();
    }

    @Override
    protected boolean hasFeature() {
        // When AudioUtils reports no receiver, the "receiver" item is saved as -1 before the
        // feature is reported as absent.
        boolean result = AudioUtils.isReceiverExists();
        if (!result) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("receiver", -1);
        }
        return result;
    }
}
