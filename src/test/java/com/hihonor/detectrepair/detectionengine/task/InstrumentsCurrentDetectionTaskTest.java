package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstrumentsCurrentDetectionTaskTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private int runWhileChargingWithCurrent(int microAmps) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        mContext.sendStickyBroadcast(battery);
        shadowOf(mContext.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, microAmps);
        return new InstrumentsCurrentDetectionTask(mContext, "charge", 2).performDetection().getStatus();
    }

    @Test
    public void currentIntoTheBatteryPassesAndNoCurrentWhileChargingFails() {
        assertEquals(ResultRecord.STAT_SUCCEED, runWhileChargingWithCurrent(800000));
        assertEquals(ResultRecord.STAT_FAILED, runWhileChargingWithCurrent(-50000));
    }
}
