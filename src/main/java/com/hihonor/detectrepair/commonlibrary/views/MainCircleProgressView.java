/*
 * Draws a ring whose arc covers a share of the full circle equal to a score from 0 to 100, over a
 * full grey track, with the arc colour switched between a scanning and a completed colour. Status
 * and score calls made off the main thread post themselves again through a main-looper handler, so
 * the arc paint, mScore and mAnimator are changed on the main thread. An animated update runs a
 * ValueAnimator from the score now shown to the target, and a newer update or detaching from the
 * window cancels it. The diameter is the screen width times a settable percent.
 */
package com.hihonor.detectrepair.commonlibrary.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：扫描中显示灰色底环，分数以弧长表示（0~100），完成后弧线变为完成色。
 * The status and score may be set from any thread; the view changes and draws on the main thread.
 */
public class MainCircleProgressView extends View {
    /**
     * Share of the screen width used for the diameter until another percent is set; on a
     * 1080-pixel-wide screen it requests 648 pixels.
     */
    private static final float DEFAULT_CIRCLE_PERCENT = 0.6f;

    private static final int MAX_SCORE = 100;

    private static final float FULL_ANGLE = 360f;

    private static final float START_ANGLE = -90f;

    private static final float STROKE_RATIO = 0.05f;

    /**
     * Base animation time in milliseconds, divided by the speed multiplier in updateScore.
     */
    private static final int SPEED_DURATION = 300;

    private static final int COLOR_TRACK = 0xFFE0E0E0;

    private static final int COLOR_SCAN = 0xFF256FFF;

    private static final int COLOR_COMPLETE = 0xFF41BA41;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF mArcRect = new RectF();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private float mCirclePercent = DEFAULT_CIRCLE_PERCENT;

    /**
     * Score drawn by onDraw, always clamped to 0..100 before it is stored.
     */
    private int mScore;

    private ValueAnimator mAnimator;

    public MainCircleProgressView(Context context) {
        this(context, null);
    }

    public MainCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(COLOR_TRACK);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(COLOR_SCAN);
    }

    /**
     * 圆环直径占屏幕宽度的比例
     *
     * @return percent
     */
    public float getCircleViewPercent() {
        return mCirclePercent;
    }

    /**
     * 设置圆环直径占屏幕宽度的比例
     *
     * @param percent percent
     */
    public void setCircleSizePercent(float percent) {
        // Runs on the calling thread, unlike the status and score setters; requestLayout makes
        // onMeasure use the new percent.
        mCirclePercent = percent;
        requestLayout();
    }

    /**
     * 扫描中状态
     */
    public void setScanStatus() {
        // Off the main thread the same call is posted to the main looper and this pass returns, so
        // the colour changes once, on the main thread.
        if (postToMainThread(this::setScanStatus)) {
            return;
        }
        mArcPaint.setColor(COLOR_SCAN);
        invalidate();
    }

    /**
     * 完成状态
     */
    public void setCompleteStatus() {
        if (postToMainThread(this::setCompleteStatus)) {
            return;
        }
        mArcPaint.setColor(COLOR_COMPLETE);
        invalidate();
    }

    /**
     * 立即显示分数
     *
     * @param score 0~100
     */
    public void updateScoreImmediately(int score) {
        if (postToMainThread(() -> updateScoreImmediately(score))) {
            return;
        }
        // Stops a running animation first so its listener cannot overwrite the score set here.
        cancelAnimator();
        // Clamped to 0..100: 130 shows a full ring and -5 shows none.
        mScore = Math.max(0, Math.min(MAX_SCORE, score));
        invalidate();
    }

    /**
     * 以动画显示分数
     *
     * @param score 0~100
     * @param speed 速度倍数，越大越快
     */
    public void updateScore(int score, int speed) {
        if (postToMainThread(() -> updateScore(score, speed))) {
            return;
        }
        cancelAnimator();
        // Starts from the score now shown, so a call made mid-animation continues from where the
        // arc is.
        mAnimator = ValueAnimator.ofInt(mScore, Math.max(0, Math.min(MAX_SCORE, score)));
        // Integer division with speed floored at 1: speed 3 gives 100 ms, 7 gives 42 ms, and 0 or
        // a negative speed gives the full 300 ms.
        mAnimator.setDuration(SPEED_DURATION / Math.max(1, speed));
        mAnimator.addUpdateListener(animation -> {
            mScore = (int) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    /**
     * True means the action was posted because the caller is off the main thread; false tells the
     * caller to go on directly.
     */
    private boolean postToMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        mMainHandler.post(action);
        return true;
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            // Listeners are removed before cancel so no further update writes mScore or redraws.
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requests a square of screen width times the percent; resolveSize then fits it to the
        // parent's constraint on each axis.
        int size = (int) (getResources().getDisplayMetrics().widthPixels * mCirclePercent);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shorter side keeps the ring round in a non-square view; the stroke is 5% of it, e.g.
        // 600 gives 30.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size * STROKE_RATIO;
        mTrackPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2 + stroke;
        float top = (getHeight() - size) / 2 + stroke;
        // Insets the square by one stroke per side: with size 600 the arc box is 540 wide, and as
        // the stroke is drawn centred on the path, a 15-pixel margin remains.
        mArcRect.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        canvas.drawArc(mArcRect, 0, FULL_ANGLE, false, mTrackPaint);
        // Sweep starts at the top and grows clockwise with the score: 75 gives 360 * 75 / 100 =
        // 270 degrees.
        canvas.drawArc(mArcRect, START_ANGLE, FULL_ANGLE * mScore / MAX_SCORE, false, mArcPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the animation so it stops updating a view that has left the window.
        cancelAnimator();
        super.onDetachedFromWindow();
    }
}
