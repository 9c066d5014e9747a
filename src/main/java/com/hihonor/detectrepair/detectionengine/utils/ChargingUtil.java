package com.hihonor.detectrepair.detectionengine.utils;

import android.content.Context;

/**
 * Charging helpers of the detection engine.
 */
public class ChargingUtil {
    private ChargingUtil() {
    }

    /**
     * Whether this product is one the "Charger" configuration tree lists for the charging MMI
     * detection.
     *
     * @param context the context
     * @return true if supported
     */
    public static boolean isSupportChargingMmiDetect(Context context) {
        return ChargingSupportType.getInstance().isSupportChargingMmiDetect(context);
    }
}
