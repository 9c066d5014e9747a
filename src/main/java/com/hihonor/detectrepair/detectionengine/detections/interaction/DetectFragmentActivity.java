package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;

/**
 * Base of the manual detections whose page is a fragment; the fragment reports its final state
 * back through onFragmentResult.
 */
public abstract class DetectFragmentActivity extends DetectBaseActivity {
    private static final String KEY_DETECT_FLAG = "detctFlag";

    private CommonStyleBaseFragment mFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.dt_detect_fragment_activity);
        mFragment = getFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_DETECT_FLAG, mDetectFlag);
        mFragment.setArguments(arguments);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.detect_fragment_container, mFragment);
        transaction.commit();
    }

    /**
     * @return the fragment that runs the detection
     */
    protected abstract CommonStyleBaseFragment getFragment();

    /**
     * Reports the final state of the fragment to the caller
     *
     * @param state 2 pass, 3 fail, -1 cancel
     * @param isFinish whether the activity ends now
     */
    public void onFragmentResult(int state, boolean isFinish) {
        setResultForBack(state);
        if (isFinish && !isFinishing()) {
            finish();
        }
    }

    /**
     * The fragment tells how many items it detects
     *
     * @param count the number of items
     */
    public void onDetectItemCount(int count) {
        mRemainderCount = count;
        setTotalDetectSize(count);
    }

    @Override
    protected void doForceFailed() {
        if (mFragment != null) {
            mFragment.doForceFailed();
        }
    }
}
