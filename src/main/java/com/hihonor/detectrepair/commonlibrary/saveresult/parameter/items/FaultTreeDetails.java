/*
 * Holds the item of one fault tree run, which can be set and read back, beside its node list,
 * which can only be set.
 */
package com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items;

/**
 * One fault tree run with the nodes it went through.
 */
public class FaultTreeDetails {
    private FaultTreeItem mFaultTreeItem;

    /**
     * Typed as Object, so any form of node list is stored without a type check.
     */
    private Object mFaultTreeNodeList;

    public void setFaultTreeItem(FaultTreeItem faultTreeItem) {
        mFaultTreeItem = faultTreeItem;
    }

    public FaultTreeItem getFaultTreeItem() {
        return mFaultTreeItem;
    }

    public void setFaultTreeNodeList(Object faultTreeNodeList) {
        mFaultTreeNodeList = faultTreeNodeList;
    }

}
