// Stand-in for the maker's framework class com.hihonor.android.telephony.HwTelephonyManager; only
// the members this app calls, answered per SIM slot by android.telephony.TelephonyManager. Vendor
// facts plain Android does not report (ICC ATR, NR option mode, dual IMS, virtual SIM) answer
// "not available".
package com.hihonor.android.telephony;

import android.telecom.PhoneAccount;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;

public class HwTelephonyManager {
    private static final HwTelephonyManager INSTANCE = new HwTelephonyManager();

    private static final int SERVICE_TYPE_LTE = 0;

    private static final int SERVICE_TYPE_NR = 1;

    private static final int ABILITY_OFF = 0;

    private static final int ABILITY_ON = 1;

    private static final int UNKNOWN = -1;

    private static final int SUB_ACTIVE = 1;

    private static final int SUB_INACTIVE = 0;

    /** PLMNs (MCC+MNC) of China Telecom. */
    private static final List<String> CHINA_TELECOM_PLMNS =
            Arrays.asList("46003", "46005", "46011", "46012", "45502", "45507");

    public HwTelephonyManager() {
    }

    public static HwTelephonyManager getDefault() {
        return INSTANCE;
    }

    /** Slot of the default data subscription; slot 0 when none is set. */
    public int getDefault4GSlotId() {
        int slot = SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId());
        return slot < 0 ? 0 : slot;
    }

    public int getNetworkType(int slot) {
        return MSimTelephonyManager.getNetworkType(slot);
    }

    public String getIccATR() {
        return null;
    }

    public int getLteServiceAbility() {
        return getLteServiceAbility(getDefault4GSlotId());
    }

    public int getLteServiceAbility(int slot) {
        return getServiceAbility(slot, SERVICE_TYPE_LTE);
    }

    /** Whether the user allows LTE (type 0) or NR (type 1) on a slot: 1 on, 0 off, -1 unknown. */
    public int getServiceAbility(int slot, int type) {
        TelephonyManager tm = PhoneServices.telephonyForSlot(slot);
        if (tm == null) {
            return UNKNOWN;
        }
        long bitmask = type == SERVICE_TYPE_NR ? TelephonyManager.NETWORK_TYPE_BITMASK_NR
                : TelephonyManager.NETWORK_TYPE_BITMASK_LTE;
        try {
            long allowed = tm.getAllowedNetworkTypesForReason(TelephonyManager.ALLOWED_NETWORK_TYPES_REASON_USER);
            return (allowed & bitmask) != 0 ? ABILITY_ON : ABILITY_OFF;
        } catch (RuntimeException e) {
            return UNKNOWN;
        }
    }

    public boolean isNrSupported() {
        TelephonyManager tm = PhoneServices.telephony();
        if (tm == null) {
            return false;
        }
        try {
            return (tm.getSupportedRadioAccessFamily() & TelephonyManager.NETWORK_TYPE_BITMASK_NR) != 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public int getNrOptionMode() {
        return UNKNOWN;
    }

    /** 1 when the slot has an active subscription, else 0. */
    public int getSubState(int slot) {
        return SubscriptionManager.isValidSubscriptionId(PhoneServices.subIdForSlot(slot)) ? SUB_ACTIVE
                : SUB_INACTIVE;
    }

    public boolean isDualImsSupported() {
        return false;
    }

    public boolean isCTSimCard(int slot) {
        return CHINA_TELECOM_PLMNS.contains(getSimOperator(slot));
    }

    public boolean isChinaTelecom(int slot) {
        return isCTSimCard(slot);
    }

    public boolean isVSimEnabled() {
        return false;
    }

    /** MCC+MNC of the SIM in a slot, "" when there is none. */
    public static String getSimOperator(int slot) {
        TelephonyManager tm = PhoneServices.telephonyForSlot(slot);
        return tm == null ? "" : tm.getSimOperator();
    }

    public static int getDataNetworkType(TelephonyManager telephonyManager, int subId) {
        if (telephonyManager == null) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        return telephonyManager.createForSubscriptionId(subId).getDataNetworkType();
    }

    public static ServiceState getServiceStateForSubscriber(int subId) {
        TelephonyManager tm = PhoneServices.telephony();
        if (tm == null) {
            return null;
        }
        try {
            return tm.createForSubscriptionId(subId).getServiceState();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static int getSubIdForPhoneAccount(PhoneAccount phoneAccount) {
        TelephonyManager tm = PhoneServices.telephony();
        if (tm == null || phoneAccount == null) {
            return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        }
        return tm.getSubscriptionId(phoneAccount.getAccountHandle());
    }
}
