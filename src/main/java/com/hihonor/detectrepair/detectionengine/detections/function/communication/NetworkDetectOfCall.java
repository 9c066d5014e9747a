package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;

import java.util.List;

/**
 * Dropped calls of the last days: VoLTE calls and drops from the ProtocolTime table, CS drops
 * from the Call table of the repair helper database. Too many drops give fault 804003002.
 */
public class NetworkDetectOfCall {
    private static final String TAG = "NetworkDetectOfCall";

    private static final String FAULT_ID = "804003002";

    private static final String ADVICE_ID = "504003002";

    private static final int LEVEL_ADVICE = 3;

    private static final String TABLE_PROTOCOL_TIME = "ProtocolTime";

    private static final String SQL_VOLTE_CALLS = "select sum(MOCallNumVolte), sum(MTCallNumVolte), sum(VolteConF)"
            + " from " + TABLE_PROTOCOL_TIME + " where StartTime >= ?";

    private static final String CALL_TYPE_CS_CALLDROP = "CS_CALLDROP";

    /**
     * From this many drops, making at least DROP_RATIO of the calls, the calls count as dropping.
     */
    private static final int DROP_THRESHOLD = 3;

    private static final float DROP_RATIO = 0.1f;

    private static final int NOT_AVAILABLE = -1;

    private Context mContext;

    private String mModule = "";

    private int mDetectFlag;

    /**
     * Sets the module and run kind the results go to.
     *
     * @param context context
     * @param module module
     * @param detectFlag run kind
     */
    public void initializationParameters(Context context, String module, int detectFlag) {
        mContext = context;
        mModule = module;
        mDetectFlag = detectFlag;
    }

    /**
     * Checks the call drops.
     *
     * @return 1 when calls drop too often, 0 when not, -1 when there are no call records
     */
    public int detectCallDropAndIntermittent() {
        DbUtil db = ChrUtil.openHwRepairHelperDb();
        if (db == null) {
            return NOT_AVAILABLE;
        }
        int calls = 0;
        int drops = 0;
        if (db.isExistsTable(TABLE_PROTOCOL_TIME)) {
            String start = DateUtil.getDaysAgo(ChrUtil.MONITOR_DAYS, "yyyyMMddHHmmss");
            Cursor cursor = db.query(SQL_VOLTE_CALLS, new String[] {start});
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    calls = cursor.getInt(0) + cursor.getInt(1);
                    drops = cursor.getInt(2);
                }
            } catch (SQLException | IllegalStateException e) {
                Log.e(TAG, "read volte calls failed");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        db.closeDb();
        List<CallRecord> records = CallHandler.getInstance()
                .handleCallRecordsFromCurrentTime(ChrUtil.MONITOR_DAYS).getRecords();
        for (CallRecord record : records) {
            calls++;
            if (CALL_TYPE_CS_CALLDROP.equals(record.getCallType())) {
                drops++;
            }
        }
        Log.i(TAG, "calls " + calls + ", drops " + drops);
        if (calls == 0) {
            return NOT_AVAILABLE;
        }
        if (drops >= DROP_THRESHOLD && drops >= calls * DROP_RATIO) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule, FAULT_ID,
                    ADVICE_ID, LEVEL_ADVICE);
            return 1;
        }
        return 0;
    }
}
