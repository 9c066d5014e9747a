package com.hihonor.faulttreeengine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The root causes of a fault tree run, in a form that can be handed between processes.
 */
public class FaultTreeResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<RootCauseResult> mRootCauseResultList = new ArrayList<>(10);

    /**
     * the root causes
     *
     * @return the list, never null
     */
    public List<RootCauseResult> getRootCauseResultList() {
        return mRootCauseResultList;
    }

    /**
     * One root cause: description id, suggestion ids and repair ids.
     */
    public static class RootCauseResult implements Serializable {
        private static final long serialVersionUID = 1L;

        private String mFaultId;

        private List<String> mSuggestionIds;

        private List<String> mRepairIds;

        /**
         * Constructor.
         *
         * @param faultId the description id
         * @param suggestionIds the suggestion ids
         * @param repairIds the repair ids
         */
        public RootCauseResult(String faultId, List<String> suggestionIds, List<String> repairIds) {
            mFaultId = faultId;
            mSuggestionIds = suggestionIds;
            mRepairIds = repairIds;
        }

        public String getFaultId() {
            return mFaultId;
        }

        public List<String> getSuggestionIds() {
            return mSuggestionIds;
        }

        public List<String> getRepairIds() {
            return mRepairIds;
        }
    }
}
