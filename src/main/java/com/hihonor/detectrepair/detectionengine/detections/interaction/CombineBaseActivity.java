package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.Collections;

/**
 * Base of the manual detections run by a state machine: 0 ready, 1 detecting, 2 pass, 3 fail,
 * -1 cancel or not supported, -2 forced fail. A final state is saved through saveDdtResultSaver
 * and reported to the caller through setResultForBack.
 */
public abstract class CombineBaseActivity extends DetectBaseActivity {
    private static final String TAG = "CombineBaseActivity";

    private static final String FOLD_SCREEN_EXTRA = "display_mode:";

    protected int mState = 0;

    protected int mCurrentResult = -1;

    protected String mFaultCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        initView();
        initDdtResultSaver();
        int detectSize = getDetectItemList();
        mRemainderCount = detectSize;
        setTotalDetectSize(detectSize);
        if (detectSize <= 0) {
            onInitDetectError();
            return;
        }
        setState(0);
    }

    /**
     * Moves the detection to a state
     *
     * @param state 0 ready, 1 detecting, 2 pass, 3 fail, -1 cancel, -2 forced fail
     */
    protected void setState(int state) {
        Log.i(TAG, "setState " + mState + " -> " + state);
        mState = state;
        switch (state) {
            case 0:
                onDetectReady();
                if (isStartImmediately() && mState == 0) {
                    setState(1);
                }
                break;
            case 1:
                onDetectDoing();
                startDetect();
                break;
            case 2:
            case 3:
            case -1:
            case -2:
                onDetectFinish(state);
                break;
            default:
                Log.i(TAG, "unknown state " + state);
                break;
        }
    }

    private void onDetectFinish(int state) {
        stopDetect();
        saveDdtResultSaver();
        // A forced fail is reported like a fail.
        int reportState = state == -2 ? 3 : state;
        setResultForBack(reportState);
        if (reportState == -1 || isFinishing()) {
            return;
        }
        if (isTestFromSelf() && !isQuickIntelligentDetection()) {
            onShowResult(reportState);
        } else {
            finish();
        }
    }

    /**
     * Ends a self test with its result, which the caller shows; pages that show the result
     * themselves override this
     *
     * @param state 2 pass or 3 fail
     */
    protected void onShowResult(int state) {
        Log.i(TAG, "result " + state);
        finish();
    }

    /**
     * Sets the content of the page
     */
    protected abstract void initView();

    /**
     * Starts the detection
     */
    protected abstract void startDetect();

    /**
     * Stops the detection
     */
    protected abstract void stopDetect();

    /**
     * Prepares the result saver, once at the start
     */
    protected abstract void initDdtResultSaver();

    /**
     * Saves the result of the final state held in mState
     */
    protected abstract void saveDdtResultSaver();

    /**
     * @return the number of items to detect
     */
    protected int getDetectItemList() {
        return 1;
    }

    /**
     * Called on state 0
     */
    protected void onDetectReady() {
    }

    /**
     * Called on state 1, before startDetect
     */
    protected void onDetectDoing() {
    }

    /**
     * @return whether the detection starts right after the ready state
     */
    protected boolean isStartImmediately() {
        return true;
    }

    @Override
    protected void doForceFailed() {
        setState(-2);
    }

    /**
     * Adds a fault, with its advice when given, to the saver of this run. On foldables the
     * display mode the fault was seen on is kept with the advice.
     *
     * @param module the module
     * @param faultId the fault id
     * @param adviceId the advice id, may be null
     * @param result the level of the fault
     */
    protected void setFoldFaultAndAdvice(String module, String faultId, String adviceId, int result) {
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        if (adviceId == null) {
            saver.addFaultId(module, faultId, result);
        } else if (HwFoldScreenManagerEx.isFoldable() && mCurrentScreen != -1) {
            saver.addFaultAdviceExtra(module, faultId, adviceId,
                    Collections.singletonList(FOLD_SCREEN_EXTRA + mCurrentScreen), result);
        } else {
            saver.addFaultAdvice(module, faultId, adviceId, result);
        }
    }

    /**
     * Keeps back, home and search from closing the dialog in a DDT run
     *
     * @param dialog the dialog
     */
    protected void interceptDialogKeyEvent(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> isTestFromDdt()
                && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_SEARCH));
    }

    /**
     * The remote caller writes the result file once all its items are done, from the saver this
     * run has filled.
     */
    protected void saveXmlResult() {
        Log.i(TAG, "result kept in the remote saver");
    }
}
