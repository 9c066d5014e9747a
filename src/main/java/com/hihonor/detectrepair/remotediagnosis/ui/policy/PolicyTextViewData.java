package com.hihonor.detectrepair.remotediagnosis.ui.policy;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Enter Data Required for Creating a Text View
 */
public class PolicyTextViewData {
    private static final String EMPTY_STRING = "";
    private final int mTextViewType;
    private String mTextString;
    private List<List<String>> mTableData = new ArrayList<>(10);
    /**
     * Starts empty so PolicyLoader can add to it directly without a null check.
     */
    private List<PolicyOptionalData> mOptionalList = new ArrayList<>(10);

    /**
     * Construction
     *
     * @param textViewType Controls Type
     */
    public PolicyTextViewData(int textViewType) {
        mTextViewType = textViewType;
    }

    /**
     * Get Text
     *
     * @return Text
     */
    public String getTextString() {
        // Null and "" both read as "". PolicyLoader relies on this to tell whether any text has
        // been collected yet.
        if (TextUtils.isEmpty(mTextString)) {
            return EMPTY_STRING;
        }
        return mTextString;
    }

    /**
     * Set Text
     *
     * @param text Text
     */
    public void setTextString(String text) {
        mTextString = text;
    }

    /**
     * Get type
     *
     * @return type
     */
    public int getTextViewType() {
        return mTextViewType;
    }

    /**
     * Get TableData
     *
     * @return TableData
     */
    public List<List<String>> getTableData() {
        return mTableData;
    }

    /**
     * Set TableData
     *
     * @param tableDatas TableData
     */
    public void setTableData(List<List<String>> tableDatas) {
        // The given reference is stored as is, so getTableData returns null if null was passed.
        this.mTableData = tableDatas;
    }

    /**
     * Get Optional Data
     *
     * @return Optional Data
     */
    public List<PolicyOptionalData> getOptionalList() {
        return mOptionalList;
    }

    /**
     * Set Optional Data
     *
     * @param optionalList Optional Data
     */
    public void setOptionalList(List<PolicyOptionalData> optionalList) {
        this.mOptionalList = optionalList;
    }
}
