/*
 * Decides a pass, fail or unsupported result for the security chip from system event history and
 * stores it through the detect result saver. startDetection builds a fresh record list,
 * queryRecords fills it with valid records of the weaver event from the last QUERY_DAYS days, and
 * checkRecords hands it to getRecordResult, whose value saveResult stores in mResult and reports.
 * getRecordResult walks the records newest first and may query a second event id for a flash fault
 * subtype near the latest normal init. mErrorCodeStrBuilder and mLatestInitialTime are instance
 * state filled during that walk and read by saveResult and getLatestInitialTime, and nothing in
 * the class resets them between runs.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.securitychip;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.faulttree.Event;
import com.hihonor.detectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.securitychip.model.SecurityChipRecord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * this class related to security chip fault detection
 *
 */
public class SecurityChipDetection {
    private static final String TAG = "SecurityChipDetection";
    // query event'QUERY_DAYS days
    private static final int QUERY_DAYS = 30;

    private static final int EVENT_ID_SECURITY_WEAVER = 940010001;

    private static final int EVENT_ID_SECURITY_FLASH = 901002004;

    // security flash error occurance time to init time compare value
    private static final long TIME_THIRTY_SECONDS = 30 * 1000L;

    // 05 event type ,do not support detect
    private static final long ERROR_CODE_NO_CHIP_05 = -369098747L;

    // 10 event type ,do not support detect
    private static final long ERROR_CODE_NO_CHIP_10 = -369098736L;

    // NXP chip init state
    private static final long ERROR_CODE_CHIP_NXP = -369098746L;

    // normal init state
    private static final long ERROR_CODE_INIT_NORMAL = -352321536L;

    /**
     * These two category values are the only ones getRecordResult acts on; records with any other
     * category are skipped.
     */
    private static final int CATEGORY_INITIALIZED = 0;

    private static final int CATEGORY_FAULT = 6;

    // record count to malloc
    private static final int COUNT_RECORD_DEFAULT = 20;

    private static final String EMPTY_STRING = "";

    // init event result
    private int mResult = -1;

    // detect module name
    private String mModuleName = "Security_chip_test";

    // save security key weaver crash errorcode
    private StringBuilder mErrorCodeStrBuilder = new StringBuilder(10);

    // DDT context
    private Context mContext;

    /**
     * Filled by queryRecords and created anew on each startDetection, so records from an earlier
     * run are not carried over.
     */
    private List<SecurityChipRecord> mSecurityChipRecordList;

    /**
     * Selects which detect result saver DetectResultSaverFactory returns for every save made by
     * this class.
     */
    private int mDetectFlag;

    /**
     * Newest occurrence time of a normal or NXP init record, 0 while none has been seen. It is
     * only replaced by a larger value, so it keeps its value across repeated getRecordResult
     * calls.
     */
    private long mLatestInitialTime = 0L;

    private static final String JSON_KEY_SUBTYPE = "SUBTYPE";

    /**
     * The SUBTYPE value in the flash event's parameters that isSecurityFlashFaultExist counts as a
     * flash fault.
     */
    private static final String JSON_VALUE_SUBTYPE = "EXC_SECFLASH_SW";

    /**
     * constructor
     *
     * @param context        context
     * @param detectionFlag the detect flag for save result
     */
    public SecurityChipDetection(Context context, int detectionFlag) {
        mContext = context;
        mDetectFlag = detectionFlag;
    }

    /**
     * security chip detect method
     */
    public int startDetection() {
        Log.d(TAG, "SecurityChipDetection start");
        // A new list per run, so getRecordResult only sees records from this query.
        mSecurityChipRecordList = new ArrayList<>(COUNT_RECORD_DEFAULT);
        queryRecords();
        // If NullUtil flags the list, the pass result 0 is saved directly and checkRecords is not
        // run.
        if (NullUtil.isNull(mSecurityChipRecordList)) {
            Log.d(TAG, "mSecurityChipRecordList is empty, detect pass");
            saveResult(0);
            return mResult;
        }
        checkRecords();
        return mResult;
    }

    private void queryRecords() {
        // The lower time bound comes from DateUtil for QUERY_DAYS and is passed to the query as a
        // formatted date string.
        String subDate = DateUtil.getDaysAgoStart(QUERY_DAYS, "yyyy-MM-dd HH:mm:ss");
        List<Event> eventList = ObtainEvent.getEventList(mContext, EVENT_ID_SECURITY_WEAVER, subDate);
        if (NullUtil.isNull(eventList) || mSecurityChipRecordList == null) {
            return;
        }
        for (Event event : eventList) {
            SecurityChipRecord securityChipRecord = new SecurityChipRecord(event);
            // Records whose category, error code or time kept their unset defaults are dropped
            // here, so the walk in getRecordResult never sees them.
            if (isRecordInvalid(securityChipRecord)) {
                continue;
            }
            mSecurityChipRecordList.add(securityChipRecord);
        }
    }

    private void checkRecords() {
        saveResult(getRecordResult(mSecurityChipRecordList));
    }

    /**
     * get record result
     *
     * @param securityChipRecordList security chip record list
     * @return detect result 0: success or no records; 1:failed; -1:do not support detect
     */
    public int getRecordResult(List<SecurityChipRecord> securityChipRecordList) {
        if (NullUtil.isNull(securityChipRecordList)) {
            return 0;
        }
        // Sorting newest first means the walk meets recent records before older ones, and the
        // first init it meets is the newest one.
        sortByTimeDesc(securityChipRecordList);
        boolean hasFault = false;
        boolean hasInit = false;
        // Trace, newest first: fault at t3 then normal init at t2 sets hasFault, then hasInit, and
        // breaks, giving 1. Normal init at t2 then an older fault at t1 leaves hasInit false, so
        // the flash check decides. Faults alone give 0 unless an init time is kept from an earlier
        // call.
        for (SecurityChipRecord record : securityChipRecordList) {
            int category = record.getCategory();
            long code = record.getErrorCode();
            if (category != CATEGORY_FAULT && category != CATEGORY_INITIALIZED) {
                continue;
            }
            if (category == CATEGORY_FAULT) {
                // weaver fault, if not matched, add info to errorcode at the end
                if (!mErrorCodeStrBuilder.toString().contains(String.valueOf(code))) {
                    mErrorCodeStrBuilder.append(code).append(" ");
                }
                hasFault = true;
                // A fault clears hasInit, so both flags end up set only when an init older than
                // some fault is reached.
                hasInit = false;
            } else if (category == CATEGORY_INITIALIZED) {
                // These codes return -1 at once, but only if they are reached before the loop
                // breaks.
                if (code == ERROR_CODE_NO_CHIP_05 || code == ERROR_CODE_NO_CHIP_10) {
                    // historical 05 or 10 event type, do not support detect
                    Log.d(TAG, "do not support detect:" + code);
                    return -1;
                }
                if (code == ERROR_CODE_INIT_NORMAL || code == ERROR_CODE_CHIP_NXP) {
                    // normal init state, will stop find fault events
                    long occurrenceTime = record.getOccurrenceTime();
                    // The first init met is already the newest after the sort; the comparison also
                    // keeps a larger value left by an earlier call.
                    if (occurrenceTime > mLatestInitialTime) {
                        mLatestInitialTime = occurrenceTime;
                    }
                    Log.d(TAG, "getRecordResult:mLatestInitialTime= " + mLatestInitialTime);
                    hasInit = true;
                    if (hasFault) {
                        break;
                    }
                }
            }
        }
        if (hasInit && hasFault) {
            // security chip event contains fault and initialization, return fail
            return 1;
        } else if (mLatestInitialTime == 0L) {
            // no initialization found
            return 0;
        }

        // search for securityFlash fault from EVENT_ID_SECURITY_FLASH, starting 30s before
        // security key weaver init
        boolean isSwFlashFaultExist = isSecurityFlashFaultExist(mLatestInitialTime - TIME_THIRTY_SECONDS);
        // The flash query starts TIME_THIRTY_SECONDS before the latest init: an init time of
        // 1,000,000 gives a start of 970,000 in the same units, so a flash event logged shortly
        // before the init still counts.
        if (!isSwFlashFaultExist) {
            Log.d(TAG, "isSecurityFlashFaultExist is false");
            return 0;
        } else {
            Log.d(TAG, "isSecurityFlashFaultExist is true");
            return 1;
        }
    }

    private boolean isSecurityFlashFaultExist(Long initTime) {
        // The threshold time is turned back into a date string for the event query, the form the
        // weaver query also uses.
        String subDate = DateUtil.getDateString(initTime);
        List<Event> eventList = ObtainEvent.getEventList(mContext, EVENT_ID_SECURITY_FLASH, subDate);
        if (NullUtil.isNull(eventList)) {
            return false;
        }
        for (Event event : eventList) {
            // Events without parameter JSON are skipped; optString returns a non-null string, so
            // the equals call cannot throw.
            JSONObject jsonObject = event.getParamJson().orElse(null);
            if (jsonObject != null) {
                String sub = jsonObject.optString(JSON_KEY_SUBTYPE);
                if (sub.equals(JSON_VALUE_SUBTYPE)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the init time kept by getRecordResult; 0 until a normal init record has been seen.
     */
    public long getLatestInitialTime() {
        return mLatestInitialTime;
    }

    private void saveResult(int detectResult) {
        // mResult is set first, so startDetection returns exactly the value stored here.
        mResult = detectResult;
        String faultId = EMPTY_STRING;
        String adviceId = EMPTY_STRING;
        // Results 1 and -1 pick their fault and advice id pair; 1 also passes offset 1, while -1
        // keeps the default 3.
        int offset = 3;
        switch (detectResult) {
            case 1:
                faultId = "845007001";
                adviceId = "545007001";
                offset = 1;
                // Collected fault codes are attached only for a failing result and only when at
                // least one was collected.
                if (mErrorCodeStrBuilder != null && mErrorCodeStrBuilder.length() != 0) {
                    String errorCodeStr = mErrorCodeStrBuilder.toString().trim();
                    DetectResultSaverFactory.
                            getDetectResultSaver(mDetectFlag).
                            addExtraStr(mModuleName, errorCodeStr);
                }
                break;
            case -1:
                faultId = "845007002";
                adviceId = "545007002";
                break;
            default:
                break;
        }
        // The test item result is written for every outcome, including 0, before any fault advice
        // is added.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                updateResultOfTestItem(mModuleName, mResult);
        if (NullUtil.isNull(faultId)) {
            return;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                addFaultAdvice(mModuleName, faultId, adviceId, offset);
    }

    /**
     * @return is record invalid
     */
    public boolean isRecordInvalid(SecurityChipRecord record) {
        if (record == null) {
            return true;
        }
        // -1 and 0 are the defaults SecurityChipRecord keeps when a field is missing or
        // unreadable; a record whose real error code is -1 is rejected as well.
        if (record.getCategory() == -1 || record.getErrorCode() == -1 || record.getOccurrenceTime() == 0) {
            return true;
        }
        return false;
    }

    public void sortByTimeDesc(List<SecurityChipRecord> securityChipRecordList) {
        if (NullUtil.isNull(securityChipRecordList)) {
            return;
        }
        securityChipRecordList.sort(new Comparator<SecurityChipRecord>() {
            @Override
            public int compare(SecurityChipRecord cur, SecurityChipRecord next) {
                // A null entry compares as equal to any record.
                if (cur == null || next == null) {
                    return 0;
                }
                // The arguments are swapped so that larger times sort first.
                return Long.compare(next.getOccurrenceTime(), cur.getOccurrenceTime());
            }
        });
    }
}
