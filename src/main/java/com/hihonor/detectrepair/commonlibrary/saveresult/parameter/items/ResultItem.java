package com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One fault found by a detection: fault id, advice id, level, extras and repair actions.
 */
public class ResultItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mFaultId;

    private String mAdviceId;

    private int mLevel;

    private List<String> mFaultExtraParas = new ArrayList<>();

    private Map<String, List<String>> mAdviceExtras = new LinkedHashMap<>();

    private List<RepairItem> mRepairItems = new ArrayList<>();

    private List<RepairItem> mRepairResults = new ArrayList<>();

    /**
     * Constructor
     *
     * @param faultId the fault id
     */
    public ResultItem(String faultId) {
        mFaultId = faultId;
    }

    /**
     * Constructor
     *
     * @param faultId the fault id
     * @param faultExtras the extra texts of the fault description
     */
    public ResultItem(String faultId, List<String> faultExtras) {
        mFaultId = faultId;
        setFaultExtraParas(faultExtras);
    }

    public String getFaultItemId() {
        return mFaultId;
    }

    public void setAdviceId(String adviceId) {
        mAdviceId = adviceId;
    }

    public String getAdviceIdStr() {
        return mAdviceId;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * set the extra texts of the fault description
     *
     * @param faultExtras the texts, null for none
     */
    public void setFaultExtraParas(List<String> faultExtras) {
        mFaultExtraParas = faultExtras == null ? new ArrayList<>() : new ArrayList<>(faultExtras);
    }

    public List<String> getFaultExtraParas() {
        return mFaultExtraParas;
    }

    /**
     * add the extra texts of an advice
     *
     * @param adviceId the advice id
     * @param extras the texts
     */
    public void addAdviceExtra(String adviceId, List<String> extras) {
        mAdviceExtras.put(adviceId, extras == null ? new ArrayList<>() : new ArrayList<>(extras));
    }

    public Map<String, List<String>> getAdviceExtras() {
        return mAdviceExtras;
    }

    /**
     * add a repair action
     *
     * @param repairId the repair id
     * @param extra the extra text
     */
    public void addRepairAdvice(String repairId, String extra) {
        mRepairItems.add(new RepairItem(repairId, extra));
    }

    /**
     * add a repair action
     *
     * @param item the repair action
     */
    public void addRepairItem(RepairItem item) {
        if (item != null) {
            mRepairItems.add(item);
        }
    }

    public List<RepairItem> getRepairItems() {
        return mRepairItems;
    }

    /**
     * add the result of a repair already done
     *
     * @param repairId the repair id
     * @param extra the extra text
     */
    public void addRepairResult(String repairId, String extra) {
        mRepairResults.add(new RepairItem(repairId, extra));
    }

    public List<RepairItem> getRepairResults() {
        return mRepairResults;
    }
}
