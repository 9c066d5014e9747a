package com.hihonor.detectrepair.fielddiagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QrCodeScannerActivityTest {
    @Test
    public void scannedToolAddressIsAcceptedAndOtherCodesAreNot() {
        assertEquals("Diagnosis tool at pc-tool.local:7100", scan("pc-tool.local:7100"));
        assertEquals("Not a diagnosis tool code", scan("pc-tool.local:99999"));
    }

    private static String scan(String code) {
        QrCodeScannerActivity activity = Robolectric.buildActivity(QrCodeScannerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(QrCodeScannerActivity.ACTION_SCAN, request.intent.getAction());
        shadow.receiveResult(request.intent, Activity.RESULT_OK,
            new Intent().putExtra(QrCodeScannerActivity.EXTRA_SCAN_RESULT, code));
        assertTrue(activity.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }
}
