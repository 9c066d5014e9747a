/*
 * Plays the PC diagnosis tool behind a scanned QR code. A loopback server socket stands in for the
 * tool, and scan builds the scanner activity, answers its scan request with the given code and
 * returns the latest toast. For a host:port code, the activity shows the tool address and
 * finishes, and the phone connects out to that address; the test then sends the create-connect
 * command there and expects ..OK... A code with another prefix gets only a rejection toast.
 * tearDown turns the I/O thread flag of ConnectManagerService off again.
 */
package com.hihonor.detectrepair.fielddiagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.hihonor.detectrepair.fielddiagnosis.communication.ConnectManagerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class QrCodeScannerActivityTest {
    /**
     * Ten seconds bounds both the wait for the phone to connect and the wait for its reply, so a
     * broken flow fails instead of hanging.
     */
    private static final int TIMEOUT = 10000;

    @After
    public void tearDown() {
        ConnectManagerService.setIoThreadFlag(false);
    }

    @Test
    public void scannedToolIsReachedAndAnswered() throws Exception {
        // Port 0 picks a free port, and backlog 1 is enough for the single phone connection.
        try (ServerSocket tool = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            tool.setSoTimeout(TIMEOUT);
            String address = "localhost:" + tool.getLocalPort();
            assertEquals("Diagnosis tool at " + address, scan(address));
            try (Socket phone = tool.accept()) {
                phone.setSoTimeout(TIMEOUT);
                phone.getOutputStream().write("DDT^REQ_CREATE_CONNECT".getBytes(StandardCharsets.UTF_8));
                phone.getOutputStream().flush();
                InputStream in = phone.getInputStream();
                byte[] reply = new byte[64];
                // A single read is taken as the whole six-byte reply.
                int length = in.read(reply);
                assertEquals("..OK..", new String(reply, 0, length, StandardCharsets.UTF_8));
            }
        }
        // Scanned after the tool socket has closed; this code is turned down with the toast alone.
        assertEquals("Not a diagnosis tool code", scan("pc-tool:99999"));
    }

    private static String scan(String code) {
        QrCodeScannerActivity activity = Robolectric.buildActivity(QrCodeScannerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The activity asks for a scan as soon as it is set up, and that request must carry
        // ACTION_SCAN.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(QrCodeScannerActivity.ACTION_SCAN, request.intent.getAction());
        shadow.receiveResult(request.intent, Activity.RESULT_OK,
            new Intent().putExtra(QrCodeScannerActivity.EXTRA_SCAN_RESULT, code));
        // The activity finishes after handling the result in both the accepted and the rejected
        // case.
        assertTrue(activity.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }
}
