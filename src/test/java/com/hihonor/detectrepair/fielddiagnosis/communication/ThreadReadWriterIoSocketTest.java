/*
 * Two sessions are exercised: one accepted by ConnectManagerService on Constants.ADB_SERVER_PORT,
 * and one built directly on an accepted loopback socket and run on its own thread. send writes a
 * command; expect reads exactly as many bytes as the awaited reply and compares them. read keeps
 * leftover bytes in mPending, so replies that arrive joined are split correctly for the next
 * expect. Before verification, start-test and log-file commands are answered with the need-verify
 * failure. tearDown cancels the session's private timer by reflection, destroys the service,
 * resets both flags and closes the PC socket.
 */
package com.hihonor.detectrepair.fielddiagnosis.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.hihonor.detectrepair.commonlibrary.logcollection.fieldlog.FieldLogUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Timer;

/**
 * Plays the PC tool over a loopback socket against one phone-side session.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadReadWriterIoSocketTest {
    private static final String OK = "..OK..";

    private final Application mContext = RuntimeEnvironment.getApplication();

    private ThreadReadWriterIoSocket mSession;

    private Socket mPc;

    private ServiceController<ConnectManagerService> mService;

    /**
     * Bytes already read beyond the last reply; read replaces it on every call.
     */
    private ByteArrayOutputStream mPending = new ByteArrayOutputStream();

    @After
    public void tearDown() throws Exception {
        if (mSession != null) {
            Field timer = ThreadReadWriterIoSocket.class.getDeclaredField("mTimer");
            timer.setAccessible(true);
            ((Timer) timer.get(mSession)).cancel();
        }
        if (mService != null) {
            mService.destroy();
        }
        ConnectManagerService.setIoThreadFlag(false);
        DetectHelper.setTestFlag(0);
        if (mPc != null) {
            mPc.close();
        }
    }

    @Test
    public void serviceTakesThePcToolButRefusesCommandsBeforeVerification() throws Exception {
        mService = Robolectric.buildService(ConnectManagerService.class).create();
        // The service opens its port in the background, so connecting is retried every 50 ms, and
        // the test fails after 100 refused attempts.
        for (int i = 0; mPc == null; i++) {
            try {
                mPc = new Socket(InetAddress.getLoopbackAddress(), Constants.ADB_SERVER_PORT);
            } catch (ConnectException e) {
                assertTrue(i < 100);
                Thread.sleep(50);
            }
        }
        mPc.setSoTimeout(10000);
        // The first command opens the session and is answered ..OK.. without any verification.
        send("DDT^REQ_CREATE_CONNECT");
        expect(OK);
        send("DDT^REQ_START_TEST");
        expect("..FAIL.. need verify");
        // -1 means the phone closed the connection after refusing the unverified command.
        assertEquals(-1, mPc.getInputStream().read());
    }

    @Test
    public void logFileIsRefusedBehindTheCheckAndMissingBeforeAnyRun() throws Exception {
        // before any field run there is no log package, so a verified PC would get ..FAIL..
        assertFalse(FieldLogUtils.getApkLogZip().isPresent());
        // Turned on before the session runs; tearDown turns it off again.
        ConnectManagerService.setIoThreadFlag(true);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The client connects before accept, so accept returns at once. Closing the server
            // socket afterwards leaves the accepted socket open.
            mPc = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
            mPc.setSoTimeout(10000);
            mSession = new ThreadReadWriterIoSocket(mContext, server.accept());
        }
        // The session loop runs on its own thread so the test thread can talk to it.
        new Thread(mSession).start();

        send("DDT^REQ_LOG_FILE");
        expect("..FAIL.. need verify");
    }

    private void send(String message) throws IOException {
        mPc.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
        mPc.getOutputStream().flush();
    }

    private void expect(String reply) throws IOException {
        assertEquals(reply, new String(read(reply.getBytes(StandardCharsets.UTF_8).length), StandardCharsets.UTF_8));
    }

    /**
     * Reads exactly count bytes; replies may arrive split or joined, so the rest is kept.
     */
    private byte[] read(int count) throws IOException {
        InputStream in = mPc.getInputStream();
        byte[] buffer = new byte[2048];
        // Keeps reading until enough bytes are buffered or the peer closes; after a close, fewer
        // than count bytes come back and expect fails on the mismatch.
        while (mPending.size() < count) {
            int length = in.read(buffer);
            if (length < 0) {
                break;
            }
            mPending.write(buffer, 0, length);
        }
        byte[] all = mPending.toByteArray();
        // Bytes past count go into a new buffer for the next call.
        mPending = new ByteArrayOutputStream();
        int end = Math.min(count, all.length);
        mPending.write(all, end, all.length - end);
        return Arrays.copyOf(all, end);
    }
}
