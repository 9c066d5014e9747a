/*
 * Checks that the fault-tree updater downloads a config package only when it is newer, using a
 * StandInServer started for each test. The test packs a one-entry zip holding a small fault-tree
 * XML and offers it as version "1" and then "2". It then checks the version the updater reported,
 * whether a zip was kept, whether the tree can be read back, and which version was stored. setUp
 * starts the server and calls pointAppAtServer before any update runs, and tearDown undoes what
 * the test left behind.
 */
package com.hihonor.detectrepair.commonlibrary.faulttree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hihonor.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FaultTreeUpdateTest {
    /**
     * The single tree's module "TestModule" is what readTrees searches for to tell that the served
     * file has been unpacked and can be read.
     */
    private static final String TREES = "<FaultTrees version=\"99\">"
            + "<FaultTree id=\"T1\" module=\"TestModule\" type=\"TestType\" faultId=\"801000001\"/></FaultTrees>";

    /**
     * The parameters recorded for this request path show which version the updater reported when
     * it asked for the latest package.
     */
    private static final String METHOD = "/idap/getLatestVersionNoEncrypt";

    private final Context mContext = RuntimeEnvironment.getApplication();

    private StandInServer mServer;

    @Before
    public void setUp() throws IOException {
        mServer = StandInServer.start(0);
        mServer.pointAppAtServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
        // System properties are global to the JVM, so both url_config entries are cleared so that
        // later tests don't keep addressing a server that has been stopped.
        System.clearProperty("url_config.serverUrl");
        System.clearProperty("url_config.appStoreUrl");
        // Finishing an instance and deleting the zip at ZIP_FILE_PATH stops the file-existence
        // check of a later test from finding a file downloaded here.
        new FaultTreeInstance(mContext).finish();
        new File(FaultTreeInstance.ZIP_FILE_PATH).delete();
    }

    @Test
    public void onlyANewerTreeIsDownloadedAndThenRead() throws Exception {
        // Both rounds serve this same zip; only the version string passed to putConfigPackage
        // changes.
        File served = new File(mContext.getCacheDir(), "served.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(served.toPath()))) {
            out.putNextEntry(new ZipEntry("FaultTrees.xml"));
            out.write(TREES.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        FaultTreeUpdate update = FaultTreeUpdate.getInstance(mContext);

        mServer.putConfigPackage("faultTree", "1", served);
        update.updateFaultTree();
        // The update is polled for rather than assumed complete when updateFaultTree returns.
        await(update::isFaultTreeUpdated);
        // The first query carries ver "1", the same version as the offered package, and no zip is
        // left behind, so an equal version is not downloaded.
        assertEquals("1", mServer.getRecords(METHOD).get(0).get("ver"));
        assertFalse(new File(FaultTreeInstance.ZIP_FILE_PATH).exists());

        mServer.putConfigPackage("faultTree", "2", served);
        update.updateFaultTree();
        // The second round is judged by content: readTrees gives an empty string until version 2
        // has been fetched and can be read.
        await(() -> readTrees().contains("TestModule"));
        assertEquals("2", mContext.getSharedPreferences("feedback", 0).getString("lastversion", null));
    }

    /**
     * Any IOException or RuntimeException, for example while the file is not there yet, yields an
     * empty string, so an await condition simply reads false instead of throwing.
     */
    private String readTrees() {
        try (InputStream in = FaultTreeInstance.getInputStream(mContext, "FaultTrees.xml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    /**
     * Polls at most 200 times with 50 ms pauses, about 10 s in all, and stops early once the
     * condition holds; the final assert evaluates it once more, so a timeout fails the test
     * instead of passing silently.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
