/*
 * Runs a SIM check as a chain of messages on a private handler thread. A start call posts
 * MSG_INIT, which resets state and looks up the telephony managers. MSG_CHECK_AT then runs an
 * AT-command check on a worker thread with a five-second wait. MSG_CHECK_MULTIPLE reads each
 * slot's SIM state and registers phone-state listeners for ready slots, and MSG_CHECK_STRENGTH
 * polls until every slot has reported signal strength and service state. The steps share
 * mIsResultSuccess, which each step ANDs with its own outcome, and a per-slot SimInfo map that the
 * listener callbacks fill in. The AT check is skipped when the chip type is exactly MTK, and
 * listener registration and polling are skipped when it ends with MTK.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sim;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.detectrepair.detectionengine.task.NetworkDetectionTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * sim detection implementation
 *
 */
@RequiresApi(api = 24)
public class SimDetection {
    private static final String TAG = SimDetection.class.getSimpleName();

    /**
     * These labels are what getStrenghtInfo stores as the network type detail;
     * SimInfo.setNetworkTypeName then maps LTE to 4G, CDMA, WCDMA and EVDO to 3G, and GSM or
     * unknown to 2G.
     */
    private static final String PHONE_TYPE_LTE = "LTE";

    private static final String PHONE_TYPE_CDMA = "CDMA";

    private static final String PHONE_TYPE_WCDMA = "WCDMA";

    private static final String PHONE_TYPE_EVDO = "EVDO";

    private static final String PHONE_TYPE_GSM = "GSM";

    private static final String PHONE_TYPE_UNKNOWN = "unknown";

    /**
     * Handler message codes: INIT always posts CHECK_AT, which always posts CHECK_MULTIPLE, which
     * either reports at once or posts CHECK_STRENGTH.
     */
    private static final int MSG_CHECK_STRENGTH = 1;

    private static final int MSG_INIT = 2;

    private static final int MSG_CHECK_AT = 3;

    private static final int MSG_CHECK_MULTIPLE = 4;

    /**
     * Upper bound on strength polls: with the 500 ms re-post delay, polls happen at about 0, 500
     * and 1000 ms, and the third one completes the test whatever the updates show.
     */
    private static final int STR_CHECK_MAX_TIMES = 3;

    /**
     * Marks a slot result or a service status that has not been set yet; slot results otherwise
     * use 0 for a ready SIM and 1 for any other state.
     */
    private static final int STATUS_NO_UPDATE = -1;
    /**
     * dBm value treated as unknown: getStrenghtInfo starts from it and stores nothing when the
     * reading stays at it.
     */
    private static final int MAX_STRENGTH = 100;
    /**
     * Compared with PlatformUtils.getChipType(); the AT step tests exact equality, while the
     * listener and polling steps test endsWith.
     */
    private static final String PLATFORM_MTK = "MTK";

    /**
     * Longest wait, in milliseconds, for the AT-command callback before checkAtCmd reports
     * failure.
     */
    private static final long WAIT_CHR_TIME_OUT = 5000L;

    /**
     * Names used for reflective calls; getSimState and getNetworkType are invoked with the slot
     * index as their single argument, getPhoneCount with no argument array.
     */
    private static final String CLASS_TELEPHONE_MANAGER =
            "android.telephony.TelephonyManager";
    private static final String METHOD_GET_SIM_STATE = "getSimState";
    private static final String METHOD_GET_NETWORK_TYPE = "getNetworkType";
    private static final String METHOD_GET_PHONE_COUNT = "getPhoneCount";

    /**
     * mSimCheckResults holds exactly two entries, so slots 0 and 1 are the ones whose results are
     * recorded and reported.
     */
    private static final int ARRAY_CAPACITY = 2;
    private static final int SECOND_SIM_CARD = 1;
    private static final int FIRST_SIM_CARD = 0;

    private static final int MAP_CAPACITY = 16;

    /**
     * Set by initTestParameter when the context exposes MSIM_TELEPHONY_SERVICE; when non-null, it
     * is used for listen calls instead of mTelephonyManager.
     */
    MSimTelephonyManager mSimTelephonyManager = null;

    TelephonyManager mTelephonyManager = null;
    /**
     * Monitor used both by the wait in checkAtCmd and by the notify from the AT callback.
     */
    private final Object mAtLock = new Object();
    /**
     * Number of MSG_CHECK_STRENGTH messages handled in the current run; reset in
     * initTestParameter.
     */
    private int mSimStrengthCheckTimes = 0;
    private Context mContext;
    /**
     * Indexed by slot and created by regSimListener with the phone count as its length; entries
     * stay null for slots that got no listener.
     */
    private PhoneStateListener[] mPhoneStateListeners;
    /**
     * Per-slot outcome: STATUS_NO_UPDATE, 0 for SIM_STATE_READY, or 1 for any other state; the
     * pair is also passed to NetworkDetectionTask.
     */
    private int[] mSimCheckResults;
    /**
     * Keyed by slot index; filled by multiSimTest and updated by the listener callbacks, which the
     * strength step then polls.
     */
    private HashMap<Integer, SimInfo> mSimInfos;
    /**
     * Fault lists and result codes are delivered by the AT callback on its worker thread; a result
     * of 0 counts as success in isAtCheckSucceed.
     */
    private List<ATCmdDetection.AtFault> mMainSimExs = null;
    private List<ATCmdDetection.AtFault> mSubSimExs = null;
    private int mMainSimResult = STATUS_NO_UPDATE;
    private int mSubSimResult = STATUS_NO_UPDATE;
    private TaskListenerInterface mDetectionListener;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Running result of the current run, reset to true in initTestParameter and ANDed with each
     * step's outcome.
     */
    private boolean mIsResultSuccess;
    private boolean mIsCheckInRemote;
    /**
     * Decides whether slot 1 is examined in multiSimTest when the device reports more than one
     * slot.
     */
    private boolean mIsDualSim = true;

    /**
     * Creates the detection and starts its handler thread.
     */
    public SimDetection() {
        mContext = BaseApplication.getAppContext();
        mPhoneStateListeners = null;
        // Two entries, one per supported slot, both set to STATUS_NO_UPDATE at the start of each
        // run.
        mSimCheckResults = new int[ARRAY_CAPACITY];
        mSimInfos = new HashMap<Integer, SimInfo>(MAP_CAPACITY);
        mIsResultSuccess = true;
        mIsCheckInRemote = false;
        // The handler thread is started here, so every later step runs on it rather than on the
        // caller's thread.
        initThread();
    }

    /**
     * detect sim card
     *
     * @param canDetectDualSim   canDetectDualSim
     * @param detectionListener detectionListener
     */
    public void checkSim(boolean canDetectDualSim, TaskListenerInterface detectionListener) {
        synchronized (this) {
            // The listener and flag are stored before MSG_INIT is posted, so the handler thread
            // sees this run's values.
            mDetectionListener = detectionListener;
            mIsDualSim = canDetectDualSim;
            mHandler.sendEmptyMessage(MSG_INIT);
        }
    }

    /**
     * check sim card in chr
     *
     * @param detectionListener detectionListener
     */
    public void checkSimInCommunication(TaskListenerInterface detectionListener) {
        // Runs the same pipeline as checkSim but leaves mIsDualSim unchanged: true unless an
        // earlier checkSim set it otherwise.
        mIsCheckInRemote = true;
        mDetectionListener = detectionListener;
        mHandler.sendEmptyMessage(MSG_INIT);
    }

    /**
     * Runs the AT-command check on a new thread and blocks the handler thread for up to
     * WAIT_CHR_TIME_OUT ms. It returns false on timeout; otherwise it returns isAtCheckSucceed on
     * whatever results the callback stored.
     */
    private boolean checkAtCmd() {
        ATCmdDetection atDetection = new ATCmdDetection();
        // The lock is held before the worker starts, so the callback's notify cannot run until
        // wait has released the lock, and the wake-up cannot be lost.
        synchronized (mAtLock) {
            ATCmdDetection.AtCmdCallBack callBack = (mainSimExs, mainSimResult, subSimExs,
                    subSimResult) -> {
                this.mMainSimExs = mainSimExs;
                this.mSubSimExs = subSimExs;
                this.mMainSimResult = mainSimResult;
                this.mSubSimResult = subSimResult;
                synchronized (mAtLock) {
                    mAtLock.notify();
                }
            };
            new Thread(() -> atDetection.checkAtCmd(callBack)).start();
            try {
                long startTime = System.currentTimeMillis();
                mAtLock.wait(WAIT_CHR_TIME_OUT);
                long duration = System.currentTimeMillis() - startTime;
                // Timeout is judged by elapsed time. A callback at about 1200 ms gives a duration
                // near 1200 and falls through to the result check; a return after 5000 ms or more
                // means no notify came in time.
                if (duration >= WAIT_CHR_TIME_OUT) {
                    Log.e(TAG, "check ATCmd timeout");
                    return false;
                }
            } catch (InterruptedException ex) {
                // An interrupt is only logged; the result check below still runs on the current
                // field values.
                Log.e(TAG, "at lock interrupted for");
            }
        }

        boolean atRet = isAtCheckSucceed();
        Log.d(TAG, "at check result : " + atRet);
        return atRet;
    }

    /**
     * True when either the main or the sub SIM result is 0; the non-short-circuit | evaluates both
     * comparisons, which has no side effect here.
     */
    private boolean isAtCheckSucceed() {
        return (mMainSimResult == 0)
                | (mSubSimResult == 0);
    }

    /**
     * Reads each slot's SIM state into mSimInfos and mSimCheckResults, reports the pair to
     * NetworkDetectionTask, then registers listeners. It returns true when at least one slot
     * result is 0 (a ready SIM), and the handler ANDs this into the overall result.
     */
    private boolean multiSimTest(boolean isDualSim) {
        Log.i(TAG, "enter multi sim test");
        boolean isNeedReportFailure = false;
        int simNum = 0;

        // The phone count comes from getPhoneCount by reflection, with MSimTelephonyManager as
        // fallback when that throws. With no TelephonyManager it stays 0, so no slot is read and
        // the method returns false.
        try {
            if (mTelephonyManager != null) {
                simNum =
                        (Integer) CompatUtils.invokeMethod(METHOD_GET_PHONE_COUNT, mTelephonyManager,
                                null);
            }
        } catch (UnsupportedOperationException ex) {
            simNum = MSimTelephonyManager.getDefault().getPhoneCount();
        }

        for (int subscription = 0; subscription < simNum; subscription++) {
            Log.i(TAG, "testsim id:" + subscription);
            SimInfo simInfo = new SimInfo();
            int state;
            //only single sim:MSimID must be 0
            if (subscription == FIRST_SIM_CARD
                    && simNum == SECOND_SIM_CARD) {
                state = mTelephonyManager.getSimState();
            } else if (!isDualSim && subscription == SECOND_SIM_CARD) {
                // In single-SIM mode slot 1 is skipped, leaving its result at STATUS_NO_UPDATE so
                // that it counts neither as ready nor as failed.
                continue;
            } else {
                // Other slots query a reflectively built TelephonyManager and fall back to
                // MSimTelephonyManager when that returns null.
                Object ret = invokerMultiSimMethod(METHOD_GET_SIM_STATE, subscription);
                if ((ret == null)) {
                    state = MSimTelephonyManager.getDefault().getSimState(subscription);
                } else {
                    state = (Integer) ret;
                }
            }

            Log.i(TAG, "i=" + subscription + " State = " + state);
            simInfo.setSimStatus(state);
            mSimInfos.put(subscription, simInfo);
            // Only the first state seen in a run is recorded: for example, READY gives 0 and
            // ABSENT gives 1.
            if (mSimCheckResults[subscription] == STATUS_NO_UPDATE) {
                Log.i(TAG, "SetResult");
                mSimCheckResults[subscription] = state != TelephonyManager.SIM_STATE_READY ? 1 : 0;
            }
        }
        NetworkDetectionTask.setMultiSimTest(mSimCheckResults[FIRST_SIM_CARD],
                mSimCheckResults[SECOND_SIM_CARD]);
        // Any slot with result 0 makes the return true; both slots at 1 or STATUS_NO_UPDATE give
        // false.
        for (int checkResult : mSimCheckResults) {
            if (checkResult == 0) {
                isNeedReportFailure = true;
                break;
            }
        }
        regSimListener(simNum);
        return isNeedReportFailure;
    }

    private void initThread() {
        // Guarded so that the thread and its handler are created once per instance.
        if (null == mHandlerThread) {
            mHandlerThread = new HandlerThread(this.getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new LocalHandler(mHandlerThread.getLooper());
        }
    }

    private void regSimListener(int simNum) {
        // The array size follows the phone count, while entries come from mSimInfos, whose keys
        // are the slot indices written by multiSimTest.
        mPhoneStateListeners = new PhoneStateListener[simNum];

        for (Map.Entry<Integer, SimInfo> entry : mSimInfos.entrySet()) {
            int simID = entry.getKey();
            SimInfo simInfo = entry.getValue();

            if (!simInfo.isReady()) {
                continue;
            }

            // On chip types ending in MTK no listener is registered, and the handler then reports
            // without polling.
            if (PlatformUtils.getChipType().endsWith(PLATFORM_MTK)) {
                continue;
            }

            registerSimListener(simID, simInfo);
        }
    }

    /**
     * Records the slot's current network type, which getStrenghtInfo later uses for the label,
     * then subscribes a slot-bound listener for service state and signal strength changes.
     */
    private void registerSimListener(int subscription, SimInfo simInfo) {
        // Slot 0 reads the default TelephonyManager directly; other slots use the reflective
        // per-slot call with the MSimTelephonyManager fallback.
        if (subscription == FIRST_SIM_CARD) {
            Object obj = Utils.safeTypeConvert(
                    BaseApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE),
                    TelephonyManager.class)
                    .orElse(null);
            if (obj != null) {
                TelephonyManager tm = (TelephonyManager) obj;
                simInfo.mNetworkType = tm.getNetworkType();
            }
        } else {
            Object ret = invokerMultiSimMethod(METHOD_GET_NETWORK_TYPE, subscription);
            if ((ret) == null) {
                simInfo.mNetworkType = MSimTelephonyManager.getDefault().getNetworkType(subscription);
            } else {
                simInfo.mNetworkType = (Integer) ret;
            }
        }
        mPhoneStateListeners[subscription] = getPhoneStateListener(subscription);
        // The multi-SIM manager is preferred when initTestParameter found one;
        // unregisterSignalListener makes the same choice, so removal goes to the same manager.
        if (mSimTelephonyManager != null) {
            mSimTelephonyManager
                    .listen(mPhoneStateListeners[subscription], PhoneStateListener.LISTEN_SERVICE_STATE
                            | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } else {
            mTelephonyManager
                    .listen(mPhoneStateListeners[subscription], PhoneStateListener.LISTEN_SERVICE_STATE
                            | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    /**
     * Reached only from the strength step, after regSimListener has created the array; null
     * entries are slots that were never registered.
     */
    private void unregisterSignalListener() {
        for (int i = 0; i < mPhoneStateListeners.length; i++) {
            if (mPhoneStateListeners[i] != null) {
                if (mSimTelephonyManager != null) {
                    mSimTelephonyManager.listen(mPhoneStateListeners[i], PhoneStateListener.LISTEN_NONE);
                } else {
                    mTelephonyManager.listen(mPhoneStateListeners[i], PhoneStateListener.LISTEN_NONE);
                }
            }
        }
    }

    /**
     * Returns an anonymous listener bound to one slot; its callbacks write into that slot's
     * SimInfo, which the strength step polls.
     */
    private PhoneStateListener getPhoneStateListener(int subscription) {
        return new PhoneStateListenerWrapper(subscription) {
            final int mSubscription = getSubscription(this);

            @Override
            @SuppressWarnings("checkstyle:NoWhitespaceAfter")
            public void onSignalStrengthsChanged(android.telephony.SignalStrength signalStrength) {
                Log.d(TAG, "onSignalStrengthsChanged");
                getStrenghtInfo(mSubscription, signalStrength);
            }

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                super.onServiceStateChanged(serviceState);

                // A service state moves mServiceStatus away from STATUS_NO_UPDATE, which is what
                // isServiceStateUpdated checks.
                if ((serviceState != null) && (mSimInfos != null)) {
                    Log.i(TAG, "Sim" + mSubscription + " serviceState:" + serviceState.getState());
                    SimInfo simInfo = mSimInfos.get(mSubscription);
                    if (simInfo != null) {
                        simInfo.setServiceStatus(serviceState.getState());
                    }
                }
            }
        };
    }

    /**
     * Takes the dBm of an LTE cell signal strength and stores it, with a network-type label, in
     * the slot's SimInfo. With one LTE entry that entry is used; with several, the entry at the
     * slot index. If there is none, or it reads 100, nothing is stored and the slot stays not
     * updated.
     */
    private void getStrenghtInfo(int subscription,
            android.telephony.SignalStrength signalStrength) {

        int strengthDbm = 0;
        int singleDbm = 100; // default unknown value

        List<?> list = signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class);
        if (list.size() > 0) {
            int index = (list.size() == 1) ? 0 : subscription;
            CellSignalStrengthLte lteSS = (CellSignalStrengthLte) list.get(index);
            singleDbm = lteSS.getDbm();
            strengthDbm = singleDbm;
        } else {
            strengthDbm = singleDbm;
        }
        if (singleDbm == MAX_STRENGTH) {
            return;
        }

        SimInfo simInfo = mSimInfos.get(subscription);

        if (simInfo == null) {
            return;
        }

        // The label comes from the network type recorded at registration, independent of which
        // strength list supplied the value.
        String typeName = PHONE_TYPE_UNKNOWN;
        int networkType = simInfo.mNetworkType;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                typeName = PHONE_TYPE_LTE;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                typeName = PHONE_TYPE_CDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                typeName = PHONE_TYPE_GSM;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                typeName = PHONE_TYPE_WCDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                typeName = PHONE_TYPE_EVDO;
                break;
            default:
                typeName = PHONE_TYPE_UNKNOWN;
        }

        Log.i(TAG, "Sim" + subscription + "mNetworkType:" + networkType + " " + typeName + ":"
                + singleDbm + "db");
        // Example: type NETWORK_TYPE_HSPA at -95 dBm stores strength -95 and label WCDMA, which
        // SimInfo maps to 3G; a reading of exactly 0 dBm would leave isStrengthUpdated false.
        simInfo.mNetworkStrength = strengthDbm;
        simInfo.setNetworkTypeName(typeName);
    }

    /**
     * True when no slot in mSimInfos is ready, including when the map is empty.
     */
    private boolean isSimAbsent() {

        for (Map.Entry<Integer, SimInfo> entry : mSimInfos.entrySet()) {
            SimInfo simInfo = entry.getValue();
            if (simInfo.isReady()) {
                Log.d(TAG, "isSimAbsent : false");
                return false;
            }
        }
        Log.d(TAG, "isSimAbsent : true");
        return true;
    }

    /**
     * True only when every recorded slot has a non-zero strength, and true for an empty map. Slots
     * that are not ready are also in the map but get no listener, so one absent card keeps this
     * false and polling runs all three rounds.
     */
    private boolean isSignalStrengthUpdated() {

        for (Map.Entry<Integer, SimInfo> entry : mSimInfos.entrySet()) {
            SimInfo simInfo = entry.getValue();
            if (!simInfo.isStrengthUpdated()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule for service state: a not-ready slot never receives a callback, so it keeps this
     * false.
     */
    private boolean isServiceStateUpdated() {

        for (Map.Entry<Integer, SimInfo> entry : mSimInfos.entrySet()) {
            SimInfo simInfo = entry.getValue();
            if (!simInfo.isServiceStateUpdated()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a TelephonyManager through its Context constructor by reflection and calls the named
     * method with the slot index. It returns null when the call throws
     * UnsupportedOperationException or yields null, and each caller then falls back to
     * MSimTelephonyManager.getDefault().
     */
    private Object invokerMultiSimMethod(String methodName, int subscription) {
        Object simInst = null;
        try {
            Optional<Class<?>> manage = CompatUtils.getClass(CLASS_TELEPHONE_MANAGER);
            Optional<Constructor<?>> constructors = CompatUtils
                    .getConstructor(manage.orElse(null), Context.class);
            Constructor<?> constructor = (Constructor) constructors.orElse(null);
            simInst = CompatUtils
                    .newInstance(constructor, mContext)
                    .orElse(null);
            Object ret = CompatUtils.invokeMethod(methodName, simInst,
                    new Object[] {subscription});
            if ((ret) != null) {
                return ret;
            }
        } catch (UnsupportedOperationException ex) {
            Log.e(TAG, "occur unsupported operation exception.");
        }
        return null;
    }

    /**
     * Resets per-run state and looks up the telephony managers; it runs first in every run through
     * MSG_INIT.
     */
    private void initTestParameter() {
        Log.i(TAG, "init test parameter");
        mSimStrengthCheckTimes = 0;
        mIsResultSuccess = true;
        Object obj = Utils.safeTypeConvert(
                mContext.getSystemService(Context.TELEPHONY_SERVICE), TelephonyManager.class)
                .orElse(null);
        mTelephonyManager = (TelephonyManager) obj;

        // The multi-SIM service name is read from a MSIM_TELEPHONY_SERVICE field on the context
        // class; when that field or name is missing or empty, mSimTelephonyManager keeps its
        // previous value.
        Field msimField = (Field) CompatUtils
                .getField(mContext.getClass(), "MSIM_TELEPHONY_SERVICE")
                .orElse(null);
        if (msimField != null) {
            try {
                Object msimService = msimField.get(mContext);
                if (msimService != null) {
                    obj = Utils.safeTypeConvert(msimService, String.class).orElse(null);
                    if (!TextUtils.isEmpty((String) obj)) {
                        Object miniObj = Utils
                                .safeTypeConvert(mContext.getSystemService((String) obj),
                                        MSimTelephonyManager.class)
                                .orElse(null);
                        mSimTelephonyManager = (MSimTelephonyManager) miniObj;
                    }
                }
            } catch (IllegalAccessException ex) {
                Log.e(TAG, "IllegalAccessException");
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "IllegalArgumentException");
            }
            if (mSimTelephonyManager == null) {
                Log.i(TAG, "mSimTelephonyManager is null");
            }
        } else {
            Log.e(TAG, "msimField is null");
        }

        // Always true with ARRAY_CAPACITY of 2; both slots start unset so that multiSimTest
        // records their first state.
        if (mSimCheckResults.length > SECOND_SIM_CARD) {
            mSimCheckResults[FIRST_SIM_CARD] = STATUS_NO_UPDATE;
            mSimCheckResults[SECOND_SIM_CARD] = STATUS_NO_UPDATE;
        }
    }

    /**
     * Handles each pipeline step on the handler thread; each case posts the next message rather
     * than calling the next step directly.
     */
    private class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "received msg : " + msg.what);
            boolean testSuccess = true;
            boolean isMultiSimTest = false;
            switch (msg.what) {
                case MSG_CHECK_STRENGTH:
                    // Re-posts itself every 500 ms while any slot lacks a strength or service
                    // state, for at most three rounds; then it reports and unregisters, even if
                    // updates are still missing.
                    mSimStrengthCheckTimes++;
                    if (mSimStrengthCheckTimes < STR_CHECK_MAX_TIMES
                            && (!isSignalStrengthUpdated() || !isServiceStateUpdated())) {
                        mHandler.sendEmptyMessageDelayed(MSG_CHECK_STRENGTH, 500);
                    } else {
                        if (!isSignalStrengthUpdated() || !isServiceStateUpdated()) {
                            Log.i(TAG, "checkSimStrength failed, isSignalStrengthUpdated "
                                    + isSignalStrengthUpdated() + "isServiceStateUpdated "
                                    + isServiceStateUpdated());
                        }
                        mDetectionListener.onTestComplete(mIsResultSuccess);
                        unregisterSignalListener();
                    }
                    break;
                case MSG_INIT:
                    initTestParameter();
                    mHandler.sendEmptyMessage(MSG_CHECK_AT);
                    break;
                case MSG_CHECK_AT:
                    // An exact MTK match skips the AT check and keeps the running result.
                    if ((PLATFORM_MTK.equals(PlatformUtils.getChipType()))) {
                        testSuccess = mIsResultSuccess;
                    } else {
                        testSuccess = checkAtCmd() && mIsResultSuccess;
                    }
                    mIsResultSuccess = testSuccess;
                    mHandler.sendEmptyMessage(MSG_CHECK_MULTIPLE);
                    break;
                case MSG_CHECK_MULTIPLE:
                    testSuccess = multiSimTest(mIsDualSim) && mIsResultSuccess;
                    mIsResultSuccess = testSuccess;
                    // Completion is immediate on chip types ending in MTK, where no listener was
                    // registered, or when no SIM is ready; otherwise the strength step waits for
                    // listener updates before reporting.
                    if (!(PlatformUtils.getChipType().endsWith(PLATFORM_MTK))) {
                        if (isSimAbsent()) {
                            isMultiSimTest = true;
                        }
                    } else {
                        isMultiSimTest = true;
                    }
                    if (isMultiSimTest) {
                        mDetectionListener.onTestComplete(mIsResultSuccess);
                    } else {
                        mHandler.sendEmptyMessage(MSG_CHECK_STRENGTH);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * define sim info
     */
    public class SimInfo {
        private static final String NETWORK_TYPE_NAME_2G = "2G";
        private static final String NETWORK_TYPE_NAME_3G = "3G";
        private static final String NETWORK_TYPE_NAME_4G = "4G";
        private static final String NETWORK_TYPE_NAME_TDS = "TDS";
        private static final String NETWORK_TYPE_NAME_CDMA = "CDMA";
        private static final String NETWORK_TYPE_NAME_EVDO = "EVDO";
        private static final String NETWORK_TYPE_NAME_WCDMA = "WCDMA";
        private static final String NETWORK_TYPE_NAME_LTE = "LTE";

        /**
         * Starts at STATUS_NO_UPDATE and is set by the service-state callback.
         */
        private int mServiceStatus = SimDetection.STATUS_NO_UPDATE;
        private int mNetworkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        private int mSimStatus = TelephonyManager.SIM_STATE_UNKNOWN;
        /**
         * 0 means no strength is stored yet; getStrenghtInfo writes the dBm value here.
         */
        private int mNetworkStrength = 0;
        private String mNetworkTypeNameDetail = "UNKNOWN";
        private String mNetworkTypeName = "UNKNOWN";

        public void setSimStatus(int status) {
            this.mSimStatus = status;
        }

        public void setServiceStatus(int status) {
            this.mServiceStatus = status;
        }

        public boolean isReady() {
            return mSimStatus == TelephonyManager.SIM_STATE_READY;
        }

        public boolean isStrengthUpdated() {
            return mNetworkStrength != 0;
        }

        public boolean isServiceStateUpdated() {
            return mServiceStatus != STATUS_NO_UPDATE;
        }

        /**
         * Keeps the label as the detail and derives a generation from it: LTE becomes 4G; TDS,
         * CDMA, WCDMA or EVDO become 3G; everything else, including GSM and unknown, becomes 2G.
         */
        public void setNetworkTypeName(String detail) {
            this.mNetworkTypeNameDetail = detail;
            if (PHONE_TYPE_LTE.equals(detail)) {
                this.mNetworkTypeName = NETWORK_TYPE_NAME_4G;
            } else if (NETWORK_TYPE_NAME_TDS.equals(detail)
                    || NETWORK_TYPE_NAME_CDMA.equals(detail)
                    || NETWORK_TYPE_NAME_WCDMA.equals(detail)
                    || NETWORK_TYPE_NAME_EVDO.equals(detail)) {
                this.mNetworkTypeName = NETWORK_TYPE_NAME_3G;
            } else {
                this.mNetworkTypeName = NETWORK_TYPE_NAME_2G;
            }
        }
    }
}
