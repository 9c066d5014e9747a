package com.hihonor.detectrepair.commonlibrary.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.hihonor.detectrepair.commonlibrary.Log;

/**
 * Fits pages to a ring (curved edge) screen: content keeps off the curved sides. The side area
 * is reported by the maker's display framework; this build knows no such screen, so the pages
 * keep their layout.
 */
public final class BorderUiUtils {
    private static final String TAG = "BorderUiUtils";

    private BorderUiUtils() {
    }

    /**
     * Pads the action bar of an activity off the curved sides.
     *
     * @param activity activity
     */
    public static void setActionBarPadding(Activity activity) {
        Log.d(TAG, "no ring area: action bar kept");
    }

    /**
     * Lets a window lay out over the curved sides.
     *
     * @param window window
     */
    public static void setDisplaySideMode(Window window) {
        Log.d(TAG, "no ring area: window kept");
    }

    /**
     * Pads a view off the curved sides.
     *
     * @param view view
     */
    public static void setViewPadding(View view) {
        Log.d(TAG, "no ring area: view kept");
    }

    /**
     * Pads the content of an activity off the curved sides.
     *
     * @param decorView decor view of the window
     * @param activity  activity
     */
    public static void setRingArea(View decorView, Activity activity) {
        Log.d(TAG, "no ring area: content kept");
    }
}
