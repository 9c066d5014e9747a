package com.hihonor.detectrepair.ui.adapter;

import com.hihonor.detectrepair.commonlibrary.saveresult.SelfDetectResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the fault list: a self detection result with its view type, its repair state
 * ("optimized_no" / "optimized_yes") and, for the first customer repair row, the faults that need
 * a repair by the service.
 */
public class CheckResultItem extends SelfDetectResult {
    private static final long serialVersionUID = 1L;

    private String mHandleType;

    private String mHandleAction;

    private String mClickMore;

    private int mType;

    private String mState;

    private List<CheckResultItem> mNeedRepairFaults = new ArrayList<>();

    /**
     * Constructor
     */
    public CheckResultItem() {
        super(null, null, null, null);
    }

    @Override
    public String getHandleType() {
        return mHandleType;
    }

    public void setHandleType(String handleType) {
        mHandleType = handleType;
    }

    @Override
    public String getHandleAction() {
        return mHandleAction;
    }

    public void setHandleAction(String handleAction) {
        mHandleAction = handleAction;
    }

    @Override
    public String getClickMore() {
        return mClickMore;
    }

    public void setClickMore(String clickMore) {
        mClickMore = clickMore;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public List<CheckResultItem> getNeedRepairFaults() {
        return mNeedRepairFaults;
    }
}
