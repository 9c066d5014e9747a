package com.hihonor.detectrepair.detectionengine.listener;

/**
 * Listener a detection reports its begin and its outcome to.
 */
public interface TaskListenerInterface {
    /**
     * the detection has begun
     *
     * @param testName the detection name
     */
    void onTestBegin(String testName);

    /**
     * the detection has ended
     *
     * @param isSucceed true when it passed
     */
    void onTestComplete(boolean isSucceed);
}
