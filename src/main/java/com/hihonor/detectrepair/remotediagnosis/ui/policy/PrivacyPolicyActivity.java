package com.hihonor.detectrepair.remotediagnosis.ui.policy;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.detectrepair.commonbase.utils.PhoneInfoUtils;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseActivity;

/**
 * The privacy policy page (action RemoteParams.PRIVACY_POLICY_ACTION): lists the sections that
 * PolicyContorl loads from its asset. While it is in front the terms flag is set, so a remote
 * diagnosis start broadcast is dropped as it is for the other privacy screens.
 */
public class PrivacyPolicyActivity extends BaseActivity {
    private static final String TAG = "PrivacyPolicyActivity";

    private PolicyContorl mContorl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContorl = new PolicyContorl(this);
        mContorl.setSystemBar(getWindow());
        RecyclerView policyList = new RecyclerView(this);
        policyList.setLayoutManager(new LinearLayoutManager(this));
        policyList.setAdapter(new PrivacyPolicyAdapter(mContorl.getTextViews(), this, mContorl.hadOpenSeeMore(),
            mContorl));
        setContentView(policyList);
        Log.i(TAG, "policy sections: " + mContorl.getTextViews().size());
    }

    @Override
    protected void onResume() {
        super.onResume();
        PhoneInfoUtils.setTermsStatus(true);
    }

    @Override
    protected void onPause() {
        PhoneInfoUtils.setTermsStatus(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mContorl.setEnableStatusBarStatus();
        super.onDestroy();
    }
}
