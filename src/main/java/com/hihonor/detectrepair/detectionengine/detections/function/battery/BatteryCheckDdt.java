/*
 * Measures battery capacity retention from the full-charge and design-capacity readings, grades it
 * into result items that carry fault and advice codes and a level, and keeps those items and the
 * raw readings in static fields until they are saved. startBatteryCapacityCheck clears earlier
 * items and stores the test flag. It then either returns BatteryCheck.checkBatteryFcc directly
 * (flag 0) or runs batteryCapacityDetection, which checks the sysfs files, loads the readings, and
 * grades the percentage, asking battery history for the 80 to 84 band. saveCapacityResult and
 * saveBatInfo read that shared static state, so they give meaningful output only after a check has
 * run.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.battery;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.detectrepair.commonlibrary.history.database.hiview.record.battery.BatteryCheck;
import com.hihonor.detectrepair.commonlibrary.history.model.BatteryInfo;
import com.hihonor.detectrepair.commonlibrary.history.provide.HistoryProvide;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * battery check by battery files include save the result of check
 */
public class BatteryCheckDdt {
    private static final String TAG = "BatteryCheckDdt";

    /**
     * These prefixes build the extra string in saveCapacityResult. For example, readings 3800,
     * 4000, 120 and 95 give "FCC:3800,Design Capacity:4000,Charge
     * Count:120,BatteryCapacityPer:95".
     */
    private static final String FCC_VALUE_PREFIX = "FCC:";
    private static final String CAPACITY_VALUE_PREFIX = ",Design Capacity:";
    private static final String CHARGE_COUNT_VALUE_PREFIX = ",Charge Count:";
    private static final String BATTERY_CAPACITY_PREFIX = ",BatteryCapacityPer:";

    /**
     * The retention-percent band edges are 60, 75, 80, 85, 95 and 100. The FAIL values bound the
     * failing bands, and the PASS values bound the passing bands and the cap.
     */
    private static final int PASS_FCC_PER_1 = 85;
    private static final int PASS_FCC_PER_2 = 95;
    private static final int PASS_FCC_PER_3 = 100;
    private static final int FAIL_FCC_PER_1 = 60;
    private static final int FAIL_FCC_PER_2 = 75;
    private static final int FAIL_FCC_PER_3 = 80;
    private static final int FAIL_FCC_PER = 80;
    /**
     * Serves both as list index 0 and as the passing return value 0 in getFccPercent.
     */
    private static final int BATTERY_COMPARE_RESULT = 0;

    private static final double HISTORICAL_DATA_MAXIMUM_PROPORTION = 100.0d;
    /**
     * Evaluates to 50.0: a history fail proportion above this fails the 80 to 84 band.
     */
    private static final double HISTORY_CAPATIPY_FAIL_PERCENT = HISTORICAL_DATA_MAXIMUM_PROPORTION / 2;
    private static final String MULTI_BATTERY = "multiBattery";
    private static final int NODE_INFO_SIZE = 1;
    private static final int PERCENTAGE_CONVERSION_UNIT = 100;

    private static final int CHART_BATTER_POINT_NUM_MAX = 30;
    private static final int CYCLE_COUNT_THRESHOLD_BIG = 1300;
    /**
     * With a cycle count under 40, a retention of 95 to 99 is rounded up to 100 in
     * getCapacityPerForBattery.
     */
    private static final int CHARGE_COUNT_FOURTY = 40;
    /**
     * Passed with each event id to ObtainEvent.getEventListAll as the query span when the charge
     * count is zero.
     */
    private static final int EVENT_ID_QUERY_DAYS = 15;
    private static final int EVENT_ID_BATTERY_OPTIMIZE_FIRST = 920002005;
    private static final int EVENT_ID_BATTERY_OPTIMIZE_SECOND = 920002006;
    private static final int LIST_MAX_SIZE = 2;

    // Standard Count and battery retention percentage configuration
    private static final int[][] STANDARD_BATTERY_DATA_ARRAY = {
            {1, 100}, {50, 93}, {100, 87}, {150, 85}, {200, 85}, {250, 82},
            {300, 81}, {350, 81}, {400, 80}, {450, 80}, {500, 75},
    };
    /**
     * Shared across every call: startBatteryCapacityCheck clears it, the detection steps append to
     * it, and saveCapacityResult reads it.
     */
    private static List<ResultItem> sCapacityResults = new ArrayList<>(LIST_MAX_SIZE);
    private static int sDetectFlag = 2;
    private static int sChargeFullDesign = 0;
    private static int sChargeFull = 0;
    private static int sChargecnt = 0;
    private static int sPercentage = 0;

    /**
     * Holds static members only and is never instantiated.
     */
    private BatteryCheckDdt() {
    }

    /**
     * Two sysfs directory casings are tried. A complete set of three files in either one is
     * enough, and a partial set in both returns false.
     */
    private static boolean isCapacityCheckFileExist() {
        if (Utils.isFileExists("/sys/class/power_supply/Battery/cycle_count")
                && Utils.isFileExists("/sys/class/power_supply/Battery/charge_full_design")
                && Utils.isFileExists("/sys/class/power_supply/Battery/charge_full")) {
            return true;
        }
        if (Utils.isFileExists("/sys/class/power_supply/battery/cycle_count")
                && Utils.isFileExists("/sys/class/power_supply/battery/charge_full_design")
                && Utils.isFileExists("/sys/class/power_supply/battery/charge_full")) {
            return true;
        }
        Log.e(TAG, "this version have no battery capacity check files");
        return false;
    }

    /**
     * start detect battery capacity.
     *
     * @param context  context
     * @param testFlag testFlag
     * @return result  result
     */
    public static int startBatteryCapacityCheck(Context context, int testFlag) {
        // The list is cleared first so items from an earlier run are not saved again with this
        // run.
        sCapacityResults.clear();
        sDetectFlag = testFlag;
        // Flag 0 returns the BatteryCheck value with no result items added and the stored readings
        // left as they were.
        if (testFlag == 0) {
            return BatteryCheck.checkBatteryFcc();
        }
        return batteryCapacityDetection(context);
    }

    /**
     * save detect battery capacity result.
     *
     * @param detectModule   detectModule
     * @param detectFlag     detectFlag
     * @param saverFlag saverFlag
     */
    public static void saveCapacityResult(String detectModule, int detectFlag, int saverFlag) {
        if (NullUtil.isNull(sCapacityResults)) {
            Log.d(TAG, "no date from battery capacity check.");
            return;
        }

        // A flag of -1 drops only the summary string, and the fault items are still added below.
        if (detectFlag != -1) {
            StringBuilder sb = new StringBuilder();
            sb.append(FCC_VALUE_PREFIX)
                    .append(sChargeFull)
                    .append(CAPACITY_VALUE_PREFIX)
                    .append(sChargeFullDesign)
                    .append(CHARGE_COUNT_VALUE_PREFIX)
                    .append(sChargecnt)
                    .append(BATTERY_CAPACITY_PREFIX)
                    .append(sPercentage);
            DetectResultSaverFactory.getDetectResultSaver(saverFlag).addExtraStr(detectModule, sb.toString());
        }

        // Items are handed to the saver in the order the detection added them.
        for (ResultItem item : sCapacityResults) {
            DetectResultSaverFactory.getDetectResultSaver(saverFlag).addFaultItem(detectModule, item);
        }
    }

    private static int batteryCapacityDetection(Context context) {
        int result;
        // Missing files and invalid readings record the same fault and advice pair at level 3 and
        // return -1.
        if (!isCapacityCheckFileExist()) {
            addFaultAdvice("820002016", "520002016", 3);
            return -1;
        }
        // Must run before isCapacityInfoValid, which checks the static fields this fills in.
        initCapacityParameters();
        if (!isCapacityInfoValid()) {
            addFaultAdvice("820002016", "520002016", 3);
            return -1;
        }

        // The list gets the multi-battery string or the charge count, and the charge count is then
        // appended. With no multi-battery file and 120 cycles it becomes ["120","120"].
        List<String> list = setResultParams(context);

        list.add("" + sChargecnt);
        // A zero count skips percentage grading. No optimize events of either id fails with level
        // 3, and any event at all records the top passing code at level 0.
        if (sChargecnt == 0) { // no charge count: judge by battery optimize events
            List<?> list1 = ObtainEvent.getEventListAll(context,
                    EVENT_ID_BATTERY_OPTIMIZE_FIRST, EVENT_ID_QUERY_DAYS);
            List<?> list2 = ObtainEvent.getEventListAll(context,
                    EVENT_ID_BATTERY_OPTIMIZE_SECOND, EVENT_ID_QUERY_DAYS);
            Log.i(TAG, "first = " + list1.size() + " second = " + list2.size());
            if (NullUtil.isNull(list1) && NullUtil.isNull(list2)) {
                addFaultAdvice("820002017", "520002017", 3);
                return -1;
            } else {
                addDetectFaultAdviceData("820002021", "520002021", 0, list);
                return 0;
            }
        }
        // Only reached with a positive charge count, because zero is handled above and negatives
        // are rejected by isCapacityInfoValid.
        result = getBaterryCapictiyDetectResult(context, sPercentage, sChargecnt, list);

        return result;
    }

    /*
     * For get multi battery cycle count
     * need set into result string
     *
     * @return string for final result
     */
    private static List<String> setResultParams(Context context) {
        List<String> object = new ArrayList<>(LIST_MAX_SIZE);
        // The cycle_info file is used only when its first comma field is "multiBattery". Fields 4
        // and 6 are each split on "=" and the part after it is taken, so
        // "multiBattery,a,b,c,x=300,d,y=250" yields main 300 and aux 250 with localized labels.
        boolean isSupportMulti = Utils.isFileExists("/sys/class/hw_power/interface/cycle_info");
        if (isSupportMulti) {
            String info = Utils.readFileByChars("/sys/class/hw_power/interface/cycle_info");
            String[] valueStrings = info.split(",");
            android.util.Log.i(TAG, "setResultParams: valueStrings = " + valueStrings);
            if (!NullUtil.isNull(valueStrings)) {
                if (valueStrings[0].equals(MULTI_BATTERY)) { // First multi Battery
                    try {
                        StringBuilder builder = new StringBuilder();
                        int value4 = Integer.parseInt(valueStrings[4].split("=")[1]);
                        int value6 = Integer.parseInt(valueStrings[6].split("=")[1]);
                        builder.append(context.getString(R.string.battery_main)).append(":");
                        builder.append(value4);
                        builder.append(",");
                        builder.append(context.getString(R.string.battery_aux)).append(":");
                        builder.append(value6);
                        object.add(builder.toString());
                        return object;
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "parse oem cycle count value with format error");
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(TAG, "parse oem cycle count value with Bound error");
                    }
                }
            }
        }
        object.add("" + sChargecnt);
        return object;
    }

    private static void initCapacityParameters() {
        sChargeFullDesign = BatteryCheck.chargeFullDesign();
        sChargeFull = BatteryCheck.chargeFull();
        sChargecnt = BatteryCheck.overChargeCount();
        sPercentage = getCapacityPerForBattery();
    }

    /**
     * Full charge may be 0 and charge count may be 0, but design capacity must be positive.
     */
    private static boolean isCapacityInfoValid() {
        // ChargeCnt can be 0
        if (sChargeFull < 0 || sChargeFullDesign <= 0 || sChargecnt < 0) {
            return false;
        }
        return true;
    }

    /**
     * get battery detect result.
     *
     * @param context     context
     * @param percentage  percentage
     * @param chargeCount chargeCount
     * @param str         str
     * @return fault level
     */
    public static int getBaterryCapictiyDetectResult(Context context, int percentage, int chargeCount,
                                                     List<String> str) {
        // judge battery capacity %
        // percentage < 60, report fault 820002026, advice 520002026;
        // 60 <= percentage < 75, report fault 820002025, advice 520002025;
        // 75 <= percentage < 80, report fault 820002024, advice 520002024;
        // 80 <= percentage < 85, compare history to judge, pass: report 820002023; fail: report 820002024
        // 85 <= percentage < 95, report 820002022, advice 520002022;
        // 95 <= percentage <= 100, report 820002021, advice 520002021.
        if (percentage < FAIL_FCC_PER_3) {
            saveDetectXmlData(percentage, str, 1);
            if (sDetectFlag != 1) {
                ModuleInfo.save(new ModuleInfo(null, "battery_health_status", "CAPACITY_FAIL"));
            }
            return 1;
        }
        // In the 80 to 84 band the history result decides. A result of 0 saves the band's own code
        // at level 0, 1 records the next lower band's code at level 1, and -1 (null context)
        // records nothing and is returned as is.
        if (percentage < PASS_FCC_PER_1) {
            int result = getResultFromHistoryData(context);
            if (result == 0) {
                saveDetectXmlData(percentage, str, 0);
            }
            if (result == 1) {
                addDetectFaultAdviceData("820002024", "520002024", 1, str);
            }
            return result;
        } else if (percentage <= 100) {
            saveDetectXmlData(percentage, str, 0);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Picks the code pair for the band and uses failed as the item level. For example, 70 falls in
     * the 60 to 74 band and gets 820002025.
     */
    private static void saveDetectXmlData(int percentage, List<String> str, int failed) {
        if (percentage < FAIL_FCC_PER_1) {
            addDetectFaultAdviceData("820002026", "520002026", failed, str);
        } else if (percentage < FAIL_FCC_PER_2) {
            addDetectFaultAdviceData("820002025", "520002025", failed, str);
        } else if (percentage < FAIL_FCC_PER_3) {
            addDetectFaultAdviceData("820002024", "520002024", failed, str);
        } else if (percentage < PASS_FCC_PER_1) {
            addDetectFaultAdviceData("820002023", "520002023", failed, str);
        } else if (percentage < PASS_FCC_PER_2) {
            addDetectFaultAdviceData("820002022", "520002022", failed, str);
        } else if (percentage <= 100) {
            addDetectFaultAdviceData("820002021", "520002021", failed, str);
        }
    }

    private static void addDetectFaultAdviceData(String faultcode, String adviceId,
                                                 int level, List<String> str) {
        ResultItem item = new ResultItem(String.valueOf(faultcode), str);
        item.setAdviceId(String.valueOf(adviceId));
        item.setLevel(level);

        sCapacityResults.add(item);
    }

    private static void addFaultAdvice(String faultcode, String adviceId, int level) {
        ResultItem item = new ResultItem(String.valueOf(faultcode));
        item.setAdviceId(String.valueOf(adviceId));
        item.setLevel(level);
        sCapacityResults.add(item);
    }

    /**
     * get capacity detect result from history.
     *
     * @param context context
     * @return result
     */
    public static int getResultFromHistoryData(Context context) {
        // A null context skips history and returns -1.
        if (context == null) {
            return -1;
        }
        List<BatteryInfo.BatteryChartInfo> chartInfoList = new ArrayList<>(CHART_BATTER_POINT_NUM_MAX);
        BatteryInfo batteryInfo = new BatteryInfo();
        // When DetectHelper.isFinalTest returns true, history is not loaded, the list stays empty,
        // and the result is a pass (0).
        boolean isProduct = DetectHelper.isFinalTest();
        if (!isProduct) {
            HistoryProvide.setBatteryInfo(context, CHART_BATTER_POINT_NUM_MAX, batteryInfo);
            chartInfoList = batteryInfo.getChartInfoList();
        }
        if (!NullUtil.isNull(chartInfoList)) {
            double fccPercent = getFccPercent(chartInfoList, batteryInfo);
            // A fail proportion above 50.0 returns 1, and 50.0 or less returns 0.
            if (fccPercent > HISTORY_CAPATIPY_FAIL_PERCENT) {
                return 1;
            }
            return 0;
        }
        Log.i(TAG, "ChartInfoList is empty");
        return 0;
    }

    private static double getFccPercent(List<BatteryInfo.BatteryChartInfo> chartInfoList, BatteryInfo batteryInfo) {
        // A single record is judged alone: retention under 80 gives 100.0, which fails, and
        // anything else gives 0. With two or more records the BatteryInfo aggregate is used.
        if (chartInfoList.size() == 1) { // only one record: judge it directly
            if (chartInfoList.get(BATTERY_COMPARE_RESULT).getCapacityRetentionPerc() < FAIL_FCC_PER) {
                return HISTORICAL_DATA_MAXIMUM_PROPORTION;
            }
            return BATTERY_COMPARE_RESULT;
        }
        return batteryInfo.getFccPercent();
    }

    // compare battery check and standard check, pass: true, not pass: false
    public static boolean isBatteryFccPass(int chargeCnt, int fccPer) {
        Log.i(TAG, "battery, chargeCnt:" + chargeCnt + ", percentage:" + fccPer);

        // judge the result
        float stdFccPerctg = (chargeCnt < STANDARD_BATTERY_DATA_ARRAY[0][0])
                ? STANDARD_BATTERY_DATA_ARRAY[0][1]
                : 0;
        stdFccPerctg = (chargeCnt >= STANDARD_BATTERY_DATA_ARRAY[STANDARD_BATTERY_DATA_ARRAY.length - 1][0])
                ? STANDARD_BATTERY_DATA_ARRAY[STANDARD_BATTERY_DATA_ARRAY.length - 1][1]
                : stdFccPerctg;

        // find the standard percentage
        for (int i = 0; i < STANDARD_BATTERY_DATA_ARRAY.length - 1; i++) {
            if (chargeCnt >= STANDARD_BATTERY_DATA_ARRAY[i][0]
                    && chargeCnt <= STANDARD_BATTERY_DATA_ARRAY[i + 1][0]) {
                int spCnt = STANDARD_BATTERY_DATA_ARRAY[i][0];
                int spFcc = STANDARD_BATTERY_DATA_ARRAY[i][1];
                int epCnt = STANDARD_BATTERY_DATA_ARRAY[i + 1][0];
                int epFcc = STANDARD_BATTERY_DATA_ARRAY[i + 1][1];

                stdFccPerctg = getStdPerctg(spCnt, spFcc, epCnt, epFcc, chargeCnt);
                break;
            }
        }

        // if pass standard
        if (fccPer >= stdFccPerctg) {
            return true;
        }
        return false;
    }

    private static float getStdPerctg(int spCnt, int spFcc, int epCnt, int epFcc, int cycleCnt) {
        // A pair whose end count is not above its start returns 0, so any non-negative fccPer
        // passes.
        if (epCnt <= spCnt) {
            Log.i(TAG, "The stdBatteryData not correct.");
            return 0;
        }

        // get the point's standard percentage.
        float maxFCC = spFcc
                + (float) ((cycleCnt - spCnt) * (epFcc - spFcc)) / (epCnt - spCnt);
        Log.i(TAG, "caculate perctg: " + maxFCC);
        return maxFCC;
    }

    /**
     * save bat information.
     */
    public static void saveBatInfo() {
        // Writes the values from the last initCapacityParameters call, which are zeros before any
        // run.
        ModuleInfo batteryInfo = new ModuleInfo(null, "battery_health_status", "INFO");
        batteryInfo.addUniqInfo("[Full Charge Capacity]:", sChargeFull + "");
        batteryInfo.addUniqInfo("[Design Capacity]:", sChargeFullDesign + "");
        batteryInfo.addUniqInfo("[Charge Count]:", sChargecnt + "");
        ModuleInfo.save(batteryInfo);
    }

    /**
     * get battery capacity percent.
     *
     * @return capacity percent
     */
    public static int getCapacityPerForBattery() {
        // Reads the values again here rather than using the static fields, and adjusts design
        // capacity through modifyFullDesign. The percentage in the summary string can therefore
        // differ from FCC over the raw Design value shown beside it.
        int designCapacity = BatteryCheck.chargeFullDesign();
        int maxCapacity = BatteryCheck.chargeFull();
        designCapacity = BatteryCheck.modifyFullDesign(designCapacity);
        if (designCapacity <= 0) {
            return 0;
        }
        // Integer division truncates: 3800*100/4000 gives 95, and 3990*100/4000 gives 99.
        int capacityRetentionPerc =
                maxCapacity * PERCENTAGE_CONVERSION_UNIT / designCapacity;
        int cycleCount = BatteryCheck.overChargeCount();
        if ((capacityRetentionPerc >= PASS_FCC_PER_2)
                && (capacityRetentionPerc < PASS_FCC_PER_3)
                && (cycleCount < CHARGE_COUNT_FOURTY)) {
            // too small changes to affect results
            capacityRetentionPerc = PASS_FCC_PER_3;
        }

        // Values above 100 are capped at 100, while a non-positive adjusted design gives 0 at the
        // check above.
        return (capacityRetentionPerc <= PASS_FCC_PER_3) ? capacityRetentionPerc : PASS_FCC_PER_3;
    }
}
