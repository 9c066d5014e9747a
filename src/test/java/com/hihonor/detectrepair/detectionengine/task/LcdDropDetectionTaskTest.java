/*
 * Runs the "lcdDrop" item once on the default Robolectric device, with no setup beyond the
 * DetectTaskManager reset in detect. It expects the item to pass and save 0 for flag 0, the case
 * where the device's records hold no LCD fault.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LcdDropDetectionTaskTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Resetting the singleton keeps a manager built by another test from being reused; the record
     * of the named item is returned.
     */
    private static ResultRecord detect(String name, int detectFlag) {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        return DetectTaskManager.getInstance().runDetection(name, detectFlag, null);
    }

    @Test
    public void deviceWithoutLcdFaultInItsRecordsPasses() {
        ResultRecord record = detect("lcdDrop", 0);
        assertEquals(ResultRecord.STAT_SUCCEED, record.getStatus());
        assertEquals(0, DetectResultSaverFactory.getDetectResultSaver(0).getResultOfTestItem("lcdDrop"));
    }
}
