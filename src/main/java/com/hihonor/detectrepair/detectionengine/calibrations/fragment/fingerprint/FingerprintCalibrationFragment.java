package com.hihonor.detectrepair.detectionengine.calibrations.fragment.fingerprint;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;

import com.hihonor.android.calibration.CalibrationManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationConstants;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.CalibrationBaseFragment;

/**
 * Under-screen fingerprint calibration page. The calibration runs in the device's calibration
 * service; its result is saved for the calibration summary (0 pass, 1 fail, none when the service
 * has no such calibration).
 */
public class FingerprintCalibrationFragment extends CalibrationBaseFragment {
    private static final String TAG = "FingerprintCalibrationFragment";

    private static final String PARAM = "param";

    /**
     * The product config "cal_fingerprint" says in its "param" whether the product calibrates its
     * fingerprint sensor after sale.
     *
     * @param context the context
     * @return whether the device has a fingerprint sensor that needs calibration
     */
    public static boolean isSupportFingerprint(Context context) {
        if (context == null
                || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return false;
        }
        String param = Utils.getModuleProductDetectConfig(CalibrationConstants.CAL_FINGERPRINT, context)
                .optString(PARAM, "");
        Log.i(TAG, "fingerprint calibration param: " + param);
        return param.contains(CalibrationConstants.KEY_FP_SUPPORT_CALIBRATE)
                && !param.contains(CalibrationConstants.KEY_FP_NOT_SUPPORT_CALIBRATE);
    }

    @Override
    protected View getInitView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_sensors_calibration, null);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mActivity.setActionBarTitle(getString(R.string.fingerprint_calibration_title));
        mCalibrationViewHelper.setHintText(getString(R.string.calibration_service_start));
    }

    @Override
    public void onClick(View view) {
        onServiceCalibrationClick(view, CalibrationConstants.CAL_FINGERPRINT, this::calibrate);
    }

    private int calibrate() {
        int result = CalibrationManagerEx.calibrate(CalibrationConstants.CAL_FINGERPRINT, null);
        Log.i(TAG, "fingerprint calibration result: " + result);
        if (result != CalibrationManagerEx.RESULT_NOT_AVAILABLE) {
            CalibrationResultSaver.getInstance().addExtra(CalibrationConstants.CAL_FINGERPRINT,
                    CalibrationConstants.KEY_FP_CALIBRATION_RESULT, String.valueOf(result));
        }
        return result;
    }
}
