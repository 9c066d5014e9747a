/*
 * Each inquireSnTask call arrives on a binder thread and is posted to the main thread. There its
 * listener is queued, the shared InquireSnTaskManager gets a fresh callback, and a query starts.
 * The first result answers every queued listener and empties the queue, so calls made during a
 * query share its answer. onDestroy drops posted work and detaches the callback.
 */
package com.hihonor.detectrepair.remotediagnosis;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells another app whether the server holds a remote diagnosis task for this phone's serial
 * number: inquireSnTask asks through InquireSnTaskManager and answers the listener with
 * EXIST_SN_TASK or NOT_EXIST_SN_TASK.
 */
public class SnTaskService extends Service {
    private static final String TAG = "SnTaskService";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private InquireSnTaskManager mSnTaskManager;

    /**
     * Guarded by its own lock, because the manager's callback may run on another thread.
     */
    private final List<ITaskBySnListener> mPendingListeners = new ArrayList<>();

    private final ISnTaskInterface.Stub mBinder = new ISnTaskInterface.Stub() {
        @Override
        public void inquireSnTask(ITaskBySnListener listener) {
            // the manager's handler is made on the thread of its first use: the main thread
            mMainHandler.post(() -> startInquire(listener));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Drops startInquire posts still waiting, so no query starts after destroy.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mSnTaskManager != null) {
            mSnTaskManager.setOnInquireSnTaskListener(null);
            mSnTaskManager.unBindRemoteService();
        }
        super.onDestroy();
    }

    private void startInquire(ITaskBySnListener listener) {
        // A null listener is logged and ignored, and no query starts.
        if (listener == null) {
            Log.w(TAG, "no listener to tell");
            return;
        }
        synchronized (mPendingListeners) {
            mPendingListeners.add(listener);
        }
        mSnTaskManager = InquireSnTaskManager.getInstance(getApplicationContext());
        // Each call replaces the callback, but every one drains the same shared queue.
        mSnTaskManager.setOnInquireSnTaskListener(result -> {
            Log.i(TAG, "sn task: " + result);
            List<ITaskBySnListener> listeners;
            synchronized (mPendingListeners) {
                // Copies and clears under the lock, then calls out without it, so remote calls do
                // not block new callers from queueing.
                listeners = new ArrayList<>(mPendingListeners);
                mPendingListeners.clear();
            }
            for (ITaskBySnListener pending : listeners) {
                try {
                    pending.taskBySnResult(result);
                } catch (RemoteException e) {
                    Log.e(TAG, "listener is gone");
                }
            }
        });
        mSnTaskManager.startQuire(InquireSnTaskManager.REMOTE_QUIRE_TIME);
    }
}
