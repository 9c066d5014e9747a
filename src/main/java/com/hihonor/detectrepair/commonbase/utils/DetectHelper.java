/*
 * Holds process-wide static state for a detection run and builds the ordered queue of test-item
 * action strings from boolean switches read through TestParameters. initDetectrepairItemQueue
 * clears the queue, adds one fixed first item, then runs four builder steps in a fixed order;
 * later steps check what earlier ones added, so reordering them changes the queue.
 * getLastTestIndex reports the last position of that queue. Separate static fields hold the test
 * flag (mirrored into Utils on every set), the detect mode, the side connect mode and wifi hotspot
 * text. Other helpers save and restore system state around a run, set the status bar, and edit a
 * window's hwFlags field by reflection.
 */
package com.hihonor.detectrepair.commonbase.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.android.app.StatusBarManagerEx;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonbase.base.Constants;
import com.hihonor.detectrepair.commonlibrary.utils.TestParameters;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class DetectHelper {

    /**
     * 测试完成的flag
     */
    public static final int TEST_FINISH_FLAG = 1;

    /**
     * 测试项目信息队列
     */
    private static List<String> sTestItems = new ArrayList<>(64);

    /**
     * 总的system是否正常的flag
     */
    private static boolean sIsSystemNormal = true;

    /**
     * 整检结果
     */
    private static boolean sIsTestResultPass = true;

    /**
     * wifi热点信息
     */
    private static String sWifiApInfo = "";

    private static Map<String, String> sTempResultMap = new HashMap<>(10);

    public static final int SIDE_CONNECT_DEFAULT = 0;
    public static final int SIDE_CONNECT_LAN = 1;

    /**
     * FLAG_NFF_TEST and FLAG_FREE_MODE share the value 0, so the stored flag cannot tell them
     * apart; only 1 and 3 count in isFinalTest.
     */
    public static final int FLAG_NFF_TEST = 0;
    public static final int FLAG_FREE_MODE = 0;
    public static final int FLAG_FINAL_TEST = 1;
    public static final int FLAG_BOX_FREE_MODE = 2;
    public static final int FLAG_BOX_FINAL_TEST = 3;
    
    /**
     * Starts at 0 and is put back to 0 by resetTestMode.
     */
    private static int sTestFlag = FLAG_NFF_TEST;

    public static final int DETECT_MODE_DEFAULT = 0;
    public static final int DETECT_MODE_QUICK_DETECTION = 1;

    /**
     * Only the value 1 makes isQuickIntelligentDetection true; any other int counts as the default
     * mode.
     */
    private static int sDetectMode = DETECT_MODE_DEFAULT;

    private DetectHelper() {}

    public static void setDetectMode(int detectMode) {
        sDetectMode = detectMode;
    }

    public static boolean isQuickIntelligentDetection() {
        return sDetectMode == DETECT_MODE_QUICK_DETECTION;
    }

    public static int getTestFlag() {
        return sTestFlag;
    }

    /**
     * Also pushes the value to Utils.setFinalTestFlag, so the two copies stay equal only when the
     * flag is changed through this setter.
     */
    public static void setTestFlag(int testFlag) {
        sTestFlag = testFlag;
        Utils.setFinalTestFlag(sTestFlag);
    }

    /**
     * True for FLAG_FINAL_TEST (1) and FLAG_BOX_FINAL_TEST (3); the free modes 0 and 2 and any
     * other value return false.
     */
    public static boolean isFinalTest() {
          return (sTestFlag == FLAG_FINAL_TEST || sTestFlag == FLAG_BOX_FINAL_TEST);
    }

    /**
     * Goes through setTestFlag so the copy held by Utils is reset to 0 as well.
     */
    public static void resetTestMode() {
        setTestFlag(FLAG_NFF_TEST);
    }

    private static int sSideConnectMode = SIDE_CONNECT_DEFAULT;

    public static void setSideConnectMode(int connectMode) {
        sSideConnectMode = connectMode;
    }

    public static void setSideConnectDefault() {
        setSideConnectMode(SIDE_CONNECT_DEFAULT);
    }

    public static void setSideConnectLan() {
        setSideConnectMode(SIDE_CONNECT_LAN);
    }

    /**
     * Any stored mode other than 1 counts as not LAN.
     */
    public static boolean isSideConnectLan() {
        return sSideConnectMode == SIDE_CONNECT_LAN;
    }

    /**
     * Appends without a duplicate check, so calling it twice with the same item queues it twice.
     */
    public static void initEveryItem(boolean condition, String testItem) {
        if (condition) {
            DetectHelper.sTestItems.add(testItem);
        }
    }

    /**
     * Both items are gated by firstCondition, and otherItem is queued before testItem; e.g.
     * true,true adds otherItem then testItem, true,false adds only testItem, false adds nothing.
     */
    private static void initEveryItem(
            boolean firstCondition,
            boolean secondCondition,
            String testItem,
            String otherItem) {
        if (firstCondition) {
            initEveryItem(secondCondition,otherItem);
            DetectHelper.sTestItems.add(testItem);
        }
    }

    /**
     * Rebuilds the queue from scratch: FILL_APK_CHECK is always index 0, followed by items from
     * the four builders in the order called, then every entry is logged with its index.
     */
    @SuppressLint("AvoidMethodInForLoops")
    public static void initDetectrepairItemQueue() {
        sTestItems.clear();
        sTestItems.add("com.hihonor.detectrepair.FILL_APK_CHECK");
        initItemList();
        initItemListLcd();
        initItemListCamera();
        initItemListOthers();
        Log.i("DetectHelper", "size of test items list is : " + DetectHelper.sTestItems.size());
        for (int j = 0; j < DetectHelper.sTestItems.size(); j++) {
            Log.i("DetectHelper", "detectrepairQueue item " + j + " : " + DetectHelper.sTestItems.get(j));
        }
    }

    /** 获取测试列表中最后一项测试项目的索引 */
    public static int getLastTestIndex() {
        // An empty list also gives -1 (size 0 minus 1); e.g. a queue of 5 items gives 4.
        int lastIndex = -1;
        if (sTestItems != null) {
            lastIndex = sTestItems.size() - 1;
            Log.i("DetectHelper", "--> The final index of test_item list : " + lastIndex);
        } else {
            Log.e("DetectHelper", "ERROR CODE : DDT_TEST_LIST_NULL");
        }

        return lastIndex;
    }

    protected static boolean getTotalSystemState() {
        Log.i("DetectHelper", "total system's state : " + sIsSystemNormal);
        return sIsSystemNormal;
    }

    /**
     * 获取整检结果
     *
     * @return 整检结果
     */
    public static boolean getdetectrepairResult() {
        Log.i("DetectHelper", "total test result : " + sIsTestResultPass);
        return sIsTestResultPass;
    }

    /**
     * Written to preferences by restoreOriginalState so the next run begins at the queue's first
     * entry.
     */
    public static final int INIT_INDEX_TEST_ITEM = 0;

    /**
     * 保存系统初始状态
     *
     * @param context
     */
    public static void initSystemState(Context context) {
        Log.i("DetectHelper", "be about to init system's state");
        // Clears the files at the prefs path before saving the current system states, which
        // restoreOriginalState later puts back.
        Utils.deleteFiles(new File(Constants.SHARGED_PREFS_FILES_PATH));
        Utils.saveSystemStates(context);

        // 测试关闭自动亮度
        // 开始测试前将亮度调为 255
        final int currentBrightness = 255;

        // Automatic brightness is turned off first, otherwise the system would keep changing the
        // level after the manual value 255 is set.
        if (Utils.isAutoBrightness(context.getContentResolver())) {
            Utils.stopAutoBrightness(context.getContentResolver());
        }
        Utils.setAppBrightness(context.getContentResolver(), currentBrightness);
    }

    /**
     * 恢复系统初始状态
     *
     * @param context
     */
    public static void restoreOriginalState(Context context) {
        // The stored item index is reset before the states are restored, so a later run starts
        // from the first queue entry.
        Log.i("DetectHelper", "be about to restore system's state");
        // 初始化当前测试项的索引
        Utils.setPreferenceValue(
                context,
                "current_preferences",
                "index_test_item",
                DetectHelper.INIT_INDEX_TEST_ITEM);
        // 恢复系统初始状态
        Utils.restoreSystemStates(context);
    }

    public static void setStatusBarStatus(Context context, int flag) {
        // A new manager is created on each call and flag is passed to disable unchanged.
        StatusBarManagerEx statusBarManagerEx = new StatusBarManagerEx();
        statusBarManagerEx.disable(context, flag);
    }

    /**
     * Bit masks OR-ed into or cleared from the reflective hwFlags field by addHwWindowFlag and
     * clearHwWindowFlag.
     */
    public static final int FLAG_KEYEVENT_PASS_TO_USER = 0x8000000;
    public static final int FLAG_KEYEVENT_PASS_TO_USER_HOME = 0x80000000;
    public static final int SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED = 0x00000200;

    /**
     * 给window的hwFlags加上SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED和FLAG_KEYEVENT_PASS_TO_USER_HOME，
     * 并让屏幕有效区域顶到刘海边上
     *
     * @param window
     */
    public static void addHwWindowFlag(Window window) {
        // Same as the two-argument form with passToUserHome set to true.
        addHwWindowFlag(window, true);
    }

    /**
     * Reads hwFlags by reflection, sets the gesture bit and, when passToUserHome is true, the home
     * key bit, switches cutout mode to always if that constant exists, then writes the flags back;
     * reflection failures are only logged.
     */
    public static void addHwWindowFlag(Window window, boolean passToUserHome) {
        WindowManager.LayoutParams lp = window.getAttributes();
        int hwFlag = 0;
        try {
            Log.i("DetectHelper", "Class.forName");
            Class clz = lp.getClass();
            Log.i("DetectHelper", "clz.getField");
            Field field = clz.getField("hwFlags");
            hwFlag = ((int) field.get(lp));
            hwFlag = hwFlag & ~SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED;
            hwFlag = hwFlag | SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED;
            if (passToUserHome) {
                hwFlag = hwFlag & ~FLAG_KEYEVENT_PASS_TO_USER_HOME;
                hwFlag = hwFlag | FLAG_KEYEVENT_PASS_TO_USER_HOME;
            }
            // The cutout constant is looked up reflectively; when it is absent,
            // layoutInDisplayCutoutMode keeps its current value.
            Optional<Field> f =
                    CompatUtils.getField(
                            WindowManager.LayoutParams.class, "LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS");
            Field tmpField = f.orElse(null);
            if (tmpField != null) {
                lp.layoutInDisplayCutoutMode = tmpField.getInt(null);
            }
            // hwFlags is written only after the cutout step, so an exception there also skips this
            // write.
            field.set(lp, hwFlag);
        } catch (NoSuchFieldException e) {
            Log.i("DetectHelper", "NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.i("DetectHelper", "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.i("DetectHelper", "IllegalAccessException");
        }
        // Runs even after a caught exception, reapplying whatever lp holds at that point.
        window.setAttributes(lp);
    }

    /**
     * 清除window的FLAG_KEYEVENT_PASS_TO_USER_HOME flag
     *
     * @param window
     */
    public static void clearHwWindowFlag(Window window) {
        // Clears only the home key bit; the gesture bit added by addHwWindowFlag stays set, and a
        // non-Integer field value is treated as 0.
        WindowManager.LayoutParams lp = window.getAttributes();
        try {
            Log.i("DetectHelper", "Class.forName");
            Class clz = lp.getClass();
            Log.i("DetectHelper", "clz.getField");
            Field field = clz.getField("hwFlags");
            int hwflag = (field.get(lp) instanceof Integer) ? ((int) field.get(lp)) : 0;
            hwflag = hwflag & ~FLAG_KEYEVENT_PASS_TO_USER_HOME;
            field.set(lp, hwflag);
        } catch (NoSuchFieldException e) {
            Log.i("DetectHelper", "NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.i("DetectHelper", "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.i("DetectHelper", "IllegalAccessException");
        }
        window.setAttributes(lp);
    }

    /**
     * 获取wifi热点信息
     *
     * @return wifi热点信息
     */
    public static String getWifiApInfo() {
        return sWifiApInfo;
    }

    /**
     * 设置wifi热点信息
     *
     * @param wifiApInfo
     */
    public static void setWifiApInfo(String wifiApInfo) {
        DetectHelper.sWifiApInfo = wifiApInfo;
    }

    /**
     * Adds five standalone check items, then the current-test group, then LCD_TP_TEST when any
     * touch panel switch is on.
     */
    private static void initItemList() {
        initEveryItem(TestParameters.getItemValueBool("consumptionCheckSwitch"), "com.hihonor.detectrepair.CONSUMPTION_CHECK_TEST");
        initEveryItem(TestParameters.getItemValueBool("temperatureCheckSwitch"), "com.hihonor.detectrepair.TEMPERATURE_CHECK_TEST");
        initEveryItem(TestParameters.getItemValueBool("stabilityCheckSwitch"), "com.hihonor.detectrepair.STABILITY_CHECK_TEST");
        initEveryItem(TestParameters.getItemValueBool("jankCheckSwitch"), "com.hihonor.detectrepair.JANK_CHECK_TEST");
        initEveryItem(TestParameters.getItemValueBool("bsdCheckSwitch"), "com.hihonor.detectrepair.BSD_CHECK_TEST");

        boolean powerMonitorSwitch = TestParameters.getItemValueBool("coulombTestSwitch")
                || TestParameters.getItemValueBool("pmuTestSwitch")
                || TestParameters.getItemValueBool("lcdBacklightTestSwitch");

        boolean turnOnFlightMode = TestParameters.getItemValueBool("vibratorTestSwitch")
                || TestParameters.getItemValueBool("flashLightTestSwitch")
                || TestParameters.getItemValueBool("chargingTestSwitch");

        // Any power monitor or flight mode switch queues TURN_ON_FLIGHTMODE (if not yet present)
        // and then INSTRUMENTS_CURRENT_TEST; e.g. only vibratorTestSwitch true on a fresh queue
        // gives those two items in that order.
        boolean turnOnFlightModeSwitch = powerMonitorSwitch || turnOnFlightMode;

        boolean turnOnFlightModeCondition =
                !DetectHelper.sTestItems.contains("com.hihonor.detectrepair.TURN_ON_FLIGHTMODE");
        initEveryItem(turnOnFlightModeSwitch, turnOnFlightModeCondition,
                "com.hihonor.detectrepair.INSTRUMENTS_CURRENT_TEST", "com.hihonor.detectrepair.TURN_ON_FLIGHTMODE");
        boolean mahSwitch = TestParameters.getItemValueBool("batteryTestSwitch")
                || TestParameters.getItemValueBool("chargeMonitorSwitch");
        // Checked after the block above, so when that block already queued
        // INSTRUMENTS_CURRENT_TEST the battery and charge switches add nothing and the item
        // appears once.
        boolean mahCondition =
                !DetectHelper.sTestItems.contains("com.hihonor.detectrepair.INSTRUMENTS_CURRENT_TEST");
        initEveryItem(mahSwitch && mahCondition, "com.hihonor.detectrepair.INSTRUMENTS_CURRENT_TEST");
        boolean tpSwitch = TestParameters.getItemValueBool("tpTestSwitch")
                || TestParameters.getItemValueBool("MMITPTestSwitch")
                || TestParameters.getItemValueBool("faketpTestSwitch");

        initEveryItem(tpSwitch, "com.hihonor.detectrepair.LCD_TP_TEST");
    }

    /**
     * LCD VSP or GRAM switches map to LCD_TP_TEST, added only if initItemList did not queue it.
     * RTC and sensor switches add RTC_I2C_XSENSOR_TEST only when both LCD switches are off and
     * LCD_TP_TEST is absent; e.g. tpTestSwitch and gyroscopeSensorTestSwitch both true yield only
     * LCD_TP_TEST.
     */
    private static void initItemListLcd() {
        boolean rtcSwitch = TestParameters.getItemValueBool("rtcTestSwitch")
                || TestParameters.getItemValueBool("gravitySensorTestSwitch")
                || TestParameters.getItemValueBool("compassSensorTestSwitch");

        boolean sensorSwitch = TestParameters.getItemValueBool("environmentLightSensorTestSwitch")
                || TestParameters.getItemValueBool("approachSensorTestSwitch");

        boolean otherSensorSwitch = TestParameters.getItemValueBool("gyroscopeSensorTestSwitch")
                || TestParameters.getItemValueBool("hallSensorTestSwitch");

        boolean lcdSensorSwitch = TestParameters.getItemValueBool("lcdVspTestSwitch")
                || TestParameters.getItemValueBool("lcdGramTestSwitch");

        if (lcdSensorSwitch) {
            if (!DetectHelper.sTestItems.contains("com.hihonor.detectrepair.LCD_TP_TEST")) {
                DetectHelper.sTestItems.add("com.hihonor.detectrepair.LCD_TP_TEST");
            }
        } else {
            if (rtcSwitch || sensorSwitch || otherSensorSwitch) {
                if (!DetectHelper.sTestItems.contains("com.hihonor.detectrepair.LCD_TP_TEST")) {
                    DetectHelper.sTestItems.add("com.hihonor.detectrepair.RTC_I2C_XSENSOR_TEST");
                }
            }
        }
    }

    private static void initItemListCamera() {
        boolean cameraSwitch = TestParameters.getItemValueBool("rearCameraTestSwitch")
                || TestParameters.getItemValueBool("frontCameraTestSwitch");

        boolean cameraAdvanceSwitch = TestParameters.getItemValueBool("rearCameraAWBTestSwitch")
                || TestParameters.getItemValueBool("rearCameraOisTestSwitch");

        boolean wifiBtSwitch = TestParameters.getItemValueBool("btTestSwitch")
                || TestParameters.getItemValueBool("wifiTestSwitch")
                || TestParameters.getItemValueBool("gpsTestSwitch");

        boolean cpuSwitch = TestParameters.getItemValueBool("nfcTestSwitch")
                || TestParameters.getItemValueBool("fmTestSwitch")
                || TestParameters.getItemValueBool("cpuTestSwitch");

        boolean ddrEmmcSwitch = TestParameters.getItemValueBool("ddrTestSwitch")
                || TestParameters.getItemValueBool("emmcTestSwitch")
                || TestParameters.getItemValueBool("otgTestSwitch");

        boolean ddrAdvanceSwitch = TestParameters.getItemValueBool("hdmiTestSwitch")
                || TestParameters.getItemValueBool("headsetTestSwitch");

        boolean packageSwitch1 = wifiBtSwitch || cpuSwitch;
        boolean packageSwitch2 = ddrEmmcSwitch || ddrAdvanceSwitch;

        // The two items exclude each other: any camera switch queues CAMERA_TEST and the radio,
        // CPU and storage switches are then ignored even if true.
        if (cameraSwitch || cameraAdvanceSwitch) {
            DetectHelper.sTestItems.add("com.hihonor.detectrepair.CAMERA_TEST");
        } else {
            if (packageSwitch1 || packageSwitch2) {
                DetectHelper.sTestItems.add("com.hihonor.detectrepair.BT_WIFI_GPS_CPU_DDR_EMMC_TEST");
            }
        }
    }

    private static void initItemListOthers() {
        boolean simSwitch = TestParameters.getItemValueBool("callTestSwitch")
                || TestParameters.getItemValueBool("signalTestSwitch")
                || TestParameters.getItemValueBool("packetTestSwitch");

        boolean smOtherSwitch = TestParameters.getItemValueBool("simTestSwitch")
                || TestParameters.getItemValueBool("subSimTestSwitch")
                || TestParameters.getItemValueBool("sdTestSwitch");

        // Any SIM, call, signal, packet or SD switch queues TURN_OFF_FLIGHTMODE once and then
        // SD_SIM_TEST.
        if (simSwitch || smOtherSwitch) {
            if (!DetectHelper.sTestItems.contains("com.hihonor.detectrepair.TURN_OFF_FLIGHTMODE")) {
                DetectHelper.sTestItems.add("com.hihonor.detectrepair.TURN_OFF_FLIGHTMODE");
            }
            DetectHelper.sTestItems.add("com.hihonor.detectrepair.SD_SIM_TEST");
        }

        boolean paWifiFemSwitch = TestParameters.getItemValueBool("modemPaTestSwitch")
                || TestParameters.getItemValueBool("wifiFemTestSwitch");

        // Items are queued only when CommonUtils.isOther() is true; otherwise both switches are
        // written false in TestParameters, so later reads see them off.
        if (paWifiFemSwitch) {
            // 仅在isOther时执行PA、WifiFem测试项，否则关闭对应开关
            if (CommonUtils.isOther()) {
                // This contains check keeps TURN_OFF_FLIGHTMODE single when the SIM block above
                // has already queued it.
                if (!DetectHelper.sTestItems.contains("com.hihonor.detectrepair.TURN_OFF_FLIGHTMODE")) {
                    DetectHelper.sTestItems.add("com.hihonor.detectrepair.TURN_OFF_FLIGHTMODE");
                }
                DetectHelper.sTestItems.add("com.hihonor.detectrepair.PA_WIFIFEM_FUNCTION_TEST");
            } else {
                TestParameters.setItemValueBool("modemPaTestSwitch", false);
                TestParameters.setItemValueBool("wifiFemTestSwitch", false);
            }
        }
    }
}
