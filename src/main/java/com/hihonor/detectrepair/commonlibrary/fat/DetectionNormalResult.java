/*
 * Plain mutable holder filled only through setters; with no constructor, the strings and lists
 * stay null and the flag stays false until they are set.
 */
package com.hihonor.detectrepair.commonlibrary.fat;

import java.util.List;

/**
 * A root cause found by a module's trees: its tree, description id (8...), suggestion ids (5...),
 * repair ids (REPAIR_...) and user defined JSON.
 */
public class DetectionNormalResult {
    private String mTreeId;

    private String mTreeType;

    private String mDefaultId;

    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * through getSuggestionIds; the same holds for the repair ids.
     */
    private List<String> mSuggestionIds;

    private List<String> mRepairIds;

    /**
     * Stays false until setResult(true) is called; nothing here ties it to whether the id lists
     * are filled.
     */
    private boolean mIsResult;

    /**
     * Kept as raw JSON text; nothing in this class parses or checks it.
     */
    private String mUserDefined;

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

    public String getDefaultId() {
        return mDefaultId;
    }

    public void setDefaultId(String defaultId) {
        mDefaultId = defaultId;
    }

    public List<String> getSuggestionIds() {
        return mSuggestionIds;
    }

    public void setSuggestionIds(List<String> suggestionIds) {
        mSuggestionIds = suggestionIds;
    }

    public List<String> getRepairIds() {
        return mRepairIds;
    }

    public void setRepairIds(List<String> repairIds) {
        mRepairIds = repairIds;
    }

    public boolean isResult() {
        return mIsResult;
    }

    public void setResult(boolean isResult) {
        mIsResult = isResult;
    }

    public String getUserDefined() {
        return mUserDefined;
    }

    public void setUserDefined(String userDefined) {
        mUserDefined = userDefined;
    }
}
