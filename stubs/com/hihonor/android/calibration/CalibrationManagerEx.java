// Stand-in for the device's calibration service, where the fingerprint sensor, TOF camera and
// screen calibrations after sale run; only what the calibration pages call. Plain Android has no
// such service, so a calibration answers "not available" unless a result is given for it as the
// system property standin.calibration.<item>[.<part>] (0 pass, 1 fail).
package com.hihonor.android.calibration;

public final class CalibrationManagerEx {
    public static final int RESULT_PASS = 0;

    public static final int RESULT_FAIL = 1;

    public static final int RESULT_NOT_AVAILABLE = -1;

    private static final String STATE_PREFIX = "standin.calibration.";

    private CalibrationManagerEx() {
    }

    /**
     * Runs a calibration and gives its result.
     *
     * @param item the calibration item, e.g. cal_fingerprint
     * @param part the part calibrated, e.g. Front for the front TOF camera, null for the whole item
     * @return RESULT_PASS, RESULT_FAIL or RESULT_NOT_AVAILABLE
     */
    public static int calibrate(String item, String part) {
        String result = System.getProperty(STATE_PREFIX + item + (part == null ? "" : "." + part), "");
        switch (result.trim()) {
            case "0":
                return RESULT_PASS;
            case "1":
                return RESULT_FAIL;
            default:
                return RESULT_NOT_AVAILABLE;
        }
    }
}
