/*
 * Reads a camera serial number, reads a camera status and writes camera OEM info through calls to
 * a camera factory HIDL service made by HidlUtil. Each call builds HidlCallArgs with a request
 * action and a reply action. The request action writes the arguments into the request parcel by
 * reflection, in a fixed order. The reply action reads a leading int32 and stores the outcome in a
 * HidlUtil.HidlReturn holder. The private methods combine the call's return code with that holder,
 * and the public wrappers turn ClassCastException and UnsupportedOperationException into an empty
 * Optional or -1.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import com.hihonor.detectrepair.commonbase.utils.HidlCallArgs;
import com.hihonor.detectrepair.commonbase.utils.HidlUtil;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.CompatUtils;

import java.util.Optional;

/**
 * camera
 *
 */
public class CamNativeUtil {
    private static final String TAG = "CamNativeUtil";

    private static final String CAMERA_SERVICE_NAME
        = "vendor.honor.hardware.camera.factory@1.1::ICameraFactory";

    private static final int DEFAULT_SIZE = 4;

    /**
     * Transaction codes are offsets from DEFAULT_SIZE: 5, 6, 7 and 8.
     */
    private static final int GET_CAMERA_ID_LIST_TRANS_ID = DEFAULT_SIZE + 1;

    private static final int GET_CAMERA_SN_TRANS_ID = DEFAULT_SIZE + 2;

    private static final int GET_CAMERA_STATUS_TRANS_ID = DEFAULT_SIZE + 3;

    private static final int WRITE_CAMERA_OEMINFO_TRANS_ID = DEFAULT_SIZE + 4;

    /**
     * Writes the camera ID, then the length; the serial string is read only when the reply status
     * is 0. The method returns that string only when the call returned 0 and a String was stored,
     * and an empty string otherwise, never null.
     */
    private static String getCameraSnImpl(final int cameraId, final int getLength) {
        HidlCallArgs args = new HidlCallArgs();
        args.setRequestAction(data -> {
                CompatUtils.invokeMethod("writeInt32", data, cameraId);
                CompatUtils.invokeMethod("writeInt32", data, getLength);
        });
        HidlUtil.HidlReturn hidlReturn = new HidlUtil.HidlReturn();
        args.setReplyAction(reply -> {
            //Status the HAL callback should return
            Object res =  CompatUtils.invokeMethod("readInt32", reply, (Object[]) null);
            //If HAL execute successfully,read buf
            if (res instanceof Integer && (int) res == 0) {
                hidlReturn.setReturnObj(CompatUtils.invokeMethod("readString", reply, (Object[]) null));
            }
        });
        int ret = HidlUtil.callHidlMethod(CAMERA_SERVICE_NAME, GET_CAMERA_SN_TRANS_ID, 0, args);
        return ret == 0 && hidlReturn.getReturnObj() instanceof String
            ? hidlReturn.getReturnObj().toString() : "";
    }

    /**
     * A non-zero reply status stores -1; with status 0 the next int32 is the camera status. A
     * non-zero call return also yields -1. A non-Integer payload fails the cast and reaches the
     * wrapper as a ClassCastException.
     */
    private static int getCameraStatusImpl(final int openId, final int deviceId) {
        HidlCallArgs args = new HidlCallArgs();
        args.setRequestAction(data -> {
            CompatUtils.invokeMethod("writeInt32", data, openId);
            CompatUtils.invokeMethod("writeInt32", data, deviceId);
        });
        HidlUtil.HidlReturn hidlReturn = new HidlUtil.HidlReturn();
        args.setReplyAction(reply -> {
            //Status the HAL callback should return
            Object res = CompatUtils.invokeMethod("readInt32", reply, (Object[]) null);
            //If HAL execute successfully,read buf
            if (res instanceof Integer && (int) res == 0) {
                hidlReturn.setReturnObj(CompatUtils.invokeMethod("readInt32", reply, (Object[]) null));
            } else {
                hidlReturn.setReturnObj(-1);
            }
        });
        int ret = HidlUtil.callHidlMethod(CAMERA_SERVICE_NAME, GET_CAMERA_STATUS_TRANS_ID, 0, args);
        return ret == 0 ? (int) hidlReturn.getReturnObj() : -1;
    }

    /**
     * The first int32 of the reply is itself the result, with no separate status; a non-Integer
     * read stores -1.
     */
    private static int writeCameraOeminfoImpl(final int setId,final int writeLength,final String writeBuf,
                                       final String getBuf) {
        HidlCallArgs args = new HidlCallArgs();
        args.setRequestAction(data -> {
            CompatUtils.invokeMethod("writeInt32", data, setId);
            CompatUtils.invokeMethod("writeInt32", data, writeLength);
            CompatUtils.invokeMethod("writeString", data, writeBuf);
            CompatUtils.invokeMethod("writeString", data, getBuf);
        });
        HidlUtil.HidlReturn hidlReturn = new HidlUtil.HidlReturn();
        args.setReplyAction(reply -> {
            Object res = CompatUtils.invokeMethod("readInt32", reply, (Object[]) null);
            if (res instanceof Integer) {
                hidlReturn.setReturnObj(res);
            } else {
                hidlReturn.setReturnObj(-1);
            }
        });
        int ret = HidlUtil.callHidlMethod(CAMERA_SERVICE_NAME, WRITE_CAMERA_OEMINFO_TRANS_ID, 0,args);
        return ret == 0 ? (int) hidlReturn.getReturnObj() : -1;
    }

    /**
     * A failed call yields an Optional holding an empty string, since the impl returns "" rather
     * than null; Optional.empty comes only from the caught exceptions.
     */
    public static  Optional<String> getCameraSn(int cameraId, int getLength) {
        try {
            return Optional.ofNullable(getCameraSnImpl(cameraId, getLength));
        } catch (ClassCastException | UnsupportedOperationException e) {
            Log.e(TAG, "invoke getCameraSnImpl failed");
        }
        return Optional.empty();
    }

    /**
     * -1 covers both a failed call and a caught exception, so the two cannot be told apart from
     * the result.
     */
    public static int getCameraStatus(int openId, int deviceId) {
        try{
            return getCameraStatusImpl(openId,deviceId);
        }catch (ClassCastException | UnsupportedOperationException e) {
        Log.e(TAG,"invoke getCameraStatusImpl failed");
        }
        return -1;
    }

    public static int writeCameraOeminfo(int setId,int writeLength,String writeBuf,String getBuf) {
        try{
            return writeCameraOeminfoImpl(setId,writeLength,writeBuf,getBuf);
        }catch (ClassCastException | UnsupportedOperationException e) {
            Log.e(TAG,"invoke writeCameraOeminfoImpl failed");
        }
        return -1;
    }
}
