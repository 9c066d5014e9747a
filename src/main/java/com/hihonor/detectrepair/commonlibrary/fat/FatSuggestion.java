package com.hihonor.detectrepair.commonlibrary.fat;

import com.hihonor.detectrepair.commonlibrary.fat.model.FaultItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The suggestion ids (5...) of a module's events, by event id.
 */
public class FatSuggestion {
    private Map<String, List<String>> mIdMap = new HashMap<>(10);

    /**
     * set the items read from the rules file
     *
     * @param faultItems one item per event
     */
    public void setFaultItemsList(List<FaultItem> faultItems) {
        mIdMap.clear();
        if (faultItems == null) {
            return;
        }
        for (FaultItem item : faultItems) {
            mIdMap.put(item.getFaultItemId(), item.getIds());
        }
    }

    /**
     * the suggestion ids (5...) of an event
     *
     * @param eventId the tree event id
     * @return the ids, null when the event has none
     */
    public List<String> getResolutionSuggestion(String eventId) {
        return mIdMap.get(eventId);
    }
}
