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
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.detectionengine.DetectionManager;
import com.hihonor.detectrepair.records.DetectionRecord;
import com.hihonor.detectrepair.ui.adapter.DetectionItemAdapter;
import com.hihonor.detectrepair.ui.presenter.DmPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手动检测fragment: lists the manual (interactive) items; a tap starts the item's interactive
 * detection from the activity, whose onActivityResult brings the result back to the row.
 */
public class ManualFragment extends DetectionFragment {
    private static final String TAG = "ManualFragment";

    private static final String START_TIME = "start_time";

    /**
     * Index of the item to start in the list given to the engine; the engine uses it as the
     * request code.
     */
    private static final String START_INDEX = "finishFlag";

    private static final int SELF_DETECT_FLAG = 0;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private DetectionItemAdapter mAdapter;

    private DmPresenter mAttachedPresenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mAdapter == null) {
            mAdapter = new DetectionItemAdapter(context, DetectionRecord.TYPE_MANUAL);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            setStartTime(getArguments().getString(START_TIME));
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
        listView.setOnItemClickListener((parent, itemView, position, id) ->
                startManualDetection(mAdapter.getItem(position).getName()));
        return view;
    }

    @Override
    public void onItemsLoadComplete(List<DetectionRecord> records) {
        runOnMainThread(() -> mAdapter.setRecords(records));
    }

    @Override
    public void updateDetectionResult(String item, ResultRecord result) {
        if (result != null) {
            runOnMainThread(() -> mAdapter.updateStatus(item, result.getStatus()));
        }
    }

    @Override
    public void onUploadDetectionResult() {
        Log.i(TAG, "manual results are not uploaded with the automatic run");
    }

    /**
     * The activity maps the request code back to the item through Constants.MANUAL_ITEM_NAMES,
     * so the engine gets that list up to the item and the item's index, which it uses as the
     * request code.
     */
    private void startManualDetection(String name) {
        int index = Constants.MANUAL_ITEM_NAMES.indexOf(name);
        if (index < 0 || getActivity() == null) {
            Log.e(TAG, "no manual detection for " + name);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put(START_INDEX, index);
        DetectionManager.getInstance().startInteractionDetection(
                Constants.MANUAL_ITEM_NAMES.subList(0, index + 1), getActivity(), SELF_DETECT_FLAG, params);
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
