package com.hihonor.detectrepair.detectionengine.detections.function.sim;

/**
 * Told how clearing the eSIM profiles ended.
 */
public interface EsimDataClearListener {
    /**
     * The profiles were erased.
     */
    void clearSucc();

    /**
     * They could not be erased.
     */
    void clearFail();
}
