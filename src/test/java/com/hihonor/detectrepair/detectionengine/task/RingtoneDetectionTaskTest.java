/*
 * Checks the "Ringtone" item in one test. setUp resets the manager, clears the flag-0 saver, sets
 * Settings.System.RINGTONE to a media URI and sets the ring stream volume to 5. The first run on
 * that state passes; the saver is then cleared and the ringer switched to RINGER_MODE_SILENT, and
 * the second run fails with 847001070.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ringtone item: a phone with a ringtone set and the ringer on passes; a muted ringer fails
 * with 847001070.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneDetectionTaskTest {
    private static final String MODULE = "Ringtone";

    private final Context mContext = RuntimeEnvironment.getApplication();

    private DetectResultSaver mSaver;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        mSaver = DetectResultSaverFactory.getDetectResultSaver(0);
        mSaver.clear();
        // A ringtone URI is stored so that the item finds a ringtone set.
        Settings.System.putString(mContext.getContentResolver(), Settings.System.RINGTONE,
            "content://media/internal/audio/media/1");
        AudioManager audioManager = mContext.getSystemService(AudioManager.class);
        // Ring volume 5, with flags 0 so no volume UI is shown; with the ringer in its default
        // mode this is the passing state.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    @Test
    public void ringerOnPassesAndMutedFails() {
        assertEquals(ResultRecord.STAT_SUCCEED, DetectTaskManager.getInstance().runDetection(MODULE, 0, null).getStatus());
        assertEquals(0, mSaver.getResultOfTestItem(MODULE));

        // Clearing between runs means only the second run's faults are read.
        mSaver.clear();
        // Only the ringer mode changes; the ringtone and the volume stay as setUp left them.
        mContext.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertEquals(ResultRecord.STAT_FAILED, DetectTaskManager.getInstance().runDetection(MODULE, 0, null).getStatus());
        assertTrue(mSaver.getFaultIds(MODULE).contains("847001070"));
    }
}
