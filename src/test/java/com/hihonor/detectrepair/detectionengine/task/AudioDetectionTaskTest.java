/*
 * Runs the "audio" item with a built-in microphone faked by reflection and a ShadowAudioRecord
 * source that fills every read buffer with one sample level. A level of 300 passes, 0 fails, and
 * an empty input-device list gives STAT_UNDETECT. detect nulls the task manager's static instance
 * before each run. tearDown clears the record source so that later tests don't read the fake
 * level.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AudioDetectionTaskTest {
    private static final int DEVICE_IN_BUILTIN_MIC = 0x80000004;

    private final Context mContext = RuntimeEnvironment.getApplication();

    private final AudioManager mAudioManager = mContext.getSystemService(AudioManager.class);

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * AudioDeviceInfoBuilder maps output types only, so the port gets the internal built-in mic
     * type (AudioSystem.DEVICE_IN_BUILTIN_MIC) here.
     */
    private static AudioDeviceInfo builtInMic() {
        AudioDeviceInfo mic = AudioDeviceInfoBuilder.newBuilder().build();
        // Reaches the built device's private mPort and overwrites its mType, because the builder
        // offers no input type.
        ReflectionHelpers.setField(ReflectionHelpers.getField(mic, "mPort"), "mType", DEVICE_IN_BUILTIN_MIC);
        return mic;
    }

    /**
     * Nulling sInstance makes getInstance build a new manager, so two runs in one test don't share
     * state.
     */
    private static ResultRecord detect(String name, int detectFlag) {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        return DetectTaskManager.getInstance().runDetection(name, detectFlag, null);
    }

    private int runWithMicHearing(short level) {
        // The device list is set on every call, so each run sees the fake built-in microphone.
        shadowOf(mAudioManager).setInputDevices(Collections.singletonList(builtInMic()));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts,
                    boolean isBlocking) {
                // Fills exactly the requested range with level and reports every short as read, so
                // each buffer is constant, e.g. 300 in every sample.
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, level);
                return sizeInShorts;
            }
        });
        return detect("audio", 0).getStatus();
    }

    @Test
    public void micThatHearsPassesAndSilentMicFails() {
        assertEquals(ResultRecord.STAT_SUCCEED, runWithMicHearing((short) 300));
        // The second run replaces the source, so the same microphone now hears only zeros.
        assertEquals(ResultRecord.STAT_FAILED, runWithMicHearing((short) 0));
    }

    @Test
    public void deviceWithoutBuiltInMicIsNotDetected() {
        shadowOf(mAudioManager).setInputDevices(Collections.emptyList());
        assertEquals(ResultRecord.STAT_UNDETECT,
                detect("audio", 0).getStatus());
    }
}
