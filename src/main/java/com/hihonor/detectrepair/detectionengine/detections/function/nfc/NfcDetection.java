package com.hihonor.detectrepair.detectionengine.detections.function.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;

/**
 * NFC detection: the device must have an NFC adapter; when asked, NFC must also be switched on.
 * A device without an adapter is saved as not available (-1) and reported as failed.
 */
public class NfcDetection {
    private static final String TAG = "NfcDetection";

    private Context mContext;

    private int mDetectFlag;

    private NfcAdapter mAdapter;

    private boolean mIsNeedEnabled = false;

    /**
     * Constructor
     *
     * @param context the context
     * @param detectFlag the detect flag
     */
    public NfcDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * Finds the NFC adapter.
     *
     * @param isNeedEnabled true if NFC must also be switched on to pass
     */
    public void initTestNFC(boolean isNeedEnabled) {
        mIsNeedEnabled = isNeedEnabled;
        mAdapter = NfcAdapter.getDefaultAdapter(mContext);
        Log.i(TAG, "nfc adapter exists: " + (mAdapter != null));
    }

    /**
     * Checks the adapter, saves the result and reports it to the listener.
     *
     * @param listener the listener told of the outcome
     */
    public void startTestNFC(TaskListenerInterface listener) {
        if (listener == null) {
            return;
        }
        listener.onTestBegin(Constants.NFC_NAME);
        int result;
        if (mAdapter == null) {
            Log.w(TAG, "nfc not supported");
            result = -1;
        } else if (mIsNeedEnabled && !mAdapter.isEnabled()) {
            Log.w(TAG, "nfc is not enabled");
            result = 1;
        } else {
            result = 0;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(Constants.NFC_NAME, result);
        listener.onTestComplete(result == 0);
    }

    /**
     * Releases the adapter.
     *
     * @param context the context
     */
    public void finishTestNFC(Context context) {
        mAdapter = null;
    }
}
