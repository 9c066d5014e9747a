/*
 * Lists the automatic detection items and runs them once the presenter reports them loaded.
 * onItemsLoadComplete marks every shown item as detecting, records the start time, resets the
 * result saver for those names and starts the run; each updateDetectionResult then updates one row
 * and removes its name from the pending list. When the last pending name goes, the end time is
 * set, the finish listener gets the transaction id and the presenter uploads the result. All of
 * this runs on the main thread, since results may arrive from other threads.
 */
package com.hihonor.detectrepair.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.records.DetectionRecord;
import com.hihonor.detectrepair.taskmanageradapter.saveresult.SaveResultManager;
import com.hihonor.detectrepair.ui.adapter.DetectionItemAdapter;
import com.hihonor.detectrepair.ui.presenter.DmPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动检测fragment: lists the automatic items and runs them all once they are loaded; each row
 * shows its result. When every item has its result the run's transaction id goes to the finish
 * listener and the result is uploaded.
 */
public class AutomaticFragment extends DetectionFragment {
    private static final String TAG = "AutomaticFragment";

    private static final int SELF_DETECTION = 0;

    /**
     * Carries callbacks that arrive off the main thread onto it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private DetectionItemAdapter mAdapter;

    /**
     * The presenter this fragment was last attached to, so a re-created view does not attach it
     * again.
     */
    private DmPresenter mAttachedPresenter;

    /**
     * Names of items still waiting for a result; read and changed only on the main thread.
     */
    private List<String> mPendingItems = new ArrayList<>();

    private OnDetectionFinishListener mOnDetectionFinishListener;

    /**
     * Told when every automatic item of a run has its result.
     */
    public interface OnDetectionFinishListener {
        /**
         * The run is finished.
         *
         * @param transactionId the transaction id of the run
         */
        void onDetectionFinish(String transactionId);
    }

    public void setOnDetectionFinishListener(OnDetectionFinishListener listener) {
        mOnDetectionFinishListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created once, so a re-attach keeps the same rows and their states.
        if (mAdapter == null) {
            mAdapter = new DetectionItemAdapter(context, DetectionRecord.TYPE_AUTO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attached here, before onViewCreated loads the items: a fragment restored by the
        // FragmentManager is attached to the context before the activity gives it its presenter.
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
            mAdapter.setRecords(records);
            // A fresh list, so results left from an earlier run no longer count.
            mPendingItems = new ArrayList<>();
            for (DetectionRecord record : mAdapter.getRecords()) {
                mPendingItems.add(record.getName());
                mAdapter.updateStatus(record.getName(), ResultRecord.STAT_DETECTING);
            }
            // Without items or a presenter the run is not started, so no finish follows.
            if (mPendingItems.isEmpty() || mPresenter == null) {
                Log.i(TAG, "no automatic item to detect");
                return;
            }
            setStartTime(DateUtil.getCurrentDateString());
            SaveResultManager.getInstance().resetResultSaver(SELF_DETECTION, mPendingItems.toArray(new String[0]));
            // A copy goes to the presenter, so removals in updateDetectionResult do not change its
            // list.
            mPresenter.startDetections(new ArrayList<>(mPendingItems));
        });
    }

    @Override
    public void updateDetectionResult(String item, ResultRecord result) {
        runOnMainThread(() -> {
            // A null result, or one for an item this list does not show, is ignored.
            if (result == null || !mAdapter.updateStatus(item, result.getStatus())) {
                return;
            }
            // Finishing needs a successful removal, so a repeated result cannot finish the run
            // twice: with pending [a, b], results a, a, b finish only on b.
            if (mPendingItems.remove(item) && mPendingItems.isEmpty()) {
                onDetectionFinished();
            }
        });
    }

    @Override
    public void onUploadDetectionResult() {
        uploadDetectResult("notiscomment", null);
    }

    private void onDetectionFinished() {
        Log.i(TAG, "automatic detection finished");
        // The end time is set before the listener reads the transaction id.
        setEndTime(DateUtil.getCurrentDateString());
        if (mOnDetectionFinishListener != null) {
            mOnDetectionFinishListener.onDetectionFinish(getTransactionId());
        }
        if (mPresenter != null) {
            mPresenter.uploadDetectResult();
        }
    }

    private void runOnMainThread(Runnable runnable) {
        // Runs inline on the main looper, else posts, so callbacks from other threads keep their
        // order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
