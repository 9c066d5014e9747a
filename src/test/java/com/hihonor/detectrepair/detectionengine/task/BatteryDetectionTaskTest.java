/*
 * Feeds the "battery" item a sticky ACTION_BATTERY_CHANGED broadcast and checks both the record's
 * status and the flag-0 saver. Good health gives success and 0; dead health gives failure and 1.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BatteryDetectionTaskTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private static ResultRecord detect(String name, int detectFlag) {
        // Nulling sInstance makes each run build a new manager, so the dead-battery run doesn't
        // reuse the first run's state.
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        return DetectTaskManager.getInstance().runDetection(name, detectFlag, null);
    }

    private int runWithHealth(int health) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_PRESENT, true);
        battery.putExtra(BatteryManager.EXTRA_HEALTH, health);
        // The broadcast is sticky, so the state is still there when the task reads it; the second
        // send replaces the first.
        mContext.sendStickyBroadcast(battery);
        return detect("battery", 0).getStatus();
    }

    @Test
    public void goodBatteryPassesAndDeadBatteryFails() {
        assertEquals(ResultRecord.STAT_SUCCEED, runWithHealth(BatteryManager.BATTERY_HEALTH_GOOD));
        // The saver stores 0 for a pass and 1 for a failure under "battery".
        assertEquals(0, DetectResultSaverFactory.getDetectResultSaver(0).getResultOfTestItem("battery"));
        assertEquals(ResultRecord.STAT_FAILED, runWithHealth(BatteryManager.BATTERY_HEALTH_DEAD));
        assertEquals(1, DetectResultSaverFactory.getDetectResultSaver(0).getResultOfTestItem("battery"));
    }
}
