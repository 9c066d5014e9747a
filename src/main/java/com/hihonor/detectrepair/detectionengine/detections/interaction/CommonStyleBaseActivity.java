package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.detectionengine.R;

/**
 * Base of the manual detections shown as a page of title, picture, remark, advice and bottom
 * buttons: a start button on the ready page and up to four result buttons after the detection.
 */
public abstract class CommonStyleBaseActivity extends CombineBaseActivity {
    private static final String TAG = "CommonStyleBaseActivity";

    protected TextView mTitleTextView;

    protected boolean mIsFirstResume = true;

    private ImageView mImageView;

    private TextView mRemarkTextView;

    private TextView mAdviceTextView;

    private View mStartArea;

    private View mResultArea;

    private Button[] mResultButtons;

    @Override
    protected void initView() {
        setContentView(R.layout.dt_common_style_activity);
        mTitleTextView = findViewById(R.id.common_style_title);
        mImageView = findViewById(R.id.common_style_image);
        mRemarkTextView = findViewById(R.id.common_style_remark);
        mAdviceTextView = findViewById(R.id.common_style_advice);
        mStartArea = findViewById(R.id.common_style_start_area);
        mResultArea = findViewById(R.id.common_style_result_area);
        mResultButtons = new Button[] {findViewById(R.id.common_style_button1),
            findViewById(R.id.common_style_button2), findViewById(R.id.common_style_button3),
            findViewById(R.id.common_style_button4)};
        findViewById(R.id.common_style_start).setOnClickListener(view -> setState(1));
        for (Button button : mResultButtons) {
            button.setOnClickListener(this::onResultButtonClick);
        }
        setResultButtonContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume starts what the run needs; later resumes come back from the
        // activities it started.
        if (mIsFirstResume && !isFinishing()) {
            initExtra();
        }
        mIsFirstResume = false;
    }

    private void onResultButtonClick(View view) {
        Object textRes = view.getTag();
        if (textRes instanceof Integer && (Integer) textRes == R.string.dt_mmi_more_services) {
            try {
                startActivity(Constants.formMoreServiceIntent());
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "no more services");
            }
            return;
        }
        // try again
        setText(mRemarkTextView, "");
        setAdvice("");
        setState(1);
    }

    @Override
    protected void onDetectReady() {
        changeToReadyViewImp();
    }

    @Override
    protected void onDetectDoing() {
        changeToDetectingViewImp();
    }

    @Override
    protected void onShowResult(int state) {
        if (state == 2) {
            changeToDetectSuccImp();
        } else {
            changeToDetectFailImp();
        }
    }

    /**
     * Called on the first resume, while mIsFirstResume is still true
     */
    protected void initExtra() {
    }

    /**
     * Sets the texts of the result buttons
     */
    protected abstract void setResultButtonContent();

    /**
     * Shows the ready page
     */
    protected abstract void changeToReadyViewImp();

    /**
     * Shows the detecting page
     */
    protected abstract void changeToDetectingViewImp();

    /**
     * Shows the pass page
     */
    protected abstract void changeToDetectSuccImp();

    /**
     * Shows the fail page
     */
    protected abstract void changeToDetectFailImp();

    /**
     * Sets a text, hiding the view when the text is empty
     *
     * @param textView the view
     * @param text the text
     */
    protected void setText(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
        textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets a text line of the page
     *
     * @param index 0 the remark line, else the title
     * @param strRes the text
     */
    protected void setText(int index, int strRes) {
        setText(index == 0 ? mRemarkTextView : mTitleTextView, getString(strRes));
    }

    /**
     * @param drawableRes the picture of the page
     */
    protected void setImageRes(int drawableRes) {
        if (mImageView != null) {
            mImageView.setImageResource(drawableRes);
        }
    }

    /**
     * @param which 0 the start button, 1 the result buttons
     */
    protected void setBottomArea(int which) {
        if (mStartArea == null || mResultArea == null) {
            return;
        }
        mStartArea.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
        mResultArea.setVisibility(which == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the result buttons from left to right
     *
     * @param first text of the first button, 0 hides it
     * @param second text of the second button, 0 hides it
     * @param third text of the third button, 0 hides it
     * @param fourth text of the fourth button, 0 hides it
     */
    protected void setHorizontalButton(int first, int second, int third, int fourth) {
        if (mResultButtons == null) {
            return;
        }
        int[] texts = {first, second, third, fourth};
        for (int i = 0; i < texts.length; i++) {
            Button button = mResultButtons[i];
            button.setTag(texts[i]);
            if (texts[i] == 0) {
                button.setVisibility(View.GONE);
            } else {
                button.setText(texts[i]);
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @param advice the advice shown under the remark
     */
    protected void setAdvice(String advice) {
        setText(mAdviceTextView, advice);
    }
}
