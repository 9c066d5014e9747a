/*
 * Drives a two-phase calibration screen: a pre-start layout with two buttons, and a result layout
 * that is inflated from a ViewStub the first time it is needed. initView must run first. It caches
 * the views and wires one shared click listener. It also posts a task that, after layout, sizes
 * the top illustration to half the screen minus the bars and records that view's height and
 * on-screen top. Callers read those values through the getters and can pass them back to
 * updateCalibratingTopView or updateCalibratingTopLayout. The show methods switch which phase is
 * visible, and the small set helpers skip null views or empty values and return whether they
 * applied anything.
 */
package com.hihonor.detectrepair.detectionengine.calibrations;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.detectrepair.detectionengine.R;

import java.util.ArrayList;
import java.util.List;

/**
 * calibration view helper
 */
public class CalibrationViewHelper {
    private static final String TAG = "CalibrationViewHelper";

    /**
     * Length of the array filled by getLocationOnScreen, which writes x at index 0 and y at index
     * 1.
     */
    private static final int LIST_SIZE_TWO = 2;
    /**
     * Factor applied to the screen height in updateTopViewHeight.
     */
    private static final double VALUE_HALF = 0.5;

    private View mRootView;
    private Activity mActivity;
    private View.OnClickListener mOnClickListener;

    private View mTopIllustrationView;
    private ImageView mIllustrationIv;
    private TextView mHintTv;
    /**
     * Captured once in initView so setHintTextColor can restore the layout's colors after
     * setCalibratingHintTextColor has switched them to white.
     */
    private ColorStateList mHintTextColors;

    // 用于动态设置topView的高度以及margin
    private int mTopLayoutHeight;
    /**
     * Both values stay 0 until a posted layout task runs; the updateCalibrating methods reject
     * values that are not positive, so reading them too early has no effect.
     */
    private int mTopLayoutTop;

    private Button mFirstPreBtn;
    private Button mSecondPreBtn;
    /**
     * Ordered first then second; holds null entries if either button is absent from the layout.
     */
    private List<Button> mPreBtnList;
    private View mPreStartView;

    // result
    private View mResultView;
    private View mResultTopView;
    private ImageView mResultIv;
    private TextView mResultTv;
    private Button mFirstResultBtn;
    private Button mSecondResultBtn;
    private TextView mNoticeTv;
    private View mDetailView;
    private TextView mFirstDetailTv;
    private TextView mSecondDetailTv;
    /**
     * Built only inside initResultView, so it is null until a result method has been called.
     */
    private List<Button> mResultBtnList;

    /**
     * 初始化mRootView以及各个基础控件
     *
     * @param activity 上下文
     * @param rootView 根视图
     * @param onClickListener onClick
     */
    public void initView(@NonNull Activity activity, @NonNull View rootView, View.OnClickListener onClickListener) {
        mActivity = activity;
        mRootView = rootView;
        mOnClickListener = onClickListener;

        mPreStartView = mRootView.findViewById(R.id.layout_pre_start);
        mTopIllustrationView = rootView.findViewById(R.id.layout_top);
        mIllustrationIv = rootView.findViewById(R.id.iv_illustration);
        mHintTv = rootView.findViewById(R.id.tv_hint);
        if (mHintTv != null) {
            mHintTextColors = mHintTv.getTextColors();
        }
        mNoticeTv = rootView.findViewById(R.id.tv_notice);

        // 以下是底部按钮
        mFirstPreBtn = rootView.findViewById(R.id.btn_pre_first);
        mSecondPreBtn = rootView.findViewById(R.id.btn_pre_second);
        // Built after the buttons are looked up, so the list holds the button references from this
        // call.
        mPreBtnList = new ArrayList<Button>() {
            {
                add(mFirstPreBtn);
                add(mSecondPreBtn);
            }
        };

        setViewClickListener(mFirstPreBtn, onClickListener);
        setViewClickListener(mSecondPreBtn, onClickListener);

        if (mTopIllustrationView != null) {
            // Posted so the work runs after the view has been laid out; otherwise the on-screen
            // location would not yet be valid.
            mTopIllustrationView.post(() -> {
                // 获取到 Top 的 layoutHeight 后，为下面进入标定页面定制
                updateTopViewHeight(mTopIllustrationView);
                // Reads back the height that updateTopViewHeight just assigned, not a measured
                // height.
                mTopLayoutHeight = mTopIllustrationView.getLayoutParams().height;
                int[] location = new int[LIST_SIZE_TWO];
                mTopIllustrationView.getLocationOnScreen(location);
                // Keeps only the y coordinate, which is the distance from the top of the screen.
                mTopLayoutTop = location[1];
                // Applied to the pre-start buttons after layout, when their sizes are known.
                ViewUtils.setButtonMinWidth(mPreBtnList);
            });
        }
    }

    /**
     * 更新 准备阶段布局
     */
    public void updatePreStartView() {
        if (mRootView == null || mTopIllustrationView == null) {
            Log.e(TAG, "View is null");
            return;
        }
        ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
        // Forces the root to the full screen height so the top view can fill half of it.
        layoutParams.height = Utils.getScreenHeight(mActivity);
        mRootView.setLayoutParams(layoutParams);

        // 动态设置TopView的高度
        View layoutDescView = mRootView.findViewById(R.id.layout_desc);
        // The description block is resized at once with the same half-screen formula; only the
        // illustration waits for layout.
        updateTopViewHeight(layoutDescView);

        // mTopIllustrationView 布局在 post 后执行
        mTopIllustrationView.post(() -> {
            updateTopViewHeight(mTopIllustrationView);

            // 获取到 Top 的 layoutHeight 后，为下面进入标定页面定制
            mTopLayoutHeight = mTopIllustrationView.getLayoutParams().height;
            int[] location = new int[LIST_SIZE_TWO];
            mTopIllustrationView.getLocationOnScreen(location);
            mTopLayoutTop = location[1];
            ViewUtils.setButtonMinWidth(mPreBtnList);
        });
    }

    /**
     * 动态设置 TopView 的高度
     * 公式为：TopView高度 = 屏幕高度 0.5 - actionbar与statusbar高度
     *
     * @param topView 顶部布局
     */
    public void updateTopViewHeight(View topView) {
        if (topView == null) {
            return;
        }

        int actionAndStatusBarHeight = ViewUtils.getActionAndStatusBarHeight(mActivity);
        ViewGroup.LayoutParams topLayoutParams = topView.getLayoutParams();
        // Half the screen minus the bars, truncated by the int cast: a 2401 px screen with 200 px
        // of bars gives 1200.5 − 200 = 1000.5, stored as 1000.
        topLayoutParams.height = (int) (Utils.getScreenHeight(mActivity) * VALUE_HALF - actionAndStatusBarHeight);
        topView.setLayoutParams(topLayoutParams);
    }

    /**
     * 将 TopView 直接设置到顶部
     *
     * @param topHeight 目标高度
     * @param marginTop 目标顶部间距
     */
    public void updateCalibratingTopView(int topHeight, int marginTop) {
        // A margin of 0 is rejected as well, so this cannot place the view flush at the top.
        // Parent layouts other than LinearLayout are left unchanged without notice.
        if (mTopIllustrationView == null || topHeight <= 0 || marginTop <= 0) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mTopIllustrationView.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams newLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            newLayoutParams.height = topHeight;
            newLayoutParams.topMargin = marginTop;
            mTopIllustrationView.setLayoutParams(newLayoutParams);
        }
    }

    /**
     * 更新标定中 Top 布局
     */
    public void updateCalibratingTopLayout(int topLayoutHeight, int topLayoutTop) {
        if (topLayoutHeight <= 0 || topLayoutTop <= 0) {
            return;
        }
        // Unlike updateCalibratingTopView, this resets the left, right and bottom margins to 0
        // rather than changing only the top margin.
        ViewGroup.LayoutParams layoutParams = mTopIllustrationView.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams newLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            newLayoutParams.height = topLayoutHeight;
            newLayoutParams.setMargins(0, topLayoutTop, 0, 0);
            mTopIllustrationView.setLayoutParams(newLayoutParams);
        }
    }

    /**
     * Set Top View Illustration.
     *
     * @param resId Illustration ID.
     */
    public void setTopIllustration(int resId) {
        setViewImage(mIllustrationIv, resId, View.VISIBLE);
    }

    /**
     * Set Hint Text.
     *
     * @param text hint text.
     */
    public void setHintText(CharSequence text) {
        setViewText(mHintTv, text, View.VISIBLE);
    }

    /**
     * setCalibratingHintTextColor
     */
    public void setCalibratingHintTextColor() {
        if (mHintTv != null) {
            // Fixed white is used during calibration; the original colors stay stored in
            // mHintTextColors.
            mHintTv.setTextColor(mActivity.getResources().getColor(android.R.color.white, null));
        }
    }

    /**
     * setHintTextColor
     */
    public void setHintTextColor() {
        if (mHintTv != null && mHintTextColors != null) {
            mHintTv.setTextColor(mHintTextColors);
        }
    }

    /**
     * set Notice Text.
     *
     * @param text Notice text.
     */
    public void setNoticeText(String text) {
        setViewText(mNoticeTv, text, View.VISIBLE);
    }

    /**
     * 将布局状态切换为准备阶段
     */
    public void showPreStartView() {
        setViewVisibility(mPreStartView, View.VISIBLE);
        setViewVisibility(mResultView, View.GONE);
    }

    /**
     * 隐藏准备阶段布局
     */
    public void hidePreStartView() {
        setViewVisibility(mPreStartView, View.GONE);
    }

    /**
     * 将布局状态切换为标定成功
     */
    public void showSuccessResult() {
        // The result views must exist before their visibility can be set, so inflation comes
        // first.
        initResultView();
        // On success the first result button is removed from the layout, so only the second button
        // stays visible.
        setViewVisibility(mFirstResultBtn, View.GONE);
        setResultSameView(R.drawable.detect_result_ic_normal, mActivity.getString(R.string.calibration_common_succ));
    }

    /**
     * 将布局状态切换为标定成功
     */
    public void showSuccessResult(String first, String second) {
        showSuccessResult();
        // The detail container is shown if either text is non-empty. It is never hidden here, so
        // an earlier state remains when both texts are empty.
        if (setViewText(mFirstDetailTv, first, View.VISIBLE)) {
            setViewVisibility(mDetailView, View.VISIBLE);
        }
        if (setViewText(mSecondDetailTv, second, View.VISIBLE)) {
            setViewVisibility(mDetailView, View.VISIBLE);
        }
    }

    private void setResultSameView(int drawable, String resultInfo) {
        setViewImage(mResultIv, drawable, View.VISIBLE);
        setViewText(mResultTv, resultInfo, View.VISIBLE);
        // Hides the pre-start layout and shows the result layout in one step, so only one phase is
        // visible.
        setViewVisibility(mPreStartView, View.GONE);
        setViewVisibility(mResultView, View.VISIBLE);
    }

    /**
     * 将布局状态切换为标定失败
     */
    public void showFailResult() {
        initResultView();
        setViewVisibility(mFirstResultBtn, View.VISIBLE);
        setResultSameView(R.drawable.detect_result_ic_faulty, mActivity.getString(R.string.calibration_common_fail));
    }

    /**
     * 将布局状态切换为标定失败
     *
     * @param isShowBtn true to show the first result button
     */
    public void showFailResult(boolean isShowBtn) {
        initResultView();
        if (isShowBtn) {
            setViewVisibility(mFirstResultBtn, View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE, so the second button
            // keeps its position.
            setViewVisibility(mFirstResultBtn, View.INVISIBLE);
        }
        setResultSameView(R.drawable.detect_result_ic_faulty, mActivity.getString(R.string.calibration_common_fail));
    }

    /**
     * 将布局状态切换为标定失败
     */
    public void showFailResult(String second) {
        showFailResult();
        // setViewText would also skip empty text, so this check only adds the null test from
        // NullUtil.
        if (!NullUtil.isNull(second)) {
            if (setViewText(mSecondDetailTv, second, View.VISIBLE)) {
                setViewVisibility(mDetailView, View.VISIBLE);
            }
        }
    }

    /**
     * result
     */
    private void initResultView() {
        // Runs once: after a successful run mResultView is non-null. If layout_result is missing,
        // the fields stay null and each later call tries again.
        if (mResultView == null && mRootView != null) {
            ViewStub viewStub = mRootView.findViewById(R.id.stub_result);
            if (viewStub != null) {
                // Making a ViewStub visible inflates it and replaces the stub, so the inflated
                // content is then found by its own id.
                viewStub.setVisibility(View.VISIBLE);
            }
            mResultView = mRootView.findViewById(R.id.layout_result);
            if (mResultView == null) {
                Log.w(TAG, "do not include layout_result");
                return;
            }
            // Searched inside mResultView so that it resolves to the result layout's top area, not
            // the pre-start illustration that shares the id.
            mResultTopView = mResultView.findViewById(R.id.layout_top);
            mResultIv = mResultView.findViewById(R.id.iv_result);
            mResultTv = mResultView.findViewById(R.id.tv_result);
            mDetailView = mResultView.findViewById(R.id.layout_detail);
            mFirstDetailTv = mResultView.findViewById(R.id.tv_detail_first);
            mSecondDetailTv = mResultView.findViewById(R.id.tv_detail_second);
            mFirstResultBtn = mResultView.findViewById(R.id.btn_result_first);
            mSecondResultBtn = mResultView.findViewById(R.id.btn_result_second);
            mResultBtnList = new ArrayList<Button>() {
                {
                    add(mFirstResultBtn);
                    add(mSecondResultBtn);
                }
            };
            setViewClickListener(mFirstResultBtn, mOnClickListener);
            setViewClickListener(mSecondResultBtn, mOnClickListener);
            mFirstResultBtn.setOnClickListener(mOnClickListener);
            mSecondResultBtn.setOnClickListener(mOnClickListener);
            if (mResultTopView != null) {
                // After layout, sizes the result top area with the half-screen formula and gives
                // both result buttons the same minimum width.
                mResultTopView.post(() -> {
                    updateTopViewHeight(mResultTopView);
                    ViewUtils.setButtonMinWidth(mResultBtnList);
                });
            }
        }
    }

    /**
     * set view text
     */
    public boolean setViewText(TextView view, CharSequence text, int visibility) {
        // The return value tells callers whether the text was applied, so they can decide whether
        // to show the detail container.
        boolean ret = false;
        if (view != null && !TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(visibility);
            ret = true;
        }
        return ret;
    }

    /**
     * set view image
     */
    public boolean setViewImage(ImageView view, int resId, int visibility) {
        boolean ret = false;
        // A resource id of 0 is treated as "no image", and the view is left untouched.
        if (view != null && resId != 0) {
            view.setImageResource(resId);
            view.setVisibility(visibility);
            ret = true;
        }
        return ret;
    }

    /**
     * set view visibility
     */
    public boolean setViewVisibility(View view, int visibility) {
        boolean ret = false;
        if (view != null) {
            view.setVisibility(visibility);
            ret = true;
        }
        return ret;
    }

    /**
     * set view click listener
     */
    public boolean setViewClickListener(View view, View.OnClickListener listener) {
        boolean ret = false;
        if (view != null && listener != null) {
            view.setOnClickListener(listener);
            ret = true;
        }
        return ret;
    }

    /**
     * set result detail
     */
    public void setResultDetail(String firstDetail, String secondDetail) {
        // Does not switch phases or inflate anything, so it only has an effect after a show method
        // has built the result views.
        if (setViewText(mFirstDetailTv, firstDetail, View.VISIBLE)) {
            setViewVisibility(mDetailView, View.VISIBLE);
        }
        if (setViewText(mSecondDetailTv, secondDetail, View.VISIBLE)) {
            setViewVisibility(mDetailView, View.VISIBLE);
        }
    }

    /**
     * remove result detail
     */
    public void removeResultDetail() {
        // Hides the container only; the detail texts keep their values for the next time it is
        // shown.
        setViewVisibility(mDetailView, View.GONE);
    }

    /**
     * get root view.
     */
    public View getRootView() {
        return mRootView;
    }

    /**
     * get first pre button.
     *
     * @return first pre button
     */
    public Button getFirstPreBtn() {
        return mFirstPreBtn;
    }

    /**
     * get second pre button.
     *
     * @return second pre button
     */
    public Button getSecondPreBtn() {
        return mSecondPreBtn;
    }

    /**
     * get first result button.
     *
     * @return first result button
     */
    public Button getFirstResultBtn() {
        return mFirstResultBtn;
    }

    /**
     * get second result button.
     *
     * @return second result button
     */
    public Button getSecondResultBtn() {
        return mSecondResultBtn;
    }

    /**
     * get pre buttons.
     *
     * @return list of pre buttons
     */
    public List<Button> getPreBtnList() {
        return mPreBtnList;
    }

    /**
     * get top layout height.
     *
     * @return top layout height
     */
    public int getTopLayoutHeight() {
        // Height that the posted layout task assigned; 0 before that task runs.
        return mTopLayoutHeight;
    }

    /**
     * get top layout top
     *
     * @return top layout top
     */
    public int getTopLayoutTop() {
        return mTopLayoutTop;
    }
}
