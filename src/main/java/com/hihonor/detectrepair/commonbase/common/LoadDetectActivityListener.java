package com.hihonor.detectrepair.commonbase.common;

/**
 * Reports only failures to start a detection item's activity; a successful start has no callback.
 */
public interface LoadDetectActivityListener {
    /**
     * Failed to start the activity of the detection item.
     *
     * @param msg error message
     * @param errorCode Error code
     */
    void error(String msg, int errorCode);
}
