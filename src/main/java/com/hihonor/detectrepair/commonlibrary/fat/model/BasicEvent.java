package com.hihonor.detectrepair.commonlibrary.fat.model;

/**
 * A leaf of a fault tree; only its rules can make it TRUE.
 */
public class BasicEvent extends Event {
    public BasicEvent(String id, String name) {
        super(id, name);
    }

    @Override
    public boolean check() {
        return getResult() == EventStatus.TRUE;
    }
}
