/*
 * Result screen that picks one fragment from the "resultList" extra. A missing, non-ArrayList or
 * empty list shows NoFaultFragment, and anything else shows FaultDisplayFragment. Either fragment
 * receives the whole extras bundle as its arguments, and the toolbar's home item closes the
 * screen.
 */
package com.hihonor.detectrepair.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.detectrepair.ui.fragment.FaultDisplayFragment;
import com.hihonor.detectrepair.ui.fragment.NoFaultFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * detect result activity
 */
public class DetectResultActivity extends BaseActivity {
    private static final String TAG = "DetectResultActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set ahead of super.onCreate, so its value is already in place for the whole
        // of the base class's onCreate.
        mIsSuitBorder = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_result);
        Intent extraIntent = getIntent();
        // With no intent, the method returns after setting the layout, so no fragment is added.
        if (extraIntent == null) {
            Log.e(TAG, "intent is null");
            return;
        }
        Bundle bundle = extraIntent.getExtras();
        List<?> resultList = null;
        if (bundle != null) {
            // The instanceof test also rejects a null or differently typed value, leaving
            // resultList null.
            if (bundle.getSerializable("resultList") instanceof ArrayList<?>) {
                resultList = (ArrayList<?>) bundle.getSerializable("resultList");
            }
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Example: an extras bundle without "resultList", or with an empty list, leads to
        // NoFaultFragment; a list of one result leads to FaultDisplayFragment.
        if (resultList == null || resultList.size() == 0) {
            NoFaultFragment noFaultFragment = new NoFaultFragment();
            noFaultFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.result_fragment, noFaultFragment);
        } else {
            FaultDisplayFragment faultDisplayFragment = new FaultDisplayFragment();
            faultDisplayFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.result_fragment, faultDisplayFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                Log.i(TAG, "unknown item.getItemId :" + item);
        }

        // True is returned for every item, including unknown ones, which are only logged.
        return true;
    }
}
