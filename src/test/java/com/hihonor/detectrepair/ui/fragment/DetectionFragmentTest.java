/*
 * Checks, under Robolectric, that detection results posted by the app reach a local HTTP server at
 * PATH with the expected form fields and result XML. Before each test a new server starts and the
 * app is pointed at it. After each test the server stops and both url_config system properties are
 * cleared, so no later test posts to a closed server. One test calls the automatic fragment's
 * upload directly after seeding a fault advice. The other drives the detection hub twice with
 * different SIM states and compares each uploaded file with what the automatic tab's rows show.
 * Records pile up on the server within a test, so run n reads record n.
 */
package com.hihonor.detectrepair.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.activity.IntelligentDetection;
import com.hihonor.detectrepair.activity.SubTabFragmentPagerAdapter;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;

import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.records.DetectionRecord;
import com.hihonor.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DetectionFragmentTest {
    /**
     * Server path that both tests read records from; each record is the map of form fields of one
     * upload.
     */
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
        // Seeds saver 0 with a sim fault and its advice, so the uploaded XML carries the fault and
        // advice codes checked below.
        DetectResultSaverFactory.getDetectResultSaver(0).addFaultAdvice("sim", "804001004", "504001004", 3);
        AutomaticFragment fragment = new AutomaticFragment();
        fragment.setTransactionId("T-1");
        fragment.setStartTime("2026-01-02 10:00:00");
        fragment.setEndTime("2026-01-02 10:05:00");

        // The test does not assume the post is done when this returns; awaitRecord polls for it.
        fragment.onUploadDetectionResult();

        Map<String, String> fields = awaitRecord(PATH);
        assertEquals("T-1", fields.get("TransactionId"));
        assertEquals("notiscomment", fields.get("tag"));
        assertEquals("1", fields.get("operate"));
        assertEquals("1", fields.get("type"));
        assertEquals("2026-01-02 10:00:00", fields.get("DetectionDate"));
        assertEquals("2026-01-02 10:05:00", fields.get("DetCloseDate"));
        assertEquals("self_test_result.xml", fields.get("filename"));
        // totalTime is in seconds: the start and end times set above are five minutes apart, which
        // gives 300.
        assertTrue(fields.get("file").contains("<detectionResult type=\"SELF_DETECTION_TYPE\" totalTime=\"300\">"
            + "<item name=\"sim\" result=\"2\"><fault id=\"804001004\" advice=\"504001004\""));
        // An automatic upload carries no UserAdvice field.
        assertFalse(fields.containsKey("UserAdvice"));
    }

    @Test
    public void eachHubRunUploadsWhatItsRowsShowAndNothingOfAnEarlierRun() throws Exception {
        ShadowTelephonyManager telephony =
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        // With the SIM absent, the first run's file must carry fault 804001002.
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertTrue(runHub(0).contains("<fault id=\"804001002\""));

        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        // Index 1 is the second upload; with the SIM ready it must not carry the first run's fault
        // code, which shows that results of an earlier run are not reused.
        assertFalse(runHub(1).contains("804001002"));
    }

    /**
     * Runs the automatic tab of the hub, checks that the result file it uploads gives the rows that
     * save no result of their own the result they show, and gives the file.
     */
    private String runHub(int run) throws Exception {
        IntelligentDetection hub = Robolectric.buildActivity(IntelligentDetection.class).setup().get();
        ViewPager pager = hub.findViewById(R.id.detection_view_pager);
        // Page 0 of the pager adapter is the automatic tab, whose root view is the ListView of
        // detection rows.
        ListView auto = (ListView) ((SubTabFragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        // Waits for upload number run+1, at most 1000 rounds; for example, run 1 waits until two
        // records exist. Each round sleeps 10 ms of real time for work off the main thread and
        // moves the main looper 100 ms ahead so that delayed steps posted there run.
        for (int i = 0; i < 1000 && mServer.getRecords(PATH).size() <= run; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        String xml = mServer.getRecords(PATH).get(run).get("file");
        List<String> items = Arrays.asList("hall", "sim", "Apn", "Signal", "NetworkConnect");
        for (int i = 0; i < auto.getAdapter().getCount(); i++) {
            DetectionRecord row = (DetectionRecord) auto.getAdapter().getItem(i);
            int status = row.getStatus();
            // Succeeded maps to "0", failed to "1" and any other status to "-1"; for example, a
            // sim row shown as failed must appear in the file as result="1".
            String result = status == ResultRecord.STAT_SUCCEED ? "0" : status == ResultRecord.STAT_FAILED ? "1" : "-1";
            // Rows outside the five names pass unchecked; the message gives the name and status of
            // a row that fails.
            assertTrue(row.getName() + " " + status, !items.contains(row.getName())
                || xml.contains("<item name=\"" + row.getName() + "\" result=\"" + result + "\""));
        }
        return xml;
    }

    private Map<String, String> awaitRecord(String path) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about ten seconds. Unlike runHub, this loop does not
        // advance the main looper, and it returns only the first record.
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
