/*
 * Runs the "wifi" item with detect flag 0 through a freshly reset task manager, then checks the
 * returned status, the result saved in saver 0 (0 for a pass, 1 for a fail) and the Wi-Fi state
 * afterwards. Starting from Wi-Fi off, a run that can switch Wi-Fi on passes and must leave it off
 * again. When the shadow WifiManager does not let the state be changed, the run fails.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WifiDetectionTaskTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private final WifiManager mWifiManager = mContext.getSystemService(WifiManager.class);

    /**
     * Resets the manager singleton on every call, so each detection starts without a cached
     * manager.
     */
    private static ResultRecord detect(String name, int detectFlag) {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        return DetectTaskManager.getInstance().runDetection(name, detectFlag, null);
    }

    @Test
    public void disabledWifiThatTurnsOnPassesAndIsTurnedOffAgain() {
        mWifiManager.setWifiEnabled(false);
        ResultRecord record = detect("wifi", 0);
        assertEquals(ResultRecord.STAT_SUCCEED, record.getStatus());
        assertEquals(0, DetectResultSaverFactory.getDetectResultSaver(0).getResultOfTestItem("wifi"));
        // Wi-Fi was off before the run, so the item has to restore that state when it ends.
        assertFalse(mWifiManager.isWifiEnabled());
    }

    @Test
    public void wifiThatCannotBeEnabledFails() {
        mWifiManager.setWifiEnabled(false);
        // setWifiModifiable(false) stops the shadow from letting the task change the Wi-Fi state,
        // so Wi-Fi cannot be enabled.
        shadowOf(mWifiManager).setWifiModifiable(false);
        ResultRecord record = detect("wifi", 0);
        assertEquals(ResultRecord.STAT_FAILED, record.getStatus());
        assertEquals(1, DetectResultSaverFactory.getDetectResultSaver(0).getResultOfTestItem("wifi"));
    }
}
