package com.hihonor.detectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * What one tree run found: the tree id, its result and the TRUE basic events.
 */
public class FaultTreeHistory {
    private String mFaultTreeId;

    private boolean mIsResult;

    private List<Event> mFaultEvent;

    public void setFaultTreeId(String faultTreeId) {
        mFaultTreeId = faultTreeId;
    }

    public boolean isResult() {
        return mIsResult;
    }

    public void setResult(boolean isResult) {
        mIsResult = isResult;
    }

    public void setFaultEvent(List<Event> faultEvent) {
        mFaultEvent = faultEvent;
    }
}
