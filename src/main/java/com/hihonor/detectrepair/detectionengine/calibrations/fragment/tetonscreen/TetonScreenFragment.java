/*
 * Runs the teton screen calibration through the base page's button handling. The page's clicks
 * pass calibrate to onServiceCalibrationClick, which runs it on Calibrate or Try again and turns
 * its 0, 1 or -1 into the shown result; Finish ends the item under CAL_TETON_SCREEN.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.tetonscreen;

import android.view.LayoutInflater;
import android.view.View;

import com.hihonor.android.calibration.CalibrationManagerEx;
import com.hihonor.detectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationConstants;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.CalibrationBaseFragment;

/**
 * Teton screen calibration page. The calibration runs in the device's calibration service; its
 * result is saved for the calibration summary as the fault 822002004 (calibrated) or 822002005
 * (failed), none when the service has no such calibration.
 */
public class TetonScreenFragment extends CalibrationBaseFragment {
    @Override
    protected View getInitView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_sensors_calibration, null);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mActivity.setActionBarTitle(getString(R.string.teton_screen_calibration_title));
        mCalibrationViewHelper.setHintText(getString(R.string.calibration_service_start));
    }

    @Override
    public void onClick(View view) {
        // Every button click goes to the base handler, which ignores ids other than the pre and
        // result buttons.
        onServiceCalibrationClick(view, CalibrationConstants.CAL_TETON_SCREEN, this::calibrate);
    }

    private int calibrate() {
        int result = CalibrationManagerEx.calibrate(CalibrationConstants.CAL_TETON_SCREEN, null);
        if (result != CalibrationManagerEx.RESULT_NOT_AVAILABLE) {
            // Any result other than pass, not just 1, is saved as the failed code.
            CalibrationResultSaver.getInstance().addExtra(CalibrationConstants.CAL_TETON_SCREEN,
                    CalibrationConstants.TETON_SCREEN_CALIBRATION_RESULT_FAULT,
                    result == CalibrationManagerEx.RESULT_PASS ? "822002004" : "822002005");
        }
        // The raw result is returned so the base page can choose the pass, fail or not-available
        // view.
        return result;
    }
}
