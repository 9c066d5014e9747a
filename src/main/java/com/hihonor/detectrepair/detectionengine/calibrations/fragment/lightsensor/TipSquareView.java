/*
 * A custom view that marks where the secondary light sensor sits. Once setRectXy supplies corner
 * coordinates, onDraw fills that rectangle and outlines a square of twice the 9.5 mm press-head
 * length, centred horizontally on it and reaching above its top edge. The default display size is
 * captured at construction and can be refreshed with resetDrawParams. onDraw divides by that width
 * to scale the physical pixel density to the current resolution.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.lightsensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.R;

/**
 * LightSensorTipSquareView for displaying the position of the secondary light sensor
 * and creating a custom view that enables the display of a rectangle.
 */
public class TipSquareView extends View {
    private static final String TAG = "TipSquareView";
    private static final int DENSITY_DEFAULT_WIDTH = 1;
    private static final int DENSITY_DEFAULT_HEIGHT = 1;
    private static final float INCHES_TO_MM = 25.4f;
    private static final float PRESSHEAD_MM = 9.5f;
    private static final int OFFSET_HEIGHT = 50;
    private static final int DOUBLE_VALUE = 2;
    private static final String APS_INIT_WIDTH = "aps_init_width";
    private static final String APS_INIT_HEIGHT = "aps_init_height";

    // color of square
    private int mSquareColor = Color.WHITE;
    private int mLineColor = Color.GREEN;

    /**
     * The default display size, which stays 0 if the lookup failed. The width is the divisor for
     * resolution scaling in onDraw.
     */
    private int mInitScreenWidth = 0;
    private int mInitScreenHeight = 0;

    /**
     * Corner coordinates in view pixels, set only through setRectXy.
     */
    private float mLeftTopX;
    private float mLeftTopY;

    private float mRightBottomX;
    private float mRightBottomY;

    private Paint mPaint;
    private Context mContext;
    /**
     * Blocks drawing until setRectXy has been called at least once.
     */
    private boolean mIsSetRectXy = false;

    /**
     * createTipSquare
     *
     * @param context context
     */
    public TipSquareView(Context context) {
        super(context);
        // initDrawParams must run before initPaint, because initPaint reads mContext, which
        // initDrawParams sets.
        initDrawParams(context);
        initPaint();
    }

    /**
     * TipSquareView
     *
     * @param context context
     * @param attrs attrs
     */
    public TipSquareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDrawParams(context);
        initPaint();
    }

    /**
     * createTipSquare
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public TipSquareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawParams(context);
        initPaint();
    }

    private void initPaint() {
        // The resource colours replace the field defaults before the paint is created.
        mSquareColor = mContext.getColor(R.color.light_calibration_square);
        mLineColor = mContext.getColor(R.color.calibration_border_black);
        mPaint = new Paint();
        mPaint.setStrokeWidth(1);
        mPaint.setColor(mSquareColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private void initDrawParams(Context context) {
        mContext = context;
        Point defaultScreenSize = getDefaultScreenSize();
        mInitScreenWidth = defaultScreenSize.x;
        mInitScreenHeight = defaultScreenSize.y;
        Log.i(TAG, "initDrawParams: mInitScreenWidth:"
            + mInitScreenWidth + ", mInitScreenHeight:" + mInitScreenHeight);
    }

    /**
     * setRectXy
     *
     * @param leftTopX leftTopX
     * @param leftTopY leftTopY
     * @param rightBottomX rightBottomX
     * @param rightBottomY rightBottomY
     */
    public void setRectXy(float leftTopX, float leftTopY, float rightBottomX, float rightBottomY) {
        mLeftTopX = leftTopX;
        mLeftTopY = leftTopY;
        mRightBottomX = rightBottomX;
        mRightBottomY = rightBottomY;
        mIsSetRectXy = true;
    }

    /**
     * onDraw
     *
     * @param canvas canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsSetRectXy) {
            return;
        }
        // One paint serves both the fill and the outline, so its colour and style are set again on
        // every draw.
        mPaint.setColor(mSquareColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        RectF rect = new RectF(mLeftTopX, mLeftTopY, mRightBottomX, mRightBottomY);
        Log.i(TAG, "mLeftTopX:" + mLeftTopX + ",mLeftTopY:" + mLeftTopY + ",mRightBottomX:" + mRightBottomX + ",mRightBottomY:" + mRightBottomY);
        canvas.drawRect(rect, mPaint);
        mPaint.setColor(mLineColor);
        mPaint.setStyle(Paint.Style.STROKE);
        DisplayMetrics metrics = mContext.getApplicationContext().getResources().getDisplayMetrics();
        // Multiplying xdpi by current width / default width gives pixels per inch at the current
        // resolution; dividing by 25.4 gives pixels per mm, and multiplying by 9.5 gives the
        // press-head length in pixels. For example, xdpi 400 at 1080/1080 gives about 149.6 px,
        // and at 720/1080 about 99.7 px.
        float pushHeadLength = metrics.xdpi * metrics.widthPixels / mInitScreenWidth / INCHES_TO_MM * PRESSHEAD_MM;
        // Left and right sit one press-head length either side of the rectangle's horizontal
        // centre, so the outline is twice that length wide.
        float testLeft = mLeftTopX + ((mRightBottomX - mLeftTopX) / DOUBLE_VALUE) - pushHeadLength;
        // The top is one length above the rectangle's top edge, clamped at 0, and the bottom is
        // always top plus twice the length. For example, a top of 100 with a length of 149.6 gives
        // 0 to 299.2, so clamping shifts the square down rather than shrinking it.
        float testTop = mLeftTopY - pushHeadLength > 0 ? mLeftTopY - pushHeadLength : 0f;
        float testRight = mRightBottomX - ((mRightBottomX - mLeftTopX) / DOUBLE_VALUE) + pushHeadLength;
        float testBottom = testTop + pushHeadLength * DOUBLE_VALUE;
        RectF rect2 = new RectF(testLeft, testTop, testRight, testBottom);
        Log.i(TAG, "testLeft:" + testLeft + ",testTop:" + testTop + ",testRight:" + testRight + ",testBottom:" + testBottom);
        canvas.drawRect(rect2, mPaint);
    }

    /**
     * resetDrawParams
     */
    public void resetDrawParams() {
        // Unlike initDrawParams, this keeps the previous sizes when the lookup returns a
        // non-positive dimension.
        Point defaultScreenSize = getDefaultScreenSize();
        if (defaultScreenSize.x <= 0 || defaultScreenSize.y <= 0) {
            Log.e(TAG, "get null default screen size.");
            return;
        }
        mInitScreenWidth = defaultScreenSize.x;
        mInitScreenHeight = defaultScreenSize.y;
        Log.i(TAG, "resetDrawParams: mInitScreenWidth:"
            + mInitScreenWidth + ", mInitScreenHeight:" + mInitScreenHeight);
    }

    /**
     * returns the screen size of the default display
     * (independent of the orientation and rotation)
     *
     * @return the default display size
     */
    private static Point getDefaultScreenSize() {
        // The Point starts at (0, 0), and that is what is returned when getDisplaySize throws one
        // of the caught errors.
        Point screenSize = new Point();
        try {
            WindowManagerEx.getDisplaySize(0, 0, screenSize);
        } catch (NoSuchMethodError | IllegalArgumentException | RemoteException e) {
            Log.w(TAG, "APS: APK: getRealScreenSize: excetpion is " + e.getMessage());
        }
        return screenSize;
    }
}
