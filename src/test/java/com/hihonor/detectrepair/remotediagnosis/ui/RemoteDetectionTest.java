package com.hihonor.detectrepair.remotediagnosis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
public class RemoteDetectionTest {
    private static final String RESULT = "/faultcheck/setDetectionResult";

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
    public void remoteDiagnosisRunsItsItemsAndSendsTheResult() throws Exception {
        runAndGetResult(DiagnosisTestActivity.class, "T-11");
    }

    @Test
    public void wirelessDetectionRunsItsItemsAndSendsTheResult() throws Exception {
        runAndGetResult(WirelessTestActivity.class, "T-12");
    }

    private void runAndGetResult(Class<? extends Activity> activityClass, String transId) throws Exception {
        Intent intent = new Intent(mContext, activityClass)
            .putExtra("transactionid", transId)
            .putExtra("field_diagnose", new String[] {"storage"});
        Robolectric.buildActivity(activityClass, intent).setup();
        for (int i = 0; i < 400 && mServer.getRecords(RESULT).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<Map<String, String>> records = mServer.getRecords(RESULT);
        assertFalse(records.isEmpty());
        assertEquals(transId, records.get(0).get("transactionid"));
        assertTrue(records.get(0).get("DetResults").contains("storage"));
    }
}
