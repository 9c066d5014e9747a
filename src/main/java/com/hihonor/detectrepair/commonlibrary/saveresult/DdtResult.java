package com.hihonor.detectrepair.commonlibrary.saveresult;

/**
 * The DDT counts of one module: fail times, test times and the extra text.
 */
public class DdtResult {
    private final int mFailTimes;

    private final int mTestTimes;

    private final String mExtraStr;

    /**
     * Constructor
     *
     * @param failTimes the fail count
     * @param testTimes the test count
     * @param extraStr the extra text
     */
    public DdtResult(int failTimes, int testTimes, String extraStr) {
        mFailTimes = failTimes;
        mTestTimes = testTimes;
        mExtraStr = extraStr;
    }

    public int getFailTimes() {
        return mFailTimes;
    }

    public int getTestTimes() {
        return mTestTimes;
    }

    public String getExtraStr() {
        return mExtraStr;
    }
}
