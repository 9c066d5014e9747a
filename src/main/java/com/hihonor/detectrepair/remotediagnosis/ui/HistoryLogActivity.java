/*
 * Shows the user's history of submitted log records and lets a pending one be sent again. On
 * start, a single-thread executor reads the history file, which holds one record per line as
 * name#size#state#date. The read skips malformed lines, keeps only the last record for each file
 * name, marks pending records as succeeded once their zip is no longer waiting in the wifiauto
 * directory, and rewrites the file. The newest-first list then reaches the main thread through
 * HistoryLogHandler, which builds the adapter or shows the no-log view. Every file task goes
 * through that same executor, so the tasks run one at a time in submission order. Pressing
 * feedback copies the record's zip into captlogs and starts the feedback screen.
 */
package com.hihonor.detectrepair.remotediagnosis.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.remotediagnosis.R;
import com.hihonor.detectrepair.remotediagnosis.been.HistoricalLogInfo;
import com.hihonor.detectrepair.remotediagnosis.utils.ZipFileUtil;
import com.hihonor.uikit.phone.hwsubheader.widget.HwSubHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This activity is used for show the HistoryLogActivity.
 */
public class HistoryLogActivity extends BaseActivity {
    private static final String TAG = "LogContentActivity";
    private static final String FEEDBACK_SUCCESS = "success";
    private static final String FEEDBACK_PENDING = "pending";
    private static final int READ_HIS_LOG_FAIL = 0;
    private static final int READ_HIS_LOG_SUCCESS = 1;
    private static final int BYTE_NUM = 2048;
    /**
     * Directory holding zips still waiting to be fed back; changeState checks it, and it is the
     * source of the copy.
     */
    private static final String UPLOAD_FILE_PATH_WIFI = "/data/log/remote_debug/wifiauto";
    /**
     * Destination of the copy made before the feedback screen is started.
     */
    private static final String UPLOAD_FILE_PATH_NOW = "/data/log/remote_debug/captlogs";
    private static final String REAGEX_SPLIT = "#";
    private static final String FILE_ZIP = "zip";
    private static final String USER_HISTORICAL_LOG_FILE = "log/detectrepair/historicallogfile.txt";
    /**
     * Field positions within one split line; LOG_RECORD is the exact number of fields a line must
     * have.
     */
    private static final int LOG_NAME_INDEX = 0;
    private static final int LOG_SIZE_INDEX = 1;
    private static final int LOG_STATE_INDEX = 2;
    private static final int LOG_DATE_INDEX = 3;
    private static final int LOG_RECORD = 4;

    private static final int INIT_NUMBER = 16;

    private HwSubHeader mHistoryLogList;
    private LinearLayout mLlNoLog;

    private List<HistoricalLogInfo> mHistoricalInfoList = new ArrayList<>(INIT_NUMBER);
    private List<HistoricalLogInfo> mRecordList = new ArrayList<>(INIT_NUMBER);

    private File mSrcFile;
    private File mDesFile;
    private HistoricalLogAdapter mHistoricalLogAdapter;
    /**
     * A single worker, so the read, the rewrite and the shutdown queued in onDestroy never overlap
     * and run in the order they were submitted.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * that thread.
     */
    private Handler myHandler = new HistoryLogHandler(this);

    /**
     * Holds the activity weakly so a queued message does not keep a finished activity alive; once
     * the activity is collected, the message is ignored.
     */
    private static class HistoryLogHandler extends Handler {
        WeakReference<HistoryLogActivity> mActivity;

        HistoryLogHandler(HistoryLogActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HistoryLogActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case READ_HIS_LOG_FAIL:
                    activity.mLlNoLog.setVisibility(View.VISIBLE);
                    break;
                case READ_HIS_LOG_SUCCESS:
                    activity.showHistoryLogAfterReadSuccess(msg);
                    break;
                default:
                    break;
            }
        }
    }

    private void showHistoryLogAfterReadSuccess(Message msg) {
        mLlNoLog.setVisibility(View.GONE);
        // msg.obj is the reversed record list from initDataMethod. A new adapter is built from it
        // on each success message, and the click listener is attached before the adapter is set.
        if (msg.obj instanceof List) {
            List<HistoricalLogInfo> logInfos = (List<HistoricalLogInfo>) msg.obj;
            mHistoricalLogAdapter = new HistoricalLogAdapter(HistoryLogActivity.this,
                    logInfos);
            setClickListener(mHistoricalLogAdapter);
            mHistoryLogList.setLayoutManager(new LinearLayoutManager(this));
            mHistoryLogList.setAdapter(mHistoricalLogAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_log_history);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Queued behind the writes already waiting, so they still run.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mExecutor.shutdown();
            }
        });
        super.onDestroy();
    }

    /**
     * 实例化界面的元素
     */
    private void initView() {
        initActionBar();
        initStatusBar();
        mHistoryLogList = findViewById(R.id.subheader_log_list);
        mLlNoLog = findViewById(R.id.ll_no_log);
    }

    /**
     * Runs on the executor, off the main thread; when the read gives no result, failure is
     * reported and the no-log view is shown.
     */
    private void initData() {
        //读取历史反馈日志文件
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<String> logRecord = ZipFileUtil.readLineFile(USER_HISTORICAL_LOG_FILE);

                // Cleared first so that a repeated read does not append to earlier records.
                if (!NullUtil.isNull(mHistoricalInfoList)) {
                    mHistoricalInfoList.clear();
                }
                if (!NullUtil.isNull(logRecord)) {
                    initDataMethod(logRecord);
                } else {
                    myHandler.sendMessage(myHandler.obtainMessage(READ_HIS_LOG_FAIL));
                }
            }
        });
    }

    /**
     * Runs on the executor thread, so the UI is touched only through myHandler.
     */
    private void initDataMethod(List<String> logRecords) {
        //从文件中获取历史反馈日志记录并添加到mHistoricalInfoList中
        for (String record: logRecords) {
            //数据保存格式为：文件名#大小#状态#日期
            String[] logRecord = record.split(REAGEX_SPLIT);
            // split drops trailing empty fields, so a line whose date is empty has three parts and
            // is skipped like any other line without exactly four.
            if (logRecord == null || logRecord.length != LOG_RECORD) {
                continue;
            }
            HistoricalLogInfo log = new HistoricalLogInfo();
            log.setFileName(logRecord[LOG_NAME_INDEX]);
            log.setSize(logRecord[LOG_SIZE_INDEX]);
            log.setState(logRecord[LOG_STATE_INDEX]);
            log.setDate(logRecord[LOG_DATE_INDEX]);
            mHistoricalInfoList.add(log);
        }

        //去重相同的记录
        removeDuplicateRecord(mHistoricalInfoList);

        //把内存中的待反馈日志中保存的状态信息更新到文件
        //删除原文件中的数据
        Utils.deleteFiles(new File(USER_HISTORICAL_LOG_FILE));

        //判断当前反馈状态，改变UI状态信息显示和向文件中重写状态信息
        for (HistoricalLogInfo info : mHistoricalInfoList) {
            // Only pending records are re-checked; changeState can move a record to success but
            // never back.
            if (info.getState().equals(FEEDBACK_PENDING)) {
                changeState(info);
            }
        }

        //写入用户历史反馈日志,覆盖原有文件
        mRecordList.addAll(mHistoricalInfoList);
        // The copy is taken before the reverse below, so the file keeps its stored order while the
        // screen shows newest first. The write runs as a later executor task, after this one ends,
        // so the success message can reach the UI before the file is rewritten.
        recordLogState(mRecordList);

        //从最新的开始排列，刷新的日志条在列表顶端
        Collections.reverse(mHistoricalInfoList);
        //呈现历史日志
        Message msg = myHandler.obtainMessage(READ_HIS_LOG_SUCCESS,mHistoricalInfoList);
        myHandler.sendMessage(msg);
    }

    /**
     * Keeps one record per file name, the one that appears last, and keeps the survivors in their
     * original order; the list passed in is changed in place. For a(pending), b, a(success), the
     * reversed pass keeps a(success) and b, and reversing back gives b, a(success).
     */
    private void removeDuplicateRecord(List<HistoricalLogInfo> mRecordList) {
        Collections.reverse(mRecordList);
        Map<String, HistoricalLogInfo> distinctInfoMap = new LinkedHashMap<>(INIT_NUMBER);
        List<HistoricalLogInfo> infoList = new ArrayList<>(INIT_NUMBER);
        for(HistoricalLogInfo logInfo: mRecordList) {
            if(!distinctInfoMap.containsKey(logInfo.getFileName())) {
                distinctInfoMap.put(logInfo.getFileName(), logInfo);
                infoList.add(logInfo);
            }
        }
        Collections.reverse(infoList);
        mRecordList.clear();
        mRecordList.addAll(infoList);
    }

    /**
     * A pending record stays pending only while a regular file whose name ends in zip and equals
     * the record's file name is still in the wifiauto directory. If the directory is missing,
     * unreadable or empty, listFiles returns null or nothing, and the record becomes success.
     */
    private void changeState(HistoricalLogInfo logInfo) {
        File feedbackingDir = new File(UPLOAD_FILE_PATH_WIFI + File.separator);

        //判断当前要检测的文件是否处于反馈状态
        boolean isCompleted = true;
        File[] filesList = feedbackingDir.listFiles();
        if (filesList == null || filesList.length == 0) {
            logInfo.setState(FEEDBACK_SUCCESS);
        } else {
            for (File logFile : filesList) {
                if (!logFile.isFile() || !logFile.getName().endsWith(FILE_ZIP)) {
                    continue;
                }
                //判断当前反馈待发送的日志是否等于当前正在反馈的日志，等于则说明还处于在反馈状态
                if (logInfo.getFileName().equals(logFile.getName())) {
                    isCompleted = false;
                    Log.i(TAG, "this feedback_file_dir is feedbacking");
                    break;
                }
            }
        }

        if(isCompleted){
            logInfo.setState(FEEDBACK_SUCCESS);
        }
    }

    /**
     * 实例化界面的ActionBar
     */
    private void initActionBar() {
        ActionBar mActionBar = getActionBar();
        if(null == mActionBar) {
            Log.e(TAG, "mActionBar ist null");
            return;
        }
        ActionBarEx.setAppbarBackground(mActionBar,new
                ColorDrawable(getColor(R.color.rd_hisbg)));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getTitle());
    }

    /**
     * 实例化界面的状态栏
     */
    private void initStatusBar() {
        // Sets the translucent-status flag so the window can draw under the status bar.
        Window window = getWindow();
        WindowManager.LayoutParams mWindowManager = window.getAttributes();
        mWindowManager.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(mWindowManager);
    }

    /**
     * 设置界面元素的点击监听事件
     *
     * @param item 被点击的菜单项
     * @return 是否已处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "option item selected at : " + item.getItemId());
        // Only the home button finishes the activity, yet every item is reported as handled.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }

    /*
     * 记录用户历史提交日志记录，格式为 : 日志名字#大小#状态#日期
     */
    public void recordLogState(@NonNull List<HistoricalLogInfo> historicalRecord) {
        // Writes each record as one line on the executor. The caller must not change the list
        // afterwards, since the task reads it later. Records with an empty file name are skipped.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (HistoricalLogInfo log : historicalRecord) {
                        writeHistoricalLogInfo(log);
                }
            }
        });
    }

    /*
     * 记录日志
     */
    private void writeHistoricalLogInfo(HistoricalLogInfo log) {
        String fileName = log.getFileName();
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        //数据保存格式为：文件名#大小#状态#日期
        String logInfo = (log.getFileName() + REAGEX_SPLIT + log.getSize() + REAGEX_SPLIT + log.getState() +
                REAGEX_SPLIT + log.getDate());
        ZipFileUtil.writeLineFile(USER_HISTORICAL_LOG_FILE, logInfo);
    }

    private void setClickListener(HistoricalLogAdapter historyAdapter) {
        // moveLogfileToCaptLogs runs first and sets mDesFile. After a failed copy the partly
        // written file has been deleted, so the exists check skips the feedback screen. The extra
        // carries the chosen record's name#size.
        historyAdapter.setMyClickEvent(new HistoricalLogAdapter.MyClickEvent() {
            @Override
            public void onFeedBackPressed(HistoricalLogInfo log) {
                //点击发起反馈按钮
                try {
                    moveLogfileToCaptLogs(log);
                } catch (IOException e) {
                    Log.e(TAG, "IOException");
                }
                // A copy left in captlogs by an earlier press also passes this check, even when
                // the source has since gone.
                if (mDesFile.exists()) {
                    Intent feedbackIntent = new Intent();
                    feedbackIntent.setAction("com.hihonor.detectrepair.REMOTE_FEEDBACKLOG");
                    feedbackIntent.setPackage(getPackageName());
                    feedbackIntent.putExtra("uploadHis", log.getFileName() + REAGEX_SPLIT + log.getSize());
                    startActivity(feedbackIntent);
                } else {
                    Log.i(TAG, "logfile is not in des dir");
                }
            }
        });
    }

    /**
     * 在文件从/data/log/remote_debug/wifiauto拷贝到/data/log/remote_debug/captlogs
     *
     * @throws IOException 解析路径或读写文件出错时产生该异常
     */
    public void moveLogfileToCaptLogs(HistoricalLogInfo log) throws IOException {
        // The fields are set before any check, so the caller can test mDesFile even when the
        // source is absent and nothing is copied. The captlogs directory is created when it is
        // missing, and the copy replaces any existing file of the same name.
        mSrcFile = new File(UPLOAD_FILE_PATH_WIFI + File.separator,log.getFileName());
        mDesFile = new File(UPLOAD_FILE_PATH_NOW +File.separator, log.getFileName());
        File desFileDir = new File(UPLOAD_FILE_PATH_NOW);
        if (mSrcFile.exists()) {
            Log.i(TAG, "mSrcFile exist");
            if (!desFileDir.exists() || !desFileDir.isDirectory()) {
                boolean ismkdir = desFileDir.mkdirs();
                Log.i(TAG, "mkdir captlogs result : " + ismkdir);
            }
            Log.i(TAG, "copy "+ mSrcFile.getCanonicalPath()+"  to  "+mDesFile.getCanonicalPath());
            try (InputStream is = new FileInputStream(mSrcFile);
                 OutputStream os = new FileOutputStream(mDesFile)){
                byte[] buffer = new byte[BYTE_NUM];
                int length;
                // read returns -1 only at the end of the stream, which ends the loop; each chunk
                // of up to 2048 bytes is written as it is read.
                while ((length = is.read(buffer)) >= 0) {
                    os.write(buffer, 0, length);
                }
            } catch (FileNotFoundException f) {
                Log.i(TAG, "when copy file，file not found Exception");
            } catch (IOException e) {
                // Any other I/O error removes the partly written copy before rethrowing, so a
                // truncated zip is not left behind for the feedback screen.
                boolean isDeleted = mDesFile.delete();
                Log.i(TAG, "copy failed, delete des file result : " + isDeleted);
                throw e;
            }
        }
    }
}
