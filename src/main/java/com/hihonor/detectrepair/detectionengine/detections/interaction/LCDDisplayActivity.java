/*
 * Runs an interactive LCD display check: it first launches a separate backlight activity and
 * records its outcome, then paints a series of full-screen test backgrounds that the user steps
 * through with horizontal swipes, and finally asks the user to classify what they saw. One index,
 * mColorIndex, drives the sequence: startDetect moves it forward or back according to mIsNext,
 * startLcdTest sets the background for that index, and PaintView.onDraw overlays the stripe or
 * gradient pattern plus a one-shot prompt. Moving past the last screen opens the end dialog, whose
 * choice together with the backlight outcome decides the state that saveDdtResultSaver writes for
 * "lcd_display". E-book mode is turned off for the test and turned back on in onDestroy if it had
 * been on.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.detectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.detectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.utils.SystemOriginalState;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.util.PictureLostUtils;
import com.hihonor.detectrepair.commonbase.utils.MmiTestHelper;

/**
 * The index runs from -1 (not started) through 0 (start dialog) and 1 to 8 (test screens) to 9,
 * which opens the end dialog and is then clamped back to 8.
 */
public class LCDDisplayActivity extends CombineBaseActivity {
    private static final String TAG = "LCDDisplayActivity";

    /**
     * Prefix that the panel model read from sysfs must start with for isNeedDetectionScreen to
     * return true.
     */
    private static final String LCD_SENSOR_BRAND_LG = "LG";

    /**
     * dialog background
     */
    private static final int BACKGROUND_DIALOG = 0;

    /**
     * green background
     */
    private static final int BACKGROUND_GREEN = 1;

    /**
     * red background
     */
    private static final int BACKGROUND_RED = 2;

    /**
     * blue background
     */
    private static final int BACKGROUND_BLUE = 3;

    /**
     * black background
     */
    private static final int BACKGROUND_BLACK = 4;

    /**
     * white background
     */
    private static final int BACKGROUND_WHITE = 5;

    /**
     * the background,mix by black and white
     */
    private static final int BACKGROUND_BLACK_IN_WHITE = 6;

    /**
     * the background,mix by white and black
     */
    private static final int BACKGROUND_WHITE_IN_BLACK = 7;

    /**
     * the background,color gradient
     */
    private static final int BACKGROUND_COLOR_GRAD = 8;

    /**
     * 背光测试，进入LCD灯光测试界面返回码
     */
    private static final int LCD_BACK_LIGHT_CODE = 100;

    /**
     * screen max brightness
     */
    private static final int SCREEN_MAX_BRIGHTNESS = 255;

    /**
     * the AlertDialog identifier
     */
    private static final String IDENTIFIER = "androidhnext:style/Theme.Magic.Dialog.Alert";

    /**
     * LEFT_CURVES
     */
    private static final String LEFT_CURVES = "(";

    /**
     * RIGHT_CURVES
     */
    private static final String RIGHT_CURVES = ")";

    /**
     * COMMA_STRING
     */
    private static final String COMMA_STRING = ",";

    /**
     * factory date limit used when checking the screen of laya devices
     */
    private static final int NODE_TIME = 20181106;

    /**
     * Product name prefixes are checked separately, because a name starting with "laya" does not
     * start with "lya" and the reverse is also true.
     */
    private static final String PHONE_NAME_LAY = "lya";

    private static final String PHONE_NAME_LAYA = "laya";

    private static final int BACK_LIGHT_TEST = -1;

    /**
     * UI, PaintView
     */
    private PaintView mPaintView = null;

    /**
     *     Layoutinflater
     */
    private LayoutInflater mInflater = null;

    /**
     * FrameLayout
     */
    private FrameLayout mViewContainer = null;

    /**
     * UI, text view tips
     */
    private TextView mTextViewTips = null;

    /**
     * Dialog to be displayed before lcd detect
     */
    private AlertDialog mStartDialog;

    /**
     * Dialog to be displayed after lcd detect
     */
    private AlertDialog mEndDialog;

    /**
     * RESULT_normal
     */
    private static final int RESULT_NORMAL = 0;

    /**
     *     RESULT_uneven_fail
     */
    private static final int RESULT_UNEVEN_FAIL = 1;

    /**
     *     RESULT_point_defect_fail
     */
    private static final int RESULT_POINT_DEFECT_FAIL = 2;

    /**
     *     RESULT_line_defect_fail
     */
    private static final int RESULT_LINE_DEFECT_FAIL = 3;

    /**
     *     RESULT_color_cast_fail
     */
    private static final int RESULT_COLOR_CAST_FAIL = 4;

    /**
     *RESULT_FLOWERS_SCREEN_FAIL标记花屏 .
     */
    private static final int RESULT_FLOWERS_SCREEN_FAIL = 5;

    /**
     * result chosen in the end dialog
     */
    private int mCurrentChooseResult = RESULT_NORMAL;

    /**
     * the boolean indicate if the next image or the previous one will be shown
     */
    private boolean mIsNext = false;

    /**
     * the boolean indicate if the test should show the prompt message
     */
    private boolean mIsShouldShowPrompt = false;

    /**
     * indicates stop lcd colorful test
     */
    private boolean mIsShouldStopTest = false;

    /**
     * the boolean stone if this activity has initialize
     */
    private boolean mIsHasInit = false;

    /**
     * indicate which color will be show on the screen
     */
    private int mColorIndex = -1;

    /**
     * Backlight outcome, set in onActivityResult: true only when the backlight activity returned
     * state 2.
     */
    private boolean mIsLcdDetectSuccess;
    /**
     * Set only when the user confirms a normal screen in the end dialog. saveDdtResultSaver then
     * skips writing a failure for state 3.
     */
    private boolean mIsLcdPointSuccess;

    /**
     * Remembers that e-book mode was on at creation, so that onDestroy switches it back on and
     * leaves it off otherwise.
     */
    private boolean isEBookOpend = false;

    /**
     * the paint view which contain the rect
     * draw white background,
     * draw black background,
     * draw red background,
     * draw blue background,
     * draw green background,
     * draw pattern(black and white blocks)
     */
    public class PaintView extends View {
        /**
         * The screen is split into 4 columns and 8 rows for the block patterns. At 1080x2400 each
         * cell is 270 by 300 pixels.
         */
        private static final int DIVIDE_WIDTH = 4;
        private static final int DIVIDE_HEIGHT = 8;

        /**
         * Minimum horizontal travel in pixels for a touch release to count as a swipe. Shorter
         * moves only redraw.
         */
        private static final int MIN_SLIDE_DISTANCE = 100;

        /**
         * Used to draw pattern
         */
        private final int[][] mImageBlackInWhites = {
                {0, 0}, {0, 4}, {3, 1}, {0, 4},
                {0, 1}, {0, 4}, {3, 1}, {0, 4}
        };

        /**
         * Each row holds {starting column, column span}, and a span of 0 leaves the row empty. For
         * example, {1, 3} fills columns 1 to 3, and {0, 4} fills the whole row.
         */
        private final int[][] mImageWhiteInBlacks = {
                {0, 4}, {0, 0}, {0, 3}, {0, 0},
                {1, 3}, {0, 0}, {0, 3}, {0, 0}
        };

        /**
         * Drawn as eight equal vertical strips. The transparent first and last strips let the
         * white background show at both edges.
         */
        private final int[] mImageColorGrads = new int[]{
                Color.TRANSPARENT, Color.YELLOW, Color.MAGENTA, Color.RED,
                Color.CYAN, Color.GREEN, Color.BLUE, Color.TRANSPARENT
        };

        private Paint mBgPaint;
        private int mWidth;
        private int mHeight;

        /**
         * mStartX/mEndX are cleared after each release, while the touch copies keep the last
         * gesture's positions.
         */
        private float mStartX = 0;
        private float mEndX = 0;

        private float mStartTouchX = 0;
        private float mEndTouchX = 0;

        PaintView(Context context) {
            super(context);
            init();
        }

        /**
         * Caches the screen size used by every drawing method and stores it once in the module
         * info as "(width,height)", e.g. "(1080,2400)".
         */
        private void init() {
            mWidth = Utils.getScreenWidth(LCDDisplayActivity.this.mContext);
            mHeight = Utils.getScreenHeight(LCDDisplayActivity.this.mContext);
            String screenInfo =
                    LEFT_CURVES + mWidth + COMMA_STRING + mHeight + RIGHT_CURVES;
            ModuleInfo info = new ModuleInfo(null, "lcd_display", "INFO");
            info.addUniqInfo("[LCD Resolution]:", screenInfo);
            ModuleInfo.save(info);
            mBgPaint = new Paint();
            setOnLongClickListener(onLongClickListener);
        }

        /**
         * Returning false lets the view's normal long-click handling continue after the redraw.
         */
        private View.OnLongClickListener onLongClickListener = view -> {
            LCDDisplayActivity.this.mPaintView.invalidate();
            return false;
        };

        /**
         * Called from the activity only on foldable devices, so that patterns are sized to the new
         * screen after it changes.
         */
        private void onConfigChanged() {
            mWidth = Utils.getScreenWidth(LCDDisplayActivity.this.mContext);
            mHeight = Utils.getScreenHeight(LCDDisplayActivity.this.mContext);
        }

        /**
         * 显示提示文字
         *
         * @param color 提示文字颜色
         * @param text 提示字符信息
         */
        private void drawText(int color, String text) {
            mTextViewTips.setText(text);
            mTextViewTips.setTextColor(color);
        }

        /**
         * 画颜色定义的图案
         *
         * @param canvas the canvas
         */
        private void drawColor(Canvas canvas, int[] colorArray) {
            // An empty array draws nothing. Otherwise each strip is width/length wide, e.g. 1080/8
            // = 135, so strip 3 spans 405 to 540.
            final int length = colorArray.length;
            if (length <= 0) {
                return;
            }
            float rectLength = mWidth / (float) length;

            for (int i = 0; i < length; i++) {
                float left = rectLength * i;
                float right = rectLength + left;
                float top = 0;
                float bottom = mHeight;
                mBgPaint.setColor(colorArray[i]);
                canvas.drawRect(left, top, right, bottom, mBgPaint);
            }
        }

        /**
         * 根据颜色显示提示信息
         */
        private void showPromptMsg() {
            // Picks a text colour that contrasts with the current background. Any index without
            // its own case, such as the dialog index 0, shows the general prompt in red.
            final int bgColorType = mColorIndex;
            switch (bgColorType) {
                case BACKGROUND_BLACK:
                    drawText(Color.WHITE, getString(R.string.dt_mmi_display_bg_black));
                    break;

                case BACKGROUND_WHITE:
                    drawText(Color.BLACK, getString(R.string.dt_mmi_display_bg_white));
                    break;

                case BACKGROUND_RED:
                    drawText(Color.GREEN, getString(R.string.dt_mmi_display_bg_red));
                    break;

                case BACKGROUND_BLUE:
                    drawText(Color.YELLOW, getString(R.string.dt_mmi_display_bg_blue));
                    break;

                case BACKGROUND_GREEN:
                    drawText(Color.RED, getString(R.string.dt_mmi_display_bg_green));
                    break;
                case BACKGROUND_BLACK_IN_WHITE: {
                    drawText(Color.RED, getString(R.string.dt_mmi_display_bg_black_in_white));
                    break;
                }
                case BACKGROUND_WHITE_IN_BLACK: {
                    drawText(Color.RED, getString(R.string.dt_mmi_display_bg_white_in_black));
                    break;
                }
                case BACKGROUND_COLOR_GRAD: {
                    drawText(Color.BLACK, getString(R.string.dt_mmi_display_bg_color_grad));
                    break;
                }
                default:
                    drawText(Color.RED, getString(R.string.dt_mmi_display_bg_prompt));
                    break;
            }
        }


        /**
         * override
         *
         * @param canvas the canvas
         */
        @SuppressLint("DrawAllocation")
        @Override
        protected void onDraw(Canvas canvas) {
            // Only indices 6, 7 and 8 draw over the view background. The plain colours rely solely
            // on setBackgroundColor in startLcdTest.
            super.onDraw(canvas);
            switch (mColorIndex) {
                case BACKGROUND_BLACK_IN_WHITE:
                case BACKGROUND_WHITE_IN_BLACK:
                    // the same pattern is drawn, drawRect picks the paint color
                    drawRect(canvas, mImageWhiteInBlacks);
                    break;
                case BACKGROUND_COLOR_GRAD:
                    drawColor(canvas, mImageColorGrads);
                    break;
                default:
                    Log.i(TAG, "no item");
                    break;
            }
            // The prompt is shown on the first draw after a screen switch and then cleared, so
            // later redraws from moves or long clicks leave the tips text unchanged.
            if (mIsShouldShowPrompt) {
                showPromptMsg();
            }
            mIsShouldShowPrompt = false;
        }

        /**
         * 画指定的矩阵
         *
         * @param canvas the canvas that will be use to draw
         * @param rectColor    the matrix that will paint on the canvas
         */
        private void drawRect(Canvas canvas, int[][] rectColor) {
            // Cell size comes from the cached screen size, so it stays correct after
            // onConfigChanged.
            float rectWidth = mWidth / (float) DIVIDE_WIDTH;
            float rectHeight = mHeight / (float) DIVIDE_HEIGHT;
            // Both patterns use the same layout. Index 6 paints white blocks on the black
            // background, and index 7 paints black blocks on white.
            if (LCDDisplayActivity.this.mColorIndex == BACKGROUND_BLACK_IN_WHITE) {
                mBgPaint.setColor(Color.WHITE);
            } else {
                mBgPaint.setColor(Color.BLACK);
            }
            for (int i = 0; i < rectColor.length; i++) {
                float left = rectWidth * rectColor[i][0];
                float top = rectHeight * i;
                // The second value is a span, not an end column, so right = left + span*width. For
                // row {1, 3} at 270-pixel cells, right is 270 + 810 = 1080.
                float right = rectWidth * rectColor[i][1] + left;
                float bottom = rectHeight * (i + 1);
                if (rectColor[i][1] == 0) {
                    continue;
                }
                canvas.drawRect(left, top, right, bottom, mBgPaint);
            }
        }

        /**
         * @param event motion event
         * @return true or false
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only the x coordinate is tracked. Vertical movement never changes the screen.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartX = event.getX();
                    mStartTouchX = mStartX;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mEndX = event.getX();
                    mEndTouchX = mEndX;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // Any release clears the prompt text, even when the gesture is too short to
                    // switch screens.
                    mTextViewTips.setText("");
                    performClick();
                    mEndX = event.getX();
                    mEndTouchX = mEndX;
                    // A positive distance means the finger moved left, which advances. For
                    // example, down at 800 and up at 600 gives 200, so the next screen is shown,
                    // while 800 to 750 gives 50 and nothing changes.
                    float xDistance = mStartTouchX - mEndTouchX;
                    Log.i(TAG, "xDistance = " + xDistance);
                    if (Math.abs(xDistance) >= MIN_SLIDE_DISTANCE) {
                        if (xDistance > 0) {
                            switchImage(true);
                        } else {
                            switchImage(false);
                        }
                    }
                    mStartX = 0;
                    mEndX = 0;
                    invalidate();
                    break;
                default:
                    break;
            }
            // The result of the parent handler decides whether later events of the gesture keep
            // arriving.
            return super.onTouchEvent(event);
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }

    /**
     * Sets up the lcd display module and turns off the e-book mode during the test
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the base class sees this module name and border
        // setting during its own setup.
        mIsSuitBorder = false;
        mModuleName = "lcd_display";
        super.onCreate(savedInstanceState);
        BorderUiUtils.setActionBarPadding(this);

        // Only a mode that was on is switched off and recorded, so onDestroy never turns on a mode
        // the user had left off.
        if (SystemOriginalState.getEBookState(this)) {
            SystemOriginalState.setEBookState(this, false);
            isEBookOpend = true;
        }
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_lcdbacklight;
    }

    @Override
    protected void onDetectReady() {

        try {
            // The backlight test runs first in its own activity. Its state comes back through
            // onActivityResult under request code LCD_BACK_LIGHT_CODE.
            Intent intent = new Intent();
            intent.setClass(this, LCDBackLightActivity.class);
            intent.putExtra("detctFlag", 2);
            startActivityForResult(intent, LCD_BACK_LIGHT_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not go to next act");
        }

    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    @Override
    protected void onDetectDoing() {

    }

    @Override
    protected void stopDetect() {

    }

    @Override
    protected void initDdtResultSaver() {
        // Marks the item with -1 until saveDdtResultSaver writes a final value.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("lcd_display", -1);

    }

    @Override
    protected void saveDdtResultSaver() {
        FoldScreenUtils.saveFoldDetectingConfig("lcd_display");
        // Writes the stored value for "lcd_display" from the current state. State -1 writes
        // nothing.
        switch (mState) {
            case -2:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("lcd_display", 1, false);
                setFoldFaultAndAdvice(
                        "lcd_display",
                        "842001010",
                        "542001010",
                        1);
                break;
            case -1:
                break;
            // Writes 0 only if the stored result is not already 1, so an earlier 1 for this item
            // is never overwritten.
            case 2:
                if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .getResultOfTestItem("lcd_display") != 1) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .updateResultOfTestItem("lcd_display", 0, false);
                }
                break;
            // State 3 reached after the user confirmed a normal screen (that is, the backlight
            // step did not succeed) writes nothing here. Other routes to state 3 write 1.
            case 3:
                if (mIsLcdPointSuccess) {
                    return;
                }
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("lcd_display", 1, false);
                break;
            default:
                Log.i(TAG, "no state" + mState);
                break;
        }
    }

    @Override
    public void processCorrectScreen() {
        super.processCorrectScreen();
        // Resets the sequence so that startDetect moves the index to 0 and shows the start dialog
        // again.
        mColorIndex = -1;
        startDetect();
    }

    /**
     * Reads the stored calibration fault and advice for the screen. Fault "822002004" is recorded
     * with level 0, while "822002005" is recorded with level 1 and also forces state 3 unless the
     * state is already 3 or -2.
     */
    private void checkTetonScreenResult() {
        String screenCalFault = CalibrationResultSaver.getInstance()
                .getExtra("cal_teton_screen", "teton_screen_calibration_result_fault");
        String screenCalAdvice = CalibrationResultSaver.getInstance()
                .getExtra("cal_teton_screen", "teton_screen_calibration_result_advice");
        Log.i(TAG, "screenCalFault:" + screenCalFault + ",screenCalAdv:" + screenCalAdvice);
        if (TextUtils.equals(screenCalFault, "822002004")) {
            setFoldFaultAndAdvice("lcd_display", screenCalFault, screenCalAdvice, 0);
        }
        if (TextUtils.equals(screenCalFault, "822002005")) {
            if (mState != 3 && mState != -2) {
                mState = 3;
            }
            setFoldFaultAndAdvice("lcd_display", screenCalFault, screenCalAdvice, 1);
        }
    }

    /**
     * Applies only to products whose name starts with "laya" or "lya". An LG panel with a factory
     * date before NODE_TIME gets one fault and advice pair, and every other case gets the other
     * pair.
     */
    private void checkDeviceScreen() {
        if (!isNeedDetectionDevice()) {
            return;
        }
        if (isNeedDetectionScreen() && isBeforeNodeTime()) {
            setFoldFaultAndAdvice("lcd_display", "842001008", "542001008", 3);
        } else {
            setFoldFaultAndAdvice("lcd_display", "842001009", "542001009", 3);
        }
    }

    private boolean isNeedDetectionDevice() {
        String productName = Utils.getRoProductName();
        Log.i(TAG, "isNeedDetectionDevice is : " + productName);
        if (NullUtil.isNull(productName)) {
            return false;
        }
        return productName.startsWith(PHONE_NAME_LAYA) || productName.startsWith(PHONE_NAME_LAY);
    }

    private boolean isNeedDetectionScreen() {
        // The sysfs panel model is trimmed before the prefix check, so surrounding whitespace or a
        // trailing newline does not hide an "LG" prefix.
        String lcdModel = Utils.readFileByChars("/sys/class/graphics/fb0/lcd_model").trim();
        Log.i(TAG, "isNeedDetectionScreen is : " + lcdModel);
        if (NullUtil.isNull(lcdModel)) {
            return false;
        }
        return lcdModel.startsWith(LCD_SENSOR_BRAND_LG);
    }

    /**
     * The factory date is compared as a plain integer. A value of 0 or below counts as not before,
     * while 20180920 counts as before 20181106.
     */
    private boolean isBeforeNodeTime() {
        int factoryDate = PictureLostUtils.getFactoryDateToInt();
        return factoryDate > 0 && factoryDate < NODE_TIME;
    }

    /**
     * 初始化
     */

    @Override
    protected void initView() {
        // Only SDK 16 and above builds the paint view and container. Lower versions set state -1
        // instead.
        if (CommonUtils.getSdkVersion() >= 16) {
            initTestParameter();
        } else {
            setState(-1);
        }
        initStartDialog();
    }

    private void initStartDialog() {
        // Builds the start dialog only once. The configuration-change path also calls this, so the
        // check prevents a second dialog.
        if (mStartDialog != null) {
            return;
        }
        Log.i(TAG, "show start detect dialog");
        mPaintView.setBackgroundColor(Color.WHITE);
        mStartDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dt_mmi_lcd_instructions)
                .setMessage(getString(R.string.dt_mmi_lcd_display_test_tips))
                .setPositiveButton(R.string.dt_mmi_start_check, (dialog, which) -> {
                    // Sets the direction to forward and requests the prompt before startDetect
                    // moves the index from 0 to 1 (green).
                    mIsNext = true;
                    mIsShouldShowPrompt = true;
                    mPaintView.invalidate();
                    startDetect();
                }).create();
        interceptDialogKeyEvent(mStartDialog);
    }

    @RequiresApi(api = 23)

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Only foldable devices react. An open end dialog is dismissed without a choice, and the
        // paint view picks up the new screen size.
        if (HwFoldScreenManagerEx.isFoldable()) {
            if (mStartDialog == null) {
                initStartDialog();
            }
            if (mEndDialog != null && mEndDialog.isShowing()) {
                mEndDialog.dismiss();
            }
            mPaintView.onConfigChanged();
        }

    }

    @Override
    protected void addWindowFlags() {
        // Window features are requested here, before any setContentView call from addTipsView,
        // because Android rejects feature requests after content is set.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(
                 View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                         | View.SYSTEM_UI_FLAG_IMMERSIVE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE);
        DetectHelper.addHwWindowFlag(window);
        MmiTestHelper.handleKeyEvent(window);
        super.addWindowFlags();
    }

    /**
     * Maximum brightness is set before any test colour is shown. mIsHasInit lets switchImage build
     * these objects on demand if this step has not run yet.
     */
    private void initTestParameter() {
        Log.i(TAG, "initTestParameter");
        CommonUtils.setScreenBrightness(this, SCREEN_MAX_BRIGHTNESS);
        mPaintView = new PaintView(mContext);
        mViewContainer = new FrameLayout(this);
        mInflater = LayoutInflater.from(this);
        mIsHasInit = true;
    }

    /**
     * init the colorFul test
     */
    @RequiresApi(api = 23)
    public void startLcdTest() {

        // Stops here if the activity is finishing or destroyed, or while a fold dialog is on
        // screen. In either case the index has already moved in startDetect.
        if (isDestroyed() || isFinishing()) {
            Log.e(TAG, "activity is abnormal");
            return;
        }
        Log.i(TAG, "startLCDTest, colorIndex: " + mColorIndex + ", next: " + mIsNext);
        if (FoldScreenUtils.isFoldDialogShowing()) {
            return;
        }
        // Rebuilds the content view on every switch. A fresh tips layout is inflated, and the
        // paint view is detached from its old parent and reattached.
        addTipsView();
        // Clears any gradient border left from index 8, so that only the gradient screen and the
        // end state show the foreground drawable.
        mPaintView.setForeground(null);
        switch (mColorIndex) {
            case BACKGROUND_DIALOG: {
                mPaintView.setBackgroundColor(Color.WHITE);
                showDialog(mStartDialog);
                break;
            }
            case BACKGROUND_GREEN: {
                setBgColorInfo(Color.GREEN);
                break;
            }
            case BACKGROUND_RED: {
                setBgColorInfo(Color.RED);
                break;
            }
            case BACKGROUND_BLUE: {
                setBgColorInfo(Color.BLUE);
                break;
            }
            // Black and black-in-white share a black base, and onDraw then paints white blocks for
            // index 6. The same pairing holds for white and white-in-black.
            case BACKGROUND_BLACK:
            case BACKGROUND_BLACK_IN_WHITE: {
                setBgColorInfo(Color.BLACK);
                break;
            }
            case BACKGROUND_WHITE:
            case BACKGROUND_WHITE_IN_BLACK: {
                setBgColorInfo(Color.WHITE);
                break;
            }
            case BACKGROUND_COLOR_GRAD: {
                mPaintView.setForeground(getDrawable(R.drawable.boder_black_white_grad));
                setBgColorInfo(Color.WHITE);
                break;
            }
            default: {
                // Reached at index 9 after the gradient screen. The index is clamped back to 8, so
                // onDraw keeps the gradient behind the end dialog and a backward swipe returns to
                // index 7.
                mColorIndex = mColorIndex > BACKGROUND_COLOR_GRAD ?
                        BACKGROUND_COLOR_GRAD : mColorIndex;
                mPaintView.setForeground(getDrawable(R.drawable.boder_black_white_grad));
                showLcdDiagEnd();
                break;
            }
        }
        mPaintView.invalidate();
    }

    /**
     * Every test colour requests the prompt, so the next onDraw shows text for that screen.
     */
    private void setBgColorInfo(int color) {
        mIsShouldShowPrompt = true;
        mPaintView.setBackgroundColor(color);
    }

    /**
     * stop background test
     */
    private void stopTestItem() {
        Log.i(TAG, "stopTestItem");
        // Only the first call sets the flag. Repeated finish calls just log.
        if (mIsShouldStopTest) {
            Log.i(TAG, "stopTestItem has been called, just return");
            return;
        }
        mIsShouldStopTest = true;
    }

    /**
     * lcd test end
     */
    private void showLcdDiagEnd() {
        Log.i(TAG, "show end detect dialog");
        int themeId = mContext.getResources().getIdentifier(IDENTIFIER,
                null, null);
        // Resets the stored choice to match the dialog's preselected first item, so confirming
        // without tapping records a normal result.
        mCurrentChooseResult = RESULT_NORMAL;
        mEndDialog = new AlertDialog.Builder(this, themeId)
                .setTitle(R.string.dt_mmi_lcd_result_confirm)
                .setSingleChoiceItems(R.array.dt_mmi_display_dialog_item, RESULT_NORMAL, (dialog, choice) -> {
                    mCurrentChooseResult = choice;
                })
                .setPositiveButton(R.string.dt_mmi_alert_dialog_confirm,
                        (dialog, which) -> setChooseResult()).create();
        interceptDialogKeyEvent(mEndDialog);
        showDialog(mEndDialog);

    }

    /**
     * record the lcd point after choose result
     */
    private void setChooseResult() {
        // A normal choice gives state 2 only when the backlight step also succeeded, and state 3
        // otherwise. Every defect choice records its own fault and advice pair with level 1, then
        // sets state 3.
        switch (mCurrentChooseResult) {
            case RESULT_NORMAL:
                mIsLcdPointSuccess = true;
                if (mIsLcdDetectSuccess) {
                    setState(2);
                } else {
                    setState(3);
                }
                break;
            case RESULT_UNEVEN_FAIL:
                setFoldFaultAndAdvice("lcd_display", "842001003", "542001003", 1);
                setState(3);
                break;
            case RESULT_POINT_DEFECT_FAIL:
                setFoldFaultAndAdvice("lcd_display", "842001004", "542001004", 1);
                setState(3);
                break;
            case RESULT_LINE_DEFECT_FAIL:
                setFoldFaultAndAdvice("lcd_display", "842001005", "542001005", 1);
                setState(3);
                break;
            case RESULT_COLOR_CAST_FAIL:
                setFoldFaultAndAdvice("lcd_display", "842001006", "542001006", 1);
                setState(3);
                break;
            case RESULT_FLOWERS_SCREEN_FAIL:
                setFoldFaultAndAdvice("lcd_display", "842001007", "542001007", 1);
                setState(3);
                break;
            default:
                Log.e(TAG, "not information be saved");
                break;
        }
    }

    /**
     * 显示结束对话框
     *
     * @return 1 when the end dialog is missing, otherwise 0
     */

    public int getLcdDialogEnd() {
        showLcdDiagEnd();
        return NullUtil.isNull(mEndDialog) ? 1 : 0;
    }

    /**
     * add tips to view
     */
    private void addTipsView() {
        // Without an inflater (initTestParameter not run) nothing is inflated or attached.
        final View view = (mInflater != null) ? mInflater.inflate(R.layout.dt_lcd_text_layout,
                mViewContainer, false) : null;
        if (view == null) {
            return;
        }
        mTextViewTips = view.findViewById(R.id.tips_show);
        if (mTextViewTips != null) {
            mTextViewTips.setAlpha(1f);
            mTextViewTips.setGravity(Gravity.CENTER);
            mTextViewTips.setTextColor(getResources().getColor(R.color.dt_mmi_lcd_touch_text));
        }
        LinearLayout textLayout = view.findViewById(R.id.textview_lcd_test);

        // The paint view must be removed from its previous container before being added again, or
        // addView would throw because the view already has a parent.
        if (mPaintView.getParent() != null && mPaintView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mPaintView.getParent()).removeView(mPaintView);
        }
        mViewContainer.addView(mPaintView);
        mViewContainer.addView(textLayout);
        setContentView(mViewContainer);
    }

    @Override
    @TargetApi(23)
    protected void startDetect() {
        Log.i(TAG, "start detect");
        // Forward always increments. Backward decrements, except at index 0 or below, which
        // increments instead. For example, a back swipe on green (1) returns to the start dialog
        // (0).
        if (mIsNext || (mColorIndex < BACKGROUND_GREEN)) {
            mColorIndex++;
        } else {
            mColorIndex = mColorIndex - 1;
        }
        startLcdTest();
    }

    private void switchImage(boolean next) {
        mIsNext = next;
        // Builds the paint view and container if initTestParameter has not run.
        if (!mIsHasInit) {
            initTestParameter();
        }
        // Indices above 8 do not move further. After clamping, the index is 8 again, so a forward
        // swipe reopens the end dialog.
        if (mColorIndex <= BACKGROUND_COLOR_GRAD) {
            startDetect();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the stop flag is set only once the finish request has been
        // made.
        stopTestItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LCD_BACK_LIGHT_CODE && data != null) {
            // A missing DETECTION_STATE counts as 3 (backlight not successful). States other than
            // 2, 3 and -1 leave the previous value unchanged.
            int state = data.getIntExtra("DETECTION_STATE", 3);
            switch (state) {
                case 2:
                    mIsLcdDetectSuccess = true;
                    break;
                case 3:
                case -1:
                    mIsLcdDetectSuccess = false;
                    break;
                default:
                    Log.i(TAG, "ResultRecord no state" + state);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before super.onDestroy so that their windows are not left
        // attached to a destroyed activity.
        if (mStartDialog != null && mStartDialog.isShowing()) {
            mStartDialog.dismiss();
        }
        if (mEndDialog != null && mEndDialog.isShowing()) {
            mEndDialog.dismiss();
        }
        if (isEBookOpend) {
            SystemOriginalState.setEBookState(this, true);
        }
        super.onDestroy();
    }

    private boolean isActivityRunNormal() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * Skips null dialogs and activities that are finishing or destroyed, because showing a dialog
     * on such an activity fails.
     */
    private void showDialog(AlertDialog alertDialog) {
        if (alertDialog == null) {
            return;
        }
        if (!isActivityRunNormal()) {
            return;
        }
        alertDialog.show();
    }

    /**
     * 支持用户是否手动结束
     *
     * @return 标记
     */
    public boolean isSupportForceExit() {
        return isSupportForceFail();
    }
}
