/*
 * Static gateway that sends single HIDL transactions to vendor light, power and display services:
 * setting a light's brightness, reading a display or battery serial string, and writing display
 * OEM info. Each public method wraps a synchronized private worker and turns an
 * UnsupportedOperationException into a default result of -1 or an empty string. Each worker builds
 * a HidlCallArgs whose request action writes arguments into the outgoing data through reflective
 * writeInt32/writeString calls. Its reply action reads the status and payload into HidlReturn
 * holders. The worker hands both to HidlUtil.callHidlMethod and afterwards converts whatever the
 * holders contain.
 */
package com.hihonor.detectrepair;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.commonbase.utils.HidlCallArgs;
import com.hihonor.detectrepair.commonbase.utils.HidlUtil;

/**
 * mmitest hidl call的相关接口类
 *
 */
public class MmiTestManager {
    private static final String TAG = MmiTestManager.class.getSimpleName();
    private static final int TRANSACT_CODE_GET_BATTERY_SN = 11;
    private static final int TRANSACT_CODE_SET_LIGHT = 5;
    private static final int TRANSACT_CODE_GET_TP_LCD_SN = 21;
    private static final int WRITE_DISPLAY_OEM_INFO_ACT_CODE = 25;
    private static final String LIGHT_SERVICE_FULL_NAME = "vendor.honor.hardware.light@2.0::ILight";
    private static final String POWER_SERVICE_FULL_NAME = "vendor.honor.hardware.power@1.0::IHWPower";
    private static final String DISPLAY_SERVICE_FULL_NAME =
            "vendor.honor.hardware.hwdisplay@1.0::IDisplay";
    private static final String DISPLAY_SERVICE_V_1_1_FULL_NAME =
        "vendor.honor.hardware.hwdisplay@1.1::IDisplay";

    /**
     * Only static methods exist, so no instance is ever created.
     */
    private MmiTestManager() {
    }

    /**
     * 功能描述 外部类调用该方法，触发calling
     * 到hidl的setlight方法，传入id和brightness两个参数
     *
     * @param id id
     * @param brightness 背光值
     * @return int
     */
    public static int setLightBrightness(int id, int brightness) {
        // -1 stays the result when the worker throws UnsupportedOperationException.
        int result = -1;
        try {
            result = setLightBrightnessByHidl(id, brightness);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "light hidl call fail");
        }
        return result;
    }

    /**
     * Static synchronized locks on the class, so the four workers never run at the same time; the
     * request writes id first and then brightness, in that order.
     */
    private static synchronized int setLightBrightnessByHidl(int id, int brightness) {
        HidlCallArgs hidlCallArgs = new HidlCallArgs();
        hidlCallArgs.setRequestAction(
            data -> {
                CompatUtils.invokeMethod("writeInt32", data, id);
                CompatUtils.invokeMethod("writeInt32", data, brightness);
            });
        // A holder object is needed because the reply lambda can only capture effectively final
        // locals and cannot assign to a plain local variable.
        HidlUtil.HidlReturn result = new HidlUtil.HidlReturn();
        hidlCallArgs.setReplyAction(
            data -> result.setReturnObj(CompatUtils.invokeMethod("readInt32", data, (Object[]) null)));
        try {
            // The inner catch only logs and falls through, leaving the holder empty, so the method
            // then returns -1 unless the chip check below applies.
            HidlUtil.callHidlMethod(LIGHT_SERVICE_FULL_NAME, TRANSACT_CODE_SET_LIGHT, 0,
                hidlCallArgs);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "set light error");
        }
        // When the chip type is "MTK", 0 is returned whatever the reply held, even if the call
        // failed.
        if ("MTK".equals(PlatformUtils.getChipType())) {
            return 0;
        }
        // A missing or non-Integer reply gives -1.
        if (result.getReturnObj() instanceof Integer) {
            return (int) result.getReturnObj();
        } else {
            return -1;
        }
    }

    /**
     * 功能描述: 获取tplcd的SN信息
     *
     * @param id id
     * @return 屏或者Tp的SN码
     */
    public static String displayGetInfo(int id) {
        String result = "";
        try {
            result = getDisplayInfoByHidl(id);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "get display info by hidl fail");
        }
        return result;
    }

    private static synchronized String getDisplayInfoByHidl(int id) {
        HidlCallArgs hidlCallArgs = new HidlCallArgs();
        // The request body is a single int 0; the id argument travels as the third argument of
        // callHidlMethod instead.
        int info = 0;
        hidlCallArgs.setRequestAction(data -> CompatUtils.invokeMethod("writeInt32", data, info));
        HidlUtil.HidlReturn result = new HidlUtil.HidlReturn();
        HidlUtil.HidlReturn obj = new HidlUtil.HidlReturn();
        hidlCallArgs.setReplyAction(
            data -> {
                Object returnValue =
                        CompatUtils.invokeMethod("readInt32", data, (Object[]) null);
                // Status and string are both recorded only when the status read is 0. Example:
                // status 0 followed by "ABC" returns "ABC", while status 1 leaves both holders
                // empty and returns "".
                if (returnValue instanceof Integer && (int) returnValue == 0) {
                    result.setReturnObj(returnValue);
                    obj.setReturnObj(CompatUtils.invokeMethod("readString", data, (Object[]) null));
                }
            });
        try {
            HidlUtil.callHidlMethod(
                    DISPLAY_SERVICE_FULL_NAME, TRANSACT_CODE_GET_TP_LCD_SN, id, hidlCallArgs);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "fail get tplcd info");
        }
        if (result.getReturnObj() instanceof Integer && obj.getReturnObj() instanceof String) {
            return (String) obj.getReturnObj();
        } else {
            return "";
        }
    }

    /**
     * 功能描述: 外部调用该方法获取battery的SN
     *
     * @param id id
     * @param info info
     * @return battery的SN
     */
    public static String batteryGetInfo(int id, String info) {
        String result = "";
        try {
            result = getBatteryInfoByHidl(id, info);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "get battery info by hidl fail");
        }
        return result;
    }

    private static synchronized String getBatteryInfoByHidl(int id, String info) {
        HidlCallArgs hidlCallArgs = new HidlCallArgs();
        hidlCallArgs.setRequestAction(
            data -> {
                // A fixed 0 is written before the info string, and the id goes as the third
                // argument of callHidlMethod.
                CompatUtils.invokeMethod("writeInt32", data, 0);
                CompatUtils.invokeMethod("writeString", data, info);
            });
        HidlUtil.HidlReturn result = new HidlUtil.HidlReturn();
        HidlUtil.HidlReturn obj = new HidlUtil.HidlReturn();
        hidlCallArgs.setReplyAction(
            data -> {
                Object returnValue =
                        CompatUtils.invokeMethod("readInt32", data, (Object[]) null);
                // The status is stored here unconditionally, but the string only on status 0, so a
                // non-zero status still ends as "" below.
                result.setReturnObj(returnValue);
                if (returnValue instanceof Integer && (int) returnValue == 0) {
                    obj.setReturnObj(CompatUtils.invokeMethod("readString", data, (Object[]) null));
                }
            });
        try {
            HidlUtil.callHidlMethod(
                    POWER_SERVICE_FULL_NAME, TRANSACT_CODE_GET_BATTERY_SN, id, hidlCallArgs);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "fail get battery info");
        }
        if (result.getReturnObj() instanceof Integer && obj.getReturnObj() instanceof String) {
            return (String) obj.getReturnObj();
        } else {
            return "";
        }
    }

    /**
    * write oem info
    *
    * @return write result
    */
    public static int writeDisplayOemInfo() {
        int result = -1;
        try {
            result = writeDisplayOemInfoByHidl();
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "write display oem info fail");
        }
        return result;
    }

    private static synchronized int writeDisplayOemInfoByHidl() {
        HidlCallArgs hidlCallArgs = new HidlCallArgs();
        int info = 0;
        // The request carries only the int 0, and the call uses the 1.1 display service.
        hidlCallArgs.setRequestAction(data -> CompatUtils.invokeMethod("writeInt32", data, info));

        HidlUtil.HidlReturn result = new HidlUtil.HidlReturn();
        hidlCallArgs.setReplyAction(
            data -> result.setReturnObj(CompatUtils.invokeMethod("readInt32", data, (Object[]) null)));
        try {
            HidlUtil.callHidlMethod(
                    DISPLAY_SERVICE_V_1_1_FULL_NAME, WRITE_DISPLAY_OEM_INFO_ACT_CODE, 0,
                    hidlCallArgs);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "fail write display oem info");
        }
        // A missing or non-Integer reply gives -1, the same value the public wrapper returns on
        // exception.
        if (result.getReturnObj() instanceof Integer) {
            return (int) result.getReturnObj();
        } else {
            return -1;
        }
    }
}
