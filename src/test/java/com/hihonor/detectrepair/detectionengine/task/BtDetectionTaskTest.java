/*
 * Runs the "bluetooth" item through DetectTaskManager with Robolectric's shadow adapter starting
 * in the off state. Each test checks both the returned ResultRecord status and the value saved
 * under "bluetooth" in the flag-0 result saver. The first test uses the default shadow, whose
 * adapter can be turned on; the second swaps in StuckBluetoothAdapter, so enabling never succeeds.
 * Each run resets the manager singleton first, so no manager from an earlier test is reused.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BtDetectionTaskTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Looks the adapter up through the BluetoothManager system service on each call, so the shadow
     * it returns is the one the item under test sees.
     */
    private BluetoothAdapter adapter() {
        return mContext.getSystemService(BluetoothManager.class).getAdapter();
    }

    /**
     * Clearing the private static sInstance by reflection makes getInstance build a new manager;
     * the item then runs with the given detect flag and its record is returned.
     */
    private static ResultRecord detect(String name, int detectFlag) {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        return DetectTaskManager.getInstance().runDetection(name, detectFlag, null);
    }

    @Test
    public void bluetoothThatTurnsOnPassesAndIsTurnedOffAgain() {
        // Starting from STATE_OFF makes the item turn the adapter on itself.
        shadowOf(adapter()).setState(BluetoothAdapter.STATE_OFF);
        ResultRecord record = detect("bluetooth", 0);
        assertEquals(ResultRecord.STAT_SUCCEED, record.getStatus());
        // 0 is the saved pass value, against 1 in the failure test below.
        assertEquals(0, DetectResultSaverFactory.getDetectResultSaver(0).getResultOfTestItem("bluetooth"));
        // The item is expected to put the adapter back in the off state it found.
        assertFalse(adapter().isEnabled());
    }

    @Test
    @Config(shadows = StuckBluetoothAdapter.class)
    public void bluetoothThatDoesNotTurnOnFails() {
        // Same off start as the passing test, but with the stuck shadow enable() returns false, so
        // the adapter never comes on.
        shadowOf(adapter()).setState(BluetoothAdapter.STATE_OFF);
        ResultRecord record = detect("bluetooth", 0);
        // A refused enable gives STAT_FAILED and a saved 1.
        assertEquals(ResultRecord.STAT_FAILED, record.getStatus());
        assertEquals(1, DetectResultSaverFactory.getDetectResultSaver(0).getResultOfTestItem("bluetooth"));
    }

    /**
     * An adapter that refuses to turn on.
     */
    @Implements(BluetoothAdapter.class)
    public static class StuckBluetoothAdapter extends ShadowBluetoothAdapter {
        /**
         * Only enable() is overridden; every other adapter call keeps the ShadowBluetoothAdapter
         * behaviour.
         */
        @Implementation
        @Override
        protected boolean enable() {
            return false;
        }
    }
}
