/*
 * Runs the remote-diagnosis log feedback screen. Depending on the launch intent, it turns on a
 * diagnostic log switch, then shows a form for remark text, up to three media attachments and up
 * to three app packages. LogCollectManager captures a log zip, which is uploaded at once or
 * deferred until Wi-Fi, and each stage is reported to a bound ConnectionService. Screen changes
 * run on mHandler, a FeedbackLogHandler on the creating thread's looper, while capture, upload,
 * remote-debug and file calls are posted as MSG_* messages to mTaskHandler on its own
 * HandlerThread. Collector callbacks arrive on binder threads and post back to those handlers, and
 * the threads share plain fields such as mPathString, mFileString, mUploadType, mCount and the
 * attachment arrays. initializeThread must run before initView, because initView can post to
 * mTaskHandler straight away.
 */
package com.hihonor.detectrepair.remotediagnosis.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.hihonor.android.lcagent.client.ICaptureLogCallback;
import com.hihonor.android.lcagent.client.IUploadLogCallback;
import com.hihonor.android.lcagent.client.LogCollectManager;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.detectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.hihonor.detectrepair.commonlibrary.logcollection.remotelog.RemoteLogProcesser;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.detectrepair.commonlibrary.utils.HiLogUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonbase.utils.PhoneInfoUtils;
import com.hihonor.detectrepair.commonlibrary.utils.control.AreaController;
import com.hihonor.detectrepair.remotediagnosis.R;
import com.hihonor.detectrepair.remotediagnosis.been.HistoricalLogInfo;
import com.hihonor.detectrepair.remotediagnosis.utils.FeedbackLogUtils;
import com.hihonor.detectrepair.remotediagnosis.utils.ZipFileUtil;
import com.hihonor.detectrepair.remotediagnosis.view.RollingView;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requires API level 26 (Android O), which provides the java.time classes recordLogState uses to
 * format its timestamp.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class FeedbackLogActivity extends RemoteBaseActivity {
    /**
     * tag for log info.
     */
    private static final String TAG = "FeedbackLogActivity";

    /**
     * Package the shared WIFI_SETTINGS intent is pinned to before onClick launches it for button3.
     */
    private static final String COM_ANDROID_SETTINGS = "com.android.settings";

    // transfer upload system log condition
    private static final int FEED_BACK_LOG_SUCCESS = 0;
    /**
     * Result codes sent as "result" by uploadRestLogState: 1 uploaded, 0 failed, 2 waiting for
     * Wi-Fi. FEED_BACK_LOG_SUCCESS (0) and this constant (1) also serve as array indexes 0 and 1
     * in checkDetectDoingView.
     */
    private static final int FEED_BACK_LOG_SUCCESS_WEB = 1;
    private static final int FEED_BACK_LOG_FAIL_WEB = 0;
    private static final int FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB = 2;

    /**
     * Values reported by uploadFeedbackLogType for the route the user chose: 1 wait for Wi-Fi, 2
     * send on mobile data now, 3 already on Wi-Fi and sending now.
     */
    private static final int LOG_FEED_BACK_TYPE_UTIL_WIFI = 1;
    private static final int LOG_FEED_BACK_TYPE_MOBILE_DATA_NOW = 2;
    private static final int LOG_FEED_BACK_TYPE_WIFI_NOW = 3;

    // Hiview callback error code
    private static final int CAPTURE_LOG_SUCCESS = 0;
    /**
     * Passed to transitionWebCode as the collector error when a callback reports bad parameters or
     * a failed upload, since no numeric code is at hand in those places.
     */
    private static final int CAPTURE_LOG_FAIL = -1;

    // Basic unit conversion and computing parameters
    private static final int BYTE_TO_MB = 20;
    /**
     * Shift widths for size conversion. x >> 10 divides kilobytes by 1024, and BYTE_TO_MB above
     * (20) divides bytes by 1,048,576; for example, 5,242,880 bytes >> 20 = 5 MB. Both round down,
     * so anything under 1 MB becomes 0.
     */
    private static final int KB_TO_MB = 10;
    /**
     * Type reported by Utils.getNetType when no known network type applies. showUploadLog groups
     * it with Wi-Fi, so it never leads to the mobile-data dialog.
     */
    private static final int INVALID_NET_TYPE = -1;

    // Upload log status
    private static final int CAPTURE_LOG_SUCCESS_WEB = 1;
    private static final int CAPTURE_LOG_FAIL_WEB_CODE = 0;
    /**
     * Reason reported when the CAPTURE_BEYONDTIME watchdog fires before the capture callback has
     * arrived.
     */
    private static final int CAPTURE_LOG_FAIL_TIME_OUT_CODE = 152;
    /**
     * mHandler id that reports the capture status one second after a failed capture request. It
     * has the same value as MSG_UPLOAD_RESTLOG, but that id goes to mTaskHandler, so the two never
     * share a queue.
     */
    private static final int CAPTURE_LOG_STATUS_UPLOAD = 20;

    // delay before uploading the capture log status
    private static final int DELAY_MILLIS_ONE_THOUSAND = 1000;

    // Definition for generate log remark file
    private static final int MIN_SIZE_TO_LOAD = 1;
    /**
     * Field separator in history records ("name#size#state#date") and in the "uploadHis" extra
     * ("name#size").
     */
    private static final String REAGEX_SPLIT = "#";
    /**
     * JSON key of each log category's id; also the preference key under which the comma-joined ids
     * are stored.
     */
    private static final String FIELD = "field";

    // Jason parameters
    private static final String KEY_JSON = "JSON";

    /**
     * Minutes per hour. The switch timeout and the remaining time are minute counts divided by
     * this, e.g. 1440 / 60 = 24 hours.
     */
    private static final int ONE_HOUR = 60;
    /**
     * A single static Intent shared by every instance of the activity; onClick sets its extra and
     * package again before each launch.
     */
    private static final Intent WIFI_SETTINGS = new Intent(Settings.ACTION_WIRELESS_SETTINGS);

    /**
     * State words written into history records and into the rest-log entries of mFileNames.
     */
    private static final String FEEDBACK_LOG_SUCCESS = "success";
    private static final String FEEDBACK_LOG_FAIL = "fail";
    private static final String FEEDBACK_LOG_PENDING = "pending";

    /**
     * File name of the wrapper zip built by badZipFileAddAttachment when the captured zip cannot
     * be unpacked.
     */
    private static final String BAD_LOGFILE_BACK = "back.zip";

    /**
     * JSON key whose value is a string holding a JSON array of log categories.
     */
    private static final String EXTRA = "extra";
    private static final String LOCAL_CLOSE_FEEDBACK = "closewithoutnet";

    // key of the task id in shared preferences
    private static final String LOCAL_ID = "transactionId";
    /**
     * Boolean extra put on the Wi-Fi settings intent.
     */
    private static final String USE_MAGIC_UI = "use_magic_ui";
    /**
     * Preference key stored as true when the filtered JSON text contains "rogue_app"; initView
     * reads it to decide whether to show the app picker.
     */
    private static final String ROGUE_APP = "rogue_app";
    /**
     * Slots of mPatchFilePaths holding the source paths of the selected apps. Slots 0 to 2 hold
     * media files and slot 3 the remark file.
     */
    private static final int SELECT_APP_INDEX_ONE = 4;
    private static final int SELECT_APP_INDEX_TWO = 5;

    private static final int SELECT_APP_INDEX_THREE = 6;
    /**
     * Side in pixels of the close badge drawn on app icons; half of it sticks out above and to the
     * right of the icon.
     */
    private static final int SELECT_APP_CLOSE_ICON_WIDTH = 56;

    // historical log record
    private static final String USER_HISTORICAL_LOG_FILE = "historicallogfile.txt";
    /**
     * Relative directory and file name to which recordLogState appends one line per feedback
     * result.
     */
    private static final String USER_HISTORICAL_LOG_DIR = "log/detectrepair/";

    // handler messages
    private static final int UPLOAD_BEYONGDTIME = 8;
    /**
     * mHandler ids handled in FeedbackLogHandler: 7 shows the task time, 8 (above) is the upload
     * watchdog, 9 checks the network and 10 shows the wait-for-Wi-Fi view.
     */
    private static final int OBTAIN_TASK_TIME = 7;
    private static final int FEEDBACK_WAIT_WIFI_UPLOADLOG = 10;
    private static final int FEEDBACK_NO_NET_NOTICE = 9;

    // switch dialog
    private static final int DIALOG_FIRST_ITEMID = 0;
    /**
     * Values of mSingleChoiceId: 0 is the Wi-Fi row of the network dialog and 1 the mobile-data
     * row.
     */
    private static final int DIALOG_SECOND_ITEMID = 1;

    /**
     * mHandler id that starts doOpenSwitch; FeedbackLogHandler hands it on to dealHandleItem
     * through its default branch.
     */
    private static final int OPEN_LOGSWITCH_INIT = 1;

    // OPEN SWITCH failed reason
    private static final int OPEN_LOGSWITCH_FAIL = -2;

    // OPEN SWITCH success callback value
    private static final int OPEN_LOGSWITCH_SUCCESS = 2;

    // open switch result reported to the server
    private static final int OPEN_SWITCH_RESULT_ID_INIT = -1;
    /**
     * Status values for notifyOpenSwitch. Any status other than SUCC or BETA_PHONE is sent as
     * FAIL_FOR_UPLOAD.
     */
    private static final int OPEN_SWITCH_RESULT_SUCC = 0;
    private static final int OPEN_SWITCH_RESULT_FAIL_FOR_UPLOAD = 1;
    private static final int OPEN_SWITCH_RESULT_BETA_PHONE = -10;

    // situation of this page
    private static final int STATE_OPEN_LOG = 1;
    /**
     * Values of mSituation: opening the switch, or the feedback form.
     */
    private static final int STATE_FEEDBACK = 2;

    /**
     * Speed argument passed to mCircleView.updateScore on each roller tick.
     */
    private static final int PROGRESS_SPEEK = 2;
    /**
     * Preference keys read by updateTaskTime: the time the switch was opened, as yyyyMMddHHmmss,
     * and its timeout in minutes.
     */
    private static final String OPEN_LOG_SWITCH_TIME = "open_log_switch_time";
    private static final String TIME_OUT = "time_out";
    private static final String STRING_COMMA = ",";
    /**
     * Minute-precision timestamp pattern used at the end of each history record.
     */
    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";

    // duration of the progress animation
    private static final int DIATEST_PROGRESS = 35000;

    // Arrays length
    private static final int ATTACHMENT_PICTURE_SIZE = 3;

    /**
     * Capacity of small maps and lists, and the fewest "#"-separated parts the "uploadHis" extra
     * must have.
     */
    private static final int INITIAL_CAPACITY = 2;

    // number of attachment path slots
    private static final int PATH_SIZE = 7;
    /**
     * Capacity of the list of view groups whose margins are recomputed on configuration changes.
     */
    private static final int LIST_SIZE = 10;

    // OPTA/OPTB system properties
    private static final String OPTA_PROPERTIES_EX = "msc.config.opta";
    /**
     * System properties compared by isRussianVersion; both must equal the constants that follow.
     */
    private static final String OPTB_PROPERTIES_EX = "msc.config.optb";
    private static final String OPTA_RUSSIAN = "10";
    private static final String OPTB_RUSSIAN = "643";
    /**
     * Content provider queried with ContentResolver.call for whether a bundle must be installed
     * and how large it is; the next keys name the call methods and reply fields.
     */
    private static final String DOWNLOAD_HIVIEWTUNNEL_URI = "content://com.hihonor.hiview.ue.InterActionProvider";
    private static final String PARA_HIVIEWTUNNEL_BUNDLE = "isNeedInstallBundleApk";
    private static final String PARA_HIVIEWTUNNEL_SIZE = "getBundleFeatureSize";
    private static final String HIVIEWTUNNEL_SIZE = "BUNDLE_FEATURE_SIZE";
    private static final String IS_NEED_INSTALL_HIVIEWTUNNEL = "IS_NEED_INSTALL";
    private static final int CMD_STRING_BUFFER_DEFAULT_SIZE = 50;
    private static final int TEXT_STRING_BUFFER_DEFAULT_SIZE = 500;
    /**
     * Cancel result kept when mLogCollectManager is null, so the logged value is always defined.
     */
    private static final int CLOSE_FEEDBACK = -3;
    private static final int FEEDBACK_FAIL = -5;
    private static final int CLOSE_REMOTE_DEBUG = 23;
    private static final int FEEDBACK_SUCCESS = 5;
    private static final int STOP_ANIMATION = 12;
    private static final String STRING_SPACE = " ";
    private static final String STRING_EMPTY = "";
    private static final String APP_CATEGORY = "907";
    /**
     * Remark file put into attachment slot 3 by addAttachmentFile; the path is relative, with no
     * leading slash.
     */
    private static final String USER_REMARK_FILE = "data/log/note.txt";
    /**
     * Directory of captured zips. It is emptied before each capture and scanned by getRestLogs for
     * other zips to upload.
     */
    private static final String UPLOAD_FILE_PATH = "/data/log/remote_debug/captlogs";
    /**
     * Folder under mContextPath that addAttachmentFile zips back into the log when the viewer was
     * used; it is deleted after each capture and after that zipping.
     */
    private static final String LOG_TEMP = "logtemp";
    private static final int UNIT_SIXTY = 60;
    private static final int FEEDBACK_CAPTURELOG = 3;
    /**
     * mHandler ids: 3 starts a capture, 11 shows the feedback form, and 4 starts an upload, with
     * the zip size in MB carried as msg.obj.
     */
    private static final int FEEDBACK_INIT = 11;
    private static final int FEEDBACK_UPLOADLOG = 4;
    /**
     * Type number Utils.getNetType gives for Wi-Fi.
     */
    private static final int TYPE_WIFI = 1;
    /**
     * Extras that pass the captured zip's folder and file name to LogViewActivity.
     */
    private static final String LOG_PATH = "logPath";
    private static final String LOG_NAME = "logName";

    // message param
    private static final int MSG_ADD_ATTACHMENT = 15;
    /**
     * mTaskHandler ids; TaskHandler handles all of them on the worker thread.
     */
    private static final int MSG_CAPTURELOG = 16;
    private static final int MSG_UPLOADLOG = 17;
    private static final int MSG_OPEN_LOGSWITCH = 18;
    private static final int MSG_WRITE_FILE = 19;
    private static final int MSG_UPLOAD_RESTLOG = 20;

    // attachment
    private static final long ATTACHMENT_SIZE = 200 * 1024 * 1024L;
    private static final int ATTACHMENT_TEXT = 3;
    /**
     * Limit in MB shown by the over-size dialog; it matches ATTACHMENT_SIZE, 200 × 1024 × 1024 =
     * 209,715,200 bytes.
     */
    private static final int ATTACHMENT_MAX_SIZE_FILE_MB = 200;
    /**
     * Values of mUploadType, passed to uploadLogFile: 1 uploads now, 2 waits for Wi-Fi.
     */
    private static final int UPLOAD_NOW = 1;
    private static final int UPLOAD_UTIL_WIFI = 2;
    /**
     * Maximum remark length in characters, enforced by mTextWatch.
     */
    private static final int USER_REMARK_TEXT_MAX = 500;

    /**
     * MIME type of the addAttachment picker, which lets the user pick any file type.
     */
    private static final String SLASH_AND_ASTERISK = "*/*";

    /**
     * Stage arguments given to FeedbackLogUtils.transitionWebCode when collector results are
     * turned into server reason codes.
     */
    private static final int TRANSITION_CODE_TYPE_OPEN_LOG = 4;
    private static final int TRANSITION_CODE_TYPE_CAPTURE_LOG = 5;
    private static final int TRANSITION_CODE_TYPE_UPLOAD_LOG = 7;

    /**
     * Reason reported when the upload watchdog fires before the upload callback.
     */
    private static final int LOG_FEED_BACK_FAIL_TIME_OUT = 175;

    /**
     * mHandler id of the capture watchdog, posted 300,000 ms (5 minutes) after a capture request
     * is accepted.
     */
    private static final int CAPTURE_BEYONDTIME = 6;

    /**
     * Placeholder for status and reason fields before any result is known.
     */
    private static final int HI_VIEW_ERROR_CODE_UNKNOWN = -1;
    /**
     * mTaskHandler id that re-uploads the log named in the "uploadHis" extra.
     */
    private static final int UPLOAD_HISTORY_LOG = 32;

    /**
     * Folder and file name of the captured zip, set by the capture callback or, for file name
     * only, by the "uploadHis" extra; most code joins them by plain concatenation.
     */
    private String mPathString = null;
    private String mFileString = null;
    private Context mFeedbackContext = null;
    /**
     * True when the launch bundle has OPEN set; the log switch is then opened before any feedback
     * starts.
     */
    private boolean mIsNeedOpenSwitch = false;
    private boolean mIsHistoryLog = false;
    /**
     * Task JSON from the launch bundle, after filterLogCategory has removed categories not allowed
     * in this area.
     */
    private String mJsonString = null;
    /**
     * Local binder of ConnectionService. It is null until connected and after a disconnect, and
     * every server report is skipped while it is null.
     */
    private ConnectionService.ServerConnector mServerService = null;

    // Determine whether to re-Feedback
    private boolean mIsRetry = false;
    /**
     * Set when a check found no network. retryFeedback and onDetectNoNet branch on it.
     */
    private boolean mIsWithoutNet = false;

    // STATE_OPEN_LOG or STATE_FEEDBACK
    private int mSituation = 2;
    /**
     * Hours and minutes of the task time, filled by hasTaskTime.
     */
    private int mHour = 0;
    private int mMin = 0;

    // Only for fault returned by the judge attachment to avoid duplication
    private boolean mIsAddAttachment = false;

    // Background feedback does not turn off cancel feedback
    private boolean mIsProcessing = false;

    /**
     * Set when the form or the capture screen is shown; updateTaskTime writes the notice only
     * while it is true.
     */
    private boolean mIsInit = false;

    // feedback preferences
    private SharedPreferences mShare;

    // Judge is Feedback for APP
    private boolean mIsAppCategory = false;

    // Record the logSwitch Open in background
    private int mOpenSwitchResult = OPEN_SWITCH_RESULT_ID_INIT;

    // 0 is upload until wifi, 1 is upload with mobile data
    private int mSingleChoiceId = DIALOG_FIRST_ITEMID;

    // Do not upload the initial value of any prompt
    private int mLogSwitchOpenFailReason = HI_VIEW_ERROR_CODE_UNKNOWN;
    // Upload capture log success or fail
    private int mLogCaptureStatus = HI_VIEW_ERROR_CODE_UNKNOWN;
    // user selected log type
    private int mLogFeedBackType = LOG_FEED_BACK_TYPE_UTIL_WIFI;
    // Reason for upload feedback capture log failure
    private int mLogCaptureFailReason = HI_VIEW_ERROR_CODE_UNKNOWN;

    // Records whether feedback is success and reports the status code to the server
    private int mLogFeedBackStatus = FEED_BACK_LOG_SUCCESS_WEB;
    /**
     * Reason sent together with mLogFeedBackStatus by uploadLogState.
     */
    private int mLogFeedBackFailReason = FEED_BACK_LOG_FAIL_WEB;

    // task id
    private String mTransactionId = null;

    // log upload type
    private int mUploadType = UPLOAD_UTIL_WIFI;
    /**
     * Set by the upload callback; showUploadTimeOutView checks it, so a watchdog firing after the
     * callback does nothing.
     */
    private boolean mIsUploadCompleteCallback = false;
    /**
     * Set by the capture callback; doCaptureLogTimeOut checks it in the same way.
     */
    private boolean mIsCaptureCompleteCallback = false;
    /**
     * Which attachment slots hold a file. Slots fill from the front, and deleteAttachment keeps
     * them packed.
     */
    private boolean mIsAttachmentOneFill = false;
    private boolean mIsAttachmentTwoFill = false;
    private boolean mIsAttachmentThreeFill = false;
    /**
     * Chooses what the bottom buttons do: true means exit and more services, false means history
     * and submit.
     */
    private boolean mIsFeedbackSuccess = false;
    /**
     * Set once finishAndRemoveTask has unbound the service, so onDestroy does not unbind a second
     * time.
     */
    private boolean mIsServerConRelease = false;
    /**
     * Set when the upload watchdog has already shown the wait view. The next upload callback
     * clears it and returns without acting.
     */
    private boolean mIsFeedbackTimeOut = false;
    private boolean mIsFail = false;
    /**
     * Blocks a second log-viewer launch while startSecurityActivity is still running.
     */
    private boolean mIsTextClick = false;
    /**
     * App data directory plus "/files"; the LOG_TEMP folder lives under it.
     */
    private String mContextPath;
    /**
     * Set when the log viewer was opened; addAttachmentFile then rebuilds the zip from the
     * LOG_TEMP folder and clears it.
     */
    private boolean mIsViewLog = false;
    /**
     * Lets showSelectWifiView write its pending history record only once per activity.
     */
    private boolean mIsRecordWifiUpload = false;
    /**
     * Set when the user agreed in the install dialog. While false, a Wi-Fi upload asks again
     * first.
     */
    private boolean mIsAgreeInstallInWifi = false;
    /**
     * Single thread, so history-file writes run one at a time in the order they are requested.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Index into mFileNames of the rest log being uploaded; every rest-log callback reads and
     * advances this shared value.
     */
    private int mCount;

    /**
     * Formatted sizes of the captured zip and of the zip as uploaded; recordLogState picks one of
     * them.
     */
    private String mCaptSize;
    private String mUploadFileSize;
    /**
     * Handler on mHandlerThread for the blocking work, created by initializeThread.
     */
    private Handler mTaskHandler;
    private List<ViewGroup> mMarginsUpdateGroupViewList = new ArrayList<>(LIST_SIZE);
    /**
     * Handler for screen updates, built with the activity object, so it exists before onCreate.
     */
    private Handler mHandler = new FeedbackLogHandler(this);
    /**
     * Client for capture, upload and cancel calls; it stays null in repair mode.
     */
    private LogCollectManager mLogCollectManager;
    private HandlerThread mHandlerThread;
    /**
     * Seven path slots handed on with the log: 0 to 2 media files, 3 the remark file, 4 to 6 app
     * source paths.
     */
    private String[] mPatchFilePaths;
    private AlertDialog mCloseDialog;
    private AlertDialog mCancelDialog;
    private AlertDialog mNetworkDialog;
    private AlertDialog mHiviewTunnelDialog;
    private CheckedTextView mWifiCheckedTextView;
    private CheckedTextView mDataCheckedTextView;
    /**
     * Other zips found by getRestLogs, at most PATH_SIZE (7), each with its upload state.
     */
    private List<HistoricalLogInfo> mFileNames = new ArrayList<>(PATH_SIZE);
    /**
     * One upload callback per entry of mFileNames, rebuilt by uploadRestLogs.
     */
    private List<IUploadLogCallback.Stub> mCallbacks = new ArrayList<>(PATH_SIZE);
    private AlertDialog mFileSizeGtDialog;
    /**
     * Thumbnails for attachment slots 0 to 2, kept in step with mPatchFilePaths[0..2].
     */
    private Bitmap[] mAttachmentPictures;
    /**
     * One package name per app slot, with "" for an empty slot. It is sent to SelectAppActivity
     * and replaced by that activity's result list.
     */
    private ArrayList<String> mSelectedAppPackage = new ArrayList<String>() {
        {
            add(STRING_EMPTY);
            add(STRING_EMPTY);
            add(STRING_EMPTY);
        }
    };

    /**
     * Processor task id read when FEEDBACK_INIT is handled; it stays empty until then and is used
     * by MSG_ADD_ATTACHMENT.
     */
    private String mLogTaskId = STRING_EMPTY;

    /**
     * Positive button of the network dialog. It queues an upload whose type follows the chosen row
     * (row 0 waits for Wi-Fi, row 1 sends on mobile data now) and records the route for the server
     * report. It then shows the uploading text and restarts the roller.
     */
    private DialogInterface.OnClickListener mSubmitListener = (dialog, which) -> {
        Log.i(TAG, "the singleChoiceItem Id is " + mSingleChoiceId);
        if (mSingleChoiceId == DIALOG_FIRST_ITEMID) {
            mLogFeedBackType = LOG_FEED_BACK_TYPE_UTIL_WIFI;
            mNetworkDialog.dismiss();
            // msg.obj carries the upload type; TaskHandler copies it into mUploadType before
            // calling sendUploadLogCmd.
            Message msg = mTaskHandler.obtainMessage(MSG_UPLOADLOG, UPLOAD_UTIL_WIFI);
            mTaskHandler.sendMessage(msg);
        } else if (mSingleChoiceId == DIALOG_SECOND_ITEMID) {
            mLogFeedBackType = LOG_FEED_BACK_TYPE_MOBILE_DATA_NOW;
            mNetworkDialog.dismiss();
            Message msg = mTaskHandler.obtainMessage(MSG_UPLOADLOG, UPLOAD_NOW);
            mTaskHandler.sendMessage(msg);
        } else {
            Log.i(TAG, "error");
        }
        setText(R.string.rd_data_feedback, 0);
        mRoundProcess.reStartRoller();
    };


    /**
     * Agree button of the install dialog shown before capture. It remembers the consent, then
     * empties the capture folder and starts capture, the same as initCapture does when no dialog
     * is needed.
     */
    private DialogInterface.OnClickListener mHiViewTunnelListenerBeforeFeedback = (dialog, which) -> {
        mIsAgreeInstallInWifi = true;
        ZipFileUtil.deleteDir(new File(UPLOAD_FILE_PATH), false);
        mTaskHandler.sendEmptyMessage(MSG_CAPTURELOG);
        mHiviewTunnelDialog.dismiss();
    };

    /**
     * Agree button of the install dialog shown at upload time. It remembers the consent and
     * continues with the Wi-Fi upload path.
     */
    private DialogInterface.OnClickListener mHiViewTunnelListenerAfterFeedback = (dialog, which) -> {
        mIsAgreeInstallInWifi = true;
        showUploadLogInWifi();
        mHiviewTunnelDialog.dismiss();
    };

    /**
     * Cancel button of the install dialog shown before capture. Capture still starts, but the
     * consent flag stays false, so showUploadLog asks again before a Wi-Fi upload.
     */
    private DialogInterface.OnClickListener mCancelListenerBeforeFeedback = (dialog, which) -> {
        mIsAgreeInstallInWifi = false;
        ZipFileUtil.deleteDir(new File(UPLOAD_FILE_PATH), false);
        mTaskHandler.sendEmptyMessage(MSG_CAPTURELOG);
        mHiviewTunnelDialog.dismiss();
    };

    /**
     * Cancel button of the network dialog and of the upload-time install dialog. It stops the
     * collector's remote-debug process, closes both dialogs and finishes the task; a
     * RemoteException is only logged.
     */
    private DialogInterface.OnClickListener mCancelListener = (dialog, which) -> {
        try {
            mLogCollectManager.cancelRdebugProcess();
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException ");
        }
        if (mHiviewTunnelDialog != null) {
            mHiviewTunnelDialog.dismiss();
        }
        if (mNetworkDialog != null) {
            mNetworkDialog.dismiss();
        }
        setText(0, 0);
        finishAndRemoveTask();
    };

    /**
     * Makes the two dialog rows behave as radio buttons; any view other than checked_text1 selects
     * mobile data.
     */
    private View.OnClickListener mSingleClickListener = view -> {
        if (view.getId() == R.id.checked_text1) {
            mSingleChoiceId = DIALOG_FIRST_ITEMID;
            mWifiCheckedTextView.setChecked(true);
            mDataCheckedTextView.setChecked(false);
        } else {
            mSingleChoiceId = DIALOG_SECOND_ITEMID;
            mWifiCheckedTextView.setChecked(false);
            mDataCheckedTextView.setChecked(true);
        }
    };

    /**
     * Each roller value moves the circle view's score.
     */
    private RollingView.OnNumberChangedListener mAnimatorUpdateListener = score -> {
        mCircleView.setCompleteStatus();
        mCircleView.updateScore(score, PROGRESS_SPEEK);
    };

    /**
     * Link in the feedback note: drawn in the theme's link colour, in medium sans-serif, without
     * underline.
     */
    private class NoUnderLineClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(final TextPaint ds) {
            super.updateDrawState(ds);
            TypedValue textColorLink = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.textColorLink, textColorLink, true);
            int id = textColorLink.resourceId;
            int color = getResources().getColor(id);
            ds.setColor(color);
            ds.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Log.i(TAG, "onClick");
            // mIsTextClick blocks re-entry only while the viewer is being started. mIsViewLog
            // makes addAttachmentFile rebuild the zip from the LOG_TEMP folder.
            if (widget instanceof TextView && !mIsTextClick) {
                mIsTextClick = true;
                mIsViewLog = true;
                Intent mIntent = new Intent();
                mIntent.setClass(FeedbackLogActivity.this, LogViewActivity.class);
                mIntent.putExtra(LOG_PATH, mPathString);
                mIntent.putExtra(LOG_NAME, mFileString);
                startSecurityActivity(mIntent);
                mIsTextClick = false;
            }
        }
    }

    /**
     * Remark counter and limit. onTextChanged keeps the latest text in temp, and afterTextChanged
     * reads its length.
     */
    private TextWatcher mTextWatch = new TextWatcher() {
        CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable edit) {
            boolean isRtl = false;
            if (mFeedbackContext != null && Utils.isRightToLeft(mFeedbackContext)) {
                isRtl = true;
            }
            int charCount = temp.length();
            // In right-to-left layouts the format arguments are swapped, so the limit is passed
            // before the count.
            if (isRtl) {
                mUserRemarkSize.setText(getString(R.string.diagnosis_user_input_size_new,
                    USER_REMARK_TEXT_MAX, charCount));
            } else {
                mUserRemarkSize.setText(getString(R.string.diagnosis_user_input_size_new,
                    charCount, USER_REMARK_TEXT_MAX));
            }
            // Above 500 characters, the characters over the limit before the cursor (from the start
            // when the cursor is nearer the start) are removed and the text reset. setText runs this
            // watcher again with the shorter text.
            if (charCount > USER_REMARK_TEXT_MAX) {
                // Example: 510 characters with the cursor at 510 gives start 500 and deletes
                // 500..510. With the cursor at 4, start is max(0, 4 - 10) = 0 and 0..10 is
                // deleted.
                int start = Math.max(0, mUserRemarkView.getSelectionStart() - (charCount - USER_REMARK_TEXT_MAX));
                edit.delete(start, start + charCount - USER_REMARK_TEXT_MAX);
                mUserRemarkView.setText(edit);
                showRemarkOrAttachmentOverSize(R.string.diagnosis_user_input_over_size_new,
                        USER_REMARK_TEXT_MAX);
            }
        }
    };

    /**
     * Only a ConnectionService.ServerConnector binder is kept; any other binder leaves
     * mServerService null.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.i(TAG, "connect service");
            if (binder instanceof ConnectionService.ServerConnector) {
                mServerService = (ConnectionService.ServerConnector) binder;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.i(TAG, "disconnect service");
            mServerService = null;
        }
    };

    /**
     * Upload result from the collector, arriving on a binder thread. Follow-up work is posted to
     * mHandler or mTaskHandler rather than done on this thread.
     */
    private IUploadLogCallback mUploadLogCallback = new IUploadLogCallback.Stub() {
        @Override
        public void onProgress(int progress) {
            Log.i(TAG, "the upload onProgress" + progress);
        }

        @Override
        public void onComplete(boolean isSuccess) {
            Log.i(TAG, "the upload complete result from Hiview is :" + isSuccess);
            mIsUploadCompleteCallback = true;
            if (mHandler == null) {
                Log.e(TAG, "upload back handler is null");
                return;
            }
            // The watchdog has already moved the screen to the wait view, so this late result is
            // dropped once.
            if (mIsFeedbackTimeOut) {
                mIsFeedbackTimeOut = false;
                return;
            }
            if (isSuccess) {
                Log.i(TAG, "onComplete 100");
                // A deferred upload that was accepted is shown as waiting for Wi-Fi and reported
                // with status 2.
                if (mUploadType == UPLOAD_UTIL_WIFI) {
                    mLogFeedBackStatus = UPLOAD_UTIL_WIFI;
                    mHandler.sendEmptyMessage(FEEDBACK_WAIT_WIFI_UPLOADLOG);
                } else {
                    // An immediate upload collects the other zips in UPLOAD_FILE_PATH. On Wi-Fi
                    // they are uploaded one by one from index 0, and success is shown after the
                    // last; otherwise success is shown at once.
                    getRestLogs();
                    if (Utils.getNetType(FeedbackLogActivity.this) == TYPE_WIFI && !mFileNames.isEmpty()) {
                        mCount = 0;
                        Message msg = mTaskHandler.obtainMessage(MSG_UPLOAD_RESTLOG, UPLOAD_NOW);
                        mTaskHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(FEEDBACK_SUCCESS);
                    }
                }
            } else {
                mLogFeedBackStatus = CAPTURE_LOG_FAIL_WEB_CODE;
                mLogFeedBackFailReason = FeedbackLogUtils.transitionWebCode(CAPTURE_LOG_FAIL, TRANSITION_CODE_TYPE_UPLOAD_LOG);
                mHandler.sendEmptyMessage(FEEDBACK_FAIL);
            }
            // The main file's status is reported on every path that reaches here.
            // removeUploadBeyondMessage then cancels the watchdog and resets mUploadType when it
            // was UPLOAD_NOW.
            uploadLogState();
            removeUploadBeyondMessage();
        }
    };

    /**
     * Capture result from the collector, arriving on a binder thread.
     */
    private ICaptureLogCallback mCaptureLogCallback = new ICaptureLogCallback.Stub() {
        @Override
        public void onProgress(int progress) {
            Log.i(TAG, "the capture onProgress " + progress);
        }

        @Override
        public void onComplete(String logfilePath, String logFileName, int logFileSize) {
            // Cleared first, so the back key stops asking to cancel whatever the result is.
            mIsProcessing = false;
            if (mHandler == null) {
                Log.e(TAG, "cap back handler is null");
                return;
            }
            // A null path or name, or a negative size, counts as a failed capture: the watchdog is
            // cancelled, the fail view posted and the failure reported.
            if (logfilePath == null || logFileName == null || logFileSize < 0) {
                Log.e(TAG, "the para from Hiview CaptureLogCallback is illegal");
                mHandler.removeMessages(CAPTURE_BEYONDTIME);
                mHandler.sendEmptyMessage(FEEDBACK_FAIL);
                mLogCaptureStatus = CAPTURE_LOG_FAIL_WEB_CODE;
                mLogCaptureFailReason = FeedbackLogUtils.transitionWebCode(CAPTURE_LOG_FAIL,
                    TRANSITION_CODE_TYPE_CAPTURE_LOG);
                uploadCaptureLogStatus();
                return;
            }
            Log.i(TAG, "The pathName from HiView is:" + logfilePath);
            mPathString = logfilePath;

            Log.i(TAG, "The fileName from HiView is:" + logFileName);
            mFileString = logFileName;

            Log.i(TAG, "The fileSize from HiView is:" + logFileSize);
            // The size string is taken from the file on disk, not from logFileSize.
            mCaptSize = ZipFileUtil.getFileSize(new File(logfilePath + File.separator + logFileName).length());

            mIsCaptureCompleteCallback = true;
            // A fresh capture carries no attachments yet, so the next retry must add them.
            mIsAddAttachment = false;

            ZipFileUtil.deleteDir(new File(mContextPath + File.separator + LOG_TEMP), true);
            mHandler.removeMessages(CAPTURE_BEYONDTIME);
            // Shows the feedback form; the success status that sendCaptureLogCmd set is then
            // reported.
            mHandler.sendEmptyMessage(FEEDBACK_INIT);
            uploadCaptureLogStatus();
        }
    };

    /**
     * Teardown: dialogs are closed, the service is unbound unless finishAndRemoveTask already did
     * it, pending messages on both handlers are dropped, the worker looper is stopped and the
     * thumbnails are recycled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // unbindService throws IllegalArgumentException when the connection is not bound; it is
        // only logged.
        try {
            if (mServerService != null && !mIsServerConRelease) {
                unbindService(mServiceConnection);
            }
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "unbindService: ");
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mTaskHandler != null) {
            mTaskHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        releaseBitmap();
    }

    private void dismissDialog() {
        if (mCloseDialog != null && mCloseDialog.isShowing()) {
            mCloseDialog.dismiss();
        }
        if (mCancelDialog != null && mCancelDialog.isShowing()) {
            mCancelDialog.dismiss();
        }
        if (mNetworkDialog != null && mNetworkDialog.isShowing()) {
            mNetworkDialog.dismiss();
        }
        if (mFileSizeGtDialog != null && mFileSizeGtDialog.isShowing()) {
            mFileSizeGtDialog.dismiss();
        }
        if (mHiviewTunnelDialog != null && mHiviewTunnelDialog.isShowing()) {
            mHiviewTunnelDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences and the app context are assigned before super.onCreate. initializeThread
        // then creates mTaskHandler before initView can post to it.
        mShare = getSharedPreferences("feedback", Context.MODE_PRIVATE);
        mFeedbackContext = getApplicationContext();
        super.onCreate(savedInstanceState);
        initializeThread();
        Log.i(TAG, "onCreate");
        // Repair mode shows the failure view and returns early, leaving no LogCollectManager, no
        // service binding and no attachment arrays.
        if (FeedbackLogUtils.isRepairMode()) {
            repairMode();
            return;
        }
        mLogCollectManager = new LogCollectManager(this);
        bindRemoteService();
        initView();
        mPatchFilePaths = new String[PATH_SIZE];
        mAttachmentPictures = new Bitmap[ATTACHMENT_PICTURE_SIZE];
        mContextPath = CommonUtils.getAppDataDir(mFeedbackContext) + "/files";
        // The two view groups whose margins onConfigurationChanged recomputes through
        // FoldScreenUtils.
        mMarginsUpdateGroupViewList.add((ViewGroup) findViewById(R.id.user_feedback));
        mMarginsUpdateGroupViewList.add((ViewGroup) findViewById(R.id.middleLinearFeedBack));
    }

    /**
     * Repair-mode screen: the switch is not opened, and the failure prompt appears with bottom
     * area 3.
     */
    private void repairMode() {
        mIsNeedOpenSwitch = false;
        showOpenFailView();
        setBottomArea(3);
    }

    /**
     * Handles OPEN_LOGSWITCH_FAIL.
     */
    private void openFailed() {
        showOpenFailView();
        showOpenFailExitView();
    }

    /**
     * Parses the "uploadHis" extra; for example, "a.zip#12M" sets mFileString to "a.zip" and
     * mUploadFileSize to "12M". An empty extra or fewer than 2 parts returns false. The
     * transaction id is then looked up under the file name, where recordTransId stored it.
     */
    private boolean checkDetectDoingView() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        String history = intent.getStringExtra("uploadHis");
        if (TextUtils.isEmpty(history)) {
            return false;
        }
        String[] uploadFileSizeArr = history.split(REAGEX_SPLIT);
        if (uploadFileSizeArr.length < INITIAL_CAPACITY) {
            return false;
        }
        mFileString = uploadFileSizeArr[FEED_BACK_LOG_SUCCESS];
        mUploadFileSize = uploadFileSizeArr[FEED_BACK_LOG_SUCCESS_WEB];

        mTransactionId = getRecordTransId(mFileString);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FoldScreenUtils.updateViewListMargins(this, mMarginsUpdateGroupViewList);
    }

    /**
     * Chooses between re-uploading a history log and a normal start. onNewIntent calls it again,
     * so the flags are reset first.
     */
    private void initView() {
        mIsHistoryLog = false;
        mIsNeedOpenSwitch = false;
        mIsInit = false;
        if (checkDetectDoingView()) {
            mIsHistoryLog = true;
            // setRemoteLogProcess below queues the history upload once
            if (BaseApplication.getRemoteLogProcesser() != null) {
                showDetectDoingView();
            }
        } else {
            getExtraInformation();
            try {
                // A ROGUE_APP preference of another type throws ClassCastException; it is logged
                // and the picker stays hidden.
                mIsAppCategory = mShare.getBoolean(ROGUE_APP, false);
                if (mIsAppCategory) {
                    showSelectAppView();
                }
            } catch (ClassCastException e) {
                Log.e(TAG, "haven't string");
            }
            if (mHandler == null) {
                Log.e(TAG, "init mHandler is null");
                return;
            }
        }
        setRemoteLogProcess();
    }

    /**
     * Creates the shared processor if none exists and gives it this task's id, the JSON and
     * mHandler. It then posts one starting message: open the switch first, else the history
     * re-upload, else the form.
     */
    private void setRemoteLogProcess() {
        if (BaseApplication.getRemoteLogProcesser() == null) {
            BaseApplication.setRemoteLogProcesser(new RemoteLogProcesser());
        }
        BaseApplication.getRemoteLogProcesser().init(mTransactionId, mJsonString, mHandler);
        if (mIsNeedOpenSwitch) {
            mHandler.sendEmptyMessage(OPEN_LOGSWITCH_INIT);
        } else if (mIsHistoryLog) {
            // The history path shows success at once and re-uploads on the worker thread.
            mHandler.sendEmptyMessage(FEEDBACK_SUCCESS);
            mTaskHandler.sendEmptyMessage(UPLOAD_HISTORY_LOG);
        } else {
            mHandler.sendEmptyMessage(FEEDBACK_INIT);
        }
    }

    /**
     * Reports the main zip's status and reason under mFileString.
     */
    private void uploadLogState() {
        uploadRestLogState(mFileString, mLogFeedBackStatus, mLogFeedBackFailReason);
    }

    /**
     * used for upload log status to app server.
     *
     * @param fileName file name of log.
     * @param status upload status.
     * @param reason reason of upload failed.
     */
    private void uploadRestLogState(String fileName, int status, int reason) {
        // Nothing is sent while unbound or when NullUtil.isNull rejects the transaction id or the
        // file name. The map always carries both "result" and "reason".
        Map<String, Integer> extras = new HashMap<>(INITIAL_CAPACITY);
        extras.put("result", status);
        extras.put("reason", reason);
        if (mServerService != null && !NullUtil.isNull(mTransactionId) && !NullUtil.isNull(fileName)) {
            mServerService.uploadOpenSwitchLogSucc(mTransactionId, fileName, extras, null);
        }
    }

    /**
     * report open switch result to app server notice.
     *
     * @param status open switch status.
     * @param reason reason of failed open feedback log switch
     * @param callback ConnectorCallback
     */
    private void notifyOpenSwitch(int status, int reason, ConnectorCallback callback) {
        // Skipped while unbound or without a transaction id.
        if (mServerService == null || mTransactionId == null) {
            return;
        }
        if (status == OPEN_SWITCH_RESULT_BETA_PHONE || status == OPEN_SWITCH_RESULT_SUCC) {
            mServerService.notifyOpenSwitchSucceed(mTransactionId, status, reason, callback);
        } else {
            mServerService.notifyOpenSwitchSucceed(
                    mTransactionId, OPEN_SWITCH_RESULT_FAIL_FOR_UPLOAD, reason, callback);
        }
    }

    /**
     * After the switch opens: a success screen without buttons, and the page moves to the feedback
     * state.
     */
    private void uploadOpenState() {
        showSuccessView(R.string.rd_dicgnostic_mode_opened, false);
        mIsNeedOpenSwitch = false;
        mSituation = STATE_FEEDBACK;
    }

    private void initCapture() {
        mIsInit = true;
        if (mShare != null) {
            // Reloads mTransactionId from LOCAL_ID, replacing any value from the intent; it
            // becomes null when nothing is stored.
            mTransactionId = mShare.getString(LOCAL_ID, null);
            Log.i(TAG, "the mTransactionId from sharepreference is" + mTransactionId);
        }
        mLoadingProgressArea.setVisibility(View.VISIBLE);
        setProgressHint(R.string.rd_data_collect);
        mFeedbackArea.setVisibility(View.GONE);
        setBottomArea(0);
        mMiddleLinearArea.setVisibility(View.GONE);
        mMiddleLinearFeedBackArea.setVisibility(View.GONE);
        // When the bundle must be installed, the network is Wi-Fi or unknown, and there is no
        // consent yet, capture waits for the dialog. Otherwise old captures are deleted and
        // capture is queued.
        if (isNeedInstallHiViewTunnelInWifi(mFeedbackContext)
            && !mIsAgreeInstallInWifi) {
            showInstallHiViewTunnelDialog(true);
        } else {
            ZipFileUtil.deleteDir(new File(UPLOAD_FILE_PATH), false);
            mTaskHandler.sendEmptyMessage(MSG_CAPTURELOG);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so initView parses its extras.
        setIntent(intent);
        initView();
    }

    @Override
    protected void onDetectReady() {
        initFeedback();
    }

    /**
     * Feedback form. It may run several times, so the watcher is removed before it is added, which
     * keeps it from stacking.
     */
    private void initFeedback() {
        mIsInit = true;
        mLoadingProgressArea.setVisibility(View.GONE);
        setProgressHint(0);
        mUserRemarkView.removeTextChangedListener(mTextWatch);
        mUserRemarkView.addTextChangedListener(mTextWatch);

        mPromptScrollView.setVisibility(View.GONE);
        mPercentView.setVisibility(View.GONE);
        mRoundProcess.setVisibility(View.GONE);
        mFrame.setVisibility(View.GONE);

        mScrollView.setVisibility(View.VISIBLE);
        mFeedbackArea.setVisibility(View.VISIBLE);
        mMiddleLinearArea.setVisibility(View.VISIBLE);
        mMiddleLinearFeedBackArea.setVisibility(View.GONE);
        mAdviceTextViewFeedBack.setVisibility(View.VISIBLE);
        setTextClick();

        updateTaskTime();
        setBottomArea(4);
        // Button labels are exit, history and feedback. The success and retry flags are reset, so
        // the buttons keep their form meaning.
        setButtonText(R.string.rd_common_exit, R.string.rd_common_history, R.string.rd_common_feedback);
        mIsFeedbackSuccess = false;
        mIsRetry = false;

        findViewById(R.id.time_out).setVisibility(View.GONE);
        findViewById(R.id.time_out_description).setVisibility(View.GONE);
    }

    /**
     * Formats the note with the link text, appends a space, and puts the span over the last
     * occurrence of the link. The space keeps the end below the length, as
     * setClickableSpanForTextView requires: note "%s" with link "View" gives "View ", start 0, end
     * 4, length 5.
     */
    public void setTextClick() {
        String defaultTextString =
                getResources().getString(R.string.rd_diagnostic_analysis_feedback_instruction_note);
        String linkText =
            getResources().getString(R.string.rd_diagnostic_analysis_feedback_log_view);
        String mTextString = String.format(Locale.ENGLISH, defaultTextString, linkText) + " ";
        int startIndex = mTextString.lastIndexOf(linkText);
        int endIndex = startIndex + linkText.length();
        NoUnderLineClickSpan myClickSpan = new NoUnderLineClickSpan();
        setClickableSpanForTextView(mAdviceTextViewFeedBack, myClickSpan, mTextString, startIndex, endIndex);
    }

    private void setClickableSpanForTextView(TextView textView, ClickableSpan clickableSpan,
        String spValue, int start, int end) {
        // Any range outside 0 ≤ start < end < length is shown as plain text with no link.
        if (start < 0 || start >= end || end >= spValue.length()) {
            textView.setText(spValue);
        } else {
            SpannableString spannableString = new SpannableString(spValue);
            spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
            // LinkMovementMethod routes taps to the span; the view itself takes no focus, click or
            // long click.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setFocusable(false);
            textView.setClickable(false);
            textView.setLongClickable(false);
        }
    }

    /**
     * Opening screen with a scanning circle; the remote-debug call runs on the worker thread
     * through MSG_OPEN_LOGSWITCH.
     */
    private void doOpenSwitch() {
        mPromptScrollView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        mFrame.setVisibility(View.VISIBLE);
        mPercentView.setVisibility(View.GONE);
        mRoundProcess.setVisibility(View.GONE);
        mFeedbackArea.setVisibility(View.GONE);
        setBottomArea(0);
        setText(R.string.rd_dicgnostic_mode_opening, 0);
        setImageRes(R.drawable.ic_diagnosis_open);
        mCircleView.setScanStatus();
        mTaskHandler.sendEmptyMessage(MSG_OPEN_LOGSWITCH);
    }

    /**
     * Acts only when offline: it flags the missing network and calls setState(4).
     */
    private void showNotNetworkView() {
        if (!Utils.isNetworkConnected(mFeedbackContext)) {
            mIsWithoutNet = true;
            setState(4);
        }
    }

    /**
     * Shows the task time when hasTaskTime succeeded and no earlier check found the network
     * missing. For example, 90 minutes gives one hour and 30 minutes as two-part text, 60 gives
     * the hour text alone, and 0 hours 0 minutes gives the minute text.
     */
    private void showTaskTime() {
        if (hasTaskTime() && !mIsWithoutNet) {
            String hour = STRING_EMPTY;
            String minute = STRING_EMPTY;
            if (mFeedbackContext != null) {
                Resources res = mFeedbackContext.getResources();
                int hourId = R.plurals.rd_feedback_hour;
                hour = res.getQuantityString(hourId, mHour, mHour);
                res = mFeedbackContext.getResources();
                int minuteId = R.plurals.rd_feedback_minute;
                minute = res.getQuantityString(minuteId, mMin, mMin);
            }
            String analyticalTime;
            if (mHour != 0 && mMin != 0) {
                analyticalTime = String.format(getString(R.string.rd_diagnostic_analysis_feedback_tip_new2), hour, minute);
            } else {
                String time = mHour != 0 ? hour : minute;
                analyticalTime = String.format(getString(R.string.rd_diagnostic_analysis_feedback_tip_new), time);
            }
            setLogNotice(getResources().getString(R.string.rd_diagnostic_analysis_feedback_tip_log));
            setNotice(analyticalTime);
        } else {
            Log.e(TAG, "Obtain time from Hiview failed!");
        }
    }

    /**
     * Asks the provider whether a bundle must be installed. A null reply or any of the caught
     * exceptions gives false.
     */
    private boolean isNeedInstallHiViewTunnel(Context context) {
        boolean isNeedInstall = false;
        try {
            Uri uri = Uri.parse(DOWNLOAD_HIVIEWTUNNEL_URI);
            Bundle reply = context.getContentResolver().call(uri, PARA_HIVIEWTUNNEL_BUNDLE,
                null, null);
            if (reply != null) {
                isNeedInstall = reply.getBoolean(IS_NEED_INSTALL_HIVIEWTUNNEL, false);
            }
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "install hiviewtunnel err");
        }
        return isNeedInstall;
    }

    /**
     * Bundle size in KB from the same provider; 0 on a null context, a null reply or a caught
     * exception.
     */
    private int getHiViewTunnelBundleSize(Context context) {
        int bundleSize = 0;
        if (context == null) {
            return 0;
        }
        try {
            Uri uri = Uri.parse(DOWNLOAD_HIVIEWTUNNEL_URI);
            Bundle reply = context.getContentResolver().call(uri, PARA_HIVIEWTUNNEL_SIZE,
                    null, null);
            if (reply != null) {
                bundleSize = reply.getInt(HIVIEWTUNNEL_SIZE, 0);
            }
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "get hiviewtunnel size err");
        }
        Log.i(TAG, "hiviewtunnel size (KB)" + bundleSize);
        return bundleSize;
    }

    /**
     * On Wi-Fi, uploads now. On an unknown type, queues an upload that waits for Wi-Fi without
     * restarting the roller. Any other type is only logged.
     */
    private void showUploadLogInWifi() {
        int networkType = Utils.getNetType(mFeedbackContext);
        if (networkType == TYPE_WIFI) {
            mLogFeedBackType = LOG_FEED_BACK_TYPE_WIFI_NOW;
            Message msg = mTaskHandler.obtainMessage(MSG_UPLOADLOG, UPLOAD_NOW);
            mTaskHandler.sendMessage(msg);
            setText(R.string.rd_data_feedback, 0);
            mRoundProcess.reStartRoller();
        } else if (networkType == INVALID_NET_TYPE) {
            mLogFeedBackType = LOG_FEED_BACK_TYPE_UTIL_WIFI;
            Message msg = mTaskHandler.obtainMessage(MSG_UPLOADLOG, UPLOAD_UTIL_WIFI);
            mTaskHandler.sendMessage(msg);
            setText(R.string.rd_data_feedback, 0);
        } else {
            Log.i(TAG, "Network type is " + networkType);
        }
    }

    /**
     * True only when an install is needed and the network is Wi-Fi or of unknown type.
     */
    private boolean isNeedInstallHiViewTunnelInWifi(Context context) {
        if (!isNeedInstallHiViewTunnel(context)) {
            return false;
        }
        int networkType = Utils.getNetType(context);
        Log.i(TAG, "check hiviewtunnel, the network is" + networkType);
        if (networkType == TYPE_WIFI || networkType == INVALID_NET_TYPE) {
            return true;
        }
        return false;
    }

    /**
     * Handles FEEDBACK_UPLOADLOG, with msg.obj holding the zip size in MB. Offline, it records a
     * failure and sets state 4; a retry goes to retryFeedback. Wi-Fi or an unknown type leads to
     * the install dialog or the Wi-Fi path, and mobile data to the network dialog showing the
     * size.
     */
    private void showUploadLog(Message msg) {
        if (Utils.isNetworkConnected(mFeedbackContext)) {
            if (mIsRetry) {
                retryFeedback();
            } else {
                int networkType = Utils.getNetType(mFeedbackContext);
                Log.i(TAG, "The network is " + networkType);
                if (networkType == TYPE_WIFI || networkType == INVALID_NET_TYPE) {
                    if (isNeedInstallHiViewTunnel(mFeedbackContext) && !mIsAgreeInstallInWifi) {
                        setText(0, 0);
                        showInstallHiViewTunnelDialog(false);
                        return;
                    }
                    showUploadLogInWifi();
                } else {
                    setText(0, 0);
                    // A missing or non-Integer obj counts as 0 MB; showNetworkDialog still shows
                    // at least 1 MB.
                    int uploadFileSize = (msg.obj instanceof Integer) ? ((Integer) msg.obj).intValue() : 0;
                    showNetworkDialog(uploadFileSize);
                }
            }
            mIsWithoutNet = false;
        } else {
            mIsWithoutNet = true;
            recordLogState(FEEDBACK_LOG_FAIL, false);
            setState(4);
        }
    }

    /**
     * Wait-for-Wi-Fi screen. The pending record is written only once, and the text depends on
     * whether Wi-Fi is connected now.
     */
    private void showSelectWifiView() {
        stopAnimation(0, 0);
        setStateView(R.drawable.rd_ic_wait_wifi_auto_upload, true);
        if (!mIsRecordWifiUpload) {
            recordLogState(FEEDBACK_LOG_PENDING, true);
            mIsRecordWifiUpload = true;
        }
        if (Utils.getNetType(mFeedbackContext) == TYPE_WIFI) {
            showFinishView(R.string.rd_hold_wifi_auto_upload, true);
        } else {
            showFinishView(R.string.rd_wait_wifi_auto_upload, true);
        }
    }

    /**
     * Common end screen. With buttons, it marks success, so the buttons become exit, more services
     * and continue.
     */
    private void showFinishView(int resId, boolean showButtons) {
        mIsProcessing = false;
        setText(R.string.rd_complete_feedback, 0);
        setText(resId, 0);
        mPromptScrollView.setVisibility(View.GONE);
        mPercentView.setVisibility(View.GONE);
        mRoundProcess.setVisibility(View.GONE);
        if (showButtons) {
            setBottomArea(4);
            setButtonText(R.string.rd_common_exit, R.string.rd_more_services,
                    R.string.rd_continue_feedback);
            mIsFeedbackSuccess = true;
        }
    }

    private void showSuccessView(int resId, boolean showButtons) {
        stopAnimation(100, 100);
        showFinishView(resId, showButtons);
        setStateView(R.drawable.ic_diagnosis_log_complete, false);
    }

    /**
     * Shows the switch timeout in whole hours; for example, 4320 minutes gives 72 and 90 gives 1.
     */
    private void setLogSwitchStatusInformation() {
        int timeOut = FeedbackLogUtils.getTimeOut(mJsonString);
        int hours = timeOut / ONE_HOUR;
        TextView tvTimeOut = (TextView) findViewById(R.id.time_out);
        String quantityString = getResources().getQuantityString(
                R.plurals.rd_open_log_switch_time_out, hours, hours);
        tvTimeOut.setText(quantityString);
        tvTimeOut.setVisibility(View.VISIBLE);
        findViewById(R.id.time_out_description).setVisibility(View.VISIBLE);
    }

    private void showOpenFailView() {
        stopAnimation(0, 0);
        mIsProcessing = false;
        setPromptView(R.drawable.ic_diagnosis_fail, R.string.rd_dicgnostic_mode_fail);
    }

    /**
     * Failure screen with exit and try-again buttons. mIsRetry sends the next upload request
     * through retryFeedback. When asked, the collector's remote-debug process is cancelled first.
     */
    private void showFeedbackFailView(boolean isCancelRdebug) {
        if (isCancelRdebug) {
            cancelRdebugProcess();
        }
        stopAnimation(0, 0);
        mLoadingProgressArea.setVisibility(View.GONE);
        setProgressHint(0);
        setBottomArea(1);
        setButtonText(R.string.rd_common_exit, R.string.rd_try_again);
        mIsFeedbackSuccess = false;
        mIsRetry = true;
        mIsProcessing = false;
        mIsFail = true;
        setPromptView(R.drawable.ic_diagnosis_fail, R.string.rd_feedback_fail);
    }

    /**
     * Binds ConnectionService; the binder arrives later through mServiceConnection.
     */
    private void bindRemoteService() {
        try {
            Intent mIntent = new Intent(this, ConnectionService.class);
            bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "service unregistered");
        }
    }

    /**
     * Reads the launch extras. Only when OPEN is true are the transaction id and JSON read, the
     * JSON filtered, the rogue-app flag stored and the category ids saved; otherwise the page goes
     * to the feedback state.
     */
    @Override
    protected void getExtraInformation() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            if (!FeedbackLogUtils.isIntentContainsKey(bundle)) {
                Log.i(TAG, "bundle not contain key");
                return;
            }
            mIsNeedOpenSwitch = bundle.getBoolean("OPEN", false);
            if (!mIsNeedOpenSwitch) {
                mSituation = STATE_FEEDBACK;
                return;
            }
            mSituation = STATE_OPEN_LOG;
            mTransactionId = bundle.getString("transactionid");
            mJsonString = bundle.getString(KEY_JSON);
            Log.i(TAG, "the mTransactionId from Intent is " + mTransactionId);

            mJsonString = filterLogCategory(mJsonString);
            if (mJsonString == null) {
                Log.e(TAG, "mJsonString is null");
                return;
            }
            if (mShare != null) {
                mShare.edit().putBoolean(ROGUE_APP, mJsonString.contains(ROGUE_APP)).apply();
            }
            getExtraInfoFromJson();
        } catch (JSONException e) {
            Log.e(TAG, "the json is illeagle");
        } catch (BadParcelableException e) {
            Log.e(TAG, "the BadParcelable is illeagle");
        } catch (RuntimeException e) {
            Log.e(TAG, "intent data error");
        }
    }

    /**
     * True only when both properties equal the constants.
     */
    private boolean isRussianVersion() {
        String optb = SystemPropertiesEx.get(OPTB_PROPERTIES_EX, "");
        String opta = SystemPropertiesEx.get(OPTA_PROPERTIES_EX, "");
        return optb.equals(OPTB_RUSSIAN) && opta.equals(OPTA_RUSSIAN);
    }

    /**
     * Acts only on global builds. It keeps the categories in the EXTRA array whose "field"
     * AreaController.allowUploadLog accepts; [{"field":1},{"field":2}] with only 2 allowed becomes
     * [{"field":2}]. On JSONException the input is returned unchanged.
     */
    private String filterLogCategory(String oldJsonString) {
        if (!CountryUtils.isGlobal()) {
            return oldJsonString;
        }
        try {
            JSONObject jsonObject = new JSONObject(oldJsonString);
            String extra = jsonObject.getString(EXTRA);
            JSONArray allFieldCategories = new JSONArray(extra);
            List<String> allowedCategory = new ArrayList<>();
            for (int i = 0; i < allFieldCategories.length(); i++) {
                JSONObject categoryObject = allFieldCategories.getJSONObject(i);
                if (categoryObject != null) {
                    String field = categoryObject.getString(FIELD);
                    if (AreaController.allowUploadLog(field)) {
                        allowedCategory.add(categoryObject.toString());
                    }
                }
            }
            // The list of JSON strings prints as "[a, b]", which is still a valid JSON array text
            // for getExtraInfoFromJson to parse.
            jsonObject.put(EXTRA, allowedCategory.toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oldJsonString;
    }

    /**
     * Get the fields in json.
     *
     * @throws JSONException JSONException
     * @throws BadParcelableException BadParcelableException
     */
    private void getExtraInfoFromJson() throws JSONException, BadParcelableException {
        String allFieldCategoryString = new JSONObject(mJsonString).optString(EXTRA, "");
        if (allFieldCategoryString.isEmpty()) {
            return;
        }
        JSONArray allFieldCategories = new JSONArray(allFieldCategoryString);
        StringBuilder cmdBuilder = new StringBuilder(CMD_STRING_BUFFER_DEFAULT_SIZE);
        int totalCount = allFieldCategories.length();
        for (int i = 0; i < totalCount; i++) {
            int fieldId = allFieldCategories.getJSONObject(i).getInt(FIELD);
            cmdBuilder.append(fieldId).append(STRING_COMMA);
        }
        if (mShare != null) {
            mShare.edit().putString(FIELD, cmdBuilder.toString()).apply();
        }
    }

    /**
     * Progress screen. The roller is set to count to 99 over 35 seconds but starts paused; the
     * upload paths call reStartRoller.
     */
    private void showDetectDoingView() {
        mPromptScrollView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        mCircleView.setVisibility(View.VISIBLE);
        mFrame.setVisibility(View.VISIBLE);
        setBottomArea(0);
        mFeedbackArea.setVisibility(View.GONE);
        setText(R.string.rd_data_collect, 0);
        mPercentView.setVisibility(View.VISIBLE);
        mRoundProcess.setVisibility(View.VISIBLE);
        setImageRes(0);
        mRoundProcess.setOnNumberChangedListener(mAnimatorUpdateListener);
        mRoundProcess.setNumberByDuration(99, DIATEST_PROGRESS);
        mRoundProcess.pauseRoller();
    }

    /**
     * Also queues the hand-off of the remark and attachments to the processor on the worker
     * thread.
     */
    @Override
    protected void onDetectDoing() {
        Log.i(TAG, "onShowDetectDoing ");
        mIsInit = false;
        showDetectDoingView();
        mTaskHandler.sendEmptyMessage(MSG_ADD_ATTACHMENT);
    }

    /**
     * No-network screen with one button to the network settings. The notice text appears only when
     * an earlier check found the network missing.
     */
    @Override
    protected void onDetectNoNet() {
        mIsInit = false;
        mIsProcessing = false;
        setText(0, 0);
        if (mIsWithoutNet) {
            setNoNetworkView(R.string.rd_internet_no_connection);
        } else {
            setNoNetworkView(0);
        }
        setBottomArea(2);
        setButtonText(R.string.rd_set_network);
    }

    /**
     * Ignored while processing. Online, it reopens the switch when one is needed, otherwise it
     * retries; offline, it flags the missing network and sets state 4.
     */
    private void tryAgain() {
        if (mIsProcessing) {
            Log.i(TAG, "mIsProcessing");
            return;
        }
        mIsUploadCompleteCallback = false;
        if (Utils.isNetworkConnected(mFeedbackContext)) {
            mCircleView.setVisibility(View.VISIBLE);
            mPromptScrollView.setVisibility(View.GONE);
            if (mIsNeedOpenSwitch && mHandler != null) {
                mHandler.sendEmptyMessage(OPEN_LOGSWITCH_INIT);
            } else {
                retryFeedback();
            }
            mIsWithoutNet = false;
        } else {
            mIsWithoutNet = true;
            setState(4);
        }
    }

    /**
     * Three cases. If the captured zip exists, an upload is queued with its size in MB (52,428,800
     * bytes gives 50). If the file is marked for Wi-Fi auto upload, the wait view is shown;
     * otherwise a new capture starts. When offline with attachments not yet added, setState(1)
     * runs instead.
     */
    private void retryFeedback() {
        mIsFail = false;
        if (FeedbackLogUtils.hasCaptLogs(mPathString, mFileString)) {
            Log.d(TAG, "mIsAddAttachment = " + mIsAddAttachment);
            if (mIsWithoutNet && !mIsAddAttachment) {
                setState(1);
            } else if (mHandler != null) {
                mIsInit = false;
                mIsProcessing = true;
                showDetectDoingView();
                int uploadFileSize = 0;
                uploadFileSize = (int) (new File(mPathString + mFileString).length() >> BYTE_TO_MB);
                Message msg = mHandler.obtainMessage(FEEDBACK_UPLOADLOG, uploadFileSize);
                mHandler.sendMessage(msg);
            } else {
                Log.e(TAG, "handle is null");
            }
        } else if (FeedbackLogUtils.hasWifiAutoLogs(mFileString) && mHandler != null) {
            mIsInit = false;
            mIsProcessing = true;
            showDetectDoingView();
            removeUploadBeyondMessage();
            mHandler.sendEmptyMessage(FEEDBACK_WAIT_WIFI_UPLOADLOG); // same operation as wait later to upload
        } else {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(FEEDBACK_CAPTURELOG);
            } else {
                Log.e(TAG, "handle is null");
            }
        }
    }

    /**
     * Builds the remark file text: the ids, "1", a line holding one space, then the remark. For
     * example, "1,2," and "hi" give the four lines "1,2,", "1", " " and "hi". The write is queued
     * to the worker thread.
     */
    private void writeRemarkFile() {
        String fieldIds;
        try {
            fieldIds = mShare.getString(FIELD, STRING_EMPTY);
        } catch (ClassCastException e) {
            Log.e(TAG, "haven't string");
            // When an int was stored under "field", it is read as a number instead.
            fieldIds = String.valueOf(mShare.getInt(FIELD, 0));
        }

        String eol = System.lineSeparator();
        StringBuilder builder = new StringBuilder(TEXT_STRING_BUFFER_DEFAULT_SIZE);
        String result = builder.append(fieldIds).append(eol).append(1).append(eol)
            .append(STRING_SPACE).append(eol).append(mUserRemarkView.getText().toString()).toString();
        Log.i(TAG, "the remark is " + result);
        if (mTaskHandler != null) {
            Message msg = mTaskHandler.obtainMessage(MSG_WRITE_FILE, result);
            mTaskHandler.sendMessage(msg);
        }
    }

    /**
     * Submit-or-exit button. After success it closes; otherwise it shows progress, posts success
     * and hands the remark and attachments to the processor.
     */
    private void responseButtonEvent() {
        if (mIsFeedbackSuccess) {
            releaseBitmap();
            finishAndRemoveTask();
        } else {
            showDetectDoingView();
            mIsInit = false;
            mHandler.sendEmptyMessage(FEEDBACK_SUCCESS);
            mTaskHandler.sendEmptyMessage(MSG_ADD_ATTACHMENT);
        }
    }

    /**
     * Middle button: more services after success, otherwise the history list.
     */
    private void responseHistoryServiceEvent() {
        if (mIsFeedbackSuccess) {
            try {
                startActivity(Constants.formMoreServiceIntent());
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "activity not found");
            }
        } else {
            Intent intent = new Intent(this, HistoryLogActivity.class);
            startSecurityActivity(intent);
        }
    }

    /**
     * Buttons 1 and 4 close, 5 opens history or more services, 2 and 6 submit or exit, 3 opens
     * Wi-Fi settings, and the prompt retries. Each attachment slot deletes or adds according to
     * its fill flag, with the slot index as the picker request code. Tapping an app slot clears
     * it.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.button4 || viewId == R.id.button1) {
            showCloseDialog();
        } else if (viewId == R.id.button5) {
            responseHistoryServiceEvent();
        } else if (viewId == R.id.button6 || viewId == R.id.button2) {
            responseButtonEvent();
        } else if (viewId == R.id.button3) {
            WIFI_SETTINGS.putExtra(USE_MAGIC_UI, true);
            WIFI_SETTINGS.setPackage(COM_ANDROID_SETTINGS);
            startSecurityActivity(WIFI_SETTINGS);
        } else if (R.id.gray_prompt_text == viewId || R.id.prompt_image == viewId) {
            tryAgain();
        } else if (viewId == R.id.user_feedback_attachment_one) {
            if (mIsAttachmentOneFill) {
                deleteAttachment(0);
            } else {
                addAttachment(0);
            }
        } else if (viewId == R.id.user_feedback_attachment_two) {
            if (mIsAttachmentTwoFill) {
                deleteAttachment(1);
            } else {
                addAttachment(1);
            }
        } else if (viewId == R.id.user_feedback_attachment_three) {
            if (mIsAttachmentThreeFill) {
                deleteAttachment(2);
            } else {
                addAttachment(2);
            }
        } else if (viewId == R.id.user_feedback_app_add) {
            Intent intent = new Intent(FeedbackLogActivity.this, SelectAppActivity.class);
            intent.putStringArrayListExtra("select_app_package", mSelectedAppPackage);
            // Request code 3 marks the app picker result for onActivityResult.
            startActivityForResult(intent, 3);
        } else if (viewId == R.id.user_feedback_app_one) {
            mAppAddView.setVisibility(View.VISIBLE);
            mAppOneView.setVisibility(View.GONE);
            mPatchFilePaths[SELECT_APP_INDEX_ONE] = null;
            mSelectedAppPackage.set(0, STRING_EMPTY);
        } else if (viewId == R.id.user_feedback_app_two) {
            mAppAddView.setVisibility(View.VISIBLE);
            mAppTwoView.setVisibility(View.GONE);
            mPatchFilePaths[SELECT_APP_INDEX_TWO] = null;
            mSelectedAppPackage.set(1, STRING_EMPTY);
        } else if (viewId == R.id.user_feedback_app_three) {
            mAppAddView.setVisibility(View.VISIBLE);
            mAppThreeView.setVisibility(View.GONE);
            mPatchFilePaths[SELECT_APP_INDEX_THREE] = null;
            mSelectedAppPackage.set(2, STRING_EMPTY);
        } else {
            Log.e(TAG, "viewId is invalid.");
        }
    }

    /**
     * Type 1 images and type 2 videos get a MediaStore micro thumbnail, scaled to the measured
     * size of the first attachment view. Other types or a missing thumbnail give null.
     */
    private Bitmap getMediaBitmap(String filePath, int type) {
        Bitmap mediaBitmap = null;
        if (type == 1) {
            long imageID = FeedbackLogUtils.getDbId(this, filePath, false);
            mediaBitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
                    imageID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        } else if (type == 2) {
            long videoID = FeedbackLogUtils.getDbId(this, filePath, true);
            mediaBitmap = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(),
                    videoID, MediaStore.Video.Thumbnails.MICRO_KIND, null);
        } else {
            Log.i(TAG, "type is unknow " + type);
        }
        if (mediaBitmap != null) {
            mAttachmentOneView.measure(0, 0);
            Bitmap bitmap = Bitmap.createScaledBitmap(mediaBitmap, mAttachmentOneView.getMeasuredWidth(),
                    mAttachmentOneView.getMeasuredHeight(), true);
            return bitmap;
        }
        return null;
    }

    /**
     * Fresh empty package list and a visible add view whenever the app picker is offered.
     */
    private void showSelectAppView() {
        mSelectedAppPackage = new ArrayList<String>() {
            {
                add(STRING_EMPTY);
                add(STRING_EMPTY);
                add(STRING_EMPTY);
            }
        };
        mAppTitle.setVisibility(View.VISIBLE);
        mAppAddView.setVisibility(View.VISIBLE);
        mAppOneView.setVisibility(View.GONE);
        mAppTwoView.setVisibility(View.GONE);
        mAppThreeView.setVisibility(View.GONE);
    }

    /**
     * Rebuilds app slots 4 to 6 from the picker result in list order. index advances only when a
     * package resolves, so unknown packages leave no gap. The add view is hidden once index passes
     * 6, meaning all three slots are filled.
     */
    private void processSelectAppResult(Intent data) {
        mSelectedAppPackage = data.getStringArrayListExtra("select_app_package");
        if (mSelectedAppPackage == null || mSelectedAppPackage.isEmpty()) {
            return;
        }
        int index = 4;
        PackageManager packageManager = getPackageManager();
        mAppOneView.setVisibility(View.GONE);
        mAppTwoView.setVisibility(View.GONE);
        mAppThreeView.setVisibility(View.GONE);
        mPatchFilePaths[SELECT_APP_INDEX_ONE] = null;
        mPatchFilePaths[SELECT_APP_INDEX_TWO] = null;
        mPatchFilePaths[SELECT_APP_INDEX_THREE] = null;
        HwImageView hwImageView = null;
        for (String packageName : mSelectedAppPackage) {
            if (index == SELECT_APP_INDEX_ONE) {
                hwImageView = mAppOneView;
            } else if (index == SELECT_APP_INDEX_TWO) {
                hwImageView = mAppTwoView;
            } else if (index == SELECT_APP_INDEX_THREE) {
                hwImageView = mAppThreeView;
            }

            if (hwImageView == null) {
                continue;
            }
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                hwImageView.measure(0, 0);
                setSelectAppView(hwImageView, applicationInfo.loadIcon(packageManager),
                        mAppAddView.getMeasuredWidth(), mAppAddView.getMeasuredHeight());
                mPatchFilePaths[index] = applicationInfo.sourceDir;
                index++;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "app not fount NameNotFoundException " + e);
                e.printStackTrace();
            }
            Log.i(TAG, "mSelectedAppPackage " + packageName);
        }

        if (index > SELECT_APP_INDEX_THREE) {
            mAppAddView.setVisibility(View.GONE);
        } else {
            mAppAddView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the rounded icon shifted down by half the badge, with the close badge at top right.
     * For example, a 120×120 add icon gives a 148×148 bitmap, with the icon at (0,28) and the
     * badge at (92,0) reaching the right edge.
     */
    private void setSelectAppView(HwImageView hwImageView, Drawable drawable,
            int addIconWidth, int addIconHeight) {
        Bitmap appIconBitmap = drawableToBitmap(drawable, addIconWidth, addIconHeight);
        Bitmap roundedBitmap = (Bitmap) FeedbackLogUtils.getRoundedBitmap(appIconBitmap).orElse(null);

        Drawable closeDrawable = getDrawable(R.drawable.icon_svg_public_close);
        Bitmap closeBitmap = drawableToBitmap(closeDrawable, SELECT_APP_CLOSE_ICON_WIDTH,
                SELECT_APP_CLOSE_ICON_WIDTH);

        int width = addIconWidth + SELECT_APP_CLOSE_ICON_WIDTH / 2;
        int height = addIconHeight + SELECT_APP_CLOSE_ICON_WIDTH / 2;
        Bitmap combineBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combineBitmap);
        canvas.drawBitmap(roundedBitmap, 0, SELECT_APP_CLOSE_ICON_WIDTH / 2, null);
        canvas.drawBitmap(closeBitmap, addIconWidth - SELECT_APP_CLOSE_ICON_WIDTH / 2, 0, null);
        hwImageView.setImageBitmap(combineBitmap);
        hwImageView.setVisibility(View.VISIBLE);
    }

    /**
     * RGB_565 is used only for opaque drawables; any other opacity gets ARGB_8888, which keeps
     * alpha.
     */
    private Bitmap drawableToBitmap(Drawable drawable, int iconWidth, int iconHeight) {
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(iconWidth, iconHeight, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, iconWidth, iconHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked and null data returns. Request code 3 is the app picker; any
        // other code is an attachment slot from 0 to 2.
        if (data == null) {
            return;
        }
        if (requestCode == 3) {
            processSelectAppResult(data);
            return;
        }

        if (data.getData() == null) {
            return;
        }
        String filePath = FeedbackLogUtils.getPath(this, data.getData());
        int fileType = FeedbackLogUtils.getContentType(this, filePath);
        switch (fileType) {
            case 1:
                // Each known file type writes one security log entry.
                HiLogUtil.securityLog("\u4f20\u9001\u56fe\u7247");
                break;
            case 2:
                HiLogUtil.securityLog("\u4f20\u9001\u89c6\u9891");
                break;
            case 3:
                HiLogUtil.securityLog("\u4f20\u9001\u97f3\u9891");
                break;
            default:
                break;
        }
        Bitmap mAttachmentThumbnail = getMediaBitmap(filePath, fileType);
        Bitmap mediaBitmap = (Bitmap) FeedbackLogUtils.getRoundedBitmap(FeedbackLogUtils
            .getDefaultBitmapId(this, mAttachmentThumbnail, fileType)).orElse(null);
        // Returns only when both the path and the bitmap are missing; the size check follows.
        if (NullUtil.isNull(filePath) && NullUtil.isNull(mediaBitmap)) {
            return;
        }
        if (!checkAttachmentSize(requestCode, filePath)) {
            return;
        }
        if (mAttachmentPictures != null && requestCode >= 0
            && requestCode < mAttachmentPictures.length) {
            mAttachmentPictures[requestCode] = mediaBitmap;
        }
        if (mPatchFilePaths != null && requestCode >= 0 && requestCode < mPatchFilePaths.length) {
            mPatchFilePaths[requestCode] = filePath;
        }
        // Visibility 0 and 4 are View.VISIBLE and View.INVISIBLE. After slot n is filled, slot n+1
        // is shown for the next pick, and only filled slots show their delete mark.
        if (requestCode == 0) {
            setAttachmentIsFill(true, false, false);
            setAttachmentVisible(0, 0, 4);
            setAttachmentDeleteVisible(0, 4, 4);
        } else if (requestCode == 1) {
            setAttachmentIsFill(true, true, false);
            setAttachmentVisible(0, 0, 0);
            setAttachmentDeleteVisible(0, 0, 4);
        } else if (requestCode == 2) {
            setAttachmentIsFill(true, true, true);
            setAttachmentVisible(0, 0, 0);
            setAttachmentDeleteVisible(0, 0, 0);
        } else {
            Log.i(TAG, "unknow choose");
        }
        setAttachmentImage(mAttachmentPictures);
    }

    /**
     * Sums the new file with the existing files in slots 0 to 2, leaving out the slot being
     * replaced. For example, 150 MiB plus 60 MiB is 210 MiB, over the 200 MiB limit, so the dialog
     * shows and false is returned. Missing or non-file paths are not counted.
     */
    private boolean checkAttachmentSize(final int index, String attachmentFilePath) {
        if (NullUtil.isNull(attachmentFilePath)) {
            return false;
        }
        File file = new File(attachmentFilePath);
        // file not exist
        if (!file.exists() || !file.isFile()) {
            return false;
        }
        long totalAttachmentSize = file.length();
        for (int i = 0; i < ATTACHMENT_PICTURE_SIZE; i++) {
            if (i == index || NullUtil.isNull(mPatchFilePaths[i])) {
                continue;
            }
            File tempFile = new File(mPatchFilePaths[i]);
            if (!tempFile.exists() || !tempFile.isFile()) {
                continue;
            }
            totalAttachmentSize += tempFile.length();
        }
        if (totalAttachmentSize > ATTACHMENT_SIZE) {
            showRemarkOrAttachmentOverSize(R.string.diagnosis_user_input_over_total_size,
                ATTACHMENT_MAX_SIZE_FILE_MB);
            return false;
        }
        return true;
    }

    /**
     * Shifts the slots after index one place left; [A,B,C] minus slot 0 becomes [B,C,null]. A slot
     * moves only when both its thumbnail and its path are non-null.
     */
    private void deleteBitMap(int index) {
        for (int i = index; i < ATTACHMENT_PICTURE_SIZE; i++) {
            if (i < ATTACHMENT_PICTURE_SIZE - 1) {
                if (!NullUtil.isNull(mAttachmentPictures[i + 1])
                    && !NullUtil.isNull(mPatchFilePaths[i + 1])) {
                    mAttachmentPictures[i] = mAttachmentPictures[i + 1];
                    mPatchFilePaths[i] = mPatchFilePaths[i + 1];
                    continue;
                }
            }
            mAttachmentPictures[i] = null;
            mPatchFilePaths[i] = null;
        }
    }

    /**
     * Sets the fill flags and visibility for the packed layout, then deleteBitMap moves the data
     * to match.
     */
    private void deleteAttachment(int index) {
        if (index == 0) {
            // Delete the first photo and exchange the second with the third
            if (mIsAttachmentThreeFill && mIsAttachmentTwoFill) {
                setAttachmentIsFill(true, true, false);
                setAttachmentVisible(0, 0, 0);
                setAttachmentDeleteVisible(0, 0, 4);
            } else if (!mIsAttachmentThreeFill && mIsAttachmentTwoFill) {
                setAttachmentIsFill(true, false, false);
                setAttachmentVisible(0, 0, 4);
                setAttachmentDeleteVisible(0, 4, 4);
            } else {
                setAttachmentIsFill(false, false, false);
                setAttachmentVisible(0, 4, 4);
                setAttachmentDeleteVisible(4, 4, 4);
            }
        } else if (index == 1) {
            // Delete the second photo and move the third one forward
            if (mIsAttachmentThreeFill) {
                setAttachmentIsFill(true, true, false);
                setAttachmentVisible(0, 0, 0);
                setAttachmentDeleteVisible(0, 0, 4);
            } else {
                setAttachmentIsFill(true, false, false);
                setAttachmentVisible(0, 0, 4);
                setAttachmentDeleteVisible(0, 4, 4);
            }
        } else if (index == 2) {
            setAttachmentIsFill(true, true, false);
            setAttachmentVisible(0, 0, 0);
            setAttachmentDeleteVisible(0, 0, 4);
        } else {
            Log.i(TAG, "unknow choose attachment" + index);
        }
        deleteBitMap(index);
        setAttachmentImage(mAttachmentPictures);
    }

    private void setAttachmentIsFill(boolean first, boolean second, boolean third) {
        mIsAttachmentOneFill = first;
        mIsAttachmentTwoFill = second;
        mIsAttachmentThreeFill = third;
    }

    /**
     * A missing target activity is only logged.
     */
    private void startSecurityActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    /**
     * Task time in minutes from getValueByType(1); 135 gives 2 hours and 15 minutes. A negative
     * value keeps the old hours and minutes but still returns true; only a RemoteException gives
     * false.
     */
    private boolean hasTaskTime() {
        try {
            long time = mLogCollectManager.getValueByType(1);
            Log.i(TAG, "the tasktime from Hiview is " + time);
            if (time >= 0) {
                mHour = (int) (time / UNIT_SIXTY);
                mMin = (int) (time % UNIT_SIXTY);
                Log.i(TAG, "the mHour is " + mHour + "; the mMin is " + mMin);
            }
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException in time get");
            return false;
        }
    }

    /**
     * Runs on the worker thread. It marks processing, stops the animation and asks the collector
     * to capture. A nonzero result shows failure at once and reports the status after 1 s; zero
     * starts the 5-minute capture watchdog.
     */
    private void sendCaptureLogCmd() {
        int result;
        try {
            mIsProcessing = true;
            if (mHandler != null) {
                mHandler.sendEmptyMessage(STOP_ANIMATION);
            }
            // Without a manager it returns with mIsProcessing already true.
            if (mLogCollectManager == null) {
                return;
            }
            Log.i(TAG, "captureRemoteDebugLog");
            result = mLogCollectManager.captureRemoteDebugLog(mCaptureLogCallback);
            Log.i(TAG, "the captureResult from Hiview is " + result);
            Log.i(TAG, "getMaxSizeOfLogFile " + mLogCollectManager.getMaxSizeOfLogFile());
            if (result != CAPTURE_LOG_SUCCESS) {
                mLogCaptureStatus = CAPTURE_LOG_FAIL_WEB_CODE;
                mLogCaptureFailReason = FeedbackLogUtils.transitionWebCode(result,
                    TRANSITION_CODE_TYPE_CAPTURE_LOG);
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(FEEDBACK_FAIL);
                    mHandler.sendEmptyMessageDelayed(CAPTURE_LOG_STATUS_UPLOAD, DELAY_MILLIS_ONE_THOUSAND);
                }
                return;
            }
            mLogCaptureStatus = CAPTURE_LOG_SUCCESS_WEB;
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(CAPTURE_BEYONDTIME, 300000L);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "remote exception for ");
        }
    }

    /**
     * Skipped while unbound or without a transaction id; the status and reason come from the
     * capture fields.
     */
    private void uploadCaptureLogStatus() {
        if (mServerService == null || mTransactionId == null) {
            return;
        }
        mServerService.uploadCatchLogStatus(mTransactionId, mLogCaptureStatus, mLogCaptureFailReason, null);
    }

    /**
     * Skipped while unbound or without a transaction id.
     */
    private void uploadFeedbackLogType() {
        if (mServerService == null || mTransactionId == null) {
            return;
        }
        mServerService.uploadFeedbackLogType(mTransactionId, mLogFeedBackType, null);
    }

    /**
     * Runs on the worker thread, with mUploadType just set by TaskHandler. Result 0 marks success
     * and forgets the saved id, 1 means deferred and saves the id under the file name, and
     * anything else reports the failure and shows it. An immediate upload then starts a 304-second
     * watchdog; a deferred one shows the wait view after 3 s.
     */
    private void sendUploadLogCmd() {
        int result;
        if (mHandler == null) {
            return;
        }
        if (mFileString == null) {
            Log.e(TAG, "sendUploadLogCmd mFilename is null");
            mHandler.sendEmptyMessage(FEEDBACK_FAIL);
            return;
        }
        try {
            Log.i(TAG, "the uploadtime is " + mUploadType);
            mIsFeedbackTimeOut = false;
            result = mLogCollectManager.uploadLogFile(mFileString, 1, mUploadType, mUploadLogCallback);
            if (result == CAPTURE_LOG_SUCCESS) {
                mLogFeedBackStatus = FEED_BACK_LOG_SUCCESS_WEB;
                removeRecTransId();
            } else if (result == 1) {
                mLogFeedBackStatus = FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB;
                recordTransId();
            } else {
                mLogFeedBackStatus = FEED_BACK_LOG_FAIL_WEB;
                mLogFeedBackFailReason = FeedbackLogUtils.transitionWebCode(result,
                    TRANSITION_CODE_TYPE_UPLOAD_LOG);
                uploadLogState();
                mHandler.sendEmptyMessage(FEEDBACK_FAIL);
                return;
            }
            Log.i(TAG, "uploadResult = " + result);
            if (mUploadType == UPLOAD_NOW) {
                mHandler.sendEmptyMessageDelayed(UPLOAD_BEYONGDTIME, 304000L);
            } else {
                mHandler.sendEmptyMessageDelayed(FEEDBACK_WAIT_WIFI_UPLOADLOG, 3000);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "remote exception for ");
        }
    }

    /**
     * Not shown while finishing or destroyed. The dialog cannot be cancelled by the user, and the
     * button listeners depend on whether it comes before capture or at upload time.
     */
    private void showInstallHiViewTunnelDialog(boolean isHiviewTunnelBeforeFeedback) {
        if (isFinishing() || isDestroyed()) {
            Log.w(TAG, "the activity is finish");
            return;
        }
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        View dialogLayout = mLayoutInflater.inflate(R.layout.rd_remote_hiview_dialog_layout, null, false);
        TextView textView = (TextView) dialogLayout.findViewById(R.id.content);
        textView.setText(R.string.rd_hiviewtunnel_notice);
        mHiviewTunnelDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.rd_diagnosis_dialog_title)
                .setCancelable(false)
                .setView(dialogLayout)
                .setPositiveButton(R.string.rd_common_agree_ok, isHiviewTunnelBeforeFeedback ?
                    mHiViewTunnelListenerBeforeFeedback : mHiViewTunnelListenerAfterFeedback)
                .setNegativeButton(R.string.rd_common_cancel, isHiviewTunnelBeforeFeedback
                    ? mCancelListenerBeforeFeedback : mCancelListener).create();
        mHiviewTunnelDialog.show();
    }

    /**
     * Shown size is the upload in MB plus the bundle in KB >> 10. The bundle counts as at least 1
     * MB when needed, and the total is at least 1: 12 MB plus 2048 KB gives 14, and 0 MB plus 300
     * KB gives 1.
     */
    private void showNetworkDialog(int uploadFileSize) {
        if (isFinishing() || isDestroyed()) {
            Log.w(TAG, "the activity is finish");
            return;
        }
        boolean isNeedInstall = isNeedInstallHiViewTunnel(mFeedbackContext);
        int bundleSize = 0;
        if (isNeedInstall) {
            bundleSize = getHiViewTunnelBundleSize(mFeedbackContext) >> KB_TO_MB;
            if (bundleSize < 1) {
                bundleSize = 1;
            }
        }
        Log.i(TAG, "uploadFileSize is " + uploadFileSize);
        int displayFileSize = uploadFileSize + bundleSize;
        if (displayFileSize < 1) {
            displayFileSize = 1;
        }
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        View dialogLayout = mLayoutInflater.inflate(R.layout.rd_remote_single_dialog_layout, null, false);
        TextView textView = (TextView) dialogLayout.findViewById(R.id.content);
        mWifiCheckedTextView = (CheckedTextView) dialogLayout.findViewById(R.id.checked_text1);
        mDataCheckedTextView = (CheckedTextView) dialogLayout.findViewById(R.id.checked_text2);

        String dialogText;
        if (isNeedInstall && !mIsAgreeInstallInWifi) {
            dialogText = String.format(Locale.ENGLISH,
                    getString(R.string.rd_mobiledata_hiview_notice),
                    displayFileSize);
        } else {
            dialogText = String.format(Locale.ENGLISH,
                    getString(R.string.rd_mobiledata_notice),
                    displayFileSize);
        }
        textView.setText(dialogText);
        mWifiCheckedTextView.setOnClickListener(mSingleClickListener);
        mDataCheckedTextView.setOnClickListener(mSingleClickListener);

        mWifiCheckedTextView.setText(R.string.rd_wifi_upload);
        mDataCheckedTextView.setText(R.string.rd_mobiledata_upload);
        // Resets the choice to the Wi-Fi row each time the dialog is built.
        mWifiCheckedTextView.setChecked(true);
        mSingleChoiceId = DIALOG_FIRST_ITEMID;
        mNetworkDialog = new AlertDialog.Builder(this).setTitle(R.string.rd_diagnosis_dialog_title)
                .setCancelable(false)
                .setView(dialogLayout)
                .setPositiveButton(R.string.rd_common_yes_ok, mSubmitListener)
                .setNegativeButton(R.string.rd_common_cancel, mCancelListener).create();
        mNetworkDialog.show();
    }

    /**
     * Shows no dialog. It asks the processor to close remote debug; without a processor it clears
     * the un-uploaded record and finishes.
     */
    private void showCloseDialog() {
        if (BaseApplication.getRemoteLogProcesser() != null) {
            BaseApplication.getRemoteLogProcesser().closeRemoteDebug();
        } else {
            FeedbackLogUtils.clearUnUploadLogRecord();
            finishAndRemoveTask();
        }
    }

    /**
     * Only logs the result; a RemoteException is logged too.
     */
    private void cancelRdebugProcess() {
        int cancelResult = CLOSE_FEEDBACK;
        try {
            if (mLogCollectManager != null) {
                cancelResult = mLogCollectManager.cancelRdebugProcess();
            }
            Log.i(TAG, "the cancelResult from Hiview is " + cancelResult);
        } catch (RemoteException e) {
            Log.e(TAG, "remote Ex : ");
        }
    }

    /**
     * Yes cancels the collector process, clears processing and finishes; No only closes the
     * dialog.
     */
    private void showCancelDialog() {
        mCancelDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.rd_common_cancel_tip)
                .setPositiveButton(R.string.rd_common_yes_new, (dialog, which) -> {
                    cancelRdebugProcess();
                    mIsProcessing = false;
                    mCancelDialog.dismiss();
                    finishAndRemoveTask();
                })
                .setNegativeButton(R.string.rd_common_no, (dialog, which) -> {
                }).create();
        mCancelDialog.show();
    }

    /**
     * Message formatted with the limit; the single button dismisses it.
     */
    private void showRemarkOrAttachmentOverSize(int resId, int sizeLimit) {
        mFileSizeGtDialog = new AlertDialog.Builder(this)
                .setMessage(String.format(getString(resId), sizeLimit))
                .setPositiveButton(R.string.diagnosis_i_know,
                    (dialog, which) -> mFileSizeGtDialog.dismiss()).create();
        mFileSizeGtDialog.show();
    }

    /**
     * Acts only after the form is set up and with no switch pending. The remaining time is the
     * timeout minus the minutes since opening: 1440 with 90 elapsed gives 1350, or 22 hours 30
     * minutes. Zero or unknown leaves the notice empty.
     */
    private void updateTaskTime() {
        if (!mIsNeedOpenSwitch && mIsInit) {
            int timeOut = mShare.getInt(TIME_OUT, 0);
            String switchOpenTime = mShare.getString(OPEN_LOG_SWITCH_TIME, STRING_EMPTY);
            String analyticalTime = "";
            boolean isTimeOutNormal = (timeOut > 0 && !NullUtil.isNull(switchOpenTime));
            if (isTimeOutNormal) {
                int realRemainingTime = timeOut - (DateUtil.getTimeDiffToMin(switchOpenTime, "yyyyMMddHHmmss",
                        DateUtil.getCurrentDateString("yyyyMMddHHmmss"), "yyyyMMddHHmmss"));
                if (realRemainingTime > 0) {
                    // remaining time of the diagnostic mode
                    int hours = realRemainingTime / 60;
                    int minutes = realRemainingTime % 60;
                    Resources res = mFeedbackContext.getResources();
                    String hour = res.getQuantityString(R.plurals.rd_feedback_hour, hours, hours);
                    res = mFeedbackContext.getResources();
                    String minute = res.getQuantityString(R.plurals.rd_feedback_minute, minutes, minutes);
                    if (hours != 0 && minutes != 0) {
                        analyticalTime = String.format(getString(R.string.rd_diagnostic_analysis_feedback_tip_new2), hour, minute);
                    } else {
                        analyticalTime = String.format(getString(R.string.rd_diagnostic_analysis_feedback_tip_new),
                                hours == 0 ? minute : hour);
                    }
                }
            }
            setLogNotice(getResources().getString(R.string.rd_diagnostic_analysis_feedback_tip_log));
            setNotice(analyticalTime);
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "enter into onResume");
        super.onResume();
        // The terms status is true only while the activity is in the foreground.
        PhoneInfoUtils.setTermsStatus(true);
        updateTaskTime();
    }

    @Override
    protected void onPause() {
        PhoneInfoUtils.setTermsStatus(false);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unbinds once and marks it, clears the flags, deletes the temporary log folder, then finishes
     * the task.
     */
    @Override
    public void finishAndRemoveTask() {
        try {
            if (mServerService != null) {
                unbindService(mServiceConnection);
                mIsServerConRelease = true;
            }
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "unbindService: ");
        }
        mIsInit = false;
        mIsProcessing = false;
        PhoneInfoUtils.setTermsStatus(false);
        String path = CommonUtils.getAppDataDir(getApplicationContext()) + "/files" + Constants.LOG_TEMP_DIR;
        File file = new File(path);
        ZipFileUtil.deleteDir(file, true);
        super.finishAndRemoveTask();
    }

    /**
     * Back asks for confirmation while processing, otherwise finishes. False is returned for every
     * key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsProcessing) {
                showCancelDialog();
            } else {
                releaseBitmap();
                finishAndRemoveTask();
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "option item selected at : " + item.getItemId());
        if (item.getItemId() == android.R.id.home) {
            if (mIsProcessing) {
                showCancelDialog();
                return true;
            }
            releaseBitmap();
            finishAndRemoveTask();
        }
        return true;
    }

    /**
     * Recycles the thumbnails; the array keeps its references.
     */
    private void releaseBitmap() {
        if (mAttachmentPictures == null) {
            return;
        }
        for (Bitmap picture : mAttachmentPictures) {
            if (picture != null && !picture.isRecycled()) {
                picture.recycle();
            }
        }
    }

    /**
     * generate historical log files
     *
     * @param state feedback log state, such as FeedBackLogSuccess or
     *            FeedBackLogFail
     * @param isWifiUpload whether to record the upload file size instead of the captured size
     */
    public void recordLogState(String state, Boolean isWifiUpload) {
        mExecutor.execute(() -> {
            if (TextUtils.isEmpty(mFileString)) {
                return;
            }
            DateTimeFormatter sdf = DateTimeFormatter.ofPattern(DATE_PATTERN);
            LocalDateTime time = LocalDateTime.now();
            String date = sdf.format(time);
            String record;
            if (!isWifiUpload) {
                record = mFileString + REAGEX_SPLIT + mCaptSize + REAGEX_SPLIT + state + REAGEX_SPLIT + date;
            } else {
                record = mFileString + REAGEX_SPLIT + mUploadFileSize + REAGEX_SPLIT + state + REAGEX_SPLIT + date;
            }
            ZipFileUtil.createDirIfNotExist(USER_HISTORICAL_LOG_DIR);
            ZipFileUtil.writeLineFile(USER_HISTORICAL_LOG_DIR + USER_HISTORICAL_LOG_FILE, record);
        });
    }

    /**
     * get rest logs to upload.
     */
    public void getRestLogs() {
        File restLogFile = new File(UPLOAD_FILE_PATH);
        File[] files = FeedbackLogUtils.listFileInOrder(restLogFile.listFiles());
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".zip")
                && !file.getName().equals(mFileString)) {
                if (mFileNames.size() >= PATH_SIZE) {
                    break;
                }
                int totalFileSize = ((int) file.length() >> BYTE_TO_MB);
                HistoricalLogInfo logInfo = new HistoricalLogInfo();
                logInfo.setFileName(file.getName());
                logInfo.setSize(totalFileSize + "M");
                logInfo.setState(FEEDBACK_LOG_FAIL);
                mFileNames.add(logInfo);
            }
        }
    }

    /**
     * upload rest log to hiView.
     */
    private void uploadRestLogs() {
        if (mFileNames.isEmpty()) {
            return;
        }
        // Rebuilt on each call, one callback per entry of mFileNames.
        mCallbacks = createCallbacks(mFileNames.size());
        HistoricalLogInfo historicalLogInfo = mFileNames.get(mCount);
        try {
            int uploadResult = mLogCollectManager.uploadLogFile(historicalLogInfo.getFileName(),
                                    1, UPLOAD_NOW, mCallbacks.get(mCount));
            Log.i(TAG, "result of restLog[" + mCount + "] from hiView is " + uploadResult);
            if (uploadResult == 0) {
                Log.i(TAG, "upload succeed");
            } else if (uploadResult == 1) {
                uploadRestLogState(historicalLogInfo.getFileName(), FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB,
                        FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB);
                mFileNames.get(mCount).setState(FEEDBACK_LOG_PENDING);
            } else {
                int reason = FeedbackLogUtils.transitionWebCode(uploadResult, TRANSITION_CODE_TYPE_UPLOAD_LOG);
                uploadRestLogState(historicalLogInfo.getFileName(), FEED_BACK_LOG_FAIL_WEB, reason);
                mCallbacks.get(mCount).onComplete(false);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException when uploadRestLogs");
        }
    }

    /**
     * Every callback reads the shared mCount rather than a fixed index. At the last index the list
     * is written back and success is posted; otherwise mCount advances and the next upload is
     * queued.
     */
    private List<IUploadLogCallback.Stub> createCallbacks(int size) {
        List<IUploadLogCallback.Stub> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(new IUploadLogCallback.Stub() {
                @Override
                public void onProgress(int progress) throws RemoteException {
                    Log.i(TAG, "restlog " + mCount + " callback onprogress " + progress);
                }

                @Override
                public void onComplete(boolean isSuccess) throws RemoteException {
                    Log.i(TAG, "restlog " + mCount + " callback oncompleted");
                    if (isSuccess) {
                        uploadRestLogState(mFileNames.get(mCount).getFileName(),
                                FEED_BACK_LOG_SUCCESS_WEB, FEED_BACK_LOG_SUCCESS_WEB);
                        mFileNames.get(mCount).setState(FEEDBACK_LOG_SUCCESS);
                    }
                    if (mCount == mCallbacks.size() - 1) {
                        Log.i(TAG, "All rest logs are uploaded done");
                        FeedbackLogUtils.updateLogFile(mFileNames, mExecutor);
                        mHandler.sendEmptyMessage(FEEDBACK_SUCCESS);
                    } else {
                        mCount++;
                        if (mCount < mCallbacks.size()) {
                            Message message = mTaskHandler.obtainMessage(MSG_UPLOAD_RESTLOG, UPLOAD_NOW);
                            mTaskHandler.sendMessage(message);
                        }
                    }
                }
            });
        }
        return list;
    }

    /**
     * Safe to call again; the thread and handler are created only once.
     */
    private void initializeThread() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
        }
        if (mTaskHandler == null) {
            mTaskHandler = new TaskHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * Runs on mHandlerThread, off the main thread.
     */
    private class TaskHandler extends Handler {
        TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_ATTACHMENT:
                    // Hands the remark text and all seven path slots to the processor under
                    // mLogTaskId.
                    BaseApplication.getRemoteLogProcesser().writeRemarkFile(mLogTaskId,
                            mUserRemarkView.getText().toString());
                    BaseApplication.getRemoteLogProcesser().addAttachmentFile(mLogTaskId, mPatchFilePaths);
                    break;
                case MSG_CAPTURELOG:
                    sendCaptureLogCmd();
                    break;
                case MSG_UPLOADLOG:
                    uploadFeedbackLogType();
                    // The upload type comes from obj before sendUploadLogCmd reads it.
                    if (msg.obj instanceof Integer) {
                        mUploadType = ((Integer) msg.obj).intValue();
                    }
                    sendUploadLogCmd();
                    break;
                case MSG_OPEN_LOGSWITCH:
                    BaseApplication.getRemoteLogProcesser().openRemoteDebug();
                    break;
                case MSG_WRITE_FILE:
                    String remark = msg.obj instanceof String ? (String) msg.obj : STRING_EMPTY;
                    FeedbackLogUtils.writeFile(remark);
                    break;
                case MSG_UPLOAD_RESTLOG:
                    uploadFeedbackLogType();
                    uploadRestLogs();
                    break;
                case UPLOAD_HISTORY_LOG:
                    BaseApplication.getRemoteLogProcesser().uploadHistory(mFileString, mUploadFileSize);
                    break;
                default: break;
            }
        }
    }

    /**
     * Acts only for UPLOAD_NOW: it cancels the watchdog and resets the type to UPLOAD_UTIL_WIFI.
     */
    private void removeUploadBeyondMessage() {
        if (mUploadType == UPLOAD_NOW) {
            mHandler.removeMessages(UPLOAD_BEYONGDTIME);
            mUploadType = UPLOAD_UTIL_WIFI;
        }
    }

    /**
     * Opens a picker for any openable file, with the slot index as the request code; three
     * security log entries are written first.
     */
    private void addAttachment(int index) {
        try {
            HiLogUtil.securityLog("\u8bfb\u53d6\u56fe\u7247");
            HiLogUtil.securityLog("\u8bfb\u53d6\u97f3\u9891");
            HiLogUtil.securityLog("\u8bfb\u53d6\u89c6\u9891");
            Intent choiceIntent = new Intent(Intent.ACTION_GET_CONTENT);
            choiceIntent.addCategory(Intent.CATEGORY_OPENABLE);
            choiceIntent.setType(SLASH_AND_ASTERISK);
            startActivityForResult(choiceIntent, index);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    /**
     * Used when the zip cannot be unpacked. Any old back.zip is removed, the log is wrapped into
     * back.zip, and the attachments are added into a temporary zip. That zip is copied over the
     * log, then deleted; an IOException is only logged.
     */
    private void badZipFileAddAttachment(String mLogTempPath, String logTempFilePathStr,
            String[] mPatchFilePaths) {
        File originalLogFile = new File(mPathString + mFileString);
        File copiedZipFile = new File(mLogTempPath, BAD_LOGFILE_BACK);
        if (copiedZipFile.exists()) {
            boolean result = copiedZipFile.delete();
            Log.i(TAG, "copy file delete " + result);
        }
        try {
            ZipFileUtil.createDirIfNotExist(mLogTempPath);
            ZipFileUtil.zipFile(mPathString + mFileString, copiedZipFile.getCanonicalPath(), mFileString);
            ZipFileUtil.isAddFilesToZip(copiedZipFile.getCanonicalPath(), logTempFilePathStr,
                mPatchFilePaths);
            ZipFileUtil.copyFileUsingStream(new File(logTempFilePathStr), originalLogFile);
            ZipFileUtil.deleteFile(logTempFilePathStr);
        } catch (IOException e) {
            Log.i(TAG, "badZipFileAddAttachment io error");
        }
    }

    /**
     * Builds the upload zip. It puts the remark file in slot 3, then either re-zips LOG_TEMP when
     * the viewer was used or tests whether the zip unpacks. It then posts FEEDBACK_UPLOADLOG with
     * the size in MB; a missing path or name posts FEEDBACK_FAIL instead. The parameter hides the
     * field of the same name.
     */
    private void addAttachmentFile(Handler mHandler) {
        if (mPathString == null || mFileString == null) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(FEEDBACK_FAIL);
            }
            return;
        }

        String zipFilePathStr = mPathString + mFileString;
        // remark file path
        if (mPatchFilePaths != null && mPatchFilePaths.length > 3) {
            mPatchFilePaths[3] = USER_REMARK_FILE;
        }
        String logTempFilePathStr = mPathString + "unencrypt" + File.separator + mFileString;
        String mLogTempPath = mPathString + "unencrypt";
        if (mIsViewLog) {
            Log.i(TAG, "compress decompressed and viewed files");
            ZipFileUtil.zipFolder(mContextPath + File.separator + LOG_TEMP + File.separator, zipFilePathStr);
            addZipFileAttachment(mLogTempPath, logTempFilePathStr, mPatchFilePaths);
            ZipFileUtil.deleteDir(new File(mContextPath + File.separator + LOG_TEMP), true);
            mIsViewLog = false;
        } else {
            String logTempFilePath = mPathString + File.separator + mFileString;
            ZipFileUtil.canUnZipLogFile(logTempFilePath);
            if (!ZipFileUtil.getBadZipFileTag()) {
                Log.i(TAG, "compress zip files");
                addZipFileAttachment(mLogTempPath, logTempFilePathStr, mPatchFilePaths);
            } else {
                Log.i(TAG, "compress bad zip file");
                badZipFileAddAttachment(mLogTempPath, logTempFilePathStr, mPatchFilePaths);
            }
        }

        File file = new File(zipFilePathStr);
        int mAttachmentZipFileSize = (int) (file.length() >> BYTE_TO_MB);
        mUploadFileSize = ZipFileUtil.getFileSize(new File(zipFilePathStr).length());
        if (mHandler != null) {
            mIsAddAttachment = true;
            Message msg = mHandler.obtainMessage(FEEDBACK_UPLOADLOG, mAttachmentZipFileSize);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Adds the attachments into a temporary copy, copies it back over the log, then deletes the
     * copy.
     */
    private void addZipFileAttachment(String logTempPath, String logTempFilePath,
            String[] patchFilePaths) {
        String unZipFilePathStr = mPathString + mFileString;
        // add the attachments into a temp copy, then copy it back over the log file
        ZipFileUtil.createDirIfNotExist(logTempPath);
        ZipFileUtil.isAddFilesToZip(unZipFilePathStr, logTempFilePath, patchFilePaths);
        ZipFileUtil.copyFileUsingStream(new File(logTempFilePath), new File(unZipFilePathStr));
        ZipFileUtil.deleteFile(logTempFilePath);
    }

    /**
     * Acts only when no upload callback has arrived: it reports the timeout, moves to the wait
     * view and marks the late callback to be dropped.
     */
    private void showUploadTimeOutView() {
        if (!mIsUploadCompleteCallback) {
            mLogFeedBackFailReason = LOG_FEED_BACK_FAIL_TIME_OUT;
            mLogFeedBackStatus = FEED_BACK_LOG_FAIL_WEB;
            uploadLogState();
            showSelectWifiView();
            mIsFeedbackTimeOut = true;
        }
    }

    /**
     * Acts only when no capture callback has arrived: it reports the timeout and shows failure
     * after cancelling the collector process.
     */
    private void doCaptureLogTimeOut() {
        if (!mIsCaptureCompleteCallback) {
            mLogCaptureFailReason = CAPTURE_LOG_FAIL_TIME_OUT_CODE;
            mLogCaptureStatus = CAPTURE_LOG_FAIL_WEB_CODE;
            uploadCaptureLogStatus();
            showFeedbackFailView(true);
        }
    }

    /**
     * Success shows the success screen, clears the form and records success. Failure shows the
     * retry screen and records failure.
     */
    private void showResultView(boolean isSuccess) {
        if (isSuccess) {
            showSuccessView(R.string.rd_complete_feedback, true);
            resetUploadUi();
            recordLogState(FEEDBACK_LOG_SUCCESS, true);
        } else {
            showFeedbackFailView(false);
            recordLogState(FEEDBACK_LOG_FAIL, true);
        }
    }

    /**
     * Clears the remark (which fires the watcher) and all attachments using new arrays; only the
     * first slot stays visible.
     */
    private void resetUploadUi() {
        if (mUserRemarkView != null) {
            mUserRemarkView.setText(STRING_EMPTY);
        }
        mAttachmentPictures =
                new Bitmap[ATTACHMENT_PICTURE_SIZE];
        mPatchFilePaths = new String[PATH_SIZE];
        setAttachmentIsFill(false, false, false);
        setAttachmentVisible(0, View.INVISIBLE, View.INVISIBLE);
        setAttachmentDeleteVisible(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
        setAttachmentImage(mAttachmentPictures);
    }

    /**
     * Ids that FeedbackLogHandler does not handle itself.
     */
    private void dealHandleItem(int msgId) {
        switch (msgId) {
            case OPEN_LOGSWITCH_INIT:
                doOpenSwitch();
                break;
            case OPEN_LOGSWITCH_SUCCESS:
                // open swith success
                uploadOpenState();
                setLogSwitchStatusInformation();
                break;
            case FEEDBACK_INIT:
                initFeedback();
                // setRemoteLogProcess always creates the processor before FEEDBACK_INIT is posted,
                // so it exists here.
                mLogTaskId = BaseApplication.getRemoteLogProcesser().getTaskId();
                break;
            case CAPTURE_LOG_STATUS_UPLOAD:
                uploadCaptureLogStatus();
                break;
            default:
                Log.w(TAG, "nothing to do !");
                break;
        }
    }

    /**
     * Static, holding only a weak reference, so pending messages do not keep the activity alive;
     * messages after collection are ignored.
     */
    private static class FeedbackLogHandler extends Handler {
        WeakReference<FeedbackLogActivity> mActivity;

        FeedbackLogHandler(FeedbackLogActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FeedbackLogActivity act = mActivity.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case CLOSE_REMOTE_DEBUG:
                    FeedbackLogUtils.clearUnUploadLogRecord();
                    act.finishAndRemoveTask();
                    break;
                case FEEDBACK_CAPTURELOG:
                    act.initCapture();
                    break;
                case FEEDBACK_UPLOADLOG:
                    act.showUploadLog(msg);
                    break;
                case STOP_ANIMATION:
                    act.stopAnimation(0, 0);
                    break;
                case OBTAIN_TASK_TIME:
                    act.showTaskTime();
                    break;
                case CAPTURE_BEYONDTIME:
                    act.doCaptureLogTimeOut();
                    break;
                case UPLOAD_BEYONGDTIME:
                    act.showUploadTimeOutView();
                    break;
                case FEEDBACK_FAIL:
                    act.showResultView(false);
                    break;
                case FEEDBACK_WAIT_WIFI_UPLOADLOG:
                    act.showSelectWifiView();
                    break;
                case FEEDBACK_NO_NET_NOTICE:
                    act.showNotNetworkView();
                    break;
                case FEEDBACK_SUCCESS:
                    act.showResultView(true);
                    break;
                case OPEN_LOGSWITCH_FAIL:
                    act.openFailed();
                    break;
                default:
                    act.dealHandleItem(msg.what);
                    break;
            }
        }
    }

    /**
     * set file name and upload file size.
     *
     * @param fileName fileName
     * @param uploadFileSize uploadFileSize
     */
    public void setTestParams(String fileName, String uploadFileSize) {
        // Test hook that sets the file name and size used by records and uploads.
        mFileString = fileName;
        mUploadFileSize = uploadFileSize;
    }

    public List<Object> getTestParams() {
        // Test hook returning the number of rest logs found.
        List<Object> retList = new ArrayList<Object>(INITIAL_CAPACITY);
        retList.add(mFileNames.size());
        return retList;
    }

    /**
     * record mTransactionId and log file name in sharedPreferences.
     */
    private void recordTransId() {
        if (mShare != null) {
            mShare.edit().putString(mFileString, mTransactionId).apply();
            Log.i(TAG, "record TransId when utill-wifi : " + mTransactionId);
        }
    }

    /**
     * got transactionId from sharedPreferences by mFileString
     *
     * @param fileName fileName
     * @return transactionId
     */
    private String getRecordTransId(String fileName) {
        // Gives null when no entry exists; "" only when mShare is null.
        String recordTransId = STRING_EMPTY;
        if (mShare != null) {
            recordTransId = mShare.getString(fileName, null);
            Log.i(TAG, "get RecordTransId " + fileName + " : " + recordTransId);
        }
        return recordTransId;
    }

    private void removeRecTransId() {
        if (mShare != null) {
            // Drops the id saved for mFileString once its upload was accepted.
            mShare.edit().remove(mFileString).apply();
            Log.i(TAG, "pending log upload succed,remove record transid in sharedpreference ");
        }
    }
}
