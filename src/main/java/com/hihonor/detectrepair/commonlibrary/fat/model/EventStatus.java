package com.hihonor.detectrepair.commonlibrary.fat.model;

/**
 * Status of an event in a fault tree.
 */
public enum EventStatus {
    /**
     * the event happened
     */
    TRUE,
    /**
     * the event did not happen
     */
    FALSE
}
