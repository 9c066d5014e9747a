/*
 * Counts circuit-switched call failures among the Call rows after a start time taken from ChrUtil,
 * and tallies them per radio network. When the count reaches the threshold it saves a fault with
 * advice. callRatioDetection drives the run: readRows loads each row after the start as a
 * RowValue, and each failing row adds one to the total and one to every network whose check
 * accepts it. The networks that carry enough of the failures are attached as extra description. No
 * state is kept between calls, so each run reopens the database and builds new counts.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Circuit-switched call failures of the last days (Call table of the repair helper database):
 * several failed or dropped CS calls give fault 804003001, naming the networks that hold at least
 * half of them. It is given no run kind, so it reports to the self-detection results.
 */
public class ChrCallCheck {
    private static final String TAG = "ChrCallCheck";

    private static final String FAULT_ID = "804003001";

    private static final String ADVICE_ID = "504003001";

    private static final int LEVEL_ADVICE = 3;

    private static final int SELF_DETECTION = 0;

    /**
     * From this many CS failures in the monitored days the calls count as faulty.
     */
    private static final int CS_FAIL_THRESHOLD = 3;

    private static final float RAT_SHARE = 0.5f;

    private static final String SQL_SELECT_TIME_STAMP =
            "select TimeStamp from " + ChrUtil.TABLE_CALL + " order by TimeStamp desc";

    private static final String SQL_SELECT_CALLS =
            "select * from " + ChrUtil.TABLE_CALL + " where TimeStamp > ?";

    /**
     * RAT_NAMES and RATS are read by the same index, so the i-th label names the i-th network
     * constant; reordering one list without the other mislabels the counts.
     */
    private static final List<String> RAT_NAMES = Arrays.asList("GSM", "WCDMA", "CDMA", "LTE");

    private static final List<String> RATS = Arrays.asList(CommRecordHelper.GSM, CommRecordHelper.WCDMA,
            CommRecordHelper.CDMA, CommRecordHelper.LTE);

    /**
     * Checks the CS call failures and saves the fault under the module.
     *
     * @param module the module
     */
    public void callRatioDetection(String module) {
        List<RowValue> rows = readRows();
        int failCount = 0;
        // Insertion-ordered, so the named networks come out in the order they first turned up
        // among the failing rows; a network with no failure never gets a key.
        Map<String, Integer> failPerRat = new LinkedHashMap<>();
        for (RowValue row : rows) {
            if (!CommRecordHelper.isCallCsFail(row)) {
                continue;
            }
            failCount++;
            // A row is tested against every network, so one failure that several checks accept is
            // counted under each of them.
            for (int i = 0; i < RATS.size(); i++) {
                if (CommRecordHelper.isCallNetWorkRatConform(RATS.get(i), row)) {
                    Integer count = failPerRat.get(RAT_NAMES.get(i));
                    failPerRat.put(RAT_NAMES.get(i), count == null ? 1 : count + 1);
                }
            }
        }
        Log.i(TAG, "cs call failures " + failCount);
        if (failCount < CS_FAIL_THRESHOLD) {
            return;
        }
        List<String> rats = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : failPerRat.entrySet()) {
            // Example: with 5 failures the bar is 2.5, so a network with 3 is named and one with 2
            // is not; with 4 failures a network with exactly 2 is named.
            if (entry.getValue() >= failCount * RAT_SHARE) {
                rats.add(entry.getKey());
            }
        }
        // The fault is saved whenever the threshold is met, even when no network reaches the share
        // and no description follows.
        DetectResultSaverFactory.getDetectResultSaver(SELF_DETECTION).addFaultAdvice(module, FAULT_ID,
                ADVICE_ID, LEVEL_ADVICE);
        if (!rats.isEmpty()) {
            DetectResultSaverFactory.getDetectResultSaver(SELF_DETECTION).addFaultDescExtra(module, FAULT_ID,
                    rats, LEVEL_ADVICE);
        }
    }

    private List<RowValue> readRows() {
        List<RowValue> rows = new ArrayList<>();
        DbUtil db = ChrUtil.openHwRepairHelperDb();
        if (db == null) {
            return rows;
        }
        if (!db.isExistsTable(ChrUtil.TABLE_CALL)) {
            db.closeDb();
            return rows;
        }
        String start = ChrUtil.getStartTimeStamp(db, SQL_SELECT_TIME_STAMP, ChrUtil.MONITOR_DAYS);
        // The comparison is strictly greater, so a row stamped exactly at the start is left out.
        Cursor cursor = db.query(SQL_SELECT_CALLS, new String[] {start});
        try {
            while (cursor != null && cursor.moveToNext()) {
                rows.add(new RowValue(new CallRecord(cursor)));
            }
        } catch (SQLException | IllegalStateException e) {
            // A read error keeps the rows read so far; after the table check, the finally block
            // closes the cursor and the database on every path.
            Log.e(TAG, "read calls failed");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.closeDb();
        }
        return rows;
    }

    /**
     * One call event: its type and the network it was on.
     */
    public static class RowValue {
        private final String mCallType;

        private final String mNetworkRat;

        /**
         * Keeps only the call type and network of the record; either can be null when its column
         * is missing from the row.
         */
        RowValue(CallRecord record) {
            mCallType = record.getCallType();
            mNetworkRat = record.getNetworkRat();
        }

        public String getCallType() {
            return mCallType;
        }

        public String getNetworkRat() {
            return mNetworkRat;
        }
    }
}
