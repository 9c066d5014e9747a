package com.hihonor.detectrepair.detectionengine.detections.function.thirdparty;

import java.util.ArrayList;
import java.util.List;

/**
 * A finding of an app check: fault id, advice id, level, optional repair id, and the values filled
 * into the fault and advice texts.
 */
public class AppResult {
    private String mFaultId;

    private String mAdviceId;

    private int mLevel;

    private String mRepairId;

    private List<String> mFaultExtras = new ArrayList<>(10);

    private List<String> mAdviceExtras = new ArrayList<>(10);

    /**
     * Constructor.
     *
     * @param faultId the fault id
     * @param adviceId the advice id
     * @param level 1 fault, 3 information
     */
    public AppResult(String faultId, String adviceId, int level) {
        mFaultId = faultId;
        mAdviceId = adviceId;
        mLevel = level;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public String getAdviceId() {
        return mAdviceId;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getRepairId() {
        return mRepairId;
    }

    public void setRepairId(String repairId) {
        mRepairId = repairId;
    }

    public List<String> getFaultExtras() {
        return mFaultExtras;
    }

    public List<String> getAdviceExtras() {
        return mAdviceExtras;
    }

    public void addFaultExtra(String extra) {
        mFaultExtras.add(extra);
    }

    public void addAdviceExtra(String extra) {
        mAdviceExtras.add(extra);
    }

    public void addAdviceList(List<String> extras) {
        mAdviceExtras.addAll(extras);
    }
}
