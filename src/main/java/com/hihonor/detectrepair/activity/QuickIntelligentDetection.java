/*
 * Starts a quick detection run. It sets the action bar and records a phone-assistant start when
 * the "from" extra matches. It then switches DetectHelper to quick mode, clears the two
 * QuickDetectionFragment flags and binds a new QuickPresenter to the detection fragment. The
 * fragment is looked up by tag, so after a re-creation the restored one gets the new presenter and
 * no second fragment is added.
 */
package com.hihonor.detectrepair.activity;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.MenuItem;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.detectrepair.commonlibrary.utils.PhoneAssistantSPUtil;
import com.hihonor.detectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;
import com.hihonor.detectrepair.ui.fragment.QuickDetectionFragment;
import com.hihonor.detectrepair.ui.presenter.QuickPresenter;

/**
 * 一键检测: runs the quick detection items (QuickDetectionFragment with a QuickPresenter) and
 * opens the quick result page when they are done. Extra "from" =
 * "check_phone_assistant_device_right" marks a start from the phone assistant.
 */
public class QuickIntelligentDetection extends BaseActivity {
    private static final String TAG = "QuickIntelligentDetection";

    private static final String EXTRA_FROM = "from";

    private static final String FROM_PHONE_ASSISTANT = "check_phone_assistant_device_right";

    private static final String FRAGMENT_TAG = "quick_detection";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_result);
        ViewUtils.initActionBar(getActionBar(), R.string.quick_detection_title);
        // equals is called on the constant, so a missing extra (null) is simply false; a start
        // from elsewhere leaves the phone-assistant flag as it was, as nothing here sets it to
        // false.
        if (FROM_PHONE_ASSISTANT.equals(getIntent().getStringExtra(EXTRA_FROM))) {
            PhoneAssistantSPUtil.setFromPhoneAssistant(true);
        }
        // The result pages branch on the quick mode; a new run starts its two passes afresh.
        DetectHelper.setDetectMode(DetectHelper.DETECT_MODE_QUICK_DETECTION);
        QuickDetectionFragment.setIsUpdatedPreDetections(false);
        QuickDetectionFragment.setIsNeedFilterList(false);
        // A new presenter is made on every onCreate, re-creations included, and both branches
        // below attach it to the fragment.
        QuickPresenter presenter = new QuickPresenter(this);
        FragmentManager fragmentManager = getFragmentManager();
        QuickDetectionFragment fragment = null;
        // instanceof is false both for null and for a fragment of another type under the tag;
        // either way fragment stays null and a new one is made.
        if (fragmentManager.findFragmentByTag(FRAGMENT_TAG) instanceof QuickDetectionFragment) {
            fragment = (QuickDetectionFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        }
        if (fragment == null) {
            fragment = new QuickDetectionFragment();
            fragment.attachPresenter(presenter);
            // replace removes any fragment already in result_fragment and adds this one under
            // FRAGMENT_TAG, the tag the lookup above finds after a re-creation.
            fragmentManager.beginTransaction().replace(R.id.result_fragment, fragment, FRAGMENT_TAG).commit();
        } else {
            fragment.attachPresenter(presenter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar back arrow ends the page; true tells the framework the item was handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
