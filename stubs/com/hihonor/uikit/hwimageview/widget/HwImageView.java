// Stand-in for the maker's UI kit widget com.hihonor.uikit.hwimageview.widget.HwImageView (an image view), as a plain
// android.widget.ImageView; only the members this app calls.
package com.hihonor.uikit.hwimageview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwImageView extends android.widget.ImageView {
    public HwImageView(Context context) {
        super(context);
    }

    public HwImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
