package com.hihonor.detectrepair.utils;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;

/**
 * Looks up resources of the app by name.
 */
public class ResourceUtils {
    private static final String TYPE_STRING = "string";

    private static final int UNKNOWN_ID = -1;

    private ResourceUtils() {
    }

    /**
     * Find the string resource of a name.
     *
     * @param name the resource name, e.g. "fault_804001002"
     * @return the resource id, -1 when there is none
     */
    public static int findStringRes(String name) {
        Context context = BaseApplication.getAppContext();
        if (context == null || name == null) {
            return UNKNOWN_ID;
        }
        int id = context.getResources().getIdentifier(name, TYPE_STRING, context.getPackageName());
        return id == 0 ? UNKNOWN_ID : id;
    }
}
