/*
 * Runs the field diagnosis screen. onCreate marks a run as started and asks the presenter to load
 * the items, and the presenter reports back through the view-interface callbacks. Loaded items are
 * listed as waiting and handed back to the presenter to run. Results and start failures update
 * mItemStates, which showItems renders as text. When the queue is done, the result XML is saved,
 * the fault tree is finished and log packing starts. The activity itself closes only when the
 * log-got local broadcast arrives.
 */
package com.hihonor.detectrepair.fielddiagnosis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.logcollection.fieldlog.FieldLogConstant;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.fielddiagnosis.logger.LtaDetect;
import com.hihonor.detectrepair.fielddiagnosis.ui.FieldDetectViewInterface;
import com.hihonor.detectrepair.fielddiagnosis.ui.item.FieldDetectionItem;
import com.hihonor.detectrepair.fielddiagnosis.ui.presenter.FieldDetectPresenterImpl;
import com.hihonor.detectrepair.fielddiagnosis.util.TestUtils;
import com.hihonor.detectrepair.taskmanageradapter.saveresult.SaveResultManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 现场诊断检测界面：PC工具发送 REQ_START_TEST 后启动，按配置依次执行检测项，
 * 结束时保存结果文件(ddt_test_result.xml)和USB日志包，供PC工具取走
 */
public class SplashActivity extends BaseActivity implements FieldDetectViewInterface {
    private static final String TAG = "SplashActivity";

    /**
     * Divisor that turns the elapsed milliseconds into whole seconds for the saved total time.
     */
    private static final int MILLIS_PER_SECOND = 1000;

    private FieldDetectPresenterImpl mPresenter;

    private TextView mProgressView;

    private TextView mItemsView;

    /**
     * Maps item name to its display state. LinkedHashMap keeps load order, and a later put for the
     * same name replaces that line's state instead of adding one. Every put runs inside
     * runOnUiThread, so only the UI thread touches it.
     */
    private final Map<String, String> mItemStates = new LinkedHashMap<>();

    /**
     * Set in onCreate; onBackStageDetectionFinished subtracts it from the current time to get the
     * run length.
     */
    private long mStartTime;

    /**
     * The interactive item now running, or null when none is pending. onActivityResult reports its
     * result and then clears it.
     */
    private String mManualItem;

    private BroadcastReceiver mLogGotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // PC工具已取走日志或连接已断开，本次现场诊断结束
            Log.i(TAG, "field diagnosis log got");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.field_splash_activity);
        mProgressView = findViewById(R.id.field_progress);
        mItemsView = findViewById(R.id.field_items);
        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLogGotReceiver,
                new IntentFilter(Constants.FIELD_DIAGOSIS_LOG_GOT_ACTION));
        // Cleared both when the queue finishes and in onDestroy, so it also goes false if the
        // screen closes mid-run.
        TestUtils.setIsRunningTest(true);
        mStartTime = System.currentTimeMillis();
        mPresenter = new FieldDetectPresenterImpl(this);
        // The view is attached before initSystemFirstly and loadDetectItems run, so the presenter
        // already has this activity to call back.
        mPresenter.attachDetectUi(this);
        mPresenter.initSystemFirstly();
        mPresenter.loadDetectItems();
    }

    @Override
    public void onItemsLoadComplete(List<FieldDetectionItem> items) {
        // The callback may arrive off the main thread, so the map and view work is posted to the
        // UI thread.
        runOnUiThread(() -> {
            for (FieldDetectionItem item : items) {
                mItemStates.put(item.getDetectName(), getString(R.string.field_item_waiting));
            }
            showItems();
            // With no items to run, the run ends at once: the empty result is saved and log
            // collection starts.
            if (items.isEmpty()) {
                onBackStageDetectionFinished();
            } else {
                mPresenter.startDetections(new ArrayList<>(items));
            }
        });
    }

    @Override
    public void updateDetectionResult(String detectName, ResultRecord record) {
        runOnUiThread(() -> {
            // A null record means the item has just started. Otherwise its status fills the result
            // string, e.g. status 1 is shown through field_item_result formatted with 1.
            mItemStates.put(detectName, record == null ? getString(R.string.field_item_detecting)
                    : getString(R.string.field_item_result, record.getStatus()));
            showItems();
        });
    }

    @Override
    public void onItemDetectComplete() {
        // Each finished batch hands control back to the presenter to continue the queue.
        mPresenter.startAllDetectEngine();
    }

    @Override
    public void onBackStageDetectionFinished() {
        Log.i(TAG, "field detection finished");
        // Integer division truncates, e.g. 65,400 ms gives 65 s.
        long totalTime = (System.currentTimeMillis() - mStartTime) / MILLIS_PER_SECOND;
        SaveResultManager.getInstance().totalTime(totalTime)
                .filePath(ParametersUtils.getLogFileDir() + File.separator + FieldLogConstant.DETECT_REPORT_FILENAME)
                .saveXml(this, 2, DetectResultSaver.DetectionType.SIDE_DETECTION_TYPE);
        FaultTreeInstance.getInstance(this).finish();
        // Log packing runs on a pool thread, and this screen stays open meanwhile.
        new LtaDetect(this).onStartLoad();
        TestUtils.setIsRunningTest(false);
        // This method can be reached off the UI thread, so the text change is posted.
        runOnUiThread(() -> mProgressView.setText(R.string.field_test_finished));
    }

    @Override
    public void updateLatDection(String detectName, int status) {
        updateItemState(detectName, getString(R.string.field_item_result, status));
    }

    @Override
    public void updateDetectItem(String taskId, int errorCode) {
        Log.e(TAG, "start " + taskId + " fail: " + errorCode);
        // A failed start shows its error code in place of a result.
        updateItemState(taskId, getString(R.string.field_item_error, errorCode));
    }

    @Override
    public void safeDetectTransaction2Pc(int msgType, String info) {
        Log.i(TAG, "testing item " + info);
        // info is "<item>-<index>-<total>" of the manual item that starts now
        int end = info.lastIndexOf('-', info.lastIndexOf('-') - 1);
        mManualItem = end > 0 ? info.substring(0, end) : info;
        runOnUiThread(() -> mProgressView.setText(getString(R.string.field_testing_item, info)));
    }

    private void updateItemState(String detectName, String state) {
        runOnUiThread(() -> {
            mItemStates.put(detectName, state);
            showItems();
        });
    }

    /**
     * Rebuilds the whole list text as one "name: state" line per item.
     */
    private void showItems() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : mItemStates.entrySet()) {
            text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        mItemsView.setText(text.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 交互式检测结束：显示其返回的检测状态，继续检测队列
        if (mManualItem != null) {
            // A missing result intent or a missing state extra both count as STAT_UNCOMPLETED.
            ResultRecord record = new ResultRecord(mManualItem);
            record.setStatus(data == null ? ResultRecord.STAT_UNCOMPLETED
                    : data.getIntExtra(Constants.DETECTION_STATE, ResultRecord.STAT_UNCOMPLETED));
            updateDetectionResult(mManualItem, record);
            mManualItem = null;
        }
        // The queue resumes even when no interactive item was pending.
        mPresenter.startAllDetectEngine();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogGotReceiver);
        mPresenter.unAttachDetectUi();
        TestUtils.setIsRunningTest(false);
        super.onDestroy();
    }
}
