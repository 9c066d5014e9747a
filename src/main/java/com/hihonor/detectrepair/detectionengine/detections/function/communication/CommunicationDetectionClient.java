/*
 * Runs blocking request-reply exchanges with a bound service over Messengers. The constructor
 * starts a reply thread and binds, and onServiceConnected stores the service Messenger and wakes
 * callers. request, which backs the public queries, holds mLock for its whole run: it first waits
 * for the connection, then waits again for the reply whose what code it stored in mWaitingReply.
 * The reply thread's handler stores that Bundle and notifies. Because wait releases mLock, the
 * connection callback and the handler can run while a request blocks.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.hihonor.detectrepair.commonbase.communication.services.CommunicationDetectionService;
import com.hihonor.detectrepair.commonlibrary.Log;

/**
 * Client of CommunicationDetectionService. It binds the service when built and asks it over its
 * Messenger; every request blocks until the service replies (at most WAIT_TIME_OUT), and replies
 * arrive on a thread of the client. Unanswered questions get the service's own default.
 */
public class CommunicationDetectionClient {
    private static final String TAG = "CommunicationDetectionClient";

    private static final long WAIT_TIME_OUT = 3000L;

    private static final int RECONNECT_DATA = 3;

    private static final int IS_DATA_ROAMING_ENABLE = 5;

    private static final int GET_RSSI_FROM_PHONE = 6;

    private static final int REPLY_RESULT = 1;

    private static final int REPLY_RSSI = 2;

    private static final String KEY_NAME_RESULT = "result";

    private static final String KEY_NAME_RSSI = "RSSI";

    /**
     * The service answers -255 when no signal is known.
     */
    private static final int RSSI_DBM = -255;

    /**
     * Guards mService, mIsConnectionDone, mReply and mWaitingReply; request waits on it, and the
     * connection callback, the reply handler and closeService notify it.
     */
    private final Object mLock = new Object();

    private final Context mContext;

    private final HandlerThread mReplyThread;

    private final Messenger mReplyMessenger;

    private Messenger mService;

    private boolean mIsBound;

    /**
     * True once the connection attempt is settled (connected, not bound, or closed); from then on
     * request stops waiting for the service.
     */
    private boolean mIsConnectionDone;

    private Bundle mReply;

    /**
     * The what code a reply must carry to be kept; it is 0 while no request waits, so late or
     * unrelated replies are dropped.
     */
    private int mWaitingReply;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (mLock) {
                mService = service == null ? null : new Messenger(service);
                mIsConnectionDone = true;
                mLock.notifyAll();
            }
            Log.i(TAG, "service connected: " + (service != null));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mLock) {
                // mIsConnectionDone stays true, so after a disconnect requests return null at once
                // instead of waiting.
                mService = null;
            }
            Log.i(TAG, "service disconnected");
        }
    };

    /**
     * Binds the service.
     *
     * @param context context
     */
    public CommunicationDetectionClient(Context context) {
        mContext = context;
        mReplyThread = new HandlerThread(TAG);
        mReplyThread.start();
        mReplyMessenger = new Messenger(new Handler(mReplyThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                synchronized (mLock) {
                    if (msg.what == mWaitingReply) {
                        // Copied because the Looper recycles the Message once handleMessage
                        // returns.
                        mReply = new Bundle(msg.getData());
                        mLock.notifyAll();
                    }
                }
            }
        });
        if (mContext == null) {
            return;
        }
        try {
            mIsBound = mContext.bindService(new Intent(mContext, CommunicationDetectionService.class),
                    mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "bind service failed");
        }
        // Without a binding onServiceConnected never comes, so the flag is set here to let
        // requests fail at once rather than wait out the timeout.
        if (!mIsBound) {
            mIsConnectionDone = true;
        }
    }

    /**
     * Whether the service is connected.
     *
     * @return true once connected
     */
    public boolean isConnected() {
        synchronized (mLock) {
            return mService != null;
        }
    }

    /**
     * Whether data roaming is on for the default data SIM.
     *
     * @return the service's answer; true when it can't tell
     */
    public boolean isUserDataRoamingEnabled() {
        Bundle reply = request(IS_DATA_ROAMING_ENABLE, 0, null, REPLY_RESULT);
        // Both a missing reply and a reply without the key give true.
        return reply == null || reply.getBoolean(KEY_NAME_RESULT, true);
    }

    /**
     * Asks the service to reconnect mobile data.
     */
    public void reConnectData() {
        request(RECONNECT_DATA, 0, null, REPLY_RESULT);
    }

    /**
     * The LTE signal of a SIM.
     *
     * @param sub the SIM
     * @return the signal in dBm, -255 when unknown
     */
    public int getRssiFromPhone(int sub) {
        Bundle data = new Bundle();
        // The slot travels both in arg1 and as a string under the RSSI key; the reply's int comes
        // back under that same key.
        data.putString(KEY_NAME_RSSI, String.valueOf(sub));
        Bundle reply = request(GET_RSSI_FROM_PHONE, sub, data, REPLY_RSSI);
        return reply == null ? RSSI_DBM : reply.getInt(KEY_NAME_RSSI, RSSI_DBM);
    }

    /**
     * Unbinds the service; the client is not used afterwards.
     */
    public void closeService() {
        synchronized (mLock) {
            if (mIsBound && mContext != null) {
                try {
                    mContext.unbindService(mConnection);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "service not bound");
                }
            }
            mIsBound = false;
            mService = null;
            // Wakes a request blocked on the connection, so it finds mService null and returns
            // null.
            mIsConnectionDone = true;
            mLock.notifyAll();
        }
        // Called outside the lock; quitSafely lets messages already queued run before the thread
        // ends.
        mReplyThread.quitSafely();
    }

    private Bundle request(int what, int arg1, Bundle data, int replyWhat) {
        synchronized (mLock) {
            // Each wait gets its own deadline, so one request can block up to about twice
            // WAIT_TIME_OUT: 3000 ms for the connection and then 3000 ms for the reply.
            long deadline = System.currentTimeMillis() + WAIT_TIME_OUT;
            while (!mIsConnectionDone && waitUntil(deadline)) {
                Log.d(TAG, "waiting for the service");
            }
            if (mService == null) {
                Log.w(TAG, "service not connected, request " + what + " unanswered");
                return null;
            }
            Message msg = Message.obtain(null, what);
            msg.arg1 = arg1;
            if (data != null) {
                msg.setData(data);
            }
            msg.replyTo = mReplyMessenger;
            // Cleared before sending so a reply left over from an earlier request can't be
            // returned.
            mReply = null;
            mWaitingReply = replyWhat;
            try {
                mService.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, "send request failed");
                return null;
            }
            deadline = System.currentTimeMillis() + WAIT_TIME_OUT;
            while (mReply == null && waitUntil(deadline)) {
                Log.d(TAG, "waiting for the reply");
            }
            // Reset even after a timeout, so a reply that arrives later is ignored by the handler.
            mWaitingReply = 0;
            return mReply;
        }
    }

    /**
     * Returns true after any wake-up (notify, timeout or spurious), so callers recheck their
     * condition; false ends their loop when time is up or the thread was interrupted.
     */
    private boolean waitUntil(long deadline) {
        // Example: with a deadline 3000 ms after the start and a wake-up at 1200 ms, the next call
        // waits at most the 1800 ms left.
        long left = deadline - System.currentTimeMillis();
        if (left <= 0) {
            return false;
        }
        try {
            mLock.wait(left);
        } catch (InterruptedException e) {
            Log.e(TAG, "wait interrupted");
            return false;
        }
        return true;
    }
}
