/*
 * Collects the shared constants of a device detection-and-repair app in one non-instantiable
 * class. It holds platform enums, test result codes, item-name keys, audio parameter strings,
 * intent actions, socket command tokens and time values. MANUAL_ITEM_NAMES is filled by a static
 * block when the class is loaded. DEFAULT_LOG_FILE_DIR and SHARGED_PREFS_FILES_PATH call
 * ApplicationUtils.getAppDataDir() at that same point, so whatever it returns on first use of
 * Constants stays fixed for the process. The only method, formMoreServiceIntent, builds an intent
 * from two constants declared near the end of the file.
 */
package com.hihonor.detectrepair.commonbase.base;

import android.content.Intent;

import com.hihonor.detectrepair.commonbase.utils.ApplicationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 常量静态类
 */
public class Constants {
    /**
     * 重启日志的Type个数
     */
    public static final int OPEN_LOG_TYPE_NUM = 2;
    /**
     * Repair项数据库路径
     */
    public static final String REPAIR_DB_RECORD_PATH = "/data/data/com.hihonor.detectrepair/databases_repair";
    /**
     * Repair数据库目录名
     */
    public static final String DB_DIR_NAME = "databases_repair";
    /**
     * Repair项类型个数
     */
    public static final int REPAIR_TYPE_NUM = 3;
    /**
     * 单个Repair项
     */
    public static final int REPAIR_ITEM_SIZE_ONE = 1;
    /**
     * 产品平台筛选枚举
     */
    public enum ProductPlatformEnum {
        /**
         * This enum has no OTHERK3V6 or OTHERK3V7, so after OTHERK3V5 its ordinals drift from
         * PlatformEnum. For example, QCOMM is ordinal 7 here but 9 there. Any conversion between
         * the two enums must go by name() and valueOf. PlatformEnum.OTHERK3V6 has no match here,
         * and valueOf throws IllegalArgumentException for it.
         */
        OTHERK3V3PLUS,
        OTHERK3V3,
        OTHERV8R2,
        QCOMM8909,
        QCOMM8916,
        QCOMM8939,
        OTHERK3V5,
        QCOMM,
        OTHER,
        MTK,
        UNKNOWN
    }

    /**
     * 平台枚举
     */
    public enum PlatformEnum {
        /**
         * 海思 3.3+
         */
        OTHERK3V3PLUS,
        /**
         * 海思 3.3
         */
        OTHERK3V3,
        /**
         * 海思 v8r2
         */
        OTHERV8R2,
        /**
         * 8909高通平台
         */
        QCOMM8909,
        /**
         * 8916高通平台
         */
        QCOMM8916,
        /**
         * 8939高通平台
         */
        QCOMM8939,
        /**
         * 海思 3.5
         */
        OTHERK3V5,
        /**
         * 海思 3.6
         */
        OTHERK3V6,
        /**
         * 海思 3.7
         */
        OTHERK3V7,
        /**
         * 高通平台
         */
        QCOMM,
        /**
         * 其他平台
         */
        OTHER,
        /**
         * 台资平台
         */
        MTK,
        /**
         * 未知平台
         */
        UNKNOWN,
    }

    /**
     * 平台名称
     */
    public static final String PLATFORM_MTK = "MTK";
    /**
     * MTK, OTHER and UNKNOWN spell the same as the enum constants, so valueOf accepts them. The
     * text of PLATFORM_QUALCOMM differs from the enum constant QCOMM, so it cannot be passed to
     * valueOf directly.
     */
    public static final String PLATFORM_OTHER = "OTHER";
    public static final String PLATFORM_QUALCOMM = "QUALCOMM";
    public static final String PLATFORM_UNKNOWN = "UNKNOWN";

    /**
     * 编码
     */
    public static final String DEFAULT_ENCODING_TYPE = "UTF-8";
    /**
     * 飞行模式开关值
     */
    public static final int SET_AIRPLANE_MODE_OFF = 0;
    /**
     * The airplane-mode switch takes only these two values: 0 for off and 1 for on.
     */
    public static final int SET_AIRPLANE_MODE_ON = 1;
    /**
     * 测试完成
     */
    public static final int TEST_DONE = 0;

    /**
     * 测试未完成
     */
    public static final int TEST_UNDONE = 1;
    /**
     * 错误码前缀
     */
    public static final String APP_ERROR_CODE = "ERROR CODE : ";
    /**
     * 默认的列表长度
     */
    public static final int DEFAULT_INTERACTION_LIST_SIZE = 5;
    /**
     * Camera-id default list size
     */
    public static final int CAMERA_DEFAULT_LIST_SIZE = 30;
    /**
     * 麦克风id为默认值
     */
    public static final int MIC_ID_DEFAULT = -1;
    /**
     * The product is computed in int as 52,428,800 bytes and then widened to long. It fits because
     * it is far below Integer.MAX_VALUE. A larger factor such as 4096 * 1024 * 1024 would overflow
     * before the widening.
     */
    public static final long MAX_FILE_SIZE = 50 * 1024 * 1024;    // 50M
    /**
     * MAX_CACHE_FILE_COUNT caps the number of cache files and CACHE_FILE_MAX_SIZE caps each file.
     * The size evaluates to 5 * 1024 = 5120.
     */
    public static final int MAX_CACHE_FILE_COUNT = 10;
    public static final int CACHE_FILE_MAX_SIZE = 5 * 1024;
    public static final String LTA_COMPRESS_FINISH = "ltaCompressFinish";
    public static final String TP_RANGE_CAPACITANCE_FILE = "tp_range_content.txt";
    public static final String TP_RANGE_RAW_DATA_FILE = "tp_range_raw_data.txt";
    public static final int DIATEST_UPLOAD_SCHEDULE = 8;
    /**
     * This is read from the Java package of Constants itself when the class loads, which gives
     * "com.hihonor.detectrepair.commonbase.base". It is not the shorter application package held
     * in PACKAGE_NAME, so the two are not interchangeable.
     */
    public static final String DDT_PACKAGE_NAME = Constants.class.getPackage().getName();
    public static final String UPLOAD_CACHE_FILE_NAME_NODE = "selfservice_upload_cache_";
    public static final String JOINT_MARK = "-";
    //上传键值文件名
    public static final String UPLOADFILENAME = "uploadFileName";
    //上传键值文件类型
    public static final String UPLOADFILETYPE = "uploadFileType";
    //上传键值时间
    public static final String UPLOADTIME = "uploadTime";
    //键值文件路径
    public static final String FILE_PATH = "filePath";
    //默认的log日志目录
    public static final String DEFAULT_LOG_FILE_DIR = ApplicationUtils.getAppDataDir() + File.separator + "detectrepair";
    //日志临时目录
    public static final String LOG_TEMP_DIR = File.separator + "logtemp" + File.separator;
    /**
     * 自检平台
     */
    public static final int HW_DETECT_REPAIR = 2;
    /**
     *  测试结果仅供参考
     */
    public static final int TEST_RESULT_REFERENCED_ONLY = -2;
    /**
     * 失败
     */
    public static final int FAIL = 1;
    /**
     * Detect type num
     */
    public static final int DETECT_TYPE_NUM = 1;
    /**
     * DETECT_TYPE_NUM_GLOBAL is a separate count of 9 next to DETECT_TYPE_NUM of 1. Callers pick
     * one or the other; neither is derived from the other.
     */
    public static final int DETECT_TYPE_NUM_GLOBAL = 9;
    /**
     * These strings are keys for individual test items, compared by exact text. Some values differ
     * from their identifiers: GPS_NAME is "gps_mmi" and LOAD_SPEAKER_NAME is "loud_speaker".
     */
    public static final String REAR_CAMERA_NAME = "rear_camera";
    public static final String FRONT_CAMERA_NAME = "front_camera";
    public static final String KEYBOARD_NAME = "keyboard";
    public static final String TELEPHONE_RECEIVER_NAME = "telephone_receiver";
    public static final String LOAD_SPEAKER_NAME = "loud_speaker";
    public static final String MICRO_PHONE_NAME = "micro_phone";
    public static final String VIBRATOR_NAME = "vibrator";
    public static final String LIGHT_NAME = "light";
    public static final String PROXIMITY_NAME = "proximity";
    public static final String INDICATOR_LED_NAME = "indicator_led";
    public static final String FLASH_LIGHT_NAME = "flash_light";
    public static final String FINGER_TOUCH_NAME = "finger_touch";
    public static final String GPS_NAME = "gps_mmi";
    public static final String WIFI = "wifi";
    public static final String BLUETOOTH = "bluetooth";
    public static final String CALL = "call";
    public static final String NFC_NAME = "nfc";
    public static final String LIGHT_MMI_NAME = "light_mmi";
    public static final String PROXIMITY_MMI_NAME = "proximity_mmi";
    /**
     * CHARGE ("charge") is a different key from PREF_CHARGING_TEST ("charging"). Only the latter
     * is placed in MANUAL_ITEM_NAMES, so a contains check with CHARGE returns false.
     */
    public static final String CHARGE = "charge";
    public static final String FINGER_PRINT_NAME = "finger_print";
    public static final String LCD_DISPLAY_NAME = "lcd_display";
    public static final String GRAVITY = "gravity";
    /**
     * Per-item result codes are kept distinct: PASS 0, FAIL 1, UNDETECTED 2, NA -1,
     * TEST_RESULT_REFERENCED_ONLY -2, NFF -3, UNSURE -4. Other constants reuse some of these
     * numbers, such as HW_DETECT_REPAIR 2 and Color.PURPLE 2. Compare a result only against the
     * result codes.
     */
    public static final int UNDETECTED = 2;
    /**
     * 充电检测项
     */
    public static final String PREF_CHARGING_TEST = "charging";
    /**
     * COMPONENT_NAME keys a single component, while PREFERENCE_COMPONENT_NAMES is the key for the
     * stored set of names.
     */
    public static final String COMPONENT_NAME = "component_name";
    public static final String PREFERENCE_COMPONENT_NAMES = "component_names";

    /**
     * 人工检测项名称列表
     */
    public static final List<String> MANUAL_ITEM_NAMES = new ArrayList<>();

    static {
        // The list is filled in this fixed order with 17 names and no duplicates. Lookups go
        // through String.equals. Items not added here count as non-manual, including WIFI,
        // BLUETOOTH, CALL, GRAVITY, CHARGE, LIGHT_NAME and PROXIMITY_NAME. Instead of LIGHT_NAME
        // and PROXIMITY_NAME, the list holds their "_mmi" variants.
        MANUAL_ITEM_NAMES.add(LOAD_SPEAKER_NAME);
        MANUAL_ITEM_NAMES.add(TELEPHONE_RECEIVER_NAME);
        MANUAL_ITEM_NAMES.add(MICRO_PHONE_NAME);
        MANUAL_ITEM_NAMES.add(FINGER_TOUCH_NAME);
        MANUAL_ITEM_NAMES.add(FLASH_LIGHT_NAME);
        MANUAL_ITEM_NAMES.add(VIBRATOR_NAME);
        MANUAL_ITEM_NAMES.add(FRONT_CAMERA_NAME);
        MANUAL_ITEM_NAMES.add(REAR_CAMERA_NAME);
        MANUAL_ITEM_NAMES.add(GPS_NAME);
        MANUAL_ITEM_NAMES.add(FINGER_PRINT_NAME);
        MANUAL_ITEM_NAMES.add(PROXIMITY_MMI_NAME);
        MANUAL_ITEM_NAMES.add(LIGHT_MMI_NAME);
        MANUAL_ITEM_NAMES.add(KEYBOARD_NAME);
        MANUAL_ITEM_NAMES.add(LCD_DISPLAY_NAME);
        MANUAL_ITEM_NAMES.add(NFC_NAME);
        MANUAL_ITEM_NAMES.add(INDICATOR_LED_NAME);
        // The charging entry uses PREF_CHARGING_TEST, not CHARGE. A changed charging key must stay
        // in step with this line.
        MANUAL_ITEM_NAMES.add(PREF_CHARGING_TEST);
    }

    /**
     * The private constructor prevents instances, so every member is reached statically.
     */
    private Constants() {


    }

    /**
     * 构造更多服务的Intent
     *
     * @return 更多服务Intent
     */
    public static Intent formMoreServiceIntent() {
        // A new Intent is built on each call, so callers may add extras without affecting one
        // another. MORE_SERVICE_ACTION and PUSH_CONNECT_PKG are declared later in the file. They
        // are compile-time constants, so the reference is valid.
        Intent intent = new Intent();
        intent.setAction(MORE_SERVICE_ACTION);
        // setPackage limits resolution to that one package. If the package is not installed,
        // starting the intent fails with ActivityNotFoundException, which the caller has to
        // handle.
        intent.setPackage(PUSH_CONNECT_PKG);
        return intent;
    }

    /**
     * 测试结果颜色
     */
    public static class Color {
        /**
         * 绿色
         */
        public static final int GREEN = 0;

        /**
         * 红色
         */
        public static final int RED = 1;

        /**
         * 紫色
         */
        public static final int PURPLE = 2;

        /**
         * 黄色
         */
        public static final int YELLOW = 3;
    }

    /**
     * 整机自检包名
     */
    public static final String PACKAGE_NAME = "com.hihonor.detectrepair";
    /**
     * SEPARATOR is File.separator, which is "/" on Android.
     */
    public static final String SEPARATOR = File.separator;
    /**
     * Voice检测字段
     */
    public static final String DUAL_MIC_ENABLED = "dualmic_enabled=true";
    /**
     * DUAL_MIC_EXTRA and ERROR_MIC_EXTRA are the bare keys of the "key=true" strings above them.
     * The three PARAMETER_* strings give the possible values of dualmic_type.
     */
    public static final String DUAL_MIC_EXTRA = "dualmic_enabled";
    public static final String ERROR_MIC_ENABLED = "hihonor_error_mic_exist=true";
    public static final String ERROR_MIC_EXTRA = "hihonor_error_mic_exist";
    public static final String PARAMETER_MASTER_MIC = "dualmic_type=masterMic";
    public static final String PARAMETER_SECOND_MIC = "dualmic_type=secondMic";
    public static final String PARAMETER_DUAL_MIC = "dualmic_type=dualMic";
    /**
     * 通过
     */
    public static final int PASS = 0;

    // flag defined
    public static final int NEGATIVE_COMMON_INT_VALUE_IN_DEFAULT = -1;

    /**
     * FUNCTION_RETURN_DEFAULT shares the value -1 with NEGATIVE_COMMON_INT_VALUE_IN_DEFAULT,
     * MIC_ID_DEFAULT and NA. A returned -1 therefore cannot be told apart from those by value
     * alone.
     */
    public static final int FUNCTION_RETURN_DEFAULT = -1;
    /*****内部mic*******/
    public static final int MAIN_MIC = 0;
    /**
     * The internal mic indices 0 and 1 and the external ones 2 and 3 (below), together with
     * HEADSET_MIC 4, form the contiguous range 0 to 4.
     */
    public static final int SLAVE_MAIN_MIC = 1;
    /*****外部mic*******/
    public static final int AUXILIARY_MIC = 2;
    public static final int SLAVE_AUXILIARY_MIC = 3;
    /**
     * Pa-WifiFem
     */
    public static final String ACTION_PA_FUNCTION_TEST = "com.hihonor.detectrepair.PA_WIFIFEM_FUNCTION_TEST";
    /**
     * HeadSet mic
     */
    public static final int HEADSET_MIC = 4;
    /**
     * FILES_PATH starts with a slash, so it is appended straight to a directory path that has no
     * trailing separator.
     */
    public static final String FILES_PATH = "/files";
    // speaker defined
    public static final int MAIN_SPEAKER_LEFT = 0;
    /**
     * The speaker indices run 0 to 3 and follow the same main/secondary and left/right pattern as
     * the mic indices.
     */
    public static final int MAIN_SPEAKER_RIGHT = 1;
    public static final int SEC_SPEAKER_LEFT = 2;
    public static final int SEC_SPEAKER_RIGHT = 3;
    /**
     * 配置音频参数
     */
    public static final String PARAMETERS_OUTPUT_SPEAKER = "mmi_test=on;output_device=speaker";
    /**
     * Each audio parameter string is a set of key=value pairs separated by semicolons. It turns
     * mmi_test on and names one output device.
     */
    public static final String PARAMETERS_OUTPUT_HEADPHONE = "mmi_test=on;output_device=headphone";
    /**
     * 配置音频参数
     */
    public static final String PARAMETERS_INPUT_MAIN_MIC = "mmi_test=on;input_device=mainmic";
    /**
     * The input strings follow the same format and name one input device each. The variants ending
     * in "2" pair with the SLAVE_ indices.
     */
    public static final String PARAMETERS_INPUT_SLAVE_MAIN_MIC = "mmi_test=on;input_device=mainmic2";
    /**
     * 配置音频参数
     */
    public static final String PARAMETERS_INPUT_AUXILIARY_MIC = "mmi_test=on;input_device=submic";
    public static final String PARAMETERS_INPUT_SLAVE_AUXILIARY_MIC = "mmi_test=on;input_device=submic2";
    public static final String PARAMETERS_INPUT_HEADSET_MIC = "mmi_test=on;input_device=hsmic";
    /**
     * PARAMETERS_AUDIO_OFF carries only mmi_test=off and names no device.
     */
    public static final String PARAMETERS_AUDIO_OFF = "mmi_test=off";
    /**
     * SIM列表总长度
     */
    public static final int SIMLIST_TOTLE_LENGTH = 2;
    /**
     * 三秒
     */
    public static final long TIME_THREE_SECOND = 3 * 1000;
    /**
     * 15秒
     */
    public static final long TIME_FIFTEEN_SECOND = 15 * 1000;
    /**
     * 二十秒
     */
    public static final long TIME_TWENTY_SECOND = 20 * 1000;
    /**
     * 70秒
     */
    public static final long TIME_SEVENTY_SECOND = 70 * 1000;
    /**
     * 1分30秒
     */
    public static final long TIME_NINETY_SECOND = 90 * 1000;
    /**
     * 启动宏
     */
    public static final String ACTION_SIM_TEST = "com.hihonor.detectrepair.SD_SIM_TEST";
    /**
     * Every test action shares the app package as its prefix. Senders and receivers have to use
     * the exact same text.
     */
    public static final String ACTION_LCD_TP_PMU_CURRENT_TEST = "com.hihonor.detectrepair.LCD_TP_TEST";
    public static final String ACTION_INSTRUMENTS_CURRENT_TEST = "com.hihonor.detectrepair.INSTRUMENTS_CURRENT_TEST";
    public static final String ACTION_CAMERA_TEST = "com.hihonor.detectrepair.CAMERA_TEST";
    public static final String ACTION_RTC_I2C_XSENSOR_TEST = "com.hihonor.detectrepair.RTC_I2C_XSENSOR_TEST";
    public static final String ACTION_BT_WIFI_GPS_CPU_DDR_EMMC_TEST = "com.hihonor.detectrepair.BT_WIFI_GPS_CPU_DDR_EMMC_TEST";
    public static final String ACTION_STABILITY_CHECK_TEST = "com.hihonor.detectrepair.STABILITY_CHECK_TEST";
    public static final String ACTION_FILL_APK_CHECK = "com.hihonor.detectrepair.FILL_APK_CHECK";
    public static final String ACTION_TEMPERATURE_CHECK_TEST = "com.hihonor.detectrepair.TEMPERATURE_CHECK_TEST";
    public static final String ACTION_JANK_CHECK_TEST = "com.hihonor.detectrepair.JANK_CHECK_TEST";
    public static final String ACTION_CONSUMPTION_CHECK_TEST = "com.hihonor.detectrepair.CONSUMPTION_CHECK_TEST";
    public static final String ACTION_BSD_CHECK_TEST = "com.hihonor.detectrepair.BSD_CHECK_TEST";
    /**
     * TURN_ON and TURN_OFF are separate actions, not one action with an on/off extra.
     */
    public static final String ACTION_TURN_ON_FLIGHTMODE = "com.hihonor.detectrepair.TURN_ON_FLIGHTMODE";
    public static final String ACTION_TURN_OFF_FLIGHTMODE = "com.hihonor.detectrepair.TURN_OFF_FLIGHTMODE";

    /**
     * 自助服务相关键值
     */
    public static final String DETECTION_NAME = "DETECTION_NAME";
    /**
     * These are bundle keys for self-service progress. Their spelling varies: DETECTION_NAME is
     * upper case, while finishFlag and totalLength are camel case.
     */
    public static final String DETECTION_STATE = "DETECTION_STATE";
    public static final String DETECTION_FINISH_FLAG = "finishFlag";
    public static final String DETECTION_TOTAL_LENGTH = "totalLength";
    public static final String DETECTION_PROGRESS = "progress";
    public static final String DETECTION_RESULT = "detection_result";
    public static final String DETECTION_TRANSACTION = "transaction";
    /**
     * MAX_FILE_SIZE_BYTES is a key name, not a size. The numeric limit is MAX_FILE_SIZE.
     */
    public static final String MAX_FILE_SIZE_BYTES = "maxFileSizeBytes";
    public static final int XML_STRING_CAPACITY = 1000;

    /**
     * Both directories are absolute and end with a slash, so a file name can be appended with no
     * separator.
     */
    public static final String FIELD_DETECT_LOG_ZIP_DIR = "/data/log/remote_debug/fielddetect/";
    public static final String FIELD_DETECT_LOG_ZIP_TOSERVER_DIR = "/data/log/remote_debug/detectrepair/";
    /**
     * 现场检测连接类型
     */
    public static final int FIELDDETECT_CONNECT_TYPE_WIFI = 1;
    /**
     * The wifi dongle connection is 0 and plain wifi is 1, the reverse of the order in which they
     * are declared.
     */
    public static final int FIELDDETECT_CONNECT_TYPE_WIFIDONGLE = 0;
    /**
     * 检测标识键值
     */
    public static final String DETECT_FLAG = "detctFlag";
    /**
     * false字符串
     */
    public static final String FALSE = "false";
    /**
     * true字符串
     */
    public static final String TRUE = "true";
    /**
     * 是否是NFF项目
     */
    public static final boolean IS_TEST_FROM_NFF = false;

    /**
     * 日志获取完成广播Action
     */
    public static final String FIELD_DIAGOSIS_LOG_GOT_ACTION = "com.hihonor.detectrepair.HIVIEW_LOG_GOT";
    /**
     * 交互检测列表
     */
    public static final String INTERACTION_DETECTION_LIST = "interactionList";
    /**
     * 交互检测索引
     */
    public static final String INTERACTION_DETECTION_INDEX = "interactionIndex";
    /**
     * 交互检测单元素
     */
    public static final String INTERACTION_DETECTION_BUNDLE = "interactionBundle";

    /**
     * 语言国家code
     */
    public static final String LANGUAGE_KEY = "langCode";
    /**
     * LANGUAGE_KEY and COUNTRY_KEY are entries inside the preferences file named by
     * SHREDPREFERENCES_NAME.
     */
    public static final String COUNTRY_KEY = "countryCode";
    public static final String SHREDPREFERENCES_NAME = "languageConfig";

    /**
     * 检测类名键值
     */
    public static final String DETECT_CLASS = "detectClass";

    /**
     * ADB socket端口
     */
    public static final int ADB_SERVER_PORT = 7100;

    /**
     * ADB socket命令
     */
    public static final String ADB_SOCKET_CMD_PREFIX_STRING = "DDT^";
    /**
     * These command names are matched by their text, not by their identifiers. For example,
     * GET_HIVIEW_LOG is "REQ_PHONE_LOG" and SEND_TEST_MODE is "REQ_SEND_TESTMODE", with no
     * underscore before MODE.
     */
    public static final String ADB_SOCKET_CMD_REQ_PLATFORM_NAME = "REQ_PLATFORM_NAME";
    public static final String ADB_SOCKET_CMD_REQ_PRODUCT_NAME = "REQ_PRODUCT_NAME";
    public static final String ADB_SOCKET_CMD_REQ_RESULT_FILE_STRING = "REQ_RESULT_FILE";
    public static final String ADB_SOCKET_CMD_REQ_SEND_TEST_MODE = "REQ_SEND_TESTMODE";
    public static final String ADB_SOCKET_CMD_REQ_NEED_CLEAR_ESIM_DATA = "REQ_NEED_CLEAR_ESIM_DATA";
    public static final String ADB_SOCKET_CMD_REQ_DELETE_LOG = "REQ_DELETE_LOG";
    public static final String ADB_SOCKET_CMD_REQ_START_TEST_STRING = "REQ_START_TEST";
    public static final String ADB_SOCKET_CMD_REQ_GET_HIVIEW_LOG = "REQ_PHONE_LOG";
    public static final String ADB_SOCKET_CMD_REQ_LOG_FILE_STRING = "REQ_LOG_FILE";
    public static final String ADB_SOCKET_CMD_REQ_SEND_CONFIG_FILE_STRING = "REQ_SEND_CONFIG_FILE";
    public static final String ADB_SOCKET_CMD_REQ_SEND_FAULT_TREE_FILE = "REQ_SEND_FAULT_TREE_FILE";
    public static final String ADB_SOCKET_CMD_REQ_MODULE_FILE = "REQ_MODULE_FILE";
    public static final String ADB_SOCKET_CMD_REQ_CLIENT_VERIFY = "REQ_CLIENT_VERIFY";
    public static final String ADB_SOCKET_CMD_REQ_SEND_WIFI_AP_INFO = "REQ_SEND_WIFI_AP_INFO";
    public static final String ADB_SOCKET_CMD_REQ_PHONE_INFO = "REQ_PHONE_INFO";
    public static final String ADB_SOCKET_CMD_REQ_TEST_FINISH_STRING = "REQ_TEST_FINISH";
    /**
     * OK and FAIL are the two reply tokens. Each is wrapped in two dots on either side.
     */
    public static final String ADB_SOCKET_CMD_OK_STRING = "..OK..";
    public static final String ADB_SOCKET_CMD_FAIL_STRING = "..FAIL..";

    /**
     * 创建连接消息
     */
    public static final String ADB_SOCKET_CMD_CREATE_CONNECTION_STRING = "REQ_CREATE_CONNECT";
    /**
     * 自助服务结果缓存路径
     */
    public static final String SELF_SERVICE_RESULT_CACHE_PATH = "/upload_cache";
    /**
     * 自动设置相机闪光灯
     */
    public static final short REQ_AUTO_CAMERAFLASHSET = (short) 0xFF7E;
    /**
     * 自动播放音频
     */
    public static final short REQ_AUTO_PLAYMUSIC = (short) 0xFFA5;
    /**
     * 自动设置麦克风输入
     */
    public static final short REQ_AUTO_SETMICINTYPE = (short) 0xFFA7;
    /**
     * 自动设置扬声器输出
     */
    public static final short REQ_AUTO_SETSPEAKEROUTTYPE = (short) 0xFFA6;
    /**
     * 自动停止播放音频
     */
    public static final short REQ_AUTO_STOPPLAYMUSIC = (short) 0xFFB6;
    /**
     * 自动停止录音模式
     */
    public static final short REQ_AUTO_STOPRECORD = (short) 0xFFBC;
    /**
     * MIN_FEM_ERR_COUNT 最小次数
     */
    public static final int MIN_FEM_ERR_COUNT = 15;
    /**
     * MIN_PCIELINKFAIL_COUNT 最小次数
     */
    public static final int MIN_PCIELINKFAIL_COUNT = 12;
    /**
     * MIN_1103BUCK_COUNT 最小次数
     */
    public static final int MIN_1103BUCK_COUNT = 3;

    /**
     * MIN_DSM_DOWNFAIL_COUNT 最小次数
     */
    public static final int MIN_DSM_DOWNFAIL_COUNT = 4;

    /**
     * MIN_1103HALT_COUNT 最小次数
     */
    public static final int MIN_1103HALT_COUNT = 10;

    /**
     * 最小综合比率
     */
    public static final int MIN_TOTAL_RATE = 80;
    /**
     * 空字符串
     */
    public static final String EMPTY_STRING = "";

    /**
     * Msg Define
     */
    public static final int SERVICE_MSG_SEND_RESULT_FILE = 0;
    /**
     * The service message codes 0 and 1 must stay distinct.
     */
    public static final int SERVICE_MSG_SEND_TESTING_ITEM = 1;

    /**
     * Metric ID
     */
    public static final String METRIC_ID = "metricId";
    /**
     * The metric IDs 401 and 402 are stored under the METRIC_ID key.
     */
    public static final int METRICID_ONE = 401;
    public static final int METRICID_TWO = 402;

    /**
     * SHARGED_PREFS_FILES_PATH
     */
    public static final String SHARGED_PREFS_FILES_PATH = ApplicationUtils.getAppDataDir() + "/shared_prefs";
    /**
     * PACKAGE_NAME_BJBYHD_SCREENREADER
     */
    public static final String PACKAGE_NAME_BJBYHD_SCREENREADER = "com.bjbyhd.screenreader_hihonor";
    /**
     * SERVICE_NAME_BJBYHD_SCREENREADER
     */
    public static final String SERVICE_NAME_BJBYHD_SCREENREADER = "com.bjbyhd.screenreader_hihonor.ScreenReaderService";
    /**
     * 微信包名
     */
    public static final String PACKAGENAME_WECHAT = "com.tencent.mm";

    /**
     * PACKAGE_NAME_GSF
     */
    public static final String PACKAGE_NAME_GSF = "com.google.android.gsf";
    /**
     * PACKAGE_NAME_GOOGLE_TALKBACK
     */
    public static final String PACKAGE_NAME_GOOGLE_TALKBACK = "com.google.android.marvin.talkback";

    /**
     * The service class name pairs with PACKAGE_NAME_GOOGLE_TALKBACK to form a component.
     */
    public static final String SERVICE_NAME_GOOGLE_TALKBACK = "com.google.android.marvin.talkback.TalkBackService";

    /**
     * MORE_SERVICE_ACTION
     */
    public static final String MORE_SERVICE_ACTION = "com.hihonor.phoneservice.MORE_SERVICE";

    /**
     * PUSH_CONNECT_PKG
     */
    public static final String PUSH_CONNECT_PKG = "com.hihonor.phoneservice";

    /**
     * 字体
     */
    public static final String FONT_FAMILY_MEDIUM = "sans-serif-medium";
    /**
     * 1秒
     */
    public static final long TIME_ONE_SECOND = 1000;
    /**
     * 1分钟
     */
    public static final long TIME_ONE_MINUTE = 60 * TIME_ONE_SECOND;
    /**
     * 5秒
     */
    public static final long TIME_FIVE_SECOND = 5 * TIME_ONE_SECOND;
    /**
     * 10秒
     */
    public static final long TIME_TEN_SECOND = 10 * TIME_ONE_SECOND;
    /**
     * 10毫秒
     */
    public static final long TIME_TEN_MILLISECOND = 10;
    /**
     * 0.5秒
     */
    public static final long TIME_HALF_SECOND = 500;

    /**
     * This holds the same number as TIME_ONE_SECOND but is declared as int, not long.
     */
    public static final int WAIT_BATTERYSAVE_BROADCAST = 1000;

    /**
     * 0.4秒
     */
    public static final long TIME_FOUR_HUNDRED_MILLISECOND = 200 * 2;

    /**
     * 0.2秒
     */
    public static final long TIME_TWO_HUNDRED_MILLISECOND = 200;
    /**
     * 2秒
     */
    public static final long TIME_TWO_SECOND = 2 * TIME_ONE_SECOND;

    /**
     * 实际时间转换为秒数的换算比例
     */
    public static final int RATIO_MIN_TO_SECOND = 60;
    /**
     * TIME_SEVEN_DAY and TIME_THIRTY_DAY are plain day counts, unlike the long TIME_* values,
     * which are milliseconds.
     */
    public static final int TIME_SEVEN_DAY = 7;
    public static final int TIME_THIRTY_DAY = 30;
    /**
     * RATIO_HOUR_TO_SECOND is 3600. For 2 hours, 2 * 3600 * RATIO_SECOND_TO_MILLS gives 7,200,000
     * ms. Done in int, this overflows above about 596 hours, so widen to long first.
     */
    public static final int RATIO_HOUR_TO_SECOND = 60 * 60;
    public static final int RATIO_SECOND_TO_MILLS = 1000;

    /**
     * SN_LENGTH gives the expected serial number length as 16 characters.
     */
    public static final int SN_LENGTH = 16;

    /**
     * 产品版本号
     */
    public static final long VALUE_VERSION_CODE = 100005600;
    /**
     * Broadcast PERMISSION
     */
    public static final String BROADCAST_PERMISSION = "com.hihonor.ddtTest.permission.MY_BROADCAST";

    /**
     * Broadcast PERMISSION
     */
    public static final String LOCAL_BROAD_CAST_PERMISSION = "com.hihonor.detectrepair.BROADCAST_ACCESS";

    /**
     * FLASH_LIGHT ("flashlight") is a different string from FLASH_LIGHT_NAME ("flash_light") and
     * cannot replace it.
     */
    public static final String SYSTEM_PERFORMANCE = "system_performance";

    public static final String FLASH_LIGHT = "flashlight";
    /**
     * These are Android API levels for comparison with Build.VERSION.SDK_INT: Q 29, P 28, O 26, N
     * 24, M 23, L 21. O and N name the first level of each release, so 27 and 25 count as later.
     */
    public static final int BUILD_VESION_Q = 29;
    public static final int BUILD_VESION_P = 28;
    public static final int BUILD_VESION_O = 26;
    public static final int BUILD_VESION_N = 24;
    public static final int BUILD_VESION_M = 23;
    public static final int BUILD_VESION_L = 21;

    /**
     * The first three strings are keys for one camera's entry. The CAMERA_TYPE_OF_* strings are
     * the values for the type-name key.
     */
    public static final String CAMERA_ID = "CameraId";
    public static final String CAMERA_MASK_ID = "MaskId";
    public static final String CAMERA_TYPE_NAME = "CameraTypeName";
    public static final String CAMERA_TYPE_OF_MAIN = "Main";
    public static final String CAMERA_TYPE_OF_WIDE = "Wide";
    public static final String CAMERA_TYPE_OF_TELE = "Tele";
    public static final String CAMERA_TYPE_OF_MONOCHROME = "Monochrome";
    public static final String CAMERA_TYPE_OF_DEPTH = "Depth";
    public static final String CAMERA_TYPE_OF_MICRO = "Micro";
    public static final String DEFAULT_CAMERA_FREQ = "60hz";
    public static final String CAMERA_TYPE_OF_THREE_DIMENSIONAL = "3D";
    /**
     * NFF -3 belongs to the same result-code set as PASS, FAIL, NA and UNSURE.
     */
    public static final int NFF = -3;
    /**
     * 不确定
     */
    public static final int UNSURE = -4;
    /**
     * 不适用
     */
    public static final int NA = -1;
}
