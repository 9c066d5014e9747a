package com.hihonor.detectrepair.detectionengine.detections.function.audio;

import android.content.Context;
import android.media.AudioManager;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * Audio setting detection: settings that silence the phone (media or ring volume at its minimum,
 * ringer not in normal mode, microphone muted) are reported as a fault.
 */
public class AudioSettingDetection {
    private static final String TAG = "AudioSettingDetection";

    private static final String MODULE = "audioSetting";

    /**
     * Checks the audio settings and saves the result under "audioSetting".
     *
     * @param context the context
     * @param detectFlag the detect flag
     * @return 0 pass, 1 a silencing setting is on, -1 no audio service
     */
    public int startDetection(Context context, int detectFlag) {
        Object service = context.getSystemService(Context.AUDIO_SERVICE);
        int result;
        if (service instanceof AudioManager) {
            result = isSilenced((AudioManager) service) ? 1 : 0;
        } else {
            result = -1;
        }
        DetectResultSaverFactory.getDetectResultSaver(detectFlag).updateResultOfTestItem(MODULE, result);
        return result;
    }

    private static boolean isSilenced(AudioManager audioManager) {
        boolean isMusicSilent = isAtMinVolume(audioManager, AudioManager.STREAM_MUSIC);
        boolean isRingSilent = isAtMinVolume(audioManager, AudioManager.STREAM_RING)
                || audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
        boolean isMicMuted = audioManager.isMicrophoneMute();
        Log.i(TAG, "music silent: " + isMusicSilent + ", ring silent: " + isRingSilent
                + ", mic muted: " + isMicMuted);
        return isMusicSilent || isRingSilent || isMicMuted;
    }

    private static boolean isAtMinVolume(AudioManager audioManager, int stream) {
        return audioManager.getStreamVolume(stream) <= audioManager.getStreamMinVolume(stream);
    }
}
