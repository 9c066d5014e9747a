package com.hihonor.detectrepair.detectionengine.support.preprogress;

/**
 * A step done before a detection starts.
 */
public interface Preprogress {
    /**
     * do the step
     */
    void doProcess();
}
