/*
 * Runs the ambient light sensor calibration screen in one of two flows. When the system property
 * UNDER_SCREEN_CALIBRATION_SWITCH reads "true", the code talks to a HIDL service through
 * handleSensorPara. It fetches screens, sensors and a step table, then walks the table with
 * handleCaliLoop, and each reply comes back through findCenterPoint or dealLoopCaliPara. Otherwise
 * a sysfs node picks a product type and a tip rectangle, and AmbientLightUtil runs the calibration
 * and reports back through callbacks. Both flows share the success flag, the error triple and the
 * tip rectangle. Both end in showCalibrationResultLayout, and finishDetect records the outcome.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.lightsensor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.detectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationViewHelper;
import com.hihonor.detectrepair.detectionengine.calibrations.MaskDialog;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.CalibrationBaseFragment;
import com.hihonor.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.hihonor.detectrepair.commonbase.utils.HidlCallArgs;
import com.hihonor.detectrepair.commonbase.utils.HidlUtil;
import com.hihonor.environment.AmbientLigthConfig;
import com.hihonor.environment.ICalibrationResultCallback;
import com.hihonor.environment.entity.BeiJingALEntry;
import com.hihonor.environment.entity.ShowPicInfo;
import com.hihonor.environment.utils.AmbientLightUtil;
import com.hihonor.environment.widget.AmbientLightCalibrationWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 光感校准fragment
 *
 */
public class LightSensorCalibrationFragment extends CalibrationBaseFragment {
    private static final String TAG = "LightSensorCalibrationFragment";

    /**
     * System property read in getLightCalibrateInfo. Only the exact string "true" selects the HIDL
     * flow, and a missing property falls back to FALSE.
     */
    private static final String UNDER_SCREEN_CALIBRATION_SWITCH = "vendor.msc.display.cwb_global_switch";

    private static final String TRUE = "true";

    private static final String FALSE = "false";

    private static final String STR_SPACE = " ";

    private static final String BACK_LIGHT_FILE_PATH = "/sys/class/backlight/panel0-backlight/brightness";

    private static final String SPLIT_TAG = ",";

    /**
     * Node content meaning no calibration is needed. getLightCalibrateInfo then returns false, so
     * onStart sets initError and the start dialog shows the error view.
     */
    private static final String CALIBRATION_NO_NEED = "0";

    /**
     * Fixed tip rectangle corners applied by checkElleType. They are used for a one-character node
     * value, or for a node whose four coordinates sum to zero or less.
     */
    private static final float ELLE_LEFT_TOP_X = 672;

    private static final float ELLE_LEFT_TOP_Y = 0;

    private static final float ELLE_RIGHT_BOTTOM_X = 753;

    private static final float ELLE_RIGHT_BOTTOM_Y = 82;

    private static final int DOUBLE_VALUE = 2;

    /**
     * Indices of the four rectangle coordinates in the comma-separated node value. Index 0 holds
     * the product code.
     */
    private static final int RESULT_ARRAY_FIRST = 1;

    private static final int RESULT_ARRAY_SECOND = 2;

    private static final int RESULT_ARRAY_THIRD = 3;

    private static final int RESULT_ARRAY_FOURTH = 4;

    /**
     * Passed to setBrightness when a run ends, before the app brightness saved in showStartLayout
     * is written back.
     */
    private static final int BRIGHT_RESTORE = -1;

    /**
     * Number formatted into the light_calibration_tip string on the start view.
     */
    private static final int TIP_TIME = 30;

    /**
     * Milliseconds before mRunnableTimeOut forces a failed result. The timer is armed when a run
     * starts and removed in showCalibrationResultLayout.
     */
    private static final int MAX_TEST_TIME = 50000;

    /**
     * Side of the square sensor box in logical pixels. It is scaled by mXScale and mYScale in
     * getCaliPara, so 90 at scale 1.333 becomes 120.
     */
    private static final int SENSOR_AREA_WIDTH = 90;

    // 根据第一次调用函数获取的逻辑分辨率x和第二次调用获取的物理分辨率x计算x缩放倍数
    private float mXScale = 1;

    // 根据第一次调用函数获取的逻辑分辨率y和第二次调用获取的物理分辨率y计算y缩放倍数
    private float mYScale = 1;

    /**
     * Widget on the processing dialog, assigned in showCalibrationLayout. updateBlockPosition
     * redraws it for each table row or callback step.
     */
    private AmbientLightCalibrationWidget mSimpleSquareView;

    // 每行：0-1 下一步的cmd和subCmd，2-5 显示区域左上角坐标及宽高，6-8 显示区域RGB，9-11 背景RGB，
    // 12 背光值，13 显示时间，14 读数延迟，15 读数时间，16 每次读数间隔，17 边框标志，18-20 边框RGB，21 边框宽度
    private int[][] table_list;

    /**
     * Start dialog, rebuilt by each showStartLayout. It also hosts the result view through
     * mStartRootViewHelper.
     */
    private MaskDialog mStartDialog;

    private MaskDialog mCalibrationDialog;

    /**
     * Screen brightness captured at each showStartLayout and written back in
     * showCalibrationResultLayout, after isPrepareSuccess has dropped it to
     * MIN_BRIGHTNESS_FOR_CALIB.
     */
    private int mScreenBrightness;

    private AmbientLightUtil mAmbientLightUtil;

    private CalibrationViewHelper mStartRootViewHelper;

    /**
     * Tip rectangle corners. They come from the sysfs node, from the fixed values in
     * checkElleType, or from table row 1 in getCaliPara, and mTipView draws them.
     */
    private float mLeftTopX;

    private float mLeftTopY;

    private float mRightBottomX;

    private float mRightBottomY;

    /**
     * Product type and time window handed to AmbientLightUtil in the sysfs flow. mTimeType is set
     * to TIME_30S in initSensor.
     */
    private AmbientLigthConfig.ProductType mProductType;

    private AmbientLigthConfig.TimeType mTimeType;

    /**
     * Built only for a numeric product code other than 2 or 3. When present, setProductType
     * receives it as a second argument.
     */
    private BeiJingALEntry mBeiJingEntry;

    /**
     * Outcome of the current sensor's run. showCalibrationResultLayout, hasNextCalibrationItem and
     * finishDetect read it, and resetStatus clears it.
     */
    private boolean mIsLightSensorUnderScreenSuccess;

    /**
     * Set after the first sysfs-flow start, so the product type and the callback are registered
     * with AmbientLightUtil once per fragment.
     */
    private boolean mIsPrepared;

    private Handler mHandlerTimeOut = new Handler();

    /**
     * Fires MAX_TEST_TIME after a run starts unless a result has already shown, and ends the run
     * as failed.
     */
    private Runnable mRunnableTimeOut = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "test runnable time out");
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
        }
    };

    /**
     * Posts each table step after that row's read delay; see handleCaliLoop.
     */
    private Handler mCaliHandler = new Handler();

    private SensorManager mSensorManager;

    /**
     * Row of table_list being run. resetStatus and showCalibrationResultLayout reset it to 0, and
     * findCenterPoint and dealLoopCaliPara advance it.
     */
    private int mCurrentStep = 0;

    /**
     * Position in mSensorList and, on foldables, in mScreenList; the two lists are read in
     * parallel. hasNextCalibrationItem moves it, and the retry button resets it to 0.
     */
    private int mCurrentSensorIndex = 0;

    /**
     * Milliseconds the calling thread waits on each polling worker in getLoopScreenPara and
     * getLoopCaliPara.
     */
    private long mHidlTimeOut = 4000;

    /**
     * True for the HIDL flow. It picks startLightCalibrationNew over the delayed sysfs start, and
     * makes startSensorCalib reactivate the sensor and refetch the table.
     */
    private boolean mIsNewVer = false;

    /**
     * Starts true, so a run never set up shows the data error. A parsed sysfs value or a fetched
     * table clears it, and reply parse failures set it again; finishDetect picks its advice code
     * from it.
     */
    private boolean mObtainDataError = true;

    /**
     * Set in getCaliPara from the last column of row 0. When true, handleCaliLoop sets each row's
     * backlight through a HIDL request instead of setBrightness.
     */
    private boolean mIsMipiLight = false;

    /**
     * Overlay on the start dialog that marks the sensor area; it is hidden when a result shows.
     */
    private TipSquareView mTipView;

    /**
     * Each (cmd, subCmd) pair is sent as the second and third int32 of a request, and
     * handleSensorPara routes replies by the same pair. Several pairs share cmd 0 and differ only
     * in subCmd.
     */
    private static final int mGetScreenCmd = 0;
    private static final int mGetScreenSubCmd = 6;

    /**
     * Action code passed to HidlUtil.callHidlMethod for every request.
     */
    private static final int mHandleSensorParaActionCode = 29;

    /**
     * Fourth int32 of requests that carry no other value.
     */
    private static final int mMaxBufferLength = 64;

    private static final int mFindCenterCmd = 2;
    private static final int mFindCenterSubCmd = 1;

    private static final int mPullUpCmd = 0;
    private static final int mPullUpSubCmd = 1;

    private static final int mSetBackLightCmd = 0;
    private static final int mSetBackLightSubCmd = 2;

    /**
     * Compared with the last column of table row 0 to set mIsMipiLight.
     */
    private static final int mMipiFlag = 1431519820;
    private static final int mSetSensorCmd = 0xFFFF;
    private static final int mSetSensorSubCmd = 1;

    private static final int mStartCmd = 0;
    private static final int mStartSubCmd = 0;

    private static final int PRODUCT_TYPE_ARRAY_LIMIT = 5;

    /**
     * App brightness written just before a run starts, in isPrepareSuccess.
     */
    private static final int MIN_BRIGHTNESS_FOR_CALIB = 5;

    /**
     * Sensor type sent as the first int32 of every request. It is also the single entry of
     * mSensorList when no list comes from the service.
     */
    private static final int LIGHT_SENSOR_TYPE = 5;

    /**
     * Screen ids stored in mScreenList. Each id is also sent as the subCmd that activates that
     * screen's sensor, and isCorrectScreen maps inner to display mode 1 and outer to mode 2.
     */
    private static final int INNER_SCREEN_ID = 4;
    private static final int OUTER_SCREEN_ID = 5;

    /**
     * Keys under which finishDetect stores the outcome codes for the cal_light_sensor item.
     */
    private static final String CALIBRATION_RESULT_FAULT = "light_calibration_result_fault";

    private static final String CALIBRATION_RESULT_ADVICE = "light_calibration_result_advice";

    /**
     * Polling attempts per loop. With a 100 ms sleep between tries, this spans about the same 4 s
     * as mHidlTimeOut.
     */
    private static final int mMaxQueryCount = 40;

    /**
     * Set when sensor setup or a required HIDL step fails. It stops every later request in
     * handleSensorPara and makes showStartLayout show the error view.
     */
    private boolean initError = false;

    /**
     * Error triple shown as "cmd,subCmd,code" in the error detail. The last failing step
     * overwrites it.
     */
    private int mErrorCode;

    private int mErrorCmd = -1;

    private int mErrorSubCmd = -1;

    /**
     * Sensor types registered in initSensor. setCalibSensorList fills it on foldables; otherwise
     * it holds LIGHT_SENSOR_TYPE alone.
     */
    private List<Integer> mSensorList = new ArrayList<Integer>();

    /**
     * Screen id per sensor, parsed by setCalibScreenList. It stays empty on non-foldables, where
     * isCorrectScreen never reads it.
     */
    private ArrayList<Integer> mScreenList = new ArrayList<Integer>();

    /**
     * Service name chosen in getLightCalibrateInfo and used by every handleSensorPara call.
     */
    private String mCurrentHidlService;

    public LightSensorCalibrationFragment() {
    }

    /**
     * Each call adds another post, while stopTimeOutRunnable removes every pending post of this
     * runnable.
     */
    private void startTimeOutRunnable() {
        Log.i(TAG, "startTimeOutRunnable");
        mHandlerTimeOut.postDelayed(mRunnableTimeOut, MAX_TEST_TIME);
    }

    private void stopTimeOutRunnable() {
        Log.i(TAG, "stopTimeOutRunnable");
        mHandlerTimeOut.removeCallbacks(mRunnableTimeOut);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
    }

    @Override
    protected View getInitView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_light_sensor_calibration, null, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // An init failure does not stop the start dialog; it only marks initError so the dialog
        // shows the error view with the recorded triple.
        if (!initSensor()) {
            initError = true;
        }
        showStartLayout();
    }

    @Override
    public void onStop() {
        // One listener serves all sensors, so a single unregister call releases all of them.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
    }

    /**
     * A missing sensor makes init fail. Listeners already registered for earlier sensors stay
     * registered until finishDetect or onStop.
     */
    private boolean initSensor() {
        // Chooses the flow. In the HIDL flow it also runs every setup request, so this can block
        // for two polling waits before any sensor is registered.
        if (!getLightCalibrateInfo()) {
            return false;
        }
        Object sensorService = mActivity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorService instanceof SensorManager) {
            mSensorManager = (SensorManager) sensorService;
        }
        if (mSensorManager == null) {
            Log.e(TAG, "mSensorManager get null");
            return false;
        }
        // Registration stops at the first missing sensor, so later sensors in the list are never
        // registered.
        if (!NullUtil.isNull(mSensorList)) {
            for (Integer sensor : mSensorList) {
                Sensor lightSensor = mSensorManager.getDefaultSensor(sensor);
                if (lightSensor == null) {
                    Log.e(TAG, "lightSensor get null: " + sensor);
                    return false;
                }
                mSensorManager.registerListener(mSensorEventListener, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
            }
        }
        mTimeType = AmbientLigthConfig.TimeType.TIME_30S;
        // Fetched in both flows, though only the sysfs flow starts runs through it; finishDetect
        // releases it.
        mAmbientLightUtil = AmbientLightUtil.getInstance(mActivity);
        if (mAmbientLightUtil == null) {
            Log.e(TAG, "mAmbientLightUtil get null");
            return false;
        }
        return true;
    }

    /**
     * Both callbacks are empty. The listener only serves as the handle for registering and
     * unregistering the sensors.
     */
    private SensorEventListener mSensorEventListener
            = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private void showStartLayout() {
        // Saved before any change, so showCalibrationResultLayout can put it back after the run.
        mScreenBrightness = Utils.getScreenBrightness(mActivity.getContentResolver());
        // Any earlier start dialog is dismissed, so a retry or a next-sensor call leaves a single
        // dialog on screen.
        if (mStartDialog != null && mStartDialog.isShowing()) {
            mStartDialog.dismiss();
        }
        mStartDialog = new MaskDialog(mActivity, R.style.magic_full_screen_dialog);
        View lightSensorCalibrationStart = View.inflate(mActivity, R.layout.light_sensor_calibration_start, null);
        mStartDialog.setContentView(lightSensorCalibrationStart);
        mStartDialog.show();
        RelativeLayout calibrationRoot = lightSensorCalibrationStart.findViewById(R.id.rl_light_calibration_root);
        // The tip view takes the rectangle as it is now. A later change reaches the view only
        // through reshowTipView.
        mTipView = new TipSquareView(mActivity);
        mTipView.setRectXy(mLeftTopX, mLeftTopY, mRightBottomX, mRightBottomY);
        calibrationRoot.addView(mTipView);
        mTipView.setVisibility(View.VISIBLE);
        mStartRootViewHelper = new CalibrationViewHelper();
        mStartRootViewHelper.initView(mActivity, lightSensorCalibrationStart, v -> {
            final int id = v.getId();
            // The calibrate button first needs the right fold state for the current sensor, then a
            // successful brightness drop and DC feature switch-off.
            if (id == R.id.btn_pre_first) {
                // 校准按钮
                if (!isCorrectScreen(mCurrentSensorIndex)) {
                    return;
                }
                if (isPrepareSuccess()) {
                    showCalibrationLayout();
                }
            } else if (id == R.id.btn_result_first) {
                // 从第一个传感器重新校准
                mCurrentSensorIndex = 0;
                // Retry starts over from the first sensor and rebuilds the dialog.
                startSensorCalib();
            } else if (id == R.id.btn_result_second) {
                // 校准下一个传感器，没有则结束
                if (hasNextCalibrationItem()) {
                    startSensorCalib();
                } else {
                    if (mStartDialog != null) {
                        mStartDialog.dismiss();
                    }
                    finishDetect();
                }
            } else {
                Log.e(TAG, "onclick unknown button");
            }
        });
        // Either failure flag shows the result view right away with the error triple, instead of
        // the start prompt.
        if (mObtainDataError || initError) {
            // 解析data失败
            showCalibrationResultLayout();
            String errorCode = getString(R.string.light_calibration_data_error_result_1, 1) +
                    System.lineSeparator() +
                    getString(R.string.light_calibration_data_error_result_2, 2);
            String errorDetail = getString(R.string.light_calibration_data_error_code, mErrorCmd + "," + mErrorSubCmd + "," + mErrorCode);
            mStartRootViewHelper.setResultDetail(errorCode, errorDetail);
        } else {
            mStartRootViewHelper.setTopIllustration(R.drawable.calibration_light_sensor_start);
            mStartRootViewHelper.setHintText(mActivity.getString(R.string.light_calibration_start));
            mStartRootViewHelper.setNoticeText(mActivity.getString(R.string.light_calibration_tip, TIP_TIME) + System.lineSeparator()
                    + mActivity.getString(R.string.light_calibration_tip_2));
            setStartRootViewContent();
            ViewUtils.setButtonMinWidth(mStartRootViewHelper.getPreBtnList());
            // Posted so it runs after layout, when the button area has a measured height.
            lightSensorCalibrationStart.post(this::checkButtonLayoutArea);
        }
        if (!isCorrectScreen(mCurrentSensorIndex)) {
            // 告知用户非校准状态，并指引用户正确校准
        }
    }

    private boolean isPrepareSuccess() {
        // Brightness is lowered before the DC feature check. If the check fails,
        // showCalibrationResultLayout writes the saved value back.
        Utils.setAppBrightness(mActivity.getContentResolver(), MIN_BRIGHTNESS_FOR_CALIB);
        if (!LightSensorCalibrationUtil.turnOffDcBrightnessFeature(getContext())) {
            Log.e(TAG, "can not turn off DC brightness feature");
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
            return false;
        }
        return true;
    }

    private boolean hasNextCalibrationItem() {
        // The index is pre-incremented before the bound and success checks, so it moves even when
        // false is returned. With two sensors, a success at index 0 makes it 1, and 1 < 2 gives
        // true. At index 1 it becomes 2 and gives false.
        if (mCurrentSensorIndex >= 0 && ++mCurrentSensorIndex < mSensorList.size() && mIsLightSensorUnderScreenSuccess) {
            return true;
        }
        return false;
    }

    private boolean isCorrectScreen(int sensorIndex) {
        // Non-foldable devices skip the fold check entirely.
        if (!HwFoldScreenManagerEx.isFoldable()) {
            return true;
        }
        if (NullUtil.isNull(mScreenList) || sensorIndex < 0 || sensorIndex >= mScreenList.size()) {
            Log.e(TAG, "IsCorrectScreenState: sensor index out of range: " + sensorIndex);
            return false;
        }
        int screenId = mScreenList.get(sensorIndex);
        // The inner screen id needs display mode 1 and the outer needs mode 2. A mismatch shows
        // the fold dialog with the matching prompt; a match dismisses it.
        switch (screenId) {
            case INNER_SCREEN_ID:
                if (HwFoldScreenManagerEx.getDisplayMode() != 1) {
                    FoldScreenUtils.showFoldDialog(mActivity, mActivity.getString(R.string.fold_status_notify_words_1) +
                            System.lineSeparator() +
                        mActivity.getString(R.string.fold_status_notify_words_3));
                    return false;
                }
                FoldScreenUtils.dismissFoldDialog();
                return true;
            case OUTER_SCREEN_ID:
                if (HwFoldScreenManagerEx.getDisplayMode() != 2) {
                    FoldScreenUtils.showFoldDialog(mActivity, mActivity.getString(R.string.fold_status_notify_words_5) +
                            System.lineSeparator() +
                        mActivity.getString(R.string.fold_status_notify_words_7));
                    return false;
                }
                FoldScreenUtils.dismissFoldDialog();
                return true;
            default:
                Log.e(TAG, "checkIsCorrectScreen: unknown screen" + sensorIndex);
                return false;
        }
    }

    private void startSensorCalib() {
        // In the HIDL flow, the sensor at the current index is activated and its table refetched
        // before the dialog is rebuilt. The refetch can block for up to mHidlTimeOut.
        resetStatus();
        if (mIsNewVer) {
            activityCurrentSencor();
            getLoopCaliPara();
        }
        if (mStartDialog != null && mStartDialog.isShowing()) {
            mStartDialog.dismiss();
        }
        showStartLayout();
    }

    private void resetStatus() {
        mIsLightSensorUnderScreenSuccess = false;
        mCurrentStep = 0;
    }

    private void setStartRootViewContent() {
        // On foldables the inner screen sensor gets its own picture. An index outside mScreenList
        // falls back to the default picture.
        if (HwFoldScreenManagerEx.isFoldable()) {
            if (mCurrentSensorIndex >= 0 && mCurrentSensorIndex < mScreenList.size()) {
                if (mScreenList.get(mCurrentSensorIndex) == INNER_SCREEN_ID) {
                    mStartRootViewHelper.setTopIllustration(R.drawable.calibration_light_sensor_tah_start);
                } else {
                    mStartRootViewHelper.setTopIllustration(R.drawable.calibration_light_sensor_start);
                }
            } else {
                mStartRootViewHelper.setTopIllustration(R.drawable.calibration_light_sensor_start);
            }
        } else {
            mStartRootViewHelper.setTopIllustration(R.drawable.calibration_light_sensor_start);
        }
        mStartRootViewHelper.setHintText(mActivity.getString(R.string.light_calibration_start));
        mStartRootViewHelper.setNoticeText(mActivity.getString(R.string.light_calibration_tip, TIP_TIME) + System.lineSeparator()
                + mActivity.getString(R.string.light_calibration_tip_2));
    }

    /**
     * 调整描述区域高度，使描述区域与按钮区域共占半屏
     */
    private void checkButtonLayoutArea() {
        View rootView = mStartRootViewHelper.getRootView();
        LinearLayout layoutDesc = rootView.findViewById(R.id.layout_desc);
        LinearLayout layoutButton = rootView.findViewById(R.id.layout_button);
        // If either view is missing, the layout is left as inflated.
        if (layoutButton == null || layoutDesc == null) {
            return;
        }
        final int buttonLayoutHeight = layoutButton.getHeight();
        ViewGroup.LayoutParams descLayoutParams = layoutDesc.getLayoutParams();
        ViewGroup.LayoutParams buttonLayoutParams = layoutButton.getLayoutParams();
        if (descLayoutParams instanceof LinearLayout.LayoutParams
                && buttonLayoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams descParamsLayoutParams = (LinearLayout.LayoutParams) descLayoutParams;
            LinearLayout.LayoutParams buttonParamsLayoutParams = (LinearLayout.LayoutParams) buttonLayoutParams;
            // Half the screen minus the button block, with the bottom margin counted twice. For
            // height 2400, button 300, top margin 20 and bottom 16: 1200 - (300 + 20 + 32) = 848.
            final int descLayoutHeight = (int) (Utils.getScreenHeight(mActivity) * 0.5)
                    - (buttonLayoutHeight + buttonParamsLayoutParams.topMargin + buttonParamsLayoutParams.bottomMargin * 2);
            descParamsLayoutParams.height = descLayoutHeight;
            layoutDesc.setLayoutParams(descParamsLayoutParams);
        }
    }

    private void showCalibrationLayout() {
        // A new processing dialog is made for each run, and the result paths dismiss it.
        mCalibrationDialog = new MaskDialog(mActivity,
                R.style.magic_full_screen_dialog);
        View calibrationLayout = View.inflate(mActivity, R.layout.light_sensor_calibration_processing, null);
        mCalibrationDialog.setContentView(calibrationLayout);
        mCalibrationDialog.show();
        mSimpleSquareView = calibrationLayout.findViewById(R.id.light_calibration_widget);
        // The HIDL flow starts at once; the sysfs flow starts 1000 ms after the dialog shows.
        if (mIsNewVer) {
            Log.i(TAG, "mIsNewVer");
            startLightCalibrationNew();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLightCalibration();
                }
            }, 1000);
        }
    }

    private void setBrightness(int brightness) {
        LightSensorCalibrationUtil.setHideBackgroundLight(mActivity, brightness);
    }

    private void registerStateCallBack() {
        // Routes each AmbientLightUtil callback to a handler in this class. Failure reports end
        // the run through showCalibrationResultLayout, and brightness level updates go to
        // setBrightness.
        ICalibrationResultCallback stateCallback = new ICalibrationResultCallback() {
            @Override
            public void onPostFinalCalibrationResult(int[] arrFinalResult) {
                postFinalCalibrationResult(arrFinalResult);
            }

            @Override
            public void onPostImportCSVResult(boolean importResult) {
                postImportCsvResult(importResult);
            }

            @Override
            public void onPostLinkSelectionResult(int currentLink, boolean flag) {
                postLinkSelectionResult(currentLink, flag);
            }

            @Override
            public void onPostRGBDataState(boolean success) {
                postRgbDataState(success);
            }

            @Override
            public void onUpdateBlockPosition(ShowPicInfo showPicInfo) {
                updateBlockPosition(showPicInfo);
            }

            @Override
            public void onUpdateCurrentBrightnessLevel(int level) {
                setBrightness(level);
            }

            @Override
            public void onPostSingleCalibrationState(int currentLink, AmbientLigthConfig.CalibrationSate calibrationSate, int[] tempNVResult) {
                postSingleCalibrationState(currentLink, calibrationSate, tempNVResult);
            }
        };
        if (mAmbientLightUtil != null) {
            mAmbientLightUtil.registCalibrationStateCallBack(stateCallback);
        }
    }

    private void postFinalCalibrationResult(int[] arrFinalResult) {
        // A null result ends the run as failed without writing NV data.
        if (arrFinalResult == null) {
            mIsLightSensorUnderScreenSuccess = false;
            Log.e(TAG, "onPostFinalCalibrationResult fail");
            showCalibrationResultLayout();
            return;
        }
        if (mAmbientLightUtil == null) {
            Log.e(TAG, "AmbientLightUtil null in calibration result post");
            return;
        }
        // The write happens first. 500 ms later the stored data are compared with arrFinalResult,
        // and the run succeeds only if both the write and the compare succeed.
        boolean isWriteSucc = mAmbientLightUtil.writeNVData(arrFinalResult, null);
        Log.i(TAG, "isWriteSucc:" + isWriteSucc);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isSucc = LightSensorCalibrationUtil.getLightCalibrationCompareResult(arrFinalResult);
                Log.i(TAG, "writeNV and readNV:" + isSucc);
                // 根据校准结果展示界面
                mIsLightSensorUnderScreenSuccess = isSucc && isWriteSucc;
                showCalibrationResultLayout();
            }
        }, 500);
    }

    private void postImportCsvResult(boolean result) {
        // A successful import is ignored; only a failure ends the run.
        if (result == false) {
            Log.i(TAG, "onPostImportCSVResult fail");
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
        }
    }

    private void postLinkSelectionResult(int currentLink, boolean flag) {
        // A true flag is ignored; false ends the run and logs the link.
        if (!flag) {
            Log.i(TAG, "onPostLinkSelectionResult error,currentLink:" + currentLink);
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
        }
    }

    private void postRgbDataState(boolean stateResult) {
        // A true argument ends the run as failed; false is ignored.
        if (stateResult) {
            Log.i(TAG, "onPostRGBDataState is null:/sys/class/sensors/als_sensor/als_calibrate_under_tp");
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
        }
    }

    private void updateBlockPosition(ShowPicInfo showPicInfo) {
        // Passes one step's rectangle, colors and border to the widget.
        mSimpleSquareView.updatSquareMsg(showPicInfo.upLeft_x, showPicInfo.upLeft_y,
                showPicInfo.width, showPicInfo.height, showPicInfo.showRgb, showPicInfo.backRgb,
                showPicInfo.sideRgb, showPicInfo.sideWidth, showPicInfo.sideFlag);
    }

    private void postSingleCalibrationState(int currentLink, AmbientLigthConfig.CalibrationSate calibrationSate, int[] tempNVResult) {
        // Only the ERRO state ends the run; other states and tempNVResult are ignored here.
        if (calibrationSate == AmbientLigthConfig.CalibrationSate.ERRO) {
            Log.i(TAG, "onPostSingleCalibrationState error,currentLink: " + currentLink);
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
        }
    }

    private void getCaliPara(ArrayList<Integer> result) {
        // Reply layout: index 3 error code, 4 row count, 5 column count, then rows one after
        // another from index 6. With 3 rows of 22 columns, indices 6 to 71 fill the table.
        try {
            mErrorCode = result.get(3);
            int mainLines = result.get(4);
            int subLines = result.get(5);
            // A nonzero code leaves table_list null, so getCaliPara reports failure and the poll
            // retries. Indices 0 and 1 are kept for the error view.
            if (mErrorCode == 0) {
                table_list = new int[mainLines][subLines];
                int index = 6;
                for (int i = 0; i < mainLines; i++) {
                    for (int j = 0; j < subLines; j++) {
                        table_list[i][j] = result.get(index++);
                    }
                }
            } else {
                mErrorCmd = result.get(0);
                mErrorSubCmd = result.get(1);
                Log.e(TAG, "get cali para fail, error code=" + mErrorCode);
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "IndexOutOfBoundsException");
            // This runs on the polling thread: the partial table is dropped, and the caller's
            // showStartLayout shows the data error.
            table_list = null;
            mObtainDataError = true;
        }
    }

    private void findCenterPoint(ArrayList<Integer> result) {
        try {
            // Indices 3 and 4 give the found center in physical pixels, which is scaled, rounded
            // and written into the current row's top-left columns. Index 5 says whether it was
            // found, and 6 is the error code.
            table_list[mCurrentStep][2] = (int) (result.get(3) * mXScale + 0.5f);
            table_list[mCurrentStep][3] = (int) (result.get(4) * mYScale + 0.5f);
            int centerResult = result.get(5);
            mErrorCode = result.get(6);
            if (centerResult == 1 && mErrorCode == 0) {
                // 中心点找到
                for (int i = mCurrentStep + 1; i < table_list.length; i++) {
                    // Each later row is shifted by the center minus half the scaled 90-pixel box.
                    // With mXScale 1.333 and center x 500, (int)(120.5)/2 = 60, so each later x
                    // grows by 440.
                    table_list[i][2] += table_list[mCurrentStep][2] - (int) ((90 * mXScale) + 0.5f) / 2;
                    table_list[i][3] += table_list[mCurrentStep][3] - (int) ((90 * mYScale) + 0.5f) / 2;
                }
                // The step advances only after the shift. An unfound center replays the same row,
                // which sets its backlight again and resends its command.
                handleCaliLoop(++mCurrentStep);
            } else if (centerResult == 0 && mErrorCode == 0) {
                // 中心点未找到，调整背光值，继续找点
                handleCaliLoop(mCurrentStep);
            } else {
                Log.e(TAG, "find center point fail");
                mErrorCmd = mFindCenterCmd;
                mErrorSubCmd = mFindCenterSubCmd;
                mIsLightSensorUnderScreenSuccess = false;
                showCalibrationResultLayout();
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "IndexOutOfBoundsException");
            mErrorCmd = mFindCenterCmd;
            mErrorSubCmd = mFindCenterSubCmd;
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
        }
    }

    private void dealLoopCaliPara(ArrayList<Integer> result) {
        try {
            // Handles replies to every table command except find-center and the named setup pairs.
            mErrorCode = result.get(3);
            Log.i(TAG, "mCurrentStep " + mCurrentStep);
            if (mErrorCode == 0) {
                // The reply to the last row ends the run with success; earlier rows continue with
                // the next row.
                if (mCurrentStep == table_list.length - 1) { // 完成校准
                    mIsLightSensorUnderScreenSuccess = true;
                    showCalibrationResultLayout();
                } else {
                    handleCaliLoop(++mCurrentStep);
                }
            } else {
                Log.e(TAG, "deal with loop cali fail");
                mErrorCmd = result.get(1);
                mErrorSubCmd = result.get(2);
                mIsLightSensorUnderScreenSuccess = false;
                showCalibrationResultLayout();
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "IndexOutOfBoundsException");
            // A short reply counts as a data error, and the start dialog is rebuilt to show it.
            mObtainDataError = true;
            showStartLayout();
        }
    }

    /**
     * Sends four int32 values (id, cmd, subCmd, param) and reads back a status int32, a string and
     * an int32 vector. The vector is then routed by the (cmd, subCmd) that was sent.
     */
    private void handleSensorPara(int id, int param0, int param1, int param2) {
        Log.i(TAG, "cmd = " + param0 + " subCmd " + param1);
        // After any init error no request is sent, so polling loops and table steps stop here.
        if (initError) {
            Log.i(TAG, "init error, return!");
            return;
        }
        HidlCallArgs args = new HidlCallArgs();
        args.setRequestAction(request -> {
            CompatUtils.invokeMethod("writeInt32", request, new Object[]{id});
            CompatUtils.invokeMethod("writeInt32", request, new Object[]{param0});
            CompatUtils.invokeMethod("writeInt32", request, new Object[]{param1});
            CompatUtils.invokeMethod("writeInt32", request, new Object[]{param2});
        });
        args.setReplyAction(reply -> {
            Object reply1 = CompatUtils.invokeMethod("readInt32", reply, (Object[]) null);
            Object reply2 = CompatUtils.invokeMethod("readString", reply, (Object[]) null);
            ArrayList reply3 = (ArrayList) CompatUtils.invokeMethod("readInt32Vector", reply, (Object[]) null);
            // Only a status of 0 is parsed. Any other status, or one that is not an Integer, takes
            // the error branch.
            if ((reply1 instanceof Integer) && (int) reply1 == 0) {
                if (param0 == mStartCmd && param1 == mStartSubCmd) { // 获取原有校准参数
                    getCaliPara(reply3);
                } else if (param0 == mPullUpCmd && param1 == mPullUpSubCmd) { // 拉起工厂服务
                    Log.i(TAG, "pull up factory server");
                } else if (param0 == mSetBackLightCmd && param1 == mSetBackLightSubCmd) { // 设置背光
                    Log.i(TAG, "set back light level");
                } else if (param0 == mFindCenterCmd && param1 == mFindCenterSubCmd) { // 找中心点
                    findCenterPoint(reply3);
                } else if (param0 == mGetScreenCmd && param1 == mGetScreenSubCmd) { // 获取当前屏幕区域
                    setCalibScreenList(reply3);
                } else if (param0 == mSetSensorCmd && param1 == mSetSensorSubCmd) { // 根据折叠状态设置校准传感器
                    Log.i(TAG, "set calibration sensor list");
                } else if (param0 == mStartCmd && param1 == INNER_SCREEN_ID) {
                    Log.i(TAG, "Register sensor for id = " + INNER_SCREEN_ID);
                } else if (param0 == mStartCmd && param1 == OUTER_SCREEN_ID) {
                    Log.i(TAG, "Register sensor for id = " + OUTER_SCREEN_ID);
                } else {
                    // Any pair not listed above is taken as a reply to a table step.
                    dealLoopCaliPara(reply3);
                }
                // The string part matters only for the set-sensor reply, where it lists the sensor
                // types.
                if (!(reply2 instanceof String)) {
                    Log.e(TAG, "hidl return error sensor parameter");
                } else if (param0 == mSetSensorCmd && param1 == mSetSensorSubCmd) {
                    setCalibSensorList((String) reply2);
                }
            } else {
                // handleSensorPara返回值错误
                mErrorCmd = param0;
                // The triple is recorded before routing, so the error view shows the failing step.
                mErrorSubCmd = param1;
                if (reply1 instanceof Integer) {
                    mErrorCode = (Integer) reply1;
                }
                // Table and screen fetches return quietly here, so their polling loops can retry.
                if (param0 == mStartCmd && (param1 == mStartSubCmd || param1 == mGetScreenSubCmd)) {
                    Log.e(TAG, "getting sensor table list or screen");
                    return;
                }
                Log.e(TAG, "hidl return error");
                // Setup steps end init: set sensor, the pull-up (cmd 0, subCmd 1) and per-screen
                // activation. They mark initError and rebuild the start dialog. Any other step,
                // such as a table step or a backlight set, ends the run as failed with a data
                // error.
                if ((param0 == mSetSensorCmd && param1 == mSetSensorSubCmd)
                        || (param0 == mStartCmd && (param1 == mPullUpSubCmd || param1 == INNER_SCREEN_ID || param1 == OUTER_SCREEN_ID))) {
                    Log.e(TAG, "fail to get sensor parameters");
                    initError = true;
                    showStartLayout();
                } else {
                    mIsLightSensorUnderScreenSuccess = false;
                    mObtainDataError = true;
                    showCalibrationResultLayout();
                }
            }
        });
        try {
            // Only UnsupportedOperationException is caught, and it leaves all state unchanged.
            HidlUtil.callHidlMethod(mCurrentHidlService, mHandleSensorParaActionCode, 0, args);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            Log.e(TAG, "fail get sensor info");
        }
    }

    private void setCalibSensorList(String strReply) {
        // 设置校准的传感器，此处需要传入int类型的数字
        mSensorList = new ArrayList<Integer>();
        // An empty reply falls back to LIGHT_SENSOR_TYPE alone. Otherwise tokens are split on
        // single spaces, so "5 7" gives [5, 7].
        if (strReply.isEmpty()) { // 设置失败，默认只校准人眼传感器
            mSensorList.add(LIGHT_SENSOR_TYPE);
        } else { // 设置成功，填入校准的传感器
            String[] sensorIndexArray = strReply.split(STR_SPACE);
            for (String item : sensorIndexArray) { // 读取校准的传感器索引
                try {
                    // A bad token flags the data error and rebuilds the start dialog, but parsing
                    // continues, so "5 x 7" still gives [5, 7].
                    mSensorList.add(Integer.valueOf(item));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "handleSensorPara: NumberFormatException");
                    mErrorCmd = mSetSensorCmd;
                    mErrorSubCmd = mSetSensorSubCmd;
                    mObtainDataError = true;
                    showStartLayout();
                }
            }
        }
    }

    private void setCalibScreenList(ArrayList<Integer> reply) {
        // The list is replaced before parsing, so a null or short reply leaves it empty and the
        // polling loop keeps trying.
        mScreenList = new ArrayList<Integer>();
        // 设置当前传感器基本信息
        if (reply == null) {
            mErrorCmd = mGetScreenCmd;
            mErrorSubCmd = mGetScreenSubCmd;
            Log.e(TAG, "get null calibration sensor list");
            return;
        }
        try {
            // Index 4 holds the count, and ids follow from index 5. Count 2 with ids 4 and 5 gives
            // [4, 5]; a count of 0 or less gives an empty list.
            int screenIdSize = reply.get(4);
            if (screenIdSize > 0) {
                for (int i = 0; i < screenIdSize; ++i) {
                    mScreenList.add(reply.get(i + 5));
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "get error result data list of light sensor");
            mErrorCmd = mGetScreenCmd;
            mErrorSubCmd = mGetScreenSubCmd;
            mObtainDataError = true;
            // This runs on the polling thread: the partial list is dropped, and the caller's
            // timeout marks the init as failed.
            mScreenList = new ArrayList<Integer>();
        }
    }

    private ShowPicInfo getShowPicInfo(int[][] list, int tableLine) {
        // Copies one row's columns in the layout described on table_list, packing the three color
        // triples with Color.rgb. The row must have at least 22 columns.
        ShowPicInfo showPicInfo = new ShowPicInfo();
        showPicInfo.upLeft_x = list[tableLine][2];
        showPicInfo.upLeft_y = list[tableLine][3];
        showPicInfo.width = list[tableLine][4];
        showPicInfo.height = list[tableLine][5];
        showPicInfo.showRgb = Color.rgb(list[tableLine][6], list[tableLine][7], list[tableLine][8]);
        showPicInfo.backRgb = Color.rgb(list[tableLine][9], list[tableLine][10], list[tableLine][11]);
        showPicInfo.backLightLevel = list[tableLine][12];
        showPicInfo.showTime = list[tableLine][13];
        showPicInfo.readDelayTime = list[tableLine][14];
        showPicInfo.readTime = list[tableLine][15];
        showPicInfo.readPerDelay = list[tableLine][16];
        showPicInfo.sideFlag = list[tableLine][17];
        showPicInfo.sideRgb = Color.rgb(list[tableLine][18], list[tableLine][19], list[tableLine][20]);
        showPicInfo.sideWidth = list[tableLine][21];
        return showPicInfo;
    }

    private void handleCaliLoop(int tableLine) {
        // The last row draws nothing and sets no backlight; only its command is sent.
        if (tableLine != table_list.length - 1) {
            ShowPicInfo showPicInfo = getShowPicInfo(table_list, tableLine);
            updateBlockPosition(showPicInfo);
            if (mIsMipiLight) { // 通过hidl设置背光
                handleSensorPara(LIGHT_SENSOR_TYPE, mSetBackLightCmd, mSetBackLightSubCmd, showPicInfo.backLightLevel);
            } else { // 设置背光
                setBrightness(showPicInfo.backLightLevel);
            }
        }
        // A nonzero error code left by the previous reply stops the loop here, with no further
        // request.
        if (mErrorCode == 0) {
            // The row's own cmd and subCmd are sent after its read delay plus one read interval;
            // values 200 and 50 give 250 ms.
            mCaliHandler.postDelayed(new Runnable() {
                @Override
                public void run() { // 告诉传感器下一步
                    handleSensorPara(LIGHT_SENSOR_TYPE, table_list[tableLine][0], table_list[tableLine][1], mMaxBufferLength);
                }
            }, table_list[tableLine][14] + table_list[tableLine][16]); // 延迟 多等一次读取时间
        }
    }

    private void startLightCalibrationNew() {
        // The timeout is armed before the first row is sent.
        startTimeOutRunnable();
        handleCaliLoop(mCurrentStep);
    }

    private void startLightCalibration() {
        startTimeOutRunnable();
        // The CSV data are copied under the app data directory, and AmbientLightUtil starts from
        // the returned path. An empty path ends the run as failed.
        String canonicalPath = CommonUtils.getAppDataDir(mActivity);
        if (NullUtil.isNull(canonicalPath)) {
            mIsLightSensorUnderScreenSuccess = false;
            Log.e(TAG, "getCanonicalPath error");
            showCalibrationResultLayout();
            return;
        }
        String filePath = mAmbientLightUtil.copyCSVData2Sdcard(canonicalPath);
        if (TextUtils.isEmpty(filePath)) {
            mIsLightSensorUnderScreenSuccess = false;
            Log.e(TAG, "importConfigFile fail");
            showCalibrationResultLayout();
            return;
        }
        if (!mIsPrepared) { // 只注册一次
            if (mBeiJingEntry != null) { // 需要基线源数据
                mAmbientLightUtil.setProductType(mProductType, mBeiJingEntry);
            } else {
                mAmbientLightUtil.setProductType(mProductType);
            }
            registerStateCallBack();
            mIsPrepared = true;
        }
        // Progress and the final result arrive through the callbacks registered above.
        mAmbientLightUtil.start(filePath, mTimeType);
    }

    private void showCalibrationResultLayout() {
        // Runs for every outcome: DC brightness back on, timeout removed, step reset, hidden
        // backlight restored and app brightness put back, then the result view shows.
        if (!LightSensorCalibrationUtil.turnOnDcBrightnessFeature(getContext())) {
            Log.e(TAG, "turn on DC brightness feature fail");
        }
        stopTimeOutRunnable();
        mCurrentStep = 0;
        setBrightness(BRIGHT_RESTORE);
        Utils.setAppBrightness(mActivity.getContentResolver(), mScreenBrightness);
        if (mTipView != null) {
            mTipView.setVisibility(View.INVISIBLE);
        }
        if (mIsLightSensorUnderScreenSuccess) {
            showResultSuccLayout();
        } else {
            showResultFailLayout();
        }
    }

    private void showResultFailLayout() {
        if (mCalibrationDialog != null) {
            mCalibrationDialog.dismiss();
        }
        if (mStartRootViewHelper != null) {
            String errorDetail = getString(R.string.light_calibration_data_error_code, mErrorCmd + "," + mErrorSubCmd + "," + mErrorCode);
            mStartRootViewHelper.showFailResult(errorDetail);
        }
    }

    private void showResultSuccLayout() {
        // Success is only set during a run, after showCalibrationLayout has created the processing
        // dialog.
        mCalibrationDialog.dismiss();
        mStartRootViewHelper.showSuccessResult();
    }

    private void finishDetect() {
        // Releases the sensors and AmbientLightUtil, then stores outcome codes. On failure,
        // mObtainDataError picks between two advice codes.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
        if (mAmbientLightUtil != null) {
            mAmbientLightUtil.releaseSrc();
        }
        if (mIsLightSensorUnderScreenSuccess) {
            CalibrationResultSaver.getInstance().addExtra("cal_light_sensor", CALIBRATION_RESULT_FAULT,
                "845005009");
            CalibrationResultSaver.getInstance().addExtra("cal_light_sensor", CALIBRATION_RESULT_ADVICE,
                "545005009");
        } else {
            CalibrationResultSaver.getInstance().addExtra("cal_light_sensor", CALIBRATION_RESULT_FAULT,
                "845005010");
            if (mObtainDataError) {
                CalibrationResultSaver.getInstance().addExtra("cal_light_sensor", CALIBRATION_RESULT_ADVICE,
                    "545005012");
            } else {
                CalibrationResultSaver.getInstance().addExtra("cal_light_sensor", CALIBRATION_RESULT_ADVICE,
                    "545005010");
            }
        }
        finishTestItem("cal_light_sensor");
    }

    private void resizeTableList() {
        // Scales x, y, width and height from logical to physical pixels, rounding half up. A value
        // of 300 at mXScale 1.333 gives (int)(400.4) = 400.
        for (int i = 0; i < table_list.length; i++) {
            // 根据实际分辨率进行缩放
            table_list[i][2] = (int) (table_list[i][2] * mXScale + 0.5f);
            table_list[i][3] = (int) (table_list[i][3] * mYScale + 0.5f);
            table_list[i][4] = (int) (table_list[i][4] * mXScale + 0.5f);
            table_list[i][5] = (int) (table_list[i][5] * mYScale + 0.5f);
        }
    }

    private boolean getCaliPara() {
        // Cleared first, so a failed reply leaves it null, which is how failure is detected. This
        // relies on the reply being handled before callHidlMethod returns.
        table_list = null;
        handleSensorPara(LIGHT_SENSOR_TYPE, mStartCmd, mStartSubCmd, mMaxBufferLength);
        // On success the tip box is centered on row 1's area, and rows 0 and 1 must exist. For x
        // 400, width 200 and a 120-wide box: left max(400 + 100 - 60, 0) = 440, right 560.
        if (!NullUtil.isNull(table_list)) {
            resizeTableList();
        } else { // hidl解析失败，table_list未被赋值
            return false;
        }
        // 第二行的左上角横坐标为框显示区域左上角横坐标＋显示区域宽度的一半-框宽度的一半
        mLeftTopX = Math.max(table_list[1][2] + (table_list[1][4] + 1) / 2 - ((int) (SENSOR_AREA_WIDTH * mXScale + 0.5f) / 2), 0);
        // 第二行的左上角纵坐标为框显示区域左上角纵坐标＋显示区域高度的一半-框高度的一半
        mLeftTopY = Math.max(table_list[1][3] + (table_list[1][5] + 1) / 2 - ((int) (SENSOR_AREA_WIDTH * mYScale + 0.5f) / 2), 0);
        // 第二行的右下角横坐标为框显示区域左上角横坐标+显示区域宽度的一半+框宽度的一半
        mRightBottomX = table_list[1][2] + (table_list[1][4] + 1) / 2 + ((int) (SENSOR_AREA_WIDTH * mXScale + 0.5f) / 2);
        // 第二行的右下角纵坐标为框显示区域左上角纵坐标+显示区域高度的一半+框高度的一半
        mRightBottomY = table_list[1][3] + (table_list[1][5] + 1) / 2 + ((int) (SENSOR_AREA_WIDTH * mYScale + 0.5f) / 2);
        // Compares the last column of row 0 with mMipiFlag.
        mIsMipiLight = table_list[0][table_list[0].length - 1] == mMipiFlag;
        return true;
    }

    private void initUserSetting() {
        // Writes 0 to three system settings before calibration; nothing in this class writes them
        // back.
        if (getContext() != null) {
            Settings.System.putInt(getContext().getContentResolver(), "eyes_protection_mode", 0);
            Settings.System.putInt(getContext().getContentResolver(), "eye_comfort_schedule_switch", 0);
            Settings.System.putInt(getContext().getContentResolver(), "screen_brightness_mode", 0);
        }
        // Scale = physical / logical size. Logical width 1080 and physical width 1440 give mXScale
        // 1.333. On RemoteException both scales keep their previous values, 1 by default.
        Point size = new Point();
        Point rawSize = new Point();
        try {
            // 第一次调用函数获取逻辑分辨率
            WindowManagerEx.getDisplaySize(0, 0, size);
            // 第二次调用函数获取物理分辨率
            WindowManagerEx.getDisplaySize(1, 0, rawSize);
            // 根据逻辑分辨率和物理分辨率计算缩放倍数
            mXScale = (float) rawSize.x / (float) size.x;
            mYScale = (float) rawSize.y / (float) size.y;
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "RemoteException when get display size");
        }
    }

    private void pullUpFactoryServer() {
        // 拉工厂服务
        handleSensorPara(LIGHT_SENSOR_TYPE, mPullUpCmd, mPullUpSubCmd, mMaxBufferLength);
        // Sensors are listed, then screens, then the current sensor is activated, since activation
        // reads mScreenList at mCurrentSensorIndex. The table is fetched last.
        getSensorList(); // 双折叠获取传感器类型
        getScreenPara(); // 双折叠获取屏幕区域
        activityCurrentSencor(); // 校准前激活当前传感器
        getLoopCaliPara();
    }

    private void getSensorList() {
        // Foldables ask the service for the sensor list; other devices calibrate LIGHT_SENSOR_TYPE
        // only.
        if (HwFoldScreenManagerEx.isFoldable()) { // 双折叠
            handleSensorPara(LIGHT_SENSOR_TYPE, mSetSensorCmd, mSetSensorSubCmd, mMaxBufferLength);
        } else {
            // 设置校准的传感器，此处需要传入int类型的数字，直板机默认校准人眼传感器
            mSensorList = new ArrayList<Integer>();
            mSensorList.add(LIGHT_SENSOR_TYPE);
        }
    }

    private void getScreenPara() {
        if (HwFoldScreenManagerEx.isFoldable()) { // 双折叠
            getLoopScreenPara();
        }
    }

    private void activityCurrentSencor() {
        // Does nothing when the device is not foldable or the index is past the screen list. The
        // screen id is sent as the subCmd.
        if (HwFoldScreenManagerEx.isFoldable() && !NullUtil.isNull(mScreenList)
                && mCurrentSensorIndex < mScreenList.size()) {
            handleSensorPara(LIGHT_SENSOR_TYPE, mStartCmd, mScreenList.get(mCurrentSensorIndex), mMaxBufferLength);
        }
    }

    private void getLoopScreenPara() {
        if (initError) {
            Log.e(TAG, "init error, not get loop screen parameter");
            return;
        }
        // A worker polls up to mMaxQueryCount times, 100 ms apart, while the caller waits up to
        // mHidlTimeOut on the same lock. The flag is checked after the wait, so a list found
        // before the wait began still counts.
        AtomicBoolean sensorRetry = new AtomicBoolean(false);
        final Object lock = new Object();
        DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(() -> {
            for (int i = 0; i < mMaxQueryCount; i++) {
                try {
                    handleSensorPara(LIGHT_SENSOR_TYPE, mGetScreenCmd, mGetScreenSubCmd, mMaxBufferLength);
                    Log.i(TAG, "getLoopScreenPara: get screen retry time: " + i);
                    if (!NullUtil.isNull(mScreenList) && mScreenList.size() > 0) {
                        synchronized (lock) {
                            sensorRetry.set(true);
                            lock.notify();
                        }
                        break;
                    }
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e(TAG, "fail get loop screen");
                }
            }
        });
        try {
            synchronized (lock) {
                // The calling thread blocks here until notified or until mHidlTimeOut passes.
                lock.wait(mHidlTimeOut);
                if (!sensorRetry.get()) {
                    initError = true;
                    Log.e(TAG, "getLoopScreenPara: get screen error");
                }
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "thread interrupted");
        }
    }

    /**
     * This is the same polling pattern for the calibration table. Only a successful fetch clears
     * mObtainDataError. On timeout it stays set, so the start layout shows the data error.
     */
    private void getLoopCaliPara() {
        if (initError) {
            Log.e(TAG, "init error, not get loop calibration parameter");
            return;
        }
        // Set before polling, so a timeout leaves the data error in place for showStartLayout.
        mObtainDataError = true;
        final Object lock = new Object();
        DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(() -> {
            for (int i = 0; i < mMaxQueryCount; i++) {
                try {
                    if (getCaliPara()) {
                        mObtainDataError = false;
                        synchronized (lock) {
                            lock.notify();
                        }
                        break;
                    }
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            synchronized (lock) {
                lock.wait(mHidlTimeOut);
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "thread interrupted");
        }
    }

    private boolean getLightCalibrateInfo() {
        // 判断是否为新架构
        if (TRUE.equals(SystemPropertiesEx.get(UNDER_SCREEN_CALIBRATION_SWITCH, FALSE))) {
            mIsNewVer = true;
            // Without a service name, init fails before any request is sent.
            mCurrentHidlService = LightSensorCalibrationUtil.getLatestHidlService();
            if (NullUtil.isNull(mCurrentHidlService)) {
                return false;
            }
            initUserSetting();
            pullUpFactoryServer();
            return true;
        } else {
            String result = Utils.readFileByChars("/sys/class/sensors/als_sensor/als_calibrate_after_sale");
            Log.i(TAG, "getLightCalibrateInfo result: " + result);
            if (TextUtils.isEmpty(result)) {
                return false;
            } else {
                // "0" fails init. A single character goes to checkElleType, and a longer value is
                // parsed as a comma list.
                if (TextUtils.equals(result, CALIBRATION_NO_NEED)) {
                    return false;
                }
                // Cleared before the shape checks, so a value that later fails parsing still
                // counts as data obtained.
                mObtainDataError = false;
                if (result.length() == 1) { // 艾莉机型
                    return checkElleType(result);
                } else if (result.length() > 1) { // 校准过的设备
                    return checkLightCalibrationNode(result);
                } else {
                    return false;
                }
            }
        }
    }

    private boolean checkLightCalibrationNode(String strResult) {
        String[] resultArray = strResult.split(SPLIT_TAG);
        // Needs at least five fields, the product code and four corners, as in "2,100,0,200,80".
        if (resultArray.length < 5) {
            return false;
        }
        try {
            mLeftTopX = Float.parseFloat(resultArray[RESULT_ARRAY_FIRST]);
            mLeftTopY = Float.parseFloat(resultArray[RESULT_ARRAY_SECOND]);
            mRightBottomX = Float.parseFloat(resultArray[RESULT_ARRAY_THIRD]);
            mRightBottomY = Float.parseFloat(resultArray[RESULT_ARRAY_FOURTH]);
            Log.i(TAG, "getLightCalibrateInfo rectXY: " + mLeftTopX + "," + mLeftTopY + "," + mRightBottomX + "," + mRightBottomY);
        } catch (NumberFormatException e) {
            Log.e(TAG, "getLightCalibrateInfo resultArray error");
            return false;
        }
        // A coordinate sum of zero or less falls back to checkElleType with field 0, which
        // replaces the rectangle. "0,0,0,0,0" thus fails on code "0".
        if (mLeftTopX + mLeftTopY + mRightBottomX + mRightBottomY <= 0) {
            return checkElleType(resultArray[0]);
        } else {
            // Codes "2" and "3" pick fixed types. "2,100,0,200,80" gives ANNA_AMS_3701 with
            // corners (100,0) and (200,80).
            if (TextUtils.equals(resultArray[0], "2")) {
                mProductType = AmbientLigthConfig.ProductType.ANNA_AMS_3701;
                return true;
            }
            if (TextUtils.equals(resultArray[0], "3")) {
                mProductType = AmbientLigthConfig.ProductType.ANNA_STK_32670;
                return true;
            }
            int proType;
            try {
                // Any other integer code takes the ALL_PRODUCTS path, with an entry that also
                // needs the LCD model node.
                proType = Integer.parseInt(resultArray[0]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "checkLightCalibrationNode NumberFormatException");
                return false;
            }
            // 北京校准，初始化北京校准算法需要的基线源数据
            mProductType = AmbientLigthConfig.ProductType.ALL_PRODUCTS;
            mBeiJingEntry = new BeiJingALEntry();
            mBeiJingEntry.setProType(proType);
            return setBjEntryLcdType(mBeiJingEntry);
        }
    }

    private boolean checkElleType(String strResult) {
        // The fixed corners are set even when the code is then rejected.
        mLeftTopX = ELLE_LEFT_TOP_X;
        mLeftTopY = ELLE_LEFT_TOP_Y;
        mRightBottomX = ELLE_RIGHT_BOTTOM_X;
        mRightBottomY = ELLE_RIGHT_BOTTOM_Y;
        if (TextUtils.equals(strResult, "1")) {
            mProductType = AmbientLigthConfig.ProductType.ELLE_APDS_9253;
            return true;
        } else if (TextUtils.equals(strResult, "2")) {
            mProductType = AmbientLigthConfig.ProductType.ELLE_AMS_3701;
            return true;
        } else {
            return false;
        }
    }

    private boolean setBjEntryLcdType(BeiJingALEntry beiJingEntry) {
        if (beiJingEntry == null) {
            Log.e(TAG, "setBjEntryLcdType entry null");
            return false;
        }
        // An empty or missing LCD model value fails init.
        String readFile = Utils.readFileByChars("/sys/class/graphics/fb0/lcd_model");
        Log.i(TAG, "setLcdType result: " + readFile);
        if (NullUtil.isNull(readFile)) {
            return false;
        }
        beiJingEntry.setLcdTypeStr(readFile);
        return true;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On foldables, a configuration change resizes and refreshes the showing start dialog. The
        // tip is redrawn only when the fold state fits the current sensor, and that check also
        // shows or dismisses the fold dialog.
        if (HwFoldScreenManagerEx.isFoldable() && mStartDialog != null && mStartDialog.isShowing()) {
            mStartDialog.setDialogFullScreen();
            mStartRootViewHelper.updatePreStartView();
            if (isCorrectScreen(mCurrentSensorIndex)) {
                reshowTipView();
            }
        }
    }

    private void reshowTipView() {
        // Old drawing state is cleared before the rectangle is set again; postInvalidate then
        // requests a redraw.
        mTipView.resetDrawParams();
        mTipView.setRectXy(mLeftTopX, mLeftTopY, mRightBottomX, mRightBottomY);
        mTipView.postInvalidate();
    }
}
