package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.os.Bundle;

/**
 * The result of one detect item: whether its case passed, and the details the case reported
 * (for example "ps_signal_strength_check" or "imei_nv_check").
 */
public class DetectResult {
    private DetectItem mItem;

    private final Bundle mDetailResult = new Bundle();

    private boolean mIsPass = false;

    private boolean mIsTimeout = false;

    /**
     * A result of no item, for a case used on its own.
     */
    public DetectResult() {
    }

    /**
     * A result of an item.
     *
     * @param item the item
     */
    public DetectResult(DetectItem item) {
        mItem = item;
    }

    /**
     * the item of this result
     *
     * @return the item, null when none
     */
    public DetectItem getItem() {
        return mItem;
    }

    /**
     * The details the case reported; never null.
     *
     * @return details
     */
    public Bundle getDetailResult() {
        return mDetailResult;
    }

    /**
     * Records the outcome of the run.
     *
     * @param isPass whether the case passed
     * @param isTimeout whether the case ran out of time
     */
    public void setRunResult(boolean isPass, boolean isTimeout) {
        mIsPass = isPass;
        mIsTimeout = isTimeout;
    }

    /**
     * whether the case passed
     *
     * @return true when passed
     */
    public boolean isPass() {
        return mIsPass;
    }

}
