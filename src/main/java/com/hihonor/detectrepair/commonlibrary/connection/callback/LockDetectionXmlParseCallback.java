package com.hihonor.detectrepair.commonlibrary.connection.callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives what LockDetection parsed from LockDetectionConfig.xml.
 */
public interface LockDetectionXmlParseCallback {
    /**
     * onResult
     *
     * @param version the config version
     * @param products product to area of the supported products
     * @param scenes the detect scenes
     * @param itemNames the detection item names
     */
    void onResult(String version, HashMap<String, String> products, List<String> scenes,
        ArrayList<String> itemNames);
}
