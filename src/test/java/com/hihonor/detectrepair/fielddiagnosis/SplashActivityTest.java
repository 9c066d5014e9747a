/*
 * Runs SplashActivity end to end against config files written to the parameters log directory.
 * writeConfig wraps testItem elements into ddt_test_config.xml; the activity reads that file on
 * setup, and runToTheEnd pumps the main looper until TestUtils reports that the run has finished
 * or about ten seconds have passed. Items with value false are skipped, automatic items run on
 * their own, and a manual item starts its activity for a result, which the test answers by hand.
 * Afterwards the tests read the items view, the result XML, the module info file and the decrypted
 * log package.
 */
package com.hihonor.detectrepair.fielddiagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonlibrary.logcollection.fieldlog.FieldLogConstant;
import com.hihonor.detectrepair.commonlibrary.logcollection.fieldlog.FieldLogUtils;
import com.hihonor.detectrepair.commonlibrary.logcollection.util.AesEncryptionAndDecryption;
import com.hihonor.detectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.commonlibrary.utils.SecurityUtils;
import com.hihonor.detectrepair.detectionengine.detections.interaction.LightSensorActivity;
import com.hihonor.detectrepair.fielddiagnosis.util.TestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * The field test run started by the PC tool: the uploaded configuration's items run through the
 * detection engine, a manual item's row shows what it returned, and the result file and the log
 * package the PC pulls are written.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Returns the directory so a test can find the result and module files the run writes beside
     * the config.
     */
    private static File writeConfig(String items) throws Exception {
        File dir = new File(ParametersUtils.getLogFileDir());
        dir.mkdirs();
        Files.write(new File(dir, "ddt_test_config.xml").toPath(),
                ("<config>" + items + "</config>").getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    private static void runToTheEnd() throws InterruptedException {
        // 200 rounds of idling plus a 50 ms sleep cap the wait at about ten seconds; the sleep
        // gives work on other threads time between idles.
        for (int i = 0; i < 200 && TestUtils.getIsRunningTest(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * The entries of the log package the PC pulls, decrypted as the PC tool does.
     */
    private static List<String> logPackageEntries() throws Exception {
        // Polls for up to about five seconds until the package path is known; get below throws if
        // it never appears.
        for (int i = 0; i < 100 && !FieldLogUtils.getApkLogZip().isPresent(); i++) {
            Thread.sleep(50);
        }
        File zip = new File(FieldLogUtils.getApkLogZip().get());
        List<String> names = new ArrayList<>();
        try (InputStream in = Files.newInputStream(zip.toPath())) {
            // The file starts with a 16-byte IV and the rest is the encrypted zip, so the cipher
            // can only be built after that prefix has been read.
            byte[] iv = new byte[16];
            assertEquals(16, in.read(iv));
            // The key is read from the private constant, so it stays the same one the app encrypts
            // with.
            String key = ReflectionHelpers.getStaticField(AesEncryptionAndDecryption.class, "LOG_KEY");
            ZipInputStream entries = new ZipInputStream(new CipherInputStream(in,
                    SecurityUtils.getAesCipher(Cipher.DECRYPT_MODE, key, iv).get()));
            // Only entry names are collected; entry contents are never read.
            for (ZipEntry entry = entries.getNextEntry(); entry != null; entry = entries.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    @Test
    public void configuredItemsRunAndTheResultFileIsWritten() throws Exception {
        // gravity has value false, so it must not show up in the items view.
        File dir = writeConfig("<testItem name=\"storage\" value=\"true\"/>"
                + "<testItem name=\"gravity\" value=\"false\"/>");
        File result = new File(dir, "ddt_test_result.xml");
        // Deleted first, so the file read below can only be this run's output.
        result.delete();
        // the storage the log package is written to has room
        ShadowStatFs.registerStats(FieldLogConstant.FIELD_LOG_PATH, 1000, 1000, 1000);

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        runToTheEnd();

        assertFalse(TestUtils.getIsRunningTest());
        String items = ((TextView) activity.findViewById(R.id.field_items)).getText().toString();
        // The row starts with the item name and "result ", followed by whatever the storage task
        // returned, so only that prefix is checked.
        assertTrue(items, items.startsWith("storage: result ") && !items.contains("gravity"));
        String xml = new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8);
        // the storage task saves its result under the module "sd"
        assertTrue(xml, xml.contains("SIDE_DETECTION_TYPE") && xml.contains("<item name=\"sd\""));
        // the log package the PC pulls with REQ_LOG_FILE holds the result file
        assertTrue(logPackageEntries().contains("ddt_test_result.xml"));
    }

    @Test
    public void secondRunKeepsOnlyItsOwnModuleInfo() throws Exception {
        // The second writeConfig below replaces this storage-only config with a gravity-only one.
        File dir = writeConfig("<testItem name=\"storage\" value=\"true\"/>");
        Robolectric.buildActivity(SplashActivity.class).setup();
        runToTheEnd();
        writeConfig("<testItem name=\"gravity\" value=\"true\"/>");
        Robolectric.buildActivity(SplashActivity.class).setup();
        runToTheEnd();

        // the PC pulls this file with REQ_MODULE_FILE, and the log package holds it
        String lines = new String(Files.readAllBytes(new File(dir, ModuleInfo.FILE_NAME).toPath()),
                StandardCharsets.UTF_8);
        // The check demands that, after the second run, the file lists gravity and no longer holds
        // the first run's sd entry.
        assertTrue(lines, lines.contains(",gravity") && !lines.contains(",sd,"));
    }

    @Test
    public void manualItemRowShowsTheReturnedResult() throws Exception {
        writeConfig("<testItem name=\"light_mmi\" value=\"true\"/>");

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Waits up to about ten seconds for the manual item to open its activity.
        for (int i = 0; i < 200 && shadow.peekNextStartedActivityForResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent manual = shadow.getNextStartedActivityForResult().intent;
        assertEquals(LightSensorActivity.class.getName(), manual.getComponent().getClassName());
        // The reply copies the started intent and adds DETECTION_STATE 3 with result code 1; the
        // row must then show exactly that 3.
        shadow.receiveResult(manual, 1, new Intent(manual).putExtra("DETECTION_STATE", 3));
        runToTheEnd();

        // A single manual item gives a single row that ends in a newline.
        assertEquals("light_mmi: result 3\n",
                ((TextView) activity.findViewById(R.id.field_items)).getText().toString());
    }
}
