/*
 * Shared base for remote detection screens. It reads the transaction id and field diagnoses from
 * the intent, binds ConnectionService, and turns main-thread messages into view updates and server
 * reports. Every report goes through report: it runs at once when connected, is queued while a
 * bind is pending and flushed in onServiceConnected, and is dropped when no bind succeeded.
 * Finishing a detection reports the saved result file and restores Wi-Fi and mobile data. A user
 * who quits through the dialog sets mIsUserQuite under mEndLock, so a later finish message does
 * nothing.
 */
package com.hihonor.detectrepair.remotediagnosis.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.commonlibrary.utils.SystemOriginalState;
import com.hihonor.detectrepair.remotediagnosis.R;
import com.hihonor.remoterepair.repair.RepairTaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程检测界面的公共部分：读取远程任务、显示检测进度，向服务器上报进度与检测结果，
 * 结束后恢复检测前的Wi-Fi与移动数据状态
 */
public class RemoteViewActivity extends RemoteBaseActivity {
    /**
     * 检测结束
     */
    protected static final int MSG_DETECT_FINISHED = 1;

    /**
     * 没有检测任务
     */
    protected static final int MSG_NO_TASK = 5;

    /**
     * 检测进度（json）上报
     */
    protected static final int MSG_SCHEDULE = 9;

    private static final String TAG = "RemoteViewActivity";

    private static final int PROGRESS_DURATION = 500;

    /**
     * Marks the mobile data state as not recorded; restoreNetworkState writes mobile_data only
     * when the value differs from -1.
     */
    private static final int DEFAULT_MOBILE_STATE = -1;

    /**
     * 上下文，在子类代码运行前设置
     */
    protected Context mContext;

    /**
     * 主线程消息：1 结束，5 无任务，9 进度上报，Utils.MSG_DETECTION_PROGRESS 进度百分比
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper(), this::handleRemoteMessage);

    protected String mTransactionId;

    protected String[] mFieldDiagnoses;

    protected List<String> mDetectItems = new ArrayList<>();

    /**
     * True only when bindService succeeded; it decides both whether onDestroy unbinds and whether
     * report queues or drops a report.
     */
    protected boolean mIsBindService;

    /**
     * When true, restoreNetworkState puts Wi-Fi back to mIsOriginalState.
     */
    protected boolean mIsContainWifi;

    protected boolean mIsOriginalState;

    protected int mMobileState = DEFAULT_MOBILE_STATE;

    /**
     * Guards mIsUserQuite between the quit dialog and onRemoteDetectFinished.
     */
    protected final Object mEndLock = new Object();

    protected boolean mIsUserQuite;

    protected RepairTaskManager mRepairUtils;

    private ConnectionService.ServerConnector mConnector;

    /**
     * Holds reports made while bound but not yet connected; it is only touched on the main thread,
     * where both the handler and the service connection callbacks run.
     */
    private final List<Runnable> mPendingReports = new ArrayList<>();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Any other binder type is ignored, and queued reports stay in place.
            if (service instanceof ConnectionService.ServerConnector) {
                mConnector = (ConnectionService.ServerConnector) service;
                for (Runnable report : mPendingReports) {
                    report.run();
                }
                // Cleared after the run, so a later reconnect does not send the same reports
                // twice.
                mPendingReports.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, report queues again for as long as mIsBindService is still true.
            mConnector = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, so they are ready during the base class's own
        // creation steps.
        mContext = this;
        mRepairUtils = RepairTaskManager.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExtraInformation() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        mTransactionId = intent.getStringExtra("transactionid");
        mFieldDiagnoses = intent.getStringArrayExtra("field_diagnose");
    }

    /**
     * 检测类型：1 远程诊断，2 无线检测
     *
     * @return type
     */
    protected int getDetectType() {
        // The base returns 0, which is neither of the documented types.
        return 0;
    }

    /**
     * 没有配置服务器时的界面
     */
    protected void showNoServerView() {
        mCircleView.setVisibility(View.GONE);
        mPercentView.setVisibility(View.GONE);
        mRoundProcess.setVisibility(View.GONE);
        mNoServiceTv.setText(R.string.rd_no_server);
        mNoServiceTv.setVisibility(View.VISIBLE);
        showExitButton();
    }

    /**
     * 进度从0开始
     */
    protected void setRoundProgress() {
        mRoundProcess.setNumberByProgressWithStartDetect(0, 0);
        mCircleView.updateScoreImmediately(0);
    }

    /**
     * 绑定服务器连接服务
     */
    protected void bindRemoteService() {
        try {
            // If binding throws, mIsBindService stays false, and later reports are dropped instead
            // of queued.
            mIsBindService = bindService(new Intent(this, ConnectionService.class), mConnection,
                Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "bind connection service failed");
        }
    }

    /**
     * 进入检测中状态
     */
    protected void setStateAndUpdate() {
        setState(DETECT_STATE_DOING);
    }

    /**
     * 显示进度数字
     */
    protected void showRoundProcessView() {
        mPercentView.setVisibility(View.VISIBLE);
        mRoundProcess.setVisibility(View.VISIBLE);
        mCircleView.setVisibility(View.VISIBLE);
    }

    /**
     * 开始检测动画
     */
    protected void startAnimation() {
        mCircleView.setScanStatus();
        mAdviceTextView.setText(R.string.rd_detecting);
        mAdviceTextView.setVisibility(View.VISIBLE);
    }

    /**
     * 停止检测动画，进度置满
     */
    protected void stopAnimation() {
        stopAnimation(ANIMA_PROGRESS_MAX, ANIMA_PROGRESS_MAX);
    }

    /**
     * 显示当前检测项
     *
     * @param item 检测项
     */
    protected void updateProcess(String item) {
        mAdviceTextView.setText(getString(R.string.rd_detecting_item, item));
    }

    /**
     * 退出确认
     */
    protected void showDialog() {
        new AlertDialog.Builder(this)
            .setMessage(R.string.rd_quit_detection)
            .setPositiveButton(R.string.rd_common_exit, (dialog, which) -> {
                // Confirming marks the user quit before restoring the network and finishing, so a
                // finish message that arrives later returns early.
                synchronized (mEndLock) {
                    mIsUserQuite = true;
                }
                restoreNetworkState();
                finish();
            })
            .setNegativeButton(R.string.rd_common_cancel, null)
            .show();
    }

    @Override
    public void onClick(View view) {
        // button3 finishes at once, without the confirmation dialog and without restoring the
        // network state.
        if (view.getId() == R.id.button3) {
            finish();
            return;
        }
        super.onClick(view);
    }

    @Override
    public void onDestroy() {
        // Drops queued messages, so none of them reaches the views or report after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mIsBindService) {
            unbindService(mConnection);
            // Reset so that a second pass does not unbind twice.
            mIsBindService = false;
        }
        super.onDestroy();
    }

    private boolean handleRemoteMessage(Message msg) {
        switch (msg.what) {
            case MSG_DETECT_FINISHED:
                onRemoteDetectFinished();
                break;
            case MSG_NO_TASK:
                mAdviceTextView.setText(R.string.rd_no_task);
                showExitButton();
                break;
            case MSG_SCHEDULE:
                // A schedule is reported only when obj is a String; the transaction id is read
                // when the report runs, which may be later if the report was queued.
                if (msg.obj instanceof String) {
                    String schedule = (String) msg.obj;
                    report(() -> mConnector.setFaultCheckSchedule(mTransactionId, schedule, null));
                }
                break;
            case Utils.MSG_DETECTION_PROGRESS:
                // arg1 carries the percentage, animated over 500 ms, and the circle score follows
                // the same value.
                mRoundProcess.setNumberByDuration(msg.arg1, PROGRESS_DURATION);
                mCircleView.updateScore(msg.arg1, 1);
                break;
            default:
                break;
        }
        // Every message counts as handled, including unknown ones.
        return true;
    }

    private void onRemoteDetectFinished() {
        synchronized (mEndLock) {
            // Checked under the same lock the quit dialog writes under, so a user quit skips the
            // result report and the success state.
            if (mIsUserQuite) {
                return;
            }
        }
        // The same path DiagnosisTestPresenter saves its result XML to; the file is read whole and
        // sent as the detection result.
        String results = Utils.readFileByChars(ParametersUtils.getRemoteResultFilePath());
        report(() -> mConnector.setDetectionResult(mTransactionId, results, null));
        restoreNetworkState();
        setState(DETECT_STATE_SUCCESS);
        mAdviceTextView.setText(R.string.rd_detect_complete);
        mAdviceTextView.setVisibility(View.VISIBLE);
        showExitButton();
    }

    private void showExitButton() {
        setButtonText(R.string.rd_common_exit);
        setBottomArea(FLAG_SHOW_ONE_AREA);
    }

    private void report(Runnable report) {
        // Three cases: when connected the report runs now; when bound but still waiting for the
        // connection it is queued for onServiceConnected; when not bound it is dropped with a
        // warning.
        if (mConnector != null) {
            report.run();
        } else if (mIsBindService) {
            mPendingReports.add(report);
        } else {
            Log.w(TAG, "not connected to the server, report dropped");
        }
    }

    private void restoreNetworkState() {
        // Each network setting is restored only if its earlier state was recorded: Wi-Fi when
        // mIsContainWifi is set, and mobile data when mMobileState is not -1.
        if (mIsContainWifi) {
            SystemOriginalState.setWifiState(this, mIsOriginalState);
        }
        if (mMobileState != DEFAULT_MOBILE_STATE) {
            Settings.Global.putInt(getContentResolver(), "mobile_data", mMobileState);
        }
    }
}
