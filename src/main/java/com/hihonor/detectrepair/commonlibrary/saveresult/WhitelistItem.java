package com.hihonor.detectrepair.commonlibrary.saveresult;

/**
 * How a fault of the self-detection whitelist is handled: id, handle type, handle action and the
 * "more" link.
 */
public class WhitelistItem {
    private final String mId;

    private final String mHandleType;

    private final String mHandleAction;

    private final String mClickMore;

    /**
     * Constructor
     *
     * @param id the fault id
     * @param handleType the handle type
     * @param handleAction the handle action (JSON)
     * @param clickMore the "more" link
     */
    public WhitelistItem(String id, String handleType, String handleAction, String clickMore) {
        mId = id;
        mHandleType = handleType;
        mHandleAction = handleAction;
        mClickMore = clickMore;
    }

    public String getId() {
        return mId;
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
}
