/*
 * Runs an interactive ambient light sensor check: it registers for readings, learns a baseline
 * from the samples that arrive between one and three seconds after registration, then turns that
 * baseline into a high and a low threshold. The check passes once at least one reading is at or
 * below the low threshold and at least two readings are above the high threshold. startDetect
 * first looks at the stored light calibration result, then startLightSensorTest registers the
 * listener and schedules the baseline runnable. The listener calls feed checkEventValue, and
 * saveDdtResultSaver maps the final mState to a result and fault codes. On foldable devices the
 * sensor type comes from the fold config for the current screen, and a HIDL command turns fusion
 * multisensor off in onCreate and back on in stopDetect.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.detectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.detectrepair.commonlibrary.utils.MathUtils;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.lightsensor.LightSensorCalibrationUtil;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;
import com.hihonor.detectrepair.commonbase.utils.HidlCallArgs;
import com.hihonor.detectrepair.commonbase.utils.HidlUtil;
import com.hihonor.detectrepair.commonbase.utils.MmiTestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for light sensor test
 */
public class LightSensorActivity extends SensorStyleBaseActivity implements SensorEventListener {
    private static final int WINDOW_FLAG = 0x10000000;
    private static final int BUTTON_PADDING = 16;
    private static final String TAG = "LightSensorActivity";
    /**
     * The 1000 ms delay opens baseline sampling, and the 3000 ms delay ends it and computes the
     * thresholds.
     */
    private static final int TIMER_ONE_HUNDRED = 100;
    private static final int TIMER_THREE_THOUSAND = 3000;
    private static final int TIMER_ONE_THOUSAND = 1000;
    private static final int LIST_SIZE = 10;
    private static final int AVERAGE_TEN = 10;
    private static final int AVERAGE_TWENTY = 20;
    /**
     * The high threshold is 0.75 of the baseline average and the low threshold is 0.35 of it; see
     * doGetLimit for a worked case.
     */
    private static final float AVERAGE_SEVENTY_FIVE_PERCENT = 0.75F;
    private static final float AVERAGE_THIRTY_PERCENT = 0.35F;
    /**
     * Number of readings above the high threshold needed to pass; one reading at or below the low
     * threshold is also required.
     */
    private static final int LIMIT_COUNT = 2;
    /**
     * Values of ro.config.ambient_position; the property defaults to AMBIENT_ABOVE when unset.
     */
    private static final int AMBIENT_ABOVE = 0;
    private static final int AMBIENT_BELOW = 1;
    private static final int AMBIENT_INNER = 2;
    private static final int MAX_BRIGHTNESS_HALF = 125;
    private static final String PROPERTY_AMBIENT_POSITION = "ro.config.ambient_position";
    private static final String SCREEN_LIGHT_BLUE = "#3F97E9";
    private static final String EMPTY_STRING = "";
    private static final int M_HANDLE_SENSOR_PARA_ACTION_CODE = 29;
    private static final String PARAM = "param";

    private SensorManager mSensorManager = null;
    private float mMaxLimit = 0;
    private float mMinLimit = 0;
    /**
     * Baseline samples, filled only while mIsInitLimit and mIsDelayReady are both true.
     */
    private List<Float> mLightValueList = new ArrayList<>(LIST_SIZE);
    private Handler mHandler = new Handler();
    /**
     * These two counters are never reset, so the low and high readings may come in any order.
     */
    private int mLowLimitCount = 0;
    private int mHeightLimitCount = 0;
    /**
     * True during baseline sampling; the runnable sets it to false, and it also selects the init
     * or active artwork in setFoldScreenContent.
     */
    private boolean mIsInitLimit = true;
    /**
     * Set when the sensor or the handler is unavailable; for state 3 it selects fault code
     * 845005008 instead of 845005002.
     */
    private boolean mIsOpenFail = false;
    private boolean mIsBelowLight = false;
    private boolean mIsUnderScreenLight = false;
    /**
     * Maps a screen index from the fold config to the sensor type to listen on.
     */
    private Map<Integer, Integer> mSensorIdMap = new HashMap<Integer, Integer>();
    /**
     * Sensor type used both for registration and for filtering events in onSensorChanged; on
     * foldable devices it is replaced by getSensorId.
     */
    private int mDetectSensorId = Sensor.TYPE_LIGHT;
    private String mCurrentHidlService;
    /**
     * Becomes true one second after registration, so readings from the first second are kept out
     * of the baseline.
     */
    private boolean mIsDelayReady = false;

    /**
     * Reads the light_mmi.param object of the fold config into mSensorIdMap, with each key parsed
     * as an integer screen index. If light_mmi or param is missing, it sets state -1 and leaves
     * the map as it was. A JSONException is only logged, so the map may be left partly filled.
     */
    private void foldConfigJsonParser() {
        try {
            JSONObject foldConfig = FoldScreenUtils.getFoldTempConfig();
            if (foldConfig.isNull("light_mmi")) {
                Log.w(TAG, "fold config without name:light_mmi");
                setState(-1);
                return;
            }
            JSONObject jsonObject = foldConfig.getJSONObject("light_mmi");
            if (jsonObject.isNull(PARAM)) {
                Log.w(TAG, "no parameters in config");
                setState(-1);
                return;
            }
            JSONObject sensorIdMapJson = jsonObject.getJSONObject(PARAM);
            mSensorIdMap = new HashMap<>();
            Iterator<String> iterator = sensorIdMapJson.keys();
            while (iterator.hasNext()) {
                String next = iterator.next();
                // The values must be integers, because getInt is used to read them.
                mSensorIdMap.put(Integer.parseInt(next), sensorIdMapJson.getInt(next));
            }
        } catch (JSONException exception) {
            Log.e(TAG, "praise fold config json error");
        }
    }

    /**
     * Falls back to Sensor.TYPE_LIGHT and sets state -1 when no mapping exists for the current
     * screen. Detection still goes on with the default type.
     */
    private int getCurrentDetectSensorId(int currentScreen) {
        if (NullUtil.isNull(mSensorIdMap) || !mSensorIdMap.containsKey(currentScreen)) {
            setState(-1);
            return Sensor.TYPE_LIGHT;
        }
        return mSensorIdMap.get(currentScreen);
    }

    /**
     * Re-parses the config on each call, so the map always reflects the current fold config.
     */
    private int getSensorId() {
        foldConfigJsonParser();
        return getCurrentDetectSensorId(mCurrentScreen);
    }

    /**
     * 开始光感测试
     */
    public void startLightSensorTest() {
        Log.i(TAG, "run: start test");
        // A device without the light sensor feature ends with state -1 and never registers a
        // listener.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT)) {
            setState(-1);
            Log.i(TAG, "Can not get Sensor.TYPE_LIGHT");
            return;
        }
        mSensorManager = Utils.safeTypeConvert(getSystemService(SENSOR_SERVICE),
                SensorManager.class).orElse(null);
        if (mSensorManager == null) {
            setState(-1);
            Log.e(TAG, "Can not get SENSOR_SERVICE");
            return;
        }
        Sensor sensorEvent = mSensorManager.getDefaultSensor(mDetectSensorId);
        // A null handler here means finish has already run and released it; that case is reported
        // as state 3 with mIsOpenFail set.
        if (sensorEvent == null || mHandler == null) {
            mIsOpenFail = true;
            setState(3);
            Log.e(TAG, "Can not get Sensor TYPE_LIGHT = " + mDetectSensorId);
            return;
        }
        // Readings start arriving now. The runnable fires after 3000 ms and ends baseline
        // sampling, and setDelayReady opens sampling after 1000 ms, so the baseline covers roughly
        // the second to third seconds.
        mSensorManager.registerListener(this, sensorEvent, SensorManager.SENSOR_DELAY_NORMAL);
        mHandler.postDelayed(runnable, TIMER_THREE_THOUSAND);
        setDelayReady();
    }

    /**
     * Uses a fresh Handler rather than mHandler, so finish does not cancel this callback.
     */
    private void setDelayReady() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsDelayReady = true;
                Log.i(TAG, "setDelayReady: " + mIsDelayReady);
            }
        }, TIMER_ONE_THOUSAND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The module name and the fusion disable both run before super.onCreate.
        mModuleName = "light_mmi";
        setFusionMultisensorState(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getActionBarTitle() {
        // The position flags are computed here; onDetectReady and the runnable read them, and they
        // stay false until this method runs.
        mIsBelowLight = isBelowLight();
        mIsUnderScreenLight = isUnderScreenLight();
        return R.string.dt_mmi_lightsensor;
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void stopDetect() {
        setFusionMultisensorState(true);
    }

    @Override
    protected void onDetectReady() {
        // The below-light check comes first, so a foldable device whose property is set to below
        // still gets the below artwork.
        if (mIsBelowLight) {
            setSensorContent(R.drawable.dt_mmi_envi_light_below_init, R.string.dt_mmi_lightsensor_ready);
        } else if (mIsUnderScreenLight) {
            setUnderScreenStyle();
            mSensorTitle.setTextColor(mContext.getColor(R.color.mgrey_light));
            mSensorNotice.setTextColor(mContext.getColor(R.color.mgrey_light));
            if (HwFoldScreenManagerEx.isFoldable()) {
                // display mode 1 uses the tah artwork
                if (HwFoldScreenManagerEx.getDisplayMode() != 1) {
                    setSensorContent(R.drawable.dt_mmi_envi_light_init, R.string.dt_mmi_lightsensor_ready);
                } else {
                    setSensorContent(R.drawable.dt_mmi_envi_light_screen_tah_init, R.string.dt_mmi_lightsensor_ready);
                }
            } else {
                setSensorContent(R.drawable.dt_mmi_envi_light_init, R.string.dt_mmi_lightsensor_ready);
            }
        } else {
            setSensorContent(R.drawable.dt_mmi_envi_light_init, R.string.dt_mmi_lightsensor_ready);
        }
    }

    /**
     * Acts only on foldable devices. It refreshes the HIDL service name before each call, and
     * sends subcommand 8 to enable or 7 to disable, as the reply log shows.
     */
    private void setFusionMultisensorState(boolean isEnable) {
        if (!isSupportDevices()) {
            return;
        }
        mCurrentHidlService = LightSensorCalibrationUtil.getLatestHidlService();
        if (isEnable) {
            handleSensorPara(5, 0, 8, 64);
        } else {
            handleSensorPara(5, 0, 7, 64);
        }
    }

    private boolean isSupportDevices() {
        return HwFoldScreenManagerEx.isFoldable();
    }

    /**
     * Sends one HIDL request with action code 29 whose payload is four int32 values written in the
     * order sensorType, cmd, subcmd, value.
     */
    private void handleSensorPara(int sensorType, int cmd, int subcmd, int value) {
        Log.i(TAG, "cmd = " + cmd + " " + "subCmd " + subcmd);
        HidlCallArgs hidlCallArgs = new HidlCallArgs();
        // The writes go through reflection on the request parcel, so the order of these four calls
        // is the wire order.
        hidlCallArgs.setRequestAction(data -> {
            CompatUtils.invokeMethod("writeInt32", data, new Object[]{sensorType});
            CompatUtils.invokeMethod("writeInt32", data, new Object[]{cmd});
            CompatUtils.invokeMethod("writeInt32", data, new Object[]{subcmd});
            CompatUtils.invokeMethod("writeInt32", data, new Object[]{value});
        });
        // Success means the reply's first int32 is an Integer equal to 0; any other value, or a
        // non-Integer, is logged as an error.
        hidlCallArgs.setReplyAction(reply -> {
            Object ret = CompatUtils.invokeMethod("readInt32", reply, (Object[]) null);
            if (ret instanceof Integer && (int) ret == 0) {
                if (cmd == 0x00 && subcmd == 0x07) {
                    Log.i(TAG, "disable fusion multisensor");
                } else if (cmd == 0x00 && subcmd == 0x08) {
                    Log.i(TAG, "enable fusion multisensor");
                } else {
                    Log.i(TAG, "unknown cmd = " + cmd + "subcmd = " + subcmd);
                }
            } else {
                Log.e(TAG, "hidl return error");
            }
        });
        try {
            // An unsupported service is only logged, so detection goes on with the fusion state
            // unchanged.
            HidlUtil.callHidlMethod(mCurrentHidlService, M_HANDLE_SENSOR_PARA_ACTION_CODE, 0, hidlCallArgs);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "fail get sensor info");
        }
    }

    @Override
    public void onClick(View view) {
        // Button 3 lets the user mark the test failed (state 3); after the baseline its text
        // becomes dt_mmi_hall_error.
        if (view.getId() == R.id.fourbt_button3) {
            setState(3);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // A fold or unfold changes the display mode, so the artwork is picked again.
        setFoldScreenContent();
    }

    private void setFoldScreenContent() {
        if (!HwFoldScreenManagerEx.isFoldable()) {
            return;
        }
        // Display mode 1 uses the tah images. Within each mode, mIsInitLimit chooses between the
        // waiting image and the active test image.
        if (HwFoldScreenManagerEx.getDisplayMode() != 1) {
            if (mIsInitLimit) {
                mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_init);
            } else {
                mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_screen);
            }
        } else {
            if (mIsInitLimit) {
                mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_screen_tah_init);
            } else {
                mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_screen_tah);
            }
        }
    }

    @Override
    protected void saveDdtResultSaver() {
        // Saves the fold detecting config before the result is written.
        FoldScreenUtils.saveFoldDetectingConfig("light_mmi");
        // The mapping is: state 2 gives result 0, state -1 gives result -1, states 3 and -2 give
        // result 1. State -2 writes no fault codes here, because startDetect or the base class
        // handles it.
        switch (mState) {
            case 2:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("light_sensor", 0);
                setFoldFaultAndAdvice("light_sensor", "845005001", null, 0);
                break;
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("light_sensor", -1);
                setFoldFaultAndAdvice("light_sensor", "845005003", "545005003", 3);
                break;
            case 3:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("light_sensor", 1);
                if (mIsOpenFail) {
                    setFoldFaultAndAdvice("light_sensor", "845005008", "545005008", 1);
                } else {
                    setFoldFaultAndAdvice("light_sensor", "845005002", "545005002", 1);
                }
                break;
            case -2:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("light_sensor", 1);
                break;
            default:
                Log.i(TAG, "mState : nothing be cased !");
                break;
        }
    }

    @Override
    protected void startDetect() {
        // Nothing runs off the expected screen; processCorrectScreen calls this again once the
        // right screen is active.
        if (!isCorrectScreen()) {
            return;
        }
        if (HwFoldScreenManagerEx.isFoldable()) {
            // The sensor type must be chosen before startLightSensorTest registers the listener.
            mDetectSensorId = getSensorId();
            Log.i(TAG, "mCurrentScreen: " + mCurrentScreen + "mDetectSensorId: " + mDetectSensorId);
        }
        // With no calibration needed, the saved calibration fault and advice are not consulted.
        if (!LightSensorCalibrationUtil.isNeedLightCalibration()) {
            startLightSensorTest();
        } else {
            String lightCalFault = CalibrationResultSaver.getInstance()
                    .getExtra("cal_light_sensor", "light_calibration_result_fault");
            String lightCalAdv = CalibrationResultSaver.getInstance()
                    .getExtra("cal_light_sensor", "light_calibration_result_advice");
            Log.i(TAG, "lightCalFault:" + lightCalFault + ",lightCalAdv:" + lightCalAdv);
            // A calibration fault of 845005010 records that fault and ends with state -2, so the
            // sensor test never runs.
            if (TextUtils.equals(lightCalFault, "845005010")) {
                setFoldFaultAndAdvice("light_sensor", lightCalFault, lightCalAdv, 1);
                setState(-2);
                return;
            }
            // A calibration fault of 845005009 is recorded with a last argument of 0, and the test
            // still runs.
            if (TextUtils.equals(lightCalFault, "845005009")) {
                setFoldFaultAndAdvice("light_sensor", lightCalFault, lightCalAdv, 0);
            }
            startLightSensorTest();
        }
    }

    @Override
    protected void doForceFailed() {
        setState(-2);
    }

    @Override
    public void processCorrectScreen() {
        super.processCorrectScreen();
        startDetect();
    }

    /**
     * Averages only the positive samples. For example, samples 0, 40 and 60 give an average of 50,
     * so the high threshold is 37.5 and the low threshold is 17.5.
     */
    private void doGetLimit() {
        float averageValue = 0;
        int count = 0;
        for (float value : mLightValueList) {
            // Zero readings are skipped so that a dark or idle sensor does not pull the average
            // down.
            if (value <= 0) {
                continue;
            }
            count++;
            averageValue += value;
        }
        if (count > 0) {
            averageValue = averageValue / count;
        } else {
            // With no positive samples, a default average of 20 is used, giving a high threshold
            // of 15 and a low threshold of 7.
            averageValue = AVERAGE_TWENTY;
        }
        mMaxLimit = AVERAGE_SEVENTY_FIVE_PERCENT * averageValue;
        // Averages below 10 are treated as 10 for the low threshold only, so an average of 8 gives
        // a low threshold of 3.5 but a high threshold of 6.
        mMinLimit = averageValue < AVERAGE_TEN ? AVERAGE_TEN * AVERAGE_THIRTY_PERCENT : averageValue
                * AVERAGE_THIRTY_PERCENT;
        Log.i(TAG, "mMaxLimit:" + mMaxLimit + ";" + "mMinLimit" + mMinLimit);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null) {
            Log.e(TAG, "event null error");
            return;
        }
        if (event.sensor == null) {
            Log.e(TAG, "event sensor null error");
            return;
        }
        float values = event.values[0];
        Log.i(TAG, "values: " + values);
        // Events from any other sensor type than mDetectSensorId are ignored before the UI is
        // touched.
        if (event.sensor.getType() != mDetectSensorId) {
            Log.i(TAG, "onSensorChanged: Not environmental light sensor");
            return;
        }
        // Negative readings are still shown to the user here, but they are dropped on the next
        // line and never counted.
        mSensorNotice.setText(getString(R.string.dt_mmi_lightsensor_value,
                MathUtils.getFormatFloatValue(values)));
        if (values < 0) {
            return;
        }
        checkEventValue(values);
    }

    private void checkEventValue(float values) {
        // During the baseline phase, readings are only collected, and only after the one-second
        // delay; no pass check happens yet.
        if (mIsInitLimit) {
            if (mIsDelayReady) {
                mLightValueList.add(values);
            }
        } else {
            // A reading equal to the low threshold counts as low. A reading equal to the high
            // threshold counts as neither, because the test is strictly greater. With thresholds
            // 37.5 and 17.5, the readings 10, 40 and 45 pass on the third reading.
            if (values <= mMinLimit) {
                mLowLimitCount++;
            } else if (values > mMaxLimit) {
                mHeightLimitCount++;
            } else {
                Log.i(TAG, "event values not match");
            }
            // Unregistering before setState(2) stops further events from counting after the pass.
            if (mLowLimitCount >= 1 && mHeightLimitCount >= LIMIT_COUNT) {
                if (mSensorManager != null) {
                    mSensorManager.unregisterListener(this);
                    mSensorManager = null;
                }
                setState(2);
            }
        }
    }

    /**
     * Runs once, 3000 ms after registration. It fixes the thresholds, leaves baseline mode, swaps
     * the artwork, clears the value text and sets the countdown title.
     */
    private Runnable runnable = () -> {
        doGetLimit();
        // This must follow doGetLimit, because checkEventValue starts comparing against the
        // thresholds as soon as the flag is false.
        mIsInitLimit = false;
        if (mIsBelowLight) {
            mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_below);
        } else if (mIsUnderScreenLight) {
            // With mIsInitLimit now false, setFoldScreenContent picks the active artwork for the
            // current display mode.
            if (HwFoldScreenManagerEx.isFoldable()) {
                setFoldScreenContent();
            } else {
                mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_screen);
            }
        } else {
            mSensorImage.setImageResource(R.drawable.dt_mmi_approch);
        }
        mSensorNotice.setText("");
        // From this point, button 3 is labeled as the user's failure button.
        setSensorButtonThirdText(R.string.dt_mmi_hall_error);
        String strTitle;
        if (mIsBelowLight) {
            strTitle = mContext.getResources().getString(R.string.dt_mmi_lightsensor_below_countdown);
        } else if (mIsUnderScreenLight) {
            strTitle = mContext.getResources().getString(R.string.dt_mmi_lightsensor_above_countdown);
        } else {
            strTitle = mContext.getResources().getString(R.string.dt_mmi_lightsensor_above_countdown);
        }
        mSensorTitle.setText(strTitle);
    };

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void finish() {
        // Unregistering here stops sensor callbacks after the activity closes.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
        // Removing the callback keeps the baseline runnable from touching views after finish. Both
        // fields are nulled, so later calls see a null handler.
        if (runnable != null && mHandler != null) {
            mHandler.removeCallbacks(runnable);
            runnable = null;
            mHandler = null;
        }
        super.finish();
    }

    private boolean isBelowLight() {
        // Only an explicit property value of 1 counts as below; an unset property reads as 0.
        int ambientPosition = SystemPropertiesEx.getInt(PROPERTY_AMBIENT_POSITION, AMBIENT_ABOVE);
        Log.i(TAG, "isBelowLight position : " + ambientPosition);
        return ambientPosition == AMBIENT_BELOW;
    }

    private boolean isUnderScreenLight() {
        // Every foldable device is treated as under-screen, whatever the property says.
        if (HwFoldScreenManagerEx.isFoldable()) {
            return true;
        }
        int ambientPosition = SystemPropertiesEx.getInt(PROPERTY_AMBIENT_POSITION, AMBIENT_ABOVE);
        Log.i(TAG, "isUnderScreenLight position : " + ambientPosition);
        return ambientPosition == AMBIENT_INNER;
    }

    private void setUnderScreenStyle() {
        // Applied only for the under-screen layout, before setSensorContent draws the ready
        // artwork.
        setFullScreensFlag();
        hideActionBar();
        setBackgroundLight();
        showTitleBar();
        setButtonAttribute();
    }

    private void setFullScreensFlag() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        // hides the home, back and recent keys
        window.getDecorView().setSystemUiVisibility(0x1600000);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WINDOW_FLAG);
        DetectHelper.addHwWindowFlag(window);
        MmiTestHelper.handleKeyEvent(getWindow());
    }

    private void hideActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.hide();
    }

    private void setBackgroundLight() {
        LinearLayout backgroundLayout = findViewById(R.id.ll_sensor_background);
        backgroundLayout.setBackgroundColor(getColor(R.color.envi_light_black));
        // Sets a black background and fixes the brightness at 125 for the under-screen test.
        CommonUtils.setScreenBrightness(this, MAX_BRIGHTNESS_HALF);
    }

    private void showTitleBar() {
        View titleBar = findViewById(R.id.top_title);
        titleBar.setVisibility(View.VISIBLE);
    }

    private void setButtonAttribute() {
        mResultButton3.setTextColor(mContext.getResources().getColor(R.color.background_normal_text));
        mResultButton3.setBackground(mContext.getResources().getDrawable(R.drawable.selector_bg_dark_btn));
        mResultButton3.setPadding(Utils.dip2px(mContext, BUTTON_PADDING), mResultButton3.getPaddingTop(), Utils.dip2px(
                mContext, BUTTON_PADDING), mResultButton3.getPaddingBottom());
    }
}
