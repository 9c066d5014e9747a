/*
 * Checks the mobile-data settings item, started as "NetworkConnect", whose fault ids are read from
 * the flag-0 saver under "NetworkConnectDetectionTask". setUp resets the manager, clears the saver
 * and writes the baseline Settings.Global values: "mobile_data" 1 and DATA_ROAMING 0. Each failing
 * test changes one input from that baseline: it sets mobile data to 0, or has the telephony shadow
 * report roaming while the roaming switch stays 0.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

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
 * The mobile-data settings item: data on at home passes; data off fails with 804004001; roaming
 * with the data-roaming switch off fails with 804004003.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectDetectionTaskTest {
    /**
     * Key that the results are saved under; the item itself is started by the name
     * "NetworkConnect" in run.
     */
    private static final String MODULE = "NetworkConnectDetectionTask";

    private final Context mContext = RuntimeEnvironment.getApplication();

    private DetectResultSaver mSaver;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        mSaver = DetectResultSaverFactory.getDetectResultSaver(0);
        mSaver.clear();
        Settings.Global.putInt(mContext.getContentResolver(), "mobile_data", 1);
        // Data roaming is off in every test; it matters only once roaming is reported, as in the
        // third test.
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.DATA_ROAMING, 0);
    }

    private ResultRecord run() {
        return DetectTaskManager.getInstance().runDetection("NetworkConnect", 0, null);
    }

    @Test
    public void dataOnAtHomePasses() {
        ResultRecord record = run();

        // Only failure is ruled out, so any other status is accepted.
        assertFalse(record.getStatus() == ResultRecord.STAT_FAILED);
        assertFalse(mSaver.getFaultIds(MODULE).contains("804004001"));
        assertFalse(mSaver.getFaultIds(MODULE).contains("804004003"));
    }

    @Test
    public void dataOffFails() {
        Settings.Global.putInt(mContext.getContentResolver(), "mobile_data", 0);

        assertEquals(ResultRecord.STAT_FAILED, run().getStatus());
        assertTrue(mSaver.getFaultIds(MODULE).contains("804004001"));
    }

    @Test
    public void roamingWithoutRoamingSwitchFails() {
        // Roaming, with DATA_ROAMING 0 and mobile data 1 from setUp, singles out fault 804004003.
        shadowOf(mContext.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);

        assertEquals(ResultRecord.STAT_FAILED, run().getStatus());
        assertTrue(mSaver.getFaultIds(MODULE).contains("804004003"));
    }
}
