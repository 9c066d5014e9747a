// Stand-in for the maker's usage-report SDK com.hihonor.bd.accesscloud.AccessCloudSDK; only the
// members this app calls. Nothing is sent to the report server; events go to the debug log only.
package com.hihonor.bd.accesscloud;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AccessCloudSDK {
    private static final String TAG = "AccessCloudSDK";

    private static final Map<String, Object> CONSTANTS = new HashMap<>();

    private static boolean sDebug;

    public static void init(String url, Context context, int cacheSize, int retryTimes) {
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void set(Map<String, Object> constants) {
        if (constants != null) {
            CONSTANTS.putAll(constants);
        }
    }

    public static void report(Map<String, Object> event) {
        if (sDebug) {
            Log.d(TAG, "report " + event + " with " + CONSTANTS);
        }
    }
}
