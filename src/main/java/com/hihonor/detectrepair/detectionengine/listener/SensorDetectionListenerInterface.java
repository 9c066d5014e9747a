package com.hihonor.detectrepair.detectionengine.listener;

/**
 * Listener a sensor check reports its result code to.
 */
public interface SensorDetectionListenerInterface {
    /**
     * the sensor check has ended
     *
     * @param result 0 pass, 1 fail
     */
    void onDetectionComplete(int result);
}
