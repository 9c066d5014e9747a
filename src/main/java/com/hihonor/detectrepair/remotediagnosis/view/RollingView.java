/*
 * Draws one integer right-aligned at the top of its bounds in 48sp black text, and sizes itself to
 * fit the text 100. setNumber is the only path that changes the value. It redraws the view and
 * tells the single registered listener, and subclasses drive it through the protected getter and
 * setter.
 */
package com.hihonor.detectrepair.remotediagnosis.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 显示一个滚动变化的数字（0~100），数字变化时通知监听者
 */
public class RollingView extends View {
    private static final float TEXT_SIZE_SP = 48f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Starts at 0, the int field default.
     */
    private int mNumber;

    private OnNumberChangedListener mListener;

    public RollingView(Context context) {
        this(context, null);
    }

    public RollingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
            context.getResources().getDisplayMetrics()));
        mPaint.setColor(0xFF000000);
    }

    /**
     * 设置数字变化监听
     *
     * @param listener listener
     */
    public void setOnNumberChangedListener(OnNumberChangedListener listener) {
        mListener = listener;
    }

    /**
     * 当前数字
     *
     * @return number
     */
    protected int getNumber() {
        return mNumber;
    }

    /**
     * 设置当前数字并刷新
     *
     * @param number number
     */
    protected void setNumber(int number) {
        // An equal value returns early, so no redraw happens and the listener is not called for a
        // repeat.
        if (mNumber == number) {
            return;
        }
        mNumber = number;
        invalidate();
        if (mListener != null) {
            mListener.onNumberChanged(number);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures three digits, the most the 0~100 range needs, so the view size does not follow
        // the current digit count.
        int width = (int) Math.ceil(mPaint.measureText("100"));
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = String.valueOf(mNumber);
        // x is the view width minus the text width, which right-aligns the text; y is minus the
        // ascent, which puts the baseline so the top of the glyphs meets the top of the view.
        canvas.drawText(text, getWidth() - mPaint.measureText(text), -mPaint.getFontMetrics().ascent, mPaint);
    }

    /**
     * 数字变化监听
     */
    public interface OnNumberChangedListener {
        /**
         * 数字变化
         *
         * @param score 新数字
         */
        void onNumberChanged(int score);
    }
}
