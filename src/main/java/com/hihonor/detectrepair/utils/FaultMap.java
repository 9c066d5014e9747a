package com.hihonor.detectrepair.utils;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Map of a fault id to the string resources of its description ("fault_&lt;id&gt;") and of its
 * advice ("advice_&lt;id&gt;"). -1 stands for an unknown fault or advice.
 */
public class FaultMap {
    private static final String TAG = "FaultMap";

    private static final String TYPE_STRING = "string";

    private static final String FAULT_PREFIX = "fault_";

    private static final String ADVICE_PREFIX = "advice_";

    private static final int UNKNOWN_ID = -1;

    private static final Map<String, Integer> FAULT_RES = new ConcurrentHashMap<>();

    private static Context sContext;

    private FaultMap() {
    }

    /**
     * Load the fault resources: the resources of the given context are looked up from now on.
     *
     * @param context context
     */
    public static void loadRes(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        sContext = context.getApplicationContext();
        FAULT_RES.clear();
    }

    /**
     * The description resource of a fault.
     *
     * @param faultId the fault id
     * @return the string resource id, -1 when unknown
     */
    public static int getFaultRes(String faultId) {
        return findRes(FAULT_PREFIX + faultId);
    }

    /**
     * The advice resource of a fault.
     *
     * @param faultId the fault id
     * @return the string resource id, -1 when unknown
     */
    public static int getAdviceRes(String faultId) {
        return findRes(ADVICE_PREFIX + faultId);
    }

    private static int findRes(String name) {
        Context context = sContext;
        if (context == null) {
            Log.e(TAG, "resources not loaded");
            return UNKNOWN_ID;
        }
        return FAULT_RES.computeIfAbsent(name, key -> {
            int id = context.getResources().getIdentifier(key, TYPE_STRING, context.getPackageName());
            return id == 0 ? UNKNOWN_ID : id;
        });
    }
}
