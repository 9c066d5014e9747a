/*
 * Checks two keyboard settings and reports them to the detection result saver under the module
 * name InputMethod. initInputMethodDetection must be called first, since it sets the listener that
 * onDetectDone calls and clears results from any earlier run. startInputMethodDetection then runs
 * both checks, collecting a ResultItem for each finding in mResultList, and signals completion.
 * finishDetect later writes the collected items, one extra summary item and a result of 0 to the
 * saver selected by the detect flag.
 */
package com.hihonor.detectrepair.detectionengine.detections.function;

import android.content.Context;
import android.provider.Settings;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.RepairItem;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * main
 */
public class InputMethodDetection {
    /**
     * TAG
     */
    private static final String TAG = "InputMethodDetection";

    /**
     * Default for the region property read, so an unset region takes the non-China branch.
     */
    private static final String EMPTY = "";

    private static final String PROP_LOCALE_REGION = "ro.product.locale.region";

    private static final String SECURE_DB_SWITHER = "secure_keyboard";

    private static final String LOCALE_CHINA = "CN";

    private static final int INIT_SIZE = 4;

    private Context mContext;

    private TaskListenerInterface mListener;

    /**
     * Findings from the latest run; cleared by initInputMethodDetection and read by saveResult.
     */
    private List<ResultItem> mResultList = new ArrayList<>(INIT_SIZE);

    private int mDetectFlag;

    /**
     * Values of the secure keyboard setting; an absent setting reads as SECURE_IME_ON, so only an
     * explicit 0 produces a finding.
     */
    private static final int SECURE_IME_OFF = 0;

    private static final int SECURE_IME_ON = 1;

    /**
     * Component names compared against the current default input method; which one applies depends
     * on the region property.
     */
    private static final String DEFAULT_IME_CHINA =
            "com.baidu.input_hihonor/com.baidu.input_honor.ImeService";

    private static final String DEFAULT_IME_OVERSEA =
            "com.touchtype.swiftkey/com.touchtype.KeyboardService";

    /**
     * main constructor
     *
     * @param context    Context
     * @param detectFlag detect flag
     */
    public InputMethodDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * Initialize input method detection
     *
     * @param listener register listener
     */
    public void initInputMethodDetection(TaskListenerInterface listener) {
        mListener = listener;
        mResultList.clear();
    }

    /**
     * Start test
     */
    public void startInputMethodDetection() {
        checkSecureInputMethod();
        checkDefaultInputMethod();
        onDetectDone();
    }

    private void checkSecureInputMethod() {
        int secureMode =
                Settings.Secure.getInt(mContext.getContentResolver(), SECURE_DB_SWITHER,
                        SECURE_IME_ON);
        if (secureMode == SECURE_IME_OFF) {
            Log.i(TAG, "secure input method is off");

            // Level 3 finding carrying an advice ID and one repair item for turning the secure
            // keyboard back on.
            ResultItem resultItem = new ResultItem("847001055");
            resultItem.setAdviceId("547001055");
            resultItem.setLevel(3);
            RepairItem repairItem =
                    new RepairItem("REPAIR_SETTINGS_OPEN_SECURE_KEYBOARD");
            resultItem.addRepairItem(repairItem);

            mResultList.add(resultItem);
        }
    }

    private void checkDefaultInputMethod() {
        String prop = SystemPropertiesEx.get(PROP_LOCALE_REGION, EMPTY);
        String defaultIme;
        // Region CN selects the China default; any other value, including the empty default,
        // selects the overseas one.
        if (LOCALE_CHINA.equals(prop)) {
            defaultIme = DEFAULT_IME_CHINA;
        } else {
            defaultIme = DEFAULT_IME_OVERSEA;
        }
        String currentIme =
                Settings.Secure.getString(mContext.getContentResolver(),
                        Settings.Secure.DEFAULT_INPUT_METHOD);
        // The comparison ignores case; a null current setting never equals the expected name, so
        // it is reported as not default.
        if (!defaultIme.equalsIgnoreCase(currentIme)) {
            Log.i(TAG, "input method is not default");

            ResultItem resultItem = new ResultItem("847001056");
            resultItem.setAdviceId("547001056");
            resultItem.setLevel(3);
            RepairItem repairItem =
                    new RepairItem("REPAIR_MANUAL_SET_DEFAULT_INPUTMETHOD");
            resultItem.addRepairItem(repairItem);

            mResultList.add(resultItem);
        }
    }

    private void onDetectDone() {
        // Reports success to the listener whether or not findings were recorded.
        mListener.onTestComplete(true);
    }

    /**
     * 保存检测结果
     */
    public void finishDetect() {
        saveResult();
    }

    private void saveResult() {
        // Each finding is saved as its own fault item before the summary item.
        for (ResultItem resultItem : mResultList) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultItem("InputMethod", resultItem);
        }
        ResultItem resultItem;
        // Summary item: one ID pair when no finding was recorded, another when at least one was;
        // both get level 3 and the same two repair items.
        if (mResultList.isEmpty()) {
            resultItem = new ResultItem("847001058");
            resultItem.setAdviceId("547001058");
        } else {
            resultItem = new ResultItem("847001059");
            resultItem.setAdviceId("547001059");
        }
        resultItem.setLevel(3);
        RepairItem clearCacheRepairItem =
                new RepairItem("REPAIR_SETTINGS_INPUTMETHOD_CLERA_CACHE");
        resultItem.addRepairItem(clearCacheRepairItem);
        RepairItem clearDataRepairItem =
                new RepairItem("REPAIR_SETTINGS_INPUTMETHOD_CLERA_DATA");
        resultItem.addRepairItem(clearDataRepairItem);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultItem("InputMethod", resultItem);

        // The test item result is always 0, regardless of findings.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("InputMethod", 0);
    }
}
