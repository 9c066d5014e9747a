/*
 * Drives RemoteStartService directly with a start intent and checks, against a StandInServer, what
 * it does for each kind of start. Start type 2 looks the task up by the device serial; here it is
 * a repair task that must turn mobile data on and report to setRepairResult. Start type 1 with a
 * verify_code looks up a code task, starts the diagnosis activity with the task's fields, and
 * counts the remote run in preferences. ConnectionService runs in process, and its binder is
 * registered for the app's bind. Each wait polls the main looper in 50 ms steps up to 200 times
 * and then asserts.
 */
package com.hihonor.detectrepair.remotediagnosis.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.hihonor.detectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RemoteStartServiceTest {
    private StandInServer mServer;

    private Application mContext;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(0);
        mServer.pointAppAtServer();
        mContext = RuntimeEnvironment.getApplication();
        ConnectionService service = Robolectric.setupService(ConnectionService.class);
        shadowOf(mContext).setComponentNameAndServiceForBindService(
            new ComponentName(mContext, ConnectionService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("url_config.serverUrl");
        System.clearProperty("url_config.appStoreUrl");
    }

    @Test
    public void snTaskOfRepairTypeIsRunAndReported() throws Exception {
        // The serial must match the key given to putTask below, or the repair task is not found.
        ShadowSystemProperties.override("ro.serialno", "SN-REPAIR");
        mServer.putTask("SN-REPAIR",
            "{\"transactionid\":\"T-7\",\"type\":3,\"field_diagnose\":\"REPAIR_SETTING_DATACON_SWITCH_ON\"}");
        // Mobile data starts off, so reading 1 at the end shows that the repair switched it on.
        Settings.Global.putInt(mContext.getContentResolver(), "mobile_data", 0);

        start(new Intent().putExtra("start_type", 2));

        // Waits for the report, so the setting is read only after the repair ran.
        waitFor(() -> !mServer.getRecords("/faultcheck/setRepairResult").isEmpty());
        assertEquals("T-7", mServer.getRecords("/faultcheck/setRepairResult").get(0).get("transactionid"));
        assertTrue(mServer.getRecords("/faultcheck/setRepairResult").get(0).get("RepairResults")
            .contains("REPAIR_SETTING_DATACON_SWITCH_ON"));
        assertEquals(1, Settings.Global.getInt(mContext.getContentResolver(), "mobile_data"));
    }

    @Test
    public void verifyCodeTaskStartsRemoteDetectionAndIsCounted() throws Exception {
        // This code task is keyed by the same code that the start intent carries.
        mServer.putCodeTask("123456", "{\"transactionid\":\"T-8\",\"type\":1,\"field_diagnose\":\"bt,sd\"}");

        start(new Intent().putExtra("start_type", 1).putExtra("verify_code", "123456"));

        // peek leaves the intent queued, so the get on the next line returns that same intent.
        waitFor(() -> shadowOf(mContext).peekNextStartedActivity() != null);
        Intent started = shadowOf(mContext).getNextStartedActivity();
        assertNotNull(started.getComponent());
        assertTrue(started.getComponent().getClassName().endsWith("DiagnosisTestActivity"));
        assertEquals("T-8", started.getStringExtra("transactionid"));
        // The comma-separated field_diagnose of the task arrives split into a string array:
        // "bt,sd" becomes [bt, sd].
        assertEquals(Arrays.asList("bt", "sd"), Arrays.asList(started.getStringArrayExtra("field_diagnose")));
        // The remote run counter in these preferences goes from its default of 0 to 1 for this
        // single verify-code start.
        assertEquals(1, mContext.getSharedPreferences("diagonsistimes", 0).getInt("remotetiems", 0));
    }

    private void start(Intent intent) {
        // Calls create and then startCommand with start id 1, as for a first start. Work the
        // service starts asynchronously is awaited by the callers.
        Robolectric.buildService(RemoteStartService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Ends with the assert, so a timeout fails with the condition still false instead of passing
     * quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
