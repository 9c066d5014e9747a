package com.hihonor.detectrepair.commonlibrary.base;

import android.app.Activity;
import android.os.Bundle;

import com.hihonor.detectrepair.commonlibrary.utils.BorderUiUtils;

/**
 * Base of the app's plain activities: fits the page to a ring (curved edge) screen.
 */
public class BaseActivity extends Activity {
    /**
     * Whether the page keeps off the curved sides of a ring screen; a subclass sets it before
     * calling super.onCreate.
     */
    protected boolean mIsSuitBorder = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mIsSuitBorder) {
            BorderUiUtils.setRingArea(getWindow().getDecorView(), this);
        }
    }
}
