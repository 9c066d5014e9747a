/*
 * Lazily creates one process-wide holder for battery records fetched from HiView. The constructor
 * converts the BATTERY module events into BatteryEventRecord objects, removes duplicate CHINT
 * values, and copies the result into the held list. Only the first getInstance call's context and
 * levelDetect are used. Later calls with a different level get the same data.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.hiview.record.battery;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.commonlibrary.history.database.hiview.HiViewModuleType;
import com.hihonor.detectrepair.commonlibrary.history.database.hiview.ObtainDataFromHiView;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Get, process and convert battery daily data, use when needed
 *
 */
public class HandleBatteryEventRecord {
    // Initialization list size
    private static final int INIT_LIST_SIZE = 30;

    // Converted battery data collection
    private List<BatteryEventRecord> mBatteryEventRecordList;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile HandleBatteryEventRecord sHandleBatteryEventRecord;

    private HandleBatteryEventRecord(Context context, int levelDetect) {
        // The list is created before any early return, so the getter returns an empty list rather
        // than null when fetching fails.
        this.mBatteryEventRecordList = new ArrayList<>(INIT_LIST_SIZE);

        ObtainDataFromHiView obtainDataFromHiView = ObtainDataFromHiView.getInstance(context,
                HiViewModuleType.BATTERY.ordinal(), levelDetect);
        if (NullUtil.isNull(obtainDataFromHiView)) {
            return;
        }

        List<BatteryEventRecord> batteryEventRecords = ObtainBatteryEventRecord.getBatteryEventRecord(
                obtainDataFromHiView.getListEvents());

        if (NullUtil.isNull(batteryEventRecords)) {
            return;
        }
        // Duplicate data filtering
        BatteryUtil.cleanRepeatData(batteryEventRecords);

        mBatteryEventRecordList.addAll(batteryEventRecords);

    }

    /**
     * Use singleton to get HandleBatteryEventRecord
     *
     * @param context     context
     * @param levelDetect detection level
     * @return HandleBatteryEventRecord
     */
    public static HandleBatteryEventRecord getInstance(@Nullable Context context, int levelDetect) {
        if (sHandleBatteryEventRecord == null) {
            synchronized (HandleBatteryEventRecord.class) {
                if (sHandleBatteryEventRecord == null) {
                    sHandleBatteryEventRecord = new HandleBatteryEventRecord(context, levelDetect);
                }
            }
        }
        return sHandleBatteryEventRecord;
    }

    /**
     * Returns the held list itself, so changes a caller makes are seen by every other user of the
     * singleton.
     */
    public List<BatteryEventRecord> getBatteryEventRecordList() {
        return mBatteryEventRecordList;
    }
}
