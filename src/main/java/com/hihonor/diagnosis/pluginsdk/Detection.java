package com.hihonor.diagnosis.pluginsdk;

/**
 * A plugin detection that reports to a task listener.
 */
public interface Detection {
    /**
     * set the listener the detection reports to
     *
     * @param listener the listener
     */
    void initTaskListener(TaskListenerInterface listener);
}
