package com.hihonor.detectrepair.utils;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.ui.adapter.CheckResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * User experience tracking of a result page: the faults shown and when the user started to handle
 * them.
 */
public class UserExperienceUtils {
    private static final String TAG = "UserExperienceUtils";

    private static UserExperienceUtils sInstance;

    private List<String> mFaultIds = new ArrayList<>();

    private long mStartTime;

    private UserExperienceUtils() {
    }

    /**
     * getInstance
     *
     * @param context context (the tracking keeps none)
     * @return the instance
     */
    public static synchronized UserExperienceUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserExperienceUtils();
        }
        return sInstance;
    }

    /**
     * Remember the faults shown.
     *
     * @param items the result items
     */
    public synchronized void setDetectFaults(List<CheckResultItem> items) {
        mFaultIds = new ArrayList<>();
        if (items == null) {
            return;
        }
        for (CheckResultItem item : items) {
            mFaultIds.add(item.getFaultDescriptionId());
        }
    }

    /**
     * Mark the start of the handling of the remembered faults.
     */
    public synchronized void startDetection() {
        mStartTime = System.currentTimeMillis();
        Log.i(TAG, "experience start at " + mStartTime + ", faults: " + mFaultIds);
    }
}
