package com.hihonor.detectrepair.commonlibrary.fat.model;

/**
 * One fault tree of a module: its top event and the ids that name it.
 */
public class FaultTree {
    private String mId;

    private String mType;

    private String mFaultId;

    private String mModule;

    private Event mIntermediateEvent;

    private boolean mIsResult;

    public FaultTree(String id, String type, String faultId, String module) {
        mId = id;
        mType = type;
        mFaultId = faultId;
        mModule = module;
    }

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public String getModule() {
        return mModule;
    }

    public Event getIntermediateEvent() {
        return mIntermediateEvent;
    }

    public void setIntermediateEvent(Event intermediateEvent) {
        mIntermediateEvent = intermediateEvent;
    }

    /**
     * Carries TRUE up through the gates; the tree result is the status of the top event.
     */
    public void check() {
        mIsResult = mIntermediateEvent != null && mIntermediateEvent.check();
    }

    public boolean isResult() {
        return mIsResult;
    }

    /**
     * Sets every event back to FALSE.
     */
    public void reset() {
        mIsResult = false;
        if (mIntermediateEvent != null) {
            mIntermediateEvent.reset();
        }
    }
}
