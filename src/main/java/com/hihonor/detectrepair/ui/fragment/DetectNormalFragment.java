package com.hihonor.detectrepair.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hihonor.detectrepair.activity.DetectResultActivity;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.detectrepair.commonlibrary.saveresult.SelfResultSaver;
import com.hihonor.detectrepair.records.DetectionRecord;
import com.hihonor.detectrepair.ui.presenter.NormalPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment of a self-service class detection (IntelligentDetection with a detectClass): lists
 * the automatic items of its presenter and runs them, as AutomaticFragment does, from a cleared
 * result saver. When every item has its result it opens DetectResultActivity with the faults
 * found (the no-fault page when there are none) and finishes its activity.
 */
public class DetectNormalFragment extends AutomaticFragment {
    private static final String TAG = "DetectNormalFragment";

    private static final String DETECT_CLASS = "detectClass";

    private static final String FROM = "from";

    private static final String IS_START_FORM_SUPPORT_SERVICE = "isStartFromSupportService";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setOnDetectionFinishListener(this::showResult);
    }

    @Override
    public void onItemsLoadComplete(List<DetectionRecord> records) {
        // The result page shows the faults of this run only.
        DetectResultSaverFactory.getDetectResultSaver(0).clear();
        if (mPresenter != null) {
            mPresenter.loadDetectItem(null);
        }
        super.onItemsLoadComplete(records);
    }

    private void showResult(String transactionId) {
        Activity activity = getActivity();
        Bundle arguments = getArguments();
        if (activity == null || arguments == null || !(mPresenter instanceof NormalPresenter)) {
            return;
        }
        List<SelfDetectResult> results = new ArrayList<>();
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(0);
        if (saver instanceof SelfResultSaver) {
            results = ((NormalPresenter) mPresenter).formatResult(((SelfResultSaver) saver).getSelfDetectionResult());
        }
        Log.i(TAG, "class detection found " + results.size() + " faults");
        Intent intent = new Intent(activity, DetectResultActivity.class);
        intent.putExtra("resultList", new ArrayList<>(results));
        intent.putExtra("transactionid", transactionId);
        intent.putExtra(DETECT_CLASS, arguments.getString(DETECT_CLASS));
        intent.putExtra(FROM, arguments.getInt(FROM));
        intent.putExtra(IS_START_FORM_SUPPORT_SERVICE, arguments.getBoolean(IS_START_FORM_SUPPORT_SERVICE));
        activity.startActivity(intent);
        activity.finish();
    }
}
