package com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items;

/**
 * The id and outcome ("true"/"false") of one fault tree run.
 */
public class FaultTreeItem {
    private String mTreeId;

    private String mResult;

    public void setTreeId(String treeId) {
        mTreeId = treeId;
    }

    public String getTreeId() {
        return mTreeId;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }
}
