package com.hihonor.detectrepair.commonlibrary.saveresult;

import com.hihonor.detectrepair.commonlibrary.fat.DetectionResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A fault found by self detection with how it is handled: handle type (MajorTip, CustomerRepair,
 * AutoRepair, ManualRepair, MinorTip), handle action (JSON), "more" link and the string
 * resources its description and advice are shown with.
 */
public class SelfDetectResult extends DetectionResult {
    private static final long serialVersionUID = 1L;

    private final String mHandleType;

    private final String mHandleAction;

    private final String mClickMore;

    private int mFaultDes;

    private int mAdviseDes;

    /**
     * Constructor
     *
     * @param handleType the handle type
     * @param handleAction the handle action (JSON)
     * @param clickMore the "more" link
     * @param faultDescId the fault description id
     */
    public SelfDetectResult(String handleType, String handleAction, String clickMore, String faultDescId) {
        mHandleType = handleType;
        mHandleAction = handleAction;
        mClickMore = clickMore;
        setFaultDescriptionId(faultDescId);
    }

    /**
     * set what the detection found besides the fault id
     *
     * @param suggestionId the advice id
     * @param repairIds the repair ids
     * @param faultExtra the extra texts of the fault description
     * @param adviceExtra the extra texts of the advice
     */
    public void setSelfDetectResultData(String suggestionId, List<String> repairIds, List<String> faultExtra,
            List<String> adviceExtra) {
        setSuggestionId(suggestionId);
        setRepairId(repairIds);
        setFaultExtraData(faultExtra);
        setAdviceExtraData(adviceExtra);
    }

    public String getHandleType() {
        return mHandleType;
    }

    public String getHandleAction() {
        return mHandleAction;
    }

    public String getClickMore() {
        return mClickMore;
    }

    public int getFaultDes() {
        return mFaultDes;
    }

    public void setFaultDes(int faultDes) {
        mFaultDes = faultDes;
    }

    public int getAdviseDes() {
        return mAdviseDes;
    }

    public void setAdviseDes(int adviseDes) {
        mAdviseDes = adviseDes;
    }

    /**
     * The result as a JSON object: faultId, adviceId, repairIds, faultExtra, adviceExtra,
     * handleType, handleAction, clickMore.
     *
     * @return the JSON text
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("faultId", getFaultDescriptionId());
            json.put("adviceId", getSuggestionId());
            json.put("repairIds", toArray(getRepairId()));
            json.put("faultExtra", toArray(getFaultExtraData()));
            json.put("adviceExtra", toArray(getAdviceExtraData()));
            json.put("handleType", mHandleType);
            json.put("handleAction", mHandleAction);
            json.put("clickMore", mClickMore);
        } catch (JSONException e) {
            return "{}";
        }
        return json.toString();
    }

    private static JSONArray toArray(List<String> values) {
        return new JSONArray(values == null ? new ArrayList<>() : values);
    }
}
