package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallAudioDetectionTaskTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private final AudioManager mAudioManager = mContext.getSystemService(AudioManager.class);

    private int runAndGetSaved() {
        new CallAudioDetectionTask(mContext, "callAudio", 0).performDetection();
        return DetectResultSaverFactory.getDetectResultSaver(0).getResultOfTestItem("callAudio");
    }

    @Test
    public void callAudioPassesFailsOnMutedMicAndIsNotDetectedWithoutTelephony() {
        shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
        mAudioManager.setMicrophoneMute(false);
        assertEquals(0, runAndGetSaved());

        mAudioManager.setMicrophoneMute(true);
        assertEquals(-4, runAndGetSaved());

        shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        assertEquals(-1, runAndGetSaved());
    }
}
