package com.hihonor.detectrepair.detectionengine.detections.function.communication.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Telephony facts of the device.
 */
public class TelephonyUtil {
    private static final String TAG = "TelephonyUtil";

    private TelephonyUtil() {
    }

    /**
     * The number of SIM slots the device uses now (1 on a single-SIM phone, 2 on a dual-SIM
     * phone, 0 when there is no telephony).
     *
     * @param context context
     * @return slot count
     */
    public static int getSimCount(Context context) {
        if (context == null) {
            return 0;
        }
        Object object = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (object instanceof TelephonyManager) {
            return ((TelephonyManager) object).getActiveModemCount();
        }
        return 0;
    }
}
