package com.hihonor.diagnosis.pluginsdk;

/**
 * Listener a plugin detection reports its begin and its outcome to.
 */
public interface TaskListenerInterface {
    /**
     * the detection has begun
     *
     * @param detectionId the detection id
     */
    void onTestBegin(String detectionId);

    /**
     * the detection has ended
     *
     * @param isNormal true when nothing abnormal was found
     */
    void onTestComplete(boolean isNormal);
}
