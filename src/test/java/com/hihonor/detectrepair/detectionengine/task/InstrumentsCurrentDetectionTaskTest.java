/*
 * Checks the "charge" item, with detect flag 2, under two charging states. A sticky
 * ACTION_BATTERY_CHANGED broadcast says the phone is on AC and charging, and the shadow
 * BatteryManager reports a chosen instantaneous current. A current of 800000 µA passes and one of
 * -50000 µA fails; each run resets the DetectTaskManager singleton first.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InstrumentsCurrentDetectionTaskTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private static ResultRecord detect(String name, int detectFlag) {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        return DetectTaskManager.getInstance().runDetection(name, detectFlag, null);
    }

    private int runWhileChargingWithCurrent(int microAmps) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        // Sticky, so a later registration for ACTION_BATTERY_CHANGED gets this intent at once; the
        // second call's broadcast replaces the first.
        mContext.sendStickyBroadcast(battery);
        // BATTERY_PROPERTY_CURRENT_NOW is in microamperes: 800000 is 0.8 A flowing in, and -50000
        // is 0.05 A flowing out while the status still says charging.
        shadowOf(mContext.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, microAmps);
        // Returns the record status, not the saved code.
        return detect("charge", 2).getStatus();
    }

    @Test
    public void currentIntoTheBatteryPassesAndNoCurrentWhileChargingFails() {
        assertEquals(ResultRecord.STAT_SUCCEED, runWhileChargingWithCurrent(800000));
        assertEquals(ResultRecord.STAT_FAILED, runWhileChargingWithCurrent(-50000));
    }
}
