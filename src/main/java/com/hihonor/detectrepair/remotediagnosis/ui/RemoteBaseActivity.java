/*
 * Base activity for the remote diagnosis screens. It inflates one shared layout holding a circular
 * score area, a prompt area, two alternate middle text areas (plain and feedback/log), a feedback
 * form with attachment and app slots, a loading area and three alternative bottom button rows.
 * Subclasses drive the screen through protected setters that take resource ids, where 0 and 1 mean
 * hide or make invisible, and through empty hook methods. onCreate calls getExtraInformation, then
 * builds the views, then enters the ready state; setState and onStateChanged route each state to a
 * private view change that ends in the matching onDetect hook. Every button and clickable image
 * reports to this activity's onClick, and the circle frame height is recomputed on focus and
 * configuration changes.
 */
package com.hihonor.detectrepair.remotediagnosis.ui;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.detectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.detectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.detectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.detectrepair.commonlibrary.views.MainCircleProgressView;
import com.hihonor.detectrepair.remotediagnosis.R;
import com.hihonor.detectrepair.remotediagnosis.view.MyRoundProcess;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base activity for remote diagnosis screens.
 */
public class RemoteBaseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 不展示按钮区域
     */
    protected static final int FLAG_SHOW_NONE = 0;

    /**
     * 双按钮展示
     */
    protected static final int FLAG_SHOW_TWO_AREA = 1;

    /**
     * 单按钮展示
     */
    protected static final int FLAG_SHOW_ONE_AREA = 2;

    /**
     * 维修场景，隐藏全部按钮区域
     */
    protected static final int FLAG_SHOW_ONE_AREA_REPAIR = 3;

    /**
     * 三按钮展示
     */
    protected static final int FLAG_SHOW_THREE_AREA = 4;

    /**
     * 第一个附件
     */
    protected static final int ATTACHMENT_ONE = 0;

    /**
     * 第二个附件
     */
    protected static final int ATTACHMENT_TWO = 1;

    /**
     * 第三个附件
     */
    protected static final int ATTACHMENT_THREE = 2;

    /**
     * 附件APP
     */
    protected static final int ATTACHMENT_APP = 3;

    /**
     * 隐藏状态
     */
    protected static final int GONE = 0;

    /**
     * 不可视状态
     */
    protected static final int INVISIBLE = 1;

    /**
     * 输入框可输入的最大字符
     */
    protected static final int INPUT_MAX_SIZE = 500;

    /**
     * 输入框最小字符
     */
    protected static final int INPUT_MIN_SIZE = 0;

    /**
     * 进度接近最大值
     */
    protected static final int PROGRESS_NEAR_MAX = 99;

    /**
     * 默认空字符串
     */
    private static final String DEFAULT_NULL = "";

    /**
     * 百分比的下标
     */
    private static final int PERCENTAGE_NUMBER = 0;
    private static final int PERCENT_INDEX_START = 1;

    /**
     * 百分比的下标
     */
    private static final int PERCENT_INDEX_END = 2;

    /**
     * 屏幕高度的一半
     */
    private static final float SCREEN_HALF = 0.5f;

    /**
     * 维语的语言码
     */
    private static final String UYGHUR_LANGUAGE = "ug";

    /**
     * “可使用”的状态
     */
    protected static final int DETECT_STATE_READY = 0;

    /**
     * “检测中”的状态
     */
    protected static final int DETECT_STATE_DOING = 1;

    /**
     * “检测成功”的状态
     */
    protected static final int DETECT_STATE_SUCCESS = 2;

    /**
     * “无网络”的状态
     */
    protected static final int DETECT_STATE_NO_NET = 4;
    private static final String TAG = "RemoteBaseActivity";

    /**
     * 闭环进度条最小值
     */
    protected static final int ANIMA_PROGRESS_MIN = 0;

    /**
     * 闭环进度条最大值
     */
    protected static final int ANIMA_PROGRESS_MAX = 100;

    /**
     * 附件图片数量
     */
    private static final int BITMAP_MAX_LENGTH = 3;

    /**
     * 标题栏与状态栏高度(dp)
     */
    private static final int ACTIONBAR_HEIGHT = 48;
    /**
     * Added to ACTIONBAR_HEIGHT to give 48 + 24 = 72 dp, the bar allowance used in onCreate before
     * the window has focus and a measured value replaces it.
     */
    private static final int STATUSBAR_HEIGHT = 24;

    /**
     * 双按钮列表的容量
     */
    private static final int LIST_SIZE = 2;

    /**
     * 相同倍数的高度
     */
    private static final int TWICE_THE_HEIGHT = 2;

    /**
     * GPS测试通知中显示的时长
     */
    private static final int TIME_THIRTY = 30;
    /**
     * The add image and the three app images all get this activity as click listener in
     * initFeedbackView; a subclass onClick tells them apart.
     */
    protected HwImageView mAppAddView;
    protected HwImageView mAppOneView;
    protected HwImageView mAppTwoView;
    protected HwImageView mAppThreeView;
    /**
     * Filled from setAttachmentImage; shown or hidden only through setAttachmentVisible.
     */
    protected ImageView mAttachmentOneView;
    protected ImageView mAttachmentTwoView;
    protected ImageView mAttachmentThreeView;
    /**
     * Delete icons get no click listener here; their visibility is set only by
     * setAttachmentDeleteVisible.
     */
    protected ImageView mAttachmentOneDeleteView;
    protected ImageView mAttachmentTwoDeleteView;
    protected ImageView mAttachmentThreeDeleteView;
    protected TextView mAdviceTextView;
    protected TextView mNoServiceTv;
    /**
     * Its bottom padding equals the measured height of mUserRemarkSize, so typed text does not run
     * under the size counter.
     */
    protected EditText mUserRemarkView;
    protected TextView mUserRemarkSize;
    /**
     * Hidden on every transition into the ready state.
     */
    protected View mFeedbackArea;
    /**
     * Last value passed to setState; onStateChanged switches on it.
     */
    protected int mState;
    protected TextView mAdviceTextViewFeedBack;
    protected MyRoundProcess mRoundProcess;
    protected MainCircleProgressView mCircleView;
    /**
     * attachment title
     */
    protected HwTextView mAttachmentTitle;
    /**
     * app title
     */
    protected HwTextView mAppTitle;
    /**
     * Shown by setNoNetworkView and setPromptView, hidden at start and by showReadyDate.
     */
    protected ScrollView mPromptScrollView;
    protected TextView mPercentView;
    protected TextView mGrayPromptText;
    protected ProgressBar mLoadingProgress;
    protected View mLoadingProgressArea;
    /**
     * Container of the circle; setProgressHeight writes its layout height directly.
     */
    protected View mFrame;
    /**
     * This area and mMiddleLinearArea are used as alternatives: the setText overloads show the
     * plain area and hide this one, and setLogNotice does the reverse.
     */
    protected View mMiddleLinearFeedBackArea;
    protected View mMiddleLinearArea;
    /**
     * Hidden by the loading, prompt and no-network views and shown again only by setStateView.
     */
    protected LinearLayout mScrollView;
    /**
     * setBottomArea keeps at most one of the three rows visible.
     */
    protected LinearLayout mBottomAreaSecond;
    protected LinearLayout mBottomAreaThird;
    protected LinearLayout mBottomAreaFirst;
    private TextView mNoticeTextView;
    private TextView mNoticeLogTextView;
    private TextView mNoticeLogTextViewFeedBack;
    /**
     * Target of setImageRes(int) and of setStateView.
     */
    private ImageView mIndicateView;
    private Button mFirstButton;
    /**
     * Created only in setButtonText(int), so it is null until a subclass calls that overload, yet
     * it is always passed to FoldScreenUtils on configuration change.
     */
    private List<Button> mOneButtons;
    private Button mSecondButton;
    /**
     * Holds the first and second buttons in that order; setButtonText(int, int) applies the
     * minimum width to both together.
     */
    private List<Button> mTwoButtons;
    private Button mThirdButton;
    /**
     * Holds the fourth, fifth and sixth buttons used by the three-button row.
     */
    private List<Button> mThirdButtons;
    private Button mFourthButton;
    private Button mFifthButton;
    private Button mSixthButton;
    private ImageView mPromptView;
    private TextView mLoadingProgressHint;
    private TextView mNoticeTextViewFeedBack;
    protected int mScreenWidth;
    /**
     * Pixels subtracted from half the screen height in setProgressHeight; starts as a dp-based
     * estimate and is replaced with a measured value on each focus change.
     */
    private int mActionAndStatusBarHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 72 dp is converted here so setProgressHeight has a usable value if it runs before the
        // first focus change.
        mActionAndStatusBarHeight =
                Utils.dip2px(getApplicationContext(), ACTIONBAR_HEIGHT + STATUSBAR_HEIGHT);
        // This hook runs before initView, so an override sees every view field still null and must
        // not touch views.
        getExtraInformation();
        initView();
        // Result code 2 is set before any subclass logic; a later setResult call replaces it.
        setResult(2);
        // Must follow initView because changeToReadyView writes to the advice, middle and feedback
        // views; the onDetectReady hook therefore runs inside onCreate.
        setState(DETECT_STATE_READY);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each focus change swaps in the measured bar height and resizes the circle frame with it.
        mActionAndStatusBarHeight = ViewUtils.getActionAndStatusBarHeight(this);
        setProgressHeight();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen height changes on rotation or folding, so the frame height is recomputed; the
        // percent label params are rebuilt because the language may also have changed.
        setProgressHeight();
        reSetPercentPosition();
        FoldScreenUtils.updateButtonListViewWidth(findViewById(R.id.remote_buttons_layout), mOneButtons, mTwoButtons);
    }

    /**
     * 界面显示失败退出句柄
     */
    protected void showOpenFailExitView() {
        // Only the first bottom row stays visible, with the second button hidden and the first
        // relabelled exit; its click still reaches this activity's onClick unless a subclass
        // replaced the listener.
        mBottomAreaFirst.setVisibility(View.VISIBLE);
        mBottomAreaSecond.setVisibility(View.GONE);
        mBottomAreaThird.setVisibility(View.GONE);
        mSecondButton.setVisibility(View.GONE);
        mFirstButton.setText(R.string.rd_common_exit);
    }

    /**
     * 将进度条高度重置
     */
    private void setProgressHeight() {
        // Both the frame and the circle are needed; if either is missing the height is left
        // unchanged and only an error is logged.
        if (mFrame != null && mCircleView != null) {
            // Reapplies the circle's own size percent so the measurement below reflects the
            // current screen.
            mCircleView.setCircleSizePercent(mCircleView.getCircleViewPercent());
            // UNSPECIFIED lets the circle report its natural height without a parent limit.
            mCircleView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int circleViewHeight = mCircleView.getMeasuredHeight();
            int margin = getResources().getDimensionPixelSize(R.dimen.margin_xl);
            // Frame height is max(half screen minus bars, circle height plus two margin_xl).
            // Example: a 2400 px screen with 200 px of bars gives 1200 - 200 = 1000; a 600 px
            // circle with 48 px margins needs 696, so the frame is 1000. On a 1080 px tall
            // landscape screen, 540 - 200 = 340 is below 696, so 696 is used.
            int maxHeight = (int) ((Utils.getScreenHeight(this) * SCREEN_HALF) - mActionAndStatusBarHeight);
            circleViewHeight = circleViewHeight + margin * TWICE_THE_HEIGHT;
            if (maxHeight < circleViewHeight) {
                maxHeight = circleViewHeight;
            }
            ViewGroup.LayoutParams layoutParams = mFrame.getLayoutParams();
            layoutParams.height = maxHeight;
            mFrame.setLayoutParams(layoutParams);
        } else {
            Log.e(TAG, "view is null");
        }
    }

    private void setUserRemarkPadding() {
        // measure(0, 0) passes two UNSPECIFIED specs of size 0, giving the counter's natural
        // height.
        mUserRemarkSize.measure(0, 0);
        int paddingBottom = mUserRemarkSize.getMeasuredHeight();
        int paddingSmall = getResources().getDimensionPixelSize(R.dimen.padding_m);
        int paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_l);
        // Relative padding so the large start and end padding swap sides correctly in
        // right-to-left layouts.
        mUserRemarkView.setPaddingRelative(paddingLarge, paddingSmall, paddingLarge, paddingBottom);
    }

    /**
     * Must run before initView sets the percent text and calls reSetPercentPosition, which both
     * dereference mPercentView.
     */
    private void initProgressView() {
        mScrollView = findViewById(R.id.manual_scroller);
        mCircleView = (MainCircleProgressView) findViewById(R.id.circle_image);
        mPercentView = (TextView) findViewById(R.id.round_percent);
        mRoundProcess = (MyRoundProcess) findViewById(R.id.round_process);
        mFrame = findViewById(R.id.circle_frame);
        mIndicateView = (ImageView) findViewById(R.id.indicate_image);
    }

    /**
     * The third button stands alone as the single-button row. mTwoButtons groups the first two and
     * mThirdButtons the last three; all six share this activity as click listener.
     */
    private void initBtn() {
        mBottomAreaFirst = findViewById(R.id.relative1);
        mBottomAreaSecond = findViewById(R.id.relative2);
        mBottomAreaThird = findViewById(R.id.relative3);
        mFirstButton = (Button) findViewById(R.id.button1);
        mSecondButton = (Button) findViewById(R.id.button2);
        mThirdButton = (Button) findViewById(R.id.button3);
        mFourthButton = (Button) findViewById(R.id.button4);
        mFifthButton = (Button) findViewById(R.id.button5);
        mSixthButton = (Button) findViewById(R.id.button6);
        mTwoButtons = new ArrayList<Button>(LIST_SIZE);
        mTwoButtons.add(mFirstButton);
        mTwoButtons.add(mSecondButton);
        mThirdButtons = new ArrayList<Button>();
        mThirdButtons.add(mFourthButton);
        mThirdButtons.add(mFifthButton);
        mThirdButtons.add(mSixthButton);
        mFirstButton.setOnClickListener(this);
        mSecondButton.setOnClickListener(this);
        mThirdButton.setOnClickListener(this);
        mFourthButton.setOnClickListener(this);
        mFifthButton.setOnClickListener(this);
        mSixthButton.setOnClickListener(this);
    }

    private void initFeedbackView() {
        mAttachmentOneView = (ImageView) findViewById(R.id.user_feedback_attachment_one);
        mAttachmentTwoView = (ImageView) findViewById(R.id.user_feedback_attachment_two);
        mAttachmentThreeView = (ImageView) findViewById(R.id.user_feedback_attachment_three);
        mAttachmentOneDeleteView = (ImageView) findViewById(R.id.user_feedback_attachment_delete);
        mAttachmentTwoDeleteView = (ImageView) findViewById(R.id.user_feedback_attachment_delete_two);
        mAttachmentThreeDeleteView = (ImageView) findViewById(R.id.user_feedback_attachment_delete_three);
        mAppAddView = (HwImageView) findViewById(R.id.user_feedback_app_add);
        mAppOneView = (HwImageView) findViewById(R.id.user_feedback_app_one);
        mAppTwoView = (HwImageView) findViewById(R.id.user_feedback_app_two);
        mAppThreeView = (HwImageView) findViewById(R.id.user_feedback_app_three);
        mAttachmentTitle = (HwTextView) findViewById(R.id.user_attachment_title);
        mAppTitle = (HwTextView) findViewById(R.id.user_feedback_app_title);
        mUserRemarkView = (EditText) findViewById(R.id.user_feedback_text);
        mUserRemarkSize = (TextView) findViewById(R.id.user_remark_size);
        mFeedbackArea = findViewById(R.id.user_feedback);
        mNoticeLogTextView = (TextView) findViewById(R.id.notice_log_text);
        mNoticeLogTextViewFeedBack = (TextView) findViewById(R.id.notice_log_textFeedBack);
        mAttachmentOneView.setOnClickListener(this);
        mAttachmentTwoView.setOnClickListener(this);
        mAttachmentThreeView.setOnClickListener(this);
        mAppAddView.setOnClickListener(this);
        mAppOneView.setOnClickListener(this);
        mAppTwoView.setOnClickListener(this);
        mAppThreeView.setOnClickListener(this);

        // Input size counter; order of the numbers follows the layout direction.
        if (Utils.isRightToLeft(getApplicationContext())) {
            // In right-to-left layouts the format receives (500, 0); otherwise it receives (0,
            // 500).
            mUserRemarkSize.setText(getString(R.string.diagnosis_user_input_size_new, INPUT_MAX_SIZE,
                    INPUT_MIN_SIZE));
        } else {
            mUserRemarkSize.setText(getString(R.string.diagnosis_user_input_size_new, INPUT_MIN_SIZE,
                    INPUT_MAX_SIZE));
        }
    }

    /**
     * A non-empty "langCode" saved in the "languageConfig" preferences takes priority over the
     * device locale. Example: saved value empty and default locale language "ug" gives "ug", so
     * the result is true.
     */
    private boolean isUyghurLanguage() {
        String languageCode;
        SharedPreferences shareDb = getSharedPreferences("languageConfig", MODE_PRIVATE);
        if (shareDb != null) {
            languageCode = shareDb.getString("langCode", DEFAULT_NULL);
            if (TextUtils.isEmpty(languageCode)) {
                languageCode = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
            }
        } else {
            languageCode = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        }
        // Only an exact lowercase "ug" matches; because the locale fallback is lowercased, "UG"
        // from the locale still matches.
        return languageCode.equals(UYGHUR_LANGUAGE);
    }

    private void reSetPercentPosition() {
        // New params are built on every call, so rules from an earlier call, such as RIGHT_OF
        // versus END_OF, never pile up on the label.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (isUyghurLanguage()) {
            // Uyghur uses the absolute RIGHT_OF rule and its own text style; every other language
            // uses END_OF, which moves the label to the left in right-to-left layouts.
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.round_process);
            mPercentView.setTextAppearance(this, R.style.remoteTextPrimaryStyleWeiYu);
        } else {
            layoutParams.addRule(RelativeLayout.END_OF, R.id.round_process);
            mPercentView.setTextAppearance(this, R.style.remoteTextPrimaryStyleNormal);
        }
        // Baseline alignment keeps the percent sign level with the number drawn by the round
        // process view.
        layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.round_process);
        mPercentView.setLayoutParams(layoutParams);
    }

    private void initView() {
        // Must come first, because every findViewById below depends on this layout.
        this.setContentView(R.layout.rd_remote_base_layout);
        initProgressView();
        // The percent string comes from CountryUtils before the label is positioned next to the
        // round process.
        mPercentView.setText(CountryUtils.getPercentString(this));
        mAdviceTextView = (TextView) findViewById(R.id.advice_text);
        mAdviceTextViewFeedBack = (TextView) findViewById(R.id.advice_textFeedBack);
        mNoticeTextView = (TextView) findViewById(R.id.notice_text);
        mNoticeTextViewFeedBack = (TextView) findViewById(R.id.notice_textFeedBack);
        reSetPercentPosition();
        initBtn();
        mPromptScrollView = (ScrollView) findViewById(R.id.prompt_scroller);
        mPromptView = (ImageView) findViewById(R.id.prompt_image);
        mGrayPromptText = (TextView) findViewById(R.id.gray_prompt_text);
        initFeedbackView();
        mLoadingProgressArea = findViewById(R.id.progress_bar_area);
        mLoadingProgress = (ProgressBar) findViewById(R.id.progress_bar_base);
        mLoadingProgressHint = (TextView) findViewById(R.id.progress_hint_text);
        mMiddleLinearArea = findViewById(R.id.middleLinear);
        mMiddleLinearFeedBackArea = findViewById(R.id.middleLinearFeedBack);
        mNoServiceTv = findViewById(R.id.no_service);
        // Initial state: circle visible, prompt area hidden; later state views swap these.
        mCircleView.setVisibility(View.VISIBLE);
        mPromptScrollView.setVisibility(View.GONE);
        mCircleView.setOnClickListener(this);
        mPromptView.setOnClickListener(this);
        mGrayPromptText.setOnClickListener(this);

        // Sets up the action bar with the activity's title.
        ViewUtils.initActionBar(getActionBar(), getTitle());

        // Refresh paddingBottom for user remark which has size tip under.
        setUserRemarkPadding();

        // Returning false consumes nothing, so the scroll view still scrolls normally.
        mPromptScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * stopAnimation
     *
     * @param display int
     * @param score int
     */
    protected void stopAnimation(int display, int score) {
        // Stops the roller with the given display value, marks the circle complete and jumps
        // straight to the score without animating.
        mRoundProcess.stopRoller(display);
        mCircleView.setCompleteStatus();
        mCircleView.updateScoreImmediately(score);
    }

    @Override
    public void onClick(View view) {
        // Only logs; subclasses override it and must tell apart the buttons, attachment and app
        // images, circle, prompt image and gray prompt text that all land here.
        Log.i(TAG, "super onclick");
    }

    /**
     * Follows the same 0/1 hide rule as the private setText helper.
     */
    protected void setProgressHint(int id) {
        setText(mLoadingProgressHint, id);
    }

    /**
     * Generated resource ids are far larger than 1, so 0 (GONE) and 1 (INVISIBLE) can act as hide
     * commands; any other value is a string id that is shown. It also works for Buttons, which are
     * TextViews.
     */
    private void setText(TextView textView, int id) {
        if (id == GONE) {
            textView.setVisibility(View.GONE);
        } else if (id == INVISIBLE) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            if (id == R.string.gps_remote_test_notify) {
                // This one string takes a format argument, filled with TIME_THIRTY = 30; every
                // other id is shown as-is.
                textView.setText(getString(R.string.gps_remote_test_notify, TIME_THIRTY));
            } else {
                textView.setText(id);
            }
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置advice与notice的提示内容
     *
     * @param advice 顶部显示内容
     * @param notice 中部显示内容
     */
    protected void setText(int advice, int notice) {
        // Hides the feedback area first so that only one middle area is visible at a time. The
        // notice goes into both the notice and log views; passing (0, 0), as showReadyDate does,
        // hides all three texts.
        setMiddleLinearFeedBackAreaGone();
        mMiddleLinearArea.setVisibility(View.VISIBLE);
        setText(mAdviceTextView, advice);
        setText(mNoticeTextView, notice);
        setText(mNoticeLogTextView, notice);
    }

    /**
     * 设置notice的提示内容
     *
     * @param notice 中部显示内容
     */
    protected void setText(int notice) {
        // 页面初始化时，日志是不展示的，因此重设日志文字内容时，如果要展示其他内容时，隐藏
        setMiddleLinearFeedBackAreaGone();
        mMiddleLinearArea.setVisibility(View.VISIBLE);
        // Centering is applied only when the parent uses LinearLayout params. It is never reset,
        // so it stays in effect for later setText(int, int) calls.
        ViewGroup.LayoutParams lp = mNoticeTextView.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER;
            mNoticeTextView.setLayoutParams(lp);
        }
        setText(mNoticeTextView, notice);
        // The log view is always hidden here, unlike in the two-argument overload.
        setText(mNoticeLogTextView, GONE);
    }

    /**
     * 设置notice的提示内容
     *
     * @param notice 中部显示内容
     */
    protected void setNotice(String notice) {
        // Changes neither area's visibility, so the text shows only while setLogNotice has made
        // the feedback area visible.
        mNoticeTextViewFeedBack.setText(notice);
        mNoticeTextViewFeedBack.setVisibility(View.VISIBLE);
    }

    /**
     * 设置notice的提示内容
     *
     * @param log 中部显示内容
     */
    protected void setLogNotice(String log) {
        // Mirror of the setText overloads: the plain area is hidden, then the feedback area, its
        // advice and the log text are shown.
        setMiddleLinearAreaGone();
        mMiddleLinearFeedBackArea.setVisibility(View.VISIBLE);
        mAdviceTextViewFeedBack.setVisibility(View.VISIBLE);
        mNoticeLogTextViewFeedBack.setText(log);
        mNoticeLogTextViewFeedBack.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏中部提示区域
     */
    protected void setMiddleLinearAreaGone() {
        // Hides the plain area together with its three texts, so a later setText must make each
        // one visible again.
        mAdviceTextView.setVisibility(View.GONE);
        mNoticeTextView.setVisibility(View.GONE);
        mNoticeLogTextView.setVisibility(View.GONE);
        mMiddleLinearArea.setVisibility(View.GONE);
    }

    /**
     * 隐藏日志反馈区域
     */
    protected void setMiddleLinearFeedBackAreaGone() {
        // Hides the feedback area and its three texts; the setText overloads call this before
        // showing the plain area.
        mAdviceTextViewFeedBack.setVisibility(View.GONE);
        mNoticeTextViewFeedBack.setVisibility(View.GONE);
        mNoticeLogTextViewFeedBack.setVisibility(View.GONE);
        mMiddleLinearFeedBackArea.setVisibility(View.GONE);
    }

    protected void setImageRes(int imageResId) {
        setImageRes(mIndicateView, imageResId);
    }

    /**
     * Same sentinel rule as the text helper: 0 hides, 1 makes invisible, any other value is a
     * drawable id that is shown.
     */
    private void setImageRes(ImageView imageView, int imageResId) {
        if (imageResId == GONE) {
            imageView.setVisibility(View.GONE);
        } else if (imageResId == INVISIBLE) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setImageResource(imageResId);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setAttachmentImage
     *
     * @param bitmap Bitmap
     */
    protected void setAttachmentImage(Bitmap[] bitmap) {
        // Needs at least three entries; null or shorter arrays leave all three images unchanged,
        // and entries past the third are ignored.
        if (bitmap == null || bitmap.length < BITMAP_MAX_LENGTH) {
            return;
        }
        mAttachmentOneView.setImageBitmap(bitmap[ATTACHMENT_ONE]);
        mAttachmentTwoView.setImageBitmap(bitmap[ATTACHMENT_TWO]);
        mAttachmentThreeView.setImageBitmap(bitmap[ATTACHMENT_THREE]);
    }

    /**
     * setAttachmentVisible
     *
     * @param one int
     * @param two int
     * @param three int
     */
    protected void setAttachmentVisible(int one, int two, int three) {
        // These take raw View visibility values, not this class's sentinels: View.VISIBLE is 0, so
        // passing the class constant GONE (0) here shows the view.
        mAttachmentOneView.setVisibility(one);
        mAttachmentTwoView.setVisibility(two);
        mAttachmentThreeView.setVisibility(three);
    }

    /**
     * setAttachmentDeleteVisible
     *
     * @param one int
     * @param two int
     * @param three int
     */
    protected void setAttachmentDeleteVisible(int one, int two, int three) {
        // Raw View visibility values, as in setAttachmentVisible.
        mAttachmentOneDeleteView.setVisibility(one);
        mAttachmentTwoDeleteView.setVisibility(two);
        mAttachmentThreeDeleteView.setVisibility(three);
    }

    /**
     * 显示加载中界面
     *
     * @param hint int
     */
    protected void showReadyDate(int hint) {
        // Loading state: only the loading area stays visible among the content areas. The texts
        // are cleared via the sentinel, the second button's listener goes back to this activity,
        // and every bottom row is hidden.
        mLoadingProgressArea.setVisibility(View.VISIBLE);
        mFrame.setVisibility(View.GONE);
        mNoServiceTv.setVisibility(View.GONE);
        mPromptScrollView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.GONE);
        setText(0, 0);
        setSecondButtonListener(null);
        setBottomArea(FLAG_SHOW_NONE);
        setProgressHint(hint);
    }

    /**
     * 显示异常UI
     *
     * @param showNoNetTips int
     */
    protected void setNoNetworkView(int showNoNetTips) {
        mScrollView.setVisibility(View.GONE);
        mFrame.setVisibility(View.GONE);
        mPromptScrollView.setVisibility(View.VISIBLE);
        mPromptView.setVisibility(View.GONE);
        // setCompoundDrawables draws using the drawable's own bounds, so bounds are set to its
        // minimum size first; without them the icon would not appear above the text.
        Drawable top = getResources().getDrawable(R.drawable.pattern_network_exception_ic_connection_notify_wifi);
        if (top != null) {
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            mGrayPromptText.setCompoundDrawables(null, top, null, null);
        }
        // The tip id follows the sentinel rule, so 0 also hides the gray text along with its icon.
        setText(mGrayPromptText, showNoNetTips);
    }

    /**
     * 显示提示UI
     *
     * @param topImage int
     * @param iconTips int
     */
    protected void setPromptView(int topImage, int iconTips) {
        mScrollView.setVisibility(View.GONE);
        mFrame.setVisibility(View.GONE);
        mPromptScrollView.setVisibility(View.VISIBLE);
        // The image is made visible first, but setImageRes hides it again when topImage is 0 or 1.
        mPromptView.setVisibility(View.VISIBLE);
        setImageRes(mPromptView, topImage);
        // Clears the network icon a previous setNoNetworkView may have left on the shared gray
        // text.
        mGrayPromptText.setCompoundDrawables(null, null, null, null);
        setText(mGrayPromptText, iconTips);
    }

    /**
     * 显示状态UI
     *
     * @param topImage int
     * @param isErr boolean
     */
    protected void setStateView(int topImage, boolean isErr) {
        mScrollView.setVisibility(View.VISIBLE);
        mFrame.setVisibility(View.VISIBLE);
        mCircleView.setVisibility(View.VISIBLE);
        mCircleView.setCompleteStatus();
        // An error shows score 0 and success 100; the value is set immediately, with no animation.
        int score = isErr ? 0 : 100;
        mCircleView.updateScoreImmediately(score);
        setImageRes(mIndicateView, topImage);
    }

    /**
     * setButtonText
     *
     * @param four int
     */
    protected void setButtonText(int four) {
        setText(mThirdButton, four);
        // The list is rebuilt on each call and is what onConfigurationChanged later passes on for
        // width updates.
        mOneButtons = new ArrayList<Button>(1);
        mOneButtons.add(mThirdButton);
        ViewUtils.setButtonMinWidth(mOneButtons);
    }

    /**
     * setButtonText
     *
     * @param notice int
     * @param continueString int
     */
    protected void setButtonText(int notice, int continueString) {
        setText(mFirstButton, notice);
        // A real string id makes the second button visible again through setText, undoing the hide
        // done by the repair flag.
        setText(mSecondButton, continueString);
        ViewUtils.setButtonMinWidth(mTwoButtons);
    }

    /**
     * setButtonText
     *
     * @param one int
     * @param two int
     * @param three int
     */
    protected void setButtonText(int one, int two, int three) {
        // Same sentinel rule for each of the three buttons; the minimum width is applied to all
        // three together.
        setText(mFourthButton, one);
        setText(mFifthButton, two);
        setText(mSixthButton, three);
        ViewUtils.setButtonMinWidth(mThirdButtons);
    }

    /**
     * setSecondButtonListener
     *
     * @param nullListener View.OnClickListener
     */
    protected void setSecondButtonListener(View.OnClickListener nullListener) {
        // Passing null puts this activity back as the listener, which is how showReadyDate undoes
        // a custom listener.
        if (nullListener != null) {
            mSecondButton.setOnClickListener(nullListener);
        } else {
            mSecondButton.setOnClickListener(this);
        }
    }

    /**
     * 添加重新检测、返回、备注问题按钮区域
     *
     * @param showFlag int
     */
    protected void setBottomArea(int showFlag) {
        // Each known flag leaves at most one row visible; an unknown flag changes nothing.
        switch (showFlag) {
            case FLAG_SHOW_TWO_AREA:
                mBottomAreaFirst.setVisibility(View.VISIBLE);
                mBottomAreaSecond.setVisibility(View.GONE);
                mBottomAreaThird.setVisibility(View.GONE);
                break;
            case FLAG_SHOW_ONE_AREA:
                mBottomAreaFirst.setVisibility(View.GONE);
                mBottomAreaSecond.setVisibility(View.VISIBLE);
                mBottomAreaThird.setVisibility(View.GONE);
                break;
            case FLAG_SHOW_ONE_AREA_REPAIR:
                mBottomAreaFirst.setVisibility(View.GONE);
                mBottomAreaSecond.setVisibility(View.GONE);
                mBottomAreaThird.setVisibility(View.GONE);
                // The repair case also hides the second button itself, and it stays hidden until
                // its text is set again through setText or a subclass shows it.
                mSecondButton.setVisibility(View.GONE);
                break;
            case FLAG_SHOW_THREE_AREA:
                mBottomAreaFirst.setVisibility(View.GONE);
                mBottomAreaSecond.setVisibility(View.GONE);
                mBottomAreaThird.setVisibility(View.VISIBLE);
                break;
            case FLAG_SHOW_NONE:
                mBottomAreaFirst.setVisibility(View.GONE);
                mBottomAreaSecond.setVisibility(View.GONE);
                mBottomAreaThird.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 设置当前测试项的状态(可用、检测中、检测成功、无网络)并刷新界面
     *
     * @param state 测试项的状态
     */
    protected void setState(int state) {
        // Setting the same state again still reruns the full view change and its hook.
        this.mState = state;
        onStateChanged();
    }

    protected void onStateChanged() {
        // Values without a case, such as 3, are ignored and leave the screen as it is.
        switch (mState) {
            case DETECT_STATE_READY:
                changeToReadyView();
                break;
            case DETECT_STATE_DOING:
                changeToDetectingView();
                break;
            case DETECT_STATE_SUCCESS:
                changeToPassView();
                break;
            case DETECT_STATE_NO_NET:
                changeToNoNetView();
                break;
            default:
                break;
        }
    }

    /**
     * 获取需要的信息
     */
    protected void getExtraInformation() {
    }

    /**
     * 需要在可用时进行的数据复位或状态复位
     */
    protected void onDetectReady() {
    }

    /**
     * 需要在检测时进行的状态更新
     */
    protected void onDetectDoing() {
    }

    /**
     * 检测成功
     */
    protected void onDetectSuccess() {
    }

    /**
     * 检测无网
     */
    protected void onDetectNoNet() {
    }

    /**
     * 刷新至可用状态
     */
    private void changeToReadyView() {
        // Base resets run before the hook, so onDetectReady can rely on no bottom row being shown
        // and the feedback form being hidden, and can then show its own rows.
        mAdviceTextView.setVisibility(View.VISIBLE);
        // clear and update bottom when stop
        setBottomArea(FLAG_SHOW_NONE);
        mMiddleLinearArea.setVisibility(View.VISIBLE);
        // 隐藏用户反馈区域
        mFeedbackArea.setVisibility(View.GONE);
        onDetectReady();
    }

    /**
     * 检测进行中
     */
    private void changeToDetectingView() {
        // No base view changes; everything is left to onDetectDoing.
        onDetectDoing();
    }

    /**
     * 检测成功
     */
    private void changeToPassView() {
        // Both advice texts are hidden before onDetectSuccess, so a subclass that needs one must
        // show it again in the hook.
        mAdviceTextView.setVisibility(View.GONE);
        mAdviceTextViewFeedBack.setVisibility(View.GONE);
        onDetectSuccess();
    }

    /**
     * 进行无网络时的检测
     */
    private void changeToNoNetView() {
        // No base view changes; the no-network layout comes only from onDetectNoNet, for example
        // by calling setNoNetworkView.
        onDetectNoNet();
    }
}
