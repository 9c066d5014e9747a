package com.hihonor.detectrepair.detectionengine.detections.function.camera;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.utils.CamNativeUtil;

import java.nio.charset.StandardCharsets;

/**
 * Writes the camera OTP calibration data sent by the PC tool to the camera factory service, and
 * keeps the result of the last write for the camera detections to report.
 */
public class CamOtpHandler {
    private static final String TAG = "CamOtpHandler";

    private static final int OTP_SET_ID = 0;

    private static final int INITIAL_VALUE = -1;

    private static CamOtpHandler sInstance;

    private int mCalResult = INITIAL_VALUE;

    private CamOtpHandler() {
    }

    /**
     * @return the handler
     */
    public static synchronized CamOtpHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CamOtpHandler();
        }
        return sInstance;
    }

    /**
     * @return the result of the last OTP write, 0 ok, -1 when none was written
     */
    public int getCalResult() {
        return mCalResult;
    }

    /**
     * Writes the OTP data to the camera
     *
     * @param otpBundle the OTP data
     * @return whether the write succeeded
     */
    public boolean writeCameraOtpBundle(String otpBundle) {
        if (otpBundle == null || otpBundle.isEmpty()) {
            Log.e(TAG, "no otp data");
            return false;
        }
        int length = otpBundle.getBytes(StandardCharsets.UTF_8).length;
        mCalResult = CamNativeUtil.writeCameraOeminfo(OTP_SET_ID, length, otpBundle, "");
        Log.i(TAG, "write otp result " + mCalResult);
        return mCalResult == 0;
    }
}
