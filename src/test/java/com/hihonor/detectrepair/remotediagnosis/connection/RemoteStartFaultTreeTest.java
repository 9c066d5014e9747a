/*
 * Runs a remote start whose task asks for the abroad item while the server offers a newer
 * fault-tree package, then checks that the resulting run reports a fault under that item. The
 * activity intent started by RemoteStartService is taken from the shadow application. The test
 * then waits until FaultTreeUpdate reports the update, and only after that builds
 * WirelessTestActivity from the intent, so the run evaluates with the downloaded tree.
 * ConnectionService runs in process, and its binder is registered for the app's bind by component.
 */
package com.hihonor.detectrepair.remotediagnosis.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.hihonor.detectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeUpdate;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.remotediagnosis.ui.WirelessTestActivity;
import com.hihonor.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The remote start's fault-tree update, alone in its JVM: the tree paths are fixed when the fault-tree
 * classes load, in the data folder of the first test that loads them.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteStartFaultTreeTest {
    /**
     * Server path whose records carry the detection result that the run posts, including its
     * transactionid and DetResults.
     */
    private static final String RESULT = "/faultcheck/setDetectionResult";

    private StandInServer mServer;

    private Application mContext;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(0);
        mServer.pointAppAtServer();
        mContext = RuntimeEnvironment.getApplication();
        ConnectionService service = Robolectric.setupService(ConnectionService.class);
        // Registering the in-process service's binder for this component means that the app's bind
        // to ConnectionService receives it.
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
    public void remoteStartFetchesANewerTreeThatItsRunEvaluatesWith() throws Exception {
        // Keyed by whatever serial CommonUtils.getPropSn reports under Robolectric, so the lookup
        // matches without overriding ro.serialno.
        mServer.putTask(CommonUtils.getPropSn(),
            "{\"transactionid\":\"T-13\",\"type\":1,\"field_diagnose\":\"abroad\"}");
        // Offers version 2 as a config package. The zip's trees say version 2.0, newer than the
        // 1.0 of the bundled assets they are made from.
        mServer.putConfigPackage("faultTree", "2", newerTreeWhereAbroadRulesHold());
        // Start type 2 is the start by serial lookup, the same value RemoteStartServiceTest uses
        // for a task found by serial.
        Intent start = new Intent(mContext, RemoteStartService.class).putExtra(RemoteStartService.KEY_START_TYPE, 2);
        Robolectric.buildService(RemoteStartService.class, start).create().startCommand(0, 1);
        Intent run = null;
        // Runs the main looper between tries until the service starts an activity. If none starts
        // within about 10 s, run stays null.
        for (int i = 0; i < 200 && (run = shadowOf(mContext).getNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // This wait only sleeps and does not run the main looper. The activity is built after the
        // update is reported, so its evaluation uses the newer tree.
        for (int i = 0; i < 200 && !FaultTreeUpdate.getInstance(mContext).isFaultTreeUpdated(); i++) {
            Thread.sleep(50);
        }
        try {
            Robolectric.buildActivity(WirelessTestActivity.class, run).setup();
            // Up to 400 rounds of 50 ms, about 20 s, for the run to post its result.
            for (int i = 0; i < 400 && mServer.getRecords(RESULT).isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals("T-13", mServer.getRecords(RESULT).get(0).get("transactionid"));
            // The abroad item must come out with result 1 and this fault id. That outcome depends
            // on the newer rules with their emptied conditions having been applied.
            assertTrue(mServer.getRecords(RESULT).get(0).get("DetResults")
                .contains("<item name=\"abroad\" result=\"1\"><fault id=\"848002001\""));
        } finally {
            // Deletes the downloaded tree zip even when an assert fails, so a later run in the
            // same data folder does not start with it.
            new File(FaultTreeInstance.ZIP_FILE_PATH).delete();
        }
    }

    /**
     * Builds the package from the app's own FaultTrees.xml and FaultTreeRules.xml assets, so the
     * only changes are the version and the conditions.
     */
    private File newerTreeWhereAbroadRulesHold() throws IOException {
        File zip = new File(mContext.getCacheDir(), "newer_tree.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"FaultTrees.xml", "FaultTreeRules.xml"}) {
                String xml;
                try (InputStream in = mContext.getAssets().open(name)) {
                    // Read whole as UTF-8, the same charset used to write the text back into the
                    // zip below.
                    xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                // a newer version; the roaming rules hold when their properties are not set
                xml = xml.replace(" version=\"1.0\">", " version=\"2.0\">")
                    .replaceAll("\"condition\":\"[^\"]*\"", "\"condition\":\"\"");
                // Each file goes in under its asset name at the zip root. The replace above
                // matches only the exact text ' version="1.0">', and the replaceAll empties every
                // condition value, for example "condition":"x" becomes "condition":"".
                out.putNextEntry(new ZipEntry(name));
                out.write(xml.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        // The try block has already closed the stream, so the finished zip, central directory
        // included, is on disk when it is returned.
        return zip;
    }
}
