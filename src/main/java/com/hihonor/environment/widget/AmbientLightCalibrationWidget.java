package com.hihonor.environment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the light block of an ambient light calibration scene: the background colour, the block
 * at its place over the sensor, and a border around the block when the scene asks for one.
 */
public class AmbientLightCalibrationWidget extends View {
    private static final int OPAQUE = 0xFF000000;

    private final Paint mPaint = new Paint();

    private int mBlockX;

    private int mBlockY;

    private int mBlockWidth;

    private int mBlockHeight;

    private int mShowRgb;

    private int mBackRgb = OPAQUE;

    private int mSideRgb;

    private int mSideWidth;

    private int mSideFlag;

    /**
     * @param context the context
     * @param attrs the attributes
     */
    public AmbientLightCalibrationWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Sets the block of the current scene
     *
     * @param x left of the block
     * @param y top of the block
     * @param width width of the block
     * @param height height of the block
     * @param showRgb colour of the block
     * @param backRgb colour of the background
     * @param sideRgb colour of the border
     * @param sideWidth width of the border
     * @param sideFlag 0 no border
     */
    public void updatSquareMsg(int x, int y, int width, int height, int showRgb, int backRgb, int sideRgb,
            int sideWidth, int sideFlag) {
        mBlockX = x;
        mBlockY = y;
        mBlockWidth = width;
        mBlockHeight = height;
        mShowRgb = OPAQUE | showRgb;
        mBackRgb = OPAQUE | backRgb;
        mSideRgb = OPAQUE | sideRgb;
        mSideWidth = sideWidth;
        mSideFlag = sideFlag;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(mBackRgb);
        if (mSideFlag != 0 && mSideWidth > 0) {
            mPaint.setColor(mSideRgb);
            canvas.drawRect(mBlockX - mSideWidth, mBlockY - mSideWidth, mBlockX + mBlockWidth + mSideWidth,
                    mBlockY + mBlockHeight + mSideWidth, mPaint);
        }
        mPaint.setColor(mShowRgb);
        canvas.drawRect(mBlockX, mBlockY, mBlockX + mBlockWidth, mBlockY + mBlockHeight, mPaint);
    }
}
