package com.hihonor.detectrepair.detectionengine.detections.function.lcd;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.detectrepair.detectionengine.detections.function.rootupdate.FaultTreeDetection;

/**
 * Screen damage after a drop, judged by the "LCD" fault tree over the device's event records. No
 * validator is assigned, so the tree's event rules decide.
 */
public class LcdDropDetection extends FaultTreeDetection {
    private static final String INPUT_KEY = "lcdDrop";

    private static final String TREE_TAG = "LCD";

    private static final String TAG = "LcdDropDetection";

    /**
     * Constructor
     *
     * @param context the context
     * @param detectFlag the detect flag
     * @param treeInstance the fault tree instance
     */
    public LcdDropDetection(Context context, int detectFlag, FaultTreeInstance treeInstance) {
        super(context, detectFlag, TREE_TAG, INPUT_KEY, treeInstance);
        mModule = INPUT_KEY;
    }

    /**
     * Runs the tree.
     *
     * @return 0 pass, 1 fault, -1 the tree could not run
     */
    public int startCheck() {
        startDetection();
        return getResult();
    }

    @Override
    protected void setInterfaceRuleValidator() {
    }

    @Override
    protected void saveResult() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
        for (ResultItem bean : mFoundAbnormalList) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, bean);
        }
    }
}
