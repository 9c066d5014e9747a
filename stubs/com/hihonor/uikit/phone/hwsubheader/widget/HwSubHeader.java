// Stand-in for the maker's UI kit widget com.hihonor.uikit.phone.hwsubheader.widget.HwSubHeader
// (the phone variant of the list with group headers); only the members this app calls.
package com.hihonor.uikit.phone.hwsubheader.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwSubHeader extends com.hihonor.uikit.hwsubheader.widget.HwSubHeader {
    public HwSubHeader(Context context) {
        super(context);
    }

    public HwSubHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
