package com.hihonor.detectrepair.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.hihonor.detectrepair.commonlibrary.Log;

/**
 * Opens the page with the fix advices of a fault.
 */
public class FixAdvicesUtils {
    /**
     * Extra key of the fault id the page shows.
     */
    public static final String EXTRA_FAULT_ID = "faultDescriptionId";

    private static final String TAG = "FixAdvicesUtils";

    /**
     * Start the fix advices page of a fault.
     *
     * @param context context
     * @param activityClass the page
     * @param faultDescriptionId the fault id
     */
    public void startFixAdvicesActivity(Context context, Class<?> activityClass, String faultDescriptionId) {
        if (context == null || activityClass == null) {
            return;
        }
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_FAULT_ID, faultDescriptionId);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "fix advices activity not found");
        }
    }
}
