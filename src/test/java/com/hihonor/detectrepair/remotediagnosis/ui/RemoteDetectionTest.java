/*
 * Drives the remote diagnosis and wireless detection pages under Robolectric against a local
 * server, waits until the page uploads its detection result, and checks the uploaded XML against
 * the results saved on the device. runAndGetResult starts a page with a transaction id and item
 * names, then advances the main looper while answering any activity the page starts for a result,
 * such as a calibration or an interactive item, by running it through helpers from other tests and
 * passing its result back. waitForResults polls the server's records on the result path.
 * assertItem compares each item's uploaded result with the saved result of its module under the
 * detect flag of the page. tearDown clears the system properties and static flags so each test
 * starts from defaults.
 */
package com.hihonor.detectrepair.remotediagnosis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.activity.WlanConnectionActivity;
import com.hihonor.detectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.LockDetection;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationActivity;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationActivityTest;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.interaction.PictureDetectionActivityTest;
import com.hihonor.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RemoteDetectionTest {
    /**
     * Server path whose recorded requests carry the uploaded detection results; the tests poll it
     * until a record appears.
     */
    private static final String RESULT = "/faultcheck/setDetectionResult";

    private StandInServer mServer;

    private Application mContext;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(0);
        mServer.pointAppAtServer();
        mContext = RuntimeEnvironment.getApplication();
        // Binds ConnectionService so that a bindService call from a page for that component
        // receives this service's binder instead of nothing.
        ConnectionService service = Robolectric.setupService(ConnectionService.class);
        shadowOf(mContext).setComponentNameAndServiceForBindService(
            new ComponentName(mContext, ConnectionService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("url_config.serverUrl");
        System.clearProperty("url_config.appStoreUrl");
        LockDetection.setIsLockDetection(false);
        DetectHelper.setTestFlag(0);
        System.clearProperty("standin.calibration.cal_fingerprint");
        System.clearProperty("standin.calibration.cal_camera_tof.Back");
    }

    @Test
    public void remoteDiagnosisReportsEachItemUnderTheTaskName() throws Exception {
        // Detect flag 1 is used for remote diagnosis. Each item name maps to a module name such as
        // storage to sd, and zzz matches no item, so it must be reported as unsupported.
        String xml = runAndGetResult(DiagnosisTestActivity.class, "T-11",
            "storage", "bt", "CallTest", "SMS_NOTIFICATION_SOUND", "zzz");
        assertItem(xml, 1, "storage", "sd");
        assertItem(xml, 1, "bt", "bluetooth");
        assertItem(xml, 1, "CallTest", "communication");
        assertItem(xml, 1, "SMS_NOTIFICATION_SOUND", "SMS_NOTIFICATION_SOUND");
        assertTrue(xml.contains("<unsupportItem name=\"zzz\""));
    }

    @Test
    public void wirelessDetectionRunsItsItemsAndSendsTheResult() throws Exception {
        String xml = runAndGetResult(WirelessTestActivity.class, "T-12", "CallTest", "main_sim", "storage");
        // Wireless detection saves under detect flag 2. Here CallTest and main_sim are checked
        // under their own names, not under the modules the page runs them as.
        assertItem(xml, 2, "storage", "sd");
        assertItem(xml, 2, "CallTest", "CallTest");
        assertItem(xml, 2, "main_sim", "main_sim");
        // the page runs CallTest as communication and main_sim as network_connection: the upload
        // names the task's items and no other
        assertEquals(xml, 3, xml.split("<item ").length - 1);
    }

    @Test
    public void wirelessDetectionGoesOnWithTheNextItemWhenAnInteractiveItemHasNoPage() throws Exception {
        // hall is an interactive item with no page here: it can not start, and storage after it
        // still runs and the result is sent
        String xml = runAndGetResult(WirelessTestActivity.class, "T-15", "hall", "storage");
        // The task succeeds only if storage, queued after hall, still gets its saved result into
        // the upload.
        assertItem(xml, 2, "storage", "sd");
    }

    @Test
    public void wirelessStartWithoutServerKeepsTheNotchSetting() {
        // Sets the notch setting to 1 first; the page is started with url_type no_server and
        // destroyed, and the value must still read 1 afterwards.
        Settings.Secure.putInt(mContext.getContentResolver(), "display_notch_status", 1);
        Intent intent = new Intent(mContext, WirelessTestActivity.class).putExtra("url_type", "no_server");
        Robolectric.buildActivity(WirelessTestActivity.class, intent).setup().destroy();
        assertEquals(1, Settings.Secure.getInt(mContext.getContentResolver(), "display_notch_status", 0));
    }

    @Test
    public void wirelessFinalTestSendsTheCalibrationSummary() throws Exception {
        // Supplies calibration results from the calibration test, and the final test must upload
        // them as one JSON summary in the order asserted below.
        CalibrationActivityTest.offerCalibrations();
        String xml = runAndGetResult(WirelessTestActivity.class, "T-14", "storage");
        assertTrue(xml, xml.contains("<calibrationAllResult>{\"cal_fingerprint\":\"PASS\","
            + "\"cal_camera_tof\":\"FAIL\",\"cal_light_sensor\":\"NA\",\"cal_teton_screen\":\"NA\","
            + "\"cal_sensors\":\"FAIL\"}</calibrationAllResult>"));
    }

    @Test
    public void lockDetectionAsksForThePasswordThenRunsTheConfiguredItemsAndSendsTheirResult() throws Exception {
        // Builds a config zip with version 3 that allows product robolectric in areas CN or HK and
        // lists only storage; the region override below makes this device match CN.
        File zip = File.createTempFile("LockDetectionConfig", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("LockDetectionConfig.xml"));
            out.write(("<Config version=\"3\"><DetectProduct><item product=\"robolectric\" area=\"CN|HK\" />"
                + "</DetectProduct><DetectionItems><item name=\"storage\" /></DetectionItems></Config>")
                .getBytes(StandardCharsets.UTF_8));
        }
        mServer.putConfigPackage("lockDetectionConfig", "3", zip);
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        ScanResult wlan = new ScanResult();
        wlan.SSID = "HonorService";
        wlan.capabilities = "[WPA2-PSK-CCMP][ESS]";
        WlanConnectionActivity connection = Robolectric.buildActivity(WlanConnectionActivity.class,
            new Intent(mContext, WlanConnectionActivity.class).putExtra("wlan_name", wlan)).setup().get();
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        // The first click happens before any password is entered and must not save a network; only
        // the click after the password is set may add one.
        connection.findViewById(R.id.wlan_connect).performClick();
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        ((EditText) connection.findViewById(R.id.wlan_password)).setText("service");
        connection.findViewById(R.id.wlan_connect).performClick();
        // Runs the looper for up to 100 rounds of 50 ms until the connection page finishes. Its
        // next started activity is then used to open the detection page.
        for (int i = 0; i < 100 && !connection.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The saved key is the password wrapped in double quotes, as WifiManager expects for a WPA
        // passphrase.
        assertEquals("\"service\"", wifi.getConfiguredNetworks().get(0).preSharedKey);
        ActivityController<WirelessTestActivity> detection = Robolectric.buildActivity(WirelessTestActivity.class,
            shadowOf(connection).getNextStartedActivity()).setup();

        // The result must record lockDetectConfigVer 3, taken from the downloaded config package.
        String results = waitForResults().get(0).get("DetResults");
        assertTrue(results.contains("lockDetectConfigVer=\"3\""));
        assertItem(results, 2, "storage", "sd");
        // leaving the detection removes the service WLAN saved for it
        detection.destroy();
        assertEquals(0, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void remoteDiagnosisRunsThePictureChecksOnThePickedPictureAndItsOtherItems() throws Exception {
        PictureDetectionActivityTest.useGallery(false);
        // Disables the gallery so the picture checks run on a picture supplied by the picture
        // detection test.
        String xml = runAndGetResult(DiagnosisTestActivity.class, "T-13",
            "PictureLocation", "GalleryDelete", "VideoPlay", "compass", "SMART_SMS", "gps");
        // a picture without GPS data fails the location check
        assertTrue(xml.contains("<item name=\"PictureLocation\" result=\"1\""));
        assertTrue(xml.contains("<fault id=\"849002011\""));
        assertItem(xml, 1, "GalleryDelete", "PictureLost");
        // no compass sensor here
        assertItem(xml, 1, "compass", "compass_sensor");
        assertTrue(xml.contains("<fault id=\"845003003\""));
        assertItem(xml, 1, "SMART_SMS", "SMART_SMS");
        assertTrue(xml.contains("<unsupportItem name=\"VideoPlay\""));
        assertTrue(xml.contains("<unsupportItem name=\"gps\""));
    }

    /**
     * Starts the page with transactionid and field_diagnose extras. It loops up to 400 times, and
     * each round advances the looper 50 ms, handles at most one activity started for a result, and
     * sleeps 50 ms to let background threads progress. The loop stops once the server records a
     * result, and the first record must carry the same transaction id.
     */
    private String runAndGetResult(Class<? extends Activity> activityClass, String transId, String... items)
            throws Exception {
        Intent intent = new Intent(mContext, activityClass)
            .putExtra("transactionid", transId)
            .putExtra("field_diagnose", items);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        for (int i = 0; i < 400 && mServer.getRecords(RESULT).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // If the activity started for a result were left unanswered, the page would wait for
            // it and never upload.
            if (started != null) {
                // the calibration of the final test or an interactive item of the task: run it and
                // hand its result back
                boolean isCalibration = started.intent.getComponent().getClassName()
                    .equals(CalibrationActivity.class.getName());
                // Only CalibrationActivity goes to the calibration helper; every other started
                // activity is treated as an interactive check.
                Activity check = isCalibration ? CalibrationActivityTest.run(started.intent)
                    : PictureDetectionActivityTest.run(started.intent);
                shadowOf(activity).receiveResult(started.intent, shadowOf(check).getResultCode(),
                    shadowOf(check).getResultIntent());
            }
            Thread.sleep(50);
        }
        List<Map<String, String>> records = waitForResults();
        assertEquals(transId, records.get(0).get("transactionid"));
        return records.get(0).get("DetResults");
    }

    private List<Map<String, String>> waitForResults() throws InterruptedException {
        // Same polling as above without answering started activities: up to 400 rounds of 50 ms
        // looper time plus 50 ms real sleep, and the test fails if nothing was uploaded by then.
        for (int i = 0; i < 400 && mServer.getRecords(RESULT).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        List<Map<String, String>> records = mServer.getRecords(RESULT);
        assertFalse(records.isEmpty());
        return records;
    }

    /**
     * Reads the saved result of the module under the given flag and rejects the value 2. The XML
     * must then contain the item name with exactly that result, and, unless item and module are
     * equal, the module name must not appear as a name attribute at all.
     */
    private static void assertItem(String xml, int detectFlag, String item, String module) {
        int saved = DetectResultSaverFactory.getDetectResultSaver(detectFlag).getResultOfTestItem(module);
        assertNotEquals(2, saved);
        assertTrue(xml, xml.contains("<item name=\"" + item + "\" result=\"" + saved + "\""));
        assertTrue(xml, item.equals(module) || !xml.contains("name=\"" + module + "\""));
    }
}
