package com.hihonor.detectrepair.commonbase.common;

/**
 * Receives one detection item's result together with the activity phase it came from.
 */
public interface DetectResultListener {

    /**
     * Callback with the result of a detection item.
     *
     * @param detectionName Name of a detection item
     * @param record Detection result
     * @param activityPhase Activity phase
     */
    void onDetectFragmentResult(String detectionName, ResultRecord record, String activityPhase);
}
