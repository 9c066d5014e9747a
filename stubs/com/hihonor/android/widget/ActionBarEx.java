// Stand-in for the maker's framework class com.hihonor.android.widget.ActionBarEx; only the
// members this app calls, over android.app.ActionBar.
package com.hihonor.android.widget;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

public class ActionBarEx {
    public static void setAppbarBackground(ActionBar actionBar, Drawable background) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(background);
        }
    }
}
