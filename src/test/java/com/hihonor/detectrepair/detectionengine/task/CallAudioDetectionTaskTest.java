/*
 * Runs "callAudio" three times in one test, changing one input each time, and reads the flag-0
 * saved value after each run. With telephony present, voice-call volume 4 and the mic unmuted, the
 * value is 0; muting the mic gives -4; removing the telephony feature gives -1. Each run goes
 * through detect, which resets the DetectTaskManager singleton, so the runs share only the shadow
 * system state.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallAudioDetectionTaskTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private final AudioManager mAudioManager = mContext.getSystemService(AudioManager.class);

    private static ResultRecord detect(String name, int detectFlag) {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        return DetectTaskManager.getInstance().runDetection(name, detectFlag, null);
    }

    /**
     * Returns the saved code rather than the status, because the three cases are told apart by
     * that code (0, -4, -1).
     */
    private int runAndGetSaved() {
        detect("callAudio", 0);
        return DetectResultSaverFactory.getDetectResultSaver(0).getResultOfTestItem("callAudio");
    }

    @Test
    public void callAudioPassesFailsOnMutedMicAndIsNotDetectedWithoutTelephony() {
        shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
        mAudioManager.setMicrophoneMute(false);
        assertEquals(0, runAndGetSaved());

        mAudioManager.setMicrophoneMute(true);
        // Only the mic mute changed since the first run, so -4 is the code tied to a muted
        // microphone.
        assertEquals(-4, runAndGetSaved());

        shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        // The mic is still muted, yet the code is -1 and not -4, so missing telephony is checked
        // ahead of the mic.
        assertEquals(-1, runAndGetSaved());
    }
}
