package com.hihonor.detectrepair.detectionengine.calibrations.fragment.camera;

import android.view.LayoutInflater;
import android.view.View;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationConstants;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.CalibrationBaseFragment;

/**
 * TOF camera calibration page. The calibration runs in the camera factory service of the device,
 * which this app has no interface to, so the page tells the user and leaves the item without
 * result (NA).
 */
public class TofCalibrationFragment extends CalibrationBaseFragment {
    @Override
    protected View getInitView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_sensors_calibration, null);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mActivity.setActionBarTitle(getString(R.string.tof_calibration_title));
        mCalibrationViewHelper.setHintText(getString(R.string.calibration_not_available));
        mCalibrationViewHelper.getFirstPreBtn().setText(R.string.calibration_next);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_pre_first) {
            finishTestItem(CalibrationConstants.CAL_CAMERA_TOF);
        }
    }
}
