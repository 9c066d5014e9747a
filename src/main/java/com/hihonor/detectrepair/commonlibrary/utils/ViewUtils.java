package com.hihonor.detectrepair.commonlibrary.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.widget.Button;

import java.util.List;

/**
 * View helpers: action bar, bar heights, button widths and theme colours.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Sets the title of an action bar and shows its back arrow.
     *
     * @param actionBar action bar, may be null
     * @param titleRes  title string id
     */
    public static void initActionBar(ActionBar actionBar, int titleRes) {
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(titleRes);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Sets the title of an action bar and shows its back arrow.
     *
     * @param actionBar action bar, may be null
     * @param title     title
     */
    public static void initActionBar(ActionBar actionBar, CharSequence title) {
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Gives the buttons of a list the width of the widest one.
     *
     * @param buttons buttons
     */
    public static void setButtonMinWidth(List<Button> buttons) {
        if (buttons == null || buttons.isEmpty()) {
            return;
        }
        int maxWidth = 0;
        for (Button button : buttons) {
            if (button != null) {
                maxWidth = Math.max(maxWidth, button.getWidth());
            }
        }
        for (Button button : buttons) {
            if (button != null) {
                button.setMinWidth(maxWidth);
                button.setMinimumWidth(maxWidth);
            }
        }
    }

    /**
     * Gets the height of the status bar and the action bar of a shown activity.
     *
     * @param activity activity
     * @return height in pixels
     */
    public static int getActionAndStatusBarHeight(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        ActionBar actionBar = activity.getActionBar();
        int actionBarHeight = actionBar == null ? 0 : actionBar.getHeight();
        return Math.max(0, frame.top) + actionBarHeight;
    }

    /**
     * Gets a colour of the theme.
     *
     * @param context context
     * @param attrId  theme attribute, e.g. android.R.attr.textColorPrimary
     * @return the colour, 0 when the theme has none
     */
    public static int getColorByAttrId(Context context, int attrId) {
        if (context == null) {
            return 0;
        }
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{attrId});
        try {
            return typedArray.getColor(0, 0);
        } finally {
            typedArray.recycle();
        }
    }
}
