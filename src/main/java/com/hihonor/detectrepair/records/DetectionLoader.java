package com.hihonor.detectrepair.records;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.TaskItem;
import com.hihonor.detectrepair.ui.presenter.DmPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测项加载器: loads the detection items from the ordered item list of the assets
 * (ordered_detect_items.xml, a TaskItem with name and type per item) off the main thread, and
 * hands them to the presenter on the main thread. The quick detection takes its items from the
 * string array quick_detect_items instead.
 */
public class DetectionLoader {
    private static final String TAG = "DetectionLoader";

    private final DmPresenter mPresenter;

    private final Context mContext;

    private final boolean mIsQuick;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Constructor
     *
     * @param presenter told of the loaded items
     * @param context context
     * @param isQuick whether the items are for the quick detection
     */
    public DetectionLoader(DmPresenter presenter, Context context, boolean isQuick) {
        mPresenter = presenter;
        mContext = context == null ? null : context.getApplicationContext();
        mIsQuick = isQuick;
    }

    /**
     * Load the detection items; the presenter gets them in onLoadConfigurationComplete on the
     * main thread.
     */
    public void startLoadConfigurations() {
        Log.i(TAG, "start loading configurations, quick: " + mIsQuick);
        new Thread(() -> {
            List<DetectionRecord> records = loadRecords();
            mMainHandler.post(() -> mPresenter.onLoadConfigurationComplete(records));
        }, TAG).start();
    }

    private List<DetectionRecord> loadRecords() {
        if (mIsQuick) {
            // The quick items are a string array of the resources, the pre-detection "sim" first.
            List<DetectionRecord> records = new ArrayList<>();
            for (String name : mContext.getResources().getStringArray(R.array.quick_detect_items)) {
                records.add(new DetectionRecord(name, DetectionRecord.TYPE_AUTO));
            }
            return records;
        }
        List<TaskItem> items = CommonUtils.loadOrderedItem(mContext);
        List<DetectionRecord> records = new ArrayList<>(items.size());
        for (TaskItem item : items) {
            if (item.getTaskName() != null) {
                records.add(new DetectionRecord(item.getTaskName(), item.getTaskType()));
            }
        }
        Log.i(TAG, "loaded " + records.size() + " detection items");
        return records;
    }
}
