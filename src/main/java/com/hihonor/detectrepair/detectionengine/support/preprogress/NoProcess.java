package com.hihonor.detectrepair.detectionengine.support.preprogress;

/**
 * The step used when nothing is to be done before a detection.
 */
public class NoProcess implements Preprogress {
    @Override
    public void doProcess() {
    }
}
