/*
 * Static helpers that read build fields and system properties to report chip family, product id, a
 * hashed serial, a time stamp and system version strings. getSystemVersion reads a display id
 * property and falls back to ro.build.display.id; the lower-case and default-NULL variants both
 * build on it, while getSystemVersionEx reads the DISPLAY field by reflection instead.
 */
package com.hihonor.detectrepair.commonbase.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.detectrepair.commonlibrary.utils.ReflectionUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;

/**
 * 设备的信息工具类
 */
public class DeviceInfo {
    private static final String TAG = "Deviceinfo";

    private static final String CLASS_SYSTEM_BUILD = "android.os.Build";

    private static final String CLASS_SYSTEM_BUILD_EX = "android.os.Build";

    private static final String FIELD_DISPLAY = "DISPLAY";

    private static final String DEFAULT_NULL_VERSION = "NULL";

    private static final String EMPTY_STRING = "";

    private static final String UNKNOWN = "unknown";

    private static final String MAGIC = "MAGIC";

    private static final String MAGIC_UI = "Magic UI";

    private static final String MTK = "MTK";

    private static final String OTHER = "OTHER";

    private static final String QUALCOMM = "QUALCOMM";

    private static final String PROP_RO_BUILD_VERSION_MAGIC = "ro.build.version.magic";

    private DeviceInfo() {
    }

    /**
     * 获取芯片类型
     *
     * @return 芯片类型， 默认为其他
     */
    public static String getChipType() {
        // A null property gives an empty string; any other value, including the empty default,
        // maps by prefix, e.g. "msm8998" to QUALCOMM, "mt6765" to MTK and "" to OTHER.
        String os = SystemPropertiesEx.get("ro.board.platform", EMPTY_STRING);
        if (os == null) {
            return EMPTY_STRING;
        } else if (os.startsWith("msm")
                || os.startsWith("qsc")
                || os.startsWith("MSM")
                || os.startsWith("QSC")) {
            return QUALCOMM;
        } else if (os.startsWith("MT")
                || os.startsWith("mt")
                || os.startsWith("MTK")
                || os.startsWith("mtk")) {
            return MTK;
        } else {
            return OTHER;
        }
    }

    public static String getProductId() {
        return Build.PRODUCT;
    }

    public static String getCurrentTime() {
        // The pattern gives a 17-digit stamp down to milliseconds; Locale.US keeps the digits
        // ASCII whatever the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static String getShaSerialNumber() {
        // Get sha serial number in base64
        final String unknown = "unknown";
        String serialNumber = Build.getSerial();
        // Hashes only a serial that NullUtil does not report as missing, is not "unknown", and
        // only when CountryUtils.isGlobal() is false; otherwise returns "unknown", while a failed
        // hash returns null.
        if (!NullUtil.isNull(serialNumber) && !UNKNOWN.equals(serialNumber) && !CountryUtils.isGlobal()) {
            return ShaUtils.shaBase64(serialNumber).orElse(null);
        }

        return unknown;
    }

    public static String getSystemVersion() {
        // Read without a default, so the fallback below runs whenever NullUtil reports this value
        // as missing.
        String systemVersion = SystemPropertiesEx.get("ro.honor.build.display.id");
        if (NullUtil.isNull(systemVersion)) {
            systemVersion = SystemPropertiesEx.get("ro.build.display.id", EMPTY_STRING);
        }
        return systemVersion;
    }

    /**
     * 获取系统UI版本（Magic UI）
     *
     * @return Magic UI
     */
    public static String getSystemUiVersion() {
        // Only the presence of the property matters; its value is not read.
        if (!NullUtil.isNull(SystemPropertiesEx.get(PROP_RO_BUILD_VERSION_MAGIC))) {
            return MAGIC_UI;
        } else {
            return MAGIC;
        }
    }

    /**
     * Reads the static DISPLAY field through ReflectionUtils; if that gives an empty, null or
     * "unknown" value it repeats the lookup through CLASS_SYSTEM_BUILD_EX. A value that is not a
     * String leaves null, which can be returned.
     */
    public static String getSystemVersionEx() {
        String systemVersion = EMPTY_STRING;
        try {
            Optional<Class<?>> build = ReflectionUtils.getClass(CLASS_SYSTEM_BUILD);
            Class<?> cls = build.orElse(null);
            Optional<Field> fd = ReflectionUtils.getDeclaredField(cls, FIELD_DISPLAY);
            Field field = fd.orElse(null);
            if (field != null) {
                Object value = field.get(null);
                Optional<String> str = Utils.safeTypeConvert(value, String.class);
                systemVersion = str.orElse(null);
            }
        } catch (IllegalAccessException e) {
            Log.e("Deviceinfo", "occur illegal access error.");
        }
        if (TextUtils.isEmpty(systemVersion) || UNKNOWN.equals(systemVersion)) {
            Log.i("Deviceinfo", "get Build display.");
            try {
                Optional<Class<?>> build_msl = ReflectionUtils.getClass(CLASS_SYSTEM_BUILD_EX);
                Class<?> cls = build_msl.orElse(null);
                Optional<Field> fd_msl = ReflectionUtils.getDeclaredField(cls, FIELD_DISPLAY);
                Field field = fd_msl.orElse(null);
                if (field != null) {
                    Object value = field.get(null);
                    Optional<String> str = Utils.safeTypeConvert(value, String.class);
                    systemVersion = str.orElse(null);
                }
            } catch (IllegalAccessException e) {
                Log.e("Deviceinfo", "occur illegal access error when get Build display.");
            }
        }
        return systemVersion;
    }

    /**
     * 获取系统版本,版本号统一实现
     *
     * @return 小写的系统版本
     */
    public static String getSystemVersionToLowerCase() {
        String version = getSystemVersion();
        if (!NullUtil.isNull(version)) {
            // Locale.ROOT keeps the result independent of the device locale, e.g. no dotless i
            // under a Turkish locale; a missing version is returned unchanged.
            return version.toLowerCase(Locale.ROOT);
        }
        return version;
    }

    /**
     * 获取系统版本,版本号统一实现，默认为空
     *
     * @return 系统版本，为空时返回NULL
     */
    public static String getSystemVersionDefaultNull() {
        String version = getSystemVersion();
        if (NullUtil.isNull(version)) {
            // The literal text "NULL" replaces a version that NullUtil reports as missing.
            version = DEFAULT_NULL_VERSION;
        }
        return version;
    }
}
