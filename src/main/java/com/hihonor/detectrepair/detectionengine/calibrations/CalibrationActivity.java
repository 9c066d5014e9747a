/*
 * Runs the device's calibration items one at a time, each as a fragment shown in one container. On
 * creation it resets the shared result saver and asks CalibrationLoader for the item list. When
 * the list arrives, it posts a message whose handler starts the first item; calling
 * startCalibrateItem with the name of the item that just finished moves on to the next item. Items
 * with no matching fragment are skipped, and the activity finishes with RESULT_OK when the list is
 * empty or used up. While it runs, it keeps the screen on and swallows hardware keys; on notched
 * displays it clears the notch display setting and restores the earlier value in onDestroy.
 */
package com.hihonor.detectrepair.detectionengine.calibrations;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.CalibrationBaseFragment;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.camera.TofCalibrationFragment;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.fingerprint.FingerprintCalibrationFragment;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.lightsensor.LightSensorCalibrationFragment;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.sensors.SensorsCalibrationFragment;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.tetonscreen.TetonScreenFragment;
import com.hihonor.detectrepair.activity.BaseFragmentActivity;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;
import com.hihonor.detectrepair.commonbase.utils.MmiTestHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Optional;

/**
 * Calibration activity class of Calibration.
 *
 */
public class CalibrationActivity extends BaseFragmentActivity {
    private static final String TAG = "CalibrationActivity";

    private static final int WINDOW_FLAG = 0x10000000;

    private static final int MSG_UI_START_CALIBRATE = 2001;

    private static final String SYSTEM_PROPERTIES_NOTCH_SIZE = "msc.config.notch_size";

    private static final String NOTCH_SIZE_DEFAULT_VALUE = "0,0,0,0";

    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

    private UiHandler mUiHandler;

    private List<CalibrationInfo> mCalibrationItems;

    private FragmentManager mFragmentManager;

    /**
     * Index of the next item to start, so after an item starts, mCurrentIndex - 1 is the item now
     * on screen; startCalibrateItem relies on this to reject stale calls.
     */
    private int mCurrentIndex = 0;

    /**
     * Set once in setNotchFullScreen; recoveryScreenState touches the secure setting only when
     * this is true.
     */
    private boolean isNotchScreen;

    /**
     * Value of display_notch_status before this activity changed it, written back in
     * recoveryScreenState.
     */
    private int mPrevScreenState;

    private CalibrationBaseFragment mCurrentFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dt_calibration_activity);
        init();
        addWindowFlags();
    }

    private void init() {
        mFragmentManager = getSupportFragmentManager();
        mUiHandler = new UiHandler(this);
        CalibrationResultSaver.resetResultSaver();

        // The callback does not start the item directly: it posts MSG_UI_START_CALIBRATE to
        // mUiHandler, which was created on the main thread in onCreate, so the first fragment
        // transaction runs on that thread.
        CalibrationLoader.getInstance().getAllCalibrationItem(this, calibrationItems -> {
            calibrationItems.forEach(calibrationInfo -> Log.i(TAG, calibrationInfo.getName()));
            mCalibrationItems = calibrationItems;
            if (!NullUtil.isNull(mCalibrationItems)) {
                Message message = mUiHandler.obtainMessage(MSG_UI_START_CALIBRATE);
                message.arg1 = 0;
                mUiHandler.sendMessage(message);
            } else {
                // A null or empty item list ends the activity at once with RESULT_OK.
                finishWithResult(Activity.RESULT_OK);
            }
        });

        // Runs right after the load request, without waiting for the callback.
        setNotchFullScreen();
    }

    private void setNotchFullScreen() {
        isNotchScreen = isNotchScreen();
        Log.i(TAG, "is notch screen = " + isNotchScreen);
        if (isNotchScreen) {
            // Defaults to 0 when the setting is missing; only a stored 1 is changed, to 0, for the
            // duration of the run.
            mPrevScreenState = Settings.Secure.getInt(getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
            if (mPrevScreenState == 1) {
                Settings.Secure.putInt(getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
            }
        }
    }

    private boolean isNotchScreen() {
        String sizeStr = SystemPropertiesEx.get(SYSTEM_PROPERTIES_NOTCH_SIZE, NOTCH_SIZE_DEFAULT_VALUE);
        Log.i(TAG, "sizeStr: " + sizeStr);
        // Any value other than the default "0,0,0,0" counts as notched, for example "0,80,0,0"
        // gives true.
        return !NullUtil.isNull(sizeStr) && !sizeStr.equals(NOTCH_SIZE_DEFAULT_VALUE);
    }

    private void addWindowFlags() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        MmiTestHelper.handleKeyEvent(window);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WINDOW_FLAG);
        DetectHelper.addHwWindowFlag(window);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // These keys return true and so are consumed during calibration; every other key goes to
        // the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Start to calibrate calibration item, and start next calibration item when current finished.
     *
     * @param result Name of the calibration item that has just finished.
     */
    public void startCalibrateItem(String result) {
        // Once an item has started (index 1 or more), the caller must pass the name of the item at
        // index - 1. For example, after item 0 starts the index is 1, so only item 0's name starts
        // item 1 and any other name is logged and ignored. On the first call the index is 0, so
        // this check is skipped.
        if (mCurrentIndex - 1 >= 0 && mCurrentIndex - 1 < mCalibrationItems.size() &&
                !TextUtils.equals(result,
                        mCalibrationItems.get(mCurrentIndex - 1).getName())) {
            Log.w(TAG, "ignore switch item:" + result);
            return;
        }
        // Past the last item, the activity finishes with RESULT_OK whatever the single results
        // were.
        if (mCurrentIndex < 0 || mCurrentIndex >= mCalibrationItems.size()) {
            finishWithResult(Activity.RESULT_OK);
            return;
        }
        String name = mCalibrationItems.get(mCurrentIndex).getName();
        // Advanced before the fragment is shown, so the next call with this item's name passes the
        // check above.
        mCurrentIndex = mCurrentIndex + 1;
        Log.i(TAG, "start calibration: " + name);
        final Optional<CalibrationBaseFragment> calibrationFragment = getFragment(name);
        // For an unknown name, the recursive call passes this item's own name, which matches index
        // - 1 and so tries the next item. If every remaining item is unknown, the recursion
        // reaches the end and finishes the activity.
        if (calibrationFragment.isPresent()) {
            mCurrentFragment = calibrationFragment.get();
            displayFragment(mCurrentFragment);
        } else {
            // start next calibration item
            startCalibrateItem(name);
        }
    }

    private void displayFragment(CalibrationBaseFragment fragment) {
        if (NullUtil.isNull(fragment)) {
            return;
        }
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.calibration_fragment_container, fragment);
        // Replaces the previous item's fragment synchronously, and does not throw if the activity
        // state was already saved.
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    private Optional<CalibrationBaseFragment> getFragment(String name) {
        // Exact string match against the item names; any other name yields an empty Optional,
        // which the caller skips.
        if (name.equals(CalibrationConstants.CAL_CAMERA_TOF)) {
            return Optional.of(new TofCalibrationFragment());
        } else if (name.equals(CalibrationConstants.CAL_FINGERPRINT)) {
            return Optional.of(new FingerprintCalibrationFragment());
        } else if (name.equals(CalibrationConstants.CAL_LIGHT_SENSOR)) {
            return Optional.of(new LightSensorCalibrationFragment());
        } else if (name.equals(CalibrationConstants.CAL_TETON_SCREEN)) {
            return Optional.of(new TetonScreenFragment());
        } else if (name.equals(CalibrationConstants.CAL_SENSORS)) {
            return Optional.of(new SensorsCalibrationFragment());
        } else {
            Log.w(TAG, "fail create fragment:" + name);
            return Optional.empty();
        }
    }

    private void finishWithResult(int result) {
        setResult(result);
        finish();
    }

    /**
     * Uses the framework ActionBar from getActionBar; when there is none, the title is silently
     * not set.
     */
    public void setActionBarTitle(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override
    protected void onDestroy() {
        // Puts the notch setting back before the base class tears down the activity.
        recoveryScreenState();
        super.onDestroy();
    }

    private void recoveryScreenState() {
        if (isNotchScreen) {
            int screenState = Settings.Secure.getInt(getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
            // Writes only when the current value differs from the saved one.
            if (screenState != mPrevScreenState) {
                Settings.Secure.putInt(getContentResolver(), DISPLAY_NOTCH_STATUS, mPrevScreenState);
                android.util.Log.i(TAG, "recoveryScreenState: mScreenState = " + mPrevScreenState);
            }
        }
    }

    /**
     * Holds the activity weakly so a queued message does not keep it alive; if the activity has
     * been collected, the message is dropped.
     */
    static class UiHandler extends Handler {
        private WeakReference<CalibrationActivity> mActivityReference;

        UiHandler(CalibrationActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CalibrationActivity mainActivity = mActivityReference.get();
            if (NullUtil.isNull(mainActivity)) {
                Log.i(TAG, "activity is null");
                return;
            }
            if (msg.what == MSG_UI_START_CALIBRATE) {
                // Always passes item 0's name and never reads arg1; while mCurrentIndex is 0 the
                // name check in startCalibrateItem is skipped, so this starts the first item.
                mainActivity.startCalibrateItem(mainActivity.mCalibrationItems.get(0).getName());
            }
        }
    }
}
