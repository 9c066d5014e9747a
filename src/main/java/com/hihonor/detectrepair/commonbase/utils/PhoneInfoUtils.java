/*
 * Keeps a process-wide terms-accepted flag that starts false and changes only through
 * setTermsStatus, and reports whether the keyguard is currently locked.
 */
package com.hihonor.detectrepair.commonbase.utils;

import android.app.KeyguardManager;
import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Utils;

/**
 * 手机信息工具类
 */
public class PhoneInfoUtils {
    private static final String TAG = "PhoneInfoUtils";

    /**
     * Static, so every caller in the process sees the last value set.
     */
    private static boolean sIsTermsStatusTrue = false;

    private PhoneInfoUtils() {
    }

    /**
     * 获取条款状态
     *
     * @return terms status
     */
    public static boolean isTermsStatusTrue() {
        return sIsTermsStatusTrue;
    }

    /**
     * 设置条款状态
     *
     * @param isTermsStatusTrue status
     */
    public static void setTermsStatus(boolean isTermsStatusTrue) {
        sIsTermsStatusTrue = isTermsStatusTrue;
    }

    /**
     * 判断是否锁屏
     *
     * @param context context
     * @return true for screen lock
     */
    public static boolean hasScreenLocked(Context context) {
        // If the system service is missing or is not a KeyguardManager, the answer is false,
        // meaning not locked.
        KeyguardManager mKeyguardManager = Utils.safeTypeConvert(context.getSystemService(Context.KEYGUARD_SERVICE),
            KeyguardManager.class).orElse(null);
        if (mKeyguardManager == null) {
            return false;
        }

        // 获取锁屏状态
        return mKeyguardManager.isKeyguardLocked();
    }
}
