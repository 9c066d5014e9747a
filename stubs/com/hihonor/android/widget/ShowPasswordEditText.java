// Stand-in for the maker's framework widget com.hihonor.android.widget.ShowPasswordEditText, the
// password field of the system pages; only what this app uses. Its presence tells the lock
// detection pages that the OS can show a password field; here it is a plain EditText.
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ShowPasswordEditText extends EditText {
    public ShowPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
