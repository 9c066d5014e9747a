package com.hihonor.detectrepair.commonlibrary.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.R;
import com.hihonor.detectrepair.commonlibrary.Utils;

/**
 * The type Progress utils.
 *
 */
public class ProgressUtils {
    private static final float SCREEN_HALF = 0.5f;
    private static final int GET_PROGRESS_HEIGHT_FAIL = -1;
    private static final String TAG = "ProgressUtils";

    private ProgressUtils() {
    }

    /**
     * Sets progress height.
     *
     * @param view    the view
     * @param context the context
     */
    public static void setProgressHeight(View view, Context context) {
        if (view == null) {
            Log.e(TAG, "view is null.");
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Get the height of the action bar and status bar.
        int actionAndStatusHeight = getStatusAndActionHeight(context);
        // Update view height
        layoutParams.height = (int) (Utils.getScreenHeight(context) * SCREEN_HALF - actionAndStatusHeight);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Gets progress height.
     *
     * @param view    the view
     * @param context the context
     * @return the progress height
     */
    public static int getProgressHeight(View view, Context context) {
        if (view == null) {
            Log.e(TAG, "view is null.");
            return GET_PROGRESS_HEIGHT_FAIL;
        }
        // Get the height of the action bar and status bar.
        int actionAndStatusHeight = getStatusAndActionHeight(context);
        return (int) (Utils.getScreenHeight(context) * SCREEN_HALF - actionAndStatusHeight);
    }

    /**
     * Gets dimension pixel size.
     *
     * @param context   the context
     * @param dimension the dimension id
     * @return the dimension pixel size
     */
    public static int getDimensionPixelSize(Context context, int dimension) {
        return context.getResources().getDimensionPixelSize(dimension);
    }

    /**
     * Gets the height values of the status and action bars.
     *
     * @param context the context
     * @return the status and action height
     */
    public static int getStatusAndActionHeight(Context context) {
        int statusHeight = getDimensionPixelSize(context, R.dimen.status_bar_height);
        int actionBarHeight = getDimensionPixelSize(context, R.dimen.action_bar_height);
        return statusHeight + actionBarHeight;
    }
}
