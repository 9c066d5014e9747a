/*
 * Plain holder for one detection item: its numeric ID, function, input, level, whether it has
 * child items, and a map from output names to integer values.
 */
package com.hihonor.detectrepair.commonlibrary.faulttree;

import java.util.HashMap;
import java.util.Map;

/**
 * 检测项信息.
 */
public class DetectInfo {
    private static final int DEFAULT_LIST_SIZE = 10;
    private int mDetectId;
    private String mFunc;
    private String mInput;
    private String mLevel;
    private boolean mHasChild;
    private Map<String, Integer> mOutputMap = new HashMap<>(DEFAULT_LIST_SIZE);

    public int getDetectId() {
        return mDetectId;
    }

    public void setDetectId(int detectId) {
        mDetectId = detectId;
    }

    public String getFunc() {
        return mFunc;
    }

    public void setFunc(String func) {
        mFunc = func;
    }

    public String getInput() {
        return mInput;
    }

    public void setInput(String input) {
        mInput = input;
    }

    public String getLevel() {
        return mLevel;
    }

    public void setLevel(String level) {
        mLevel = level;
    }

    public boolean isHasChild() {
        return mHasChild;
    }

    public void setHasChild(boolean hasChild) {
        mHasChild = hasChild;
    }

    /**
     * Adds or replaces an output: putting a key that is already present overwrites its earlier
     * value.
     */
    public void addOutput(String key, Integer value) {
        mOutputMap.put(key, value);
    }
}
