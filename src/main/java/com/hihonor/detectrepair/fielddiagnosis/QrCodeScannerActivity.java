/*
 * Scans a QR code through an external scanner app and, when the content is a host:port address,
 * opens a Wi-Fi socket to it on a background thread and hands that socket to
 * ThreadReadWriterIoSocket. onCreate launches the scan, onActivityResult validates the text with
 * parseToolAddress, starts connectToTool and shows a toast, then finishes the activity. The
 * connection thread holds the application context, not the activity, because the activity closes
 * right after starting it.
 */
package com.hihonor.detectrepair.fielddiagnosis;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.detectrepair.fielddiagnosis.communication.ConnectManagerService;
import com.hihonor.detectrepair.fielddiagnosis.communication.ThreadReadWriterIoSocket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 现场诊断扫码：扫描PC诊断工具显示的二维码（内容为工具地址 "host:port"），经Wi-Fi连接该工具，
 * 连接交给 ThreadReadWriterIoSocket 处理（与 ConnectManagerService 接入的adb连接相同）。
 * 扫描由系统扫码应用完成（标准扫码intent，结果在 SCAN_RESULT）
 */
public class QrCodeScannerActivity extends BaseActivity {
    /**
     * 扫码intent
     */
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    /**
     * 扫码结果
     */
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";

    private static final String TAG = "QrCodeScannerActivity";

    private static final int REQUEST_SCAN = 1;

    private static final int MAX_PORT = 65535;

    private static final int CONNECT_TIMEOUT = 5000;

    private static final Pattern ADDRESS = Pattern.compile("^([\\w.\\-]+):(\\d{1,5})$");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start launches the scanner; a recreated activity waits for the result of
        // the scan it already started.
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(new Intent(ACTION_SCAN), REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no scanner");
            Toast.makeText(this, R.string.qrcode_scanner_unavailable, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN) {
            return;
        }
        // A cancelled scan or missing data gives null, which skips parsing and the toast and just
        // finishes.
        String code = resultCode == RESULT_OK && data != null ? data.getStringExtra(EXTRA_SCAN_RESULT) : null;
        if (code != null) {
            Optional<String> address = parseToolAddress(code);
            Log.i(TAG, "scanned pc tool address: " + address.orElse("invalid"));
            // The connection runs asynchronously, so the toast reports the parsed address, not
            // whether the connection succeeded.
            address.ifPresent(this::connectToTool);
            Toast.makeText(this, address.isPresent() ? getString(R.string.qrcode_pc_tool, address.get())
                : getString(R.string.qrcode_invalid), Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    private void connectToTool(String address) {
        int split = address.lastIndexOf(':');
        String host = address.substring(0, split);
        int port = Integer.parseInt(address.substring(split + 1));
        Context context = getApplicationContext();
        new Thread(() -> {
            Socket socket = new Socket();
            try {
                // Waits at most five seconds; on success ThreadReadWriterIoSocket runs on this
                // same thread and takes over the socket.
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                Log.i(TAG, "pc tool connected");
                ConnectManagerService.setIoThreadFlag(true);
                new ThreadReadWriterIoSocket(context, socket).run();
            } catch (IOException e) {
                Log.e(TAG, "can not reach the pc tool");
                // Only a failed connect closes the socket here.
                try {
                    socket.close();
                } catch (IOException closeException) {
                    Log.e(TAG, "close socket fail");
                }
            }
        }, TAG).start();
    }

    /**
     * 解析二维码中的PC工具地址
     *
     * @param code 二维码内容
     * @return "host:port", empty when the code is no tool address
     */
    private static Optional<String> parseToolAddress(String code) {
        // A null code becomes an empty string, which fails the match; surrounding whitespace is
        // trimmed before matching.
        Matcher matcher = ADDRESS.matcher(code == null ? "" : code.trim());
        // The pattern accepts up to five digits, so "host:99999" matches but exceeds 65535 and
        // yields empty, while "host:8080" passes.
        if (!matcher.matches() || Integer.parseInt(matcher.group(2)) > MAX_PORT) {
            return Optional.empty();
        }
        // Group 0 is the whole trimmed match, so the returned address carries no surrounding
        // spaces.
        return Optional.of(matcher.group(0));
    }
}
