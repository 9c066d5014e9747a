package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.DetectFragmentActivity;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;

/**
 * Base of the manual detections run in a fragment over one or more items. The user answers each
 * item on the DetectView (0 normal, 1 no voice, 2 low voice, 3 noise); the answer is saved by
 * saveDdtResultSaver, which calls onDetectFinish to go on with the next item or end the run.
 * States: 1 detecting, 2 pass, 3 fail, -1 cancel.
 */
public abstract class CommonStyleBaseFragment extends Fragment {
    private static final String TAG = "CommonStyleBaseFragment";

    private static final String KEY_DETECT_FLAG = "detctFlag";

    private static final int FORCE_FAIL = 4;

    protected Context mContext;

    protected int mDetectFlag;

    protected int mRemainderCount;

    protected int mCurrentResult = -1;

    protected String mFaultCode;

    private String mModule;

    private boolean mIsShowResult = true;

    private boolean mIsAnyFail = false;

    private boolean mIsFinished = false;

    private TextView mResultView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mDetectFlag = arguments.getInt(KEY_DETECT_FLAG, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dt_common_style_fragment, container, false);
        mResultView = root.findViewById(R.id.detect_result_text);
        DetectView detectView = getDetectView();
        detectView.setOnAnswerListener(this::onAnswer);
        ((ViewGroup) root.findViewById(R.id.detect_view_container)).addView(detectView);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDdtResultSaver();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void onAnswer(int answer) {
        if (mIsFinished) {
            return;
        }
        stopDetect();
        mCurrentResult = answer;
        saveDdtResultSaver();
    }

    /**
     * Forces the current item to fail
     */
    public void doForceFailed() {
        if (mIsFinished) {
            return;
        }
        stopDetect();
        mCurrentResult = FORCE_FAIL;
        saveDdtResultSaver();
    }

    /**
     * @return the view the user answers on
     */
    protected abstract DetectView getDetectView();

    /**
     * @return the number of items to detect, 0 when the detection can not run
     */
    protected abstract int getDetectItemList();

    /**
     * Starts the current item
     */
    protected abstract void startDetect();

    /**
     * Stops the current item
     */
    protected abstract void stopDetect();

    /**
     * Saves the answer of the current item held in mCurrentResult, then calls onDetectFinish
     */
    protected abstract void saveDdtResultSaver();

    /**
     * Prepares the result saver, once at the start
     */
    protected abstract void initDdtResultSaver();

    /**
     * Counts the items and starts the first one
     */
    protected void initData() {
        mRemainderCount = getDetectItemList();
        Activity activity = getActivity();
        if (activity instanceof DetectFragmentActivity) {
            ((DetectFragmentActivity) activity).onDetectItemCount(mRemainderCount);
        }
        if (mIsFinished) {
            return;
        }
        if (mRemainderCount > 0) {
            setState(1);
        } else {
            finishDetect(3);
        }
    }

    /**
     * Called on state 1, before startDetect
     */
    protected void onDetectDoing() {
        Log.i(TAG, "detect " + mModule + ", remain " + mRemainderCount);
    }

    /**
     * Goes on with the next item, or ends the run when none is left
     */
    protected void onDetectFinish() {
        if (mCurrentResult != 0) {
            mIsAnyFail = true;
        }
        if (mDetectFlag != 0) {
            mRemainderCount--;
            if (mRemainderCount > 0) {
                setState(1);
                return;
            }
        }
        finishDetect(mIsAnyFail ? 3 : 2);
    }

    /**
     * @param state 1 detecting, 2 pass, 3 fail, -1 cancel
     */
    protected void setState(int state) {
        Log.i(TAG, "setState " + state);
        switch (state) {
            case 1:
                onDetectDoing();
                startDetect();
                break;
            case 2:
            case 3:
            case -1:
                finishDetect(state);
                break;
            default:
                break;
        }
    }

    private void finishDetect(int state) {
        if (mIsFinished) {
            return;
        }
        mIsFinished = true;
        stopDetect();
        boolean isShowResult = mIsShowResult && mDetectFlag == 0 && state != -1 && mResultView != null;
        if (isShowResult) {
            mResultView.setText(state == 2 ? R.string.dt_mmi_detect_pass : R.string.dt_mmi_detect_fail);
            mResultView.setVisibility(View.VISIBLE);
            View container = getView() == null ? null : getView().findViewById(R.id.detect_view_container);
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        }
        Activity activity = getActivity();
        if (activity instanceof DetectFragmentActivity) {
            ((DetectFragmentActivity) activity).onFragmentResult(state, !isShowResult);
        }
    }

    /**
     * @param module the module the results are saved under
     */
    protected void setModule(String module) {
        mModule = module;
    }

    /**
     * @param isShowResult whether a self test shows its result page at the end
     */
    protected void setIsShowResult(boolean isShowResult) {
        mIsShowResult = isShowResult;
    }

    /**
     * @return whether the run is started by DDT
     */
    protected boolean isSideDetect() {
        return mDetectFlag == 2;
    }
}
