/*
 * Wraps a binder supplied by the caller to set, add, remove and query per-uid network policy
 * values through transaction codes 200 to 203. The three write methods send uid, policy and this
 * app's package name with no reply parcel; the query sends only the uid and reads one int back.
 * Each call takes its parcels from the pool and recycles them in finally, and a RemoteException is
 * logged and not rethrown.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;

/**
 * policy manager by hw
 *
 */
public class HwNetworkPolicyManager {
    private static final String TAG = "HwNetworkPolicyManager";

    private static final int TRANSCODE_SET_HWUIDPOLICY = 200;

    private static final int TRANSCODE_ADD_HWUIDPOLICY = 201;

    private static final int TRANSCODE_REMOVE_HWUIDPOLICY = 202;

    private static final int TRANSCODE_GET_HWUIDPOLICY = 203;

    /**
     * Binder given to the constructor; every method transacts on it.
     */
    private IBinder mNetworkPolicyManagerService = null;

    /**
     * Used only for getPackageName, whose value is written as the third field of each write
     * request.
     */
    private Context mHwContext = null;

    public HwNetworkPolicyManager(@NonNull Context context, @NonNull IBinder binder) {
        this.mNetworkPolicyManagerService = binder;
        this.mHwContext = context;
    }

    /**
     * set uid policy
     *
     * @param uid    uid
     * @param policy policy
     */
    public void setHwUidPolicy(int uid, int policy) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInt(uid);
            data.writeInt(policy);
            data.writeString(mHwContext.getPackageName());
            // The reply parcel is null, so no result and no service-side exception are read back,
            // and the caller gets no success signal.
            mNetworkPolicyManagerService.transact(TRANSCODE_SET_HWUIDPOLICY, data,
                null, 0);
        } catch (RemoteException e) {
            Log.e(TAG, "setHwUidPolicy RemoteException");
        } finally {
            if (data != null) {
                data.recycle();
            }
        }
    }

    /**
     * add uid policy
     *
     * @param uid    uid
     * @param policy policy
     */
    public void addHwUidPolicy(int uid, int policy) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInt(uid);
            data.writeInt(policy);
            data.writeString(mHwContext.getPackageName());
            mNetworkPolicyManagerService.transact(TRANSCODE_ADD_HWUIDPOLICY, data,
                null, 0);
        } catch (RemoteException e) {
            Log.e(TAG, "addHwUidPolicy RemoteException");
        } finally {
            if (data != null) {
                data.recycle();
            }
        }
    }

    /**
     * remove uid policy
     *
     * @param uid    uid
     * @param policy policy
     */
    public void removeHwUidPolicy(int uid, int policy) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInt(uid);
            data.writeInt(policy);
            data.writeString(mHwContext.getPackageName());
            mNetworkPolicyManagerService.transact(TRANSCODE_REMOVE_HWUIDPOLICY, data,
                null, 0);
        } catch (RemoteException e) {
            Log.e(TAG, "removeHwUidPolicy RemoteException");
        } finally {
            if (data != null) {
                data.recycle();
            }
        }
    }

    // 查询uid对应的网络策略值
    public int getHwUidPolicy(int uid) {
        // Starts at 0, so a RemoteException returns 0, which cannot be told apart from a stored
        // policy of 0.
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInt(uid);
            mNetworkPolicyManagerService.transact(TRANSCODE_GET_HWUIDPOLICY, data,
                reply, 0);
            result = reply.readInt();
        } catch (RemoteException e) {
            Log.e(TAG, "getHwUidPolicy RemoteException");
        } finally {
            if (data != null) {
                data.recycle();
            }
            if (reply != null) {
                reply.recycle();
            }
        }
        return result;
    }
}
