package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * RF hardware of the modem, from the RF_ABNORMAL_EVENT records of the last week in the protocol
 * database: a failed RF initialisation means the RF (PA) is abnormal; cable status records name
 * the RF cables whose buckle was detected, and the latest one tells whether a cable is unbuckled.
 */
public class RfHardWareDetectionTask extends DetectionTask {
    /**
     * Names of the cables the last check found in the records.
     */
    public static List<String> CableNameExtras = new ArrayList<>();

    private static final String TAG = "RfHardWareDetectionTask";

    private static final String PROTOCOL_DB = "/data/log/protocol/protocol.db";

    private static final String SQL_RF_EVENTS = "select * from chr_event where EventName = ? and TimeStamp > ? "
            + "order by TimeStamp asc";

    private static final String EVENT_RF_ABNORMAL = "RF_ABNORMAL_EVENT";

    private static final String KEY_SCENARIO = "EventScenario";

    private static final String KEY_CABLE_NAME = "CableName";

    private static final String KEY_CABLE_STATUS = "CableStatus";

    private static final String SCENARIO_RF_INIT_FAILURE = "RF_INIT_FAILURE";

    private static final String SCENARIO_CABLE_STATUS = "MTK_CALBE_STATUS_DETECT";

    /**
     * Cable status of a record: 0 unbuckled, 1 buckled.
     */
    private static final int CABLE_UNBUCKLED = 0;

    private static final int MONITOR_DAYS = 7;

    private boolean mIsRfAbnormal;

    private boolean mIsLatestUnbuckle;

    private final List<String> mCableNames = new ArrayList<>();

    /**
     * Reads the records.
     *
     * @param context context
     * @param taskId the task id, also the module of its results
     * @param detectFlag the run kind
     */
    public RfHardWareDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        readRecords();
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord record = new ResultRecord(getTaskId());
        int result = 0;
        if (isRfAbnormal()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(getTaskId(),
                    "804002008", "504002008", 1);
            result = 1;
        }
        if (isCableBuckle()) {
            int level = cableJudgeLatestUnbuckle() ? 1 : 2;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(getTaskId(),
                    "804002034", CableNameExtras, level);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(getTaskId(),
                    "804002034", "504002034", level);
            result = level == 1 ? 1 : result;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(getTaskId(), result);
        setDetectResultStatus(result, record);
        return record;
    }

    /**
     * Whether the RF failed to initialise in the last week.
     *
     * @return true when abnormal
     */
    public boolean isRfAbnormal() {
        return mIsRfAbnormal;
    }

    /**
     * Whether cable status records exist; their cable names are then in CableNameExtras.
     *
     * @return true when a cable was reported
     */
    public boolean isCableBuckle() {
        CableNameExtras = new ArrayList<>(mCableNames);
        return !mCableNames.isEmpty();
    }

    /**
     * Whether the latest cable status record reports an unbuckled cable.
     *
     * @return true when unbuckled
     */
    public boolean cableJudgeLatestUnbuckle() {
        return mIsLatestUnbuckle;
    }

    private void readRecords() {
        DbUtil db = new DbUtil(PROTOCOL_DB);
        if (!db.isOpenDb()) {
            return;
        }
        String start = DateUtil.getDaysAgo(MONITOR_DAYS, "yyyyMMddHHmmss");
        Cursor cursor = db.query(SQL_RF_EVENTS, new String[] {EVENT_RF_ABNORMAL, start});
        try {
            while (cursor != null && cursor.moveToNext()) {
                readEvent(cursor.getString(cursor.getColumnIndex("Event")));
            }
        } catch (SQLException | IllegalStateException e) {
            Log.e(TAG, "read rf events failed");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.closeDb();
        }
        Log.i(TAG, "rf abnormal " + mIsRfAbnormal + ", cables " + mCableNames);
    }

    private void readEvent(String event) {
        if (event == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(event);
            String scenario = json.optString(KEY_SCENARIO);
            if (SCENARIO_RF_INIT_FAILURE.equals(scenario)) {
                mIsRfAbnormal = true;
            } else if (SCENARIO_CABLE_STATUS.equals(scenario)) {
                String cableName = json.optString(KEY_CABLE_NAME);
                if (!cableName.isEmpty() && !mCableNames.contains(cableName)) {
                    mCableNames.add(cableName);
                }
                mIsLatestUnbuckle = json.optInt(KEY_CABLE_STATUS, CABLE_UNBUCKLED) == CABLE_UNBUCKLED;
            } else {
                Log.d(TAG, "other rf event");
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad rf event");
        }
    }
}
