package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class BtDetectionTaskTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private BluetoothAdapter adapter() {
        return mContext.getSystemService(BluetoothManager.class).getAdapter();
    }

    @Test
    public void bluetoothThatTurnsOnPassesAndIsTurnedOffAgain() {
        shadowOf(adapter()).setState(BluetoothAdapter.STATE_OFF);
        ResultRecord record = new BtDetectionTask(mContext, "bluetooth", 0).performDetection();
        assertEquals(ResultRecord.STAT_SUCCEED, record.getStatus());
        assertEquals(0, DetectResultSaverFactory.getDetectResultSaver(0).getResultOfTestItem("bluetooth"));
        assertFalse(adapter().isEnabled());
    }

    @Test
    @Config(shadows = StuckBluetoothAdapter.class)
    public void bluetoothThatDoesNotTurnOnFails() {
        shadowOf(adapter()).setState(BluetoothAdapter.STATE_OFF);
        ResultRecord record = new BtDetectionTask(mContext, "bluetooth", 0).performDetection();
        assertEquals(ResultRecord.STAT_FAILED, record.getStatus());
        assertEquals(1, DetectResultSaverFactory.getDetectResultSaver(0).getResultOfTestItem("bluetooth"));
    }

    /**
     * An adapter that refuses to turn on.
     */
    @Implements(BluetoothAdapter.class)
    public static class StuckBluetoothAdapter extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected boolean enable() {
            return false;
        }
    }
}
