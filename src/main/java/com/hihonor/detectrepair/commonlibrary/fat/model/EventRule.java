package com.hihonor.detectrepair.commonlibrary.fat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of one tree event; the event is TRUE when any alternative holds.
 */
public class EventRule {
    private String mEventId;

    private List<OrRuleSingle> mRuleList = new ArrayList<>(10);

    public EventRule(String eventId) {
        mEventId = eventId;
    }

    public String getEventId() {
        return mEventId;
    }

    public List<OrRuleSingle> getRuleList() {
        return mRuleList;
    }
}
