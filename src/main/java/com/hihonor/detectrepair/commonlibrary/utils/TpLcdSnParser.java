package com.hihonor.detectrepair.commonlibrary.utils;

import android.app.Activity;

/**
 * Gets the screen (touch panel and LCD) serial number out of the display information.
 */
public class TpLcdSnParser {
    /**
     * Gets the screen serial number.
     *
     * @param activity    activity
     * @param displayInfo display information read from the display service
     * @return the serial number, "" when there is none
     */
    public String parseTpLcdSn(Activity activity, String displayInfo) {
        return displayInfo == null ? "" : displayInfo.trim();
    }
}
