/*
 * Reads a diagnostic SQLite log database on the device and combines its records with live
 * telephony state to judge, per SIM slot, two things: whether repeated network rejections point to
 * a card in arrears, and whether VoLTE shows a failed IMS registration with no registration time
 * and no calls. Every query method opens the database through getSqliteDatabase, runs one query
 * and closes the cursor and the database in a finally block. The IMS checks share the static
 * sTime, which getInitialTime loads from the Card table and which, with a fifteen-day limit, sets
 * the start of the look-back window. getInitialTime must therefore run before those checks, as
 * isSatisfiedIms and isSatisfiedImsOfDualCtCard do. getRecentNetworkRejCause also rewrites the
 * public feeDate list as a side effect.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.android.telephony.SubscriptionManagerEx;
import com.hihonor.detectrepair.commonbase.utils.ApplicationUtils;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonlibrary.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Query and judge the communication-related data in the database.
 *
 */
public class DbUtil {

    private static final String LOG_TAG = "DbUtil";

    /**
     * Only the initial capacity of the cause list; the list still grows past it.
     */
    private static final int COLLECTION_DEFAULT_LENGTH = 10;

    /**
     * A VolteRegL value must be above this for a ProtocolTime row to count as IMS registration
     * time.
     */
    private static final int TIME_OF_NO_REG = 0;

    /**
     * Each VoLTE call, drop and failure counter in a row is compared against this; any counter
     * above it marks the row as having IMS call activity.
     */
    private static final int TIME_OF_NO_VOLTE_CALL_OR_CON = 0;

    /**
     * A cause from the dual-card set must occur more than this many times, so at least four,
     * before the slot is treated as in arrears.
     */
    private static final int SIM_FEE_THRESHOLD = 3;

    /**
     * The IMS_REG_FAIL query accepts either this error code or IMS_IS_DISABLED.
     */
    private static final int NET_NOT_SUPP_VOP = 65536;

    private static final int IMS_IS_DISABLED = 74387;

    /**
     * Rejection causes that mark arrears on a single occurrence, checked in isSimCardFee together
     * with the literals 2, 3 and 6.
     */
    private static final int SIM_ARREARS = 7;

    private static final int SIM_ARREARS_OTHER = 8;

    private static final int SIM_ARREARS_ANOTHER = 15;

    /**
     * Column names in the ProtocolTime table, read row by row by the two private cursor scans.
     */
    private static final String REGL = "VolteRegL";

    private static final String VOLTE_MO_FAIL = "VolteMoF";

    private static final String VOLTE_MT_FAIL = "VolteMtF";

    private static final String CALL_DROP_VOLTE = "VolteConF";

    private static final String MT_CALL_NUM_VOLTE = "MTCallNumVolte";

    private static final String MO_CALL_NUM_VOLTE = "MOCallNumVolte";

    /**
     * Compared with ServiceState.getState() results. getStateOutService returns -1 when no state
     * is available, and -1 matches neither value.
     */
    private static final int STATE_OUT_OF_SERVICE = 1;

    private static final int STATE_EMERGENCY_ONLY = 2;

    private static final String END_TIME = "EndTime";

    private static final String START_TIME = "StartTime";

    private static final String TABLE_NAME_CHR = "CHRError";

    private static final String TABLE_PROTOCOL_TIME = "ProtocolTime";

    private static final String TABLE_CARD = "Card";

    private static final String SELECTION_OF_PROTOCOL_TIME = "CardIndex = ?";

    /**
     * Placeholders in order: slot index, the two accepted error codes, event type.
     */
    private static final String SELECTION_OF_CHRERROR = "SIM_Index = ? and (ErrorCode = ? or ErrorCode = ?) "
            + "and EVENTTYPE = ?";

    /**
     * Placeholders: slot index, then the subscription id as text, matched against the Iccid
     * column.
     */
    private static final String SELECTION_OF_CARD = "CardIndex = ? and Iccid = ?";

    private static final String COLUMN_ERROR_CODE = "ErrorCode";

    private static final String NET_REJECT = "NET_REJECT";

    private static final String IMS_REG_FAIL = "IMS_REG_FAIL";

    /**
     * Primary database path. DATABASE_NAME_DEPRECATED is tried only when this file cannot be read.
     */
    private static final String DATABASE_NAME = "/log/chr/HnRepairHelper.db";

    private static final String DATABASE_NAME_DEPRECATED = "/log/Database/HnRepairHelper.db";

    /**
     * Newest rows first by id. The cursor scans rely on this order to stop at the first row older
     * than the cutoff.
     */
    private static final String ID_DESC = "id DESC";

    /**
     * A NET_REJECT row counts only when both the slot's SIM operator and the row's MCC followed by
     * its MNC appear in this list.
     */
    private static final List<String> CHINA_PLMNS = Arrays.asList("46000", "46002", "46007", "46008", "46008",
            "46000F", "46002F", "46007F", "46008F", "46001", "46006", "46009", "46001F", "46006F",
            "46009F", "46003", "46005", "46011", "46003F", "46005F", "46011F");

    /**
     * Returned by getSubIdBySlotId when no subscription id exists; getInitialTime then leaves
     * sTime unchanged.
     */
    private static final int INITIAL_VALUE = -1;

    // Used to control the contrast time(it is a specified time period) of IMS registration.
    private static final long TIME_OF_HALF_MONTH = 15L * 86400000;

    private static final String COLUMN_MCC = "MCC";

    private static final String COLUMN_MNC = "MNC";

    private static final String PARSE_EXCEPTION = "ParseException";

    private static final String DB_UNAVAILABLE = "db not available";

    private static final String ERR_CURSOR = "cursors error!";

    /**
     * The timestamps are fixed-width 14-digit strings, so the string comparison TimeStamp > ? in
     * getRecentNetworkRejCause follows time order.
     */
    private static final String DATE_FORMATE_STR = "yyyyMMddHHmmss";

    private static final int INTERVAL = 24 * 60 * 60 * 1000;

    private static final String COLUMN_TIMESTAMP = "TimeStamp";

    /**
     * Start time of the current card's record in epoch milliseconds. Only getInitialTime writes
     * it; every window check reads it. It is 0 until first set and keeps its last value across
     * calls and slots. The window cutoff is the later of sTime and now minus fifteen days: with
     * sTime five days ago the cutoff is sTime, and with sTime 0 it is now minus 1,296,000,000 ms.
     */
    private static long sTime = 0;

    /**
     * Formatted dates of the recent network rejections.
     */
    public static List<String> feeDate = new ArrayList<>();

    /**
     * Initialization
     */
    private DbUtil() {
    }

    /**
     * Get the database.
     *
     * @return database
     */
    public static SQLiteDatabase getSqliteDatabase() {
        // Returns null when neither path is readable or opening throws. A non-null database
        // belongs to the caller, which must close it.
        SQLiteDatabase sqliteDatabase = null;
        File fileOfDB = new File(DATABASE_NAME);
        try {
            if (fileOfDB.canRead()) {
                sqliteDatabase = SQLiteDatabase.openOrCreateDatabase(fileOfDB, null);
            } else {
                // Fallback path, used only when the primary file is unreadable.
                fileOfDB = new File(DATABASE_NAME_DEPRECATED);
                if (fileOfDB.canRead()) {
                    sqliteDatabase = SQLiteDatabase.openOrCreateDatabase(fileOfDB, null);
                }
            }
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "Failed to get database data");
        }
        return sqliteDatabase;
    }

    /**
     * Get a list of recent network rejection causes, in errorCode in the database.
     *
     * @param slotId slotId
     * @return All network reject codes recorded in the table for the past week.
     */
    public static List<Integer> getRecentNetworkRejCause(int slotId) {
        List<Integer> causeSet = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        SQLiteDatabase sqliteDatabase = getSqliteDatabase();
        if (sqliteDatabase == null) {
            return causeSet;
        }
        Cursor cursor = null;
        long timeOneWeek = 7 * 86400000; // One week of mill seconds
        // Cleared only once the database has opened, so feeDate afterwards reflects only the slot
        // queried most recently.
        feeDate.clear();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATE_STR);
        // The one-week cutoff (7 × 86,400,000 = 604,800,000 ms, which fits in an int) is formatted
        // as a string so it can be compared with the TimeStamp column.
        String weekBefore = sdf.format(new Date(System.currentTimeMillis() - timeOneWeek));
        // The reverse-ordered TreeSet drops repeated days and iterates newest first, because
        // yyyy/MM/dd strings sort chronologically.
        Set<String> feeGroup = new TreeSet<>(Comparator.reverseOrder());

        try {
            cursor = sqliteDatabase.query(TABLE_NAME_CHR, null, "EVENTTYPE=? and TimeStamp>? and "
                            + "SIM_Index=?", new String[]{NET_REJECT, weekBefore, String.valueOf(slotId)}, null, null,
                    null);
            while (cursor != null && cursor.moveToNext()) {
                String mcc = cursor.getString(cursor.getColumnIndex(COLUMN_MCC));
                String mnc = cursor.getString(cursor.getColumnIndex(COLUMN_MNC));
                String mccMnc = mcc + mnc;
                // The slot's SIM operator is looked up again for each row; a row is skipped unless
                // both that operator and the row's MCC+MNC are in CHINA_PLMNS.
                String sim0Plmn = HwTelephonyManager.getSimOperator(slotId);
                if (!CHINA_PLMNS.contains(sim0Plmn) || !CHINA_PLMNS.contains(mccMnc)) {
                    continue;
                }
                // Every matching row adds its code, duplicates included, so isSimCardFee can count
                // repeats.
                causeSet.add(cursor.getInt(cursor.getColumnIndex(COLUMN_ERROR_CODE)));
                // The first eight characters are the yyyyMMdd part of the timestamp; they are
                // reformatted as yyyy/MM/dd for display.
                String feeDay = cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP)).substring(0, 8);
                String formatDay = DateUtil.formatDate(feeDay, "yyyyMMdd", "yyyy/MM/dd");
                feeGroup.add(formatDay);
            }
        } catch (SQLException e) {
            // A query failure is only logged; causes collected before it are still returned and
            // their days still go into feeDate.
            Log.e(LOG_TAG, "getRecentNetworkRejCause fail");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqliteDatabase.close();
        }
        // Joins all distinct days into one comma-separated string, so feeDate holds at most one
        // entry, and none when no row matched.
        int index = 0;
        StringBuilder builder = new StringBuilder();
        for (String group : feeGroup) {
            builder.append(group);
            if (index < feeGroup.size() - 1) {
                builder.append(", ");
            }
            index++;
        }
        if (builder.length() > 0) {
            feeDate.add(builder.toString());
        }
        Log.i(LOG_TAG, "getRecentNetworkRejCause:" + causeSet);
        return causeSet;
    }

    /**
     * Determine if the SIM card is arrears.
     *
     * @param slotId slot id
     * @return boolean
     */
    public static boolean isSimCardFee(int slotId) {
        int simCount = MSimTelephonyManager.getDefault().getPhoneCount();
        // These causes count only when repeated more than SIM_FEE_THRESHOLD times within the week.
        List<Integer> dualCardCause = Arrays.asList(14, 15, 19, 111);
        for (int i = 0; i < simCount; i++) {
            List<Integer> causes = getRecentNetworkRejCause(i);
            // Counts occurrences per cause. Example: causes [15, 15, 15, 15, 14] give {15: 4, 14:
            // 1}, and since 4 > 3 the slot is flagged.
            Map<Integer, Integer> dualFeeRejCause = new HashMap<>();
            for (Integer cause : causes) {
                if (dualCardCause.contains(cause)) {
                    Integer value = dualFeeRejCause.get(cause) == null ? 1 : dualFeeRejCause.get(cause) + 1;
                    dualFeeRejCause.put(cause, value);
                }
            }
            boolean isFee;
            // A single occurrence of cause 2, 3, 6, 7 or 8 is enough to flag the slot.
            if (causes.contains(2) || causes.contains(3) || causes.contains(6) || causes.contains(
                    SIM_ARREARS) || causes.contains(SIM_ARREARS_OTHER)) {
                isFee = true;
            } else {
                isFee = false;
            }
            for (Map.Entry<Integer, Integer> entry : dualFeeRejCause.entrySet()) {
                if (entry.getValue() > SIM_FEE_THRESHOLD) {
                    isFee = true;
                }
            }
            if (isFee) {
                int masterSlotId = getDefault4gSlotId();
                Log.d(LOG_TAG, "getDefault4GSlotId == " + masterSlotId);
                // The condition compares the default 4G slot with i XOR slotId. With slotId 0, a
                // flagged slot i matches only when the default slot is i. With slotId 1, slot 0
                // needs default slot 1 and slot 1 needs default slot 0. The service state is
                // always checked for slotId, not i. A default slot of -1 never matches.
                if (masterSlotId == (i ^ slotId) && getServiceState(slotId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns -1 when the HwTelephonyManager class or method is missing at runtime.
     */
    private static int getDefault4gSlotId() {
        int masterSlotId = -1;
        try {
            masterSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get default 4G slot id error.");
        }
        return masterSlotId;
    }

    /**
     * Get sim card status, set to check if the current state of the sim card is normal.
     *
     * @param slotId slot id
     * @return false :not ready  , true : ready
     */
    public static boolean getServiceState(int slotId) {
        boolean isReady = true;
        Object mTelephony = ApplicationUtils.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Stays null if the system service is not a TelephonyManager; it is passed to the data
        // network type lookup as it is.
        TelephonyManager mTelephonyManager =
                mTelephony instanceof TelephonyManager ? (TelephonyManager) mTelephony : null;
        // Remains NETWORK_TYPE_UNKNOWN if the vendor lookup is missing at runtime.
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            networkType = HwTelephonyManager.getDataNetworkType(mTelephonyManager, slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get data network type error.");
        }
        int stateType = DetectUtil.getNetworkType(networkType);
        int stateOutService = getStateOutService(slotId);
        Log.d(LOG_TAG, "The value of stateOutService is" + stateOutService);
        // Not ready when the SIM is not READY, or when the slot is neither out of service nor
        // emergency only (this includes -1, no state available) and DetectUtil.getNetworkType maps
        // the data network to 4, 7 or 8. In every other case the method returns true.
        if (MSimTelephonyManager.getDefault().getSimState(slotId) != TelephonyManager.SIM_STATE_READY || (
                stateOutService != STATE_OUT_OF_SERVICE && stateOutService != STATE_EMERGENCY_ONLY && (
                        stateType == 4 || stateType == 7 || stateType == 8))) {
            isReady = false;
        }
        return isReady;
    }

    /**
     * Get service state
     *
     * @param slotId slot id
     * @return outOfService Out of service
     */
    public static int getStateOutService(int slotId) {
        // -1 when the service state cannot be obtained; otherwise the ServiceState.getState()
        // value.
        int outOfService = -1;
        ServiceState serviceState = null;
        try {
            serviceState = HwTelephonyManager.getServiceStateForSubscriber(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get service state from subscriber error.");
        }

        if (serviceState != null) {
            outOfService = serviceState.getState();
        }
        return outOfService;
    }

    /**
     * Customized for Telecom dual card
     *
     * @param slotId slot id
     * @return true if there is no IMS registration duration and no VoLTE call within the specified period
     */
    public static boolean isSatisfiedImsOfDualCtCard(int slotId) {
        // Loads sTime first so the two window checks use this card's start time. Unlike
        // isSatisfiedIms, it skips the registration-failure check.
        getInitialTime(slotId);
        boolean satisfiedImsReg = isSatisfiedImsRegDuration(slotId);
        if (!satisfiedImsReg) {
            Log.i(LOG_TAG, "not satisfied ImsReg,return false");
            return false;
        }

        boolean satisfiedImsCall = isSatisfiedImsCall(slotId);
        if (!satisfiedImsCall) {
            Log.i(LOG_TAG, "not satisfied ImsCall,return false");
            return false;
        }

        Log.i(LOG_TAG, "all satisfied,return true");
        return true;
    }

    /**
     * Determine if VoLTE meets the conditions
     *
     * @param slotId slot id
     * @return true if VOLTE registration failure statistics > 0 and volte call regular data is empty
     */
    public static boolean isSatisfiedIms(int slotId) {
        // sTime must be loaded before the three checks below, which run in order and stop at the
        // first one that fails. Each check opens and closes its own database.
        getInitialTime(slotId);
        // Determine if it is satisfied the IMS_REG_FAIL.
        boolean satisfiedImsRegFail = isSatisfiedImsRegFail(slotId);
        if (!satisfiedImsRegFail) {
            Log.i(LOG_TAG, "not satisfied ImsRegFail,return false");
            return false;
        }

        boolean satisfiedImsReg = isSatisfiedImsRegDuration(slotId);
        if (!satisfiedImsReg) {
            Log.i(LOG_TAG, "not satisfied ImsReg,return false");
            return false;
        }

        boolean satisfiedImsCall = isSatisfiedImsCall(slotId);
        if (!satisfiedImsCall) {
            Log.i(LOG_TAG, "not satisfied ImsCall,return false");
            return false;
        }

        Log.i(LOG_TAG, "all satisfied,return true");
        return true;
    }

    /**
     * Determine if the IMS condition 1 is satisfied.
     *
     * @param slotId slot id
     * @return isRegFail true if an IMS registration failure was recorded within the specified period
     */
    public static boolean isSatisfiedImsRegFail(int slotId) {
        // Returns false when the database is unavailable, when no matching row exists, when the
        // newest row's timestamp is null or when that timestamp is before the cutoff.
        boolean isRegFail = false;
        SQLiteDatabase sqliteDatabase = getSqliteDatabase();
        if (sqliteDatabase == null) {
            Log.e(LOG_TAG, DB_UNAVAILABLE);
            return false;
        }
        Cursor cursor = null;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATE_STR, Locale.ROOT);
        try {
            // Only the newest matching row, reached by moveToFirst under id DESC, is examined.
            cursor = sqliteDatabase.query(TABLE_NAME_CHR, null, SELECTION_OF_CHRERROR,
                    new String[]{String.valueOf(slotId), String.valueOf(NET_NOT_SUPP_VOP),
                            String.valueOf(IMS_IS_DISABLED), IMS_REG_FAIL}, null, null, ID_DESC);
            if (cursor != null) {
                long curTime = System.currentTimeMillis();
                if (cursor.moveToFirst()) {
                    String timeStamp = cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP));
                    if (timeStamp == null) {
                        Log.e(LOG_TAG, "timeStamp = null,return false");
                        return false;
                    }
                    long dastampTime = sdf.parse(timeStamp).getTime();
                    long timeOfHalfMonth;
                    // The cutoff is the later of sTime and now minus fifteen days; see the example
                    // on sTime.
                    if (curTime - sTime > TIME_OF_HALF_MONTH) {
                        timeOfHalfMonth = curTime - TIME_OF_HALF_MONTH;
                    } else {
                        timeOfHalfMonth = sTime;
                    }
                    if (dastampTime >= timeOfHalfMonth) {
                        isRegFail = true;
                    } else {
                        Log.i(LOG_TAG, "hasn't IMS_REG_FAIL within the specified sTime, return false");
                    }
                } else {
                    Log.i(LOG_TAG, "hasn't needed record in table");
                }
            }
        } catch (SQLException | IllegalStateException e) {
            Log.e(LOG_TAG, ERR_CURSOR);
            isRegFail = true;
        } catch (ParseException e) {
            Log.e(LOG_TAG, PARSE_EXCEPTION);
            isRegFail = true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqliteDatabase.close();
        }
        if (isRegFail) {
            Log.i(LOG_TAG, "satisfied IMS_REG_FAIL within the specified sTime,next to judge the IMS call.");
            return true;
        }
        return false;
    }

    /**
     * Determine if the IMS condition 2 is satisfied.
     *
     * @param slotId slot id
     * @return noRegDuration true represents no record, false indicates with record.
     */
    public static boolean isSatisfiedImsRegDuration(int slotId) {
        // Returns false when the database or cursor is unavailable or the scan finds registration
        // time. A query or cursor exception is only logged and falls through to true.
        SQLiteDatabase sqliteDatabase = getSqliteDatabase();
        if (sqliteDatabase == null) {
            Log.i(LOG_TAG, DB_UNAVAILABLE);
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = sqliteDatabase.query(TABLE_PROTOCOL_TIME, null, SELECTION_OF_PROTOCOL_TIME,
                    new String[]{String.valueOf(slotId)}, null, null, ID_DESC);
            if (cursor == null) {
                return false;
            }
            // An empty ProtocolTime result makes the helper return true, so this method returns
            // false for a slot that has no rows.
            boolean regDuration = isSatisfiedImsRegDuration(cursor);
            if (regDuration) {
                return false;
            }
        } catch (SQLException | IllegalStateException e) {
            Log.e(LOG_TAG, ERR_CURSOR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqliteDatabase.close();
        }
        Log.i(LOG_TAG, "without IMS reg duration within the specified sTime,next to judge IMS call");
        return true;
    }

    /**
     * True if any row inside the window has VolteRegL above zero, or if the cursor is empty. Rows
     * are read newest first.
     */
    private static boolean isSatisfiedImsRegDuration(Cursor cursor) {
        SimpleDateFormat sdf;
        boolean isRegDuration = false;
        sdf = new SimpleDateFormat(DATE_FORMATE_STR, Locale.ROOT);
        long curTime = System.currentTimeMillis();
        if (!cursor.moveToFirst()) {
            Log.i(LOG_TAG, "hasn't needed record in table");
            return true;
        }
        // A continue in a do-while jumps to the moveToNext condition, so a row with a null EndTime
        // is skipped rather than ending the scan.
        do {
            String endTimeOfString = cursor.getString(cursor.getColumnIndex(END_TIME));
            if (endTimeOfString == null) {
                Log.e(LOG_TAG, "endTimeOfString = null,continue");
                continue;
            }
            long endTimeOf = 0;
            try {
                // A parse failure leaves endTimeOf at 0, which is before any cutoff, so that row
                // ends the scan.
                endTimeOf = sdf.parse(endTimeOfString).getTime();
            } catch (ParseException e) {
                Log.e(LOG_TAG, PARSE_EXCEPTION);
            }
            long timeOfHalfMonth;
            if (curTime - sTime > TIME_OF_HALF_MONTH) {
                timeOfHalfMonth = curTime - TIME_OF_HALF_MONTH;
            } else {
                timeOfHalfMonth = sTime;
            }
            // Because rows come newest first, the first row ending before the cutoff stops the
            // scan.
            if (endTimeOf < timeOfHalfMonth) {
                Log.i(LOG_TAG, "This line is not within the specified sTime of ims res duration,break");
                break;
            }

            int voLteTime = cursor.getInt(cursor.getColumnIndex(REGL));
            if (voLteTime > TIME_OF_NO_REG) {
                isRegDuration = true;
                Log.i(LOG_TAG, "has IMS reg duration within the specified sTime");
                break;
            }
        } while (cursor.moveToNext());
        return isRegDuration;
    }

    /**
     * Determine if the IMS condition 3 is satisfied.
     *
     * @param slotId slot id
     * @return true if IMS has no calls, otherwise return false.
     */
    public static boolean isSatisfiedImsCall(int slotId) {
        // Same flow as isSatisfiedImsRegDuration(int): unavailable database or cursor, or any call
        // activity, gives false. Exceptions and a scan with no activity give true.
        SQLiteDatabase sqliteDatabase = getSqliteDatabase();
        if (sqliteDatabase == null) {
            Log.i(LOG_TAG, DB_UNAVAILABLE);
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = sqliteDatabase.query(TABLE_PROTOCOL_TIME, null, SELECTION_OF_PROTOCOL_TIME,
                    new String[]{String.valueOf(slotId)}, null, null, ID_DESC);
            if (cursor == null) {
                return false;
            }
            // The helper also returns true for an empty result, so a slot with no ProtocolTime
            // rows returns false here.
            boolean isCall = isSatisfiedImsCall(cursor);
            if (isCall) {
                return false;
            }
        } catch (SQLException | IllegalStateException e) {
            Log.e(LOG_TAG, ERR_CURSOR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqliteDatabase.close();
        }
        Log.i(LOG_TAG, "without IMS_CALL within the specified sTime");
        return true;
    }

    /**
     * True if the cursor is empty, or if any row inside the window has a VoLTE outgoing or
     * incoming call, drop, or outgoing or incoming failure count above zero.
     */
    private static boolean isSatisfiedImsCall(Cursor cursor) {
        boolean isCall = false;
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat(DATE_FORMATE_STR, Locale.ROOT);
        long curTime = System.currentTimeMillis();
        if (!cursor.moveToFirst()) {
            Log.i(LOG_TAG, "hasn't needed record in table");
            return true;
        }
        do {
            String endTimeOfString = cursor.getString(cursor.getColumnIndex(END_TIME));
            if (endTimeOfString == null) {
                Log.e(LOG_TAG, "endTime = null,continue");
                continue;
            }
            long endTime = 0;
            try {
                // As in the registration scan, an unparseable EndTime leaves 0 and stops the loop
                // at the cutoff check.
                endTime = sdf.parse(endTimeOfString).getTime();
            } catch (ParseException e) {
                Log.e(LOG_TAG, PARSE_EXCEPTION);
            }
            long timeOfHalfMonth;
            if (curTime - sTime > TIME_OF_HALF_MONTH) {
                timeOfHalfMonth = curTime - TIME_OF_HALF_MONTH;
            } else {
                timeOfHalfMonth = sTime;
            }
            if (endTime < timeOfHalfMonth) {
                Log.i(LOG_TAG, "This line is not within the specified sTime of ims call,break");
                break;
            }
            int moCountVolte = cursor.getInt(cursor.getColumnIndex(MO_CALL_NUM_VOLTE));
            int mtCountVolte = cursor.getInt(cursor.getColumnIndex(MT_CALL_NUM_VOLTE));
            int callDropVolte = cursor.getInt(cursor.getColumnIndex(CALL_DROP_VOLTE));
            int moFailVolte = cursor.getInt(cursor.getColumnIndex(VOLTE_MO_FAIL));
            int mtFailVolte = cursor.getInt(cursor.getColumnIndex(VOLTE_MT_FAIL));
            if (moCountVolte > TIME_OF_NO_VOLTE_CALL_OR_CON || mtCountVolte > TIME_OF_NO_VOLTE_CALL_OR_CON
                    || callDropVolte > TIME_OF_NO_VOLTE_CALL_OR_CON
                    || moFailVolte > TIME_OF_NO_VOLTE_CALL_OR_CON || mtFailVolte > TIME_OF_NO_VOLTE_CALL_OR_CON) {
                isCall = true;
                Log.i(LOG_TAG, "has IMS call in special sTime");
                break;
            }
        } while (cursor.moveToNext());
        return isCall;
    }

    /**
     * Query SIM card-related information.
     *
     * @param slotId slot id
     */
    private static void getInitialTime(int slotId) {
        // Without a subscription id, sTime keeps its previous value, possibly from another slot.
        int subId = getSubIdBySlotId(slotId);
        if (subId == INITIAL_VALUE) {
            return;
        }
        Log.i(LOG_TAG, "slotId = " + slotId + ", subId = " + subId);
        SQLiteDatabase sqliteDatabase = getSqliteDatabase();
        if (sqliteDatabase == null) {
            Log.i(LOG_TAG, DB_UNAVAILABLE);
            return;
        }
        SimpleDateFormat sdf;
        Cursor cursor = null;
        sdf = new SimpleDateFormat(DATE_FORMATE_STR, Locale.ROOT);
        try {
            // Only the first row's StartTime is used. If there is no row, or the value is null or
            // unparseable, sTime is left unchanged.
            cursor = sqliteDatabase.query(TABLE_CARD, new String[]{START_TIME},
                    SELECTION_OF_CARD, new String[]{String.valueOf(slotId), String.valueOf(subId)},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String time = cursor.getString(cursor.getColumnIndex(START_TIME));
                    if (time != null) {
                        sTime = sdf.parse(time).getTime();
                        Log.i(LOG_TAG, "Reference sTime = " + sTime);
                    } else {
                        Log.e(LOG_TAG, "time = null,return");
                    }
                }
            }
        } catch (SQLException | IllegalStateException e) {
            Log.e(LOG_TAG, ERR_CURSOR);
        } catch (ParseException e) {
            Log.e(LOG_TAG, PARSE_EXCEPTION);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqliteDatabase.close();
        }
    }

    /**
     * Returns the first subscription id for the slot, or INITIAL_VALUE when the array is null,
     * empty or the lookup is missing at runtime.
     */
    private static int getSubIdBySlotId(int slotId) {
        int[] subIds = null;
        try {
            subIds = SubscriptionManagerEx.getSubId(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get sub id array error.");
        }
        if (subIds != null && subIds.length > 0) {
            return subIds[0];
        }
        return INITIAL_VALUE;
    }
}
