/*
 * Runs the TOF camera calibration through the base page's button handling. A click hands calibrate
 * to onServiceCalibrationClick, which shows pass, fail or not available from one merged result.
 * calibrate reads the loader's TOF item to learn which sides are supported. It runs calibrateSide
 * for front and then back; each side saves its own result before the two are merged.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.camera;

import android.view.LayoutInflater;
import android.view.View;

import com.hihonor.android.calibration.CalibrationManagerEx;
import com.hihonor.detectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationConstants;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationInfo;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationLoader;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.CalibrationBaseFragment;

/**
 * TOF camera calibration page. Each TOF camera the loader found (front, back) is calibrated in the
 * device's calibration service; the summary reads a side as passed when its result is saved as
 * the item name, failed for any other value, and the item as NA when neither side has a result.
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
        mCalibrationViewHelper.setHintText(getString(R.string.calibration_service_start));
    }

    @Override
    public void onClick(View view) {
        onServiceCalibrationClick(view, CalibrationConstants.CAL_CAMERA_TOF, this::calibrate);
    }

    private int calibrate() {
        // With no TOF item loaded, an empty CalibrationInfo has no extras, so both sides read as
        // unsupported and the page shows not available.
        CalibrationInfo info = CalibrationLoader.getInstance().getCalibrationInfo(CalibrationConstants.CAL_CAMERA_TOF)
                .orElseGet(CalibrationInfo::new);
        int front = calibrateSide(info, CalibrationConstants.TOF_SUPPORT_CONFIGURE_FRONT, "font_tof_result_fault");
        int back = calibrateSide(info, CalibrationConstants.TOF_SUPPORT_CONFIGURE_BACK, "rear_tof_result_fault");
        // A failed side fails the item even when the other side passed.
        if (front == CalibrationManagerEx.RESULT_FAIL || back == CalibrationManagerEx.RESULT_FAIL) {
            return CalibrationManagerEx.RESULT_FAIL;
        }
        // Otherwise the larger value wins, so a pass (0) beats a missing side (-1): front -1 and
        // back 0 give 0, and only both -1 give not available.
        return Math.max(front, back);
    }

    private int calibrateSide(CalibrationInfo info, String side, String resultKey) {
        // A null extra also fails this check, so a side missing from the config is never sent to
        // the service.
        if (!CalibrationConstants.CONFIGURE_SUPPORT_STR.equals(info.getExtra(side))) {
            return CalibrationManagerEx.RESULT_NOT_AVAILABLE;
        }
        int result = CalibrationManagerEx.calibrate(CalibrationConstants.CAL_CAMERA_TOF, side);
        // No save for a not-available side leaves it without a result, which the summary reads as
        // NA when both sides lack one.
        if (result != CalibrationManagerEx.RESULT_NOT_AVAILABLE) {
            CalibrationResultSaver.getInstance().addExtra(CalibrationConstants.CAL_CAMERA_TOF, resultKey,
                    result == CalibrationManagerEx.RESULT_PASS ? CalibrationConstants.CAL_CAMERA_TOF
                            : String.valueOf(result));
        }
        return result;
    }
}
