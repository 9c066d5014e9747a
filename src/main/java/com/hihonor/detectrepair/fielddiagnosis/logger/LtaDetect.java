/*
 * Packs the field diagnosis logs. onStartLoad queues a job on the shared pool that copies
 * whichever of three known files exist from FIELD_LOG_PATH into TEMP_FORDER_PATH. The job then
 * encrypts and compresses that folder and sends LTA_COMPRESS_FINISH as a local broadcast. The
 * broadcast goes out whether or not packing succeeded. A rejected job collects nothing and sends
 * no broadcast.
 */
package com.hihonor.detectrepair.fielddiagnosis.logger;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.logcollection.fieldlog.FieldLogConstant;
import com.hihonor.detectrepair.commonlibrary.logcollection.fieldlog.FieldLogUtils;
import com.hihonor.detectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.detectrepair.commonlibrary.utils.ThreadPoolManager;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

/**
 * 现场诊断日志收集：把现场诊断写下的结果文件、模块信息和现场日志收集到apk日志目录，
 * 压缩加密成USB日志包(PC工具用REQ_LOG_FILE取走)，完成后发送本地广播 ltaCompressFinish
 */
public class LtaDetect {
    private static final String TAG = "LtaDetect";

    /**
     * Looked up under FIELD_LOG_PATH and copied under the same name; files that do not exist are
     * skipped.
     */
    private static final String[] FIELD_LOG_FILES = {
        FieldLogConstant.DETECT_REPORT_FILENAME, ModuleInfo.FILE_NAME, FieldLogConstant.FIELD_LOG_FILENAME
    };

    private Context mContext;

    /**
     * LtaDetect
     *
     * @param context 上下文
     */
    public LtaDetect(Context context) {
        // Holds the application context, because the job outlives the activity that starts it.
        mContext = context.getApplicationContext();
    }

    /**
     * 在后台线程开始收集日志
     */
    public void onStartLoad() {
        try {
            ThreadPoolManager.getInstance().execute(() -> {
                collectFieldLogs();
                boolean isSucc = FieldLogUtils.isEncryptAndCompressFile(FieldLogConstant.TEMP_FORDER_PATH);
                Log.i(TAG, "apk log collected : " + isSucc);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Constants.LTA_COMPRESS_FINISH));
            });
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "Thread pool is full");
        }
    }

    private static void collectFieldLogs() {
        // Creates the target folder and any missing parents before copying.
        new File(FieldLogConstant.TEMP_FORDER_PATH).mkdirs();
        for (String name : FIELD_LOG_FILES) {
            if (new File(FieldLogConstant.FIELD_LOG_PATH + name).exists()) {
                FileUtils.copyFile(FieldLogConstant.FIELD_LOG_PATH + name, FieldLogConstant.TEMP_FORDER_PATH + name);
            }
        }
    }
}
