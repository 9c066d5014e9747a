/*
 * Builds per-SIM charts of how the seconds inside screen-on periods split across radio access
 * technologies and signal levels, for today and the six days before. signalChart drives it.
 * protocolDbQuery pairs ue_state on/off events into periods and groups network_flow rows by SIM,
 * then getChartInfo walks the window hour by hour and credits each overlap of row, screen period
 * and hour to the row's RAT and level. Log and helper passes then attach search delays, speed
 * limits and SIM error codes, but only to days getChartInfo created, so they must run after it.
 * Each slot finally gets a RAT share chart and 5G and 4G level charts, each with hourly
 * sub-charts, handed to the detect result saver.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.utils.SortHashMap;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call to signalChart adds its rows to mSimRowValue, which is never cleared, so rows from an
 * earlier call on the same instance stay in it and would be aggregated again.
 */
public class ChrSignalChart {
    private static final String TAG = "ChrSignalChart";
    private static final String QUERY_DATABASE_TABLE_NETWORK_FLOW = "network_flow";
    private static final String QUERY_DATABASE_TABLE_UE_STATE = "ue_state";
    private static final String DDT_TYPE_VALUE_BAR_CHART = "bar_chart";
    private static final String DDT_TIPS_VALUE_TRUE = "true";
    /**
     * Positions in the comma-separated Params column of network_flow: field 1 holds the RAT name
     * and field 2 the integer signal level.
     */
    private static final int RAT_COL = 1;
    private static final int BAND_COL = 4;
    private static final int GRAD_COL = 2;
    private static final int GRAD_FIVE = 5;
    private static final int GRAD_FOUR = 4;
    /**
     * Levels are charted in pairs 0-1, 2-3 and 4-5, so the level index steps by two per series and
     * series k is index / 2.
     */
    private static final int GRAD_TWO = 2;
    /**
     * Columns of the ue_state query: column 0 is the timestamp and column 1 the state, where "1"
     * opens a screen-on period and "0" closes it.
     */
    private static final int SCREEN_STATUS_TIME_COL = 0;
    private static final int SCREEN_STATUS_COL = 1;
    private static final String DATE_FORMATE_STR = "yyyyMMdd";
    private static final String HOUR_FORMATE_STR = "yyyyMMddHH";
    private static final int TOTAL_SEC_ONE_DAY = 86400;
    private static final int TOTAL_SEC_ONE_HOUR = 3600;
    private static final int HOUR_NUM_ONE_DAY = 24;
    private static final int SEC_NUM_ONE_MIN = 60;
    private static final int ONE_HOUR = 1;
    private static final double NUM_ONEHUNDRED = 100.0;
    private static final String STRING_NA = "NA";
    private static final String SPEED_LIMIT_UNIT = "KB/s";
    /**
     * Chart type passed to setCommonData for the RAT share charts; the level charts pass 3 for 5G
     * or 4 for 4G instead.
     */
    private static final int TITLE_TYPE_CHART_SIGNAL = 2;
    private static final String LTE_SIGNAL_GRAND = "4G";
    private static final String NR_SIGNAL_GRAND = "5G";
    private static final int INVALID_NUM = -1;
    private static final int ONE_DAY = 1;
    private static final int NUM_TEN = 10;
    private static final String COLUMN_NAME_EXTRA = "extra";
    /**
     * Exclusive upper bound on the SIM index accepted from a network_flow row, so only indexes 0
     * and 1 are kept.
     */
    private static final int SUB_NUM_MAX = 2;
    private static final int CHART_TYPE_5G_GRAD_LEVEL = 3;
    private static final int CHART_TYPE_4G_GRAD_LEVEL = 4;

    private static final String NW_POWERON = "NW_POWERON";
    private static final String LOSTNET_DURATION = "LOSTNETDURATION";
    private static final String SPEED_LIMIT = "SPEEDLIMIT";
    private static final String TIME_STAMP = "TIMESTAMP";
    private static final String CARD_INDEX = "CARDINDEX";
    private static final String SIM_INDEX = "SIM_Index";
    private static final String TIME_STAMP_HELPER_DB = "TimeStamp";
    private static final String EVENT_SCENARIO = "EVENTSCENARIO";
    private static final String EVENT_FAIL_CAUSE = "EVENTFAILCAUSE";
    /**
     * EVENTFAILCAUSE value that, together with the NW_POWERON scenario, selects the network-search
     * records whose LOSTNETDURATION is averaged per day.
     */
    private static final int POWER_ON_ID = 100005;
    private static final String PARAMS = "Params";
    private static final String TIME_STAMP_FOR_PRT = "Timestamp";
    private static final String SUB_INFO = "SubInfo";
    private static final String ERROR_CODE = "ErrorCode";
    private static final String BAND_WITH = "BANDWITH";
    private static final String COMMA = ",";
    private static final String LPHY_SUBEVENTID_ENVPARA = "LPHYSUBEVENTID_ENVPARA";
    private static final String DATA_TRANSFER_OTHERPARA = "DATATRANSFER_OTHERPARA";

    private static final String SCREE_ON_STATUS = "1";
    private static final String SCREE_OFF_STATUS = "0";

    private static final String END_HOUR_STR = "235959";
    private static final String END_MINUTE_STR = "5959";
    /**
     * Appended to a yyyyMMdd day to give its first second in yyyyMMddHHmmss form, the start of the
     * hourly walk.
     */
    private static final String START_HOUR_STR = "000000";
    private static final String START_MINUTE_STR = "0000";

    /**
     * SIM index to day key (yyyyMMdd) to that day's totals. getChartInfo fills it; the log and
     * helper passes only add to days already present.
     */
    private Map<Integer, Map<String, SignalInfo>> mChartInfoMapMap = new HashMap<>();
    /**
     * SIM index to its network_flow rows in timestamp order; each row's span runs until the next
     * row's timestamp.
     */
    private Map<Integer, List<RowValue>> mSimRowValue = new HashMap<>();
    /**
     * Screen-on periods as (on, off) pairs of yyyyMMddHHmmss strings, in time order.
     */
    private List<Pair<String, String>> mScreenOnPeriod = new ArrayList<>();
    private Context mContext = null;
    /**
     * Day six days before today in yyyyMMdd form, so the window covers seven calendar days,
     * matching the seven days shown per chart.
     */
    private String mStartTime = "";
    private int mDetectFlag;
    /**
     * Number of slots charted, 1 or 2; slot indexes at or above it get no charts.
     */
    private int mSlotNum = 0;
    private String[] mLastStaDays = new String[SUB_NUM_MAX];
    private String[] mLastStaHours = new String[SUB_NUM_MAX];

    public ChrSignalChart(int detectFlag) {
        this.mDetectFlag = detectFlag;
        // Detect flag 1 later routes charts to the communication module, any other value to
        // CallTest.
        this.mStartTime = DateUtil.getDaysAgo(6, DATE_FORMATE_STR);
        // Only a phone count of exactly 2 gives two slots; every other count is treated as one.
        if (MSimTelephonyManager.getDefault().getPhoneCount() == 2) {
            mSlotNum = 2;
        } else {
            mSlotNum = 1;
        }
        for (int i = 0; i < SUB_NUM_MAX; i++) {
            mLastStaDays[i] = "";
            mLastStaHours[i] = "";
        }
    }

    /**
     * Builds the signal charts of every SIM slot from the given databases.
     *
     * @param context
     *            Context
     * @param protocolDbUtil
     *            DbUtil
     * @param logDbUtil
     *            DbUtil
     * @param helperDbUtil
     *            DbUtil
     * @return boolean
     */
    public boolean signalChart(Context context, DbUtil protocolDbUtil, DbUtil logDbUtil,
            DbUtil helperDbUtil) {
        this.mContext = context;
        // Both tables must exist: ue_state supplies the screen-on periods and network_flow the RAT
        // and level rows.
        if (mContext == null || protocolDbUtil == null || !protocolDbUtil.isExistsTable(
                QUERY_DATABASE_TABLE_NETWORK_FLOW) || !protocolDbUtil.isExistsTable(
                QUERY_DATABASE_TABLE_UE_STATE)) {
            Log.d(TAG, "Instance is null or table " + QUERY_DATABASE_TABLE_NETWORK_FLOW
                    + " does not exist!");
            return false;
        }
        // Must come first: it fills mChartInfoMapMap, and the log and helper passes below only add
        // data to days already in it.
        boolean isSuc = protocolDbQuery(protocolDbUtil);
        if (!isSuc) {
            return false;
        }
        // Log and helper data are optional; without them the day text shows a zero search delay,
        // NA speed limits and, where shown, no SIM drops.
        if (logDbUtil != null) {
            logDbQuery(logDbUtil);
        }
        if (helperDbUtil != null) {
            helperDbQuery(helperDbUtil);
        }
        // Slots are numbered from 0; a slot with no rows gets an empty map from getIndexResultMap
        // and therefore no charts.
        for (int simIndex = 0; simIndex < mSlotNum; simIndex++) {
            saveChartInfo(simIndex);
        }
        return true;
    }

    /**
     * Turns the ue_state events into (on, off) periods. A later on event before an off replaces
     * the pending start, and an off without a pending start is ignored; e.g. on t1, on t2, off t3,
     * off t4 yields only (t2, t3). A period still open after the last row is closed at the current
     * time.
     */
    private List<Pair<String, String>> protocolDbQueryScreenStatus(DbUtil protocolDbUtil) {
        Cursor queryCursor = null;
        List<Pair<String, String>> screenPeriod = new ArrayList<>();
        try {
            String sql = "select Timestamp,Params from " + QUERY_DATABASE_TABLE_UE_STATE
                    + " where Timestamp >= " + mStartTime + " order by Timestamp";
            queryCursor = protocolDbUtil.query(sql);
            if (queryCursor != null) {
                String startTime = "";
                while (queryCursor.moveToNext()) {
                    if (queryCursor.getString(SCREEN_STATUS_COL).equals(SCREE_OFF_STATUS)
                            && !NullUtil.isNull(startTime)) {
                        // Clearing the start makes a following off event, with no on between, a
                        // no-op.
                        screenPeriod.add(new Pair(startTime, queryCursor.getString(0)));
                        startTime = "";
                        continue;
                    }
                    if (queryCursor.getString(SCREEN_STATUS_COL).equals(SCREE_ON_STATUS)) {
                        startTime = queryCursor.getString(0);
                    }
                }
                if (!NullUtil.isNull(startTime)) {
                    screenPeriod.add(new Pair(startTime,
                            DateUtil.getCurrentDateString("yyyyMMddHHmmss")));
                }
            } else {
                Log.e(TAG, "read null from Cursor!");
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException");
        } catch (SQLException e) {
            Log.e(TAG, "Failed to get database data");
        } finally {
            if (queryCursor != null) {
                queryCursor.close();
            }
        }
        return screenPeriod;
    }

    /**
     * Loads screen periods, then groups network_flow rows by SIM index in timestamp order, then
     * aggregates them in getChartInfo. A null cursor returns false before aggregation; a caught
     * exception returns false but still aggregates the rows read before it.
     */
    private boolean protocolDbQuery(DbUtil protocolDbUtil) {
        Cursor queryCursor = null;
        boolean isSuc = false;
        mScreenOnPeriod = protocolDbQueryScreenStatus(protocolDbUtil);
        try {
            String sql = "select * from " + QUERY_DATABASE_TABLE_NETWORK_FLOW + " where Timestamp >= "
                    + mStartTime + " order by Timestamp";
            queryCursor = protocolDbUtil.query(sql);
            if (queryCursor != null) {
                RowValue rowValue = null;
                while (queryCursor.moveToNext()) {
                    rowValue = new RowValue();
                    // Rows with a missing column, a null Params or Timestamp, or a SIM index
                    // outside 0..1 come back empty and are dropped.
                    Optional<RowValue> optValue = getRowValue(rowValue, queryCursor);
                    if (optValue.isPresent()) {
                        // The first valid row of a SIM creates its list; later rows append,
                        // keeping the query's timestamp order that getChartInfo relies on.
                        if (NullUtil.isNull(mSimRowValue.get(rowValue.mSimIndex))) {
                            List<RowValue> targetValue = new ArrayList<>();
                            targetValue.add(rowValue);
                            mSimRowValue.put(rowValue.mSimIndex, targetValue);
                        } else {
                            mSimRowValue.get(rowValue.mSimIndex).add(rowValue);
                        }
                    }
                }
                isSuc = true;
            } else {
                Log.e(TAG, "read null from Cursor!");
                return false;
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException");
        } catch (SQLException e) {
            Log.e(TAG, "Failed to get database data");
        } finally {
            if (queryCursor != null) {
                queryCursor.close();
            }
        }

        getChartInfo();
        return isSuc;
    }

    /**
     * Attaches physical SIM exception codes from CHRError to the matching day of their SIM; codes
     * on days without signal data are discarded in querySimInfo.
     */
    private boolean helperDbQuery(DbUtil helperDbUtil) {
        String helperDbQuerySql = "select * from CHRError where EVENTTYPE = 'SIM_EXCEPTION_PHYSIC' and TimeStamp > "
                + mStartTime;
        Cursor queryCursor = helperDbUtil.query(helperDbQuerySql);
        if (queryCursor == null) {
            return false;
        }
        try {
            while (queryCursor.moveToNext()) {
                querySimInfo(queryCursor);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "get extra fail");
            return false;
        } finally {
            queryCursor.close();
        }
        return true;
    }

    /**
     * The day key is the first eight characters of TimeStamp; codes are stored under the full
     * timestamp, so two records with the same timestamp keep only the later one.
     */
    private void querySimInfo(Cursor queryCursor) {
        try {
            int simIndex = queryCursor.getInt(queryCursor.getColumnIndex(SIM_INDEX));
            String timeStamp = queryCursor.getString(queryCursor.getColumnIndex(TIME_STAMP_HELPER_DB));
            int errorCode = queryCursor.getInt(queryCursor.getColumnIndex(ERROR_CODE));
            Map<String, SignalInfo> chartInfoMap = mChartInfoMapMap.get(simIndex);
            if (chartInfoMap != null && chartInfoMap.containsKey(timeStamp.substring(0, 8))) {
                chartInfoMap.get(timeStamp.substring(0, 8)).mSimErrors.put(timeStamp, errorCode);
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "querySimInfo IllegalStateException!");
        }
    }

    /**
     * Reads the extra JSON of three event ids whose last_occurrence_time is within the past 15
     * days: (now in ms − 1296000000) / 1000 gives the bound in epoch seconds. The cursor is closed
     * before any parsing.
     */
    private boolean logDbQuery(DbUtil logDbUtil) {
        final int powerOnEventId = 904200000;
        final int speedLimitEventId = 904200058;
        final int powerInfoEventId = 904200065;
        final long chartShowTime = 1296000000L;
        final long milliToSec = 1000L;
        String rule = "select * from event_info where event_id in (" + powerOnEventId + ", "
                + speedLimitEventId + ", "
                + powerInfoEventId + ") and last_occurrence_time > ?";
        String time = String.valueOf((System.currentTimeMillis() - chartShowTime) / milliToSec);
        Cursor extraCursor = logDbUtil.query(rule, new String[]{time});
        if (extraCursor == null) {
            Log.i(TAG, "logDbQuery logDbUtil null");
            return false;
        }
        List<String> extraList = new ArrayList<>();
        try {
            while (extraCursor.moveToNext()) {
                String extra = extraCursor.getString(
                        extraCursor.getColumnIndex(COLUMN_NAME_EXTRA));
                extraList.add(extra);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "get extra fail");
            return false;
        } finally {
            extraCursor.close();
        }
        // Each string is routed by the keys it contains, so one string can feed both the
        // search-delay and the speed-limit parser.
        for (String jsonString : extraList) {
            if (jsonString.contains(NW_POWERON)) {
                getNetSearchInfo(jsonString);
            }
            if (jsonString.contains(SPEED_LIMIT)) {
                getSpeedLimitInfo(jsonString);
            }
        }
        return true;
    }

    /**
     * Stores SPEEDLIMIT under its full TIMESTAMP in the day of CARDINDEX; records with -1, records
     * on days without signal data and malformed JSON are dropped.
     */
    private void getSpeedLimitInfo(String jsonString) {
        try {
            JSONObject infoJson = new JSONObject(jsonString);
            int speedLimit = infoJson.getInt(SPEED_LIMIT);
            if (speedLimit == -1) {
                return;
            }
            String timeStamp = infoJson.getString(TIME_STAMP);
            int simIndex = infoJson.getInt(CARD_INDEX);
            Map<String, SignalInfo> chartInfoMap = mChartInfoMapMap.get(simIndex);
            if (chartInfoMap != null && chartInfoMap.containsKey(timeStamp.substring(0, 8))) {
                chartInfoMap.get(timeStamp.substring(0, 8)).mSpeedInfos.put(timeStamp, speedLimit);
            }
        } catch (JSONException e) {
            Log.e(TAG, "getSpeedLimitInfo JSONException occurred!");
        }
    }

    /**
     * Only records whose EVENTSCENARIO equals NW_POWERON and whose EVENTFAILCAUSE is 100005 count;
     * their LOSTNETDURATION goes into the day's mRegTimes, later averaged by getRegTime.
     */
    private void getNetSearchInfo(String jsonString) {
        try {
            JSONObject infoJson = new JSONObject(jsonString);
            String eventScenario = infoJson.getString(EVENT_SCENARIO);
            int eventId = infoJson.getInt(EVENT_FAIL_CAUSE);
            if (eventScenario.compareTo(NW_POWERON) == 0 && eventId == POWER_ON_ID) {
                String timeStamp = infoJson.getString(TIME_STAMP);
                int simIndex = infoJson.getInt(CARD_INDEX);
                Map<String, SignalInfo> chartInfoMap = mChartInfoMapMap.get(simIndex);
                if (chartInfoMap != null &&
                        chartInfoMap.containsKey(timeStamp.substring(0, 8))) {
                    chartInfoMap.get(timeStamp.substring(0, 8)).mRegTimes.put(timeStamp,
                            infoJson.getInt(LOSTNET_DURATION));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "getNetSearchInfo JSONException occurred");
        }
    }

    /**
     * Saves up to three charts per slot in this order: RAT shares, 5G levels, 4G levels; each
     * skips itself when it has nothing to show.
     */
    private void saveChartInfo(int index) {
        saveSignalRatChartInfo(index);
        saveSignalLevelChartInfo(index, NR_SIGNAL_GRAND);
        saveSignalLevelChartInfo(index, LTE_SIGNAL_GRAND);
    }


    /**
     * Charts the share of each day's screen-on seconds spent on the NR, LTE and combined m3GRats
     * plus m2GRats groups, up to seven days. Shares are against the day's total, which includes
     * RATs in no group, so the three bars can sum to less than 100.
     */
    private void saveSignalRatChartInfo(int index) {
        Optional<Map<String, SignalInfo>> optMap = getIndexResultMap(index);
        if (!optMap.isPresent() || optMap.get().size() < 1) {
            return;
        }
        // The title names the SIM only when the phone reports two slots; otherwise an empty string
        // fills the placeholder.
        String title = mContext.getString(R.string.signal_chart_titile,
                MSimTelephonyManager.getDefault().getPhoneCount() == 2
                        ? "SIM " + (index + 1) : "");
        DdtChartOther ddtChartOther = new DdtChartOther("ItemParent");
        ddtChartOther.setCommonData("SIM_" + (index + 1), title,
                mContext.getString(R.string.date),
                mContext.getString(R.string.comm_chart_ratio), TITLE_TYPE_CHART_SIGNAL);
        ddtChartOther.setData("subTitle",
                mContext.getString(R.string.call_show_detail));
        int showDayNum = 7;
        DdtChartOther.ChartItem nrRatChartItem = getChartItem(
                mContext.getString(R.string.nr_rat_ratio));
        DdtChartOther.ChartItem lteRatChartItem = getChartItem(
                mContext.getString(R.string.nr_lte_rat_ratio));
        DdtChartOther.ChartItem emmaRatChartItem = getChartItem(
                mContext.getString(R.string.cdma_and_tdma_rat_ratio));
        Map<String, SignalInfo> sortMap = SortHashMap.sortMapByKey(optMap.get(), false);
        // The x position counts down from the number of days, capped at 7; with three days the
        // entries take positions 3, 2 and 1 in sorted order.
        if (sortMap.size() < showDayNum) {
            showDayNum = sortMap.size();
        }
        for (Map.Entry<String, SignalInfo> entry : sortMap.entrySet()) {
            if (showDayNum < 1) {
                break;
            }
            String date = entry.getKey();
            SignalInfo info = sortMap.get(date);
            // Skipped days do not use up a position, because showDayNum only drops after a day is
            // charted.
            if (info == null || info.mTotalTimeDurationForDay == 0) {
                continue;
            }
            String dateStamp = ChrUtil.format(date);
            ddtChartOther.addCommonxLabel(showDayNum, dateStamp);
            // Example: 7200 s on NR in a day with 14400 s in total gives 7200 * 100 / 14400 =
            // "50.00".
            double nrRatDouble = info.getNrRatSec() * NUM_ONEHUNDRED
                    / info.mTotalTimeDurationForDay;
            nrRatChartItem.addItemData(showDayNum, dateStamp,
                    0, String.format("%.2f", nrRatDouble));
            double lteRatDouble = info.getLteRatSec() * NUM_ONEHUNDRED
                    / info.mTotalTimeDurationForDay;
            lteRatChartItem.addItemData(showDayNum, dateStamp,
                    1, String.format("%.2f", lteRatDouble));
            double emmaRatDouble = (info.getCmdaRatSec() + info.getTdmaRatSec())
                    * NUM_ONEHUNDRED / info.mTotalTimeDurationForDay;
            emmaRatChartItem.addItemData(showDayNum, dateStamp,
                    2, String.format("%.2f", emmaRatDouble));
            // Adds the day's text block and, when it has data, the day's hourly RAT sub-chart.
            chartItemSetData(info, ddtChartOther, dateStamp);
            showDayNum--;
        }
        ddtChartOther.addItemDataList(nrRatChartItem);
        ddtChartOther.addItemDataList(lteRatChartItem);
        ddtChartOther.addItemDataList(emmaRatChartItem);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart(
                getSignalDetectModule(), ddtChartOther);

    }

    /**
     * Charts, for the 5G or 4G RAT group, the share of that group's seconds in level bands 0-1,
     * 2-3 and 4-5 per day, up to seven days. Days without seconds in the group are skipped without
     * using an x position, and the chart is saved only if some band has data.
     */
    private void saveSignalLevelChartInfo(int index, String level) {
        Optional<Map<String, SignalInfo>> optMap = getIndexResultMap(index);
        if (!optMap.isPresent() || optMap.get().size() < 1) {
            return;
        }
        // A level other than "5G" or "4G" keeps -1 as chart type and yields zero seconds for every
        // day, so nothing is charted.
        int chartGradType = INVALID_NUM;
        if (level.equals(NR_SIGNAL_GRAND)) {
            chartGradType = CHART_TYPE_5G_GRAD_LEVEL;
        } else if (level.equals(LTE_SIGNAL_GRAND)) {
            chartGradType = CHART_TYPE_4G_GRAD_LEVEL;
        }
        String title = mContext.getString(R.string.signal_level_chart_titile,
                MSimTelephonyManager.getDefault().getPhoneCount() == 2
                        ? "SIM " + (index + 1) + " " + level : level);
        DdtChartOther ddtChartOther = new DdtChartOther("ItemParent");
        ddtChartOther.setCommonData("SIM_" + (index + 1), title,
                mContext.getString(R.string.date),
                mContext.getString(R.string.comm_chart_ratio), chartGradType);
        ddtChartOther.setData("subTitle",
                mContext.getString(R.string.call_show_detail));
        int showDayNum = 7;
        List<String> legendsList = Arrays.asList(
                mContext.getString(R.string.signal_ratio_0_and_1),
                mContext.getString(R.string.signal_ratio_2_and_3),
                mContext.getString(R.string.signal_ratio_4_and_5));
        List<DdtChartOther.ChartItem> chartItems = new ArrayList<>();
        for (String legend : legendsList) {
            chartItems.add(getChartItem(legend));
        }
        // Here the sort flag is true and x positions count up from 1, unlike the RAT chart.
        Map<String, SignalInfo> sortMap = SortHashMap.sortMapByKey(optMap.get(), true);
        int count = 1;
        for (Map.Entry<String, SignalInfo> entry : sortMap.entrySet()) {
            // Stops after seven charted days; count only grows for days that were charted.
            if (count > sortMap.size() || count > showDayNum) {
                break;
            }
            String date = entry.getKey();
            SignalInfo info = sortMap.get(date);
            if (info == null) {
                continue;
            }
            int rateMillSec;
            if (level.equals(NR_SIGNAL_GRAND)) {
                rateMillSec = info.getNrRatSec();
            } else if (level.equals(LTE_SIGNAL_GRAND)) {
                rateMillSec = info.getLteRatSec();
            } else {
                rateMillSec = 0;
            }
            if (rateMillSec == 0) {
                continue;
            }
            String date1 = ChrUtil.format(date);
            ddtChartOther.addCommonxLabel(count, date1);
            Map<Integer, Integer> map = null;
            if (level.equals(NR_SIGNAL_GRAND)) {
                map = info.getNrGrad();
            } else if (level.equals(LTE_SIGNAL_GRAND)) {
                map = info.getLteGrad();
            }
            // A map that NullUtil treats as null ends the whole method, so this level's chart is
            // not saved even if earlier days were charted.
            if (NullUtil.isNull(map)) {
                return;
            }
            Map<Integer, Integer> gradMap = SortHashMap.sortMapByKey(map, true);
            // Series k sums levels 2k and 2k+1. Example: 3600 s of 4G with 900 s at level 4 and
            // 900 s at level 5 gives (900 + 900) * 100 / 3600 = "50.00" for the third band; levels
            // above 5 fall in no band.
            int i = 0;
            for (DdtChartOther.ChartItem item : chartItems) {
                double ratioDou = 0;
                if (!NullUtil.isNull(gradMap.get(i))) {
                    ratioDou = gradMap.get(i) * NUM_ONEHUNDRED + ratioDou;
                }
                if (!NullUtil.isNull(gradMap.get(i + 1))) {
                    ratioDou = gradMap.get(i + 1) * NUM_ONEHUNDRED + ratioDou;
                }
                ratioDou = ratioDou / rateMillSec;
                item.addItemData(count, date1, i / GRAD_TWO, String.format("%.2f", ratioDou));
                i += GRAD_TWO;
            }
            signalGrandChartItemSetData(info, ddtChartOther, date1, level);
            count++;
        }
        boolean hasData = false;
        // Only series with data are attached, so a band never reached on any charted day does not
        // appear.
        for (DdtChartOther.ChartItem item : chartItems) {
            if (item.hasData()) {
                hasData = true;
                ddtChartOther.addItemDataList(item);
            }
        }
        if (hasData) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart(
                    getSignalDetectModule(), ddtChartOther);
        }
    }

    /**
     * Builds the hourly level-band sub-chart for one day, using the same band sums as the daily
     * chart but dividing by that hour's seconds in the RAT group. All three series are added, and
     * the sub-chart is attached only if at least one has data.
     */
    private void signalGrandChartItemSetData(SignalInfo info, DdtChartOther ddtChartOther,
            String dateStamp, String level) {
        int chartGradType = INVALID_NUM;
        if (level.equals(NR_SIGNAL_GRAND)) {
            chartGradType = CHART_TYPE_5G_GRAD_LEVEL;
        } else if (level.equals(LTE_SIGNAL_GRAND)) {
            chartGradType = CHART_TYPE_4G_GRAD_LEVEL;
        }
        DdtChartOther ddtChartOtherChild = new DdtChartOther("ItemChild");
        ddtChartOtherChild.setCommonData(dateStamp, mContext.getString(
                R.string.signal_level_day_chart_info, dateStamp, level),
                mContext.getString(R.string.time),
                mContext.getString(R.string.comm_chart_ratio), chartGradType);
        List<String> legendsList = Arrays.asList(
                mContext.getString(R.string.signal_ratio_0_and_1),
                mContext.getString(R.string.signal_ratio_2_and_3),
                mContext.getString(R.string.signal_ratio_4_and_5));
        List<DdtChartOther.ChartItem> chartItems = new ArrayList<>();
        for (String legend : legendsList) {
            chartItems.add(getChartItem(legend));
        }
        for (int j = 1; j <= HOUR_NUM_ONE_DAY; j++) {
            // hour keys are two-digit end hours, the last hour of a day ends at "00"
            String hourStr = String.format(Locale.ROOT, "%02d", j % HOUR_NUM_ONE_DAY);
            SignalInfo hourInfo = info.mSelfInfoMap.get(hourStr);
            if (hourInfo == null) {
                continue;
            }
            Map<Integer, Integer> map = null;
            if (level.equals(NR_SIGNAL_GRAND)) {
                map = hourInfo.getNrGrad();
            } else if (level.equals(LTE_SIGNAL_GRAND)) {
                map = hourInfo.getLteGrad();
            }
            if (NullUtil.isNull(map)) {
                continue;
            }
            // Sorting does not change the result, since bands are read by key through get.
            Map<Integer, Integer> gradMap = SortHashMap.sortMapByKey(map, true);
            int rateMillSec;
            if (level.equals(NR_SIGNAL_GRAND)) {
                rateMillSec = hourInfo.getNrRatSec();
            } else if (level.equals(LTE_SIGNAL_GRAND)) {
                rateMillSec = hourInfo.getLteRatSec();
            } else {
                rateMillSec = 0;
            }
            // Hours without seconds in the group are left off the x axis and get no bars.
            if (rateMillSec == 0 || rateMillSec == 0) {
                continue;
            }
            // x labels run 1 to 24 by end hour, so label 24 is the hour from 23:00 to midnight.
            ddtChartOtherChild.addCommonxLabel(Integer.toString(j), Integer.toString(j));
            int i = 0;
            for (DdtChartOther.ChartItem item : chartItems) {
                double ratioDou = 0;
                if (!NullUtil.isNull(gradMap.get(i))) {
                    ratioDou = gradMap.get(i) * NUM_ONEHUNDRED + ratioDou;
                }
                if (!NullUtil.isNull(gradMap.get(i + 1))) {
                    ratioDou = gradMap.get(i + 1) * NUM_ONEHUNDRED + ratioDou;
                }
                ratioDou = ratioDou / rateMillSec;
                item.addItemData(j, dateStamp, i / GRAD_TWO, String.format("%.2f", ratioDou));
                i += GRAD_TWO;
            }
        }
        boolean hasSubData = false;
        for (DdtChartOther.ChartItem item : chartItems) {
            if (item.hasData()) {
                hasSubData = true;
            }
            ddtChartOtherChild.addItemDataList(item);
        }
        if (hasSubData) {
            ddtChartOther.addSubChart(ddtChartOtherChild);
        }
    }

    /**
     * Composes the day's text: a dated header, SIM drop lines, the average network-search delay
     * and one speed-limit line per record. The entry id is the formatted date, the same string
     * used as the x label and the sub-chart id.
     */
    private void chartItemSetData(SignalInfo info, DdtChartOther ddtChartOther,
            String dateStamp) {
        String infoStr = mContext.getString(R.string.signal_day_statatic_info, dateStamp);
        infoStr = infoStr + System.lineSeparator() + getSimInfoString(info)
                + getRegInfoString(info) + getSpeedLimitString(info);
        DdtChartOther.ChartItem ddtChartItem = new DdtChartOther.ChartItem();
        ddtChartItem.setData("id", dateStamp)
                .setData("data", infoStr);
        ddtChartOther.addInfoList(ddtChartItem);
        Optional<DdtChartOther> optionalDdtChartOther = getSubInfoChart(dateStamp, info);
        if (optionalDdtChartOther.isPresent()) {
            ddtChartOther.addSubChart(optionalDdtChartOther.get());
        }
    }

    /**
     * Counts SIM error records whose code is one of the four tracked codes, but reports that count
     * only when some code occurs more often than its threshold in mSimErrBars; otherwise 0.
     * Example: six records of 80 (threshold 5) and three of 87 give 9, while five of 80 alone give
     * 0. Untracked codes are neither counted nor checked.
     */
    private int getSimErrTimes(SignalInfo info) {
        if (info.mSimErrors.isEmpty()) {
            Log.i(TAG, "getSimErrInfo null");
            return 0;
        }
        int[] reasonCount = {0, 0, 0, 0};
        int errCount = 0;
        for (Integer errVal : info.mSimErrors.values()) {
            if (Arrays.asList(info.mSimErrValues).contains(errVal)) {
                int index = Arrays.asList(info.mSimErrValues).indexOf(errVal);
                reasonCount[index] = reasonCount[index] + 1;
                errCount += 1;
            }
        }
        for (int index = 0; index < reasonCount.length; index++) {
            if (reasonCount[index] > info.mSimErrBars[index]) {
                return errCount;
            }
        }
        return 0;
    }

    /**
     * Same threshold check as getSimErrTimes: the drop-reason string when any tracked code exceeds
     * its threshold, otherwise "NA".
     */
    private String getSimErrReason(SignalInfo info) {
        if (info.mSimErrors.isEmpty()) {
            return STRING_NA;
        }
        int[] reasonCount = {0, 0, 0, 0};
        int errCount = 0;
        for (Integer errVal : info.mSimErrors.values()) {
            if (Arrays.asList(info.mSimErrValues).contains(errVal)) {
                int index = Arrays.asList(info.mSimErrValues).indexOf(errVal);
                reasonCount[index] = reasonCount[index] + 1;
                errCount += 1;
            }
        }
        Log.i(TAG, "getSimErrInfo errorTotalTime " + errCount);
        for (int index = 0; index < reasonCount.length; index++) {
            if (reasonCount[index] > info.mSimErrBars[index]) {
                return mContext.getString(R.string.sim_drop_reason_fray);
            }
        }
        return STRING_NA;
    }

    /**
     * Integer mean of the day's LOSTNETDURATION values, truncated; e.g. 3 and 4 give 7 / 2 = 3. No
     * records give 0, which also keeps the division away from zero.
     */
    private int getRegTime(SignalInfo info) {
        if (info.mRegTimes.isEmpty()) {
            return 0;
        }
        int count = 0;
        int regTimeTotal = 0;
        for (Integer time : info.mRegTimes.values()) {
            regTimeTotal += time.intValue();
            count++;
        }
        return regTimeTotal / count;
    }

    private String getRegInfoString(SignalInfo info) {
        int regTime = getRegTime(info);
        return mContext.getString(R.string.network_search_delay, regTime) + System.lineSeparator();
    }

    /**
     * With no records, one line carries NA for both time and value; otherwise one line per record
     * with its raw timestamp and the value plus KB/s, in HashMap iteration order, not time order.
     */
    private String getSpeedLimitString(SignalInfo info) {
        if (info.mSpeedInfos.isEmpty()) {
            Log.i(TAG, "getRegTime null");
            return mContext.getString(R.string.data_speed_limit_info, STRING_NA, STRING_NA)
                    + System.lineSeparator();
        }
        String speedLimitInfo = "";
        for (Map.Entry<String, Integer> entry : info.mSpeedInfos.entrySet()) {
            speedLimitInfo = speedLimitInfo + mContext.getString(R.string.data_speed_limit_info,
                    entry.getKey(), Integer.toString(entry.getValue()) + SPEED_LIMIT_UNIT)
                    + System.lineSeparator();
        }
        return speedLimitInfo;
    }

    /**
     * Returns an empty string unless DetectUtil.isOtherPlatform() holds, so the SIM drop and
     * reason lines appear only there.
     */
    private String getSimInfoString(SignalInfo info) {
        String infoString = "";
        if (DetectUtil.isOtherPlatform()) {
            infoString = mContext.getString(R.string.sim_drop_times, getSimErrTimes(info))
                    + System.lineSeparator() + mContext.getString(R.string.fail_reason)
                    + getSimErrReason(info) + System.lineSeparator();
        }
        return infoString;
    }

    /**
     * Builds the hourly RAT share sub-chart for one day, dividing each hour's NR, LTE and combined
     * m3GRats plus m2GRats seconds by that hour's total. Absent hours and hours with a zero total
     * are skipped.
     */
    private Optional<DdtChartOther> getSubInfoChart(String dateStamp, SignalInfo dateInfo) {
        DdtChartOther ddtChartOtherChild = new DdtChartOther("ItemChild");
        ddtChartOtherChild.setCommonData(dateStamp, mContext.getString(
                R.string.child_signal_chart_titile, dateStamp),
                mContext.getString(R.string.time),
                mContext.getString(R.string.comm_chart_ratio), TITLE_TYPE_CHART_SIGNAL);
        DdtChartOther.ChartItem nrRatChartItem = getChartItem(
                mContext.getString(R.string.nr_rat_ratio));
        DdtChartOther.ChartItem lteRatChartItem = getChartItem(
                mContext.getString(R.string.nr_lte_rat_ratio));
        DdtChartOther.ChartItem emmaRatChartItem = getChartItem(
                mContext.getString(R.string.cdma_and_tdma_rat_ratio));
        for (int j = 1; j <= HOUR_NUM_ONE_DAY; j++) {
            // hour keys are two-digit end hours, the last hour of a day ends at "00"
            String hourStr = String.format(Locale.ROOT, "%02d", j % HOUR_NUM_ONE_DAY);
            SignalInfo hourInfo = dateInfo.mSelfInfoMap.get(hourStr);
            if (hourInfo == null || hourInfo.mTotalTimeDurationForHour == 0) {
                continue;
            }
            ddtChartOtherChild.addCommonxLabel(Integer.toString(j), Integer.toString(j));
            double nrRatDouble = hourInfo.getNrRatSec() * NUM_ONEHUNDRED;
            nrRatChartItem.addItemData(j, Integer.toString(j), 0,
                    String.format("%.2f", nrRatDouble / hourInfo.mTotalTimeDurationForHour));
            double lteRatDouble = hourInfo.getLteRatSec() * NUM_ONEHUNDRED;
            lteRatChartItem.addItemData(j, Integer.toString(j), 1,
                    String.format("%.2f", lteRatDouble / hourInfo.mTotalTimeDurationForHour));
            double emmaRatDouble = (hourInfo.getCmdaRatSec() + hourInfo.getTdmaRatSec())
                    * NUM_ONEHUNDRED;
            emmaRatChartItem.addItemData(j, Integer.toString(j), 2,
                    String.format("%.2f", emmaRatDouble / hourInfo.mTotalTimeDurationForHour));
        }
        // The sub-chart is returned only when the LTE or the combined series reports data; the NR
        // series alone does not decide it.
        if (!lteRatChartItem.hasData() && !emmaRatChartItem.hasData()) {
            return Optional.empty();
        }
        ddtChartOtherChild.addItemDataList(nrRatChartItem);
        ddtChartOtherChild.addItemDataList(lteRatChartItem);
        ddtChartOtherChild.addItemDataList(emmaRatChartItem);
        return Optional.of(ddtChartOtherChild);
    }

    /**
     * Creates one bar-chart series with the given legend and tips turned on; callers add points
     * with addItemData.
     */
    private DdtChartOther.ChartItem getChartItem(String legend) {
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", legend)
                .setData("type", DDT_TYPE_VALUE_BAR_CHART)
                .setData("tips", DDT_TIPS_VALUE_TRUE);
        return chartItem;
    }

    /**
     * Clips the judge interval to the base interval by comparing fixed-width yyyyMMddHHmmss
     * strings, which sort like the times they hold. An empty start means the judge starts at or
     * after the base end; an empty end means it ends before the base start. With base 10:00-11:00:
     * judge 09:30-10:20 gives (10:00, 10:20), 11:15-12:00 gives ("", 11:00), 08:00-09:00 gives
     * (10:00, "").
     */
    private Pair<String, String> getCombineStartEndTime(String baseStartTime, String baseEndTime,
            String judgeStartTime, String judgeEndTime) {
        String startTime = "";
        String endTime = "";
        if (judgeStartTime.compareTo(baseStartTime) < 0) {
            startTime = baseStartTime;
        } else if (judgeStartTime.compareTo(baseStartTime) >= 0
                && judgeStartTime.compareTo(baseEndTime) < 0) {
            startTime = judgeStartTime;
        } else {
            Log.d(TAG, "judgeStartTime is later than baseEndTime");
        }

        if (judgeEndTime.compareTo(baseStartTime) < 0) {
            Log.d(TAG, "judgeEndTime is before than baseStartTime");
        } else if (judgeEndTime.compareTo(baseStartTime) >= 0
                && judgeEndTime.compareTo(baseEndTime) < 0) {
            endTime = judgeEndTime;
        } else {
            endTime = baseEndTime;
        }

        Pair timePeriod = new Pair(startTime, endTime);
        return timePeriod;
    }

    /**
     * For each SIM, walks one-hour windows from 00:00:00 of mStartTime up to now and merges two
     * time-ordered lists: screen-on periods and rows, each row lasting until the next row's
     * timestamp, or until now for the last. Every overlap of row, screen period and hour is
     * credited to the row's RAT and level in both hour and day. Both indexes carry over between
     * hours, so each list is scanned once per SIM.
     */
    private void getChartInfo() {
        for (Map.Entry<Integer, List<RowValue>> entry : mSimRowValue.entrySet()) {
            Map<String, SignalInfo> targetInfo = new HashMap<>();
            String endDate = DateUtil.getCurrentDateString("yyyyMMddHHmmss");
            List<RowValue> simRowValue = entry.getValue();
            int networkFlowSize = simRowValue.size();
            int rowValueIndex = 0;
            String startHour = mStartTime + START_HOUR_STR;
            String endHour = DateUtil.addHourString(startHour, ONE_HOUR);
            SignalInfo hourInfo = new SignalInfo();
            SignalInfo dayInfo = new SignalInfo();

            int screenIndex = 0;
            for (Pair screenPair : mScreenOnPeriod) {
                int onTime = getSecBetweenDays((String) screenPair.first,
                        (String) screenPair.second, "yyyyMMddHHmmss");
            }
            // Each hour gets a fresh SignalInfo; dayInfo is replaced only after a day has been
            // stored.
            while (startHour.compareTo(endDate) < 0) {
                hourInfo = new SignalInfo();
                while (screenIndex < mScreenOnPeriod.size() && rowValueIndex < simRowValue.size()) {
                    Pair screenOnOffPeriod = getCombineStartEndTime(startHour, endHour,
                            mScreenOnPeriod.get(screenIndex).first,
                            mScreenOnPeriod.get(screenIndex).second);
                    // The screen period starts at or after the hour's end, so nothing more can
                    // overlap this hour.
                    if (NullUtil.isNull((String) screenOnOffPeriod.first)) {
                        break;
                    }
                    // The screen period ended before this hour; move on to the next one.
                    if (NullUtil.isNull((String) screenOnOffPeriod.second)) {
                        screenIndex++;
                        continue;
                    }
                    RowValue rowValue = simRowValue.get(rowValueIndex);
                    String rowStart = rowValue.mTimeStamp;
                    String rowEnd;
                    // The row's span ends where the next row of the same SIM starts.
                    if (rowValueIndex + 1 < networkFlowSize) {
                        rowEnd = simRowValue.get(rowValueIndex + 1).mTimeStamp;
                    } else {
                        rowEnd = endDate;
                    }
                    Pair rowPeriod = getCombineStartEndTime(startHour, endHour,
                            rowStart, rowEnd);
                    // The row starts at or after the hour's end; finish this hour.
                    if (NullUtil.isNull((String) rowPeriod.first)) {
                        break;
                    }
                    // The row ended before this hour; move on to the next row.
                    if (NullUtil.isNull((String) rowPeriod.second)) {
                        rowValueIndex++;
                        continue;
                    }
                    // Intersects the clipped row with the screen period. For 10:00-11:00, screen
                    // on 10:10-10:40 and rows at 09:50 (LTE) and 10:30 (NR): the first row clips
                    // to 10:00-10:30 and overlaps for 1200 s of LTE, then the row advances; the
                    // second clips to 10:30-11:00 and overlaps for 600 s of NR, then the screen
                    // period advances.
                    Pair timePeriod = getCombineStartEndTime((String) rowPeriod.first,
                            (String) rowPeriod.second, (String) screenOnOffPeriod.first,
                            (String) screenOnOffPeriod.second);
                    // The screen period starts at or after the clipped row ends, so this row has
                    // nothing left in it.
                    if (NullUtil.isNull((String) timePeriod.first)) {
                        rowValueIndex++;
                        continue;
                    }
                    if (!NullUtil.isNull((String) timePeriod.second)) {
                        int targetTime = getSecBetweenDays((String) timePeriod.first,
                                (String) timePeriod.second, "yyyyMMddHHmmss");
                        signalForHour(rowValue, hourInfo, targetTime);
                        signalForDay(rowValue, dayInfo, targetTime);
                        // If the overlap reaches the hour's end, both carry on into the next
                        // hour. If it ends where the clipped row ends, the row is finished for
                        // this hour; otherwise the screen period ended first.
                        if (((String) timePeriod.second).compareTo(endHour) == 0) {
                            break;
                        } else if (((String) rowPeriod.second).compareTo((String) timePeriod.second) == 0) {
                            rowValueIndex++;
                        } else {
                            screenIndex++;
                        }
                    } else {
                        // The screen period ended before the clipped row starts.
                        screenIndex++;
                    }
                }
                // Hours are keyed by the two-digit hour of their end, so 23:00-24:00 is stored as
                // "00".
                String hourStr = endHour.substring(8, 10);
                dayInfo.mSelfInfoMap.put(hourStr, hourInfo);
                // A day is stored when its last hour ends at midnight or when the current hour is
                // reached, and only if it gathered any seconds. A day with none is not stored; the
                // same dayInfo carries on and its hour slots are overwritten by the next day's
                // hours.
                if ((hourStr.equals("00") || endDate.substring(0, 10).equals(
                        startHour.substring(0, 10))) && dayInfo.mTotalTimeDurationForDay != 0) {
                    // The date comes from startHour because at midnight endHour already belongs to
                    // the next day.
                    String dateStr = startHour.substring(0, 8);
                    targetInfo.put(dateStr, dayInfo);
                    dayInfo = new SignalInfo();
                }
                startHour = endHour;
                endHour = DateUtil.addHourString(endHour, ONE_HOUR);
            }
            mChartInfoMapMap.put(entry.getKey(), targetInfo);
        }
    }

    /**
     * Whole seconds between two timestamps: the difference of their DateUtil.dateStr2Lng values,
     * cast to int, divided by 1000.
     */
    private int getSecBetweenDays(String startDay, String endDay, String format) {
        long startTimeSec = DateUtil.dateStr2Lng(startDay, format);
        long endTimeSec = DateUtil.dateStr2Lng(endDay, format);
        return (int) (endTimeSec - startTimeSec) / 1000;
    }

    /**
     * Flag 1 selects the communication module; any other flag selects CallTest.
     */
    private String getSignalDetectModule() {
        return mDetectFlag != 1 ? "CallTest" : "communication";
    }

    /**
     * Credits targetTime seconds to the day's total, to the row's RAT, and to that RAT's level.
     * Params needs at least four comma-separated fields, otherwise nothing is credited and the
     * time is left out of the total too. Example: Params "a,LTE,3,b" with 600 s adds 600 to the
     * total, to LTE and to LTE level 3.
     */
    private void signalForDay(RowValue value, SignalInfo info, int targetTime) {
        String[] params = value.mParams.split(",");
        if (params.length <= 3) {
            return;
        }
        String rat = params[RAT_COL];
        int gradLevel = Integer.parseInt(params[GRAD_COL]);
        info.mTotalTimeDurationForDay += targetTime;
        Map<Integer, Integer> gradMap = new HashMap<>();
        int gradTime = targetTime;
        // A RAT seen before reuses its level map and adds to an existing level; a new RAT or level
        // starts at targetTime.
        if (info.mGradInfoMap.containsKey(rat)) {
            gradMap = info.mGradInfoMap.get(rat);
            if (NullUtil.isNull(gradMap)) {
                gradMap = new HashMap<>();
            }
            if (gradMap.containsKey(gradLevel)) {
                gradTime = gradMap.get(gradLevel) + targetTime;
            }
        }
        gradMap.put(gradLevel, gradTime);
        info.mGradInfoMap.put(rat, gradMap);
        if (info.mRatInfoMap.containsKey(rat)) {
            int ratRate = info.mRatInfoMap.get(rat).intValue() + targetTime;
            info.mRatInfoMap.put(rat, ratRate);
        } else {
            info.mRatInfoMap.put(rat, targetTime);
        }
    }

    /**
     * Same crediting as signalForDay but into the hour total, which getSubInfoChart divides by.
     */
    private void signalForHour(RowValue value, SignalInfo info, int targetTime) {
        String[] params = value.mParams.split(",");
        if (params.length <= 3) {
            return;
        }
        String rat = params[RAT_COL];
        int gradLevel = Integer.parseInt(params[GRAD_COL]);
        info.mTotalTimeDurationForHour += targetTime;
        Map<Integer, Integer> gradMap = new HashMap<>();
        int gradTime = targetTime;
        if (info.mGradInfoMap.containsKey(rat)) {
            gradMap = info.mGradInfoMap.get(rat);
            if (gradMap == null) {
                gradMap = new HashMap<>();
            }
            if (gradMap.containsKey(gradLevel)) {
                gradTime = gradMap.get(gradLevel) + targetTime;
            }
        }
        gradMap.put(gradLevel, gradTime);
        info.mGradInfoMap.put(rat, gradMap);
        if (info.mRatInfoMap.containsKey(rat)) {
            int ratRate = info.mRatInfoMap.get(rat).intValue() + targetTime;
            info.mRatInfoMap.put(rat, ratRate);
        } else {
            info.mRatInfoMap.put(rat, targetTime);
        }
    }

    /**
     * Returns empty for a slot at or above the slot count. A slot with no data gets a new empty
     * map stored for it, which the chart savers treat as nothing to chart.
     */
    private Optional<Map<String, SignalInfo>> getIndexResultMap(int simIndex) {
        if (simIndex >= mSlotNum) {
            return Optional.empty();
        }
        if (mChartInfoMapMap.containsKey(simIndex)) {
            return Optional.of(mChartInfoMapMap.get(simIndex));
        }
        Map<String, SignalInfo> chartInfoMap = new HashMap<>();
        mChartInfoMapMap.put(simIndex, chartInfoMap);
        return Optional.of(chartInfoMap);
    }

    /**
     * Fills the given row from the cursor's current position and returns it only if Params and
     * Timestamp are present and the SIM index is 0 or 1.
     */
    private Optional<RowValue> getRowValue(RowValue rowValue, Cursor queryCursor) {
        try {
            int simIndex = queryCursor.getInt(queryCursor.getColumnIndex(SUB_INFO));
            // The SIM index is the tens digit of SubInfo: 10 gives 1, 3 gives 0, 125 gives 2 and
            // is rejected below.
            rowValue.mSimIndex = simIndex / 10 % 10;
            rowValue.mTimeStamp =
                    queryCursor.getString(queryCursor.getColumnIndex(TIME_STAMP_FOR_PRT));
            rowValue.mParams = queryCursor.getString(queryCursor.getColumnIndex(PARAMS));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
            return Optional.empty();
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException");
            return Optional.empty();
        } catch (SQLException e) {
            Log.e(TAG, "Failed to get database data");
            return Optional.empty();
        }
        if (NullUtil.isNull(rowValue.mParams) || NullUtil.isNull(rowValue.mTimeStamp)
                || rowValue.mSimIndex < 0 || rowValue.mSimIndex >= SUB_NUM_MAX) {
            return Optional.empty();
        }
        return Optional.of(rowValue);
    }

    /**
     * Totals for one hour or one day. Hour records use mTotalTimeDurationForHour, day records
     * mTotalTimeDurationForDay plus mSelfInfoMap, from end-hour key to hour record, and the three
     * event maps keyed by full timestamp.
     */
    private class SignalInfo {
        /**
         * RAT name to seconds credited to it.
         */
        private HashMap<String, Integer> mRatInfoMap = new HashMap<>();
        /**
         * RAT name to signal level to seconds credited at that level.
         */
        private HashMap<String, Map<Integer, Integer>> mGradInfoMap = new HashMap<>();
        private Map<String, SignalInfo> mSelfInfoMap = new HashMap<>();
        private Map<String, Integer> mRegTimes = new HashMap<>();
        private Map<String, Integer> mSpeedInfos = new HashMap<>();
        private Map<String, Integer> mSimErrors = new HashMap<>();
        private int mTotalTimeDurationForHour = 0;
        private int mTotalTimeDurationForDay = 0;
        /**
         * RAT names grouped for the charts: the mNRRats names feed the 5G figures, the mLteRats
         * names the 4G ones, and the m3GRats and m2GRats names are summed into one share.
         */
        private final String[] mNRRats = {
                "NRSA",
                "NRNSA_NONE_ENDC",
                "NRNSA_ENDC",
                "NR",
        };

        private final String[] mLteRats = {
                "LTE",
                "LTE_CA",
        };

        private final String[] m3GRats = {
                "TD_SCDMA",
                "UMTS_HSPA",
                "UMTS",
        };

        private final String[] m2GRats = {
                "CDMA_1x",
                "CDMA_EVDO",
                "CDMA_EHRPD",
                "GSM_VOICE",
                "GSM_GPRS",
                "GSM_EDGE",
        };

        /**
         * Tracked SIM error codes; mSimErrBars holds, at the same index, the count a code must
         * exceed in one day to be reported.
         */
        private final Integer[] mSimErrValues = {
                80,
                87,
                81,
                86,
        };

        private final Integer[] mSimErrBars = {
                5,
                20,
                10,
                10,
        };

        /**
         * Sums seconds over the names in mNRRats; names never credited add nothing, so a day
         * without them returns 0.
         */
        private int getNrRatSec() {
            int ratTotal = 0;
            for (String rat : mNRRats) {
                if (mRatInfoMap.containsKey(rat)) {
                    int rateMillSec = mRatInfoMap.get(rat);
                    ratTotal += rateMillSec;
                }
            }
            return ratTotal;
        }

        private int getLteRatSec() {
            int ratTotal = 0;
            for (String rat : mLteRats) {
                if (mRatInfoMap.containsKey(rat)) {
                    int rateMillSec = mRatInfoMap.get(rat);
                    ratTotal += rateMillSec;
                }
            }
            return ratTotal;
        }

        private int getCmdaRatSec() {
            int ratTotal = 0;
            for (String rat : m3GRats) {
                if (mRatInfoMap.containsKey(rat)) {
                    int rateMillSec = mRatInfoMap.get(rat);
                    ratTotal += rateMillSec;
                }
            }
            return ratTotal;
        }

        private int getTdmaRatSec() {
            int ratTotal = 0;
            for (String rat : m2GRats) {
                if (mRatInfoMap.containsKey(rat)) {
                    int rateMillSec = mRatInfoMap.get(rat);
                    ratTotal += rateMillSec;
                }
            }
            return ratTotal;
        }

        /**
         * Merges the per-level seconds of all mNRRats names, so level 3 on NRSA and level 3 on NR
         * add up into one level 3 entry.
         */
        private Map<Integer, Integer> getNrGrad() {
            Map<Integer, Integer> gradTotal = new HashMap<>();
            for (String rat : mNRRats) {
                if (mGradInfoMap.containsKey(rat)) {
                    gradTotal = mergeMap(gradTotal, mGradInfoMap.get(rat));
                }
            }
            return gradTotal;
        }

        private Map<Integer, Integer> getLteGrad() {
            Map<Integer, Integer> gradTotal = new HashMap<>();
            for (String rat : mLteRats) {
                if (mGradInfoMap.containsKey(rat)) {
                    gradTotal = mergeMap(gradTotal, mGradInfoMap.get(rat));
                }
            }
            return gradTotal;
        }

        /**
         * Adds originMap into targetMap in place and returns it; if either is null, a new empty
         * map is returned, dropping what targetMap had gathered.
         */
        private Map<Integer, Integer> mergeMap(Map<Integer, Integer> targetMap,
                Map<Integer, Integer> originMap) {
            if (targetMap == null || originMap == null) {
                return new HashMap<>();
            }
            for (Map.Entry<Integer, Integer> entry : originMap.entrySet()) {
                if (targetMap.containsKey(entry.getKey())) {
                    targetMap.put(entry.getKey(),
                            targetMap.get(entry.getKey()) + entry.getValue());
                } else {
                    targetMap.put(entry.getKey(), entry.getValue());
                }
            }
            return targetMap;
        }
    }

    /**
     * One row of the network_flow table.
     */
    public class RowValue {
        private int mSimIndex = 0;
        /**
         * Start of the row's span in yyyyMMddHHmmss form; the span ends at the next row's
         * timestamp.
         */
        private String mTimeStamp = "";
        private String mParams = "";
    }
}
