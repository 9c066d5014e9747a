package com.hihonor.detectrepair.commonbase.common;

import android.app.Activity;

import java.util.List;
import java.util.Map;

/**
 * External interface for obtaining and launching detections
 *
 */
public interface DetectInterface {
    /**
     * Start detection interface
     *
     * @param detectionList Test item list
     * @param listener Detection result listener
     * @param scene Application scenario
     */
    void startDetections(List<String> detectionList, DetectionListenerInterface listener, int scene);

    /**
     * Start an interaction detection.
     *
     * @param detectId Test item
     * @param activity starter
     * @param scene execution Scenario
     * @param listener Registered callback
     */
    void startInteractionDetection(String detectId, Activity activity, int scene,
        LoadDetectActivityListener listener);

    /**
     * Start an interaction detection.
     *
     * @param detectIds Test items
     * @param activity starter
     * @param scene execution Scenario
     * @param params extra parameters
     * @param listener Registered callback
     */
    void startInteractionDetection(List<String> detectIds, Activity activity, int scene,
        Map<String, Object> params, LoadDetectActivityListener listener);

    /**
     * Start the manual test.
     *
     * @param detectId Test item
     * @param activity starter
     * @param scene execution Scenario
     * @param filter filter
     * @return start result
     */
    boolean startManualDetection(String detectId, Activity activity, int scene, String filter);
}
