/*
 * Runs two SIM items, "network_connection" and "SimState", back to back on the same manager, then
 * checks the flag-0 saver under the keys "main_sim" and "sim". setUp resets the manager, clears
 * the saver, enables the telephony feature and registers one active subscription with id 1 in slot
 * 0. The ready-SIM test also sets voice and data registration to in service with an LTE signal;
 * the missing-SIM test only sets the state to absent. Only the record from "network_connection" is
 * asserted, and the rest is checked through saved results and fault ids.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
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
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * The SIM items: a ready, active SIM passes the mobile-data SIM check and the SIM state check;
 * without a SIM both report 804001002 and the mobile-data item fails.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDetectionTaskTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private DetectResultSaver mSaver;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        mSaver = DetectResultSaverFactory.getDetectResultSaver(0);
        mSaver.clear();
        shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // One active subscription in slot 0, the slot index that setSimState writes.
        shadowOf(mContext.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
    }

    private void setSimState(int state) {
        shadowOf(mContext.getSystemService(TelephonyManager.class)).setSimState(0, state);
    }

    private void setInService() {
        ShadowTelephonyManager telephony = shadowOf(mContext.getSystemService(TelephonyManager.class));
        telephony.setServiceState(ServiceStateBuilder.newBuilder().setVoiceRegState(ServiceState.STATE_IN_SERVICE)
                .setDataRegState(ServiceState.STATE_IN_SERVICE).build());
        // RSSI -60, RSRP -95, RSRQ -10, RSSNR 10, CQI 10, timing advance 1: an LTE signal reported
        // together with the in-service registration.
        CellSignalStrengthLte lte = new CellSignalStrengthLte(-60, -95, -10, 10, 10, 1);
        telephony.setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(lte)).build());
    }

    @Test
    public void readySimPasses() {
        setSimState(TelephonyManager.SIM_STATE_READY);
        setInService();

        // The manager is reset only in setUp, so both items run on the same instance; the first
        // item's record is kept for the status check.
        ResultRecord record = DetectTaskManager.getInstance().runDetection("network_connection", 0, null);
        DetectTaskManager.getInstance().runDetection("SimState", 0, null);

        assertEquals(ResultRecord.STAT_SUCCEED, record.getStatus());
        // After both runs, "main_sim" holds 0 and "sim" has no fault ids.
        assertEquals(0, mSaver.getResultOfTestItem("main_sim"));
        assertTrue(mSaver.getFaultIds("sim").isEmpty());
    }

    @Test
    public void missingSimFails() {
        setSimState(TelephonyManager.SIM_STATE_ABSENT);

        ResultRecord record = DetectTaskManager.getInstance().runDetection("network_connection", 0, null);
        DetectTaskManager.getInstance().runDetection("SimState", 0, null);

        // Without a SIM the record fails and "main_sim" holds 1.
        assertEquals(ResultRecord.STAT_FAILED, record.getStatus());
        assertEquals(1, mSaver.getResultOfTestItem("main_sim"));
        // 804001002 is reported under both keys.
        assertTrue(mSaver.getFaultIds("main_sim").contains("804001002"));
        assertTrue(mSaver.getFaultIds("sim").contains("804001002"));
        // For an absent SIM, "sim" reports 804001002 but not 804001004.
        assertFalse(mSaver.getFaultIds("sim").contains("804001004"));
    }
}
