/*
 * Runs the system-update fault tree through the base flow and saves the outcome under the upgrade
 * module, recording mResult as the test result and adding every abnormal item as a fault item
 * without separate advice.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.rootupdate;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.ResultItem;

public class UpdateDetection extends FaultTreeDetection {
    private static final String INPUT_KEY = "upgrade";

    private static final String TREE_TAG = "App-SystemUpdate";

    private static final String TAG = "UpdateDetection";

    public UpdateDetection(Context context, int detectFlag, FaultTreeInstance treeInstance) {
        super(context, detectFlag, TREE_TAG, INPUT_KEY, treeInstance);
        mModule = INPUT_KEY;
    }

    /**
     * Assigns no validator, so the base flow hands this class's mInterfaceRuleValidator, null
     * unless set elsewhere, to the tree instance.
     */
    @Override
    protected void setInterfaceRuleValidator() {
    }

    @Override
    protected void saveResult() {
        // mResult is saved as it stands, so the -1 of a run that could not proceed is recorded as
        // well.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
        for (ResultItem bean : mFoundAbnormalList) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, bean);
        }
    }
}
