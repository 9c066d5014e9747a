/*
 * Runs the field-test "CallTest" item through the engine's asynchronous startDetections path with
 * flag 2, then reads the returned ResultRecord and the flag-2 saver. setUp marks the device as
 * having telephony and one active subscription in slot 0. Each test then sets the SIM state; the
 * ready-SIM test also sets an in-service LTE signal and writes a protocol database holding one
 * record time. runItem advances the main looper in 500 ms steps until the listener receives the
 * record, since the item's SIM check polls on that looper. tearDown deletes the database file, so
 * one test's records never reach the other.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.hihonor.detectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.After;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The full communication check of the field test ("CallTest"): with a ready SIM it passes and
 * saves the network status table and the signal charts of the protocol records; without a SIM it
 * is not applicable, with advice 804001002 and, as no card was seen in 30 days, 804001028.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationDetectionTaskTest {
    private static final String MODULE = "CallTest";

    /**
     * Detect flag for the field test; startDetections and getDetectResultSaver both take it, so
     * results land in this saver.
     */
    private static final int FIELD_TEST = 2;

    /**
     * Fixed path that the item reads; the tests create and delete the file themselves.
     */
    private static final File PROTOCOL_DB = new File("/data/log/protocol/protocol.db");

    private final Application mApp = RuntimeEnvironment.getApplication();

    private DetectResultSaver mSaver;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        mSaver = DetectResultSaverFactory.getDetectResultSaver(FIELD_TEST);
        mSaver.clear();
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(mApp.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
    }

    @After
    public void tearDown() {
        // Deleting after every test, including failed ones, keeps the ready-SIM records out of the
        // no-SIM test.
        PROTOCOL_DB.delete();
    }

    /**
     * Two hours ago the screen was on and SIM 1 was on LTE, signal grade 4.
     */
    private void logLteHour() {
        // mkdirs creates /data/log/protocol on first use, and the delete drops any database left
        // from before, so the create-table statements run on an empty file.
        PROTOCOL_DB.getParentFile().mkdirs();
        PROTOCOL_DB.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(PROTOCOL_DB, null);
        // network_flow rows carry a Timestamp, a SubInfo slot and a comma-separated Params string;
        // ue_state rows carry a Timestamp and Params.
        db.execSQL("create table network_flow (id integer primary key, Timestamp text, SubInfo integer, Params text)");
        db.execSQL("create table ue_state (id integer primary key, Timestamp text, Params text)");
        // Local time in yyyyMMddHHmmss form, two hours before now: a now ending in 143005 gives a
        // time ending in 123005 on the same day.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT)
                .format(new Date(System.currentTimeMillis() - 2 * 3600 * 1000L));
        // Params '1' in ue_state is the screen-on record from the method comment.
        db.execSQL("insert into ue_state (Timestamp, Params) values (?, '1')", new Object[] {time});
        // SubInfo 0 matches the slot index of the subscription set in setUp, and the Params string
        // carries LTE and grade 4 among its fields.
        db.execSQL("insert into network_flow (Timestamp, SubInfo, Params) values (?, 0, '0,LTE,4,0,3')",
                new Object[] {time});
        db.close();
    }

    private void setSimState(int state) {
        // Sets the state for slot index 0, the slot of the only active subscription.
        shadowOf(mApp.getSystemService(TelephonyManager.class)).setSimState(0, state);
    }

    private void setInService() {
        ShadowTelephonyManager telephony = shadowOf(mApp.getSystemService(TelephonyManager.class));
        telephony.setServiceState(ServiceStateBuilder.newBuilder().setVoiceRegState(ServiceState.STATE_IN_SERVICE)
                .setDataRegState(ServiceState.STATE_IN_SERVICE).build());
        // The CellSignalStrengthLte arguments are, in order, RSSI, RSRP, RSRQ, RSSNR, CQI and
        // timing advance; the signal strength built from them is what the SIM check polls.
        CellSignalStrengthLte lte = new CellSignalStrengthLte(-60, -95, -10, 10, 10, 1);
        telephony.setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(lte)).build());
    }

    /**
     * Runs the item as the app does, on the engine's worker, while time passes on the main looper
     * (the SIM check polls the signal every 500 ms).
     */
    private ResultRecord runItem() throws InterruptedException {
        // A one-element array lets the anonymous listener store the record that the loop below
        // polls for.
        ResultRecord[] result = new ResultRecord[1];
        DetectTaskManager.getInstance().startDetections(Collections.singletonList(MODULE),
                new DetectionListenerInterface() {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onDetectionBegin(String itemName) {
                    }

                    @Override
                    public void onDetectionComplete(String itemName, ResultRecord record) {
                        result[0] = record;
                    }
                }, FIELD_TEST);
        // At most 600 rounds of 500 ms of looper time, 300 s in all, each followed by a 20 ms real
        // sleep so the worker thread can run; if no record arrives, null is returned and the
        // caller's assertions fail.
        for (int i = 0; i < 600 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        return result[0];
    }

    @Test
    public void readySimSavesStatusTable() throws InterruptedException {
        setSimState(TelephonyManager.SIM_STATE_READY);
        setInService();
        logLteHour();

        ResultRecord record = runItem();

        assertEquals(ResultRecord.STAT_SUCCEED, record.getStatus());
        assertEquals(0, mSaver.getResultOfTestItem(MODULE));
        // The first extra chart is the network status table, named "table".
        assertEquals("table", mSaver.getExtraCharts(MODULE).get(0).getName());
        assertFalse(mSaver.getFaultIds(MODULE).contains("804001002"));
        // The signal charts come from the protocol records written by logLteHour.
        assertFalse(mSaver.getCharts(MODULE).isEmpty());
    }

    @Test
    public void noSimIsNotApplicable() throws InterruptedException {
        setSimState(TelephonyManager.SIM_STATE_ABSENT);

        ResultRecord record = runItem();

        assertEquals(ResultRecord.STAT_UNDETECT, record.getStatus());
        // -1 is the saved not-applicable value that goes with STAT_UNDETECT.
        assertEquals(-1, mSaver.getResultOfTestItem(MODULE));
        assertTrue(mSaver.getFaultIds(MODULE).contains("804001002"));
        // No protocol database is written in this test, so no card appears in the records and
        // 804001028 is reported too.
        assertTrue(mSaver.getFaultIds(MODULE).contains("804001028"));
    }
}
