package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The known-fault item asks the server's third data method about the installed apps: a listed app
 * fails the item with 847001030, an empty list passes, an unreachable server gives -1 and fails.
 */
@RunWith(RobolectricTestRunner.class)
public class KnownFaultTaskTest {
    private static final String MODULE = "KnownFault";

    private HttpServer mServer;

    private DetectResultSaver mSaver;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        mSaver = DetectResultSaverFactory.getDetectResultSaver(0);
        mSaver.clear();
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop(0);
        }
        System.clearProperty("url_config.serverUrl");
    }

    private void serve(String reply) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/thirdData/getThirdData", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        System.setProperty("url_config.serverUrl", "http://127.0.0.1:" + mServer.getAddress().getPort());
    }

    @Test
    public void listedAppFailsAndEmptyListPasses() throws IOException {
        serve("{\"status\":\"Succ\",\"data\":{\"apps\":[{\"packageName\":\"com.example.chat\","
            + "\"result_content\":\"no sound on messages\"}]}}");
        ResultRecord record = DetectTaskManager.getInstance().runDetection(MODULE, 0, null);
        assertEquals(ResultRecord.STAT_FAILED, record.getStatus());
        assertEquals(1, mSaver.getResultOfTestItem(MODULE));
        assertTrue(mSaver.getFaultIds(MODULE).contains("847001030"));

        mServer.stop(0);
        mSaver.clear();
        serve("{\"status\":\"Succ\",\"data\":{\"apps\":[]}}");
        assertEquals(ResultRecord.STAT_SUCCEED, DetectTaskManager.getInstance().runDetection(MODULE, 0, null).getStatus());
        assertEquals(0, mSaver.getResultOfTestItem(MODULE));
    }

    @Test
    public void unreachableServerIsNetworkError() {
        System.setProperty("url_config.serverUrl", "http://127.0.0.1:1");
        ResultRecord record = DetectTaskManager.getInstance().runDetection(MODULE, 0, null);
        assertEquals(ResultRecord.STAT_FAILED, record.getStatus());
        assertEquals(-1, mSaver.getResultOfTestItem(MODULE));
    }
}
