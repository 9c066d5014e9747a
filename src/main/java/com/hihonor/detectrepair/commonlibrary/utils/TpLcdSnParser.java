package com.hihonor.detectrepair.commonlibrary.utils;

import android.content.Context;

/**
 * Gets the screen (touch panel and LCD) serial number out of the display information.
 */
public class TpLcdSnParser {
    /**
     * Gets the screen serial number.
     *
     * @param context     context
     * @param displayInfo display information read from the display service
     * @return the serial number, "" when there is none
     */
    public String parseTpLcdSn(Context context, String displayInfo) {
        return displayInfo == null ? "" : displayInfo.trim();
    }
}
