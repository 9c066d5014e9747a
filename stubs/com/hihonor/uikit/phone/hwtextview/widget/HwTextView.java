// Stand-in for the maker's UI kit widget com.hihonor.uikit.phone.hwtextview.widget.HwTextView (the phone variant of the text view), as a plain
// com.hihonor.uikit.hwtextview.widget.HwTextView; only the members this app calls.
package com.hihonor.uikit.phone.hwtextview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwTextView extends com.hihonor.uikit.hwtextview.widget.HwTextView {
    public HwTextView(Context context) {
        super(context);
    }

    public HwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
