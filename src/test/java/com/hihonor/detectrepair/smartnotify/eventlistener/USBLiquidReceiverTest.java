/*
 * Each test hands a broadcast to one receiver, checks that the receiver started
 * SmartNotifyService, and runs that service's start command. It then reads the posted notification
 * from the shadow NotificationManager by fault id tag and id 1. Checks that run on worker threads
 * are waited for through awaitNotification. setUp resets the DetectTaskManager singleton and sets
 * up one ready SIM, and tearDown removes the protocol database written by the PA check test.
 */
package com.hihonor.detectrepair.smartnotify.eventlistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.hihonor.detectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;
import com.hihonor.detectrepair.smartnotify.config.NotifyConfigUpdate;
import com.hihonor.detectrepair.smartnotify.service.SmartNotifyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.ShadowLog;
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
 * Fault messages reach the smart notify service, which posts the fault notification and takes it
 * away again when the fault is reported gone; event messages run their check first and notify
 * what it finds.
 */
@RunWith(RobolectricTestRunner.class)
public class USBLiquidReceiverTest {
    private static final File PROTOCOL_DB = new File("/data/log/protocol/protocol.db");

    private final Application mContext = RuntimeEnvironment.getApplication();

    private final NotificationManager mManager = mContext.getSystemService(NotificationManager.class);

    private final ShadowTelephonyManager mTelephony = shadowOf(mContext.getSystemService(TelephonyManager.class));

    @Before
    public void setUp() {
        // Clears the static singleton so a task manager built in an earlier test is not reused.
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        // One active subscription with id 1 in SIM slot 0, and a ready SIM in that slot.
        shadowOf(mContext.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        mTelephony.setSimState(0, TelephonyManager.SIM_STATE_READY);
    }

    @After
    public void tearDown() {
        // Deletes the database file that the PA check test creates; in other tests there is no
        // file and the call does nothing.
        PROTOCOL_DB.delete();
    }

    @Test
    public void liquidInUsbPortIsNotifiedUntilRepaired() {
        // Type "1" must post the liquid notification under tag 820001047 and store state "1". Type
        // "0" below must remove every notification and store "0".
        receive("1");
        Notification notification = shadowOf(mManager).getNotification("820001047", 1);
        assertEquals("Liquid detected in the USB port", shadowOf(notification).getContentTitle().toString());
        assertEquals("1", NotifyConfigUpdate.getUsbLiquidState(mContext));

        receive("0");
        assertTrue(shadowOf(mManager).getAllNotifications().isEmpty());
        assertEquals("0", NotifyConfigUpdate.getUsbLiquidState(mContext));
    }

    @Test
    public void paCheckRunsItsCheckAndNotifiesTheFault() {
        // the radio failed to start two hours ago
        PROTOCOL_DB.getParentFile().mkdirs();
        // Creates the chr_event table with one RF_ABNORMAL_EVENT row of scenario RF_INIT_FAILURE,
        // timestamped two hours ago in yyyyMMddHHmmss form.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(PROTOCOL_DB, null);
        db.execSQL("create table chr_event (id integer primary key, EventName text, TimeStamp text, Event text)");
        db.execSQL("insert into chr_event (EventName, TimeStamp, Event) values ('RF_ABNORMAL_EVENT', ?, ?)",
                new Object[] {hoursAgo("yyyyMMddHHmmss"), "{\"EventScenario\":\"RF_INIT_FAILURE\"}"});
        db.close();

        receive(new PaCheckReceiver(), new Intent("hihonor.intent.action.PA_CHECK"));

        Notification notification = awaitNotification("804002008");
        assertEquals("The mobile network hardware failed to start", shadowOf(notification).getContentTitle().toString());
        assertTrue(shadowOf(notification).getContentText().toString().startsWith("Restart the phone."));
    }

    @Test
    public void hiDataCheckRunsTheDataChecksWithItsSlotAndRefusesAMissingBlockingType() {
        Intent check = new Intent("hihonor.intent.action.HI_DATA_CHECK").putExtra("FAULT_STAT", 1)
                .putExtra("EXTRA_INFO", "0");
        // Without extra_blocking_type the receiver must start no service.
        new HiDataCheckReceiver().onReceive(mContext, check);
        assertNull(shadowOf(mContext).getNextStartedService());

        // in service with mobile data off
        mTelephony.setServiceState(ServiceStateBuilder.newBuilder()
                .setVoiceRegState(ServiceState.STATE_IN_SERVICE).setDataRegState(ServiceState.STATE_IN_SERVICE).build());
        mTelephony.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.<CellSignalStrength>singletonList(new CellSignalStrengthLte(-60, -95, -10, 10, 10, 1)))
                .build());
        Settings.Global.putInt(mContext.getContentResolver(), "mobile_data", 0);
        // putExtra changes the same intent, so this broadcast has the first two extras plus
        // blocking type 1.
        receive(new HiDataCheckReceiver(), check.putExtra("extra_blocking_type", 1));

        assertEquals("Mobile data is off", shadowOf(awaitNotification("804004001")).getContentTitle().toString());
        // the call check got the SIM slot of the message
        assertTrue(ShadowLog.getLogsForTag("NetIssueWhenCallingTask").stream()
                .anyMatch(item -> "slotIdOfCallCard =0".equals(item.msg)));
    }

    @Test
    public void screenCrackRunsTheNotifyTreeOverTheEventLog() {
        // Inserts two event ids into the event info flow, each happening two hours ago in
        // yyyy-MM-dd HH:mm:ss form.
        for (int eventId : new int[] {901007001, 901007002}) {
            ContentValues values = new ContentValues();
            values.put("event_id", eventId);
            values.put("happen_time", hoursAgo("yyyy-MM-dd HH:mm:ss"));
            mContext.getContentResolver().insert(ObtainEvent.EVENT_INFO_FLOW_URI, values);
        }

        receive(new ScreenCrackReceiver(), new Intent("hihonor.intent.action.SCREEN_CRACK"));

        Notification notification = awaitNotification("842002001");
        assertEquals("The screen may be damaged after a drop", shadowOf(notification).getContentTitle().toString());
        assertEquals("Have the screen checked at a service center.", shadowOf(notification).getContentText().toString());
    }

    private void receive(String liquidType) {
        receive(new USBLiquidReceiver(),
                new Intent("hihonor.intent.action.USB_LIQUID").putExtra("MSG_USBLIQUID_TYPE", liquidType));
    }

    private void receive(BroadcastReceiver receiver, Intent broadcast) {
        receiver.onReceive(mContext, broadcast);
        // The receiver must start exactly this service. Robolectric does not run it by itself, so
        // it is created and given start id 1 here.
        Intent service = shadowOf(mContext).getNextStartedService();
        assertEquals(SmartNotifyService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SmartNotifyService.class, service).create().startCommand(0, 1);
    }

    /**
     * Lets the checks run (on their worker threads, reporting on the main looper) until the fault's
     * notification is posted.
     */
    private Notification awaitNotification(String faultId) {
        // Up to 300 rounds of 100 ms looper time plus 20 ms real sleep. The method returns null if
        // the notification was never posted.
        for (int i = 0; i < 300 && shadowOf(mManager).getNotification(faultId, 1) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
        return shadowOf(mManager).getNotification(faultId, 1);
    }

    private static String hoursAgo(String format) {
        // 2 * 3600 * 1000 = 7,200,000 ms, which is two hours. Locale.ROOT keeps the formatted
        // digits independent of the default locale.
        return new SimpleDateFormat(format, Locale.ROOT).format(new Date(System.currentTimeMillis() - 2 * 3600 * 1000L));
    }
}
