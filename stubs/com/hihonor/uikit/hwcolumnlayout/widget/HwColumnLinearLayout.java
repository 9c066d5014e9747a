// Stand-in for the maker's UI kit widget com.hihonor.uikit.hwcolumnlayout.widget.HwColumnLinearLayout (a linear layout sized to the column grid), as a plain
// android.widget.LinearLayout; only the members this app calls.
package com.hihonor.uikit.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwColumnLinearLayout extends android.widget.LinearLayout {
    public HwColumnLinearLayout(Context context) {
        super(context);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
