/*
 * Fetches the latest fault tree package from the server and saves it as FaultTree.zip under the
 * app data "faulttree" directory, through one process-wide instance. The
 * isNonEncryptFaultTreeUpdated flag picks the variant: the no-encrypt endpoint with the
 * "faultTree" file ID, or the encrypting endpoint with the other file ID. getFaultTree runs a
 * signed POST on a background executor in getFaultTreeToRenew. httpCallBack saves the response on
 * success; on failure it clears the flag and calls updateFaultTree again. updateFaultTree's
 * callback has FaultTreeInstance unzip or decrypt the saved package.
 */
package com.hihonor.detectrepair.commonlibrary.faulttree;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.connection.HttpCallBack;
import com.hihonor.detectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.hihonor.detectrepair.commonlibrary.connection.NetError;
import com.hihonor.detectrepair.commonlibrary.connection.callback.ActionCallback;
import com.hihonor.detectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.utils.FileDownloadUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HwDetectRepair_Data更新类.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class FaultTreeUpdate {
    private static final char EQUAL = '=';
    private static final char AND = '&';
    private static final int DEFAULT_LIST_SIZE = 10;
    private static final String FILE_NAME = "FaultTree.zip";
    private static final String METHOD = "/idap/getLatestVersion";
    private static final String NO_ENCRYPT_METHOD = "/idap/getLatestVersionNoEncrypt";
    private static final String LAST_VERSION = "lastversion";
    private static final String NO_ENCRYPT_LAST_VERSION = "no_encrypt_last_version";
    private static final String DEFAULT_REQUEST_VER = "1";
    /**
     * Evaluated once when the class is initialized, from BaseApplication's context. RsaDecryptor
     * builds the same path, and deleteOriginFile removes this whole directory.
     */
    private static final String DEFAULT_FAULT_TREE_DIR =
            CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + "/faulttree";
    private static final int MAX_CONNECT_TRIAL_TIMES = 3;
    private static final int LAST_TIME_CONNECT = 2;
    private static final String TAG = "FaultTreeUpdate";
    private static FaultTreeUpdate sFaultTreeUpdate;
    private SharedPreferences mShare;
    private HttpsNetworkConnector mHttpsNetworkConnector;
    private Context mContext;
    private ActionCallback mCallback;
    private FileDownloadUtils mFileDownloadUtils;
    private String mFileId = "HwDetectRepair_Data";
    private String mNoEncryptFileId = "faultTree";
    private String mVer = "0";
    /**
     * Counts the requests in the current chain of attempts. httpCallBack.fail reads it to decide
     * whether to retry, and a success or a socket timeout resets it to 0.
     */
    private int requestCount = 0;
    private boolean mIsHttpRequestResponded = false;
    private boolean mIsFaultTreeDownSucc = false;
    private boolean mIsFaultTreeUpdated = false;
    /**
     * Starts true, so the first request asks for the unencrypted package. A failed request sets it
     * to false for the retries, and only setNonEncryptStatus can set it back to true.
     */
    private boolean isNonEncryptFaultTreeUpdated = true;
    private HttpCallBack httpCallBack = new HttpCallBack() {
        @Override
        public void succ(String data) {
            // mFileDownloadUtils is the instance created in getFaultTreeToRenew for this request.
            // It receives the response data with the same "feedback" name that getFaultTreeVersion
            // uses for its preferences.
            mFileDownloadUtils.getLastConfigFile(data, "feedback",
                    DEFAULT_FAULT_TREE_DIR, FILE_NAME);
            mIsHttpRequestResponded = true;
            mIsFaultTreeDownSucc = true;
            requestCount = 0;
        }

        @Override
        public void fail(NetError netError) {
            Log.e(TAG, "Update faultTree fail");
            // Allows three requests per chain: failures at requestCount 1 and 2 retry, and a
            // failure at 3 resets the count and stops. Because the flag is cleared first, the
            // retries use the encrypting endpoint.
            if (requestCount <= LAST_TIME_CONNECT) {
                isNonEncryptFaultTreeUpdated = false;
                updateFaultTree();
            } else {
                requestCount = 0;
            }
        }
    };

    private FaultTreeUpdate(Context context) {
        mContext = context;
        mHttpsNetworkConnector = new HttpsNetworkConnector(context);
    }

    /**
     * 创建FaultTreeUpdate类的单例模式.
     *
     * @param context 上下文
     * @return faultTreeUpdate類
     */
    public static FaultTreeUpdate getInstance(@NonNull Context context) {
        // The first caller's context is kept for the life of the process; contexts passed in later
        // calls are ignored.
        synchronized (FaultTreeUpdate.class) {
            if (sFaultTreeUpdate == null) {
                sFaultTreeUpdate = new FaultTreeUpdate(context);
            }
        }
        return sFaultTreeUpdate;
    }

    /**
     * 请求线上版本查询.
     *
     * @param callback 更新回调
     */
    public void getFaultTree(@NonNull ActionCallback callback) {
        mCallback = callback;
        String ver = getFaultTreeVersion();
        String fileId = isNonEncryptFaultTreeUpdated ? mNoEncryptFileId : mFileId;
        // fileId and ver are taken now, under the current flag, so the file ID and version key
        // match, and the request uses them and this callback even if another call follows. Each
        // call starts a new single-thread executor, so the request runs off the caller's thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> getFaultTreeToRenew(fileId, ver, callback));
        executor.shutdown();
    }

    /**
     * 查询本地缓存版本.
     *
     * @return 本地缓存版本
     */
    public String getFaultTreeVersion() {
        // The download keeps the version under "lastversion" for both packages. When no version is
        // stored, the default is "1".
        mShare = mContext.getSharedPreferences("feedback", Context.MODE_PRIVATE);
        if (mShare != null) {
            if (isNonEncryptFaultTreeUpdated) {
                mVer = mShare.getString(LAST_VERSION, DEFAULT_REQUEST_VER);
            } else {
                mVer = mShare.getString(LAST_VERSION, DEFAULT_REQUEST_VER);
            }
        }

        return mVer;
    }

    /**
     * 更新线上FaultTree.zip.
     */
    public void updateFaultTree() {
        // The callback reads the flag when it runs rather than when the request was built.
        // mIsFaultTreeUpdated becomes true once the callback runs, whatever isSucc is.
        FaultTreeUpdate.getInstance(mContext).getFaultTree(isSucc -> {
            if (isNonEncryptFaultTreeUpdated) {
                FaultTreeInstance.getInstance(mContext).unzipUnEncryptFaultFile();
            } else {
                FaultTreeInstance.getInstance(mContext).isDecryFaultFileSucc();
            }
            FaultTreeUpdate.this.mIsFaultTreeUpdated = true;
        });
    }

    /**
     * 查询faultTree是否更新成功.
     *
     * @return true:更新成功
     */
    public boolean isFaultTreeUpdated() {
        return mIsFaultTreeUpdated;
    }

    /**
     * 查询faultTree下载是否成功.
     *
     * @return true:下载成功
     */
    public boolean isFaultTreeDownSucc() {
        return mIsFaultTreeDownSucc;
    }

    private void getFaultTreeToRenew(final String fileId, final String ver, ActionCallback actionCallBack) {
        if (mFileId == null || mVer == null) {
            Log.e(TAG, "fileid or ver is null");
            return;
        }

        // The encrypting endpoint is the default, and the flag, read again here, switches to the
        // no-encrypt one. The signature covers this method path, the formatted parameters and the
        // current millisecond timestamp.
        String method = METHOD;

        Map<String, String> mapParam = new HashMap<>(DEFAULT_LIST_SIZE);
        mapParam.put("appID", "YOUR_APP_ID");
        mapParam.put("fileId", fileId);
        mapParam.put("ver", ver);
        String params = null;

        if (isNonEncryptFaultTreeUpdated) {
            method = NO_ENCRYPT_METHOD;
        }

        try {
            mFileDownloadUtils = new FileDownloadUtils();
            String data = mFileDownloadUtils.fomatForSignature(mapParam);
            long timestamp = System.currentTimeMillis();
            String signature = mFileDownloadUtils.getSignature(method, data, timestamp).orElse(null);
            // The query string is the URL-encoded parameters followed by signature, appID and
            // timestamp, joined with '&' and '='.
            params = mFileDownloadUtils.params2URLWithEncode(mapParam) + AND + "signature" + EQUAL + signature + AND +
                    "appID" + EQUAL + "YOUR_APP_ID" + AND + "timestamp" + EQUAL + timestamp;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "unspported encoding");
        }

        // Cleared before each request, so the value passed to actionCallBack is true only if
        // httpCallBack.succ ran before syncFaultTree returned.
        mIsFaultTreeDownSucc = false;
        requestCount++;
        try {
            mHttpsNetworkConnector.syncFaultTree(method, "POST", params, httpCallBack);
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "SocketTimeoutException");
            // A timeout resets the count, so the next request starts a new chain of three
            // attempts.
            requestCount = 0;
        }
        if (actionCallBack != null) {
            actionCallBack.onResult(mIsFaultTreeDownSucc);
        }
    }

    /**
     * 设置解密标志位.
     *
     * @param isEncrypted true:解密
     */
    public void setNonEncryptStatus(boolean isEncrypted) {
        // Callers set this before getFaultTree to choose which package and version key the next
        // request uses.
        isNonEncryptFaultTreeUpdated = isEncrypted;
    }

    /**
     * 获取解密标志位.
     *
     * @return true:属于解密
     */
    public boolean getNonEncryptStatus() {
        return isNonEncryptFaultTreeUpdated;
    }

    /**
     * 删除原解压路径下文件.
     */
    public static void deleteOriginFile() {
        // Removes the directory shared with RsaDecryptor, which holds FaultTree.zip and any
        // decrypted copy.
        File file = new File(DEFAULT_FAULT_TREE_DIR);
        if (file.exists()) {
            FileUtils.deleteDirOrFile(file);
        }
    }
}
