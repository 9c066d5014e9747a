package com.hihonor.detectrepair.commonlibrary.fat.model;

/**
 * A node of a fault tree. Every event starts FALSE.
 */
public abstract class Event {
    private String mId;

    private String mName;

    private boolean mIsObservable;

    private EventStatus mResult = EventStatus.FALSE;

    /**
     * Constructor.
     *
     * @param id the event id
     * @param name the event name
     */
    protected Event(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean isObservable() {
        return mIsObservable;
    }

    public void setObservable(boolean isObservable) {
        mIsObservable = isObservable;
    }

    public EventStatus getResult() {
        return mResult;
    }

    public void setResult(EventStatus result) {
        mResult = result;
    }

    /**
     * Sets this event and everything below it back to FALSE.
     */
    public void reset() {
        mResult = EventStatus.FALSE;
    }

    /**
     * Works out the status of this event from the events below it.
     *
     * @return true when the event is TRUE afterwards
     */
    public abstract boolean check();
}
