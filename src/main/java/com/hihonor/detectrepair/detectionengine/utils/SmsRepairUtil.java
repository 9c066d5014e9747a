/*
 * Reads the default SMS app package name from a system property, falling back to
 * DEFAULT_SMS_PKG_NAME when the property is unset.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import com.hihonor.android.os.SystemPropertiesEx;

/**
 * sms repair util
 */
public class SmsRepairUtil {
    private static final String HW_SUPPORT_SMS = "ro.config.default_sms_app";

    private static final String DEFAULT_SMS_PKG_NAME = "com.hihonor.mms";

    private SmsRepairUtil() {
    }

    /**
     * 获取短信应用包名
     *
     * @return SmsPkgName
     */
    public static String getSmsPkgName() {
        return SystemPropertiesEx.get(HW_SUPPORT_SMS, DEFAULT_SMS_PKG_NAME);
    }
}
