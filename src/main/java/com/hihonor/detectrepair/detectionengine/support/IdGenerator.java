package com.hihonor.detectrepair.detectionengine.support;

import java.util.UUID;

/**
 * Makes the ids of detection jobs.
 */
public class IdGenerator {
    private IdGenerator() {
    }

    /**
     * get a new unique id
     *
     * @return the id
     */
    public static String getUuid() {
        return UUID.randomUUID().toString();
    }
}
