package com.hihonor.detectrepair.commonbase.common;

/**
 * Progress callbacks for a batch detection: a begin and a complete call for each item, and
 * onFinished for the whole run.
 */
public interface DetectionListenerInterface {
    /**
     * The detection is complete.
     *
     */
    void onFinished();

    /**
     * Start an entry.
     *
     * @param itemName Name of the detection item that is started
     */
    void onDetectionBegin(String itemName);

    /**
     * End an entry.
     *
     * @param itemName Name of the detection item that ends
     * @param result   Test item detection result
     */
    void onDetectionComplete(String itemName, ResultRecord result);

}
