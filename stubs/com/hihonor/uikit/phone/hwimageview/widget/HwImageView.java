// Stand-in for the maker's UI kit widget com.hihonor.uikit.phone.hwimageview.widget.HwImageView (the phone variant of the image view), as a plain
// com.hihonor.uikit.hwimageview.widget.HwImageView; only the members this app calls.
package com.hihonor.uikit.phone.hwimageview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwImageView extends com.hihonor.uikit.hwimageview.widget.HwImageView {
    public HwImageView(Context context) {
        super(context);
    }

    public HwImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
