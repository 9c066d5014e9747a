/*
 * Keeps process-wide static state for a detection and repair run and builds the ordered queue of
 * test action strings. initDetectrepairItemQueue clears the queue, adds the fill-APK check, then
 * runs five builder methods in a fixed order; later builders test contains() on entries that
 * earlier ones may have queued, so reordering them changes the queue. Other methods store the
 * detect mode and test flag, turn per-item results from a result saver into display lines while
 * clearing an overall pass flag, save and restore system state and brightness, and set status bar
 * and vendor window flags, the latter through reflection. All state lives in unsynchronized static
 * fields.
 */
package com.hihonor.detectrepair.detectionengine.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.android.app.StatusBarManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.saveresult.DdtResult;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.detectrepair.commonlibrary.utils.TestParameters;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ddt Helper
 *
 */
public class DetectHelper {
    /**
     * Int var for DETECT_MODE_DEFAULT
     */
    public static final int DETECT_MODE_DEFAULT = 0;

    /**
     * Int var for DETECT_MODE_QUICK_DETECTION
     */
    public static final int DETECT_MODE_QUICK_DETECTION = 1;

    /**
     * Int var for TEST_FINISH_FLAG
     */
    public static final int TEST_FINISH_FLAG = 1;

    /**
     * Int var for FLAG_NFF_TEST
     */
    public static final int FLAG_NFF_TEST = 0;

    /**
     * Int var for FLAG_FINAL_TEST
     */
    public static final int FLAG_FINAL_TEST = 1;

    /**
     * Int var for FLAG_BOX_FREE_MODE
     */
    public static final int FLAG_BOX_FREE_MODE = 2;

    /**
     * Int var for FLAG_BOX_FINAL_TEST
     */
    public static final int FLAG_BOX_FINAL_TEST = 3;

    /**
     * Int var for INIT_INDEX_TEST_ITEM
     */
    public static final int INIT_INDEX_TEST_ITEM = 0;

    /**
     * Int var for FLAG_ACTIVITY_KEYEVENT_HOME
     */
    public static final int FLAG_KEYEVENT_PASS_TO_USER_HOME = 0x80000000;

    /**
     * int for FLAG_ACTIVITY_KEYEVENT
     */
    public static final int FLAG_KEYEVENT_PASS_TO_USER = 0x8000000;

    /**
     * Running flag of full-screen gesture operation
     */
    public static final int SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED = 0x200;
    private static final String TAG = "DetectHelper";

    /**
     * Initial capacities only; both collections grow past these sizes as needed.
     */
    private static final int TEMP_RESULT_HASHMAP_SIZE = 10;
    private static final int TEST_ITEMS_HASHMAP_SIZE = 64;

    private static final int MAX_BRIGHTNESS = 255;

    /**
     * Ordered queue of test action strings; list order is run order. It is rebuilt from scratch by
     * initDetectrepairItemQueue.
     */
    private static List<String> sTestItems = new ArrayList<>(TEST_ITEMS_HASHMAP_SIZE);
    private static boolean sIsSystemNormal = true;
    /**
     * Starts true and is only ever set to false, by setAdapterArrayResult on a failed item; no
     * method in this class sets it back to true.
     */
    private static boolean sIsTestResultPass = true;
    private static String sWifiApInfo = "";
    private static Map<String, String> sTempResultMap = new HashMap<>(TEMP_RESULT_HASHMAP_SIZE);
    /**
     * Defaults to 0, which equals FLAG_NFF_TEST, until setTestFlag is called.
     */
    private static int sTestFlag;
    private static int sDetectMode = DETECT_MODE_DEFAULT;
    /**
     * Remembers whether automatic brightness was on before this class changed it, so
     * resetAutoBrightness knows whether to turn it back on.
     */
    private static boolean isAutoBrightness = false;

    /**
     * Private constructor: every member is static.
     */
    private DetectHelper() {
    }

    /**
     * set Ddt Mode
     *
     * @param detectMode the mode to set
     */
    public static void setDetectMode(int detectMode) {
        sDetectMode = detectMode;
    }

    /**
     * for quickIntelligent Detection
     *
     * @return result
     */
    public static boolean isQuickIntelligentDetection() {
        // Only mode 1 counts as quick detection; the default 0 and any other value return false.
        return (sDetectMode == DETECT_MODE_QUICK_DETECTION);
    }

    /**
     * get test flag
     *
     * @return the testFlag
     */
    public static int getTestFlag() {
        return sTestFlag;
    }

    /**
     * set testFlag
     *
     * @param testFlag the testFlag to set
     */
    public static void setTestFlag(int testFlag) {
        sTestFlag = testFlag;
        // Mirrors the flag into Utils so that code reading the final-test flag there sees the same
        // value as this class.
        Utils.setFinalTestFlag(sTestFlag);
    }

    /**
     * is final test
     *
     * @return true:is final test false: non final test
     */
    public static boolean isFinalTest() {
        // True for 1 (final test) and 3 (box final test); 0 (NFF) and 2 (box-free mode) count as
        // non-final.
        return FLAG_FINAL_TEST == sTestFlag || FLAG_BOX_FINAL_TEST == sTestFlag;
    }

    /**
     * reset test mode
     */
    public static void resetTestMode() {
        // Goes through setTestFlag so the copy held by Utils is reset to 0 as well.
        setTestFlag(FLAG_NFF_TEST);
    }

    /**
     * add sub items to itemList
     *
     * @param condition  condition
     * @param parentTest parentTest
     */
    public static void initEveryItem(boolean condition, String parentTest) {
        // No duplicate check here; callers that must avoid duplicates fold a contains() test into
        // condition.
        if (condition) {
            sTestItems.add(parentTest);
        }
    }

    /**
     * add sub items to itemList
     *
     * @param parentCondition parentCondition
     * @param subCondition    subCondition
     * @param runTest         runTest
     * @param subTest         subTest
     */
    private static void initEveryItem(boolean parentCondition, boolean subCondition, String runTest, String subTest) {
        // When the parent switch is on, the prerequisite subTest is queued before runTest.
        // Example: speaker on with BSD_CHECK_TEST absent gives [..., BSD_CHECK_TEST,
        // SPEAKER_TEST]; with it already present only SPEAKER_TEST is added. When the parent is
        // off nothing is added, whatever subCondition is.
        if (parentCondition) {
            initEveryItem(subCondition, subTest);
            sTestItems.add(runTest);
        }
    }

    /**
     * load items to itemList
     */
    @SuppressLint("AvoidMethodInForLoops")
    public static void initDetectrepairItemQueue() {
        // Clearing first lets repeated calls rebuild the queue instead of appending to the
        // previous one.
        sTestItems.clear();
        // add FillApkCheck
        sTestItems.add("com.hihonor.detectrepair.FILL_APK_CHECK");

        // Order matters: the LCD, camera, others and MMI builders check for items that
        // initItemList or an earlier builder may already have queued.
        initItemList();
        initItemListLcd();
        initItemListCamera();
        initItemListOthers();
        initItemListMmi();

        Log.i(TAG, "size of test items list is : " + sTestItems.size());

        for (int index = INIT_INDEX_TEST_ITEM; index < sTestItems.size(); index++) {
            Log.i(TAG, "detectrepairQueue item " + index + " : " + sTestItems.get(index));
        }
    }

    /**
     * get last test index
     *
     * @return last int
     */
    public static int getLastTestIndex() {
        // Returns size minus one, so an empty queue also yields -1, the same value as the null
        // branch.
        int lastTestItemIdx = -1;
        if (sTestItems != null) {
            lastTestItemIdx = sTestItems.size() - 1;
            Log.i(TAG, "--> The final index of test_item list : " + lastTestItemIdx);
        } else {
            Log.e(TAG, "ERROR CODE : DDT_TEST_LIST_NULL");
        }
        return lastTestItemIdx;
    }

    /**
     * get system's state when quit the ddt test activity
     *
     * @return the state of total system
     */
    protected static boolean getTotalSystemState() {
        Log.i(TAG, "total system's state : " + sIsSystemNormal);
        return sIsSystemNormal;
    }

    /**
     * get ddt result , to determine whether the total result is pass
     *
     * @return the state of ddt result
     */
    public static boolean getdetectrepairResult() {
        Log.i(TAG, "total test result : " + sIsTestResultPass);
        return sIsTestResultPass;
    }

    /**
     * set ddt result to array
     *
     * @param context context
     * @param mode the mode
     * @return the result of ddt
     */
    public static ArrayList<String> setAdapterArrayResult(Context context, int mode) {
        ArrayList<String> resultList = new ArrayList<>();
        // Each key is looked up in the saver for the given mode. Result code 1 is a fail, -1 or -3
        // is N/A, and every other code, including 0, is shown as a pass.
        for (String resultElement : DetectResultSaverFactory.getDetectResultSaver(mode).getDdtResult().keySet()) {
            int result = DetectResultSaverFactory.getDetectResultSaver(mode).getResultOfTestItem(resultElement);
            DdtResult ddtResult = DetectResultSaverFactory.getDetectResultSaver(mode).getDdtResult().get(resultElement);
            // A fail line reads "<item> <fail-times label> : <failTimes> / <testTimes> <extra>",
            // so 2 fails in 5 runs shows "... : 2 / 5 ...".
            if (result == 1) {
                // add failtime / test time
                resultList.add(resultElement + " " + context.getString(R.string.test_fail_times) + " : "
                        + ddtResult.getFailTimes() + " / " + ddtResult.getTestTimes() + " "
                        + ddtResult.getExtraStr());
                // A single failed item is enough to make getdetectrepairResult return false for
                // the rest of the process.
                sIsTestResultPass = false;
            } else if (result == -1 || result == -3) {
                // set as na
                resultList.add(resultElement + ":" + context.getString(R.string.test_na_this));
            } else {
                resultList.add(resultElement + ":" + context.getString(R.string.test_pass_this));
            }
        }
        return resultList;
    }

    /**
     * set system's state when entering ddt test activity
     */
    public static void initSystemState(Context context) {
        Log.i(TAG, "be about to init system's state");
        // The saved-preferences files are deleted before saveSystemStates writes the new snapshot,
        // so the snapshot is taken afresh on each entry.
        Utils.deleteFiles(new File(Constants.SHARGED_PREFS_FILES_PATH));

        Utils.saveSystemStates(context);
    }

    /**
     * Records whether automatic brightness was on and switches it off in that case, then sets the
     * app brightness to the maximum value 255.
     */
    public static void setFullBrightness(Context context) {
        if (Utils.isAutoBrightness(context.getContentResolver())) {
            isAutoBrightness = true;
            Utils.stopAutoBrightness(context.getContentResolver());
        } else {
            isAutoBrightness = false;
        }
        Utils.setAppBrightness(context.getContentResolver(), MAX_BRIGHTNESS);
    }

    /**
     * Only records the current automatic-brightness setting; nothing on the device changes.
     */
    public static void recordPreBrightness(Context context) {
        isAutoBrightness = Utils.isAutoBrightness(context.getContentResolver());
    }

    public static boolean isPrevAutoBrightness() {
        return isAutoBrightness;
    }

    /**
     * Re-enables automatic mode only if it was on when last recorded; the manual brightness level
     * is not restored here.
     */
    public static void resetAutoBrightness(Context context) {
        if (isAutoBrightness) {
            Utils.setAutoBrightness(context.getContentResolver());
        }
    }

    /**
     * recovery the system's state when quit ddt
     */
    public static void restoreOriginalState(Context context) {
        // recovery test index
        Log.i(TAG, "be about to restore system's state");
        // Stores the current test index as INIT_INDEX_TEST_ITEM (0) under
        // "current_preferences"/"index_test_item" before the saved system states are restored.
        Utils.setPreferenceValue(context, "current_preferences",
                "index_test_item", DetectHelper.INIT_INDEX_TEST_ITEM);
        Utils.restoreSystemStates(context);
    }

    /**
     * set status bar`s
     *
     * @param context context
     * @param flag flag
     */
    public static void setStatusBarStatus(Context context, int flag) {
        // If the vendor status bar class or its method is absent at runtime, or the flag is
        // rejected, the error is caught and logged and the call has no effect.
        try {
            StatusBarManagerEx statusBarManager = new StatusBarManagerEx();
            statusBarManager.disable(context, flag);
        } catch (NoClassDefFoundError | NoSuchMethodError | IllegalArgumentException e) {
            Log.e(TAG, "statusbarmanager disable error or IllegalArgumentException");
        }
    }

    /**
     * add hw window flags
     *
     * @param window window
     */
    public static void addHwWindowFlag(Window window) {
        // Defaults to also setting the 0x80000000 hwFlags bit.
        addHwWindowFlag(window, true);
    }

    public static void addHwWindowFlag(Window window, boolean useHwCutout) {
        WindowManager.LayoutParams wlp = window.getAttributes();
        try {
            Log.i(TAG, "Class.forName");
            Class<?> clz = wlp.getClass();
            Log.i(TAG, "clz.getField");
            // getField finds only public fields, so a platform without a public hwFlags field
            // lands in the NoSuchFieldException branch and nothing in this block is applied.
            Field field = clz.getField("hwFlags");
            int oldHwFlags = (int) field.get(wlp);
            // Clearing and then OR-ing the same mask simply sets bit 0x200, e.g. old 0x1 becomes
            // 0x201, whatever its earlier state.
            int newHwFlags = (oldHwFlags & (~0x00000200)) | 0x00000200;
            if (useHwCutout) {
                // Setting the top bit makes the int negative, e.g. 0x201 becomes 0x80000201.
                newHwFlags = (newHwFlags & (~0x80000000)) | 0x80000000;
            }
            // The cutout mode is read reflectively; if the platform has no such constant,
            // layoutInDisplayCutoutMode keeps its current value.
            Field layoutField = (Field) CompatUtils.getField(
                    WindowManager.LayoutParams.class, "LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS").orElse(null);
            if (layoutField != null) {
                int layoutFieldValue = layoutField.getInt(null);
                wlp.layoutInDisplayCutoutMode = layoutFieldValue;
            }
            // Written last, so a reflection failure earlier in the block leaves both hwFlags and
            // the cutout mode unchanged.
            field.set(wlp, newHwFlags);
        } catch (NoSuchFieldException e) {
            Log.i(TAG, "NoSuchFieldException");
        } catch (IllegalArgumentException exception) {
            Log.i(TAG, "IllegalArgumentException");
        } catch (IllegalAccessException exception) {
            Log.i(TAG, "IllegalAccessException");
        }
        // Called even after a caught exception, re-applying the attributes with whatever changes
        // succeeded.
        window.setAttributes(wlp);
    }

    public static void clearHwWindowFlag(Window window) {
        WindowManager.LayoutParams wlp = window.getAttributes();
        try {
            Log.i(TAG, "Class.forName");
            Class<?> clz = wlp.getClass();
            Log.i(TAG, "clz.getField");
            // A non-Integer hwFlags value is treated as 0, so in that case every bit is written
            // back as 0.
            Field field = clz.getField("hwFlags");

            // clear the 0x80000000 bit of hwFlags
            int newHwFlags = (field.get(wlp) instanceof Integer) ? (int) field.get(wlp) : 0;
            // Only the top bit is cleared; bit 0x200, set by addHwWindowFlag, stays set.
            newHwFlags = (newHwFlags & (~0x80000000));
            field.set(wlp, newHwFlags);
        } catch (NoSuchFieldException e) {
            Log.i(TAG, "NoSuchFieldException");
        } catch (IllegalArgumentException exception) {
            Log.i(TAG, "IllegalArgumentException");
        } catch (IllegalAccessException exception) {
            Log.i(TAG, "IllegalAccessException");
        }

        // As in addHwWindowFlag, the attributes are re-applied even when reflection failed.
        window.setAttributes(wlp);
    }

    public static String getWifiApInfo() {
        // Returns the empty string until setWifiApInfo stores a value.
        return sWifiApInfo;
    }

    public static void setWifiApInfo(String ssid) {
        sWifiApInfo = ssid;
    }

    private static void initItemList() {
        // These five check items are queued independently, in this fixed order, each when its own
        // switch is on.
        initEveryItem(TestParameters.getItemValueBool("consumptionCheckSwitch"),
                "com.hihonor.detectrepair.CONSUMPTION_CHECK_TEST");
        initEveryItem(TestParameters.getItemValueBool("temperatureCheckSwitch"),
                "com.hihonor.detectrepair.TEMPERATURE_CHECK_TEST");
        initEveryItem(TestParameters.getItemValueBool("stabilityCheckSwitch"),
                "com.hihonor.detectrepair.STABILITY_CHECK_TEST");
        initEveryItem(TestParameters.getItemValueBool("jankCheckSwitch"),
                "com.hihonor.detectrepair.JANK_CHECK_TEST");
        initEveryItem(TestParameters.getItemValueBool("bsdCheckSwitch"),
                "com.hihonor.detectrepair.BSD_CHECK_TEST");

        // coulomb, pmu and lcd backlight test
        boolean plLcdItem = TestParameters.getItemValueBool("coulombTestSwitch")
                || TestParameters.getItemValueBool("pmuTestSwitch")
                || TestParameters.getItemValueBool("lcdBacklightTestSwitch");

        // vibrator, flashlight and charging test
        boolean isFlightOn = TestParameters.getItemValueBool("vibratorTestSwitch")
                || TestParameters.getItemValueBool("flashLightTestSwitch")
                || TestParameters.getItemValueBool("chargingTestSwitch");

        // set instruments get current test, turn on flight mode first if not added yet
        initEveryItem(plLcdItem || isFlightOn,
                !sTestItems.contains("com.hihonor.detectrepair.TURN_ON_FLIGHTMODE"),
                "com.hihonor.detectrepair.INSTRUMENTS_CURRENT_TEST", "com.hihonor.detectrepair.TURN_ON_FLIGHTMODE");

        // if current has'nt add ,add it here
        boolean borCharge = TestParameters.getItemValueBool("batteryTestSwitch")
                || TestParameters.getItemValueBool("chargeMonitorSwitch");

        // The preceding call already queues INSTRUMENTS_CURRENT_TEST when any of the six
        // current-related switches is on. Only battery or charge-monitor switches on their own add
        // it here, and without TURN_ON_FLIGHTMODE; e.g. only batteryTestSwitch on gives
        // INSTRUMENTS_CURRENT_TEST alone.
        boolean needBattery = borCharge
                && !sTestItems.contains("com.hihonor.detectrepair.INSTRUMENTS_CURRENT_TEST");
        initEveryItem(needBattery, "com.hihonor.detectrepair.INSTRUMENTS_CURRENT_TEST");

        // MMITPTestSwitch also queues FINGER_TOUCH_TEST later in initItemListMmi, so it produces
        // two entries.
        boolean tpTest = TestParameters.getItemValueBool("tpTestSwitch")
                || TestParameters.getItemValueBool("MMITPTestSwitch")
                || TestParameters.getItemValueBool("faketpTestSwitch");
        initEveryItem(tpTest, "com.hihonor.detectrepair.LCD_TP_TEST");
    }

    private static void initItemListLcd() {
        boolean isRtcOn = TestParameters.getItemValueBool("rtcTestSwitch");
        // RGD sensor test

        boolean rgd = isRtcOn || TestParameters.getItemValueBool("gravitySensorTestSwitch")
                || TestParameters.getItemValueBool("compassSensorTestSwitch");
        // als sensor test
        boolean als = TestParameters.getItemValueBool("environmentLightSensorTestSwitch")
                || TestParameters.getItemValueBool("approachSensorTestSwitch");
        // gyroscope sensor test
        boolean gyr = TestParameters.getItemValueBool("gyroscopeSensorTestSwitch") || TestParameters.getItemValueBool(
                "hallSensorTestSwitch");
        // lcd and lcd gram test

        boolean lcd = TestParameters.getItemValueBool("lcdVspTestSwitch")
                || TestParameters.getItemValueBool("lcdGramTestSwitch");

        // The LCD switches take priority. The sensor item is queued only when no LCD switch is on
        // and LCD_TP_TEST is absent. Example: tpTestSwitch and gravitySensorTestSwitch on gives
        // LCD_TP_TEST from initItemList and no RTC_I2C_XSENSOR_TEST.
        if (lcd) {
            // set lcd_tp_test.
            if (!sTestItems.contains("com.hihonor.detectrepair.LCD_TP_TEST")) {
                sTestItems.add("com.hihonor.detectrepair.LCD_TP_TEST");
            }
        } else if (rgd || als || gyr) {
            if (!sTestItems.contains("com.hihonor.detectrepair.LCD_TP_TEST")) {
                sTestItems.add("com.hihonor.detectrepair.RTC_I2C_XSENSOR_TEST");
            }
        }
    }

    private static void initItemListCamera() {
        // camera test
        boolean cam = TestParameters.getItemValueBool("rearCameraTestSwitch")
                || TestParameters.getItemValueBool("frontCameraTestSwitch");
        // camera awb and ois
        boolean camAwb = TestParameters.getItemValueBool("rearCameraAWBTestSwitch")
                || TestParameters.getItemValueBool("rearCameraOisTestSwitch");
        // bt test
        boolean commnute = TestParameters.getItemValueBool("btTestSwitch")
                || TestParameters.getItemValueBool("wifiTestSwitch")
                || TestParameters.getItemValueBool("gpsTestSwitch");

        // most contail nfc ,cpu,fm
        boolean nfcCpuFm = TestParameters.getItemValueBool("nfcTestSwitch")
                || TestParameters.getItemValueBool("fmTestSwitch")
                || TestParameters.getItemValueBool("cpuTestSwitch");

        // contain ddr,otg ,emmc itemValue
        boolean memory = TestParameters.getItemValueBool("ddrTestSwitch")
                || TestParameters.getItemValueBool("emmcTestSwitch")
                || TestParameters.getItemValueBool("otgTestSwitch");

        // hdmi & headset
        boolean hdmiHeadset = TestParameters.getItemValueBool("hdmiTestSwitch") || TestParameters.getItemValueBool(
                "headsetTestSwitch");

        // This method queues at most one item. Any camera switch wins, e.g. rear camera plus wifi
        // gives only CAMERA_TEST; the combined item is queued only when no camera switch is on.
        boolean cpuFmBt = commnute || nfcCpuFm;
        boolean ddt = memory || hdmiHeadset;

        // camera & camera_awb ( and camera_ois)
        if (cam || camAwb) {
            sTestItems.add("com.hihonor.detectrepair.CAMERA_TEST");
        } else if (cpuFmBt || ddt) {
            sTestItems.add("com.hihonor.detectrepair.BT_WIFI_GPS_CPU_DDR_EMMC_TEST");
        }
    }

    private static void initItemListOthers() {
        // call and flight
        boolean isCall = TestParameters.getItemValueBool("callTestSwitch")
                || TestParameters.getItemValueBool("signalTestSwitch")
                || TestParameters.getItemValueBool("packetTestSwitch");

        boolean isSimCard = TestParameters.getItemValueBool("simTestSwitch")
                || TestParameters.getItemValueBool("subSimTestSwitch")
                || TestParameters.getItemValueBool("sdTestSwitch");

        // TURN_OFF_FLIGHTMODE is queued, if not already present, before SD_SIM_TEST, so it comes
        // after any TURN_ON_FLIGHTMODE queued by initItemList.
        if (isCall || isSimCard) {
            if (!sTestItems.contains("com.hihonor.detectrepair.TURN_OFF_FLIGHTMODE")) {
                sTestItems.add("com.hihonor.detectrepair.TURN_OFF_FLIGHTMODE");
            }
            sTestItems.add("com.hihonor.detectrepair.SD_SIM_TEST");
        }

        boolean isPaOn = TestParameters.getItemValueBool("modemPaTestSwitch")
                || TestParameters.getItemValueBool("wifiFemTestSwitch");

        // When CommonUtils.isOther() is false nothing is queued; both PA switches are instead set
        // to false in TestParameters.
        if (isPaOn) {
            if (CommonUtils.isOther()) {
                if (!sTestItems.contains("com.hihonor.detectrepair.TURN_OFF_FLIGHTMODE")) {
                    sTestItems.add("com.hihonor.detectrepair.TURN_OFF_FLIGHTMODE");
                }
                sTestItems.add("com.hihonor.detectrepair.PA_WIFIFEM_FUNCTION_TEST");
            } else {
                TestParameters.setItemValueBool("modemPaTestSwitch", false);
                TestParameters.setItemValueBool("wifiFemTestSwitch", false);
            }
        }
    }

    private static void initItemListMmi() {
        // add key test
        initEveryItem(TestParameters.getItemValueBool("MMIKeypadTestSwitch"),
                "com.hihonor.detectrepair.mmi.KEY_TEST");

        // add speaker test, with bsd check test before it if not added yet
        boolean notEarSpeaker = !sTestItems.contains("com.hihonor.detectrepair.BSD_CHECK_TEST");
        // notEarSpeaker was computed before this call, so BSD_CHECK_TEST is added ahead of the
        // speaker test only if no earlier step queued it.
        initEveryItem(TestParameters.getItemValueBool("MMISpeakerTestSwitch"),
                notEarSpeaker, "com.hihonor.detectrepair.mmi.SPEAKER_TEST", "com.hihonor.detectrepair.BSD_CHECK_TEST");

        // receiver and bsd test
        if (TestParameters.getItemValueBool("MMIReceiverTestSwitch") && AudioUtils.isReceiverExists()) {
            // The receiver test also requires AudioUtils.isReceiverExists(); BSD_CHECK_TEST is put
            // before it when missing.
            initEveryItem(!sTestItems.contains("com.hihonor.detectrepair.BSD_CHECK_TEST"),
                    "com.hihonor.detectrepair.BSD_CHECK_TEST");
            sTestItems.add("com.hihonor.detectrepair.mmi.RECEIVER_TEST");
        }

        // micloop test,need bsd outside
        boolean addBsd = !sTestItems.contains("com.hihonor.detectrepair.BSD_CHECK_TEST");
        // addBsd is evaluated after the speaker and receiver steps, so it sees any BSD_CHECK_TEST
        // they added.
        initEveryItem(TestParameters.getItemValueBool("MMIMicLoopTestSwitch")
                || TestParameters.getItemValueBool("MMISubMicLoopTestSwitch"),
                addBsd, "com.hihonor.detectrepair.mmi.MIC_LOOP_TEST", "com.hihonor.detectrepair.BSD_CHECK_TEST");
        // The second mic-loop switches share the single MIC_LOOP_TEST entry and add no BSD
        // prerequisite; e.g. only MMIMicLoop2TestSwitch on with no BSD queued gives MIC_LOOP_TEST
        // alone.
        if ((TestParameters.getItemValueBool("MMIMicLoop2TestSwitch")
                || TestParameters.getItemValueBool("MMISubMicLoop2TestSwitch"))
                && !sTestItems.contains("com.hihonor.detectrepair.mmi.MIC_LOOP_TEST")) {
            sTestItems.add("com.hihonor.detectrepair.mmi.MIC_LOOP_TEST");
        }

        // lcd backlight
        initEveryItem(TestParameters.getItemValueBool("MMILCDBackLightTestSwitch"),
                "com.hihonor.detectrepair.mmi.LCDBACKLIGHT_TEST");

        // lcd display
        initEveryItem(TestParameters.getItemValueBool("MMILCDDisplayTestSwitch"),
                "com.hihonor.detectrepair.mmi.LCDDISPLAY_TEST");

        // flashlight
        initEveryItem(TestParameters.getItemValueBool("MMIFlashLightTestSwitch"),
                "com.hihonor.detectrepair.mmi.FLASHLIGHT_TEST");

        // flightmode off
        boolean flightOff = sTestItems.contains("com.hihonor.detectrepair.TURN_ON_FLIGHTMODE")
                && !sTestItems.contains("com.hihonor.detectrepair.TURN_OFF_FLIGHTMODE");
        // Pairs a queued TURN_ON_FLIGHTMODE with a turn-off when initItemListOthers added none. It
        // is placed here, after the LCD and flashlight MMI items and before the vibrator test;
        // e.g. vibratorTestSwitch alone gives TURN_ON_FLIGHTMODE, INSTRUMENTS_CURRENT_TEST, then
        // TURN_OFF_FLIGHTMODE at this point.
        initEveryItem(flightOff, "com.hihonor.detectrepair.TURN_OFF_FLIGHTMODE");

        // vibrator
        initEveryItem(TestParameters.getItemValueBool("MMIVibratorTestSwitch"),
                "com.hihonor.detectrepair.mmi.VIBRATOR_TEST");

        // support fingerprint mmi
        initEveryItem(TestParameters.getItemValueBool("fingerPrintSensorTestSwitch"),
                "com.hihonor.detectrepair.mmi.FINGERPRINT_TEST");

        // mmi tp test
        initEveryItem(TestParameters.getItemValueBool("MMITPTestSwitch"),
                "com.hihonor.detectrepair.mmi.FINGER_TOUCH_TEST");
    }
}
