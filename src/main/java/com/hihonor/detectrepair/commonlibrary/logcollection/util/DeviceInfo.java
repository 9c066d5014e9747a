package com.hihonor.detectrepair.commonlibrary.logcollection.util;

import android.os.Build;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Device values that name the collected log files. The common values come from
 * commonbase.utils.DeviceInfo.
 */
public class DeviceInfo {
    private static final String TAG = "DeviceInfo";

    private static final String UNKNOWN = "unknown";

    private static final String SHA_256 = "SHA-256";

    private DeviceInfo() {
    }

    public static String getProductId() {
        return com.hihonor.detectrepair.commonbase.utils.DeviceInfo.getProductId();
    }

    public static String getCurrentTime() {
        return com.hihonor.detectrepair.commonbase.utils.DeviceInfo.getCurrentTime();
    }

    public static String getSystemVersionEx() {
        return com.hihonor.detectrepair.commonbase.utils.DeviceInfo.getSystemVersionEx();
    }

    public static String getSystemVersionToLowerCase() {
        return com.hihonor.detectrepair.commonbase.utils.DeviceInfo.getSystemVersionToLowerCase();
    }

    /**
     * The serial number hashed with SHA-256, in URL-safe Base64, so that file names carry no plain
     * serial. Unlike getShaSerialNumber of commonbase it hashes on every build.
     *
     * @return the hash, or "unknown" when the serial can not be read
     */
    public static String justShaSerialNumber() {
        String serialNumber;
        try {
            serialNumber = Build.getSerial();
        } catch (SecurityException e) {
            Log.e(TAG, "no permission to read the serial number");
            return UNKNOWN;
        }
        if (serialNumber == null || serialNumber.isEmpty() || UNKNOWN.equals(serialNumber)) {
            return UNKNOWN;
        }
        try {
            byte[] hash = MessageDigest.getInstance(SHA_256).digest(serialNumber.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "no sha-256");
            return UNKNOWN;
        }
    }
}
