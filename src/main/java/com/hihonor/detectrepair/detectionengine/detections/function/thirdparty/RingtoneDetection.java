/*
 * Runs four setting checks in a fixed order, then adds the findings of the fault tree. Every
 * finding goes into mFoundAbnormalList as an AppResult, and nothing is saved until finishTest
 * turns the list into saved fault items and the item result. Call initRingtoneDetection first,
 * because it is the only place the list is cleared: running startRingtoneDetection twice without
 * it saves every finding twice. getStatusDetection reflects the last finishTest call, and is 0
 * before it.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.hihonor.android.provider.SettingsEx;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.detectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.detectrepair.detectionengine.utils.AppMsgReceiveUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Why the phone may not ring on calls: ringer muted or on vibrate, ring volume 0, no ringtone set,
 * do-not-disturb on; and the findings of the "Ringtone" fault tree. Built like AppMsgDetection:
 * startRingtoneDetection checks and reports to the listener, finishTest saves.
 */
public class RingtoneDetection {
    private static final String TAG = "RingtoneDetection";

    private static final String MODULE = "Ringtone";

    private static final String TREE_TAG = "Ringtone";

    private static final String FAULT_ID_RING_VOLUME_ZERO = "847001012";

    private static final String ADVICE_ID_RING_VOLUME_ZERO = "547001012";

    private static final String FAULT_ID_ZEN_MODE = "847001013";

    private static final String ADVICE_ID_ZEN_MODE = "547001013";

    private static final String FAULT_ID_RINGER_SILENT = "847001070";

    private static final String ADVICE_ID_RINGER_SILENT = "547001070";

    private static final String FAULT_ID_NO_RINGTONE = "847001071";

    private static final String ADVICE_ID_NO_RINGTONE = "547001071";

    private static final String REPAIR_SETTING_SOUND = "REPAIR_SETTING_SOUND";

    private static final String REPAIR_SETTING_NOT_DISTURB = "REPAIR_SETTING_NOT_DISTURB";

    private static final int LEVEL_NORMAL = 1;

    private static final int LEVEL_INFO = 3;

    private static final int RESULT_OK = 0;

    private static final int RESULT_FAULT = 1;

    private Context mContext;

    private int mDetectFlag;

    private FaultTreeInstance mFtInstance;

    private TaskListenerInterface mListener;

    /**
     * Set only by finishTest. Only LEVEL_NORMAL findings make it 1; LEVEL_INFO findings are saved
     * but leave it at 0.
     */
    private int mResult = RESULT_OK;

    private List<AppResult> mFoundAbnormalList = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param context context
     * @param detectFlag 0: self detection, others: operation detection
     * @param faultTree the fault tree instance
     */
    public RingtoneDetection(Context context, int detectFlag, FaultTreeInstance faultTree) {
        mContext = context;
        mDetectFlag = detectFlag;
        mFtInstance = faultTree;
    }

    /**
     * Set the listener that hears the end of the checks.
     *
     * @param listener the listener
     */
    public void initRingtoneDetection(TaskListenerInterface listener) {
        mListener = listener;
        mFoundAbnormalList.clear();
    }

    /**
     * Run the checks and tell the listener.
     */
    public void startRingtoneDetection() {
        AudioManager audioManager = mContext.getSystemService(AudioManager.class);
        // The two checks are exclusive. When the ringer is silent or on vibrate, the volume check
        // is skipped, so at most one of the two findings is added. If there is no AudioManager,
        // the ringer check is skipped and the volume check runs.
        if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            addAbnormal(FAULT_ID_RINGER_SILENT, ADVICE_ID_RINGER_SILENT, LEVEL_NORMAL, REPAIR_SETTING_SOUND);
        } else if (AppMsgReceiveUtil.isRingtongSizeIsZero(mContext)) {
            addAbnormal(FAULT_ID_RING_VOLUME_ZERO, ADVICE_ID_RING_VOLUME_ZERO, LEVEL_NORMAL, REPAIR_SETTING_SOUND);
        }
        // Android returns null here when the ringtone is set to silent or none. This finding has
        // no repair id, so it gets no repair advice.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE);
        if (ringtone == null) {
            addAbnormal(FAULT_ID_NO_RINGTONE, ADVICE_ID_NO_RINGTONE, LEVEL_NORMAL, null);
        }
        // A missing zen setting reads as off, so it adds no finding. Any value other than off
        // counts, and it is reported only at LEVEL_INFO.
        int zenMode = Settings.Global.getInt(mContext.getContentResolver(), SettingsEx.Global.getZen_Mode(),
            SettingsEx.Global.getZenModeOff());
        if (zenMode != SettingsEx.Global.getZenModeOff()) {
            addAbnormal(FAULT_ID_ZEN_MODE, ADVICE_ID_ZEN_MODE, LEVEL_INFO, REPAIR_SETTING_NOT_DISTURB);
        }
        // Tree findings are added after the setting checks. The listener always hears success,
        // because the outcome is decided later in finishTest.
        checkFaultTree();
        if (mListener != null) {
            mListener.onTestComplete(true);
        }
    }

    private void addAbnormal(String faultId, String adviceId, int level, String repairId) {
        AppResult result = new AppResult(faultId, adviceId, level);
        // With a null repairId the repair id stays unset, and finishTest adds no repair advice for
        // it.
        if (repairId != null) {
            result.setRepairId(repairId);
        }
        mFoundAbnormalList.add(result);
    }

    private void checkFaultTree() {
        if (mFtInstance == null) {
            return;
        }
        // The tree is evaluated with no interface rule validator set on the instance.
        mFtInstance.setInterfaceRuleValidator(null);
        IncludeTreeInfoResult treeResult = mFtInstance.getNormalDetectionResult(TREE_TAG);
        // The tree details are saved under MODULE before the results are looked at, so they are
        // stored even when there are no tree findings.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultTreeDetails(MODULE,
            treeResult.getFaultTrees());
        List<DetectionNormalResult> results = treeResult.getDetectionNormalResults();
        if (NullUtil.isNull(results)) {
            return;
        }
        for (DetectionNormalResult result : results) {
            List<String> suggestions = result.getSuggestionIds();
            List<String> repairs = result.getRepairIds();
            // Each tree result becomes a LEVEL_NORMAL finding and so makes the item fail. Only the
            // first suggestion id and the first repair id are used. With no suggestions the advice
            // id is an empty string, and with no repairs no repair advice is added.
            addAbnormal(result.getDefaultId(), NullUtil.isNull(suggestions) ? "" : suggestions.get(0), LEVEL_NORMAL,
                NullUtil.isNull(repairs) ? null : repairs.get(0));
        }
    }

    /**
     * Save the findings and the result of the item.
     */
    public void finishTest() {
        // Starts again from OK so that a repeated call works the result out afresh. For example,
        // ringer on vibrate plus do-not-disturb gives two saved items, one at level 1 and one at
        // level 3, and a result of 1. Do-not-disturb alone gives one item and a result of 0.
        mResult = RESULT_OK;
        for (AppResult abnormal : mFoundAbnormalList) {
            if (abnormal.getLevel() == LEVEL_NORMAL) {
                mResult = RESULT_FAULT;
            }
            ResultItem item = new ResultItem(abnormal.getFaultId());
            item.setAdviceId(abnormal.getAdviceId());
            item.setLevel(abnormal.getLevel());
            if (!NullUtil.isNull(abnormal.getRepairId())) {
                // The repair advice is added with an empty second argument.
                item.addRepairAdvice(abnormal.getRepairId(), "");
            }
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(MODULE, item);
        }
        Log.d(TAG, "findings: " + mFoundAbnormalList.size());
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(MODULE, mResult);
    }

    /**
     * get the result
     *
     * @return 1 fault, 0 normal
     */
    public int getStatusDetection() {
        return mResult;
    }
}
