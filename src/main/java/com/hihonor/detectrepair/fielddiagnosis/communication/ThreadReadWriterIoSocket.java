/*
 * Runs one PC connection over a socket. run() reads one command string per pass and allows only
 * connect and verify requests until verification succeeds; after that, "DDT^"-prefixed commands
 * are dispatched by reflection through mCmdsMap to the process* handlers. Handlers reply with the
 * text markers "..OK.." and "..FAIL.." and move data with the sized-transfer helpers
 * receiveBytesFromSocket, sendBytesToSocket and sendFileToSocket, all built on readCmdFromSocket.
 * The streams, the verified flag, the log latch and the log file name are instance state shared by
 * the handlers. A Timer started by processStartTest checks running processes every five seconds
 * and may restore system state and kill the app when a launcher is in front.
 */
package com.hihonor.detectrepair.fielddiagnosis.communication;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.os.ServiceManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.logcollection.fieldlog.FieldLogFilePath;
import com.hihonor.detectrepair.commonlibrary.logcollection.fieldlog.FieldLogUtils;
import com.hihonor.detectrepair.commonlibrary.logcollection.util.AesEncryptionAndDecryption;
import com.hihonor.detectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.detectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.utils.ThreadPoolManager;
import com.hihonor.detectrepair.commonlibrary.utils.ZipUtils;
import com.hihonor.detectrepair.commonlibrary.utils.control.AreaController;
import com.hihonor.detectrepair.commonlibrary.utils.control.FileEnum;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.camera.CamOtpHandler;
import com.hihonor.detectrepair.detectionengine.detections.function.sim.EsimDataClearListener;
import com.hihonor.detectrepair.detectionengine.detections.function.sim.EsimDataClearProcess;
import com.hihonor.detectrepair.fielddiagnosis.SplashActivity;
import com.hihonor.detectrepair.fielddiagnosis.util.ApkUtil;
import com.hihonor.detectrepair.fielddiagnosis.util.TestUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the commands sent by a connected PC over a socket.
 *
 */
public class ThreadReadWriterIoSocket implements Runnable {
    /**
     * TAG
     */
    public static final String TAG = "ThreadReadWriterIoSocket";

    /**
     * Keys of the flat JSON object built by getPhoneInfo; the MODEL, BUILD, VERSION_NAME and
     * VERSION_CODE constants below are used the same way.
     */
    private static final String SERIAL_NO = "serialno";

    private static final String BUILD = "build";

    private static final String MODEL = "model";

    private static final String VERSION_NAME = "version_name";

    private static final String VERSION_CODE = "version_code";

    /**
     * Algorithm names passed to Signature.getInstance and KeyFactory.getInstance in verify; the
     * embedded key must decode to an RSA key for generatePublic to succeed.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private static final String KEY_ALGORITHM = "RSA";

    /**
     * Charset for every marker and string written to or decoded from the socket; getBytes with a
     * charset name declares UnsupportedEncodingException, an IOException, which is why writes sit
     * in IOException handlers.
     */
    private static final String DEFAULT_ENCODING_TYPE = "utf-8";

    /**
     * Size of the single read in readCmdFromSocket, so one command or reply is at most 2048 bytes;
     * it is also the chunk size used by receiveBytesFromSocket.
     */
    private static final int MAX_BUFFER_BYTES = 2048;

    private static final int LENGTH_NONCE = 128;

    /**
     * Byte sent with sendUrgentData before each command read; if sending it fails, the IOException
     * reaches run(), which treats it as a lost connection.
     */
    private static final int UGT_DATA = 0xFF;

    /**
     * Pause in milliseconds between the two replies of processGetDeleteApk.
     */
    private static final int WITE_TIME = 50;

    /**
     * getNonce draws VALID_CODE_LENGTH digits, each in 0 to LENGTH_TEN - 1, so every nonce is
     * eight decimal characters.
     */
    private static final int VALID_CODE_LENGTH = 8;

    /**
     * Delay and period, in milliseconds, of the foreground check that processStartTest schedules.
     */
    private static final int NUM_FIVE_THOUSAND = 5000;

    private static final int LENGTH_TEN = 10;

    /**
     * Seconds processGetHivewLog waits for the log-preparation task before it goes on regardless.
     */
    private static final long COUNT_WAIT_TIME = 20L;

    /**
     * Value sent as faultTreeVersion by getPhoneInfoForCompartner, so that reply is always
     * {"faultTreeVersion":"1"}.
     */
    private static final String MIN_VER = "1";

    private static final String REPAIR_MODE = "repairMode";

    private static final String FAULT_TREE_VERSION = "faultTreeVersion";

    private static final long STREA_WRITE_MIN_INTERVAL = 100L;

    /**
     * The binder service name and the interface token that dumpDubaiDatabase uses for its single
     * transaction.
     */
    private static final String SERVICE_NAME_DUBAI = "DubaiService";

    private static final String DUBAI_SERVICE_INTERFACE = "com.hihonor.dubai.IDubaiService";

    private static final int CMD_MAP_SIZE = 15;

    /**
     * Directory that dumpDubaiDatabase removes recursively before it asks the service for a new
     * dump.
     */
    private static final String DUBAI_DUMP_DIR = "/data/log/dubai/dump";

    /**
     * Base64 text of an X.509-encoded RSA public key; verify uses it to check the client's
     * signature of the nonce.
     */
    private static final String SIGN_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA6cufhM6nPUK1DkZy/ysSj23Vf6qB2X5BWE"
                    + "Crzj1YaHgwBVGM4Gpb0bpOtRBwpyTrOTK3HwxiJUKsh9ci0WJQ9MlQh+gewbdLhenwbHBbtlMif+YCZR"
                    + "2z6nv4RMpmxBA7k88OTcH2Qjr0dHbKb05gfGIh89gJEa/Xa0w+g3fUHvG4pFGu1xIOy2aDk1Q7at0R71M"
                    + "/kYLhkQIPEZdOE5epIX3BsaF4xBdX6Jg6SrV4WwCDBLw8hwN4xD1by+m6ta5NhiE08U4So1HD429+/Tst"
                    + "Z0dWjfuS8+0TtwG2TOTi+A4I+NC/MILoVkz3pWKNwwMgh3oxdJvKZRGtBozHgne1gwIDAQAB";

    /**
     * Suffix of the archives that cleanHistoryNffLog deletes from the field-detect log directory.
     */
    private static final String NFF_LOG_FILE_SUFFIX = "_NFF_Log.zip";

    private static final HashMap<Short, String> MSG_HANDLER_TABLE = new HashMap<>(LENGTH_TEN);

    static {
        /**************************************speakers and mic********************************/
        MSG_HANDLER_TABLE.put((short) -91, "handlerPlayMusic");
        MSG_HANDLER_TABLE.put((short) -74, "handlerStopMusic");
        MSG_HANDLER_TABLE.put((short) -90, "handlerSetSpeakerOutType");
        /************************camera param********************************/
        MSG_HANDLER_TABLE.put((short) -130, "handlerCameraFlashSet");
        MSG_HANDLER_TABLE.put((short) -89, "handlerSetMicInType");
        MSG_HANDLER_TABLE.put((short) -68, "handlerStopRecord");
    }

    /**
     * Connection given by the caller; run() closes it together with both streams when its loop
     * ends.
     */
    private Socket mSocket;

    /**
     * Buffered wrappers over the socket streams; either may stay null if the constructor fails,
     * which is why handlers and run() check them.
     */
    private BufferedInputStream mIn = null;

    private BufferedOutputStream mOut = null;

    /**
     * Set only by processVerify. While it is false, run() sends input to processCmdNotVerifyed, so
     * no command in mCmdsMap can run.
     */
    private boolean mIsVerifyed = false;

    private Context mContext;

    /**
     * Package names of home apps containing "launcher". processStartTest fills it before the timer
     * starts, and isLauncherRunnig reads it; it is null until then.
     */
    private List<String> mAllLaunchers = null;

    /**
     * Created by preDetection with a count of one and counted down by the pool task after it sets
     * mLogFileName; processGetHivewLog awaits it so the name is set when the wait succeeds.
     */
    private CountDownLatch mLogCountLatch;

    /**
     * Name of the detect log zip inside the field-detect directory, assigned by
     * createDetectLogFile on a pool thread.
     */
    private String mLogFileName;

    /**
     * Command name to handler method name
     */
    private HashMap<String, String> mCmdsMap = new HashMap<String, String>(CMD_MAP_SIZE) {
        {
            // Keys are the command text after the "DDT^" prefix. Each value must name a
            // no-argument method declared in this class, because processCmd looks it up with
            // getDeclaredMethod; a misspelled value only logs NoSuchMethodException and sends the
            // client no reply.
            put("REQ_DELETE_LOG", "processDelLog");
            put("REQ_SEND_CONFIG_FILE", "processSendConfigFile");
            put("REQ_SEND_FAULT_TREE_FILE", "processSendFaultTreeFile");
            put("REQ_START_TEST", "processStartTest");
            put("REQ_RESULT_FILE", "processReqResultFile");
            put("REQ_PRODUCT_NAME", "processGetProductName");
            put("REQ_PLATFORM_NAME", "processGetPlatformName");
            put("REQ_LOG_FILE", "processGetLogFile");
            put("REQ_MODULE_FILE", "processGetModuleFile");
            put("REQ_SEND_WIFI_AP_INFO", "processGetApInfoForSpeedTest");
            put("REQ_PHONE_INFO", "processGetPhoneInfo");
            put("REQ_PHONE_INFO_USB", "processGetPhoneInfoUsb");
            put("REQ_PHONE_LOG", "processGetHivewLog");
            put("REQ_SEND_TESTMODE", "processGetTestMode");
            put("REQ_NEED_CLEAR_ESIM_DATA", "processEsimDataClear");
            put("REQ_RESULT_CAMERA_OTP", "processSetCameraOtp");
            // This command runs processGetDeleteApk, so the handler name does not follow the
            // command name.
            put("REQ_RESTART_DEVICE", "processGetDeleteApk");
        }
    };

    /**
     * Scheduled only by processStartTest and cancelled on every exit from run(); the same
     * TimerTask instance can be scheduled only once.
     */
    private Timer mTimer = new Timer();

    /**
     * Runs on the timer thread every five seconds. When this app's process is not in the
     * foreground and a known launcher process is, system states are restored and the process is
     * killed.
     */
    private TimerTask mTask = new TimerTask() {
        @Override
        public void run() {
            ActivityManager am = (ActivityManager) mContext.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);

            // getRunningAppProcesses can return null; that tick then does nothing.
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            if (runningApps != null) {
                isAppOnForeground(runningApps);
                if (!isAppOnForeground(runningApps) && isLauncherRunnig(runningApps)) {
                    restoreStatesAndKillProcess(mContext);
                }
            }
        }
    };

    /**
     * Restore StatesAndKillProcess
     *
     * @param context context
     */
    private static void restoreStatesAndKillProcess(Context context) {
        // Acts only when the context's package name equals this fixed package string; in any other
        // package nothing is restored or killed.
        if ("com.hihonor.detectrepair".equals(context.getPackageName())) {
            CommonUtils.restoreSystemStates(context);
            // killProcess on this app's own pid ends the whole process, so no code after it runs
            // on any thread.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * ThreadReadWriterIoSocket
     *
     * @param context context
     * @param comSocket comSocket
     */
    public ThreadReadWriterIoSocket(@NonNull Context context, @NonNull Socket comSocket) {
        // Wraps the socket streams. If getInputStream or getOutputStream throws, mIn or mOut stays
        // null, and run() returns at its first check without handling a command.
        mContext = context;
        mSocket = comSocket;
        try {
            mIn = new BufferedInputStream(mSocket.getInputStream());
            mOut = new BufferedOutputStream(mSocket.getOutputStream());
        } catch (IOException e) {
            Log.e(TAG, "create Buffer Stream fail");
        }
    }

    /**
     * processCreateConnection 建立连接
     */
    public void processCreateConnection() {
        // Answers REQ_CREATE_CONNECT with a bare "..OK.." and sets no state, so the client must
        // still send REQ_CLIENT_VERIFY before any other command is accepted.
        Log.i(TAG, "processCreateConnection ");

        try {
            mOut.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
            mOut.flush();
        } catch (IOException e) {
            Log.e(TAG, "create connection error fail");
        }
    }

    /**
     * processVerify: sends a nonce and checks the client's signature of it
     */
    public void processVerify() {
        // Handshake: send "..OK..", wait for the client's "..OK..", send an eight-digit nonce,
        // read the client's Base64 signature, then answer OK or FAIL and set mIsVerifyed. For
        // example, the nonce "40718263" must be signed over its eight UTF-8 bytes, because verify
        // checks exactly those bytes.
        Log.i(TAG, "processVerify ");

        try {
            mOut.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
            mOut.flush();
            // A new nonce is made for each handshake, so a signature recorded from an earlier
            // connection does not match it.
            String nonce = getNonce();
            // Any reply other than exactly "..OK.." ends the handshake with FAIL and leaves
            // mIsVerifyed false, so processCmdNotVerifyed tells run() to stop.
            if (!"..OK..".equals(readCmdFromSocket(mIn))) {
                mOut.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
                mOut.flush();
            } else {
                mOut.write(nonce.getBytes(DEFAULT_ENCODING_TYPE));
                mOut.flush();
                String signature = readCmdFromSocket(mIn);
                // verify gets the same bytes that were written, so the client must sign the nonce
                // text exactly as sent, with no added characters.
                if (true == verify(nonce.getBytes(DEFAULT_ENCODING_TYPE), signature)) {
                    Log.i(TAG, "verify success");
                    mOut.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
                    mOut.flush();
                    mIsVerifyed = true;
                } else {
                    Log.i(TAG, "verify fail");
                    mOut.write("..FAIL.. verify fail".getBytes(DEFAULT_ENCODING_TYPE));
                    mOut.flush();
                    mIsVerifyed = false;
                }
            }
        } catch (IOException e) {
            // An IOException at any step leaves mIsVerifyed unchanged; if verification had not
            // succeeded yet, run() stops after this call.
            Log.e(TAG, "process verify fail");
        }
    }

    /**
     * processDelLog
     */
    public void processDelLog() {
        Log.i(TAG, "processDelLog");

        if (mOut == null) {
            Log.e(TAG, "processDelLog stream null error");
            return;
        }
        saveSocketOkResult("processDelLog");
    }

    /**
     * processSendConfigFile  发送配置文件和test案例场景
     */
    public void processSendConfigFile() {
        Log.i(TAG, "processSendConfigFile");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processSendConfigFile stream null error");
            return;
        }
        // The side flag keeps the value 6 that processGetPhoneInfo sets; any other current value
        // is replaced with 4.
        Utils.setDetectionFlag(2);
        if (Utils.getSideDetectionFlag() != 6) {
            Utils.setSideDetectionFlag(4);
        }
        String configFilePath =
                ParametersUtils.getLogFileDir() + Constants.SEPARATOR
                        + "ddt_test_config.xml";
        Log.i(TAG, "ddt config file: " + configFilePath);
        // If createFile yields no existing file, the client gets a single FAIL and no transfer
        // starts.
        File file = CommonUtils.createFile(configFilePath).orElse(null);
        if (file == null || !file.exists()) {
            saveSocketFailResult("processSendConfigFile");
            return;
        }

        // Protocol: this OK says ready; receiveBytesFromSocket then reads the size and data and
        // sends its own OK or FAIL for the size; a last OK or FAIL reports whether the bytes
        // reached the config file.
        saveSocketOkResult("processSendConfigFile");
        byte[] fileByte = receiveBytesFromSocket(mIn, mOut).orElse(null);
        if (fileByte == null || !FileUtil.isWriteFileByByteSucc(configFilePath, fileByte, false)) {
            saveSocketFailResult("processSendConfigFile");
        } else {
            saveSocketOkResult("processSendConfigFile");
        }
    }

    /**
     * processGetDeleteApk
     */
    public void processGetDeleteApk() {
        // Sends "..OK..", waits WITE_TIME ms, then sends a second OK if the APK should be
        // uninstalled or FAIL otherwise. The uninstall runs in finally, so it happens even when
        // writing the reply failed.
        Log.i(TAG, "processGetDeleteApk ");
        if (null == mIn || null == mOut) {
            Log.i(TAG, "Stream null ");
            return;
        }
        // Decided once, before any write, so the reply and the finally block act on the same
        // answer.
        boolean needUninstallApk = ApkUtil.isNeedUninstallApk();
        try {
            mOut.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
            mOut.flush();
            Thread.sleep(WITE_TIME);
            if (needUninstallApk) {
                mOut.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
                mOut.flush();
            } else {
                mOut.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
                mOut.flush();
            }
        } catch (IOException | InterruptedException e) {
            Log.i(TAG, "process delete error");
        } finally {
            if (needUninstallApk) {
                ApkUtil.uninstallApkFinishDetection(mContext);
            } else {
                Log.i(TAG, "not need delete apk");
            }
        }
    }

    /**
     * processGetPhoneInfoUsb
     */
    public void processGetPhoneInfoUsb() {
        // Replies OK, pauses 100 ms, then sends the getPhoneInfoForCompartner JSON; there is no
        // framing between the marker and the JSON, only the pause between the two writes.
        Log.i(TAG, "processGetPhoneInfoUsb");

        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetPhoneInfo stream null error");
            return;
        }
        try {
            saveSocketOkResult("processGetPhoneInfoUsb");
            byte[] sendBytes = getPhoneInfoForCompartner().getBytes(DEFAULT_ENCODING_TYPE);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mOut.write(sendBytes);
            mOut.flush();
        } catch (IOException e) {
            Log.e(TAG, "processGetPhoneInfo exception");
        }
    }

    /**
     * getPhoneInfoForCompartner
     *
     * @return string
     */
    public String getPhoneInfoForCompartner() {
        // Returns {"faultTreeVersion":"1"}; if put throws JSONException it returns "" rather than
        // a partial object.
        JSONObject obj = new JSONObject();
        try {
            obj.put(FAULT_TREE_VERSION, MIN_VER);
        } catch (JSONException e) {
            Log.e(TAG, "getPhoneInfo fail");
            return "";
        }
        return obj.toString();
    }

    /**
     * processSendFaultTreeFile 发送故障树
     */
    public void processSendFaultTreeFile() {
        // Same three-step reply as processSendConfigFile: OK, the sized transfer, then OK or FAIL.
        // On success the fault-tree zip is unpacked before the final OK, so the client hears of
        // success only after unzipUnEncryptFaultFile returns.
        Log.i(TAG, "processSendFaultTreeFile");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processSendFaultTreeFile stream null error");
            return;
        }
        File file = CommonUtils.createFile(FaultTreeInstance.ZIP_FILE_PATH).orElse(null);
        // FileUtil.exist also covers createFile yielding nothing; without an existing target the
        // client gets FAIL and no transfer starts.
        if (FileUtil.exist(file)) {
            saveSocketOkResult("processSendFaultTreeFile");
            byte[] fileBytes = receiveBytesFromSocket(mIn, mOut).orElse(null);
            boolean isSucc =
                    writeFaultTreeZipFile(file.getAbsolutePath(), fileBytes);
            if (isSucc) {
                FaultTreeInstance.getInstance(mContext).unzipUnEncryptFaultFile();
                saveSocketOkResult("processSendFaultTreeFile");
            } else {
                saveSocketFailResult("processSendFaultTreeFile");
            }
        } else {
            saveSocketFailResult("processSendFaultTreeFile");
        }
    }

    /**
     * Returns false for a null path or null data, which covers a failed receive, so
     * processSendFaultTreeFile answers FAIL.
     */
    private boolean writeFaultTreeZipFile(@Nullable String path, @Nullable byte[] fileBytes) {
        if (path == null || fileBytes == null) {
            Log.e(TAG, "writeFaultTreeZipFile path is null or fileBytes is null");
            return false;
        }
        return FileUtil.isWriteFileByByteSucc(path, fileBytes, false);
    }

    /**
     * Receives a sized transfer into savedFilePath and answers OK or FAIL. When fileName is
     * "OtherConfig.zip", the config directory is cleared and the zip unpacked into it before OK is
     * sent.
     */
    private void readByteArrayFromSocket(String fileName, String savedFilePath) throws IOException {
        byte[] fileBytes = receiveBytesFromSocket(mIn, mOut).orElse(null);
        Log.i(TAG, "File " + fileName + " size:" + fileBytes);
        if (fileBytes == null
                || !FileUtil.isWriteFileByByteSucc(savedFilePath, fileBytes, false)) {
            saveSocketFailResult("readByteArrayFromSocket");
        } else {
            if ("OtherConfig.zip".equals(fileName)) {
                String configFileDir = ParametersUtils.getConfigFileDir();
                Utils.deleteFiles(new File(configFileDir));
                ZipUtils.upZipFile(new File(savedFilePath), configFileDir);
                Log.i(TAG, "OtherConfig File unzipped!");
            }
            saveSocketOkResult("readByteArrayFromSocket");
        }
    }

    /**
     * processStartTest
     */
    public void processStartTest() {
        // Clears the interrupted flag, opens SplashActivity in a new cleared task unless a test is
        // already running, and replies OK in both cases. It then starts the launcher-watch timer
        // and preDetection. If the activity is not found, no OK is sent, but the timer and
        // preDetection still run.
        Log.i(TAG, "processStartTest");
        // createDetectLogFile deletes an existing log only when this flag reads true, and run()
        // sets it to true when a connection drops.
        CommonUtils.setDetectInterupt(mContext, false);
        try {
            Intent intent = new Intent(mContext, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!TestUtils.getIsRunningTest()) {
                mContext.startActivity(intent);
            }
            saveSocketOkResult("processStartTest");
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
        // The launcher list must be filled before the first timer tick, which comes
        // NUM_FIVE_THOUSAND ms later.
        mAllLaunchers = getAllTheLauncher();
        // Scheduling the same TimerTask a second time throws IllegalStateException, which
        // processCmd receives wrapped as InvocationTargetException and only logs.
        mTimer.schedule(mTask, NUM_FIVE_THOUSAND, NUM_FIVE_THOUSAND);
        preDetection();
    }

    /**
     * Runs only when the test flag is 0. It re-dumps the service database, and, if NFF log upload
     * is allowed for this area, creates the latch and hands old-archive cleanup and log-name
     * preparation to the thread pool.
     */
    private void preDetection() {
        if (DetectHelper.getTestFlag() != 0) {
            return;
        }
        dumpDubaiDatabase();

        if (!AreaController.allowUpload(FileEnum.NFF_LOG)) {
            return;
        }
        // The latch exists before the task is submitted. If the pool rejects the task, nothing
        // counts the latch down, and processGetHivewLog's await ends after its 20-second limit.
        mLogCountLatch = new CountDownLatch(1);
        try {
            ThreadPoolManager.getInstance()
                    .execute(
                            () -> {
                                // remove old NFF log archives
                                cleanHistoryNffLog();
                                // prepare the detect log file name
                                createDetectLogFile();
                                mLogCountLatch.countDown();
                            });
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "Thread pool is full");
            e.printStackTrace();
        }
    }

    /**
     * 删除文件
     *
     * @param file 文件名
     */
    private void deleteDir(File file) {
        // Depth first: children are removed before their directory, since File.delete fails on a
        // non-empty directory; a failed delete is not reported.
        if (file.isDirectory()) {
            String[] tmpStr = file.list();
            for (int i = 0; i < tmpStr.length; i++) {
                deleteDir(new File(file, tmpStr[i]));
            }
        }
        file.delete();
    }

    /**
     * dump dubai database
     */
    private void dumpDubaiDatabase() {
        // Clears the old dump directory, looks up the service through ServiceManagerEx and sends
        // transaction 1227 carrying only the interface token; the reply parcel is never read.
        File file = new File(DUBAI_DUMP_DIR);
        if (file.exists()) {
            deleteDir(file);
        }
        Log.i(TAG, "start dumpDubaiDatabase");
        IBinder dubaiBinder;
        try {
            dubaiBinder = ServiceManagerEx.getService(SERVICE_NAME_DUBAI);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get dubai service error");
            return;
        }
        if (dubaiBinder == null) {
            Log.e(TAG, "dubaiBinder is null");
            return;
        }
        // Both parcels are recycled in finally, so they go back to the pool even when transact
        // throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        if (data != null && reply != null) {
            try {
                data.writeInterfaceToken(DUBAI_SERVICE_INTERFACE);
                // Flags 0 makes this a blocking binder call. The OK for REQ_START_TEST has already
                // been sent, but the next command is read only after this returns.
                dubaiBinder.transact(1227, data, reply, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "dubai binder transact remote exception");
            } finally {
                if (data != null) {
                    data.recycle();
                }
                if (reply != null) {
                    reply.recycle();
                }
            }
        }
    }

    /**
     * Deletes each entry of the field-detect directory whose name ends in _NFF_Log.zip. A missing
     * directory or a null listFiles result ends the call quietly, and a failed delete is only
     * logged.
     */
    private void cleanHistoryNffLog() {
        File logZipPathDir = new File("/data/log/remote_debug/fielddetect/");
        if (!logZipPathDir.exists()) {
            return;
        }
        File[] files = logZipPathDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file == null) {
                continue;
            }
            if (NullUtil.isNull(file.getName())) {
                continue;
            }
            if (file.getName().endsWith(NFF_LOG_FILE_SUFFIX) && file.exists()) {
                if (!file.delete()) {
                    Log.e(TAG, "history NFFLog delete fail");
                }
            }
        }
    }

    /**
     * Gets the detect log zip name from FileUtils (argument 0 passed as is) and stores it for
     * processGetHivewLog; if the interrupted flag is set, an existing file with that name is
     * deleted.
     */
    private void createDetectLogFile() {
        mLogFileName = FileUtils.getDetectLogZip(mContext, 0).orElse(null);
        if (!NullUtil.isNull(mLogFileName) && CommonUtils.isDetectInterupt(mContext)) {
            File usbEncryptFile = new File("/data/log/remote_debug/fielddetect/" + mLogFileName);
            if (usbEncryptFile.exists() && usbEncryptFile.delete()) {
                Log.i(TAG, "delete NFFlog when interupted");
            }
        }
    }

    /**
     * processReqResultFile
     */
    public void processReqResultFile() {
        // Reads ddt_test_result.xml fully, then sends OK, runs the sendBytesToSocket exchange and
        // sends a final OK or FAIL. A 512-byte file goes as: "..OK..", client "..OK..", "512",
        // client "..OK..", the 512 bytes, client "..OK..", then "..OK..". An unreadable file gets
        // only FAIL.
        Log.i(TAG, "processReqResultFile");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processReqResultFile stream null error");
            return;
        }
        byte[] fileBytes =
                readFileForSocket(
                        new File(
                                ParametersUtils.getLogFileDir()
                                        + Constants.SEPARATOR
                                        + "ddt_test_result.xml"))
                        .orElse(null);
        if (fileBytes != null) {
            saveSocketOkResult("processReqResultFile");
            boolean isSend = sendBytesToSocket(mIn, mOut, fileBytes);
            if (isSend) {
                saveSocketOkResult("processReqResultFile");
            } else {
                saveSocketFailResult("processReqResultFile");
            }
            Log.i(TAG, "The DetctionTask has Completed!");
        } else {
            saveSocketFailResult("processReqResultFile");
        }
    }

    /**
     * processGetProductName
     */
    public void processGetProductName() {
        // The exchange is OK, one client message read and discarded, then a second OK.
        Log.i(TAG, "processGetProductName");

        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetProductName stream null error");
            return;
        }

        // receivestring for usb
        saveSocketOkResult("processGetProductName");
        readCmdFromSocket(mIn);
        // sendstring for usb
        saveSocketOkResult("processGetProductName");
    }

    /**
     * processGetPlatformName
     */
    public void processGetPlatformName() {
        // Sends OK, reads one client message, sends the platform text, then answers OK only if the
        // client's reply is exactly "..OK..". There is no stream check here; run() returns before
        // dispatch when either stream is null.
        Log.i(TAG, "processGetPlatformName");
        try {
            saveSocketOkResult("processGetPlatformName");
            String platform = CommonUtils.getProductPlatform().toString();
            byte[] sendBytes = platform.getBytes(DEFAULT_ENCODING_TYPE);
            Log.i(TAG, platform);
            // receivestring for usb
            readCmdFromSocket(mIn);
            // sendstring for usb
            mOut.write(sendBytes);
            mOut.flush();
            if ("..OK..".equals(readCmdFromSocket(mIn))) {
                saveSocketOkResult("processGetPlatformName");
            } else {
                saveSocketFailResult("processGetPlatformName");
            }
        } catch (IOException e) {
            Log.e(TAG, "get platform name exception");
        }
    }

    /**
     * processGetLogFile   nff_report
     */
    public void processGetLogFile() {
        // This check comes before the stream check; when upload is not allowed, nothing is written
        // and the client gets no reply to this command.
        Log.i(TAG, "processGetLogFile ");
        if (!AreaController.allowUpload(FileEnum.NFF_REPORT)) {
            Log.i(TAG, "not allow upload nff_report ");
            return;
        }
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetLogFile stream null error");
            return;
        }
        // A missing zip name becomes null, which sendFileToSocket answers with FAIL.
        String fullName = FieldLogUtils.getApkLogZip().orElse(null);
        try {
            sendFileToSocket(mIn, mOut, fullName);
        } catch (IOException e) {
            Log.e(TAG, "get log file exception");
        }
    }

    /**
     * processGetModuleFile
     */
    public void processGetModuleFile() {
        // Sends ddt_module_info.txt through sendFileToSocket's named-file exchange; a missing file
        // gets FAIL.
        Log.i(TAG, "processGetModuleFile ");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetModuleFile stream null error");
            return;
        }
        try {
            sendFileToSocket(
                    mIn,
                    mOut,
                    ParametersUtils.getLogFileDir()
                            + Constants.SEPARATOR
                            + "ddt_module_info.txt");
        } catch (IOException e) {
            Log.e(TAG, "get module file exception");
        }
    }

    /**
     * ProcessGetApInfoForSpeedTest
     */
    public void processGetApInfoForSpeedTest() {
        // Sends OK, stores one client message in DetectHelper as the AP info, then sends OK, or
        // FAIL when NullUtil reports the message as null or empty.
        Log.i(TAG, "processGetApInfoForSpeedTest");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetApInfoForSpeedTest stream null error");
            return;
        }

        saveSocketOkResult("processGetApInfoForSpeedTest");
        String wifiApInfo = readCmdFromSocket(mIn);
        if (!NullUtil.isNull(wifiApInfo)) {
            DetectHelper.setWifiApInfo(wifiApInfo);
            saveSocketOkResult("processGetApInfoForSpeedTest");
        } else {
            Log.i(TAG, "wifiApInfo null.");
            saveSocketFailResult("processGetApInfoForSpeedTest");
        }
    }

    /**
     * processGetHivewLog 发送日志
     */
    public void processGetHivewLog() {
        // Waits for preDetection's task, encrypts the log zip into a temp_ copy, copies that copy
        // back over the original name, sends it, and deletes both files in finally. A local
        // HIVIEW_LOG_GOT broadcast then signals that sending ended.
        Log.i(TAG, "processGetHivewLog");
        if (!AreaController.allowUpload(FileEnum.NFF_LOG)) {
            Log.i(TAG, "not allow upload NFF_LOG");
            return;
        }
        if (mIn == null || mOut == null || mContext == null) {
            Log.e(TAG, "null in processGetHivewLog");
            return;
        }
        // wait until the log file has been prepared
        if (mLogCountLatch != null) {
            try {
                // The boolean result is ignored, so after 20 seconds the code goes on whether or
                // not the name was set.
                mLogCountLatch.await(COUNT_WAIT_TIME, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "down latch await error");
            }
        }
        String hiviewLogFileName = "/data/log/remote_debug/fielddetect/" + mLogFileName;
        String encLogName =
                "/data/log/remote_debug/fielddetect/" + "temp_" + mLogFileName;
        // encryptplainWithAes deletes the plaintext after encrypting, so the copy below puts the
        // encrypted bytes under the original name.
        encryptplainWithAes(hiviewLogFileName, encLogName);
        FileUtils.copyFile(encLogName, hiviewLogFileName);
        try {
            Log.i(TAG, "hiviewLog file is not null");
            sendFileToSocket(mIn, mOut, hiviewLogFileName);
        } catch (IOException e) {
            Log.e(TAG, String.format("get hiview log file exceptio ", e.getMessage()));
        } finally {
            // Both files are removed whether or not sending worked, so the log is not kept after
            // this command.
            FieldLogUtils.deleteDirOrFile(new File(encLogName));
            FieldLogUtils.deleteDirOrFile(new File(hiviewLogFileName));
        }
        Log.i(TAG, "NFF log send done");
        // run() sends the same broadcast when the connection drops.
        Intent intent = new Intent("com.hihonor.detectrepair.HIVIEW_LOG_GOT");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Runs AesEncryptionAndDecryption.crypt from plaintextPath to ciphertextPath, then deletes the
     * plaintext whatever crypt did; a failed delete is only logged.
     */
    private void encryptplainWithAes(String plaintextPath, String ciphertextPath) {
        AesEncryptionAndDecryption.crypt(plaintextPath, ciphertextPath);
        File file = new File(plaintextPath);
        if (!file.delete()) {
            Log.e(TAG, "delete file error! path: " + file.getPath());
        }
    }

    /**
     * processGetPhoneInfo
     */
    public void processGetPhoneInfo() {
        // Sets the side detection flag to 6, which processSendConfigFile then keeps, and replies
        // OK followed at once by the getPhoneInfo JSON with no pause.
        Log.i(TAG, "processGetPhoneInfo");

        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetPhoneInfo stream null error");
            return;
        }
        Utils.setSideDetectionFlag(6);
        try {
            saveSocketOkResult("processGetPhoneInfo");
            byte[] sendBytes = getPhoneInfo().getBytes(DEFAULT_ENCODING_TYPE);
            mOut.write(sendBytes);
            mOut.flush();
        } catch (IOException e) {
            Log.e(TAG, "processGetPhoneInfo exception");
        }
    }

    /**
     * getPhoneInfo
     *
     * @return string
     */
    public String getPhoneInfo() {
        // Builds a flat JSON object with model, system version, serial, app version name and code,
        // and repair mode as "true" or "false". On JSONException the keys added so far are still
        // returned, and a null value such as a missing version name leaves its key out.
        JSONObject obj = new JSONObject();
        try {
            obj.put(MODEL, Build.MODEL);
            obj.put(BUILD, DeviceInfo.getSystemVersionEx());
            obj.put(SERIAL_NO, CommonUtils.getPropSn());
            obj.put(VERSION_NAME, getVersionName(mContext));
            obj.put(VERSION_CODE, getVersionCode(mContext));
            obj.put(REPAIR_MODE, String.valueOf(CommonUtils.isRepairMode()));
        } catch (JSONException e) {
            Log.e(TAG, "getPhoneInfo fail");
        }
        String infoParam = obj.toString();
        return infoParam;
    }

    /**
     * getTestMode
     */
    public void processGetTestMode() {
        // Sends OK, then parses one client message as a decimal int and stores it as the test
        // flag. For example "0" lets preDetection run at the next start, while "1" makes it return
        // at once; empty or non-numeric text gets FAIL.
        Log.i(TAG, "processGetTestMode");

        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetTestMode stream null error");
            return;
        }

        saveSocketOkResult("processGetTestMode");
        String testMode = readCmdFromSocket(mIn);
        if (NullUtil.isNull(testMode)) {
            Log.e(TAG, "testMode null.");
            saveSocketFailResult("processGetTestMode");
            return;
        }

        try {
            DetectHelper.setTestFlag(Integer.parseInt(testMode));
            saveSocketOkResult("processGetTestMode");
        } catch (NumberFormatException e) {
            Log.e(TAG, "turn test mode exception");
            saveSocketFailResult("processGetTestMode");
        }
    }

    /**
     * processEsimDataClear
     */
    public void processEsimDataClear() {
        // Sends OK, then starts EsimDataClearProcess and returns without waiting. The listener
        // writes the final OK or FAIL to the shared output stream whenever the process reports its
        // result.
        Log.i(TAG, "processEsimDataClear");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processEsimDataClear stream null error");
            return;
        }
        saveSocketOkResult("processEsimDataClear");
        EsimDataClearListener clearEsimDataListener =
                new EsimDataClearListener() {
                    @Override
                    public void clearSucc() {
                        Log.i(TAG, "esim data clear succ");
                        saveSocketOkResult("processEsimDataClear");
                    }

                    @Override
                    public void clearFail() {
                        Log.i(TAG, "esim data clear fail");
                        saveSocketFailResult("processEsimDataClear");
                    }
                };
        new EsimDataClearProcess().clearData(mContext, clearEsimDataListener);
    }

    /**
     * processSetCameraOtp
     */
    public void processSetCameraOtp() {
        // Sends OK, runs the sized transfer, decodes the bytes as text with the platform default
        // charset and hands it to CamOtpHandler; the final OK or FAIL reflects its boolean result.
        Log.i(TAG, "processSetCameraOtp");

        if (mIn == null || mOut == null) {
            Log.e(TAG, "processSetCameraOtp stream null error");
            return;
        }
        saveSocketOkResult("processSetCameraOtp");
        Optional<byte[]> receiveCameraOtpBytesOptional = receiveBytesFromSocket(mIn, mOut);
        if (!receiveCameraOtpBytesOptional.isPresent()) {
            saveSocketFailResult("processSetCameraOtp");
            return;
        }

        boolean isWriteCameraOtpSucc =
                CamOtpHandler.getInstance()
                        .writeCameraOtpBundle(new String(receiveCameraOtpBytesOptional.get()));
        if (isWriteCameraOtpSucc) {
            saveSocketOkResult("processSetCameraOtp");
        } else {
            saveSocketFailResult("processSetCameraOtp");
        }
    }

    /**
     * Writes the fixed "..OK.." marker and flushes at once so it does not wait in the buffer
     * behind later data; mothodName appears only in the failure log.
     */
    private void saveSocketOkResult(String mothodName) {
        try {
            mOut.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
            mOut.flush();
        } catch (IOException e) {
            Log.e(TAG, mothodName + ":exception");
        }
    }

    /**
     * Same as saveSocketOkResult with the "..FAIL.." marker.
     */
    private void saveSocketFailResult(String mothodName) {
        try {
            mOut.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
            mOut.flush();
        } catch (IOException e) {
            Log.e(TAG, mothodName + ":exception");
        }
    }

    /**
     * getVersionCode
     *
     * @param context context
     * @return string
     */
    public String getVersionCode(Context context) {
        // Returns this package's versionCode as decimal text, or "" for a null context or when the
        // package is not found.
        String versionCode = "";
        if (context == null) {
            return "";
        }
        PackageManager pm = context.getPackageManager();

        try {
            versionCode =
                    String.valueOf(
                            pm.getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "name not found error");
        }
        return versionCode;
    }

    /**
     * getVersionName
     *
     * @param context context
     * @return string
     */
    public String getVersionName(Context context) {
        // Returns this package's versionName, "" for a null context or an unknown package, and
        // null when the package declares no name.
        String versionName = "";
        if (context == null) {
            return "";
        }

        PackageManager pm = context.getPackageManager();
        try {
            versionName = pm.getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "PackageManager.NameNotFoundException ");
        }

        return versionName;
    }

    /**
     * processUnknowCmd
     * @param cmd is cmd String
     */
    private void processUnknowCmd(String cmd) {
        // Answers a DDT^ command that has no entry in mCmdsMap with "..FAIL..", so the client gets
        // a reply; cmd itself is not used.
        try {
            mOut.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
            mOut.flush();
        } catch (IOException e) {
            Log.e(TAG, "process unknown cmd exception");
        }
    }

    /**
     * Drops empty input and text without the "DDT^" prefix silently. Anything else has its
     * four-character prefix removed and is matched exactly, e.g. "DDT^REQ_START_TEST" becomes
     * "REQ_START_TEST" and runs processStartTest by reflection; trailing characters make it
     * unknown.
     */
    private void processCmd(String cmd) {
        if (cmd == null || cmd.length() == 0) {
            return;
        }
        if (!cmd.startsWith("DDT^")) {
            return;
        }
        // Once verified, these two requests get no reply at all.
        if (cmd.contains("REQ_CREATE_CONNECT") || cmd.contains("REQ_CLIENT_VERIFY")) {
            return;
        }
        String command = cmd.substring(4);
        if (mCmdsMap.containsKey(command)) {
            String methord = mCmdsMap.get(command);
            Class thisClass = ThreadReadWriterIoSocket.this.getClass();
            try {
                // An exception thrown inside a handler arrives wrapped as
                // InvocationTargetException and is only logged, so the loop continues and no FAIL
                // is sent.
                Method method = thisClass.getDeclaredMethod(methord);
                method.invoke(this);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "cann't find method in processCmds");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "illegal access exception in processCmds");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Invocation targe exception in processCmds");
            }
        } else {
            processUnknowCmd(command);
        }
    }

    /**
     * Handles one command before verification and returns true when run() must stop. Text is
     * NFKC-normalized first, so full-width letters match the plain names. Connect keeps the loop
     * going, verify ends it unless it succeeded, and anything else gets "..FAIL.. need verify" and
     * ends the connection.
     */
    private boolean processCmdNotVerifyed(String cmd) {
        boolean shouldBreak = false;
        try {
            String normal = Normalizer.normalize(cmd, Normalizer.Form.NFKC);
            if (normal.contains("REQ_CREATE_CONNECT")) {
                processCreateConnection();
            } else if (normal.contains("REQ_CLIENT_VERIFY")) {
                processVerify();
                if (mIsVerifyed == false) {
                    // verification failed, stop handling further commands
                    shouldBreak = true;
                }
            } else {
                // Any unverified request other than connect or verify ends the connection after
                // this reply.
                mOut.write("..FAIL.. need verify".getBytes(DEFAULT_ENCODING_TYPE));
                mOut.flush();
                shouldBreak = true;
            }
        } catch (IOException e) {
            Log.e(TAG, "Connect abort1!");
            shouldBreak = true;
        }
        return shouldBreak;
    }

    /**
     * Sets the IO thread flag, probes the link with urgent data, then does a single read; it
     * returns "" without reading when the socket is null or not connected.
     */
    private String getCommandFromPc() throws IOException {
        String cmd;
        if ((mSocket != null) && (mSocket.isConnected())) {
            // run() checks this flag before each command, so setting it here keeps the loop going
            // while commands arrive.
            ConnectManagerService.setIoThreadFlag(true);
            mSocket.sendUrgentData(UGT_DATA);
        } else {
            Log.i(TAG, "Socket disconnected");
            return "";
        }
        cmd = readCmdFromSocket(mIn);
        Log.i(TAG, "receiver command :" + cmd);
        return cmd;
    }

    /**
     * Main loop: each pass checks the socket and streams, reads one command and sends it to the
     * unverified or verified path. It ends when the IO flag is false, when an unverified step asks
     * to stop, or on IOException from getCommandFromPc, which also marks detection interrupted and
     * broadcasts HIVIEW_LOG_GOT. Every exit cancels the timer; the early returns skip closing the
     * streams and socket.
     */
    @Override
    public void run() {
        Log.i(TAG, "a client has connected to server!");
        ApkUtil.setIsConnectUsb(true);
        while (ConnectManagerService.isIoThreadFlag()) {
            boolean shouldBreak = false;
            if ((mSocket == null) || (!mSocket.isConnected())) {
                mTimer.cancel();
                return;
            }
            if ((mIn == null || mOut == null)) {
                mTimer.cancel();
                return;
            }

            try {
                String cmd = getCommandFromPc();
                // Until verification succeeds, only connect and verify are handled; after that
                // every input goes through the command map.
                if (mIsVerifyed == false) {
                    shouldBreak = processCmdNotVerifyed(cmd);
                } else {
                    processCmd(cmd);
                }
                if (shouldBreak) {
                    Log.i(TAG, "processCmdNotVerifyed break!");
                }
                if (shouldBreak) {
                    break;
                }
            } catch (IOException e) {
                Log.e(TAG, "Connect abort!");
                // Recording the interruption lets createDetectLogFile delete the stale log at the
                // next start.
                CommonUtils.setDetectInterupt(mContext, true);
                Intent intent = new Intent("com.hihonor.detectrepair.HIVIEW_LOG_GOT");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                break;
            }
        }
        mTimer.cancel();
        try {
            // close the streams and the socket
            mIn.close();
            mOut.close();
            mSocket.close();
        } catch (IOException e) {
            Log.e(TAG, "close socket exception");
        }
    }

    /**
     * readFileForSocket 读文件
     *
     * @param file 文件
     * @return byte
     */
    public Optional<byte[]> readFileForSocket(File file) {
        // Reads the whole file into an array sized by file.length(); a file that cannot be opened,
        // or a read error, gives empty. The loop stops at end of stream or once the array is full,
        // because a read of zero remaining bytes returns 0.
        if (file == null) {
            return Optional.empty();
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file can not find");
        }

        if (inputStream == null) {
            return Optional.empty();
        }
        byte[] data;
        try {
            // Example: a 5000-byte file gets a 5000-byte array, and each read fills it from offset
            // len until len reaches 5000. If the file shrank after length() was taken, the tail
            // stays zero.
            data = new byte[(int) file.length()];
            int len = 0;
            int result = 0;
            while (result != -1) {
                result = inputStream.read(data, len, data.length - len);

                if (result > 0) {
                    len = len + result;
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            return Optional.empty();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException");
            }
        }
        return Optional.ofNullable(data);
    }

    /**
     * receiveBytesFromSocket 从socket读字节
     *
     * @param pcInputStream  输入流
     * @param localOutStream 输出流
     * @return byte
     */
    public Optional<byte[]> receiveBytesFromSocket(
            InputStream pcInputStream, OutputStream localOutStream) {
        // Receiver side of a sized transfer: reads the size as decimal text, answers FAIL for
        // non-numeric or negative sizes and OK otherwise, then reads exactly that many bytes. A
        // short stream or an IOException gives empty, and the caller sends its own final OK or
        // FAIL.
        byte[] dataBytes = null;
        if (localOutStream == null || pcInputStream == null) {
            return Optional.empty();
        }
        try {
            String sizeStr = readCmdFromSocket(pcInputStream);
            int length;
            try {
                length = Integer.parseInt(sizeStr);
            } catch (NumberFormatException e) {
                Log.e(TAG, String.format( "NumberFormatException: %s", e.getMessage()));
                localOutStream.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
                localOutStream.flush();
                return Optional.empty();
            }
            if (length < 0) {
                Log.e(TAG, "invalid data size: " + length);
                localOutStream.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
                localOutStream.flush();
                return Optional.empty();
            }
            localOutStream.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
            localOutStream.flush();

            // The initial capacity is capped at 2048, so a large stated size does not allocate its
            // full length up front; the stream grows as data arrives.
            ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(length, MAX_BUFFER_BYTES));
            byte[] buffer = new byte[MAX_BUFFER_BYTES];
            int bytesRead = 0;
            while (bytesRead < length) {
                // Trace for length 5000: requests are at most 2048, 2048, then 904 bytes, so
                // nothing past the stated size is consumed from the stream.
                int nBytes = pcInputStream.read(buffer, 0, Math.min(buffer.length, length - bytesRead));
                if (nBytes <= 0) {
                    break;
                }
                received.write(buffer, 0, nBytes);
                bytesRead += nBytes;
            }
            // A short transfer returns empty without a marker here, and each caller then sends
            // FAIL. A stated size of 0 returns an empty array rather than an empty Optional.
            if (bytesRead != length) {
                return Optional.empty();
            }
            dataBytes = received.toByteArray();
            Log.i(TAG, "read file size=" + dataBytes.length);
        } catch (IOException e) {
            Log.e(TAG, "receiveFileFromSocket error");
        }
        return Optional.ofNullable(dataBytes);
    }

    /**
     * sendBytesToSocket 发送字节到socket
     *
     * @param pcInputStream 输入流
     * @param localOutStream 输出流
     * @param fileBytes  文件字节
     * @return boolean
     */
    public boolean sendBytesToSocket(
            @NonNull InputStream pcInputStream, OutputStream localOutStream, byte[] fileBytes) {
        // Sender side: waits for the peer's "..OK..", sends the size as decimal text, waits for
        // OK, sends the bytes, then waits for a last OK. Any other reply or an IOException returns
        // false; null bytes or a null output stream return false before anything is read.
        if (fileBytes == null || localOutStream == null) {
            return false;
        }
        try {
            String check = readCmdFromSocket(pcInputStream);
            if (!"..OK..".equals(check)) {
                Log.i(TAG, concatErrorInfo("sendBytesToSocket#1", null, check));
                return false;
            }
            int size = fileBytes.length;
            localOutStream.write(String.valueOf(size).getBytes(DEFAULT_ENCODING_TYPE));
            localOutStream.flush();
            check = readCmdFromSocket(pcInputStream);
            if (!"..OK..".equals(check)) {
                Log.i(TAG, concatErrorInfo("sendBytesToSocket#2", null, check));
                return false;
            }
            localOutStream.write(fileBytes);
            localOutStream.flush();
            check = readCmdFromSocket(pcInputStream);
            if (!"..OK..".equals(check)) {
                Log.i(TAG, concatErrorInfo("sendBytesToSocket#3", null, check));
                return false;
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, Thread.currentThread().getName() + "---->receiveFileFromSocket error. IOException");
            return false;
        }
    }

    /**
     * sendFileToSocket  发送文件
     *
     * @param pcInputStream 输入流
     * @param localOutStream   输出流
     * @param fileName 文件名
     */
    private void sendFileToSocket(BufferedInputStream pcInputStream, BufferedOutputStream localOutStream, String fileName) throws IOException {
        // Named-file exchange: FAIL for an empty name or an unreadable file; otherwise OK, wait
        // for the peer's OK, send the bare file name (for a/b/report.zip that is "report.zip"),
        // run sendBytesToSocket, then a closing OK or FAIL. If the peer's first reply is not OK,
        // it returns without a closing marker.
        if (TextUtils.isEmpty(fileName)) {
            localOutStream.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
            localOutStream.flush();
            Log.e(TAG, "sendFileToSocket   fileFullName is Empty");
            return;
        }
        File file = new File(fileName);
        // Reading happens before the exists check, so a missing file simply yields empty here and
        // gets the same FAIL as an unreadable one.
        byte[] fileBytes = readFileForSocket(file).orElse(null);
        if (!file.exists() || fileBytes == null) {
            localOutStream.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
            localOutStream.flush();
            Log.e(TAG, String.format("file:%s, is empty or fileBytes is null", fileName));
            return;
        }
        localOutStream.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
        localOutStream.flush();
        String check = readCmdFromSocket(pcInputStream);
        if (!"..OK..".equals(check)) {
            Log.e(TAG, concatErrorInfo("sendFileToSocket", fileName, check));
            return;
        }
        localOutStream.write(file.getName().getBytes(DEFAULT_ENCODING_TYPE));
        localOutStream.flush();
        if (sendBytesToSocket(pcInputStream, localOutStream, fileBytes)) {
            localOutStream.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
            localOutStream.flush();
        } else {
            localOutStream.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
            localOutStream.flush();
        }
        // The USB encryption file is deleted once the transfer has run, whether it succeeded or
        // not.
        if (fileName.equals(FieldLogFilePath.getInstance().getUsbEncryptionFile())) {
            FieldLogUtils.deleteDirOrFile(new File(fileName));
        }
    }

    /**
     * Builds the log text for an unexpected reply; a null fileName gives an empty file part.
     */
    @NonNull
    private String concatErrorInfo(String markStrition, String fileName, String check) {
        String fileMark = fileName == null ? "" : String.format(",file Name:%s;", fileName);
        return String.format("when %s sendFileToSocket read cmd From Socket is Not (%s)! cmd is (%s) %s;",
                "..OK..", markStrition, check, fileMark);
    }

    /**
     * readCmdFromSocket 从socket读取命令
     *
     * @param inputStream 输入流
     * @return string
     */
    public String readCmdFromSocket(InputStream inputStream) {
        // Does one read of up to 2048 bytes and decodes what arrived as UTF-8; a message is
        // whatever a single read returns. A null stream, end of stream or an IOException all
        // return "", so callers cannot tell them from an empty message.
        byte[] dataBytes = new byte[MAX_BUFFER_BYTES];
        String strData = "";
        if (inputStream == null) {
            Log.e(TAG, "InputStream is null");
            return strData;
        }
        try {
            int length = inputStream.read(dataBytes, 0, dataBytes.length);
            if (length >= 0) {
                strData = new String(dataBytes, 0, length, DEFAULT_ENCODING_TYPE);
                if (TextUtils.isEmpty(strData)) {
                    Log.e(TAG, "cmd is empty");
                }
            } else {
                Log.i(TAG, "end inputStream");
            }
        } catch (IOException e) {
            Log.e(TAG, "readFromSocket Exception");
        }
        return strData;
    }

    /**
     * Returns eight decimal digits from SecureRandom, e.g. "03917254"; leading zeros are kept
     * because the digits are joined as text, not built as a number.
     */
    private static String getNonce() {
        SecureRandom random = new SecureRandom();
        return IntStream.generate(() -> random.nextInt(LENGTH_TEN))
                .limit(VALID_CODE_LENGTH)
                .mapToObj(String::valueOf)
                .collect(Collectors.joining());
    }

    /**
     * Decodes the embedded Base64 key into an RSA public key, then checks that signature, Base64
     * text, is a SHA256withRSA signature of data. Null or empty data or a null signature returns
     * false at once; malformed Base64 and every caught crypto exception also give false, so only a
     * matching signature returns true.
     */
    private boolean verify(byte[] data, String signature) {
        boolean isVerifySuccess = false;
        if (data == null || data.length == 0 || signature == null) {
            Log.e(TAG, "verify Input invalid!");
            return false;
        }
        try {
            byte[] pubKeyByte = Base64.decode(SIGN_PUBLIC_KEY, Base64.NO_WRAP);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKeyByte);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            // check the signature
            Signature verifySignature = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifySignature.initVerify(publicKey);
            verifySignature.update(data);
            isVerifySuccess = verifySignature.verify(Base64.decode(signature, Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "verify IllegalArgumentException");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "verify NoSuchAlgorithmException");
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "verify InvalidKeySpecException");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "verify InvalidKeyException");
        } catch (SignatureException e) {
            Log.e(TAG, "verify SignatureException");
        }
        return isVerifySuccess;
    }

    /**
     * isAppOnForeground
     *
     * @param appProcesses running app processes
     * @return true if this app's process is in the foreground
     */
    public boolean isAppOnForeground(List<ActivityManager.RunningAppProcessInfo> appProcesses) {
        // Finds the first process whose name equals this app's package name and reports whether
        // its importance is IMPORTANCE_FOREGROUND. It returns false for a null list or when no
        // process has that name; processes of the app with other names, such as "pkg:remote", are
        // not considered.
        if (appProcesses == null) {
            return false;
        }
        String packageName = mContext.getApplicationContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                return appProcess.importance
                        == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Returns true if any foreground process's name is in mAllLaunchers, and false while
     * mAllLaunchers is null. Matching is on process name, so a launcher whose process name differs
     * from its package name is not found.
     */
    private boolean isLauncherRunnig(
            List<ActivityManager.RunningAppProcessInfo> appProcesses) {
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (mAllLaunchers != null && mAllLaunchers.contains(appProcess.processName)) {
                    Log.i(TAG, "LauncherRunnig " + appProcess.processName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Queries activities for ACTION_MAIN with CATEGORY_HOME and keeps the package names that
     * contain the lowercase text "launcher"; a home app whose package lacks that text is never
     * treated as a launcher by the timer. An empty query result gives an empty list.
     */
    private List<String> getAllTheLauncher() {
        List<String> result = new ArrayList<>(128);
        PackageManager packageManager = mContext.getPackageManager();
        // home screen activities are the launchers
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        if (NullUtil.isNull(resolveInfos)) {
            return result;
        }
        for (ResolveInfo info : resolveInfos) {
            String packageName = info.activityInfo.packageName;
            if (packageName.contains("launcher")) {
                result.add(packageName);
            }
        }
        return result;
    }
}
