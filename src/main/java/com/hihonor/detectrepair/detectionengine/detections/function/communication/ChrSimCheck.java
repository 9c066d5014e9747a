/*
 * Counts SIM-related error events stored in the CHRError table of a local repair database for one
 * card slot, and decides from those counts whether the card is worn or dirty. isSimAbrasion opens
 * the database through openHwRepairHelperDb and queries rows newer than a start timestamp. It
 * passes the cursor to openHelperDb, which keeps rows belonging to the slot's first subscription
 * id and feeds each error code to cntSimErrTimes. The four counters are instance state shared by
 * these calls. getSimAbrasionResults checks them against thresholds and then zeroes them, so each
 * isSimAbrasion call starts from a clean count.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.hihonor.android.telephony.SubscriptionManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;

import java.io.File;

/**
 * 处理并判断USIM卡污渍的实现类
 */
public class ChrSimCheck {
    private static final String TAG = "ChrSimCheck";

    private static final String TB_COLUMN_NAME_EVENT_TYPE = "EVENTTYPE";

    private static final String TB_COLUMN_NAME_ERROR_CODE = "ErrorCode";

    /**
     * Column read as the subscription id of the event; a row counts only when it equals the slot's
     * first sub id.
     */
    private static final String TB_COLUMN_NAME_RESERVER2 = "Reserve2";

    /**
     * Prefix that an EVENTTYPE value must start with for the row to be counted at all.
     */
    private static final String TB_COLUMN_NAME_START_WITH_SIM = "SIM";

    // USIM卡被拔出
    private static final int CARD_LOST = 86;

    // 当卡出现USIM_UICC_SWITCH_ICC_IND或USIM_ABNORMAL_CSIM_APP达到该次数时，认为USIM卡脏
    private static final int SIM_ERROR_THRESHOLD_I = 5;

    // 当卡出现CARD_LOST达到该次数时，认为USIM卡脏
    private static final int SIM_ERROR_THRESHOLD_II = 10;

    private static final int SIM_ERROR_THRESHOLD_III = 20;

    private static final int SIM_ERROR_THRESHOLD_IV = 30;

    private static final int SIM_ERROR_THRESHOLD_V = 50;

    // 当卡出现USIM_SCI_ERR_CNT_RPT个数大于该值，认为高阻卡
    private static final int SIM_ERROR_THRESHOLD_VI = 200;

    private static final String DB_NAME = "HnRepairHelper.db";

    private static final String DB_PATH = "/log/Database/";

    /**
     * Directory searched first for the database; DB_PATH is the fallback directory.
     */
    private static final String DB_PATH_OTHER = "/log/chr/";

    private static final int USIM_SCI_ERR_CNT_RPT = 89;

    // UICC卡发生切换，SIM卡脏
    private static final int USIM_UICC_SWITCH_ICC_IND = 103;

    // Usim卡的APP切换异常
    private static final int USIM_ABNORMAL_CSIM_APP = 306;

    /**
     * Replaced on every openHwRepairHelperDb call and closed in the finally block of
     * isSimAbrasion.
     */
    private DbUtil mDb = null;

    private int mDetectFlag;

    // USIM卡被拔出
    private int mCardLostCnt = 0;

    /**
     * Unlike the other counters, this one must exceed its threshold of 200 rather than merely
     * reach it.
     */
    private int mUsimSciErrCnt = 0;

    private int mUiccSwitchIccErrCnt = 0;

    private int mUsimAbnormalCsimCnt = 0;

    /**
     * Instantiates a new Chr sim check.
     *
     * @param detectFlag the detect flag
     */
    public ChrSimCheck(int detectFlag) {
        mDetectFlag = detectFlag;
    }

    /**
     * 查找与USIM卡相关的Event，并计数
     */
    private void cntSimErrTimes(int errorCode) {
        // Any code other than the four handled here is ignored, so unrelated SIM events leave
        // every counter unchanged.
        switch (errorCode) {
            case CARD_LOST:
                mCardLostCnt++;
                break;
            case USIM_SCI_ERR_CNT_RPT:
                mUsimSciErrCnt++;
                break;
            case USIM_UICC_SWITCH_ICC_IND:
                mUiccSwitchIccErrCnt++;
                break;
            case USIM_ABNORMAL_CSIM_APP:
                mUsimAbnormalCsimCnt++;
                break;
            default:
                break;
        }
    }

    /**
     * 检测USIM污渍
     *
     * @param simCardSlot the sim card slot
     * @return the friction
     */
    public boolean isSimAbrasion(int simCardSlot) {
        boolean isFriction = false;
        Cursor cursor = null;
        Log.i(TAG, "enter into isSimAbrasion");
        // 打开HnRepairHelper.db
        if (openHwRepairHelperDb()) {
            try {
                String selectStatementStart =
                    "select TimeStamp from CHRError"
                        + " order by TimeStamp "
                        + "Desc";
                // The descending timestamp query and the value 15 go to ChrUtil.getStartTimeStamp,
                // and the returned string becomes the lower bound of the row query below.
                String chrTime = ChrUtil.getStartTimeStamp(mDb, selectStatementStart, 15);
                // The comparison is strict, so rows stamped exactly at the start timestamp are
                // excluded.
                cursor = mDb.query("select * from CHRError where TimeStamp > " + chrTime);
                // A null cursor returns false at once; the finally block still closes the database
                // before the method exits.
                if (cursor == null) {
                    return false;
                }
                openHelperDb(cursor, simCardSlot);
            } catch (SQLiteException ex) {
                Log.e(TAG, "SQLiteException");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // The database is closed after the cursor, on both the normal path and the
                // exception path.
                mDb.closeDb();
            }
            // Evaluated after the finally block even if a SQLiteException was caught, so counts
            // gathered before the exception still decide the result.
            isFriction = getSimAbrasionResults();
        }
        return isFriction;
    }

    /**
     * Open helper db.遍历CHRError表中的记录，并查找与USIM卡相关的的Event
     *
     * @param cursor      the cursor
     * @param simCardSlot the sim card index
     */
    private void openHelperDb(Cursor cursor, int simCardSlot) {
        String eventType;
        int errorCode;
        int cardSlot;
        int[] subId;
        try {
            // The platform extension may be absent; the catch turns that into a null array instead
            // of a crash.
            subId = SubscriptionManagerEx.getSubId(simCardSlot);
        } catch (NoClassDefFoundError | NoSuchMethodError ncdfe) {
            Log.e(TAG, "get sub id array error.");
            subId = null;
        }
        // With no sub id, no rows are counted, every counter stays zero, and the later evaluation
        // returns false.
        if (subId != null && subId.length != 0) {
            try {
                while (cursor.moveToNext()) {
                    eventType = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_EVENT_TYPE));
                    errorCode = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_ERROR_CODE));
                    cardSlot = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_RESERVER2));
                    // Only subId[0] is compared. A row with EVENTTYPE starting with SIM and
                    // Reserve2 equal to it is counted; a null EVENTTYPE is skipped.
                    if (eventType != null && eventType.startsWith(TB_COLUMN_NAME_START_WITH_SIM)
                            && cardSlot == subId[0]) {
                        cntSimErrTimes(errorCode);
                    }
                }
            } catch (SQLiteException ex) {
                Log.e(TAG, "SQLiteException");
            }
        }
    }

    /**
     * 判断USIM卡污渍.
     *
     * @return 是否卡污
     */
    private boolean getSimAbrasionResults() {
        // 当卡1（卡2）出现CARD_LOST >= SIM_ERROR_THRESHOLD_II，USIM卡脏
        boolean isAbrasion = mCardLostCnt >= SIM_ERROR_THRESHOLD_II;

        // 当卡1（卡2）出现SIM_UICC_SWITCH_ICC_IND >= SIM_ERROR_THRESHOLD_I，USIM卡脏
        isAbrasion = isAbrasion || mUiccSwitchIccErrCnt >= SIM_ERROR_THRESHOLD_I;

        // 当卡1（卡2）出现USIM_ABNORMAL_CSIM_APP >= SIM_ERROR_THRESHOLD_I，USIM卡脏
        isAbrasion = isAbrasion || mUsimAbnormalCsimCnt >= SIM_ERROR_THRESHOLD_I;

        // USIM_SCI_ERR_CNT_RPT判断高阻卡
        isAbrasion = isAbrasion || mUsimSciErrCnt > SIM_ERROR_THRESHOLD_VI;
        // Counters are zeroed after the decision so that a later call on the same instance does
        // not add to old counts. Example: card lost 9, switch 4, CSIM 4, SCI 200 gives false; SCI
        // 201 gives true.
        resetParameter();
        return isAbrasion;
    }

    private void resetParameter() {
        mCardLostCnt = 0;
        mUsimSciErrCnt = 0;
        mUiccSwitchIccErrCnt = 0;
        mUsimAbnormalCsimCnt = 0;
    }

    private boolean openHwRepairHelperDb() {
        // The chr log directory is tried first; if no file exists there, the path switches to the
        // Database directory.
        String dbFullPath = DB_PATH_OTHER + DB_NAME;
        if (!new File(dbFullPath).exists()) {
            Log.e(TAG, "dbFullPath of openHwRepairHelperDB() not exist!");
            dbFullPath = DB_PATH + DB_NAME;
        }
        // A missing fallback file is only logged; DbUtil is still built with that path, and
        // isOpenDb decides whether to go on.
        if (!new File(dbFullPath).exists()) {
            Log.e(TAG, "dbFullPath of openHwRepairHelperDB() not exist!");
        }
        mDb = new DbUtil(dbFullPath);
        if (!mDb.isOpenDb()) {
            Log.e(TAG, "open DB fail!");
            return false;
        }
        return true;
    }
}
