package com.hihonor.detectrepair.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.activity.IntelligentDetectResultActivity;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.detectrepair.commonlibrary.saveresult.SelfResultSaver;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.records.DetectionRecord;
import com.hihonor.detectrepair.taskmanageradapter.saveresult.SaveResultManager;
import com.hihonor.detectrepair.ui.adapter.DetectionItemAdapter;
import com.hihonor.detectrepair.ui.presenter.DmPresenter;
import com.hihonor.detectrepair.ui.presenter.QuickPresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 一键检测fragment: lists the quick items and runs them in two passes. The first pass runs the
 * pre-detection "sim"; when it finds no usable SIM card the items that need one ("call") are left
 * out of the second pass, which runs the other items. When every item of the second pass has its
 * result, the faults found go through the presenter's format step to the result page.
 */
public class QuickDetectionFragment extends DetectionFragment {
    private static final String TAG = "QuickDetectionFragment";

    private static final String PRE_DETECTION = "sim";

    private static final String NEED_SIM_DETECTION = "call";

    private static volatile boolean sIsUpdatedPreDetections;

    private static volatile boolean sIsNeedFilterList;

    private static volatile List<String> sDetectionsList = new ArrayList<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private DetectionItemAdapter mAdapter;

    private DmPresenter mAttachedPresenter;

    private Set<String> mDoneItems = new HashSet<>();

    private boolean mIsFinished;

    /**
     * Whether the pre-detection pass is over.
     *
     * @return true after the first pass
     */
    public static boolean isUpdatedPreDetections() {
        return sIsUpdatedPreDetections;
    }

    public static void setIsUpdatedPreDetections(boolean isUpdated) {
        sIsUpdatedPreDetections = isUpdated;
    }

    public static void setIsNeedFilterList(boolean isNeedFilter) {
        sIsNeedFilterList = isNeedFilter;
    }

    /**
     * The items of the second pass: the quick items without the pre-detection, and without the
     * items that need a SIM card when the pre-detection found none.
     *
     * @return the item names
     */
    public static List<String> filterDetectionsList() {
        List<String> names = new ArrayList<>(sDetectionsList);
        if (sIsNeedFilterList) {
            names.remove(NEED_SIM_DETECTION);
        }
        return names;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mAdapter == null) {
            mAdapter = new DetectionItemAdapter(context, DetectionRecord.TYPE_AUTO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mPresenter != null && mPresenter != mAttachedPresenter) {
            mPresenter.attachDetectUi(this);
            mAttachedPresenter = mPresenter;
        }
        View view = inflater.inflate(R.layout.detection_list_fragment, container, false);
        ListView listView = view.findViewById(R.id.detection_list);
        listView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onItemsLoadComplete(List<DetectionRecord> records) {
        runOnMainThread(() -> {
            if (mPresenter == null) {
                return;
            }
            mAdapter.setRecords(records);
            mPresenter.loadDetectItem(null);
            List<String> preDetections = new ArrayList<>();
            List<String> detections = new ArrayList<>();
            for (DetectionRecord record : mAdapter.getRecords()) {
                String name = record.getName();
                mAdapter.updateStatus(name, ResultRecord.STAT_DETECTING);
                if (PRE_DETECTION.equals(name)) {
                    preDetections.add(name);
                } else {
                    detections.add(name);
                }
            }
            // A new run starts from an empty saver with its own items, so neither a fault fixed
            // since the last run nor an item of another run reaches its result page or upload.
            List<String> items = new ArrayList<>(preDetections);
            items.addAll(detections);
            SaveResultManager.getInstance().resetResultSaver(0, items.toArray(new String[0]));
            sDetectionsList = detections;
            mDoneItems = new HashSet<>();
            mIsFinished = false;
            setStartTime(DateUtil.getCurrentDateString());
            mPresenter.startDetections(preDetections);
        });
    }

    @Override
    public void updateDetectionResult(String item, ResultRecord result) {
        runOnMainThread(() -> {
            if (result != null) {
                mAdapter.updateStatus(item, result.getStatus());
            }
            mDoneItems.add(item);
            if (!mIsFinished && sIsUpdatedPreDetections && mDoneItems.containsAll(filterDetectionsList())) {
                mIsFinished = true;
                onDetectionFinished();
            }
        });
    }

    @Override
    public void onUploadDetectionResult() {
        uploadDetectResult("notiscomment", null);
    }

    private void onDetectionFinished() {
        Log.i(TAG, "quick detection finished");
        setEndTime(DateUtil.getCurrentDateString());
        Activity activity = getActivity();
        if (activity == null || !(mPresenter instanceof QuickPresenter)) {
            return;
        }
        List<SelfDetectResult> results = new ArrayList<>();
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(0);
        if (saver instanceof SelfResultSaver) {
            results = ((QuickPresenter) mPresenter).formatResult(((SelfResultSaver) saver).getSelfDetectionResult());
        }
        ArrayList<DetectionRecord> records = new ArrayList<>();
        for (DetectionRecord record : mAdapter.getRecords()) {
            if (PRE_DETECTION.equals(record.getName())) {
                continue;
            }
            if (record.getStatus() == ResultRecord.STAT_DETECTING) {
                record.setStatus(ResultRecord.STAT_UNDETECT);
            }
            records.add(record);
        }
        mPresenter.uploadDetectResult();
        IntelligentDetectResultActivity.skipNewDetectResultActivity(activity, new ArrayList<>(results), records,
                getTransactionId());
        activity.finish();
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
