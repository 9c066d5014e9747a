package com.hihonor.detectrepair.commonlibrary.history.provide;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.detectrepair.commonlibrary.history.database.hiview.record.battery.HandleBatteryInfo;
import com.hihonor.detectrepair.commonlibrary.history.model.BatteryInfo;
import com.hihonor.detectrepair.commonlibrary.history.model.JankInfo;

/**
 * Fills the history models the detections read.
 */
public class HistoryProvide {
    private HistoryProvide() {
    }

    /**
     * Fills the battery capacity history from the battery events of the last levelDetect days.
     *
     * @param context context
     * @param levelDetect number of days
     * @param batteryInfo model to fill
     */
    public static void setBatteryInfo(Context context, int levelDetect, BatteryInfo batteryInfo) {
        HandleBatteryInfo.getInstance().setBatteryInfo(context, levelDetect, batteryInfo);
    }

    /**
     * Fills the jank summary of the last days. The event history is what can be reached; the
     * start, frame and device-state counters have no source on this phone and stay empty.
     *
     * @param context context
     * @param days number of days
     * @param jankInfo model to fill
     */
    public static void setJankInfo(Context context, int days, JankInfo jankInfo) {
        if (jankInfo == null) {
            return;
        }
        jankInfo.setJankDbAccessible(ObtainEvent.isCheckEventDb(context));
    }
}
