/*
 * Holds one reported fault as plain settable fields plus a mutable list of repair actions, all
 * serialized together. Equality looks at only two of those fields.
 */
package com.hihonor.diagnosis.pluginsdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A fault of a plugin result: level, fault description id, repair suggestion id and repair
 * actions. Two items are equal when their fault description and suggestion ids are.
 */
public class ResultItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mLevel;

    private String mFaultDescriptionId;

    private String mRepairSuggestionId;

    /**
     * Has no setter; callers fill it through the live list that getRepairItems returns.
     */
    private List<RepairItem> mRepairItems = new ArrayList<>();

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public String getFaultDescriptionId() {
        return mFaultDescriptionId;
    }

    public void setFaultDescriptionId(String faultDescriptionId) {
        mFaultDescriptionId = faultDescriptionId;
    }

    public String getRepairSuggestionId() {
        return mRepairSuggestionId;
    }

    public void setRepairSuggestionId(String repairSuggestionId) {
        mRepairSuggestionId = repairSuggestionId;
    }

    public List<RepairItem> getRepairItems() {
        return mRepairItems;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ResultItem)) {
            return false;
        }
        ResultItem other = (ResultItem) obj;
        // Level and repair items are ignored, so two items with equal ids but levels 1 and 3 are
        // equal and collapse to one entry in a set. hashCode uses the same two ids, which keeps it
        // consistent with equals.
        return Objects.equals(mFaultDescriptionId, other.mFaultDescriptionId)
                && Objects.equals(mRepairSuggestionId, other.mRepairSuggestionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mFaultDescriptionId, mRepairSuggestionId);
    }
}
