package com.hihonor.detectrepair.commonlibrary.history.database.hwrepairhelper;

import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;

/**
 * Start times of the records of the repair-helper (CHR) database.
 */
public class ObtainChr {
    /**
     * Days of CHR records looked at, as the SIM checks do.
     */
    private static final int CHR_MONITOR_DAYS = 15;

    private ObtainChr() {
    }

    /**
     * The lower bound of the records to read: CHR_MONITOR_DAYS before the latest time the query
     * gives, never earlier than two months ago, "0" when the table holds no time. The tables read
     * through here hold no slot column, so the window is the same for every SIM slot.
     *
     * @param dbUtil the database
     * @param sql query whose first value is the latest time
     * @param simIndex SIM slot
     * @param dateFormat format of the times
     * @return the start time
     */
    public static String getStartTimeStamp(DbUtil dbUtil, String sql, int simIndex, String dateFormat) {
        return ChrUtil.getStartTimeStamp(dbUtil, sql, CHR_MONITOR_DAYS, dateFormat);
    }
}
