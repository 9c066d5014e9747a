/*
 * Tests NFC and maps the boolean outcome to a result record. asyncPerformDetection creates a new
 * NfcDetection, initialises it with false, and starts it with this task as its argument.
 * formDetectionRecord gives status 2 on true. On false it gives status 3 plus a formatted failure
 * line and a remarks line. finishTest passes the context to finishTestNFC on the detection, if one
 * was created.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.nfc.NfcDetection;

import java.util.Locale;

/**
 * This class is NfcDetection
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class NfcDetectionTask extends AsyncDetectionTask {
    private boolean mResult = false;

    private NfcDetection mDetection;

    /**
     * constructor
     *
     * @param context context
     * @param taskId taskId
     * @param detectFlag detectFlag
     */
    public NfcDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        mResult = false;
        mDetection = new NfcDetection(mContext, mDetectFlag);
        // The detection is initialised before it is started, and the same instance is kept for
        // finishTest.
        mDetection.initTestNFC(false);
        mDetection.startTestNFC(this);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean result) {
        Log.i("NfcDetectionTask", "nfc testResult: " + result);
        ResultRecord nfcResult = new ResultRecord(getTaskId());
        if (result) {
            nfcResult.setStatus(2);
            mResult = true;
        } else {
            nfcResult.setStatus(3);
            mResult = false;
            // The strings are looked up only on failure. The failure text is formatted with
            // Locale.ENGLISH and the argument 1.
            String dtRemarks = mContext.getString(R.string.dt_remarks);
            String dtAutoFailNfcNotSupport = mContext.getString(R.string.dt_auto_fail_nfc_not_support);
            nfcResult.addItem(String.format(Locale.ENGLISH,
                    dtAutoFailNfcNotSupport, 1),
                    2);
            nfcResult.addItem(dtRemarks, 3);
        }
        return nfcResult;
    }

    @Override
    protected void finishTest() {
        // Guards against finishTest being called when asyncPerformDetection never created a
        // detection.
        if (mDetection != null) {
            mDetection.finishTestNFC(mContext);
        }
    }
}
