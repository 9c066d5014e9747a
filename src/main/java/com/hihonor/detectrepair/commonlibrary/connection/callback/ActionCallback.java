package com.hihonor.detectrepair.commonlibrary.connection.callback;

/**
 * Outcome of an action that reports only whether it succeeded, such as a config download.
 */
public interface ActionCallback {
    /**
     * onResult
     *
     * @param isSucc true when the action succeeded
     */
    void onResult(boolean isSucc);
}
