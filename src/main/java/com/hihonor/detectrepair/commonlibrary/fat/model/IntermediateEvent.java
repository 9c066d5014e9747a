package com.hihonor.detectrepair.commonlibrary.fat.model;

/**
 * An event above a gate. It is TRUE when its own rules said so or when its gate is TRUE.
 */
public class IntermediateEvent extends Event {
    private Gate mGate;

    public IntermediateEvent(String id, String name) {
        super(id, name);
    }

    public Gate getGate() {
        return mGate;
    }

    public void setGate(Gate gate) {
        mGate = gate;
    }

    @Override
    public void reset() {
        super.reset();
        if (mGate != null) {
            for (Event event : mGate.getEvents()) {
                event.reset();
            }
        }
    }

    @Override
    public boolean check() {
        boolean isGateTrue = mGate != null && mGate.check();
        if (isGateTrue) {
            setResult(EventStatus.TRUE);
        }
        return getResult() == EventStatus.TRUE;
    }
}
