package com.hihonor.detectrepair.detectionengine.calibrations.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.hihonor.android.calibration.CalibrationManagerEx;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationActivity;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationViewHelper;

import java.util.function.IntSupplier;

/**
 * Base of the calibration pages shown by CalibrationActivity, one per calibration item. A page
 * ends its item with finishTestItem.
 */
public abstract class CalibrationBaseFragment extends Fragment implements View.OnClickListener {
    protected CalibrationActivity mActivity;

    protected CalibrationViewHelper mCalibrationViewHelper;

    private boolean mIsNotAvailable = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof CalibrationActivity) {
            mActivity = (CalibrationActivity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = getInitView(inflater);
        initView(rootView);
        return rootView;
    }

    /**
     * @param inflater the inflater
     * @return the root view of the page
     */
    protected abstract View getInitView(LayoutInflater inflater);

    /**
     * Finds the common views of the page
     *
     * @param rootView the root view of the page
     */
    protected void initView(View rootView) {
        mCalibrationViewHelper = new CalibrationViewHelper();
        mCalibrationViewHelper.initView(mActivity, rootView, this);
    }

    /**
     * Ends the item and starts the next one
     *
     * @param name the name of the item
     */
    protected void finishTestItem(String name) {
        if (mActivity != null) {
            mActivity.startCalibrateItem(name);
        }
    }

    /**
     * Handles the buttons of a page whose calibration runs in the device's calibration service:
     * Calibrate and Try again run it and show its answer; Finish, or Next once the service has
     * no such calibration, end the item.
     *
     * @param view the button
     * @param name the name of the item
     * @param calibration runs the calibration, saves its result and gives it: 0 pass, 1 fail,
     *                    -1 not available
     */
    protected void onServiceCalibrationClick(View view, String name, IntSupplier calibration) {
        int id = view.getId();
        if (id == R.id.btn_result_second || (id == R.id.btn_pre_first && mIsNotAvailable)) {
            finishTestItem(name);
            return;
        }
        if (id != R.id.btn_pre_first && id != R.id.btn_result_first) {
            return;
        }
        int result = calibration.getAsInt();
        if (result == CalibrationManagerEx.RESULT_PASS) {
            mCalibrationViewHelper.showSuccessResult();
        } else if (result == CalibrationManagerEx.RESULT_FAIL) {
            mCalibrationViewHelper.showFailResult();
        } else {
            mIsNotAvailable = true;
            mCalibrationViewHelper.setHintText(getString(R.string.calibration_not_available));
            mCalibrationViewHelper.getFirstPreBtn().setText(R.string.calibration_next);
        }
    }

    @Override
    public abstract void onClick(View view);
}
