/*
 * Runs the "SmartCareData" item against Robolectric's telephony and subscription shadows and
 * checks both the returned ResultRecord and the broadcast the item sends. setUp resets the manager
 * singleton and registers one active subscription in slot 0. Each test then sets the SIM state,
 * service state, signal and the mobile_data global setting to the case it needs.
 * lastHicureBroadcast scans every broadcast the application sent and keeps only those with the
 * result action. In the no-SIM case the run still ends STAT_SUCCEED; only the extra_result value
 * tells that case apart.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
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
import java.util.List;

/**
 * The smart-care data item tells the system server its diagnosis by broadcast: without a SIM it
 * can't cure (result 3); with a SIM in service but mobile data off it reports 804004001.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartCareDataDetectionTaskTest {
    /**
     * Action of the result broadcast; intents with any other action are ignored by
     * lastHicureBroadcast.
     */
    private static final String ACTION_HICURE_RESULT = "hihonor.intent.action.HICURE_RESULT";

    private final Application mApp = RuntimeEnvironment.getApplication();

    private ShadowTelephonyManager mTelephony;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        mTelephony = shadowOf(mApp.getSystemService(TelephonyManager.class));
        shadowOf(mApp.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
    }

    private Intent lastHicureBroadcast() {
        List<Intent> intents = shadowOf(mApp).getBroadcastIntents();
        Intent last = null;
        // Later matches overwrite earlier ones, so the loop yields the most recent. It returns
        // null when none was sent, and the callers' getIntExtra or getStringExtra would then throw
        // a NullPointerException.
        for (Intent intent : intents) {
            if (ACTION_HICURE_RESULT.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void noSimCanNotBeCured() {
        // Slots 0 and 1 are both marked absent, so neither slot offers a usable SIM.
        mTelephony.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        mTelephony.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);

        ResultRecord record = DetectTaskManager.getInstance().runDetection("SmartCareData", 0, null);

        // Not being able to cure still counts as a finished run; outcome 3 travels only in the
        // broadcast extra. -1 is the default, so a missing extra fails the check.
        assertEquals(ResultRecord.STAT_SUCCEED, record.getStatus());
        assertEquals(3, lastHicureBroadcast().getIntExtra("extra_result", -1));
    }

    @Test
    public void dataOffIsReported() {
        mTelephony.setSimState(0, TelephonyManager.SIM_STATE_READY);
        // Voice and data registration both in service, together with the strong LTE signal below,
        // leave mobile data as the one setting turned off.
        mTelephony.setServiceState(ServiceStateBuilder.newBuilder()
                .setVoiceRegState(ServiceState.STATE_IN_SERVICE).setDataRegState(ServiceState.STATE_IN_SERVICE).build());
        // Arguments in constructor order: rssi -60, rsrp -95, rsrq -10, rssnr 10, cqi 10, timing
        // advance 1.
        CellSignalStrengthLte lte = new CellSignalStrengthLte(-60, -95, -10, 10, 10, 1);
        mTelephony.setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(lte)).build());
        // Value 0 in the mobile_data global setting means mobile data is switched off.
        Settings.Global.putInt(mApp.getContentResolver(), "mobile_data", 0);

        ResultRecord record = DetectTaskManager.getInstance().runDetection("SmartCareData", 0, null);

        assertEquals(ResultRecord.STAT_FAILED, record.getStatus());
        // The returned record carries the same fault id that the broadcast extra carries below.
        assertEquals("804004001", record.getFaultId());
        Intent broadcast = lastHicureBroadcast();
        assertEquals("804004001", broadcast.getStringExtra("extra_fault_id"));
        // The broadcast is addressed to one package rather than to every receiver.
        assertEquals("com.hihonor.systemserver", broadcast.getPackage());
    }
}
