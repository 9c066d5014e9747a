package com.hihonor.detectrepair.fielddiagnosis.logger;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.logcollection.fieldlog.FieldLogConstant;
import com.hihonor.detectrepair.commonlibrary.logcollection.fieldlog.FieldLogUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.utils.ThreadPoolManager;

import java.util.concurrent.RejectedExecutionException;

/**
 * 现场诊断日志收集：把apk日志目录压缩加密成USB日志包(PC工具用REQ_LOG_FILE取走)，
 * 完成后发送本地广播 ltaCompressFinish
 */
public class LtaDetect {
    private static final String TAG = "LtaDetect";

    private Context mContext;

    /**
     * LtaDetect
     *
     * @param context 上下文
     */
    public LtaDetect(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 在后台线程开始收集日志
     */
    public void onStartLoad() {
        try {
            ThreadPoolManager.getInstance().execute(() -> {
                boolean isSucc = FieldLogUtils.isEncryptAndCompressFile(FieldLogConstant.TEMP_FORDER_PATH);
                Log.i(TAG, "apk log collected : " + isSucc);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Constants.LTA_COMPRESS_FINISH));
            });
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "Thread pool is full");
        }
    }
}
