/*
 * Accepts PC tool connections on a loopback TCP port, using a thread started in onCreate. Each
 * accepted socket gets its own ThreadReadWriterIoSocket thread, and the static flag is raised.
 * onDestroy clears the flag and closes the server socket, which makes accept throw and ends the
 * loop. The mIsDestroyed check under the service lock covers a destroy that comes before the
 * socket exists.
 */
package com.hihonor.detectrepair.fielddiagnosis.communication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 现场诊断PC工具连接服务：在本机回环地址的 ADB_SERVER_PORT 端口监听(PC经 adb forward 连入)，
 * 每个连接由一个 ThreadReadWriterIoSocket 线程处理
 */
public class ConnectManagerService extends Service {
    private static final String TAG = "ConnectManagerService";

    /**
     * Volatile because the accept thread and the main thread write it while other code reads it
     * through isIoThreadFlag.
     */
    private static volatile boolean sIsIoThreadFlag = false;

    private ServerSocket mServerSocket;

    private Thread mAcceptThread;

    /**
     * Read and written only while holding the service lock.
     */
    private boolean mIsDestroyed = false;

    public static void setIoThreadFlag(boolean isIoThreadFlag) {
        sIsIoThreadFlag = isIoThreadFlag;
    }

    public static boolean isIoThreadFlag() {
        return sIsIoThreadFlag;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAcceptThread = new Thread(this::acceptClients, TAG);
        mAcceptThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void acceptClients() {
        try {
            // A backlog of 1 and a loopback-only bind, so only a connection from the device itself
            // is accepted and at most one waits in the queue.
            ServerSocket serverSocket = new ServerSocket(Constants.ADB_SERVER_PORT, 1, InetAddress.getLoopbackAddress());
            synchronized (this) {
                // onDestroy has already run and found no socket to close, so the new socket is
                // closed here instead.
                if (mIsDestroyed) {
                    serverSocket.close();
                    return;
                }
                mServerSocket = serverSocket;
            }
            while (!serverSocket.isClosed()) {
                Socket socket = serverSocket.accept();
                Log.i(TAG, "pc tool connected");
                // Raised on each connection; in this class only onDestroy lowers it again.
                setIoThreadFlag(true);
                new Thread(new ThreadReadWriterIoSocket(getApplicationContext(), socket)).start();
            }
        } catch (IOException e) {
            // This is also the normal exit when onDestroy closes the socket during accept.
            Log.i(TAG, "server socket closed");
        }
    }

    @Override
    public void onDestroy() {
        setIoThreadFlag(false);
        synchronized (this) {
            mIsDestroyed = true;
            if (mServerSocket != null) {
                try {
                    mServerSocket.close();
                } catch (IOException e) {
                    Log.e(TAG, "close server socket fail");
                }
            }
        }
        super.onDestroy();
    }
}
