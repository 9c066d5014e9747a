/*
 * Cycles the screen brightness through three fixed levels, one step per second, while the user
 * watches, and ends when the user taps yes or no. The base state machine drives it: its onCreate
 * reaches startDetect, which posts the step runnable on the main looper. Each final state reaches
 * stopDetect, which cancels the cycle before the result is reported.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.detectionengine.R;

/**
 * Backlight test, part of the LCD test: the screen steps through bright, medium and dim levels
 * and the user answers whether the brightness changed. Ends with DETECTION_STATE 2 (changed) or
 * 3 (not changed).
 */
public class LCDBackLightActivity extends CombineBaseActivity {
    private static final int[] BRIGHTNESS_LEVELS = {255, 125, 5};

    private static final long STEP_TIME = 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int mLevelIndex = 0;

    private final Runnable mStepRunnable = new Runnable() {
        @Override
        public void run() {
            CommonUtils.setScreenBrightness(LCDBackLightActivity.this, BRIGHTNESS_LEVELS[mLevelIndex]);
            // Wraps the index so the cycle repeats: after index 2 the next is (2 + 1) % 3 = 0,
            // back to 255.
            mLevelIndex = (mLevelIndex + 1) % BRIGHTNESS_LEVELS.length;
            mHandler.postDelayed(this, STEP_TIME);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, since that call already runs the ready and detecting states.
        mModuleName = "lcd_display";
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dt_lcd_backlight_activity);
        findViewById(R.id.lcd_backlight_yes).setOnClickListener(view -> setState(2));
        findViewById(R.id.lcd_backlight_no).setOnClickListener(view -> setState(3));
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_lcdbacklight;
    }

    @Override
    protected void startDetect() {
        // Every start, including a retry, begins from the brightest level.
        mLevelIndex = 0;
        mHandler.post(mStepRunnable);
    }

    @Override
    protected void stopDetect() {
        mHandler.removeCallbacks(mStepRunnable);
        // back to the brightness of the system
        CommonUtils.setScreenBrightness(this, -1);
    }

    @Override
    protected void onShowResult(int state) {
        finish();
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void saveDdtResultSaver() {
    }

    @Override
    protected void onDestroy() {
        // Stops the repeating post when the activity goes away without reaching a final state, so
        // the runnable no longer changes the brightness.
        mHandler.removeCallbacks(mStepRunnable);
        super.onDestroy();
    }
}
