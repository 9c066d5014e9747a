/*
 * Connects to the PowerKit service when the singleton is built and answers which app used the most
 * power between two times. The constructor calls initPowerKitInstance, which requests the service
 * and waits up to one second on mConnectLock. MyPowerKitConnection sets mIsPowerKitConnected and
 * wakes that wait on connect, and clears the flag on disconnect. getTopAppNameBetween returns an
 * empty string whenever the flag is false. A successful query is sorted by foreground plus
 * background power and mapped to the first app label that resolves.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.consumption.analiyze;

import android.content.Context;
import android.os.RemoteException;

import com.hihonor.android.powerkit.HiHonorPowerKit;
import com.hihonor.android.powerkit.PowerKitConnection;
import com.hihonor.android.powerkit.adapter.PowerUsageState;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.util.List;

/**
 * 从PowerKit获取耗电应用的单例
 *
 */
public class SelfConsumptionFromPowerKit {
    private static final String TAG = SelfConsumptionFromPowerKit.class.getSimpleName();

    /**
     * Upper bound in milliseconds on how long the constructor blocks waiting for the connect
     * callback.
     */
    private static final long WAIT_TIME_OUT = 1000L;

    private static final String EMPTY_STRING = "";

    private static SelfConsumptionFromPowerKit sInstance;

    /**
     * Kept for label lookups in getTopAppNameBetween for the singleton's whole lifetime.
     */
    private Context mContext;

    /**
     * Wait/notify monitor shared by initPowerKitInstance and onServiceConnected.
     */
    private final Object mConnectLock = new Object();

    private final MyPowerKitConnection mPowerKitConnection;

    private HiHonorPowerKit mHiHonorPowerKit = null;

    /**
     * Volatile because the connection callback writes it and query threads read it.
     */
    private volatile boolean mIsPowerKitConnected = false;

    /**
     * 构造方法，不公开
     *
     * @param context 上下文
     */
    private SelfConsumptionFromPowerKit(Context context) {
        mContext = context;
        mPowerKitConnection = new MyPowerKitConnection();
        initPowerKitInstance(context);
    }

    private void initPowerKitInstance(Context context) {
        // Only the constructor calls this and the flag starts false, so the connection request
        // always goes ahead there.
        if (!NullUtil.isNull(mHiHonorPowerKit) && mIsPowerKitConnected) {
            return;
        }

        try {
            synchronized (mConnectLock) {
                // The request is made while holding mConnectLock, and onServiceConnected needs the
                // same lock to notify. If the callback fires on another thread before wait starts,
                // it blocks until wait releases the lock, so the wake-up is not lost.
                mHiHonorPowerKit = HiHonorPowerKit.getInstance(context, mPowerKitConnection);
                long startTime = System.currentTimeMillis();
                // wait can return on notify, on timeout or spuriously, and no flag loop follows.
                // Callers therefore rely on the mIsPowerKitConnected check in
                // getTopAppNameBetween, not on this wait having succeeded.
                mConnectLock.wait(WAIT_TIME_OUT);
                // A timeout is only logged; construction finishes either way and queries stay
                // empty until a connect callback arrives.
                if (System.currentTimeMillis() > (startTime + WAIT_TIME_OUT)) {
                    Log.d(TAG, "wait timeout for connect power kit");
                }
            }
        } catch (SecurityException | InterruptedException e) {
            Log.i(TAG, "Can not connect power kit");
        }
    }

    /**
     * 单例方法
     *
     * @param context 上下文
     * @return SelfConsumptionFromPowerKit实例
     */
    public static SelfConsumptionFromPowerKit getInstance(Context context) {
        // The whole null check runs under the class lock on every call, so exactly one instance is
        // created.
        synchronized (SelfConsumptionFromPowerKit.class) {
            if (sInstance == null) {
                sInstance = new SelfConsumptionFromPowerKit(context);
            }
        }

        return sInstance;
    }

    /**
     * 获取两个时间点之间的耗电Top应用
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return top耗电应用名称
     */
    public String getTopAppNameBetween(long startTime, long endTime) {
        // Queries give an empty string while the service is unbound or disconnected.
        if (NullUtil.isNull(mHiHonorPowerKit) || !mIsPowerKitConnected) {
            Log.d(TAG, "cannot get top app name because power kit not connect or null");
            return EMPTY_STRING;
        }

        List<PowerUsageState> powerUsageStates;
        try {
            powerUsageStates = mHiHonorPowerKit.getAppPowerUsage(null, startTime, endTime);
        } catch (RemoteException exception) {
            Log.e(TAG, "con not get app power usage");
            return EMPTY_STRING;
        }
        // Orders apps by total foreground plus background power, highest first. Example: totals
        // 120 and 80 give a comparator result of 40 when o2 is the 120 app, so it sorts ahead. The
        // difference is cast to int.
        powerUsageStates.sort((o1, o2) -> (int) ((o2.getFgPower() + o2.getBgPower())
                - (o1.getFgPower() + o1.getBgPower())));

        // A package whose label lookup comes back null or empty is skipped, so the result is the
        // highest-consuming app that has a label, or an empty string when none does.
        for (PowerUsageState powerUsage : powerUsageStates) {
            String appLabel = Utils.getProgramNameByPackageName(mContext, powerUsage.getName());
            if (NullUtil.isNull(appLabel)) {
                continue;
            }

            return appLabel;
        }

        return EMPTY_STRING;
    }

    /**
     * Non-static inner class so its callbacks can update the outer instance's flag and lock.
     */
    private class MyPowerKitConnection implements PowerKitConnection {
        /**
         * powerkit断开回调
         */
        @Override
        public void onServiceDisconnected() {
            mIsPowerKitConnected = false;
            Log.i(TAG, "PowerKit disconnected");
        }

        /**
         * powerkit连接回调
         */
        @Override
        public void onServiceConnected() {
            // The flag is set before notify, so the waiting constructor sees true as soon as it
            // wakes.
            mIsPowerKitConnected = true;
            synchronized (mConnectLock) {
                mConnectLock.notify();
            }
            Log.i(TAG, "PowerKit connected");
        }
    }
}
