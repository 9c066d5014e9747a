/*
 * Helpers for Camera2 previews. They decide from display rotation and sensor orientation whether
 * preview width and height must be swapped, choose a preview size from the supported sizes,
 * compare sizes by area, and map a camera type label to a localized title. All methods are static
 * and stateless, and chooseOptimalSize uses CompareSizesByArea to rank candidates.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;
import android.view.Surface;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera2Util
 *
 */
public class Camera2Util {

    private static final String TAG = "Camera2Util";

    private static final String EMPTY_STRING = "";

    private static final int SENSOR_ORIENTATION_0 = 0;

    private static final int SENSOR_ORIENTATION_90 = 90;

    private static final int SENSOR_ORIENTATION_180 = 180;

    private static final int SENSOR_ORIENTATION_270 = 270;

    private Camera2Util() {
    }

    /**
     * isSwappedDimensions.
     *
     * @param activity Context
     * @param cameraCharacteristics cameraCharacteristics
     * @return isSwappedDimensions
     */
    public static boolean isSwappedDimensions(Activity activity,
        CameraCharacteristics cameraCharacteristics) {
        // Missing inputs give false, the same answer as "no swap".
        if (activity == null || cameraCharacteristics == null) {
            Log.e(TAG, "isSwappedDimensions init error");
            return false;
        }
        final int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        final Integer sensorOrientation = cameraCharacteristics
            .get(CameraCharacteristics.SENSOR_ORIENTATION);
        if (sensorOrientation == null) {
            Log.e(TAG, "sensorOrientation null error");
            return false;
        }
        // Example: ROTATION_0 with a 90 degree sensor gives true, while ROTATION_90 with a 90
        // degree sensor gives false.
        return checkSwappedDimensions(displayRotation, sensorOrientation);
    }

    /**
     * The result is true when one of display rotation and sensor orientation is landscape and the
     * other portrait. Rotations 0 and 180 pair with orientations 90 and 270, and rotations 90 and
     * 270 pair with 0 and 180. Any other sensor value gives false, and an unknown rotation is
     * logged and gives false.
     */
    private static boolean checkSwappedDimensions(int displayRotation, int sensorOrientation) {
        switch (displayRotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (sensorOrientation == SENSOR_ORIENTATION_90
                    || sensorOrientation == SENSOR_ORIENTATION_270) {
                    return true;
                }
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                if (sensorOrientation == SENSOR_ORIENTATION_0
                    || sensorOrientation == SENSOR_ORIENTATION_180) {
                    return true;
                }
                break;
            default:
                Log.e(TAG, "Display rotation is invalid: " + displayRotation);
        }
        return false;
    }

    /**
     * getOptimalSize.
     *
     * @param choices choices
     * @param textureViewWidth textureViewWidth
     * @param textureViewHeight textureViewHeight
     * @param previewSize previewSize
     * @return getOptimalSize
     */
    public static Size chooseOptimalSize(Size[] choices, Size previewSize, Size textureViewWidth,
        Size textureViewHeight) {
        // Collect the supported resolutions that are at least as big as the preview Surface
        List<Size> bigEnough = new ArrayList<>();
        // Collect the supported resolutions that are smaller than the preview Surface
        List<Size> notBigEnough = new ArrayList<>();
        // Only sizes that fit within textureViewWidth on both sides are kept, so that Size acts as
        // the upper bound. Each kept size goes to bigEnough when it covers previewSize on both
        // sides, and to notBigEnough otherwise. choices, previewSize and textureViewWidth must be
        // non-null.
        for (Size s : choices) {
            if (s.getWidth() <= textureViewWidth.getWidth()
                && s.getHeight() <= textureViewWidth.getHeight()) {
                if (s.getWidth() >= previewSize.getWidth()
                    && s.getHeight() >= previewSize.getHeight()) {
                    bigEnough.add(s);
                } else {
                    notBigEnough.add(s);
                }
            }

        }

        // Pick the smallest of those big enough. If there is no one big enough,
        // pick the largest of those not big enough.
        if (bigEnough.size() > 0) {
            // Example: choices 1920x1080, 1280x720 and 640x480 with bound 1920x1080 and preview
            // 1280x720 put the first two in bigEnough, and the smaller area, 1280x720, is chosen.
            // With preview 2000x1000 nothing covers it, so the next branch picks the largest of
            // notBigEnough, 1920x1080.
            Size optimalSize = Collections.min(bigEnough, new CompareSizesByArea());
            Log.i(TAG, "preview size min:getHeight" + optimalSize.getHeight() + ",getWidth"
                + optimalSize.getWidth());
            return optimalSize;
        } else if (notBigEnough.size() > 0) {
            Size optimalSize = Collections.max(notBigEnough, new CompareSizesByArea());
            Log.i(TAG, "preview size max:getHeight" + optimalSize.getHeight() + ",getWidth"
                + optimalSize.getWidth());
            return optimalSize;
        } else {
            Log.e(TAG, "Can not find any suitable preview size");
            // Reached when no choice fits the bound; choices must then hold at least one element,
            // or indexing throws.
            return choices[0];
        }
    }

    /**
     * Compares two {@code Size}s based on their areas.
     */
    public static class CompareSizesByArea implements Comparator<Size> {
        /**
         * Returns -1, 0 or 1 by the sign of the area difference; for example, 1920x1080 (2073600)
         * against 1280x720 (921600) gives 1.
         */
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum(
                (long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }

    }

    /**
     * getMultipleCameraTitle.
     *
     * @param context context
     * @param type type
     * @return getMultipleCameraTitle
     */
    public static String getMultipleCameraTitle(Context context, String type) {
        // A null context gives an empty string. type must be non-null, since a switch on a null
        // String throws.
        if (context == null){
            return EMPTY_STRING;
        }
            // Labels match exactly and case-sensitively; "Macro" maps to the dt_mmi_image_Micro
            // resource, and any unlisted label gives an empty string.
            switch (type) {
            case "Wide":
                return context.getString(R.string.dt_mmi_image_Wide);
            case "Tele":
                return context.getString(R.string.dt_mmi_image_Tele);
            case "Mono":
                return context.getString(R.string.dt_mmi_image_Mono);
            case "TOF":
                return context.getString(R.string.dt_mmi_image_TOF);
            case "Macro":
                return context.getString(R.string.dt_mmi_image_Micro);
            case "Depth":
                return context.getString(R.string.dt_mmi_image_Depth);
            case "CV":
                return context.getString(R.string.dt_mmi_image_CV);
            default:
                return EMPTY_STRING;
        }
    }
}
