/*
 * Checks whether the detection log may be captured and uploaded, captures it as a zip for the
 * Wi-Fi connect type, then uploads it. One Optional holding the captured full path links the
 * capture and upload steps. The calls are meant to run in order: judgeNeedUpload,
 * generateZipFiles, then uploadZipLogFiles. The upload does nothing when capture found no zip or
 * never ran.
 */
package com.hihonor.detectrepair.remotediagnosis.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.utils.control.AreaController;
import com.hihonor.detectrepair.commonlibrary.utils.control.FileEnum;

import java.util.Optional;

/**
 * 无线检测结束后的NFF日志：由HiView日志服务抓取成zip并上传，上传完成后zip被删除
 */
public class LogUploadManager {
    private static final String TAG = "LogUploadManager";

    private static final String LOG_SERVICE_PACKAGE = "com.hihonor.hiview";

    private static final String LOG_SERVICE_CLASS = "com.hihonor.lcagent.service.LogCollectService";

    private static final String ACTION_CAPTURE_LOG = "com.hihonor.lcagent.SUBUSER_CAPTURE_LOG";

    private final Activity mActivity;

    /**
     * Empty until generateZipFiles runs; it then holds the server directory prefix joined to the
     * zip name, so the upload step has to strip the prefix off again.
     */
    private Optional<String> mDetectLogZipFile = Optional.empty();

    public LogUploadManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * 是否需要抓取上传日志：区域允许上传NFF日志且HiView日志服务存在
     *
     * @return true if needed
     */
    public boolean judgeNeedUpload() {
        Intent intent = new Intent(ACTION_CAPTURE_LOG);
        // The explicit component makes the presence check look for that one service class, not for
        // any handler of the action.
        intent.setComponent(new ComponentName(LOG_SERVICE_PACKAGE, LOG_SERVICE_CLASS));
        // The area rule is tested first, so the service lookup is skipped when the region forbids
        // uploading this log type.
        return AreaController.allowUpload(FileEnum.NFF_LOG) && Utils.hasSystemServices(mActivity, intent);
    }

    /**
     * 抓取日志，等待zip生成
     */
    public void generateZipFiles() {
        mDetectLogZipFile = FileUtils.getDetectLogZip(mActivity, Constants.FIELDDETECT_CONNECT_TYPE_WIFI)
            .map(name -> Constants.FIELD_DETECT_LOG_ZIP_TOSERVER_DIR + name);
        Log.i(TAG, "log zip captured: " + mDetectLogZipFile.isPresent());
    }

    /**
     * 抓取到的日志zip
     *
     * @return zip的完整路径
     */
    public Optional<String> getmDetectLogZipFile() {
        return mDetectLogZipFile;
    }

    /**
     * 上传日志zip
     */
    public void uploadZipLogFiles() {
        // Only the part after the last slash is passed on, e.g. path x/y/log.zip sends log.zip.
        mDetectLogZipFile.ifPresent(path -> FileUtils.uploadDetectLogZip(mActivity,
            Constants.FIELDDETECT_CONNECT_TYPE_WIFI, path.substring(path.lastIndexOf('/') + 1)));
    }
}
