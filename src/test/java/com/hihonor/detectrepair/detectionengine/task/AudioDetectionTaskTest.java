package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AudioDetectionTaskTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private final AudioManager mAudioManager = mContext.getSystemService(AudioManager.class);

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private int runWithMicHearing(short level) {
        shadowOf(mAudioManager).setInputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_MIC).build()));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts,
                    boolean isBlocking) {
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, level);
                return sizeInShorts;
            }
        });
        return new AudioDetectionTask(mContext, "audio", 0).performDetection().getStatus();
    }

    @Test
    public void micThatHearsPassesAndSilentMicFails() {
        assertEquals(ResultRecord.STAT_SUCCEED, runWithMicHearing((short) 300));
        assertEquals(ResultRecord.STAT_FAILED, runWithMicHearing((short) 0));
    }

    @Test
    public void deviceWithoutBuiltInMicIsNotDetected() {
        shadowOf(mAudioManager).setInputDevices(Collections.emptyList());
        assertEquals(ResultRecord.STAT_UNDETECT,
                new AudioDetectionTask(mContext, "audio", 0).performDetection().getStatus());
    }
}
