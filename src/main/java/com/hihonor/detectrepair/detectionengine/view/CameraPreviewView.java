package com.hihonor.detectrepair.detectionengine.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.hihonor.detectrepair.commonlibrary.Log;

/**
 * A TextureView that can lock its measured size to an aspect ratio and rotate the camera preview
 * to match the display.
 */
public class CameraPreviewView extends TextureView {
    private static final String TAG = "CameraPreviewView";

    private static final int ROTATION_SWITCH = 2;
    private static final int ROTATION_90 = 90;
    private static final int ROTATION_180 = 180;

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public CameraPreviewView(Context context) {
        this(context, null);
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero ratio in either dimension means no ratio is set, so the view takes the full size
        // the parent offers.
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width, height);
        } else {
            // This picks the largest size with the set ratio that fits inside the offered space,
            // with integer division truncating. For example, 1080×1920 offered at 3:4 gives 1920 ×
            // 3 / 4 = 1440 > 1080, so the result is 1080×1440.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the
     * ratio calculated from the parameters. Note that the actual sizes of parameters don't matter,
     * that is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
     *
     * @param width Relative horizontal size
     * @param height Relative vertical size
     */
    public void setAspectRatio(int width, int height) {
        // Only negative values are rejected. Passing 0 clears the ratio and returns the view to
        // unconstrained measurement.
        if (width < 0 || height < 0) {
            Log.e(TAG, "setAspectRatio width or height can not be negative");
            return;
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    /**
     * Configures the transformation of this view for the current display rotation.
     *
     * @param viewWidth The width of this view
     * @param viewHeight The height of this view
     * @param previewSize The preview size
     * @param activity The Current activity
     */
    public void configureTransform(int viewWidth, int viewHeight, Size previewSize, Activity activity) {
        if (previewSize == null || activity == null) {
            Log.e(TAG, "configureTransform null error");
            return;
        }
        final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        final Matrix matrix = new Matrix();
        final RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Width and height are swapped so this rect matches the preview after a quarter turn.
        final RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        final float centerX = viewRect.centerX();
        final float centerY = viewRect.centerY();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // Taking the larger factor makes the preview fill the view on both axes, cropping any
            // overflow. For example, a 1920×1080 view with a 1440×1080 preview gives
            // max(1080/1080, 1920/1440) = 1.333.
            final float scale = Math.max((float) viewHeight / previewSize.getHeight(),
                (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // Surface.ROTATION_90 (1) gives 90 × (1 − 2) = −90°, and ROTATION_270 (3) gives +90°.
            matrix.postRotate(ROTATION_90 * (rotation - ROTATION_SWITCH), centerX, centerY);
            Log.i(TAG, "[configureTransform]rotation:Surface.ROTATION_90");
        } else if (rotation == Surface.ROTATION_180) {
            matrix.postRotate(ROTATION_180, centerX, centerY);
            Log.i(TAG, "[configureTransform]rotation:Surface.ROTATION_180");
        } else {
            Log.i(TAG, "[configureTransform]rotation:Surface.ROTATION_0");
        }
        // For ROTATION_0 the matrix is still identity, which clears any earlier transform.
        setTransform(matrix);
    }
}
