/*
 * Pairs a FaultTrees value with a list of DetectionNormalResult entries. The getters return the
 * stored references, and the setters replace them without copying or checking.
 */
package com.hihonor.detectrepair.commonlibrary.fat.model;

import com.hihonor.detectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.FaultTrees;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of evaluating a module: the root causes found and the details of each tree.
 */
public class IncludeTreeInfoResult {
    /**
     * Stays null until setFaultTrees is called.
     */
    private FaultTrees mFaultTrees;

    /**
     * Starts as an empty list, so the getter returns non-null unless the setter is given null.
     */
    private List<DetectionNormalResult> mDetectionNormalResults = new ArrayList<>(10);

    public FaultTrees getFaultTrees() {
        return mFaultTrees;
    }

    public void setFaultTrees(FaultTrees faultTrees) {
        mFaultTrees = faultTrees;
    }

    public List<DetectionNormalResult> getDetectionNormalResults() {
        return mDetectionNormalResults;
    }

    public void setDetectionNormalResults(List<DetectionNormalResult> detectionNormalResults) {
        mDetectionNormalResults = detectionNormalResults;
    }
}
