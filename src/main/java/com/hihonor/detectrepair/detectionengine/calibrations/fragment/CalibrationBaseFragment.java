package com.hihonor.detectrepair.detectionengine.calibrations.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationActivity;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationViewHelper;

/**
 * Base of the calibration pages shown by CalibrationActivity, one per calibration item. A page
 * ends its item with finishTestItem.
 */
public abstract class CalibrationBaseFragment extends Fragment implements View.OnClickListener {
    protected CalibrationActivity mActivity;

    protected CalibrationViewHelper mCalibrationViewHelper;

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

    @Override
    public abstract void onClick(View view);
}
