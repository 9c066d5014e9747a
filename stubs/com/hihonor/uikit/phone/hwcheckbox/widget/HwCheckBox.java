// Stand-in for the maker's UI kit widget com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox (a check box), as a plain
// android.widget.CheckBox; only the members this app calls.
package com.hihonor.uikit.phone.hwcheckbox.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwCheckBox extends android.widget.CheckBox {
    public HwCheckBox(Context context) {
        super(context);
    }

    public HwCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
