/*
 * Wraps a String-to-String map in a Serializable holder. The map is stored by reference, not
 * copied, and serializing succeeds only if the map implementation itself is serializable.
 */
package com.hihonor.detectrepair.commonbase.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * HashMapSerializable
 *
 */
public class HashMapSerializable implements Serializable {
    /**
     * 应用参数
     */
    private Map<String, String> mAppParams;

    public HashMapSerializable(Map<String, String> paramMap) {
        this.mAppParams = paramMap;
    }

    public Map<String, String> getAppParamsMap() {
        return mAppParams;
    }

    public void setAppParamsMap(Map<String, String> paramMap) {
        this.mAppParams = paramMap;
    }

}
