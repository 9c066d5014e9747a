package com.hihonor.detectrepair.detectionengine.detections.function.abroad;

import android.content.Context;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.detectrepair.detectionengine.detections.function.rootupdate.FaultTreeDetection;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use of the phone abroad, on the "Abroad" tree. Its code rules name a system property and the
 * values that make the rule hold: {"prop": name, "condition": "v1/v2"}; event rules read the
 * event history.
 */
public class AbroadDetection extends FaultTreeDetection {
    private static final String TAG = "AbroadDetection";

    private static final String TREE_TAG = "Abroad";

    private static final String INPUT_KEY = "abroad";

    private static final String FIELD_PROP_NAME = "prop";

    private static final String FIELD_CONDITION = "condition";

    private static final String SPLIT = "/";

    /**
     * Constructor.
     *
     * @param context context
     * @param detectFlag 0: self detection, others: operation detection
     * @param treeInstance the fault tree instance
     */
    public AbroadDetection(Context context, int detectFlag, FaultTreeInstance treeInstance) {
        super(context, detectFlag, TREE_TAG, INPUT_KEY, treeInstance);
        mModule = INPUT_KEY;
    }

    @Override
    protected void setInterfaceRuleValidator() {
        mInterfaceRuleValidator = this::checkSystemProperty;
    }

    private boolean checkSystemProperty(String jsonStrParams) {
        try {
            JSONObject json = new JSONObject(jsonStrParams);
            String value = SystemPropertiesEx.get(json.getString(FIELD_PROP_NAME), "");
            return Arrays.asList(json.getString(FIELD_CONDITION).split(SPLIT)).contains(value);
        } catch (JSONException e) {
            Log.e(TAG, "rule params error");
            return false;
        }
    }

    @Override
    protected void saveResult() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
        for (ResultItem item : mFoundAbnormalList) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, item);
        }
    }

    @Override
    public boolean isHasDbData() {
        return true;
    }
}
