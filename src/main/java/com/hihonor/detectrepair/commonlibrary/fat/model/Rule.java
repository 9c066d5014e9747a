package com.hihonor.detectrepair.commonlibrary.fat.model;

/**
 * A rule of the rules file. A code rule ("codeRule") hands its params JSON, fault id and advice id
 * to the caller's validator; an event rule ("eventRule") holds when the event eventId was logged at
 * least times times in the last period days.
 */
public class Rule {
    /**
     * rule answered by the caller's validator
     */
    public static final String TYPE_CODE = "codeRule";

    /**
     * rule answered by counting logged events
     */
    public static final String TYPE_EVENT = "eventRule";

    private String mId;

    private String mName;

    private String mType;

    private String mParams;

    private String mFaultId;

    private String mAdviceId;

    private int mEventId;

    private int mTimes;

    private int mPeriod;

    public Rule(String id, String name, String type) {
        mId = id;
        mName = name;
        mType = type;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public String getParams() {
        return mParams;
    }

    public void setParams(String params) {
        mParams = params;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public void setFaultId(String faultId) {
        mFaultId = faultId;
    }

    public String getAdviceId() {
        return mAdviceId;
    }

    public void setAdviceId(String adviceId) {
        mAdviceId = adviceId;
    }

    public int getEventId() {
        return mEventId;
    }

    public int getTimes() {
        return mTimes;
    }

    public int getPeriod() {
        return mPeriod;
    }

    /**
     * set the event count an event rule asks for
     *
     * @param eventId the logged event id
     * @param times the least count
     * @param period the days looked back
     */
    public void setEventCount(int eventId, int times, int period) {
        mEventId = eventId;
        mTimes = times;
        mPeriod = period;
    }
}
