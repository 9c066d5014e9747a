/*
 * Lazily built, process-wide singleton that caches device identity values: the magic version as a
 * string, Build.PRODUCT, the last IMEI digit, the device type and simple product info. All values
 * are computed once, on the first getInstance call, and later calls return the same object,
 * ignoring their context argument.
 */
package com.hihonor.detectrepair.commonbase.connection;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonbase.utils.CommonUtils;
import com.hihonor.detectrepair.commonbase.utils.HiLogUtil;
import com.hihonor.detectrepair.commonbase.utils.PlatformUtils;

import java.util.Optional;

public class DeviceVersionInfo {

    private static final String TAG = "DeviceVersionInfo";
    private static final String EMPTY_STRING = "";

    /**
     * magic version.
     */
    private String mMagicVersion = null;

    private String mProductType = null;

    /**
     * last digit of imei.
     */
    private String mImeiLastNum = null;

    private String mDeviceType = null;

    private String mSimpleProductInfo = null;
    /**
     * Guarded by the class lock in getInstance, so only one instance is ever built.
     */
    private static DeviceVersionInfo sDeviceVersionInfo;

    /**
     * Stored only on the first getInstance call. getImeiLastNumInner reads it.
     */
    private static Context sContext;

    private DeviceVersionInfo(
            String magic, String type, String num, String deviceType,
            String simpleProductInfo) {
        mMagicVersion = magic;
        mProductType = type;
        mImeiLastNum = num;
        mDeviceType = deviceType;
        mSimpleProductInfo = simpleProductInfo;
    }

    /**
     * Return the instance of this singleton.
     *
     * @param context context
     * @return DeviceVersionInfo object
     */
    public static DeviceVersionInfo getInstance(Context context) {
        synchronized (DeviceVersionInfo.class) {
            if (sDeviceVersionInfo == null) {
                // Must be set before the constructor call below, because building the arguments
                // calls getImeiLastNumInner, which reads sContext.
                sContext = context;
                sDeviceVersionInfo = new DeviceVersionInfo(String.valueOf(CommonUtils.getMagicVersion()),
                    Build.PRODUCT, getImeiLastNumInner(), PlatformUtils.getDeviceType(),
                        PlatformUtils.getSimpleProductInfo());
            }
            return sDeviceVersionInfo;
        }
    }

    private static String getImeiLastNumInner() {
        Optional<TelephonyManager> optional = Utils.safeTypeConvert(
            sContext.getSystemService(Context.TELEPHONY_SERVICE), TelephonyManager.class);
        // If the service is missing or is not a TelephonyManager, the Optional is empty and the
        // last digit becomes an empty string.
        TelephonyManager tm = optional.orElse(null);
        if (tm == null) {
            return EMPTY_STRING;
        }
        String deviceId = null;
        try {
            // Below Android O the IMEI is not read, so deviceId stays null and the result is "0".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                HiLogUtil.securityLog("读取设备唯一可识别信息..%{public}s", "IMEI");
                deviceId = tm.getImei();
            }
        } catch (SecurityException e) {
            Log.e(TAG, "get device id exception");
        }
        String lastNum;
        if (deviceId == null) {
            Log.d(TAG, "device id is null: assign 0");
            lastNum = "0";
        } else {
            // Keeps only the final character. An IMEI ending in "…57" gives "7".
            lastNum = deviceId.substring(deviceId.length() - 1, deviceId.length());
        }
        Log.d(TAG, "device id last num: " + lastNum);
        return lastNum;
    }

    public String getMagicVersion() {
        return mMagicVersion;
    }

    public String getProductType() {
        return mProductType;
    }

    public String getImeiLastNum() {
        return mImeiLastNum;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getSimpleProductInfo() {
        return mSimpleProductInfo;
    }
}
