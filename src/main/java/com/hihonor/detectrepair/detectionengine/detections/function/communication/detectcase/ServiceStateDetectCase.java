/*
 * Decides whether one SIM slot has usable packet service. detect gets a TelephonyManager scoped to
 * the slot's subscription, then requires data registration in service, a signal level above none,
 * and, when built for NR, a 5G data network. The outcome goes into the result under
 * ps_signal_strength_check and is returned. onCreate must have set the context and result before
 * detect runs.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.hihonor.android.telephony.SubscriptionManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;

/**
 * Packet (data) service of a SIM slot: registered in service with a usable signal, and on 5G when
 * asked. Reports "ps_signal_strength_check".
 */
public class ServiceStateDetectCase extends DetectCase {
    private static final String TAG = "ServiceStateDetectCase";

    private static final String KEY_PS_SIGNAL_STRENGTH_CHECK = "ps_signal_strength_check";

    private final int mSlotId;

    private final boolean mIsNr;

    /**
     * Constructor
     *
     * @param slotId the SIM slot
     * @param isNr whether the service must be on 5G
     */
    public ServiceStateDetectCase(int slotId, boolean isNr) {
        mSlotId = slotId;
        mIsNr = isNr;
    }

    @Override
    public boolean detect() {
        TelephonyManager telephonyManager = getTelephonyManager();
        boolean isPass = false;
        if (telephonyManager != null) {
            ServiceState serviceState = telephonyManager.getServiceState();
            SignalStrength signalStrength = telephonyManager.getSignalStrength();
            // Uses the data (PS) registration state, not the voice one.
            boolean isInService = serviceState != null
                    && serviceState.getDataRegState() == ServiceState.STATE_IN_SERVICE;
            boolean isSignalUsable = signalStrength != null
                    && signalStrength.getLevel() > SignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            // When mIsNr is false this is always true, so only service and signal matter.
            boolean isRatOk = !mIsNr
                    || telephonyManager.getDataNetworkType() == TelephonyManager.NETWORK_TYPE_NR;
            // Example: in service with signal level 2 on LTE passes the plain case but fails when
            // mIsNr is set.
            isPass = isInService && isSignalUsable && isRatOk;
        }
        Log.i(TAG, "slot " + mSlotId + (mIsNr ? " nr" : "") + " ps service ok: " + isPass);
        mResult.getDetailResult().putBoolean(KEY_PS_SIGNAL_STRENGTH_CHECK, isPass);
        return isPass;
    }

    private TelephonyManager getTelephonyManager() {
        Object object = mContext == null ? null : mContext.getSystemService(TelephonyManager.class);
        if (!(object instanceof TelephonyManager)) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) object;
        // On a single-modem device the default manager is used and the slot id is ignored.
        if (telephonyManager.getActiveModemCount() <= 1) {
            return telephonyManager;
        }
        // Only the first subscription id is used; with none valid, returning null makes detect
        // fail without querying service state.
        int[] subIds = SubscriptionManagerEx.getSubId(mSlotId);
        if (subIds != null && subIds.length > 0 && SubscriptionManager.isValidSubscriptionId(subIds[0])) {
            return telephonyManager.createForSubscriptionId(subIds[0]);
        }
        return null;
    }
}
