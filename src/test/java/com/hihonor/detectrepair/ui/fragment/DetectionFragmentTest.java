package com.hihonor.detectrepair.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DetectionFragmentTest {
    private static final String PATH = "/faultcheck/setDetectionResult";

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(0);
        mServer.pointAppAtServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("url_config.serverUrl");
        System.clearProperty("url_config.appStoreUrl");
    }

    @Test
    public void automaticResultUploadReachesServerWithItsFields() throws Exception {
        DetectResultSaverFactory.getDetectResultSaver(0).addFaultAdvice("sim", "804001004", "504001004", 3);
        AutomaticFragment fragment = new AutomaticFragment();
        fragment.setTransactionId("T-1");
        fragment.setStartTime("2026-01-02 10:00:00");
        fragment.setEndTime("2026-01-02 10:05:00");

        fragment.onUploadDetectionResult();

        Map<String, String> fields = awaitRecord(PATH);
        assertEquals("T-1", fields.get("TransactionId"));
        assertEquals("notiscomment", fields.get("tag"));
        assertEquals("1", fields.get("operate"));
        assertEquals("1", fields.get("type"));
        assertEquals("2026-01-02 10:00:00", fields.get("DetectionDate"));
        assertEquals("2026-01-02 10:05:00", fields.get("DetCloseDate"));
        assertEquals("self_test_result.xml", fields.get("filename"));
        assertTrue(fields.get("file").contains("<detectionResult type=\"SELF_DETECTION_TYPE\" totalTime=\"300\">"
            + "<item name=\"sim\" result=\"2\"><fault id=\"804001004\" advice=\"504001004\""));
        assertFalse(fields.containsKey("UserAdvice"));
    }

    private Map<String, String> awaitRecord(String path) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            List<Map<String, String>> records = mServer.getRecords(path);
            if (!records.isEmpty()) {
                return records.get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing posted to " + path);
    }
}
