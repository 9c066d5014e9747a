/*
 * Shows the files inside a captured log zip. The zip named by the logPath and logName extras is
 * used; if either is missing, the most recently modified zip in the capture directory is used
 * instead. It is unzipped into the app's log temp directory, and the names returned by the unzip
 * are listed in a plain ListView. If no zip is found or unzipping returns null, the list is empty.
 */
package com.hihonor.detectrepair.remotediagnosis.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.utils.ZipUtils;
import com.hihonor.detectrepair.remotediagnosis.utils.FeedbackLogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看抓取的日志：把日志zip解压到 files/logtemp/ 并列出其中的文件；
 * 反馈时FeedbackLogActivity把该目录重新压缩。未给出日志时，查看抓取目录中最新的zip
 */
public class LogViewActivity extends BaseActivity {
    private static final String TAG = "LogViewActivity";

    private static final String LOG_PATH = "logPath";

    private static final String LOG_NAME = "logName";

    private static final String CAPTURE_DIR = "/data/log/remote_debug/captlogs/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        String logPath = getIntent().getStringExtra(LOG_PATH);
        String logName = getIntent().getStringExtra(LOG_NAME);
        if (logPath == null || logName == null) {
            // the feedback page's capture runs in RemoteLogProcesser, which keeps the zip to itself
            File[] captured = FeedbackLogUtils.listFileInOrder(new File(CAPTURE_DIR).listFiles(
                (dir, name) -> name.endsWith(".zip")));
            if (captured != null && captured.length > 0) {
                logPath = CAPTURE_DIR;
                logName = captured[captured.length - 1].getName();
            }
        }
        List<String> files = new ArrayList<>();
        if (logPath != null && logName != null) {
            String tempDir = CommonUtils.getAppDataDir(this) + "/files" + Constants.LOG_TEMP_DIR;
            // The path is joined by plain concatenation, so a logPath from the intent must end
            // with a separator, as CAPTURE_DIR does.
            List<String> unzipped = ZipUtils.upZipFile(new File(logPath + logName), tempDir);
            if (unzipped != null) {
                files.addAll(unzipped);
            }
        }
        Log.i(TAG, "log files: " + files.size());
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files));
    }
}
