package com.hihonor.detectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * An entry keyed by event id: a root cause found by a tree run (tree, suggestions, user defined
 * data), or one line of the rules file (the ids listed for the event).
 */
public class FaultItem {
    private String mFaultItemId;

    private String mTreeId;

    private String mTreeType;

    private String mUserDefined;

    private List<String> mResolutionSuggestions;

    private List<String> mIds;

    public FaultItem(String faultItemId) {
        mFaultItemId = faultItemId;
    }

    public String getFaultItemId() {
        return mFaultItemId;
    }

    public String getTreeId() {
        return mTreeId;
    }

    public void setTreeId(String treeId) {
        mTreeId = treeId;
    }

    public String getTreeType() {
        return mTreeType;
    }

    public void setTreeType(String treeType) {
        mTreeType = treeType;
    }

    public String getUserDefined() {
        return mUserDefined;
    }

    public void setUserDefined(String userDefined) {
        mUserDefined = userDefined;
    }

    public List<String> getResolutionSuggestions() {
        return mResolutionSuggestions;
    }

    public void setResolutionSuggestions(List<String> resolutionSuggestions) {
        mResolutionSuggestions = resolutionSuggestions;
    }

    public List<String> getIds() {
        return mIds;
    }

    public void setIds(List<String> ids) {
        mIds = ids;
    }
}
