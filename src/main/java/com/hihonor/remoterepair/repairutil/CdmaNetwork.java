/*
 * Decides whether either SIM slot is on a CDMA-family network, where LTE can also count under some
 * conditions. haveCdmaNetwork asks isCdmaNetwork about slots 0 and 1. For each slot it reads the
 * network type through the vendor telephony managers and requires a SIM card to be present. It
 * then matches the type against the CDMA, EVDO, eHRPD and 1xRTT constants, or hands an LTE type to
 * isCdmaLteNetwork. That method checks the ct_lte_mode setting, two system properties and the
 * slot's operator code. Callers reach the class only through a lazily created singleton that holds
 * no per-instance state.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.detectrepair.commonlibrary.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Cdma network abilities
 *
 */
public class CdmaNetwork {
    private static final String TAG = CdmaNetwork.class.getSimpleName();

    /**
     * Values of the ct_lte_mode system setting, together with MODE_DATA_ONLY, for which an LTE
     * slot is never counted as CDMA.
     */
    private static final int MODE_LTE_AND_DATA = 2;
    private static final int DEFAULT_MAP_SIZE = 64;
    private static final int MODE_DATA_ONLY = 3;
    private static final String CHINA_TELECOM_AREA = "92";
    private static final String CHINA_AREA = "156";
    private static final String DEFAULT_CONFIG_VALUE = "0";
    /**
     * Default for ct_lte_mode when the setting is absent; -1 matches neither mode, so the LTE
     * check goes on.
     */
    private static final int DEFAULT_VALUE = -1;
    private static final String OPTB_CONFIG = "msc.config.optb";

    private static CdmaNetwork sNetworkInstance = null;

    private static final String STRING_TELECOM46003 = "46003";
    private static final String STRING_TELECOM46005 = "46005";
    private static final String STRING_TELECOM46011 = "46011";
    private static final String OPTA_CONFIG = "msc.config.opta";

    private static final String EMPTY_STRING = "";

    private CdmaNetwork() {
    }

    /**
     * get instance
     *
     * @return sNetworkInstance
     */
    public static synchronized CdmaNetwork getInstance() {
        // getInstance is synchronized, so concurrent first calls still create only one instance.
        if (sNetworkInstance == null) {
            sNetworkInstance = new CdmaNetwork();
        }
        return sNetworkInstance;
    }

    /**
     * if cdma network exist
     *
     * @param context the context
     * @return true if cdma network exist, else false
     */
    public boolean haveCdmaNetwork(Context context) {
        if (context == null) {
            Log.e(TAG, "isCdmaNetworkExist context = null");
            return false;
        }
        // Both slots are always queried, even when slot 0 already reports CDMA.
        boolean isSlot0NetworkCdma = isCdmaNetwork(context, 0);
        boolean isSlot1NetworkCdma = isCdmaNetwork(context, 1);

        if (isSlot0NetworkCdma || isSlot1NetworkCdma) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false for any sub other than 0 or 1, and also when no SIM card is present.
     */
    private boolean isCdmaNetwork(Context context, int sub) {
        if (context == null) {
            Log.e(TAG, "isCdmaNetwork context = null");
            return false;
        }
        int networkType = -1;
        try {
            // Slot 0 uses the multi-SIM manager only when multi-SIM is enabled; otherwise it uses
            // the single-SIM vendor manager.
            if (sub == 0) {
                if (MSimTelephonyManager.getDefault().isMultiSimEnabled()) {
                    MSimTelephonyManager.getDefault();
                    networkType = MSimTelephonyManager.getNetworkType(sub);
                } else {
                    networkType = HwTelephonyManager.getDefault().getNetworkType(sub);
                }
            } else if (sub == 1) {
                // Slot 1 always goes through the multi-SIM manager, whatever the multi-SIM state
                // is.
                MSimTelephonyManager.getDefault();
                networkType = MSimTelephonyManager.getNetworkType(sub);
            } else {
                return false;
            }
        } catch (NoClassDefFoundError e) {
            // When a vendor class or method is missing, networkType stays -1. That value matches
            // no CDMA type and is not LTE, so the result is false.
            Log.e(TAG, "NoClassDefFoundError while operate .");
        } catch (NoSuchMethodError e) {
            // Catch NoSuchMethodError while operate API from MAGIC.
            Log.e(TAG, "NoSuchMethodError while operate API from MAGIC addons.");
        }
        // This checks card presence for the whole device, not for the given sub, and the check
        // runs only after the network type has been read.
        if (!isSimCardPresent(context)) {
            return false;
        }

        boolean isCdmaNetworkTypeExist = (networkType == TelephonyManager.NETWORK_TYPE_CDMA) ||
                (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0) ||
                (networkType == TelephonyManager.NETWORK_TYPE_EVDO_A) ||
                (networkType == TelephonyManager.NETWORK_TYPE_EVDO_B) ||
                (networkType == TelephonyManager.NETWORK_TYPE_EHRPD) ||
                (networkType == TelephonyManager.NETWORK_TYPE_1xRTT);

        // A type outside the CDMA family still counts when isCdmaLteNetwork accepts it as LTE.
        return isCdmaNetworkTypeExist ? true : isCdmaLteNetwork(context, networkType, sub);

    }

    /**
     * Uses hasIccCard when a TelephonyManager is available. Otherwise it falls back to checking
     * slots 0 and 1 one by one.
     */
    private boolean isSimCardPresent(Context context) {
        if (context == null) {
            return false;
        }

        TelephonyManager tm = null;
        Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (service instanceof TelephonyManager) {
            tm = (TelephonyManager) service;
        }
        if (tm != null) {
            return tm.hasIccCard();
        } else {
            return isSimCardPresent(0)
                    || isSimCardPresent(1);
        }
    }

    private static boolean isSimCardPresent(int slotId) {
        int simStatus;
        try {
            simStatus = MSimTelephonyManager.getDefault().getSimState(slotId);
        } catch (NoExtAPIException e) {
            Log.e(TAG, "MSimTelephonyManager.getDefault().getSimState is not realized!");
            return false;
        }
        // UNKNOWN, ABSENT and CARD_IO_ERROR count as no card. Any other state, such as READY or a
        // PIN lock, counts as present. A NoExtAPIException above also yields false.
        return !(simStatus == TelephonyManager.SIM_STATE_UNKNOWN
                || simStatus == TelephonyManager.SIM_STATE_ABSENT
                || simStatus == TelephonyManager.SIM_STATE_CARD_IO_ERROR);
    }

    /**
     * For LTE, accepts the slot when the device properties match the area constants or the slot's
     * operator code is one of the three listed codes.
     */
    private static boolean isCdmaLteNetwork(Context context, int networkType, int sub) {
        if (context == null) {
            return false;
        }

        // The set is rebuilt on every call; the capacity of 64 is only an initial size for its
        // three entries.
        Set<String> chinaTelecomSet = new HashSet<String>(DEFAULT_MAP_SIZE);
        chinaTelecomSet.add(STRING_TELECOM46003);
        chinaTelecomSet.add(STRING_TELECOM46005);
        chinaTelecomSet.add(STRING_TELECOM46011);

        int ctLteMode = Settings.System.getInt(context.getContentResolver(),
                "ct_lte_mode", DEFAULT_VALUE);

        if (networkType != TelephonyManager.NETWORK_TYPE_LTE) {
            return false;
        }

        // With ct_lte_mode 2 or 3 an LTE slot is rejected before the operator is consulted. Any
        // other value, including the default -1, lets the check continue.
        if (ctLteMode == MODE_LTE_AND_DATA
                || ctLteMode == MODE_DATA_ONLY) {
            return false;
        }

        String realOperator;
        try {
            realOperator = HwTelephonyManager.getDefault().getSimOperator(sub);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get sim operator error.");
            // A missing vendor API gives an empty operator. The empty string is not in the set, so
            // only the area properties can then make this return true.
            realOperator = EMPTY_STRING;
        }

        return isChinaTelecomArea() || chinaTelecomSet.contains(realOperator);
    }

    private static boolean isChinaTelecomArea() {
        // Both properties default to "0" when unset, so an unset property never matches either
        // area constant.
        boolean isChinaTelecom = CHINA_TELECOM_AREA.equals(SystemPropertiesEx.get(OPTA_CONFIG, DEFAULT_CONFIG_VALUE));
        return isChinaTelecom && isChinaArea();
    }

    private static boolean isChinaArea() {
        return CHINA_AREA.equals(SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_CONFIG_VALUE));
    }
}
