package com.hihonor.detectrepair.detectionengine.calibrations.fragment.fingerprint;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationConstants;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.CalibrationBaseFragment;

/**
 * Under-screen fingerprint calibration page. The calibration itself runs in the fingerprint
 * sensor service of the device, which this app has no interface to, so the page tells the user
 * and leaves the item without result (NA).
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
        mCalibrationViewHelper.setHintText(getString(R.string.calibration_not_available));
        mCalibrationViewHelper.getFirstPreBtn().setText(R.string.calibration_next);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_pre_first) {
            finishTestItem(CalibrationConstants.CAL_FINGERPRINT);
        }
    }
}
