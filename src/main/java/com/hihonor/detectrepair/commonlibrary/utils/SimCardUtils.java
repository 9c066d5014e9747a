package com.hihonor.detectrepair.commonlibrary.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.hihonor.detectrepair.commonlibrary.Utils;

/**
 * SIM card state of the slots.
 */
public final class SimCardUtils {
    private static final int SLOT_COUNT_DUAL = 2;

    private SimCardUtils() {
    }

    /**
     * Tells whether a card is in a slot.
     *
     * @param slot    slot, 0 or 1
     * @param context context
     * @return true when a card is in
     */
    public static boolean isSimInsert(int slot, Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        if (manager == null || slot < 0 || slot >= manager.getActiveModemCount()) {
            return false;
        }
        int state = manager.getSimState(slot);
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * Tells whether both slots can run 4G at once: the phone has two modems and two cards.
     *
     * @param context context
     * @return true when it can
     */
    public static boolean isSupportDouble4G(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        return manager != null && manager.getActiveModemCount() >= SLOT_COUNT_DUAL
                && isSimInsert(0, context) && isSimInsert(1, context);
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        if (context == null) {
            return null;
        }
        return Utils.safeTypeConvert(context.getSystemService(Context.TELEPHONY_SERVICE), TelephonyManager.class)
                .orElse(null);
    }
}
