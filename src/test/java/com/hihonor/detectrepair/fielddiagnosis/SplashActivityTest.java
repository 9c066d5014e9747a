package com.hihonor.detectrepair.fielddiagnosis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.fielddiagnosis.util.TestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The field test run started by the PC tool: the uploaded configuration's items run through the
 * detection engine and the result file the PC pulls is written.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void configuredItemsRunAndTheResultFileIsWritten() throws Exception {
        File dir = new File(ParametersUtils.getLogFileDir());
        dir.mkdirs();
        Files.write(new File(dir, "ddt_test_config.xml").toPath(), ("<config>"
                + "<testItem name=\"storage\" value=\"true\"/><testItem name=\"gravity\" value=\"false\"/>"
                + "</config>").getBytes(StandardCharsets.UTF_8));
        File result = new File(dir, "ddt_test_result.xml");
        result.delete();

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 200 && TestUtils.getIsRunningTest(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertFalse(TestUtils.getIsRunningTest());
        String items = ((TextView) activity.findViewById(R.id.field_items)).getText().toString();
        assertTrue(items, items.startsWith("storage: result ") && !items.contains("gravity"));
        String xml = new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8);
        // the storage task saves its result under the module "sd"
        assertTrue(xml, xml.contains("SIDE_DETECTION_TYPE") && xml.contains("<item name=\"sd\""));
    }
}
