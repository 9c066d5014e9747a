/*
 * Reads a few device identifiers once and caches them in a process-wide singleton: the magic
 * version, the build product, the last IMEI digit, the device type and a short product
 * description. getInstance builds the object on its first call and stores the given context so
 * getImeiLastNumInner can reach the telephony service. Later calls return the cached object and
 * ignore their context argument. The getters just return what was captured at that first call.
 */
package com.hihonor.detectrepair.commonlibrary.connection;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.utils.HiLogUtil;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;

import java.util.Optional;

public class DeviceVersionInfo {
    private static final String TAG = "DeviceVersionInfo";

    private static final String EMPTY_STRING = "";

    private static DeviceVersionInfo sDeviceVersionInfo = null;

    private String mMagicVersion = null;

    private String mProductType = null;

    private String mImeiLastNum = null;

    private String mDeviceType = null;

    private String mSimpleProductInfo = null;

    private static Context sContext = null;

    private DeviceVersionInfo(String magicVersion, String productType, String imeiLastNum,
        String deviceType, String simpleProductInfo) {
        mMagicVersion = magicVersion;
        mProductType = productType;
        mImeiLastNum = imeiLastNum;
        mDeviceType = deviceType;
        mSimpleProductInfo = simpleProductInfo;
    }

    public static DeviceVersionInfo getInstance(Context context) {
        // Locking on the class keeps two first callers from building two instances.
        synchronized (DeviceVersionInfo.class) {
            if (sDeviceVersionInfo == null) {
                // Set before the constructor call because getImeiLastNumInner, evaluated as a
                // constructor argument, reads sContext. A null context here throws
                // NullPointerException at getSystemService.
                sContext = context;
                sDeviceVersionInfo = new DeviceVersionInfo(String.valueOf(CommonUtils.getMagicVersion()),
                    Build.PRODUCT, getImeiLastNumInner(), PlatformUtils.getDeviceType(),
                    PlatformUtils.getSimpleProductInfo());
            }
            return sDeviceVersionInfo;
        }
    }

    /**
     * getImeiLastNumInner
     *
     * @return String
     */
    private static String getImeiLastNumInner() {
        Optional<TelephonyManager> telephonyManager = Utils.safeTypeConvert(
            sContext.getSystemService(Context.TELEPHONY_SERVICE), TelephonyManager.class);
        TelephonyManager telephony = telephonyManager.orElse(null);
        if (telephony == null) {
            // When there is no telephony service the result is an empty string, unlike the "0"
            // returned when the IMEI itself cannot be read.
            return EMPTY_STRING;
        }
        String id = null;
        try {
            // getImei exists from Android O onward. On older releases id stays null, so the result
            // is "0".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                HiLogUtil.securityLog("读取设备唯一可识别信息..%{public}s", "IMEI");
                id = telephony.getImei();
            }
        } catch (SecurityException e) {
            Log.e(TAG, "get device id exception");
        }
        String deviceLastId;
        if (id == null) {
            Log.d(TAG, "device id is null: assign 0");
            deviceLastId = "0";
        } else {
            // Keeps only the final character; for example, an id ending in 4527 yields "7".
            deviceLastId = id.substring(id.length() - 1, id.length());
        }
        Log.d(TAG, "device id last num: " + deviceLastId);
        return deviceLastId;
    }

    /**
     * getMagicVersion
     *
     * @return String
     */
    public String getMagicVersion() {
        return mMagicVersion;
    }

    /**
     * getProductType
     *
     * @return String
     */
    public String getProductType() {
        return mProductType;
    }

    /**
     * getImeiLastNum
     *
     * @return String
     */
    public String getImeiLastNum() {
        return mImeiLastNum;
    }

    /**
     * getDeviceType
     *
     * @return String
     */
    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * getSimpleProductInfo
     *
     * @return String
     */
    public String getSimpleProductInfo() {
        return mSimpleProductInfo;
    }
}
