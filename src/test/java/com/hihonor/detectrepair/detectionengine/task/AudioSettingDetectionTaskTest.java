/*
 * Runs the "audioSetting" item against volumes and ringer mode set through the AudioManager API,
 * with a fresh task manager for each run. Music and ring at 5 with a normal ringer passes. Muting
 * music fails. Restoring music but setting the ringer silent fails too.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioSettingDetectionTaskTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private final AudioManager mAudioManager = mContext.getSystemService(AudioManager.class);

    private static ResultRecord detect(String name, int detectFlag) {
        // Nulling sInstance makes each run build a new manager, so one run's result can't affect
        // the next.
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        return DetectTaskManager.getInstance().runDetection(name, detectFlag, null);
    }

    private int run() {
        return detect("audioSetting", 0).getStatus();
    }

    @Test
    public void audibleSettingsPassAndMutedMediaOrSilentRingerFail() {
        // Flag 0 asks for no volume UI or sound.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertEquals(ResultRecord.STAT_SUCCEED, run());

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        assertEquals(ResultRecord.STAT_FAILED, run());

        // Music is restored first, so this last failure can only come from the silent ringer.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertEquals(ResultRecord.STAT_FAILED, run());
    }
}
