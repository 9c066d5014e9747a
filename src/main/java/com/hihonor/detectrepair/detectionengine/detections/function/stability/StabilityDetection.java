package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.faulttree.Event;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.detectrepair.detectionengine.detections.function.rootupdate.FaultTreeDetection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * System stability (crashes, restarts, freezes) on the "Stability" tree. Its code rules count
 * events of the history: {"Eventid": id, "Param": subject or "", "Day": days, "Times": n} holds
 * when at least n events of that id and subject (see FaultTimesList) occurred in the last days.
 */
public class StabilityDetection extends FaultTreeDetection {
    private static final String TAG = "StabilityDetection";

    private static final String TREE_TAG = "Stability";

    private static final String INPUT_KEY = "stability";

    private static final String KEY_EVENT_ID = "Eventid";

    private static final String KEY_PARAM = "Param";

    private static final String KEY_DAY = "Day";

    private static final String KEY_TIMES = "Times";

    private static final int DEFAULT_DAYS = 30;

    private static final int DEFAULT_TIMES = 1;

    /**
     * Constructor.
     *
     * @param context context
     * @param detectFlag 0: self detection, others: operation detection
     * @param treeInstance the fault tree instance
     */
    public StabilityDetection(Context context, int detectFlag, FaultTreeInstance treeInstance) {
        super(context, detectFlag, TREE_TAG, INPUT_KEY, treeInstance);
        mModule = INPUT_KEY;
    }

    @Override
    protected void setInterfaceRuleValidator() {
        mInterfaceRuleValidator = this::isEventTimesReached;
    }

    private boolean isEventTimesReached(String jsonStrParams) {
        try {
            JSONObject json = new JSONObject(jsonStrParams);
            int eventId = json.getInt(KEY_EVENT_ID);
            String param = json.optString(KEY_PARAM);
            int times = 0;
            for (Event event : ObtainEvent.getEventListAll(mContext, eventId, json.optInt(KEY_DAY, DEFAULT_DAYS))) {
                if (param.isEmpty() || FaultTimesList.isQueryStabilityEventOk(eventId, param, event.getParam())) {
                    times++;
                }
            }
            return times >= json.optInt(KEY_TIMES, DEFAULT_TIMES);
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

    /**
     * get the result
     *
     * @return 0 stable, 1 faults found, -1 not detected
     */
    public int getStatusDetection() {
        return mResult;
    }
}
