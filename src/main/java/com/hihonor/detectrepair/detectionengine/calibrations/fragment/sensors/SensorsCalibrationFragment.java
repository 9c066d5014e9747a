/*
 * Runs sensor calibration through a vendor sensors HIDL service and shows the outcome in the
 * calibration view. A start or retry click creates a SensorsCalibrationHandler on the main thread
 * and a CalibrationThread, and posts a 30 s overall timeout. The thread reads the "cal_sensors"
 * config into mSensorsConfig, then for each sensor id sends three HIDL calls on a pool thread: set
 * calibration, read the wait time, then read the result after sleeping. Each reply passes through
 * handleHIDLCallback, which sets the shared flags mIsCaliHidlSuccess and mIsCaliHidlTimeout and
 * wakes the thread waiting in checkHidlStatus. Failure, timeout and success are posted as messages
 * whose handler sets mResult, which saveCaliResult later stores.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.sensors;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.detectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.detectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.CalibrationBaseFragment;
import com.hihonor.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.hihonor.detectrepair.commonbase.utils.HidlCallArgs;
import com.hihonor.detectrepair.commonbase.utils.HidlUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsCalibrationFragment extends CalibrationBaseFragment {
    private static final String TAG = "SensorsCalibrationFragment";

    private static final String CONFIG_SENSOR_CALI = "cal_sensors";

    private static final String GRAVITY = "gravity";

    private static final String GYROSCOPE = "gyroscope";

    private static final String EMPTY_STRING = "";

    private static final String COMMA = ",";

    private static final String PARAM = "param";

    private static final String mHidlService = "vendor.honor.hardware.sensors@1.0::ISensors";

    /**
     * Action codes sent to the HIDL service; the request body is the int32 arguments written in
     * order.
     */
    private static final int CODE_SET_CALIBRATE = 13;

    private static final int CODE_GET_CALIBRATE_TIMEOUT = 11;

    private static final int CODE_GET_CALIBRATE_RESULT = 14;

    private static final int MSG_PARAM_ERROR = 101;

    private static final int MSG_SET_CALI_FAIL = 102;

    private static final int MSG_GET_CALI_FAIL = 103;

    private static final int MSG_CALI_TIMEOUT = 104;

    private static final int MSG_CALI_SUCCESS = 105;

    private static final int CALI_TIME_OUT = 30000;

    private static final int HIDL_TIME_OUT = 5000;

    private static final int MAIN_AUX_SENSOR_ID_SPLIT = 100;

    private static final int RESULT_SUCCESS = 0;

    private static final int RESULT_FAIL = -1;

    private static final int CMD_ONE = 1;

    private String mCurrentSensorName = EMPTY_STRING;

    private int mCurrentSensorId;

    /**
     * 2 until the handler records an outcome: 0 on success, 1 on any failure. saveCaliResult
     * stores whatever value is current.
     */
    private int mResult = 2;

    private SensorsCalibrationHandler mSensorsCalibrationHandler;

    private CalibrationThread mCalibrationThread;

    /**
     * Set to true by a reply whose result is non-negative, and read by the calibration thread to
     * decide whether to wait and whether the step passed.
     */
    private boolean mIsCaliHidlSuccess = false;

    /**
     * Stays true until a reply callback runs, so true after a wait means no reply came at all.
     */
    private boolean mIsCaliHidlTimeout = true;

    /**
     * Milliseconds the thread sleeps before asking for the result; replaced only by a positive
     * reply to the timeout query and kept across sensors otherwise.
     */
    private int mWaitTimeout = HIDL_TIME_OUT;

    /**
     * Maps a config key (sensor name) to its ids in config order; getCaliConfigParam fills it and
     * a later run replaces the list of a key that is already present.
     */
    private Map<String, List<Integer>> mSensorsConfig = new HashMap<>();

    @Override
    protected View getInitView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_sensors_calibration, null);
    }

    /**
     * show Fold Dialog
     */
    private void showFoldDialog() {
        FoldScreenUtils.showFoldDialog(getContext(), getString(R.string.fold_status_notify_words_1)
            + System.lineSeparator() + getString(R.string.fold_status_notify_words_2));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any display mode other than 1 shows the fold notice, and onConfigurationChanged keeps it
        // in step when the mode changes.
        if (HwFoldScreenManagerEx.getDisplayMode() != 1) {
            showFoldDialog();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (HwFoldScreenManagerEx.getDisplayMode() == 1) {
            FoldScreenUtils.dismissFoldDialog();
        } else {
            showFoldDialog();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The result-screen first button reuses this path as a retry, starting a fresh handler and
        // thread.
        if (id == R.id.btn_pre_first || id == R.id.btn_result_first) {
            mCalibrationViewHelper.showPreStartView();
            mCalibrationViewHelper.setHintText(getString(R.string.sensors_calibrating));
            // hide pre-start button during calibrating for not allow click again
            mCalibrationViewHelper.getFirstPreBtn().setVisibility(View.INVISIBLE);
            startSensorsCalibration();
        } else if (id == R.id.btn_result_second) {
            // Saving happens before finishTestItem so the extras are stored under the same item
            // key that is then finished.
            saveCaliResult();
            finishTestItem(CONFIG_SENSOR_CALI);
        } else {
            Log.i(TAG, "unknown view id");
        }
        Log.i(TAG, "onclick");
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mActivity.setActionBarTitle(getString(R.string.sensors_calibration_title));
        mCalibrationViewHelper.setTopIllustration(R.drawable.calibration_sensors);
        mCalibrationViewHelper.setHintText(getString(R.string.sensors_calibration_start));
    }

    private void startSensorsCalibration() {
        // Created here on the click path, so the handler runs on the main thread and can touch
        // views from messages posted by worker threads.
        mSensorsCalibrationHandler = new SensorsCalibrationHandler(this);
        mCalibrationThread = new CalibrationThread();
        new Thread(mCalibrationThread).start();
        // Overall limit for the whole run; the handler removes it as soon as any message is
        // handled, so it fires only if nothing else is posted within 30 s.
        mSensorsCalibrationHandler.sendEmptyMessageDelayed(MSG_CALI_TIMEOUT, CALI_TIME_OUT);
    }

    /**
     * Always returns an empty string; its real output is the entries it puts into mSensorsConfig.
     * With a null context nothing is read and the run reports a parameter error.
     */
    private String getCaliConfigParam(Context context) {
        if (context == null) {
            return EMPTY_STRING;
        }
        JSONObject jsonObject =
                Utils.getModuleProductDetectConfig(CONFIG_SENSOR_CALI, context);
        // each key is a sensor name whose object holds comma-separated sensor ids in "param"
        try {
            Log.i(TAG, jsonObject.toString());
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String temp = iterator.next();
                JSONObject cmdObject = jsonObject.getJSONObject(temp);
                if (cmdObject.has(PARAM)) {
                    String idParam = cmdObject.getString(PARAM);
                    List<Integer> num = new ArrayList<>();
                    // Splits the "param" text on commas and parses each piece, so "1,101" gives
                    // the list [1, 101].
                    Arrays.asList(idParam.split(COMMA)).stream()
                            .forEach(param -> num.add(Integer.valueOf(param)));
                    mSensorsConfig.put(temp, num);
                }
            }
        } catch (JSONException e) {
            // A parse error stops the key loop; entries already put stay in the map and are still
            // calibrated.
            Log.e(TAG, "parse json error");
        }
        return EMPTY_STRING;
    }

    /**
     * Runs on a pool thread. The request writes each int in order, e.g. (13, id, 1) for set
     * calibration, and the reply reads one int32 back.
     */
    private void sensorsCalibrateHIDL(int actionCode, int... params) {
        HidlCallArgs hidlCallArgs = new HidlCallArgs();
        hidlCallArgs.setRequestAction((hwParcel) -> {
            for (int param: params) {
                Log.i(TAG, "param = " + param);
                CompatUtils.invokeMethod("writeInt32", hwParcel, new Object[] {param});
            }
        });
        hidlCallArgs.setReplyAction((hwParcel) -> {
            Object returnValue = CompatUtils.invokeMethod("readInt32", hwParcel, (Object[]) null);
            // Cleared before the result is checked, so even a malformed reply counts as an answer
            // rather than a timeout.
            mIsCaliHidlTimeout = false;
            handleHIDLCallback(actionCode, returnValue);
        });
        try {
            // If this throws before any reply arrives, nothing wakes the waiting thread, so
            // checkHidlStatus waits its full 5 s and reports a timeout.
            HidlUtil.callHidlMethod(mHidlService, actionCode, 0, hidlCallArgs);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            Log.e(TAG, "fail to call sensor HIDL");
        }
    }

    private void handleHIDLCallback(int actionCode, Object returnValue) {
        // Returns without notifying, so the waiting thread sleeps out its 5 s and then fails with
        // no message of its own, leaving the 30 s timeout message to report the failure.
        if (!(returnValue instanceof Integer)) {
            Log.e(TAG, "call HIDL fail");
            return;
        }

        Log.i(TAG, "call HIDL success");
        int result = (Integer) returnValue;
        Log.i(TAG, "action code: " + actionCode + " result " + result);
        switch (actionCode) {
            case CODE_SET_CALIBRATE: {
                // success result is 0
                if (result == RESULT_SUCCESS) {
                    Log.i(TAG, "CODE_SET_CALIBRATE success");
                } else if (result != RESULT_FAIL) {
                    Log.e(TAG, "CODE_SET_CALIBRATE other branch");
                } else {
                    mSensorsCalibrationHandler.sendEmptyMessage(MSG_SET_CALI_FAIL);
                }
                break;
            }
            case CODE_GET_CALIBRATE_TIMEOUT: {
                // A positive value such as 3000 becomes a 3 s sleep; 0 still passes the step but
                // keeps the previous wait time, and a negative value fails the step silently.
                if (result > 0) {
                    mWaitTimeout = result;
                } else {
                    Log.e(TAG, "CODE_GET_CALIBRATE_TIMEOUT fail");
                }
                break;
            }
            // A nonzero result is passed to the fail message as arg1 for display. A positive one
            // also counts as a failure below, so the loop stops.
            case CODE_GET_CALIBRATE_RESULT: {
                if (result == RESULT_SUCCESS) {
                    Log.i(TAG, "CODE_GET_CALIBRATE_RESULT success");
                } else {
                    Message message = mSensorsCalibrationHandler.obtainMessage(MSG_GET_CALI_FAIL);
                    message.arg1 = result;
                    mSensorsCalibrationHandler.sendMessage(message);
                    result = RESULT_FAIL;
                }
                break;
            }
            default: {
                break;
            }

        }
        // Non-negative results mark the step as passed; each failing case above has either forced
        // or kept a negative value.
        if (result >= RESULT_SUCCESS) {
            mIsCaliHidlSuccess = true;
        }

        // Always wakes the calibration thread once the result has been recorded, so it does not
        // wait out the full HIDL timeout.
        mCalibrationThread.notifyLock();
    }

    private void saveCaliResult() {
        // Records the raw mResult first, so a save before any outcome stores 2.
        CalibrationResultSaver.getInstance()
                .addExtra(CONFIG_SENSOR_CALI, "cal_sensors_result", String.valueOf(mResult));
        if (mResult == 1) {
            // save fail details
            if (mCurrentSensorName.equals(GRAVITY)) {
                CalibrationResultSaver.getInstance()
                        .addExtra(CONFIG_SENSOR_CALI, "cal_gravity_fault", "845005014");
                CalibrationResultSaver.getInstance()
                        .addExtra(CONFIG_SENSOR_CALI, "cal_gravity_advice", "545005014");
                CalibrationResultSaver.getInstance()
                        .addExtra(CONFIG_SENSOR_CALI, "cal_sensors_param", getSaveParams());
            } else if (mCurrentSensorName.equals(GYROSCOPE)) {
                CalibrationResultSaver.getInstance()
                        .addExtra(CONFIG_SENSOR_CALI, "cal_gyroscope_fault", "845005015");
                CalibrationResultSaver.getInstance()
                        .addExtra(CONFIG_SENSOR_CALI, "cal_gyroscope_advice", "545005015");
                CalibrationResultSaver.getInstance()
                        .addExtra(CONFIG_SENSOR_CALI, "cal_sensors_param", getSaveParams());
            }
        }
    }

    private String getSaveParams() {
        // Ids below 100 are main sensors and the rest are auxiliary ones, e.g. 1 gives the main
        // label and 101 the auxiliary one.
        if (mCurrentSensorId < MAIN_AUX_SENSOR_ID_SPLIT) {
            return getString(R.string.sensor_main);
        } else {
            return getString(R.string.sensor_aux);
        }
    }

    /**
     * Builds the label shown in failure texts by filling the sensor-type string with the main or
     * auxiliary label; a name other than gravity or gyroscope yields an empty string.
     */
    private String getCurrentSensorName() {
        String title = EMPTY_STRING;
        String sensorType = EMPTY_STRING;
        switch (mCurrentSensorName) {
            case GRAVITY:
                sensorType = getString(R.string.sensors_calibration_gravity);
                break;
            case GYROSCOPE:
                sensorType = getString(R.string.sensors_calibration_gyroscope);
                break;
            default:
                return EMPTY_STRING;
        }
        if (mCurrentSensorId < MAIN_AUX_SENSOR_ID_SPLIT) {
            title = String.format(sensorType, getString(R.string.sensor_main));
        } else {
            title = String.format(sensorType, getString(R.string.sensor_aux));
        }
        return title;
    }

    private class SensorsCalibrationHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep a detached fragment alive; messages that
         * arrive after it is removed are dropped.
         */
        private WeakReference<SensorsCalibrationFragment> mReference;

        private SensorsCalibrationHandler(SensorsCalibrationFragment fragment) {
            mReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SensorsCalibrationFragment fragment = mReference.get();
            if (fragment == null || !fragment.isAdded()) {
                Log.e(TAG, "SensorsCalibrationHandler WeakReference null");
                return;
            }
            // Clears the overall 30 s timeout on every handled message, including the timeout
            // message itself, so only the first outcome is backed by it.
            mSensorsCalibrationHandler.removeMessages(MSG_CALI_TIMEOUT);
            switch (msg.what) {
                case MSG_PARAM_ERROR: {
                    mResult = 1;
                    mCalibrationViewHelper.showFailResult();
                    mCalibrationViewHelper.setResultDetail(getString(R.string.sensors_calibration_fail_detail_param),
                            getString(R.string.sensors_calibration_fail_detail_notice));
                    break;
                }
                case MSG_SET_CALI_FAIL: {
                    mResult = 1;
                    mCalibrationViewHelper.showFailResult();
                    mCalibrationViewHelper.setResultDetail(String.format(getString(R.string.sensors_calibration_fail_detail_set), getCurrentSensorName()),
                            getString(R.string.sensors_calibration_fail_detail_notice));
                    break;
                }
                case MSG_GET_CALI_FAIL: {
                    mResult = 1;
                    mCalibrationViewHelper.showFailResult();
                    // arg1 carries the non-zero code the device returned for the result query.
                    mCalibrationViewHelper.setResultDetail(String.format(getString(R.string.sensors_calibration_fail_detail_get), getCurrentSensorName(), String.valueOf(msg.arg1)),
                            getString(R.string.sensors_calibration_fail_detail_notice));
                    break;
                }
                case MSG_CALI_TIMEOUT: {
                    mResult = 1;
                    mCalibrationViewHelper.showFailResult();
                    mCalibrationViewHelper.setResultDetail(String.format(getString(R.string.sensors_calibration_fail_detail_timeout), getCurrentSensorName()),
                            getString(R.string.sensors_calibration_fail_detail_notice));
                    break;
                }
                case MSG_CALI_SUCCESS: {
                    mResult = 0;
                    mCalibrationViewHelper.removeResultDetail();
                    mCalibrationViewHelper.showSuccessResult();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    private class CalibrationThread implements Runnable {
        /**
         * Monitor shared by the waiting calibration thread and the reply callback, which wakes it
         * through notifyLock.
         */
        private final Object mAsyncLock = new Object();

        public void notifyLock() {
            synchronized (mAsyncLock) {
                // notify wakes only one waiter; the single calibration thread is the one that
                // waits here.
                mAsyncLock.notify();
            }
        }

        /**
         * Waits at most HIDL_TIME_OUT (5000 ms) for notifyLock() unless a successful reply is
         * already in; when the call passes, it clears both flags for the next call. The reply
         * callback clears mIsCaliHidlTimeout before anything else, so a reply of any kind counts as
         * "not timed out". An interrupted wait falls through and returns true.
         */
        private boolean checkHidlStatus() {
            try {
                synchronized (mAsyncLock) {
                    if (!mIsCaliHidlSuccess) {
                        mAsyncLock.wait(HIDL_TIME_OUT);
                    }
                }
                if (mIsCaliHidlTimeout) {
                    mSensorsCalibrationHandler.sendEmptyMessage(MSG_CALI_TIMEOUT);
                    Log.e(TAG, "error occurred in calibration hidl timeout");
                    return false;
                }
                if (!mIsCaliHidlSuccess) {
                    Log.e(TAG, "error occurred in calibration");
                    return false;
                }
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
            // Reached on a passed step and also after an interrupted wait, so the next HIDL call
            // starts from "no reply yet".
            mIsCaliHidlSuccess = false;
            mIsCaliHidlTimeout = true;
            return true;
        }

        /**
         * Sleeps the whole time the device asked for; an interrupt ends the sleep early and the
         * result query still follows.
         */
        private void waitForTimeout(int timeout) {
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        }

        @Override
        public void run() {
            // Both flags are reset so a retry does not inherit the state left by an earlier run.
            mIsCaliHidlSuccess = false;
            mIsCaliHidlTimeout = true;
            getCaliConfigParam(getContext());
            if (mSensorsConfig == null || mSensorsConfig.size() == 0) {
                // param error
                mSensorsCalibrationHandler.sendEmptyMessage(MSG_PARAM_ERROR);
                return;
            }

            // HashMap iteration order decides which sensor is calibrated first; any failure ends
            // the run, so later sensors are skipped.
            for (Map.Entry<String, List<Integer>> entry : mSensorsConfig.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null
                        || entry.getValue().size() == 0) {
                    continue;
                } else {
                    // Set before the inner loop so failure texts and saved extras name the sensor
                    // in progress.
                    mCurrentSensorName = entry.getKey();
                }
                // calibrate main sensor and aux sensor
                for (Integer param : entry.getValue()) {
                    // start calibration for current sensor
                    mCurrentSensorId = param;
                    // set calibration command
                    DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(
                            () -> sensorsCalibrateHIDL(CODE_SET_CALIBRATE, param, CMD_ONE));
                    // The set command carries the id and 1; the first failed step returns, so a
                    // failed sensor is never asked for its wait time or result.
                    if (!checkHidlStatus()) {
                        return;
                    }

                    // get calibration timeout
                    DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(
                            () -> sensorsCalibrateHIDL(CODE_GET_CALIBRATE_TIMEOUT,
                                    mCurrentSensorId));
                    if (!checkHidlStatus()) {
                        return;
                    }

                    // wait calibration
                    waitForTimeout(mWaitTimeout);

                    // get calibration result
                    DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(
                            () -> sensorsCalibrateHIDL(CODE_GET_CALIBRATE_RESULT,
                                    mCurrentSensorId));
                    if (!checkHidlStatus()) {
                        return;
                    }
                }
            }
            // Posted only after every id of every sensor has passed all three steps.
            mSensorsCalibrationHandler.sendEmptyMessage(MSG_CALI_SUCCESS);
        }
    }
}
