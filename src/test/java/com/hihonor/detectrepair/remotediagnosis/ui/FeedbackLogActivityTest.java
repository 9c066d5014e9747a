package com.hihonor.detectrepair.remotediagnosis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.hihonor.detectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackLogActivityTest {
    private static final String OPEN_SWITCH = "/faultcheck/setOpenSwitchSucc";

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(0);
        mServer.pointAppAtServer();
        Application context = RuntimeEnvironment.getApplication();
        ConnectionService service = Robolectric.setupService(ConnectionService.class);
        shadowOf(context).setComponentNameAndServiceForBindService(
            new ComponentName(context, ConnectionService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("url_config.serverUrl");
        System.clearProperty("url_config.appStoreUrl");
    }

    @Test
    public void openLogSwitchTaskReportsTheOutcomeToTheServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackLogActivity.class)
            .putExtra("OPEN", true)
            .putExtra("transactionid", "T-5")
            .putExtra("JSON", "{\"extra\":\"[{\\\"field\\\":3}]\",\"timeout\":120}");
        Robolectric.buildActivity(FeedbackLogActivity.class, intent).setup();

        for (int i = 0; i < 200 && mServer.getRecords(OPEN_SWITCH).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<Map<String, String>> records = mServer.getRecords(OPEN_SWITCH);
        assertTrue(!records.isEmpty());
        assertEquals("T-5", records.get(0).get("transactionid"));
        // the log agent is absent (-1): reported as failed (1) with reason 99 + 10 * 4 + 1
        assertEquals("1", records.get(0).get("result"));
        assertEquals("140", records.get(0).get("reason"));
    }
}
