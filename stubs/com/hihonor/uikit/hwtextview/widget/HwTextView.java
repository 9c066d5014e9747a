// Stand-in for the maker's UI kit widget com.hihonor.uikit.hwtextview.widget.HwTextView (a text view), as a plain
// android.widget.TextView; only the members this app calls.
package com.hihonor.uikit.hwtextview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwTextView extends android.widget.TextView {
    public HwTextView(Context context) {
        super(context);
    }

    public HwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
