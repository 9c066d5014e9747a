package com.hihonor.detectrepair.commonlibrary.fat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The gate of an intermediate event: OR is TRUE when any event below is TRUE, AND when all are.
 */
public class Gate {
    /**
     * gate type OR
     */
    public static final String TYPE_OR = "OR";

    /**
     * gate type AND
     */
    public static final String TYPE_AND = "AND";

    private String mType;

    private List<Event> mEvents = new ArrayList<>(10);

    public Gate(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public List<Event> getEvents() {
        return mEvents;
    }

    /**
     * Checks every event below (so each gets its status), then combines them.
     *
     * @return the gate output
     */
    public boolean check() {
        boolean isAnd = TYPE_AND.equalsIgnoreCase(mType);
        boolean anyTrue = false;
        boolean allTrue = !mEvents.isEmpty();
        for (Event event : mEvents) {
            boolean isTrue = event.check();
            anyTrue = anyTrue || isTrue;
            allTrue = allTrue && isTrue;
        }
        return isAnd ? allTrue : anyTrue;
    }
}
