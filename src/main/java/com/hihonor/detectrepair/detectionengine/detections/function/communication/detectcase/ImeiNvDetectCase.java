/*
 * Checks that TelephonyManager returns a non-empty IMEI for one SIM slot, and writes that outcome
 * to the shared result under imei_nv_check before returning it. onCreate must run first, since
 * detect reads mContext and mResult.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;

/**
 * The IMEI kept in the modem NV can be read. Reports "imei_nv_check".
 */
public class ImeiNvDetectCase extends DetectCase {
    private static final String TAG = "ImeiNvDetectCase";

    private static final String KEY_IMEI_NV_CHECK = "imei_nv_check";

    private final int mSlotId;

    /**
     * Constructor
     *
     * @param slotId the SIM slot
     */
    public ImeiNvDetectCase(int slotId) {
        mSlotId = slotId;
    }

    @Override
    public boolean detect() {
        boolean isPass = false;
        Object object = mContext == null ? null : mContext.getSystemService(TelephonyManager.class);
        if (object instanceof TelephonyManager) {
            try {
                // A null or empty IMEI fails, and a SecurityException leaves isPass false.
                isPass = !TextUtils.isEmpty(((TelephonyManager) object).getImei(mSlotId));
            } catch (SecurityException e) {
                Log.e(TAG, "no permission to read the imei");
            }
        }
        // Written on every path, so a missing telephony service still reports false.
        mResult.getDetailResult().putBoolean(KEY_IMEI_NV_CHECK, isPass);
        return isPass;
    }
}
