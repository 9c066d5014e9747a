package com.hihonor.detectrepair.detectionengine.detections.function.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * Call audio detection: in a call the other side hears nothing with the microphone muted, and the
 * user hears nothing with the call volume at its minimum. Devices without telephony are not
 * checked.
 */
public class CallAudioDetection {
    private static final String TAG = "CallAudioDetection";

    private Context mContext;

    private int mDetectFlag;

    private String mModule;

    /**
     * Constructor
     *
     * @param context the context
     * @param detectFlag the detect flag
     * @param module the item name the reason of a fault is saved under
     */
    public CallAudioDetection(Context context, int detectFlag, String module) {
        mContext = context;
        mDetectFlag = detectFlag;
        mModule = module;
    }

    /**
     * Checks the call audio settings.
     *
     * @return 0 pass, 1 fault, -1 not available
     */
    public int startCheck() {
        Object service = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                || !(service instanceof AudioManager)) {
            Log.i(TAG, "no telephony or audio service");
            return -1;
        }
        AudioManager audioManager = (AudioManager) service;
        StringBuilder reason = new StringBuilder();
        if (audioManager.isMicrophoneMute()) {
            reason.append("mic muted;");
        }
        if (audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                <= audioManager.getStreamMinVolume(AudioManager.STREAM_VOICE_CALL)) {
            reason.append("call volume min;");
        }
        if (reason.length() == 0) {
            return 0;
        }
        Log.i(TAG, "call audio fault: " + reason);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr(mModule, reason.toString());
        return 1;
    }
}
