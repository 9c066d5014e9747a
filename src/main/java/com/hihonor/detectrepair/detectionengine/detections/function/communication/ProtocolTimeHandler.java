/*
 * Loads ProtocolTime rows with positive TimeScreenOn into memory and turns them into time totals
 * per radio technology. A caller gets a new instance from getInstance and calls
 * handleProtocolTimeRecords to fill mProtocolTimeRecords and close the database. After that,
 * getAllRecords gives a grand total and getDailyRecords gives per-day totals for one card.
 * ProtocolTimeStatistics holds the summed durations and derives 5G time as whatever screen-on time
 * is left over.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.history.database.hwrepairhelper.ObtainChr;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtocolTimeHandler {
    private static final String TAG = "ProtocolTimeHandler";

    private static final int INITIAL_LIST_VALUE = 16;

    private static final int INITIAL_MAP_VALUE = 10;

    /**
     * This is the length of the yyyyMMdd day prefix taken from StartTime, which is 8.
     */
    private static final int DATE_STRING_LENGTH = "yyyyMMdd".length();

    /**
     * The ratio getters return this when effective screen-on time is not positive. It is 100.0,
     * while normal ratios are fractions such as 0.78.
     */
    private static final float RATIO_DEFAULT = 100.0f;

    private static final String TABLE_PROTOCOL_TIME = "ProtocolTime";

    private static final String SQL_SELECT_TIME_STAMP =
            "select StartTime from " + TABLE_PROTOCOL_TIME + " order by StartTime Desc";

    /**
     * Rows with no screen-on time are excluded, so every loaded record has TimeScreenOn above 0;
     * the newest rows come first.
     */
    private static final String SQL_SELECT_ALL =
            "select * from " + TABLE_PROTOCOL_TIME + " where TimeScreenOn > 0 and StartTime >= ? "
                    + "order by StartTime Desc";

    private DbUtil mProtocolTimeDb;

    private List<ProtocolTimeRecord> mProtocolTimeRecords;

    private ProtocolTimeHandler() {
        mProtocolTimeRecords = new ArrayList<>(INITIAL_LIST_VALUE);
        mProtocolTimeDb = ChrUtil.openHwRepairHelperDb();
    }

    /**
     * Returns a new handler on each call, each with its own record list and database handle.
     */
    public static ProtocolTimeHandler getInstance() {
        return new ProtocolTimeHandler();
    }

    /**
     * 从ProtocolTime表中读取起始时间（由ObtainChr计算）之后亮屏时间大于0的记录，
     * 为ProtocolTimeRecords赋值，处理完成后关闭数据库
     *
     * @return {@link ProtocolTimeHandler}
     */
    public ProtocolTimeHandler handleProtocolTimeRecords(int simIndex) {
        // Without a database, the instance stays usable but its record list stays empty.
        if (mProtocolTimeDb == null) {
            Log.e(TAG, "mProtocolTimeDb not available");
            return this;
        }

        Cursor cursor = null;

        // 如果对应的表不存在
        if (!mProtocolTimeDb.isExistsTable(TABLE_PROTOCOL_TIME)) {
            Log.e(TAG, "table " + "CHRError" + " not exists");
            // Every return after the null check closes the database, so later calls on this
            // instance work only on the in-memory list.
            mProtocolTimeDb.closeDb();
            return this;
        }

        // ObtainChr computes the start timestamp from the StartTime-descending query and the card
        // index, and the main query binds it as the lower StartTime limit.
        String startTimeStamp =
                ObtainChr.getStartTimeStamp(mProtocolTimeDb, SQL_SELECT_TIME_STAMP, simIndex,
                        "yyyyMMddHHmmss");
        try {
            cursor = mProtocolTimeDb.query(SQL_SELECT_ALL, new String[] {startTimeStamp});
            while (cursor != null && cursor.moveToNext()) {
                mProtocolTimeRecords.add(new ProtocolTimeRecord(cursor));
            }
        } catch (SQLException | IllegalStateException e) {
            // After a cursor error, the records already added are kept.
            Log.e(TAG, "cursor error! " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mProtocolTimeDb.closeDb();
        }
        return this;
    }

    /**
     * 获取ProtocolTime表中所有数据的统计结果
     *
     * @return {@link ProtocolTimeStatistics}
     */
    public ProtocolTimeStatistics getAllRecords() {
        // Returns null, not a zeroed total, when NullUtil.isNull flags the list, so callers must
        // check for null.
        if (NullUtil.isNull(mProtocolTimeRecords)) {
            Log.w(TAG, "dailyRecords is empty");
            return null;
        }

        ProtocolTimeStatistics sumProtocolTimeStatistics = new ProtocolTimeStatistics();
        for (ProtocolTimeRecord record : mProtocolTimeRecords) {
            // Each record becomes its own statistics object and is folded into the running total.
            sumProtocolTimeStatistics.add(new ProtocolTimeStatistics(record));
        }
        Log.d(TAG, "sums records: " + sumProtocolTimeStatistics.toString());
        return sumProtocolTimeStatistics;
    }

    /**
     * Filters the records down to one card, then groups them by day.
     */
    public Map<String, ProtocolTimeStatistics> getDailyRecords(int simIndex) {
        List<ProtocolTimeRecord> protocolTimeRecords = getRecords(simIndex);
        return getDailyRecords(protocolTimeRecords);
    }

    /**
     * The map is keyed by the yyyyMMdd prefix of StartTime and has no defined order.
     */
    private Map<String, ProtocolTimeStatistics> getDailyRecords(List<ProtocolTimeRecord> protocolTimeRecords) {
        if (NullUtil.isNull(protocolTimeRecords)) {
            return new HashMap<String, ProtocolTimeStatistics>(INITIAL_MAP_VALUE);
        }

        String startTime;
        Map<String, ProtocolTimeStatistics> dailyRecords = new HashMap<>(INITIAL_MAP_VALUE);
        for (ProtocolTimeRecord record : protocolTimeRecords) {
            startTime = record.getStartTime();
            // Records with an empty or too-short StartTime are dropped, so substring never fails.
            if (TextUtils.isEmpty(startTime) || startTime.length() < DATE_STRING_LENGTH) {
                continue;
            }
            String key = startTime.substring(0, DATE_STRING_LENGTH);
            // Adds the stored day total into the new record's statistics and replaces the entry,
            // so the map always holds the whole day so far.
            ProtocolTimeStatistics timeStatistics = new ProtocolTimeStatistics(record);
            if (dailyRecords.containsKey(key)) {
                ProtocolTimeStatistics sum = dailyRecords.get(key);
                if (sum != null) {
                    timeStatistics.add(sum);
                }
            }
            dailyRecords.put(key, timeStatistics);
        }
        Log.i(TAG, "daily records: " + dailyRecords.toString());
        return dailyRecords;

    }

    private List<ProtocolTimeRecord> getRecords(int simIndex) {
        return getRecords(new ProtocolTimeRecordFilter() {
            @Override
            public boolean accept(ProtocolTimeRecord protocolTimeRecord) {
                // Keeps only records whose card index equals the requested one.
                return simIndex == protocolTimeRecord.getCardIndex();
            }
        });
    }

    private List<ProtocolTimeRecord> getRecords(ProtocolTimeRecordFilter filter) {
        if (NullUtil.isNull(mProtocolTimeRecords)) {
            return new ArrayList<>(INITIAL_LIST_VALUE);
        }

        List<ProtocolTimeRecord> protocolTimeRecords = new ArrayList<>(INITIAL_LIST_VALUE);
        for (ProtocolTimeRecord record : mProtocolTimeRecords) {
            if (filter.accept(record)) {
                protocolTimeRecords.add(record);
            }
        }

        return protocolTimeRecords;
    }

    /**
     * Sums the durations of one or more records. The 5G time is never read from a record; it is
     * derived from the other fields.
     */
    public class ProtocolTimeStatistics {
        private int mTimeOn2g;

        private int mTimeOn3g;

        private int mTimeOn4g;

        private int mTimeAbnormalOos;

        private int mTimeNormalOos;

        private int mTimeScreenOn;

        private int mTimeOn5g;

        private ProtocolTimeStatistics() {
        }

        private ProtocolTimeStatistics(ProtocolTimeRecord record) {
            this.mTimeOn2g = record.getTime2gOn();
            this.mTimeOn3g = record.getTime3gOn();
            this.mTimeOn4g = record.getTime4gOn();
            this.mTimeAbnormalOos = record.getTimeAbnormalOos();
            this.mTimeNormalOos = record.getTimeNormalOos();
            this.mTimeScreenOn = record.getTimeScreenOn();
            // 5G time is the screen-on time left after both kinds of no-service time and 2G/3G/4G
            // time. For example, screen 100, normal 10, abnormal 5, 4G 60, 3G 10 and 2G 5 give 100
            // - 15 - 75 = 10.
            this.mTimeOn5g = mTimeScreenOn - (mTimeNormalOos + mTimeAbnormalOos) - (mTimeOn4g + mTimeOn3g + mTimeOn2g);
        }

        /**
         * 4/5g驻留时间占有效亮屏时间（亮屏时间减正常无服务时间）的比例
         *
         */
        public float get4g5gOnPer() {
            // The denominator is screen-on time minus normal no-service time. With the example
            // above, (10 + 60) / 90 ≈ 0.78, a fraction and not a percentage.
            if (this.mTimeScreenOn - mTimeNormalOos <= 0) {
                return RATIO_DEFAULT;
            } else {
                return ((float) (this.mTimeOn5g + this.mTimeOn4g) / (this.mTimeScreenOn - mTimeNormalOos));
            }
        }

        /**
         * 5g驻留时间占有效亮屏时间（亮屏时间减正常无服务时间）的比例
         *
         */
        public float get5gOnPer() {
            // Uses the same denominator as get4g5gOnPer: 5G time of 10 over 90 gives about 0.11.
            if (this.mTimeScreenOn - mTimeNormalOos <= 0) {
                return RATIO_DEFAULT;
            } else {
                return ((float) this.mTimeOn5g / (this.mTimeScreenOn - mTimeNormalOos));
            }
        }

        public int getTimeOn4g() {
            return mTimeOn4g;
        }

        public int getTimeOn3g() {
            return mTimeOn3g;
        }

        public int getTimeOn2g() {
            return mTimeOn2g;
        }

        public int getTimeScreenOn() {
            return mTimeScreenOn;
        }

        public int getTimeNormalOos() {
            return mTimeNormalOos;
        }

        public int getTimeAbnormalOos() {
            return mTimeAbnormalOos;
        }

        /**
         * Adds the six stored durations and recomputes 5G from the new sums. Because the formula
         * is linear, the result equals the sum of both 5G values.
         */
        private void add(ProtocolTimeStatistics statistics) {
            this.mTimeOn4g += statistics.getTimeOn4g();
            this.mTimeOn2g += statistics.getTimeOn2g();
            this.mTimeOn3g += statistics.getTimeOn3g();
            this.mTimeAbnormalOos += statistics.getTimeAbnormalOos();
            this.mTimeNormalOos += statistics.getTimeNormalOos();
            this.mTimeScreenOn += statistics.getTimeScreenOn();
            this.mTimeOn5g = mTimeScreenOn - (mTimeNormalOos + mTimeAbnormalOos) - (mTimeOn4g + mTimeOn3g + mTimeOn2g);
        }

        @Override
        public String toString() {
            return "ProtocolTimeStatistics{" + "mTimeOn5g=" + mTimeOn5g + ", mTimeOn4g=" + mTimeOn4g + ", mTimeOn3g="
                    + mTimeOn3g + ", mTimeOn2g=" + mTimeOn2g + ", mTimeScreenOn=" + mTimeScreenOn + ", mTimeNormalOos="
                    + mTimeNormalOos + ", mTimeAbnormalOos=" + mTimeAbnormalOos + '}';
        }
    }

    /**
     * A single-method predicate that getRecords uses to choose which loaded records to keep.
     */
    interface ProtocolTimeRecordFilter {
        boolean accept(ProtocolTimeRecord protocolTimeRecord);
    }
}
