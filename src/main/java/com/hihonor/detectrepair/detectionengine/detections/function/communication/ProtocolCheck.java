/*
 * Scans the last seven days of chr_event rows in the protocol database for three event patterns:
 * modem crashes, RF abnormal events and SIM failures. It records a fault advice for each pattern
 * it finds. checkProtocol opens the database, runs the three checks in turn and closes it. Each
 * check fetches its event type through queryProtocolDb, counts events per day in a date-sorted
 * TreeMap, and tests the counts against a one-day threshold and a two-adjacent-day threshold. Any
 * hit sets the shared mResult to 1, which checkProtocol returns.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;

import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolCheck {
    private static final String TAG = "ProtocolCheck";

    private static final int NUM_TEN = 10;

    private static final String mProtocolDb = "/data/log/protocol/protocol.db";

    /**
     * Nothing resets this field, so once any check sets it to 1 it stays 1 for later checkProtocol
     * calls on the same instance.
     */
    private int mResult = 0;

    private String module = "";

    private int mDetectFlag;

    private DbUtil mProtocolDbDbUtil;

    /**
     * A fault is 10 or more crashes on one day, or at least 3 on each of two days no more than one
     * day apart.
     */
    private static final int modemCrashThreshold1 = 10;

    private static final int modemCrashThreshold2 = 3;

    /**
     * A fault is 5 MIPI detections on one day, or 2 on each of two adjacent days.
     */
    private static final int MIPIErrorThreshold1 = 5;

    private static final int MIPIErrorThreshold2 = 2;

    /**
     * A fault is more than 15 failures on one day (strictly greater, unlike the >= used by the
     * other checks), or 5 or more on each of two adjacent days.
     */
    private static final int SIMErrorThreshold1 = 15;

    private static final int SIMErrorThreshold2 = 5;

    /**
     * sets the module by the detect flag
     *
     * @param detectFlag module info
     */
    public ProtocolCheck(int detectFlag) {
        mDetectFlag = detectFlag;
        // A flag of 1 selects "communication"; any other value selects "CallTest". The flag is
        // also passed to DetectResultSaverFactory to choose the saver.
        module = mDetectFlag == 1 ? "communication" : "CallTest";
    }

    /**
     * Creates a new DbUtil on every call and stores it in mProtocolDbDbUtil, which queryProtocolDb
     * reads.
     */
    private boolean openProtocolDb() {
        mProtocolDbDbUtil = new DbUtil(mProtocolDb);
        boolean isOpen = mProtocolDbDbUtil.isOpenDb();
        if (!isOpen) {
            Log.d(TAG, "open Protocol Db failed.");
            return false;
        }
        return true;
    }

    /**
     * start Protocol Check
     *
     * @return int type result
     */
    public int checkProtocol() {
        // On an open failure it returns 0 without reading mResult, so no check runs against an
        // unopened database.
        if (!openProtocolDb()) {
            Log.i(TAG, "open Protocol Db fail!");
            return 0;
        }
        // All three checks run even after an earlier one has fired, so one pass can record several
        // advices. The database is closed only after the last query.
        checkModemCrash();
        checkMIPIError();
        checkSIMCardError();
        mProtocolDbDbUtil.closeDb();
        return mResult;
    }

    private void checkModemCrash() {
        String event = "CRASH_PERFORMANCE_EVENT";
        String timeRangeBeginStamp = DateUtil.getDaysAgo(7, "yyyyMMddHHmmss");
        List<ProtocolEntity> eventlist = queryProtocolDb(event, timeRangeBeginStamp);
        Map<String, Integer> eventsInDay = new TreeMap<String, Integer>();
        for (ProtocolEntity info : eventlist) {
            // The first eight characters of the yyyyMMddHHmmss timestamp form the yyyyMMdd day
            // key. The TreeMap keeps the days in ascending order for the adjacency pass.
            String date = info.getTimeStamp().substring(0, 8);
            int count = eventsInDay.get(date) == null ? 1 : eventsInDay.get(date) + 1;
            eventsInDay.put(date, count);
        }
        String date_before = "";
        int count_before = 0;
        boolean isOk = false;
        // Walks the days in order, comparing each with the previous day held in
        // date_before/count_before. Because && binds tighter than ||, a day faults when its count
        // is >= 10, or when a previous day exists, getDayDiff is at most 1 and both days have >=
        // 3. For example, counts of 3 and 4 on consecutive days fault, but the same counts two
        // days apart do not.
        for (Map.Entry<String, Integer> entry : eventsInDay.entrySet()) {
            if (entry.getValue() >= modemCrashThreshold1
                || !NullUtil.isNull(date_before) && DateUtil.getDayDiff(entry.getKey(), date_before, "yyyyMMdd") <= 1
                && count_before >= modemCrashThreshold2 && entry.getValue() >= modemCrashThreshold2) {
                isOk = true;
                break;
            }
            date_before = entry.getKey();
            count_before = entry.getValue();
        }
        if (isOk) {
            mResult = 1;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(module, "804002035", "504002035", 1);
        }
    }

    private void checkMIPIError() {
        String event = "RF_ABNORMAL_EVENT";
        String timeRangeBeginStamp = DateUtil.getDaysAgo(7, "yyyyMMddHHmmss");
        List<ProtocolEntity> eventlist = queryProtocolDb(event, timeRangeBeginStamp);
        Map<String, Integer> eventsInDay = new TreeMap<String, Integer>();
        boolean isOk = false;
        String scenario = "";
        for (ProtocolEntity info : eventlist) {
            try {
                // Events without EventScenario are skipped. Malformed JSON is printed and skipped
                // without stopping the loop.
                JSONObject jsonObject = new JSONObject(info.getEvent());
                if (!jsonObject.has("EventScenario")) {
                    continue;
                }
                String date = info.getTimeStamp().substring(0, 8);
                scenario = jsonObject.getString("EventScenario");
                // Only MTK_MIPI_DETECT is counted per day. RF_INIT_FAILURE or
                // MTK_CALBE_STATUS_DETECT faults at once and ends the scan, so later events go
                // uncounted.
                if (scenario.equals("MTK_MIPI_DETECT")) {
                    int count = eventsInDay.get(date) == null ? 1 : eventsInDay.get(date) + 1;
                    eventsInDay.put(date, count);
                } else if (scenario.equals("RF_INIT_FAILURE") || scenario.equals("MTK_CALBE_STATUS_DETECT")) {
                    isOk = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String date_before = "";
        int count_before = 0;
        for (Map.Entry<String, Integer> entry : eventsInDay.entrySet()) {
            // Uses the same day walk as the modem check with thresholds 5 and 2; for example, 2
            // detections on each of two consecutive days fault.
            if (entry.getValue() >= MIPIErrorThreshold1
                || !NullUtil.isNull(date_before) && DateUtil.getDayDiff(entry.getKey(), date_before, "yyyyMMdd") <= 1
                && count_before >= MIPIErrorThreshold2 && entry.getValue() >= MIPIErrorThreshold2) {
                isOk = true;
                break;
            }
            date_before = entry.getKey();
            count_before = entry.getValue();
        }
        if (isOk) {
            mResult = 1;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(module, "804002036", "504002036", 1);
        }
    }

    private void checkSIMCardError() {
        String event = "SIM_PERFORMANCE_EVENT";
        String timeRangeBeginStamp = DateUtil.getDaysAgo(7, "yyyyMMddHHmmss");
        List<ProtocolEntity> eventlist = queryProtocolDb(event, timeRangeBeginStamp);
        // Counts are grouped by SIM index first and then by day, so each card is judged only on
        // its own days.
        Map<Integer, Map<String, Integer>> eventsFailBySimCardInDay = new HashMap<Integer, Map<String, Integer>>();
        for (ProtocolEntity info : eventlist) {
            try {
                JSONObject jsonObject = new JSONObject(info.getEvent());
                // Only events whose EventFailCause equals 67 are counted; events without that
                // field are ignored.
                if (jsonObject.has("EventFailCause") && jsonObject.getInt("EventFailCause") == 67) {
                    String date = info.getTimeStamp().substring(0, 8);
                    // A new TreeMap is used for a card's first event and reused after that. The
                    // put back into the outer map matters only for that first event.
                    Map<String, Integer> eventsInDay = new TreeMap<String, Integer>();
                    if (eventsFailBySimCardInDay.get(info.getSimIndex()) != null) {
                        eventsInDay = eventsFailBySimCardInDay.get(info.getSimIndex());
                    }
                    eventsInDay.put(date, eventsInDay.get(date) == null ? 1 : eventsInDay.get(date) + 1);
                    eventsFailBySimCardInDay.put(info.getSimIndex(), eventsInDay);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (Map.Entry<Integer, Map<String, Integer>> cardEvents : eventsFailBySimCardInDay.entrySet()) {
            String date_before = "";
            int count_before = 0;
            boolean isOk = false;
            for (Map.Entry<String, Integer> entry : cardEvents.getValue().entrySet()) {
                // This condition is the negation of the fault test; a day that passes it just
                // becomes the new previous day. A day faults with more than 15 failures, or when
                // the previous day is at most one day earlier and both days have at least 5. For
                // example, 16 on one day faults, 15 does not, and 5 and 6 on consecutive days
                // fault.
                if (entry.getValue() <= SIMErrorThreshold1
                    && (NullUtil.isNull(date_before) || DateUtil.getDayDiff(entry.getKey(), date_before, "yyyyMMdd") > 1
                    || count_before < SIMErrorThreshold2 || entry.getValue() < SIMErrorThreshold2)) {
                    date_before = entry.getKey();
                    count_before = entry.getValue();
                } else {
                    isOk = true;
                    break;
                }
            }
            if (isOk) {
                mResult = 1;
                // With fewer than two slots, one general advice is recorded per faulting card.
                // Otherwise the advice depends on the card key, with separate ones for 0 and 1 and
                // none for other keys; mResult is 1 in all these cases.
                if (MSimTelephonyManager.getDefault().getPhoneCount() < 2) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(module, "804002037", "504002037", 1);
                    continue;
                }
                if (cardEvents.getKey() == 0) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(module, "804002038", "504002037", 1);
                }
                if (cardEvents.getKey() == 1) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(module, "804002039", "504002037", 1);
                }
            }
        }
    }

    /**
     * Returns the matching events with TimeStamp after the cutoff, oldest first. On the three
     * caught exceptions it returns the rows read so far, and the cursor is closed on every path.
     */
    private List<ProtocolEntity> queryProtocolDb(String event, String timeRangeBeginStamp) {
        Cursor cursor = null;
        List<ProtocolEntity> eventlist = new ArrayList<ProtocolEntity>();
        try {
            String sql = "select * from chr_event where EventName = ? and TimeStamp > ? "
                + "order by TimeStamp asc";
            String[] parms = new String[] {event, timeRangeBeginStamp};
            cursor = mProtocolDbDbUtil.query(sql, parms);
            if (cursor == null) {
                return eventlist;
            }
            while (cursor.moveToNext()) {
                // Rows whose first column is 0 or negative are skipped.
                if (cursor.getInt(0) <= 0) {
                    continue;
                }
                String timeStamp = cursor.getString(cursor.getColumnIndex("Timestamp"));
                int sim = cursor.getInt(cursor.getColumnIndex("SubInfo"));
                // The SIM index is the tens digit of SubInfo: 123 gives 12 % 10 = 2, and 5 gives
                // 0.
                int simIndex = (sim / NUM_TEN) % NUM_TEN;
                String eventdb = cursor.getString(cursor.getColumnIndex("Event"));
                ProtocolEntity p = new ProtocolEntity();
                p.setEventName(event);
                p.setTimeStamp(timeStamp);
                p.setSimIndex(simIndex);
                p.setEvent(eventdb);
                eventlist.add(p);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalStateException e2) {
            Log.e(TAG, "IllegalStateException");
        } catch (SQLException e3) {
            Log.e(TAG, "Failed to get database data");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventlist;
    }

    /**
     * Holds one chr_event row: its name, its SIM index, the raw timestamp, and the JSON event text
     * that the MIPI and SIM checks parse.
     */
    private class ProtocolEntity {
        private String eventName;

        private int simIndex;

        private String timeStamp;

        private String event;

        public String getEventName() {
            return eventName;
        }

        public void setEventName(String eventname) {
            this.eventName = eventname;
        }

        public int getSimIndex() {
            return simIndex;
        }

        public void setSimIndex(int simIndex) {
            this.simIndex = simIndex;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(String time) {
            this.timeStamp = time;
        }

        public String getEvent() {
            return event;
        }

        public void setEvent(String event) {
            this.event = event;
        }
    }
}
