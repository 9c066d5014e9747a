// Stand-in for the maker's log-collection agent client
// com.hihonor.android.lcagent.client.LogCollectManager; only the members this app calls. The
// vendor log agent is not on plain Android, so this one does the small work its callers wait for:
// it keeps the remote-debug command posted to it, captures a small zip of what it can read (that
// command and the device's build facts) into the capture folder the callers look in, and uploads
// a zip by posting it to the log server (the url_config.serverUrl setting, the stand-in server's
// /logagent/upload), or keeps it in the Wi-Fi folder when asked to wait for Wi-Fi. Callbacks
// come on a thread of their own, as from the agent's process.
package com.hihonor.android.lcagent.client;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Keeps its state in static fields shared by every instance, and the constructor ignores its
 * context. postRemoteDebugCmd stores the command, its timeout in minutes and the time it arrived;
 * getValueByType counts down from these, and closeRemoteDebug clears the command.
 * captureRemoteDebugLog records its zip for getMaxSizeOfLogFile. uploadLogFile looks up the given
 * name in the capture folder, so it fails unless that file exists there, as it does after a
 * capture.
 */
public class LogCollectManager {
    private static final String TAG = "LogCollectManager";

    private static final int SUCCESS = 0;

    private static final int WAIT_FOR_WIFI = 1;

    private static final int FAILED = -1;

    private static final int TYPE_TASK_TIME = 1;

    private static final int UPLOAD_UTIL_WIFI = 2;

    private static final int MINUTE_MILLIS = 60000;

    private static final int TIMEOUT_MILLIS = 10000;

    private static final String CAPTURE_DIR = "/data/log/remote_debug/captlogs/";

    private static final String WIFI_DIR = "/data/log/remote_debug/wifiauto/";

    private static final String UPLOAD_PATH = "/logagent/upload";

    private static String sCommand;

    private static long sCommandTime;

    private static long sCommandMinutes;

    private static File sLastCapture;

    public LogCollectManager(Context context) {
    }

    public int postRemoteDebugCmd(String json) throws RemoteException {
        try {
            sCommandMinutes = new JSONObject(String.valueOf(json)).optLong("timeout", 0);
        } catch (JSONException e) {
            Log.e(TAG, "the remote debug command is not JSON");
            return FAILED;
        }
        sCommand = json;
        sCommandTime = System.currentTimeMillis();
        return SUCCESS;
    }

    public int captureRemoteDebugLog(ICaptureLogCallback callback) throws RemoteException {
        if (callback == null) {
            return FAILED;
        }
        String name = "RemoteDebug_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT).format(new Date())
            + ".zip";
        File zip = new File(CAPTURE_DIR, name);
        try {
            Files.createDirectories(zip.getParentFile().toPath());
            try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
                if (sCommand != null) {
                    addEntry(out, "remote_debug_cmd.json", sCommand);
                }
                addEntry(out, "device.log", "model=" + Build.MODEL + "\nproduct=" + Build.PRODUCT + "\nrelease="
                    + Build.VERSION.RELEASE + "\ndisplay=" + Build.DISPLAY + "\ncaptured=" + new Date() + "\n");
            }
        } catch (IOException e) {
            Log.e(TAG, "capture failed: " + e.getMessage());
            return FAILED;
        }
        sLastCapture = zip;
        new Thread(() -> {
            try {
                callback.onProgress(100);
                callback.onComplete(CAPTURE_DIR, name, (int) zip.length());
            } catch (RemoteException e) {
                Log.e(TAG, "capture callback failed");
            }
        }).start();
        return SUCCESS;
    }

    public int uploadLogFile(String fileName, int isRemote, int uploadType, IUploadLogCallback callback)
            throws RemoteException {
        File file = new File(CAPTURE_DIR, String.valueOf(fileName));
        if (callback == null || !file.isFile()) {
            return FAILED;
        }
        File waiting = new File(WIFI_DIR, file.getName());
        if (uploadType == UPLOAD_UTIL_WIFI) {
            try {
                Files.createDirectories(waiting.getParentFile().toPath());
                Files.move(file.toPath(), waiting.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                return FAILED;
            }
            new Thread(() -> complete(callback, true)).start();
            return WAIT_FOR_WIFI;
        }
        new Thread(() -> {
            boolean isSent = post(file);
            if (isSent) {
                // a log kept for Wi-Fi and sent from the history leaves the Wi-Fi folder too
                file.delete();
                waiting.delete();
            }
            complete(callback, isSent);
        }).start();
        return SUCCESS;
    }

    public int cancelRdebugProcess() throws RemoteException {
        // captures and uploads run to their end at once, so nothing is left to stop
        return SUCCESS;
    }

    public long getValueByType(int type) throws RemoteException {
        if (type != TYPE_TASK_TIME || sCommand == null) {
            return FAILED;
        }
        return Math.max(0, sCommandMinutes - (System.currentTimeMillis() - sCommandTime) / MINUTE_MILLIS);
    }

    public long getMaxSizeOfLogFile() throws RemoteException {
        return sLastCapture == null ? 0 : sLastCapture.length();
    }

    public void closeRemoteDebug(int reason) throws RemoteException {
        sCommand = null;
    }

    private static void addEntry(ZipOutputStream out, String name, String text) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }

    private static void complete(IUploadLogCallback callback, boolean isSuccess) {
        try {
            callback.onProgress(100);
            callback.onComplete(isSuccess);
        } catch (RemoteException e) {
            Log.e(TAG, "upload callback failed");
        }
    }

    private static boolean post(File file) {
        String server = System.getProperty("url_config.serverUrl", "");
        if (server.isEmpty()) {
            Log.e(TAG, "no log server is set, " + file.getName() + " is not sent");
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + UPLOAD_PATH + "?fileName="
                + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/zip");
            try (OutputStream out = connection.getOutputStream()) {
                Files.copy(file.toPath(), out);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "the log server answered " + connection.getResponseCode());
                return false;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            return "Succ".equals(new JSONObject(body.toString("UTF-8")).optString("status"));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "sending " + file.getName() + " failed: " + e.getMessage());
            return false;
        }
    }
}
