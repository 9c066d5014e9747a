/*
 * Holds a string-to-string map behind a Serializable type; the constructor and setter store the
 * given map reference itself, and the getter returns that same reference.
 */
package com.hihonor.detectrepair.commonlibrary.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable holder of a string map
 *
 */
public class HashMapSerializable implements Serializable {

    /**
     * Non-transient, so serializing this object also serializes the map, which succeeds only if
     * the map implementation passed in is itself serializable.
     */
    private Map<String, String> mAppParams;

    public HashMapSerializable(Map<String, String> appParams) {
        this.mAppParams = appParams;
    }

    public Map<String, String> getAppParamsMap() {
        return mAppParams;
    }

    public void setAppParamsMap(Map<String, String> appParams) {
        mAppParams = appParams;
    }

}
