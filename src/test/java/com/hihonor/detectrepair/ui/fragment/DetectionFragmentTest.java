package com.hihonor.detectrepair.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        File result = new File(ParametersUtils.getLogFileDir(), "self_test_result.xml");
        result.getParentFile().mkdirs();
        Files.write(result.toPath(), "<result/>".getBytes(StandardCharsets.UTF_8));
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
        assertEquals("<result/>", fields.get("file"));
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
