package com.hihonor.detectrepair.detectionengine.detections.interaction.speaker;

/**
 * A fault id with its advice id, the advice may be null.
 */
public class FaultBean {
    private final String mFaultId;

    private final String mAdviceId;

    /**
     * @param faultId the fault id
     * @param adviceId the advice id, may be null
     */
    public FaultBean(String faultId, String adviceId) {
        mFaultId = faultId;
        mAdviceId = adviceId;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public String getAdviceId() {
        return mAdviceId;
    }
}
