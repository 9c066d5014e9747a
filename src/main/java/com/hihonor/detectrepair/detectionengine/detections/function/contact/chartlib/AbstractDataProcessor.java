package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib;

import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.DayData;

/**
 * Base of the processors that fill the contact charts.
 */
public abstract class AbstractDataProcessor {
    /**
     * The x-axis label of a day: its "yyyy/MM/dd" date without the year.
     *
     * @param dayData the day
     * @return the label, "" when the day has no date
     */
    public static String getLabel(DayData dayData) {
        String date = dayData.getDate();
        return date == null || date.length() < DateUtil.START_IDX ? "" : date.substring(DateUtil.START_IDX);
    }
}
