/*
 * Per-call options for HidlUtil.callHidlMethod: an optional action run on the request parcel after
 * the interface token is written, an optional action run on the reply before it is released, and
 * the retry flag for the service lookup.
 */
package com.hihonor.detectrepair.commonbase.utils;

/**
 *  hidl调用参数
 *
 */
public class HidlCallArgs {
    private HidlUtil.ParcelAction<Object> mRequestAction;
    private HidlUtil.ParcelAction<Object> mReplyAction;
    /**
     * Defaults to true; passed as the retry argument of HwBinder.getService.
     */
    private boolean mIsRetry = true;

    public boolean isNeedRetry() {
        return mIsRetry;
    }

    public void setIsRetry(boolean retry) {
        this.mIsRetry = retry;
    }

    public HidlUtil.ParcelAction<Object> getRequestAction() {
        return mRequestAction;
    }

    public void setRequestAction(HidlUtil.ParcelAction<Object> requestAction) {
        this.mRequestAction = requestAction;
    }

    public HidlUtil.ParcelAction<Object> getReplyAction() {
        return mReplyAction;
    }

    public void setReplyAction(HidlUtil.ParcelAction<Object> replyAction) {
        this.mReplyAction = replyAction;
    }
}
