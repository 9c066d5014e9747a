/*
 * Reads battery capacity and cycle-count values from sysfs files under power_supply, trying the
 * lowercase "battery" and the capitalized "Battery" directory, and turns them into a capacity-loss
 * verdict. checkBatteryFcc first confirms that the three health files exist in one of those
 * directories. It then reads design capacity, current full charge and cycle count, and lowers the
 * design capacity with modifyFullDesign. Finally it tests whether the full charge, as a percentage
 * of that lowered design value, is below 80. The readers return -1 for content they cannot parse,
 * and checkBatteryFcc reports that as an undetermined result. Every member is static and no state
 * is kept between calls.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.hiview.record.battery;

import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

/**
 * Hardware check tool for battery
 *
 */
public class BatteryCheck {
    private static final String TAG = "BatteryCheck";
    private static final String MULTI_BATTERY = "multiBattery";
    private static final String SINGLE_BATTERY = "singleBattery";
    private static final int BATTERY_LOSS_THRESHOLD = 80;
    private static final long DEFAULT_LONG_VALUE = 0L;
    private static final long ILLEGAL_FILE_LONG_VALUE = -1L;
    private static final int ILLEGAL_FILE_VALUE = -1;
    private static final int PERCENT_ONE_HUNDRED = 100;
    private static final int PERCENT_ZERO = 0;
    private static final int BATTERY_CUT_150 = 150;
    private static final int BATTERY_CUT_200 = 200;
    private static final int BATTERY_CUT_150000 = 150000;
    private static final int BATTERY_CUT_200000 = 200000;
    private static final int BATTERY_CUT_THRESHOLD_5000000 = 5000000;
    private static final int BATTERY_CUT_THRESHOLD_1000000 = 1000000;
    private static final int BATTERY_CUT_THRESHOLD_5000 = 5000;

    private BatteryCheck() {
    }

    /**
     * All three files must be in the same directory. If the files are split across "Battery" and
     * "battery", this returns false.
     */
    private static boolean isHealthCheckFileExist() {
        if (Utils.isFileExists("/sys/class/power_supply/Battery/cycle_count")
                && Utils.isFileExists("/sys/class/power_supply/Battery/charge_full_design")
                && Utils.isFileExists("/sys/class/power_supply/Battery/charge_full")) {
            return true;
        } else if (Utils.isFileExists("/sys/class/power_supply/battery/cycle_count")
                && Utils.isFileExists("/sys/class/power_supply/battery/charge_full_design")
                && Utils.isFileExists("/sys/class/power_supply/battery/charge_full")) {
            return true;
        } else {
            Log.e(TAG, "this version have no health check files");
            return false;
        }
    }

    /**
     * Reads the design full charge value of the battery
     *
     * @return chargeFull design value
     */
    public static int chargeFullDesign() {
        // The lowercase directory is preferred. Otherwise the capitalized path is read without
        // checking that it exists.
        return Utils.isFileExists("/sys/class/power_supply/battery/charge_full_design")
                ? readValue("/sys/class/power_supply/battery/charge_full_design")
                : readValue("/sys/class/power_supply/Battery/charge_full_design");
    }

    /**
     * Reads the current full charge value of the battery
     *
     * @return  chargeFull value
     */
    public static int chargeFull() {
        return Utils.isFileExists("/sys/class/power_supply/battery/charge_full")
                ? readValue("/sys/class/power_supply/battery/charge_full")
                : readValue("/sys/class/power_supply/Battery/charge_full");
    }

    /**
     * over charge count of battery
     *
     * @return charge count value
     */
    public static int overChargeCount() {
        // The hw_power cycle_info file takes precedence over both power_supply cycle_count files.
        // isHealthCheckFileExist does not check it.
        if (Utils.isFileExists("/sys/class/hw_power/interface/cycle_info")) {
            return getCycleCountFromCycleInfo("/sys/class/hw_power/interface/cycle_info");
        } else if (Utils.isFileExists("/sys/class/power_supply/battery/cycle_count")) {
            return readValue("/sys/class/power_supply/battery/cycle_count");
        } else {
            return readValue("/sys/class/power_supply/Battery/cycle_count");
        }
    }

    /**
     * Expects comma-separated text whose first field is multiBattery or singleBattery and whose
     * third field is key=value. The number after "=" is returned, so "singleBattery,a,b=12" yields
     * 12. Any other first field yields -1.
     */
    private static int getCycleCountFromCycleInfo(String filePath) {
        int result = ILLEGAL_FILE_VALUE;
        String cycleInfo = Utils.readFileByChars(filePath).trim();
        String[] infoBuilder = cycleInfo.split(",");
        if (NullUtil.isNull(infoBuilder) || infoBuilder.length < 2) {
            return result;
        }
        // Text with exactly two fields passes the length check, but indexing field 2 throws
        // IndexOutOfBoundsException. That exception is caught below, so the method returns -1.
        if (MULTI_BATTERY.equals(infoBuilder[0]) || SINGLE_BATTERY.equals(infoBuilder[0])) {
            try {
                String[] cycle = infoBuilder[2].split("=");
                result = Integer.parseInt(cycle[1]);
                Log.i(TAG, "get Cycle Count = " + result);
            } catch (NumberFormatException ie) {
                Log.e(TAG, "parse oem cycle count value with format error");

            } catch (IndexOutOfBoundsException ie) {
                Log.e(TAG, "parse oem cycle count value with Bound error");
            }
        }
        return result;
    }

    /**
     * Returns -1 for empty or blank content and for content that is not an integer.
     */
    private static int readValue(String constHandleFileName) {
        int result = ILLEGAL_FILE_VALUE;
        String resultStr = Utils.readFileByChars(constHandleFileName);
        // Trimming strips surrounding whitespace, such as a trailing newline, so that parseInt
        // accepts the number.
        resultStr = resultStr.trim();
        Log.i(TAG, "the readValue=" + resultStr);
        if (!TextUtils.isEmpty(resultStr)) {
            try {
                result = Integer.parseInt(resultStr);
            } catch (NumberFormatException ie) {
                result = ILLEGAL_FILE_VALUE;
                Log.e(TAG, "parse int failed,the value = " + resultStr);
            }
        }
        return result;
    }

    /**
     * the interface of battery hardware status, just determine whether the battery is loss greater than 20%
     *
     * @return fail(1), pass(0), undetermined hardware status(-1)
     */
    public static int checkBatteryFcc() {
        int chargeFullDesign = ILLEGAL_FILE_VALUE;
        int overChargeCount = ILLEGAL_FILE_VALUE;
        int chargeFull = ILLEGAL_FILE_VALUE;
        int modifyChargeFullDesign = ILLEGAL_FILE_VALUE;
        int result = ILLEGAL_FILE_VALUE;
        // When the health files are missing, -1 is returned before any value is read.
        if (!isHealthCheckFileExist()) {
            return result;
        }
        chargeFullDesign = chargeFullDesign();
        chargeFull = chargeFull();
        overChargeCount = overChargeCount();

        modifyChargeFullDesign = modifyFullDesign(chargeFullDesign);

        // A negative reading means a file could not be parsed, and that case returns -1. Requiring
        // a positive adjusted design value also prevents division by zero below. The cycle count
        // is only checked for validity here and plays no part in the percentage.
        if (chargeFull < 0 || modifyChargeFullDesign <= 0 || overChargeCount < 0) {
            result = ILLEGAL_FILE_VALUE;
            return result;
        }
        // Integer division truncates the percentage. For example, chargeFull 3200000 and design
        // 4000000 give an adjusted design of 3850000, and 320000000 / 3850000 = 83, so the result
        // is a pass (0).
        result = chargeFull * PERCENT_ONE_HUNDRED / modifyChargeFullDesign;
        // Retention below 80 percent means more than 20 percent loss, which is reported as 1.
        // Otherwise the result is 0.
        if (result < BATTERY_LOSS_THRESHOLD) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * Judge whether the value is reasonable
     *
     * @param batteryValue battery value
     * @return true is reasonable, false not reasonable
     */
    public static boolean isValidBatteryValue(long batteryValue) {
        // Rejects -1, the value readValue returns for empty and unparsable content, and 0.
        return (batteryValue != ILLEGAL_FILE_LONG_VALUE) && (batteryValue != DEFAULT_LONG_VALUE);
    }

    /**
     * The battery drop level value is modified
     *
     * @param fullDesign value
     * @return value
     */
    public static int modifyFullDesign(int fullDesign) {
        // Subtracts a margin that depends on magnitude. Above 5000000 it subtracts 200000, in
        // (1000000, 5000000] it subtracts 150000, and in (5000, 1000000] it subtracts 200. At or
        // below 5000 it subtracts 150, so 4000 becomes 3850. Inputs of 150 or less, including -1,
        // end up at or below zero, and checkBatteryFcc then rejects them.
        if (fullDesign > BATTERY_CUT_THRESHOLD_5000000) {
            fullDesign = fullDesign - BATTERY_CUT_200000;
        } else if (fullDesign > BATTERY_CUT_THRESHOLD_1000000 && fullDesign <= BATTERY_CUT_THRESHOLD_5000000) {
            fullDesign = fullDesign - BATTERY_CUT_150000;
        } else if (fullDesign > BATTERY_CUT_THRESHOLD_5000 && fullDesign <= BATTERY_CUT_THRESHOLD_1000000) {
            fullDesign = fullDesign - BATTERY_CUT_200;
        } else {
            if (fullDesign <= BATTERY_CUT_THRESHOLD_5000) {
                fullDesign = fullDesign - BATTERY_CUT_150;
            }
        }
        return fullDesign;
    }

}
