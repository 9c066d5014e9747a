/*
 * Base activity for interactive detection screens. It reads a mode flag and a chain of items from
 * the launch intent, sets up window and navigation behaviour, and turns detection outcomes into an
 * activity result. In onCreate the mode flag, job id and title are set before any binding, so
 * every later step depends on that state. A launch that carries a "jobId" extra binds a support
 * service. The feature check waits until that binder connects, and each outcome is sent as a local
 * broadcast before the activity finishes. Subclasses supply the title and the forced-fail action,
 * and may override the feature check. On foldable devices the display mode is recorded once and
 * later compared.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.detectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.detectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.detectrepair.commonbase.utils.PhoneInfoUtils;
import com.hihonor.detectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.detectrepair.detectionengine.DetectionSupportBinder;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;
import com.hihonor.detectrepair.commonbase.utils.MmiTestHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class DetectBaseActivity extends Activity {
    /**
     * Result set by the confirm dialog's positive button when the user leaves a remote run early.
     */
    protected static final int RESULT_CANCEL = -3;
    private static final String TAG = "DetectBaseActivity";
    private static final String PACKAGE_NAME = "com.hihonor.detectrepair";
    private static final int BUILD_VERSION_O = 6;
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    /**
     * Extra key and action of the broadcast that the confirm dialog sends, together with the
     * action name below, before this activity finishes.
     */
    private static final String DESTROY_DIAGNOSIS_ACTIVITY = "destroy_result";
    private static final String DESTROY_ACTIVITY_ACTION = "destroyActivity";
    private static final String CLASS_NAME_ABS_LAYOUT_PARAMS = "android.view.AbsLayoutParams";
    private static final String KEY_EVENT_KASS_TO_USER_HOME = "FLAG_KEYEVENT_PASS_TO_USER_HOME";
    private static final String IMMERSIVE_GESTURE_ISOLATED = "SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED";
    private static final String MMI_TEST_PROPERTIES = "mmi.keyboard.handlesearch";
    private static final String HONOR_NAVIGATION_BAR_STATUS_CHANGE = "com.honor.navigationbar.statuschange";
    private static final String MIN_NAVIGATION_BAR = "minNavigationBar";
    private static final String FORCE_MIN_NAVIGATION_BAR = "forceMinNavigationBar";
    private static final int WINDOW_FLAG = 0x10000000;
    private static final String FINGER_PRINT_ACTIVITY = "FingerPrintActivity";
    private static final String FINGER_CHECK_ACTIVITY = "FingerCheckActivity";
    private static final String FINGER_CHECK_SELFDETECT_ACTIVITY = "FingerCheckSelfDetectActivity";
    private static final String DETECT_SUPPORT_SERVICE = "com.hihonor.detectrepair.DetectSupportService";
    private static final String SYSTEM_PROPERTIES_MMI = "sys.config.mmitest";
    private static final String RESULT = "result";
    private static final String JOB_ID = "jobId";
    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";
    private static final String CANCEL = "cancel";
    private static final String UNSUPPORT = "unsupport";
    private static final String METHOD_SET_GESTURE_NAV_MODE = "setGestureNavMode";
    private static final String CLASS_NAME_HW_WINDOW_MANAGER =
            "com.hihonor.android.view.HwWindowManager";
    /**
     * Values passed per screen edge to the reflected setGestureNavMode call in
     * initGestureNavigation.
     */
    private static final int GESTURE_NAV_MODE_DEFAULT = 0;
    private static final int GESTURE_NAV_MODE_FORCE_ENABLE = 1;
    private static final int GESTURE_NAV_MODE_FORCE_DISABLE = 2;
    private static final double GESTURE_SUPPORT_MAGIC_VERSION = 9.1;
    private static final String ACTION_BROAD_CAST_RESULT =
            "com.hihonor.detectrepair.manual_detect_result";
    /**
     * Only the initial capacity of mInterItems; getExtraInformation may replace the list with the
     * one from the intent bundle.
     */
    private static final int BUFFER_LENGTH = 5;
    /**
     * Shared by both buttons of showKeyBackDialog. On the positive button, setResult runs before
     * finish(). The finish override then runs and, in a remote run with a non-empty item list,
     * sets result 2 with the "map" extra in place of RESULT_CANCEL.
     */
    private final DialogInterface.OnClickListener mKeyBackListener = (dialog, which) -> {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent();
                intent.putExtra(DESTROY_DIAGNOSIS_ACTIVITY, true);
                intent.setAction(DESTROY_ACTIVITY_ACTION);
                sendBroadcast(intent, "com.hihonor.ddtTest.permission.MY_BROADCAST");
                setResult(RESULT_CANCEL);
                finish();
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
            default:
                break;
        }
    };

    /**
     * Chain data copied from the launch intent by getExtraInformation and handed back in finish()
     * under "map".
     */
    protected int mDetectionTotalLength;
    /**
     * -1 means no subclass has called setTotalDetectSize yet. Only an exact 0 makes
     * handleBindServiceConnected report an init error.
     */
    protected int mDetectSize = -1;
    protected String mTransactionId;
    protected List<String> mInterItems = new ArrayList<String>(BUFFER_LENGTH);
    /**
     * Holds the incoming "interactionIndex" plus one. For example, 3 in the intent becomes 4,
     * which finish() returns as "finishFlag".
     */
    protected int mInterItemsListIndex = 0;
    protected Context mContext;
    /**
     * Read in onCreate before any subclass onCreate code runs, so a subclass must clear it in a
     * field initializer or constructor to skip the border setup.
     */
    protected boolean mIsSuitBorder = true;
    protected DetectionSupportBinder mSupportBinder;
    protected ServiceConnection mSupportConnection;
    /**
     * Compared with 1 in setResultForBack: the support service is told the outcome only when at
     * most one item remains, or when the result is -1.
     */
    protected int mRemainderCount;
    protected String mJobId;
    /**
     * 0 is a self-started run (no extras), 1 is remote and 2 is DDT. See isTestFromSelf,
     * isRemoteOrSideDetect and isTestFromDdt.
     */
    protected int mDetectFlag;
    private String mDetectMode;
    private boolean mIsBindSupportService = false;

    /**
     * -1 until isCorrectScreen first records the fold display mode. Later checks compare against
     * this stored mode.
     */
    protected int mCurrentScreen = -1;
    protected String mModuleName = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mIsSuitBorder) {
            BorderUiUtils.setRingArea(getWindow().getDecorView(), this);
        }
        mContext = getApplicationContext();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must run first because every later step, including the title, the window flags and the
        // binding choice, reads mDetectFlag, mJobId or mDetectMode set here.
        getExtraInformation();
        initActionBar();
        addWindowFlags();
        // Default result code 2, kept unless setResultForBack or finish() sets another.
        setResult(2);

        // When a "jobId" extra is present, the feature check is postponed until the service
        // connects (handleBindServiceConnected). Otherwise it runs at once.
        if (isStartFromSupportService()) {
            bindSupportService();
        } else {
            checkFeature();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The terms status is set to true on resume and to false on pause, so it follows whether
        // this screen is in the foreground.
        PhoneInfoUtils.setTermsStatus(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isTestFromDdt()) {
            minNavigationBar(true);
        }
        if (isTestFromDdt()) {
            // In DDT runs the MMI property and status bar state are set on every resume. onPause
            // resets the status bar to 0 but leaves the property set.
            SystemPropertiesEx.set(SYSTEM_PROPERTIES_MMI, TRUE);
            DetectHelper.setStatusBarStatus(this, 65536);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PhoneInfoUtils.setTermsStatus(false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isTestFromDdt()) {
            minNavigationBar(false);
        }
        if (isTestFromDdt()) {
            DetectHelper.setStatusBarStatus(this, 0);
        }
        // Closes any fold prompt opened by showFoldDialog, so a dialog does not outlive the paused
        // screen.
        if (HwFoldScreenManagerEx.isFoldable()) {
            FoldScreenUtils.destroyFoldDialog();
        }
    }

    /**
     * Non-foldable devices and self-started runs always pass. On the first call the current
     * display mode is stored only if FoldScreenUtils accepts it for mModuleName. After that, any
     * module name makes the check compare the stored mode with the live one. For example, if mode
     * 1 was stored and the device now reports mode 2, the result is false and
     * onConfigurationChanged shows the fold dialog.
     */
    public boolean isCorrectScreen() {
        if (!HwFoldScreenManagerEx.isFoldable() || mDetectFlag == 0) {
            return true;
        }
        if (mCurrentScreen == -1) {
            if (FoldScreenUtils.isCorrectScreen(mModuleName)) {
                mCurrentScreen = HwFoldScreenManagerEx.getDisplayMode();
                Log.i(TAG, "isCorrectScreen true");
                return true;
            } else {
                Log.i(TAG, "isCorrectScreen false");
                return false;
            }
        }
        if (TextUtils.isEmpty(mModuleName)) {
            return true;
        }
        Log.i(TAG, "isCorrectScreen mCurrentScreen");
        return mCurrentScreen == HwFoldScreenManagerEx.getDisplayMode();
    }

    public boolean isFoldDialogShowing() {
        return FoldScreenUtils.isFoldDialogShowing();
    }

    public void processCorrectScreen() {
        FoldScreenUtils.processConfigChanged();
    }

    public void showFoldDialog() {
        if (!isActivityRunNormal()) {
            return;
        }
        // Only display modes 1 and 2 have a message pair. Any other mode shows no dialog.
        if (HwFoldScreenManagerEx.getDisplayMode() == 1) {
            FoldScreenUtils.showFoldDialog(this, getString(R.string.fold_status_notify_words_5)
                    + System.lineSeparator() + getString(R.string.fold_status_notify_words_6));
        } else if (HwFoldScreenManagerEx.getDisplayMode() == 2) {
            FoldScreenUtils.showFoldDialog(this,
                    getString(R.string.fold_status_notify_words_1) + System.lineSeparator()
                            + getString(R.string.fold_status_notify_words_2));
        }
    }

    private boolean isActivityRunNormal() {
        if (!isFinishing() && !isDestroyed()) {
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!HwFoldScreenManagerEx.isFoldable()) {
            return;
        }
        if (isCorrectScreen()) {
            processCorrectScreen();
        } else {
            showFoldDialog();
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on each focus gain, so the gesture settings are applied again after a dialog or
        // another window took focus.
        if (hasFocus) {
            initGestureNavigation();
        }
    }

    /**
     * Get information from intent
     */
    private void getExtraInformation() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        final String keyInteractIndex = "interactionIndex";
        final String keyInterItems = "interactionList";
        final String keyInteractBundle = "interactionBundle";
        final String keyTransactionId = "transaction";
        final String keyTotalLength = "totalLength";
        final String keyDetectFlag = "detctFlag";

        // With no extras at all the run counts as self-started (flag 0). With extras but no
        // "detctFlag" key the default 2 makes it a DDT run.
        if (intent.getExtras() == null) {
            mDetectFlag = 0;
        } else {
            try {
                mDetectFlag = intent.getIntExtra(keyDetectFlag, 2);
                // All three of index, bundle and total length must be present, otherwise none of
                // the chain fields are taken from the intent.
                if (!intent.hasExtra(keyInteractIndex) || !intent.hasExtra(keyInteractBundle)
                        || !intent.hasExtra(keyTotalLength)) {
                    Log.i(TAG, "No DetectItems!");
                } else {
                    mDetectionTotalLength = intent.getIntExtra(keyTotalLength, 0);
                    mTransactionId = intent.getStringExtra(keyTransactionId);
                    mInterItemsListIndex = intent.getIntExtra(keyInteractIndex, 0);
                    mInterItemsListIndex += 1;
                    Bundle interItemsBundle = intent.getBundleExtra(keyInteractBundle);
                    if (interItemsBundle != null && interItemsBundle.containsKey(keyInterItems)) {
                        // Replaces the preallocated list. The bundle value may be null, which
                        // finish() checks before using it.
                        mInterItems = interItemsBundle.getStringArrayList(keyInterItems);
                    } else {
                        Log.i(TAG, "No DetectItems!");
                    }
                }
            } catch (ArrayIndexOutOfBoundsException exception) {
                Log.e(TAG, "Data error!");
            }
        }
        mDetectMode = intent.getStringExtra("DETECT_MODE");
        // Normalised to an empty string so the QUICK comparison never sees null.
        if (mDetectMode == null) {
            mDetectMode = "";
        }

        // Writes the mode into DetectHelper: 1 only for a self-started QUICK run, otherwise 0.
        if (isQuickIntelligentDetection()) {
            DetectHelper.setDetectMode(1);
        } else {
            DetectHelper.setDetectMode(0);
        }
    }

    /**
     * Set actionBar's display
     */
    private void initActionBar() {
        ViewUtils.initActionBar(getActionBar(), getActionBarTitle());
    }

    /**
     * Set result when detection end
     *
     * @param detectResult section result
     */
    protected void setResultForBack(int detectResult) {
        // callBackSupportService finishes the activity itself when the binder is set, so the
        // result below is written after finish() has already been called.
        if (isStartFromSupportService() && (mRemainderCount <= 1
                || detectResult == -1)) {
            try {
                callBackSupportService(detectResult);
            } catch (RemoteException e) {
                Log.e(TAG, "setResultForBack RemoteException");
            }
        }

        Intent intent = getIntent();
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return;
        }
        // The outcome is added to the activity's own launch intent, which is then returned as the
        // result data.
        intent.putExtra("DETECTION_STATE", detectResult);

        // Mapping: -1 becomes RESULT_OK for remote or DDT runs and 2 otherwise, and is the only
        // case that finishes here. 2 becomes RESULT_CANCELED, 3 becomes RESULT_FIRST_USER and 4
        // stays 4. Any other value, such as 5 from onNoFeature, leaves the earlier result code in
        // place.
        switch (detectResult) {
            case -1:
                if (isRemoteOrSideDetect()) {
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    setResult(2, intent);
                }
                finish();
                break;
            case 2:
                setResult(RESULT_CANCELED, intent);
                break;
            case 3:
                setResult(Activity.RESULT_FIRST_USER, intent);
                break;
            case 4:
                setResult(4, intent);
                break;
            default:
                Log.i(TAG, "nothing be cased in set result for backward.");
                break;
        }
    }

    /**
     * In a remote run the caller goes on with the chain of interactive items: it gets result code
     * 2 with the index of the next item, the transaction and the total length under "map".
     */
    @Override
    public void finish() {
        if (mDetectFlag == 1 && mInterItems != null && !mInterItems.isEmpty()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("finishFlag", mInterItemsListIndex);
            map.put("transaction", mTransactionId);
            map.put("totalLength", mDetectionTotalLength);
            Intent intent = getIntent() == null ? new Intent() : getIntent();
            setResult(2, intent.putExtra("map", map));
        }
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        if (isTestFromDdt()) {
            return true;
        }
        // Reports a cancel to the support service, which also unbinds and finishes when the binder
        // is set. The steps below still run afterwards.
        if (isStartFromSupportService()) {
            try {
                callBackSupportService(-1);
            } catch (RemoteException e) {
                Log.e(TAG, "onOptionsItemSelected RemoteException");
            }
        }

        Log.i(TAG, "custom your behave");
        if (mDetectFlag == 1) {
            showKeyBackDialog();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown , keyCode = " + keyCode);
        // Repeated key-down events from a held key are consumed, so each press acts once.
        if (event.getRepeatCount() > 0) {
            Log.i(TAG, "Key is long pressed don't handle it");
            return true;
        }
        switch (keyCode) {
            // These system keys are blocked only in DDT runs. In other modes they fall through to
            // the default handling.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_APP_SWITCH:
            case KeyEvent.KEYCODE_HOME:
                if (isTestFromDdt()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
                // Search is consumed only when the MMI property reads "true" (default "false") and
                // the run is DDT.
                if (TRUE.equals(MmiTestHelper.getMmiTestProperties(MMI_TEST_PROPERTIES, FALSE))
                           && isTestFromDdt()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (isHandleBackKeyDown()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_POWER:
                if (isHandlePowerKeyDown()) {
                    return true;
                }
                break;
            default:
                Log.i(TAG, "nothing be cased in key down event.");
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isHandlePowerKeyDown() {
        // Only applies in DDT runs with the screen on. There the key is always consumed, and the
        // detection is forced to fail only if the subclass opts in through isSupportForceFail.
        if (!isTestFromDdt()) {
            return false;
        }
        Log.i(TAG, "force failed");
        if (Utils.isScreenOn(mContext)) {
            if (isSupportForceFail()) {
                doForceFailed();
            }
            return true;
        }
        return false;
    }

    private boolean isHandleBackKeyDown() {
        // Order matters: DDT blocks back entirely. A remote run with the screen on asks for
        // confirmation. A support-service run reports a cancel but returns false, so the normal
        // back handling also runs.
        if (isTestFromDdt()) {
            return true;
        } else if (Utils.isScreenOn(mContext) && mDetectFlag == 1) {
            showKeyBackDialog();
            return true;
        } else if (isStartFromSupportService()) {
            try {
                callBackSupportService(-1);
            } catch (RemoteException e) {
                Log.e(TAG, "isHandleBackKeyDown RemoteException");
            }
            return false;
        }
        return false;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bound flag keeps this from unbinding a second time after callBackSupportService has
        // already unbound.
        unbindSupportService();
    }

    /**
     * DDT enter the detection
     *
     * @return one test from ddt
     */
    protected boolean isTestFromDdt() {
        return mDetectFlag == 2;
    }

    protected boolean isTestFromSelf() {
        return mDetectFlag == 0;
    }

    /**
     * The mode is quick intelligent detection
     *
     * @return the status of quick intelligent detection flag
     */
    protected boolean isQuickIntelligentDetection() {
        // A QUICK mode string counts only in a self-started run. The same string in a remote or
        // DDT run returns false.
        return TextUtils.equals(mDetectMode, "QUICK")
                && mDetectFlag == 0;
    }

    /**
     * Whether the detection is started remotely or from DDT
     *
     * @return one of the situations
     */
    protected final boolean isRemoteOrSideDetect() {
        return (mDetectFlag == 1
                || mDetectFlag == 2);
    }

    protected void addWindowFlags() {
        // Window changes are applied only for DDT runs.
        if (!isTestFromDdt()) {
            return;
        }
        addWindowFlagInternal();
    }

    protected void addWindowFlagInternal() {
        Window window = getWindow();
        if (window == null) {
            Log.e(TAG, "window is null");
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // handleKeyEvent is called twice: once here with only the window, and again below with the
        // flags read by reflection.
        MmiTestHelper.handleKeyEvent(window);
        window.addFlags(WINDOW_FLAG);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.getDecorView()
                .setSystemUiVisibility(16777216);
        DetectHelper.addHwWindowFlag(window);
        hideNavigation();
        if (isTestFromDdt()) {
            try {
                // Reads two static int fields of a platform class by name and ORs them into one
                // key-event flag. If either field is missing the method logs and returns, and
                // lookup or access errors are only logged.
                Class<?> cls = Class.forName(CLASS_NAME_ABS_LAYOUT_PARAMS);
                Field field = CompatUtils.getField(cls, KEY_EVENT_KASS_TO_USER_HOME).orElse(null);
                Field field2 = CompatUtils.getField(cls, IMMERSIVE_GESTURE_ISOLATED).orElse(null);
                if (field == null || field2 == null) {
                    Log.e(TAG, "get AbsLayoutParams view field error!");
                    return;
                }
                int flag = field.getInt(null);
                int flag1 = field2.getInt(null);
                MmiTestHelper.handleKeyEvent(window, flag | flag1);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "ClassNotFoundException get AbsLayoutParams view class!");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException get value of instance field of type!");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "IllegalAccessException get value of instance field of type!");
            }
        }
    }

    /**
     * Hide the navigation bar in immersive mode
     */
    protected void hideNavigation() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * initialize gesture navigation.
     */
    private void initGestureNavigation() {
        // Defaults are left and bottom unchanged and right forced on. DDT runs (any flag other
        // than 0 or 1) force right off. The two fingerprint check activities force all three edges
        // off. For example, a self-started FingerCheckActivity passes (2, 2, 2) and an ordinary
        // remote screen passes (0, 0, 1).
        int forceLeft = GESTURE_NAV_MODE_DEFAULT;
        int forceBottom = GESTURE_NAV_MODE_DEFAULT;
        int forceRight = GESTURE_NAV_MODE_FORCE_ENABLE;
        boolean isFingerPrintActivity =
                TextUtils.equals(FINGER_CHECK_ACTIVITY, getClass().getSimpleName())
                        || TextUtils.equals(FINGER_CHECK_SELFDETECT_ACTIVITY,
                        getClass().getSimpleName());
        if (mDetectFlag != 0
                && mDetectFlag != 1) {
            forceRight = GESTURE_NAV_MODE_FORCE_DISABLE;
        }

        if (isFingerPrintActivity) {
            forceRight = GESTURE_NAV_MODE_FORCE_DISABLE;
            forceLeft = GESTURE_NAV_MODE_FORCE_DISABLE;
            forceBottom = GESTURE_NAV_MODE_FORCE_DISABLE;
        }
        try {
            Class<?> cls = Class.forName(CLASS_NAME_HW_WINDOW_MANAGER);
            // The static method is found by reflection with signature (Context, int, int, int). If
            // the class or method is absent, the failure is only logged and gestures stay as they
            // were.
            Method method = cls.getMethod(METHOD_SET_GESTURE_NAV_MODE, Context.class, int.class,
                    int.class, int.class);
            method.invoke(null, mContext, forceLeft, forceBottom, forceRight);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "initGestureNavigation: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "initGestureNavigation: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "initGestureNavigation: IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "initGestureNavigation: InvocationTargetException");
        }
    }

    private void minNavigationBar(boolean isMin) {
        // The same boolean goes to both extras, and the broadcast reaches only receivers holding
        // the given permission.
        Intent intent = new Intent(HONOR_NAVIGATION_BAR_STATUS_CHANGE);
        intent.putExtra(MIN_NAVIGATION_BAR, isMin);
        intent.putExtra(FORCE_MIN_NAVIGATION_BAR, isMin);
        sendBroadcast(intent, "com.hihonor.ddtTest.permission.MY_BROADCAST");
    }

    private void showKeyBackDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.dt_dialog_option_dialog)
                .setPositiveButton(R.string.rd_common_yes_new, mKeyBackListener)
                .setNegativeButton(R.string.dt_mmi_camera_cancel, mKeyBackListener)
                .create().show();
    }

    /**
     * Re-reads "jobId" on every call and overwrites mJobId, so the answer always follows the
     * current launch intent.
     */
    protected boolean isStartFromSupportService() {
        Intent intent = getIntent();
        if (intent != null) {
            mJobId = intent.getStringExtra(JOB_ID);
        }

        return mJobId != null;
    }

    /**
     * The boolean result is used only by handleBindServiceConnected. onCreate ignores it because
     * onNoFeature has already set the result.
     */
    private boolean checkFeature() {
        if (!hasFeature()) {
            onNoFeature();
            return false;
        }
        return true;
    }

    private void bindSupportService() {
        // The connection object is created once and reused, so a later unbindService gets the same
        // instance that was bound.
        if (mSupportConnection == null) {
            mSupportConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    handleBindServiceConnected(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mSupportBinder = null;
                }
            };
        }

        Intent mySysTypeService = new Intent();
        mySysTypeService.setAction(DETECT_SUPPORT_SERVICE);
        mySysTypeService.setPackage(PACKAGE_NAME);
        // Records whether the bind request was accepted. Both unbind paths check this flag before
        // unbinding.
        mIsBindSupportService = bindService(mySysTypeService, mSupportConnection,
                Context.BIND_AUTO_CREATE);
    }

    private void handleBindServiceConnected(IBinder service) {
        // A binder of another type converts to null. callBackSupportService then logs and returns
        // without broadcasting or finishing.
        mSupportBinder = Utils.safeTypeConvert(service, DetectionSupportBinder.class).orElse(null);
        // The feature check runs first. An init error is reported only when the feature is present
        // and a subclass has set the detect size to exactly 0.
        if (checkFeature() && mDetectSize == 0) {
            onInitDetectError();
        }
    }

    private void unbindSupportService() {
        if (mIsBindSupportService) {
            unbindService(mSupportConnection);
            mIsBindSupportService = false;
        }
    }

    private void callBackSupportService(int detectResult) throws RemoteException {
        if (mSupportBinder == null) {
            Log.w(TAG, "support service null");
            return;
        }
        // 2 sends success, 3 sends fail, 5 sends unsupport, and both 4 and -1 send cancel. Any
        // other code sends nothing but still unbinds and finishes.
        switch (detectResult) {
            case 2:
                startNextManualTask(mJobId, SUCCESS);
                break;
            case 3:
                startNextManualTask(mJobId, FAIL);
                break;
            case 5:
                startNextManualTask(mJobId, UNSUPPORT);
                break;
            case 4:
                startNextManualTask(mJobId, CANCEL);
                break;
            case -1:
                startNextManualTask(mJobId, CANCEL);
                break;
            default:
                Log.i(TAG, "nothing be cased in callback HiCare.");
                break;
        }

        if (mIsBindSupportService) {
            unbindService(mSupportConnection);
            mIsBindSupportService = false;
        }
        finish();
    }

    private void startNextManualTask(String jobId, String result) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROAD_CAST_RESULT);
        intent.putExtra(JOB_ID, jobId);
        intent.putExtra(RESULT, result);
        // The result goes out through LocalBroadcastManager, so only receivers registered in this
        // app process receive it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Set the result when the feature to detect is missing
     */
    private void onNoFeature() {
        // With a support service this reports 5 ("unsupport"), which reaches the service only when
        // at most one item remains. Without one it reports -1, which sets the result and finishes.
        if (isStartFromSupportService()) {
            setResultForBack(5);
        } else {
            setResultForBack(-1);
        }
    }

    /**
     * Set the total number of detection items
     *
     * @param detectSize number of detection items
     */
    public void setTotalDetectSize(int detectSize) {
        // Only a value set before the support service connects affects the zero check in
        // handleBindServiceConnected.
        mDetectSize = detectSize;
    }

    /**
     * Called when there is nothing to detect
     */
    protected void onInitDetectError() {
        // Reports 3, which the support service receives as "fail" and which becomes
        // RESULT_FIRST_USER in the activity result.
        setResultForBack(3);
    }

    /**
     * Force the current detection to fail
     */
    protected abstract void doForceFailed();

    /**
     * Title of the action bar
     *
     * @return title for resource ID
     */
    @StringRes
    protected abstract int getActionBarTitle();

    /**
     * @return whether the power key forces the detection to fail in a DDT test
     */
    protected boolean isSupportForceFail() {
        // With the default false, the power key in a DDT run is still consumed, but doForceFailed
        // is never called.
        return false;
    }

    /**
     * Check the hardware first
     *
     * @return whether the feature to detect is present
     */
    protected boolean hasFeature() {
        // With the default true, onNoFeature never runs unless a subclass overrides this check.
        return true;
    }
}
