/*
 * Serializable holder for one fault to display: the constructor fills the ids and the replace
 * type, and the setters add the values filled into the texts afterwards. With the no-argument
 * constructor every reference field stays null and the replace type stays 0.
 */
package com.hihonor.detectrepair.commonlibrary.fat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A fault to show: description id, suggestion id, repair ids, custom attribute, and the values
 * filled into the description and advice texts.
 */
public class DetectionResult implements Serializable {
    /**
     * Fixed at 1, so stored instances stay readable across compatible field changes; a field added
     * later reads back as null or 0 from older streams.
     */
    private static final long serialVersionUID = 1L;

    private String mFaultDescriptionId;

    private String mSuggestionId;

    /**
     * Holds the exact list passed in, so serializing this object needs a serializable list; the
     * ArrayList taken by the constructor is one.
     */
    private List<String> mRepairId;

    private String mFaultCustomAttribute;

    private int mReplaceType;

    /**
     * Both trans arrays are stored and returned without copying, so a caller that changes an array
     * also changes this result.
     */
    private int[] mFaultDescriptionTransArray;

    private int[] mRepairSuggestionTransArray;

    /**
     * Fault and advice extra data are separate lists, and each is null until its own setter is
     * called.
     */
    private List<String> mFaultExtraData;

    private List<String> mAdviceExtraData;

    public DetectionResult() {
    }

    /**
     * Constructor.
     *
     * @param faultDescriptionId the description id
     * @param suggestionId the suggestion id
     * @param repairIds the repair ids, may be null
     * @param replaceType how the trans arrays are to be used
     */
    public DetectionResult(String faultDescriptionId, String suggestionId, ArrayList<String> repairIds,
            int replaceType) {
        // Only these four fields are set here; the trans arrays and extra data stay null until
        // their setters run.
        mFaultDescriptionId = faultDescriptionId;
        mSuggestionId = suggestionId;
        mRepairId = repairIds;
        mReplaceType = replaceType;
    }

    public String getFaultDescriptionId() {
        return mFaultDescriptionId;
    }

    public void setFaultDescriptionId(String faultDescriptionId) {
        mFaultDescriptionId = faultDescriptionId;
    }

    public String getSuggestionId() {
        return mSuggestionId;
    }

    public void setSuggestionId(String suggestionId) {
        mSuggestionId = suggestionId;
    }

    public List<String> getRepairId() {
        return mRepairId;
    }

    public void setRepairId(List<String> repairId) {
        mRepairId = repairId;
    }

    public void setFaultCustomAttribute(String faultCustomAttribute) {
        mFaultCustomAttribute = faultCustomAttribute;
    }

    public int[] getFaultDescriptionTransArray() {
        return mFaultDescriptionTransArray;
    }

    public void setFaultDescriptionTransArray(int[] faultDescriptionTransArray) {
        mFaultDescriptionTransArray = faultDescriptionTransArray;
    }

    public int[] getRepairSuggestionTransArray() {
        return mRepairSuggestionTransArray;
    }

    public void setRepairSuggestionTransArray(int[] repairSuggestionTransArray) {
        mRepairSuggestionTransArray = repairSuggestionTransArray;
    }

    public List<String> getFaultExtraData() {
        return mFaultExtraData;
    }

    public void setFaultExtraData(List<String> faultExtraData) {
        mFaultExtraData = faultExtraData;
    }

    public List<String> getAdviceExtraData() {
        return mAdviceExtraData;
    }

    public void setAdviceExtraData(List<String> adviceExtraData) {
        mAdviceExtraData = adviceExtraData;
    }
}
