package com.hihonor.detectrepair.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.hihonor.detectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.detectrepair.commonlibrary.utils.LockDetection;
import com.hihonor.detectrepair.commonlibrary.utils.ViewUtils;

/**
 * Base of the pages of the lock detection (the detection without the screen password): marks
 * the lock detection and gives the pages an action bar with a back arrow.
 */
public class LockDetectionBaseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockDetection.setIsLockDetection(true);
    }

    /**
     * Show the action bar with the page title and a back arrow.
     */
    protected void initActionBar() {
        ViewUtils.initActionBar(getActionBar(), getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
