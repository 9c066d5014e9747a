/*
 * Tests one or two hall sensors from a single event. checkSensor decodes the bit mask in the first
 * event value into on/off flags for the north and south poles of a left and a right hall.
 * processEventChanged then judges those flags against the hall and port counts from
 * TestParameters. Results are kept as run counts, fail counts and text in preferences under "hall"
 * through Utils. checkAccessibility needs a positive hall count, otherwise it records a failed,
 * not-detected run.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.hardware.SensorEvent;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.utils.TestParameters;
import com.hihonor.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;

/**
 * HallDetection
 *
 */
public class HallDetection extends SensorDetection {
    private static final String TAG = "HallDetection";

    private static final String SENSOR_NAME = "hall";

    private static final int SENSOR_TYPE_HALL = 10002;

    private static final int MAX_TEST_TIMES = 1;

    private static final int RIGHT_S = 0x08;

    private static final int RIGHT_N = 0x04;

    private static final int LEFT_S = 0x02;

    private static final int LEFT_N = 0x01;

    /**
     * Holds the text of the last pass check, which is written to the "ddt_extra_string" preference
     * after each evaluation.
     */
    private String mHallResultString = "";

    private static final int ONE_HALL = 1;

    private static final int TWO_HALLS = 2;

    private static final int ONE_PORT = 1;

    private static final int TWO_PORT = 2;

    private int mHallSensorTestTimes = 0;

    /**
     * Each pole has an On and an Off flag; an event sets exactly one of the pair, and nothing in
     * this class clears them.
     */
    private boolean mIsLeftNorthOn = false;

    private boolean mIsRightNorthOn = false;

    private boolean mIsLeftSouthOn = false;

    private boolean mIsRightSouthOn = false;

    private boolean mIsLeftNorthOff = false;

    private boolean mIsRightNorthOff = false;

    private boolean mIsLeftSouthOff = false;

    private boolean mIsRightSouthOff = false;

    private int mHallNum = 0;

    private int mHallPort = 0;

    /**
     * Once true it stays true for this instance, because later calls set it only when the count is
     * positive.
     */
    private boolean mIsHallDetected = false;

    public HallDetection(Context context, int detectFlag) {
        super(context, detectFlag, SENSOR_NAME);
    }

    @Override
    protected boolean checkAccessibility(Context context) {
        if (context == null) {
            return false;
        }
        getHallNum();
        if (mHallNum > 0) {
            mIsHallDetected = true;
        }
        // A missing hall counts as a finished run plus one more failure, with "Not detected"
        // stored as the extra text.
        if (!mIsHallDetected) {
            Utils.updateTimesOfTestItem(mContext, SENSOR_NAME);
            int failTimes = Utils
                    .getPreferenceValue(mContext, "ddt_fail_times", SENSOR_NAME);
            Utils.setPreferenceValue(mContext, "ddt_fail_times", SENSOR_NAME,
                    failTimes + 1);
            Utils.setPreferenceStringValue(mContext, "ddt_extra_string", SENSOR_NAME,
                    "Not detected");
        }
        return mIsHallDetected;
    }

    @Override
    protected void checkSensor(SensorEvent event, SensorDetectionListenerInterface sdli) {
        if (null == sdli) {
            return;
        }
        if (null == event) {
            return;
        }
        // With MAX_TEST_TIMES at 1 and no reset of the counter in this class, only the first event
        // on an instance is evaluated.
        if (mHallSensorTestTimes >= MAX_TEST_TIMES) {
            return;
        }
        // Example: a value of 5.0 becomes state 5 (0x01 | 0x04), so left north and right north are
        // on and both south poles are off. The float is truncated, not rounded.
        int state = (int) event.values[0];
        if ((state & LEFT_N) == LEFT_N) {
            mIsLeftNorthOn = true;
        } else {
            mIsLeftNorthOff = true;
        }
        if ((state & RIGHT_N) == RIGHT_N) {
            mIsRightNorthOn = true;
        } else {
            mIsRightNorthOff = true;
        }
        if ((state & LEFT_S) == LEFT_S) {
            mIsLeftSouthOn = true;
        } else {
            mIsLeftSouthOff = true;
        }
        if ((state & RIGHT_S) == RIGHT_S) {
            mIsRightSouthOn = true;
        } else {
            mIsRightSouthOff = true;
        }
        // The counter is raised after evaluation, so the check above stops any further event.
        processEventChanged(sdli);
        mHallSensorTestTimes++;
    }

    @Override
    protected void setTestResult(int faultCode) {
        // Acts only when no run and no failure are stored yet: it counts a run, stores -2 as the
        // fail count and appends "Overtime, " to the extra text. faultCode itself is not used.
        if (Utils.getPreferenceValue(mContext, "ddt_test_times", SENSOR_NAME) <= 0
                && Utils.getPreferenceValue(mContext, "ddt_fail_times",
                SENSOR_NAME) == 0) {
            Log.i(TAG, "hall sensor overtime occured");
            Utils.updateTimesOfTestItem(mContext, SENSOR_NAME);
            Utils.setPreferenceValue(mContext, "ddt_fail_times", SENSOR_NAME, -2);
            String extra = Utils.getPreferenceStringValue(mContext, "ddt_extra_string",
                    SENSOR_NAME);
            extra = extra + "Overtime, ";
            Utils.setPreferenceStringValue(mContext, "ddt_extra_string", SENSOR_NAME,
                    extra);
        }
    }

    @Override
    protected int getSensorType() {
        return SENSOR_TYPE_HALL;
    }

    /**
     * Returns 0 for a pass, 1 for a fail and -1 for an unsupported hall count. Only one or two
     * halls notify the listener, but the run count and result text are stored in every case.
     */
    private int processEventChanged(SensorDetectionListenerInterface sdli) {
        int result = 0;
        getHallNum();
        Log.i(TAG, "HallNum:" + mHallNum);
        switch (mHallNum) {
            case ONE_HALL:
                // If the one-port check fails, the two-port check runs and overwrites
                // mHallResultString, so the stored text describes the last check made.
                if (isOnePortOfOneHallPassed() || isTwoPortsOfOneHallPassed()) {
                    Log.i(TAG, "Hall test pass!");
                } else {
                    Log.i(TAG, "Hall test fail!");
                    result = 1;
                    // This branch reads and writes the fail count through the application context,
                    // while the two-hall branch uses mContext.
                    int failTimes = Utils.getPreferenceValue(BaseApplication.getAppContext(),
                            "ddt_fail_times", SENSOR_NAME);
                    Utils.setPreferenceValue(BaseApplication.getAppContext(), "ddt_fail_times", SENSOR_NAME,
                            failTimes + 1);
                }
                sdli.onDetectionComplete(result);
                break;
            case TWO_HALLS:
                if (isTwoHallsTestedPassed()) {
                    Log.i(TAG, "Hall test pass!");
                } else {
                    Log.i(TAG, "Hall test fail!");
                    result = 1;
                    int failTimes = Utils.getPreferenceValue(mContext,
                            "ddt_fail_times", SENSOR_NAME);
                    Utils.setPreferenceValue(mContext, "ddt_fail_times", SENSOR_NAME,
                            failTimes + 1);
                }
                sdli.onDetectionComplete(result);
                break;
            default:
                Log.w(TAG, "Wrong hall number ");
                // No onDetectionComplete call is made here, so the listener receives no result for
                // this hall count.
                result = -1;
                break;
        }

        Utils.updateTimesOfTestItem(BaseApplication.getAppContext(), SENSOR_NAME);
        Log.i(TAG, mHallResultString);
        Utils.setPreferenceStringValue(BaseApplication.getAppContext(),
                "ddt_extra_string", SENSOR_NAME, mHallResultString);
        return result;
    }

    private boolean isOnePortOfOneHallPassed() {
        mHallResultString = "OnePort NOn:" + mIsLeftNorthOn + " NOff:" + mIsLeftNorthOff;
        // Passes when the port count is 1 and left north was seen on or off; once checkSensor has
        // run, one of the two is set.
        return ((mHallPort == ONE_PORT) && (mIsLeftNorthOn || mIsLeftNorthOff));
    }

    private boolean isTwoPortsOfOneHallPassed() {
        mHallResultString = "TwoPort NOn:" + mIsLeftNorthOn + " NOff:" + mIsLeftNorthOff +
                " SOn:" + mIsLeftSouthOn + " SOff:" + mIsLeftSouthOff;
        boolean isPortNumRight = (mHallPort == TWO_PORT);
        // Example: after state 0 both left poles are off, so the paired Off flags pass. After
        // state 1 left north is on, which passes at once.
        boolean isDevicePassed = (mIsLeftNorthOn || mIsLeftSouthOn ||
                (mIsLeftNorthOff && mIsLeftSouthOff));
        return (isPortNumRight && isDevicePassed);
    }

    private boolean isTwoHallsTestedPassed() {
        mHallResultString = "TwoHall mIsLeftNorthOn:" + mIsLeftNorthOn + " mIsRightNorthOn:" +
                mIsRightNorthOn + " mIsLeftSouthOn:" + mIsLeftSouthOn + " mIsRightSouthOn:" +
                mIsRightSouthOn + " mIsLeftNorthOff:" + mIsLeftNorthOff + " mIsRightNorthOff:" +
                mIsRightNorthOff + " mIsLeftSouthOff:" + mIsLeftSouthOff + " mIsRightSouthOff:" +
                mIsRightSouthOff;
        // Any pole seen on passes; otherwise all four poles must have been seen off.
        if (mIsLeftNorthOn)
            return true;
        if (mIsRightNorthOn)
            return true;
        if (mIsLeftSouthOn)
            return true;
        if (mIsRightSouthOn)
            return true;
        return (mIsLeftNorthOff && mIsRightNorthOff) && (mIsLeftSouthOff && mIsRightSouthOff);
    }

    private void getHallNum() {
        // Both values are re-read on each call, so processEventChanged uses the values current at
        // evaluation time.
        mHallNum = TestParameters.getItemValueInt("hallSensorNum");
        mHallPort = TestParameters.getItemValueInt("hallSensorPort");
    }
}
