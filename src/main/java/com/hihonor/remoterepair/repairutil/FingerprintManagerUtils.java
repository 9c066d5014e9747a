package com.hihonor.remoterepair.repairutil;

import com.hihonor.android.hardware.fingerprint.FingerprintManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;

/**
 * A FingerprintManagerUtils that help to check front fingerprint navigation and in-screen fingerprint.
 *
 */
public class FingerprintManagerUtils {
    private static final String FRONT_FP_NAVI = "msc.config.front_fp_navi";

    private FingerprintManagerUtils() {
    }

    /**
     * Check this device support front fingerprint navigation or in-screen fingerprint without dual fingerprint.
     *
     * @return true if this device support front fingerprint navigation or in-screen fingerprint without dual
     *         fingerprint, otherwise, return false.
     */
    public static boolean isSupportFingerprint() {
        // In-screen sensing counts only on devices without dual fingerprint. The front navigation
        // property alone is enough, and it reads false when unset.
        boolean isSupportInScreenFp =
            !FingerprintManagerEx.isSupportDualFingerprint() && FingerprintManagerEx.hasFingerprintInScreen();
        return SystemPropertiesEx.getBoolean(FRONT_FP_NAVI, false) || isSupportInScreenFp;
    }
}
