package com.hihonor.detectrepair.utils;

import android.content.Intent;

/**
 * Extras of the settings pages a fault leads to.
 */
public class IntentUtils {
    private static final String EXTRA_FAULT_ID = "faultId";

    private IntentUtils() {
    }

    /**
     * Put the extras of a fault into the intent of its settings page.
     *
     * @param faultDescriptionId the fault id
     * @param intent the intent
     * @return the intent
     */
    public static Intent getIntentExtr(String faultDescriptionId, Intent intent) {
        if (intent != null && faultDescriptionId != null) {
            intent.putExtra(EXTRA_FAULT_ID, faultDescriptionId);
        }
        return intent;
    }
}
