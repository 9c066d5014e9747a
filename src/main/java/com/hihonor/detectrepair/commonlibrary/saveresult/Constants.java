package com.hihonor.detectrepair.commonlibrary.saveresult;

import android.content.Intent;

import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Constants
 *
 */
public class Constants {
    /**
     * default log file directory
     */
    public static final String DEFAULT_LOG_FILE_DIR = CommonUtils.getAppDataDir(BaseApplication.getAppContext())
        + File.separator + "detectrepair";

    /**
     * log temp directory
     */
    public static final String LOG_TEMP_DIR = File.separator + "logtemp" + File.separator;

    /**
     * shared preferences files path
     */
    public static final String SHARGED_PREFS_FILES_PATH = CommonUtils.getAppDataDir(BaseApplication.getAppContext())
        + "/shared_prefs";

    /**
     * MANUAL_ITEM_NAMES
     */
    public static final List<String> MANUAL_ITEM_NAMES = new ArrayList<String>();
    /**
     * PACKAGE_NAME
     */
    public static final String PACKAGE_NAME = "com.hihonor.detectrepair";

    /**
     * package name of this class
     */
    public static final String DDT_PACKAGE_NAME = Constants.class.getPackage().getName();

    /**
     * self service result cache path
     */
    public static final String SELF_SERVICE_RESULT_CACHE_PATH = "/upload_cache";

    /**
     * upload cache file name prefix
     */
    public static final String UPLOAD_CACHE_FILE_NAME_NODE = "selfservice_upload_cache_";

    /**
     * the parameter name of name
     */
    public static final String UPLOADFILENAME = "uploadFileName";

    /**
     * the parameter name of type
     */
    public static final String UPLOADFILETYPE = "uploadFileType";
    /**
     * default encoding type
     */
    public static final String DEFAULT_ENCODING_TYPE = "UTF-8";

    /**
     * file separator
     */
    public static final String SEPARATOR = File.separator;

    /**
     * empty string
     */
    public static final String EMPTY_STRING = "";

    /**
     * default collection capacity
     */
    public static final int COLLECTION_DEFAULT_CAPACITY = 10;

    /**
     * default size 128
     */
    private static final int DEFAULT_SIZE = 128;

    /**
     * success
     */
    public static final int PASS = 0;
    /**
     * fail
     */
    public static final int FAIL = 1;
    /**
     * undetected
     */
    public static final int UNDETECTED = 2;
    /**
     * nff
     */
    public static final int NFF = -3;
    /**
     * unsure
     */
    public static final int UNSURE = -4;
    /**
     * not available
     */
    public static final int NA = -1;

    /**
     * These are plain ints, not an enum, so the compiler accepts any int where one of them is
     * expected. The four values 0 to 3 must stay distinct for callers to tell them apart. Because
     * they are compile-time constants, their values are copied into the classes that read them, so
     * changing one needs those classes rebuilt.
     */
    public static class Color {
        /**
         * green
         */
        public static final int GREEN = 0;
        /**
         * red
         */
        public static final int RED = 1;
        /**
         * purple
         */
        public static final int PURPLE = 2;
        /**
         * yellow
         */
        public static final int YELLOW = 3;
    }

    /**
     * zip suffix
     */
    public static final String STRING_ZIP = ".zip";
    /**
     * M string
     */
    public static final String STRING_M = "M";

    /**
     * for audio test
     */
    public static final String LOAD_SPEAKER_NAME = "loud_speaker";
    
    /**
     * for receiver test
     */
    public static final String TELEPHONE_RECEIVER_NAME = "telephone_receiver";
    
    /**
     * for microphone test
     */
    public static final String MICRO_PHONE_NAME = "micro_phone";

    /**
     * for touch screen test
     */
    public static final String FINGER_TOUCH_NAME = "finger_touch";

    /**
     * for flash light test
     */
    public static final String FLASH_LIGHT_NAME = "flash_light";

    /**
     * for vibrator test
     */
    public static final String VIBRATOR_NAME = "vibrator";


    /**
     * for rear camera test
     */
    public static final String REAR_CAMERA_NAME = "rear_camera";
    
    /**
     * for front camera test
     */
    public static final String FRONT_CAMERA_NAME = "front_camera";

    /**
     * for gps test
     */
    public static final String GPS_NAME = "gps_mmi";
    
    /**
     * for picture location test
     */
    public static final String PICTURE_LOCATION_NAME = "PictureLocation";
    
    /**
     * for fingerprint test
     */
    public static final String FINGER_PRINT_NAME = "finger_print";
    
    /**
     * for proximity test
     */
    public static final String PROXIMITY_MMI_NAME = "proximity_mmi";

    /**
     * for proximity test
     */
    public static final String PROXIMITY_NAME = "proximity";

    /**
     * for lightSensor test
     */
    public static final String LIGHT_MMI_NAME = "light_mmi";
    /**
     * for lightSensor test
     */
    public static final String LIGHT_NAME = "light";

    /**
     * for hall test
     */
    public static final String HALL_NAME = "hall";

    /**
     * for keyboard test
     */
    public static final String KEYBOARD_NAME = "keyboard";

    /**
     * for lcd test
     */
    public static final String LCD_DISPLAY_NAME = "lcd_display";

    /**
     * for nfc test
     */
    public static final String NFC_NAME = "nfc";

    /**
     * for led test
     */
    public static final String INDICATOR_LED_NAME = "indicator_led";

    /**
     * for flash light
     */
    public static final String FLASH_LIGHT = "flashlight";

    /**
     * for bluetooth test
     */
    public static final String BLUETOOTH = "bluetooth";

    /**
     * for call test
     */
    public static final String CALL = "call";

    /**
     * for wifi test
     */
    public static final String WIFI = "wifi";

    /**
     * for gravity sensor test
     */
    public static final String GRAVITY = "gravity";

    /**
     * for charge test
     */
    public static final String CHARGE = "charge";

    /**
     * for systemPerformance test
     */
    public static final String SYSTEM_PERFORMANCE = "system_performance";

    /**
     * detect class key
     */
    public static final String DETECT_CLASS = "detectClass";

    /**
     * detect flag key
     */
    public static final String DETECT_FLAG = "detctFlag";

    /**
     * camera mask id key
     */
    public static final String CAMERA_MASK_ID = "MaskId";
    
    /**
     * for default camera id
     */
    public static final String CAMERA_ID = "CameraId";
    
    /**
     * module name key
     */
    public static final String MODULE_NAME = "ModuleName";
    /**
     * for default camera type name
     */
    public static final String CAMERA_TYPE_NAME = "CameraTypeName";
    /**
     * Type of Camera
     */
    public static final String CAMERA_TYPE_OF_MAIN = "Main";
    /**
     * String Type Name in configuration file
     */
    public static final String CAMERA_TYPE_OF_DEPTH = "Depth";
    /**
     * String Type Name of Camera named Wide
     */
    public static final String CAMERA_TYPE_OF_WIDE = "Wide";
    /**
     * String Type Name in configuration file
     */
    public static final String CAMERA_TYPE_OF_TELE = "Tele";
    /**
     * String Type Name of Camera named Mono
     */
    public static final String CAMERA_TYPE_OF_MONOCHROME = "Mono";
    /**
     * NFF upload log
     */
    public static final String NFF_LOG_UPLOAD = "nff_log_upload";
    /**
     * NFF capture log
     */
    public static final String NFF_LOG_CAPTURE = "nff_log_capture";
    /**
     * Type of Camera
     */
    public static final String CAMERA_TYPE_OF_MICRO = "Macro";
    /**
     * String Type Name in configuration file
     */
    public static final String CAMERA_TYPE_OF_THREE_DIMENSIONAL = "3D";
    /**
     * String Type Name of Camera named CV
     */
    public static final String CAMERA_TYPE_OF_CV = "CV";
   

    /**
     * metricId
     */
    public static final String METRIC_ID = "metricId";
    
    /**
     * uploadTime
     */
    public static final String UPLOADTIME = "uploadTime";
    
    /**
     * metricId 401
     */
    public static final int METRICID_ONE = 401;
    
    /**
     * metricId 402
     */
    public static final int METRICID_TWO = 402;
    
    /**
     * microphone type
     */
    public static final int MIC_ID_DEFAULT = -1;
    
    /**
     * main speaker left
     */
    public static final int MAIN_SPEAKER_LEFT = 0;
    
    /**
     * main speaker right
     */
    public static final int MAIN_SPEAKER_RIGHT = 1;
    
    /**
     * secondary speaker left
     */
    public static final int SEC_SPEAKER_LEFT = 2;
    
    /**
     * secondary speaker right
     */
    public static final int SEC_SPEAKER_RIGHT = 3;
    
    /**
     * speaker count one
     */
    public static final int ONE_SPEAKER_COUNT = 1;
    
    /**
     * speaker count two
     */
    public static final int TWO_SPEAKER_COUNT = 2;
    
    /**
     * speaker count four
     */
    public static final int FOUR_SPEAKER_COUNT = 4;
    
    /**
     * default camera list size
     */
    public static final int CAMERA_DEFAULT_LIST_SIZE = 30;
    
    /**
     * restore hall action
     */
    public static final String RESTORE_HALL_ACTION = "restoreHallAction";

    /**
     * dual mic condition
     */
    public static final String DUAL_MIC_EXTRA = "dualmic_enabled";
    /**
     * dual mic true
     */
    public static final String DUAL_MIC_ENABLED = "dualmic_enabled=true";
    /**
     * error mic condition
     */
    public static final String ERROR_MIC_EXTRA = "hihonor_error_mic_exist";
    /**
     * error mic true
     */
    public static final String ERROR_MIC_ENABLED = "hihonor_error_mic_exist=true";
    /**
     * use main mic
     */
    public static final int MAIN_MIC = 0;
    /**
     * use slave main mic
     */
    public static final int SLAVE_MAIN_MIC = 1;
    /**
     * use auxiliary mic
     */
    public static final int AUXILIARY_MIC = 2;
    /**
     * use headset mic
     */
    public static final int HEADSET_MIC = 4;
    /**
     * use slave auxiliary mic
     */
    public static final int SLAVE_AUXILIARY_MIC = 3;

    /**
     * audio parameter: mmi test off
     */
    public static final String PARAMETERS_AUDIO_OFF = "mmi_test=off";
    /**
     * audio parameter: input from main mic
     */
    public static final String PARAMETERS_INPUT_MAIN_MIC = "mmi_test=on;input_device=mainmic";
    /**
     * audio parameter: input from slave main mic
     */
    public static final String PARAMETERS_INPUT_SLAVE_MAIN_MIC = "mmi_test=on;input_device=mainmic2";
    /**
     * audio parameter: input from auxiliary mic
     */
    public static final String PARAMETERS_INPUT_AUXILIARY_MIC = "mmi_test=on;input_device=submic";
    /**
     * audio parameter: input from slave auxiliary mic
     */
    public static final String PARAMETERS_INPUT_SLAVE_AUXILIARY_MIC = "mmi_test=on;input_device=submic2";
    /**
     * audio parameter: input from headset mic
     */
    public static final String PARAMETERS_INPUT_HEADSET_MIC = "mmi_test=on;input_device=hsmic";
    /**
     * audio parameter: output to speaker
     */
    public static final String PARAMETERS_OUTPUT_SPEAKER = "mmi_test=on;output_device=speaker";
    /**
     * audio parameter: output to headphone
     */
    public static final String PARAMETERS_OUTPUT_HEADPHONE = "mmi_test=on;output_device=headphone";
    /**
     * dual mic type: dual mic
     */
    public static final String PARAMETER_DUAL_MIC = "dualmic_type=dualMic";
    /**
     * dual mic type: master mic
     */
    public static final String PARAMETER_MASTER_MIC = "dualmic_type=masterMic";
    /**
     * dual mic type: second mic
     */
    public static final String PARAMETER_SECOND_MIC = "dualmic_type=secondMic";

    /**
     * default camera frequency
     */
    public static final String DEFAULT_CAMERA_FREQ = "60hz";
    /**
     * the connection mode is wifi while connecting to field detect server.
     */
    public static final int FIELDDETECT_CONNECT_TYPE_WIFI = 0x0001;
    /**
     * the connection mode is wifi dongle while connecting to field detect server.
     */
    public static final int FIELDDETECT_CONNECT_TYPE_WIFIDONGLE = 0x0000;
    /**
     * field detect log zip directory
     */
    public static final String FIELD_DETECT_LOG_ZIP_DIR = "/data/log/remote_debug/fielddetect/";
    /**
     * field detect log zip directory for server
     */
    public static final String FIELD_DETECT_LOG_ZIP_TOSERVER_DIR = "/data/log/remote_debug/detectrepair/";
    /**
     * interaction detection bundle key
     */
    public static final String INTERACTION_DETECTION_BUNDLE = "interactionBundle";
    /**
     * interaction test item
     */
    public static final String INTERACTION_DETECTION_INDEX = "interactionIndex";
    /**
     * interaction detection list
     */
    public static final String INTERACTION_DETECTION_LIST = "interactionList";
    
    /**
     * DEFAULT_INTERACTION_LIST_SIZE
     */
    public static final int DEFAULT_INTERACTION_LIST_SIZE = 5;

    /**
     * NEGATIVE_COMMON_INT_VALUE_IN_DEFAULT
     */
    public static final int NEGATIVE_COMMON_INT_VALUE_IN_DEFAULT = -1;

    /**
     * REPAIR_TYPE_NUM
     */
    public static final int REPAIR_TYPE_NUM = 3;

    /**
     * DETECT_TYPE_NUM
     */
    public static final int DETECT_TYPE_NUM = 1;
    /**
     * DETECT_TYPE_NUM_GLOBAL
     */
    public static final int DETECT_TYPE_NUM_GLOBAL = 9;
    /**
     * OPEN_LOG_TYPE_NUM
     */
    public static final int OPEN_LOG_TYPE_NUM = 2;
    /**
     * HW_DETECT_REPAIR
     */
    public static final int HW_DETECT_REPAIR = 2;

    /**
     * SN_LENGTH
     */
    public static final int SN_LENGTH = 16;
    
    /**
     * SIMLIST_TOTLE_LENGTH
     */
    public static final int SIMLIST_TOTLE_LENGTH = 2;
    /**
     * default xml string capacity
     */
    public static final int XML_STRING_CAPACITY = 1000;
    /**
     * DIATEST_UPLOAD_SCHEDULE
     */
    public static final int DIATEST_UPLOAD_SCHEDULE = 8;
    /**
     * hiview log got action
     */
    public static final String FIELD_DIAGOSIS_LOG_GOT_ACTION = "com.hihonor.detectrepair.HIVIEW_LOG_GOT";

    /**
     * repair database directory name
     */
    public static final String DB_DIR_NAME = "databases_repair";
    /**
     * repair database record path
     */
    public static final String REPAIR_DB_RECORD_PATH = "/data/data/com.hihonor.detectrepair/databases_repair";
    /**
     * files path
     */
    public static final String FILES_PATH = "/files";
    /**
     * TEST_DONE
     */
    public static final int TEST_DONE = 0;
    /**
     * TEST_UNDONE
     */
    public static final int TEST_UNDONE = 1;
    /**
     * file path key
     */
    public static final String FILE_PATH = "filePath";

    /**
     * true string
     */
    public static final String TRUE = "true";
    /**
     * false string
     */
    public static final String FALSE = "false";
    /**
     * whether the test comes from nff
     */
    public static final boolean IS_TEST_FROM_NFF = false;
    /**
     * tp range capacitance file.
     */
    public static final String TP_RANGE_CAPACITANCE_FILE = "tp_range_content.txt";
    /**
     * tp range raw data file.
     */
    public static final String TP_RANGE_RAW_DATA_FILE = "tp_range_raw_data.txt";
    /**
     * BROADCAST_PERMISSION
     */
    public static final String BROADCAST_PERMISSION = "com.hihonor.ddtTest.permission.MY_BROADCAST";

    /**
     * LOCAL_BROAD_CAST_PERMISSION
     */
    public static final String LOCAL_BROAD_CAST_PERMISSION = "com.hihonor.detectrepair.BROADCAST_ACCESS";
    /**
     * LTA_COMPRESS_FINISH
     */
    public static final String LTA_COMPRESS_FINISH = "ltaCompressFinish";
    /**
     * FUNCTION_RETURN_DEFAULT
     */
    public static final int FUNCTION_RETURN_DEFAULT = -1;
    /**
     * FUNCTION_TRUE
     */
    public static final int FUNCTION_TRUE = 1;

    /**
     * seven days
     */
    public static final int TIME_SEVEN_DAY = 7;

    /**
     * thirty days
     */
    public static final int TIME_THIRTY_DAY = 30;
    /**
     * timeout
     */
    public static final String TIME_OUT = "timeout";
    /**
     * TIME_ONE_SECOND
     */
    public static final long TIME_ONE_SECOND = 1000L;
    /**
     * TIME_THREE_SECOND
     */
    public static final long TIME_THREE_SECOND = 3000L;
    /**
     * TIME_TWO_SECOND
     */
    public static final long TIME_TWO_SECOND = 2000L;
    /**
     * TIME_FIVE_SECOND
     */
    public static final long TIME_FIVE_SECOND = 5000L;
    /**
     * TIME_TEN_SECOND
     */
    public static final long TIME_TEN_SECOND = 10000L;
    /**
     * TIME_HALF_SECOND
     */
    public static final long TIME_HALF_SECOND = 500L;
    /**
     * TIME_FIFTEEN_SECOND
     */
    public static final long TIME_FIFTEEN_SECOND = 15000L;
    /**
     * TIME_TWENTY_SECOND
     */
    public static final long TIME_TWENTY_SECOND = 20000L;
    /**
     * TIME_THIRTY_SECOND
     */
    public static final long TIME_THIRTY_SECOND = 30000L;
    /**
     * TIME_ONE_MINUTE
     */
    public static final long TIME_ONE_MINUTE = 60000L;
    /**
     * TIME_OUT_SECOND
     */
    public static final long TIME_OUT_SECOND = 60000L;
    /**
     * TIME_TEN_MILLISECOND
     */
    public static final long TIME_TEN_MILLISECOND = 10L;

    /**
     * TIME_THREE_ZERO_ZERO_SECOND
     */
    public static final long TIME_THREE_ZERO_ZERO_SECOND = 300000L;

    /**
     * TIME_THREE_ZERO_ONE_SECOND
     */
    public static final long TIME_THREE_ZERO_ONE_SECOND = 301000L;

    /**
     * TIME_FOUR_HUNDRED_MILLISECOND
     */
    public static final long TIME_FOUR_HUNDRED_MILLISECOND = 400L;
    /**
     * TIME_TWO_HUNDRED_MILLISECOND
     */
    public static final long TIME_TWO_HUNDRED_MILLISECOND = 200L;

    /**
     * hours to seconds
     */
    public static final int RATIO_HOUR_TO_SECOND = 3600;
    /**
     * minutes to seconds
     */
    public static final int RATIO_MIN_TO_SECOND = 60;
    /**
     * seconds to milliseconds
     */
    public static final int RATIO_SECOND_TO_MILLS = 1000;

    /**
     * Symbol of colon
     */
    public static final String COLON = ":";
    /**
     * Symbol of comma
     */
    public static final String COMMA = ",";
    /**
     * Symbol of space
     */
    public static final String SPACE = " ";
    /**
     * joint mark
     */
    public static final String JOINT_MARK = "-";
    /**
     * Symbol of equal sign
     */
    public static final String SEPARATOR_EQUAL_SIGN = "=";
    /**
     * Symbol of subtraction sign
     */
    public static final String SEPARATOR_SUBTRACTION_SIGN = "-";
    /**
     * Symbol of underscore
     */
    public static final String SEPARATOR_UNDERSCORE = "_";
    /**
     * CACHE_FILE_MAX_SIZE
     */
    public static final int CACHE_FILE_MAX_SIZE = 5 * 1024;
    /**
     * MAX_CACHE_FILE_COUNT
     */
    public static final int MAX_CACHE_FILE_COUNT = 10;
    /**
     * MAX_FILE_SIZE
     */
    public static final long MAX_FILE_SIZE = 50 * 1024 * 1024;
    /**
     * MAX_SINGLE_FILE_SIZE
     */
    public static final long MAX_SINGLE_FILE_SIZE = 10 * 1024 * 1024;
    /**
     * version code value
     */
    public static final long VALUE_VERSION_CODE = 100005600;

    /**
     * MAX_FILE_SIZE_BYTES
     */
    public static final String MAX_FILE_SIZE_BYTES = "maxFileSizeBytes";
    /**
     * MAX_SINGLE_FILE_SIZE_BYTES
     */
    public static final String MAX_SINGLE_FILE_SIZE_BYTES = "maxSingleFileSizeBytes";

    /**
     * DETECTION_NAME
     */
    public static final String DETECTION_NAME = "DETECTION_NAME";

    /**
     * FLAG_NAME
     */
    public static final String DETECTION_FINISH_FLAG = "finishFlag";
    /**
     * STATE_NAME
     */
    public static final String DETECTION_STATE = "DETECTION_STATE";
    /**
     * TRANSACTION_NAME
     */
    public static final String DETECTION_TRANSACTION = "transaction";
    /**
     * total length key
     */
    public static final String DETECTION_TOTAL_LENGTH = "totalLength";
    /**
     * APP_ERROR_CODE
     */
    public static final String APP_ERROR_CODE = "ERROR CODE : ";
    /**
     * HIVIEW_PACKAGE_NAME
     */
    public static final String HIVIEW = "com.hihonor.hiview";

    /**
     * PUSH_CONNECT_PKG
     */
    public static final String PUSH_CONNECT_PKG = "com.hihonor.phoneservice";

    /**
     * TEST_RESULT_REFERENCED_ONLY
     */
    public static final int TEST_RESULT_REFERENCED_ONLY = -2;

    /**
     * WeChat package name
     */
    public static final String PACKAGENAME_WECHAT = "com.tencent.mm";

    /**
     * platform name MTK
     */
    public static final String PLATFORM_MTK = "MTK";
    /**
     * platform name QUALCOMM
     */
    public static final String PLATFORM_QUALCOMM = "QUALCOMM";
    /**
     * platform name OTHER
     */
    public static final String PLATFORM_OTHER = "OTHER";
    /**
     * platform name UNKNOWN
     */
    public static final String PLATFORM_UNKNOWN = "UNKNOWN";

    /**
     * enum  for test platform
     */
    public enum PlatformEnum {
        /**
         * Declaration order defines ordinal() and the order of values(). Inserting or moving a
         * constant changes those numbers for every constant after it, including UNKNOWN at the
         * end.
         */
        OTHERK3V3PLUS,
        OTHERK3V3,
        OTHERV8R2,
        QCOMM8909,
        QCOMM8916,
        QCOMM8939,
        OTHERK3V5,
        OTHERK3V6,
        OTHERK3V7,
        /**
         * The enum name is QCOMM, while PLATFORM_QUALCOMM holds "QUALCOMM".
         * PlatformEnum.valueOf(PLATFORM_QUALCOMM) finds no match and throws
         * IllegalArgumentException. By contrast, PLATFORM_MTK, PLATFORM_OTHER and PLATFORM_UNKNOWN
         * match MTK, OTHER and UNKNOWN exactly.
         */
        QCOMM,
        /**
         * OTHER is a different constant from the OTHERK3V3PLUS through OTHERK3V7 and OTHERV8R2
         * entries above. valueOf("OTHER") returns only this one.
         */
        OTHER,
        /**
         * This matches PLATFORM_MTK ("MTK") exactly, case included. valueOf() is case-sensitive,
         * so "mtk" throws IllegalArgumentException.
         */
        MTK,
        /**
         * UNKNOWN
         */
        UNKNOWN;
    }

    /**
     * MAGIC_VERSION_8_DOUBLE
     */
    public static final double MAGIC_VERSION_8_DOUBLE = 8.0;

    /**
     * REQ_AUTO_PLAYMUSIC
     */
    public static final short REQ_AUTO_PLAYMUSIC = -91;
    /**
     * REQ_AUTO_STOPPLAYMUSIC
     */
    public static final short REQ_AUTO_STOPPLAYMUSIC = -74;
    /**
     * REQ_AUTO_SETMICINTYPE
     */
    public static final short REQ_AUTO_SETMICINTYPE = -89;
    /**
     * REQ_AUTO_SETSPEAKEROUTTYPE
     */
    public static final short REQ_AUTO_SETSPEAKEROUTTYPE = -90;
    /**
     * REQ_AUTO_STOPRECORD
     */
    public static final short REQ_AUTO_STOPRECORD = -68;
    /**
     * REQ_AUTO_CAMERAFLASHSET
     */
    public static final short REQ_AUTO_CAMERAFLASHSET = -130;

    /**
     * adb server port
     */
    public static final int ADB_SERVER_PORT = 7100;
    /**
     * adb socket command prefix
     */
    public static final String ADB_SOCKET_CMD_PREFIX_STRING = "DDT^";
    /**
     * adb socket command ok
     */
    public static final String ADB_SOCKET_CMD_OK_STRING = "..OK..";
    /**
     * adb socket command fail
     */
    public static final String ADB_SOCKET_CMD_FAIL_STRING = "..FAIL..";
    /**
     * adb socket command: create connection
     */
    public static final String ADB_SOCKET_CMD_CREATE_CONNECTION_STRING = "REQ_CREATE_CONNECT";
    /**
     * adb socket command: client verify
     */
    public static final String ADB_SOCKET_CMD_REQ_CLIENT_VERIFY = "REQ_CLIENT_VERIFY";
    /**
     * adb socket command: delete log
     */
    public static final String ADB_SOCKET_CMD_REQ_DELETE_LOG = "REQ_DELETE_LOG";
    /**
     * adb socket command: phone log
     */
    public static final String ADB_SOCKET_CMD_REQ_GET_HIVIEW_LOG = "REQ_PHONE_LOG";
    /**
     * adb socket command: log file
     */
    public static final String ADB_SOCKET_CMD_REQ_LOG_FILE_STRING = "REQ_LOG_FILE";
    /**
     * adb socket command: module file
     */
    public static final String ADB_SOCKET_CMD_REQ_MODULE_FILE = "REQ_MODULE_FILE";
    /**
     * adb socket command: need clear esim data
     */
    public static final String ADB_SOCKET_CMD_REQ_NEED_CLEAR_ESIM_DATA = "REQ_NEED_CLEAR_ESIM_DATA";
    /**
     * adb socket command: phone info
     */
    public static final String ADB_SOCKET_CMD_REQ_PHONE_INFO = "REQ_PHONE_INFO";
    /**
     * adb socket command: phone info over usb
     */
    public static final String ADB_SOCKET_CMD_REQ_PHONE_INFO_USB = "REQ_PHONE_INFO_USB";
    /**
     * adb socket command: platform name
     */
    public static final String ADB_SOCKET_CMD_REQ_PLATFORM_NAME = "REQ_PLATFORM_NAME";
    /**
     * adb socket command: product name
     */
    public static final String ADB_SOCKET_CMD_REQ_PRODUCT_NAME = "REQ_PRODUCT_NAME";
    /**
     * adb socket command: restart device
     */
    public static final String ADB_SOCKET_CMD_REQ_RESTART_MODE = "REQ_RESTART_DEVICE";
    /**
     * adb socket command: camera otp result
     */
    public static final String ADB_SOCKET_CMD_REQ_RESULT_CAMERA_OTP = "REQ_RESULT_CAMERA_OTP";
    /**
     * adb socket command: result file
     */
    public static final String ADB_SOCKET_CMD_REQ_RESULT_FILE_STRING = "REQ_RESULT_FILE";
    /**
     * adb socket command: send config file
     */
    public static final String ADB_SOCKET_CMD_REQ_SEND_CONFIG_FILE_STRING = "REQ_SEND_CONFIG_FILE";
    /**
     * adb socket command: send fault tree file
     */
    public static final String ADB_SOCKET_CMD_REQ_SEND_FAULT_TREE_FILE = "REQ_SEND_FAULT_TREE_FILE";
    /**
     * adb socket command: send test mode
     */
    public static final String ADB_SOCKET_CMD_REQ_SEND_TEST_MODE = "REQ_SEND_TESTMODE";
    /**
     * adb socket command: send wifi ap info
     */
    public static final String ADB_SOCKET_CMD_REQ_SEND_WIFI_AP_INFO = "REQ_SEND_WIFI_AP_INFO";
    /**
     * adb socket command: start test
     */
    public static final String ADB_SOCKET_CMD_REQ_START_TEST_STRING = "REQ_START_TEST";
    /**
     * adb socket command: test finish
     */
    public static final String ADB_SOCKET_CMD_REQ_TEST_FINISH_STRING = "REQ_TEST_FINISH";

    /**
     * SERVICE_MSG_SEND_RESULT_FILE
     */
    public static final int SERVICE_MSG_SEND_RESULT_FILE = 0;
    /**
     * SERVICE_MSG_SEND_TESTING_ITEM
     */
    public static final int SERVICE_MSG_SEND_TESTING_ITEM = 1;
    /**
     * MORE_SERVICE_ACTION
     */
    public static final String MORE_SERVICE_ACTION = "com.hihonor.phoneservice.MORE_SERVICE";
    /**
     * UPLOAD_LOG_INTENT
     */
    public static final String UPLOAD_LOG_INTENT = "com.hihonor.lcagent.SUBUSER_UPLOAD_LOG";
    /**
     * CAPTRURE_LOG_INTENT
     */
    public static final String CAPTRURE_LOG_INTENT = "com.hihonor.lcagent.SUBUSER_CAPTURE_LOG";
    /**
     * INTENT_TAG
     */
    public static final String INTENT_TAG = "uploadHis";

    /**
     * WAIT_BATTERYSAVE_BROADCAST
     */
    public static final int WAIT_BATTERYSAVE_BROADCAST = 1000;

    /**
     * LOG_COLLECT_SERVICE
     */
    public static final String LOG_COLLECT_SERVICE = "com.hihonor.lcagent.service.LogCollectService";

    /**
     * turn on flight mode action
     */
    public static final String ACTION_TURN_ON_FLIGHTMODE = "com.hihonor.detectrepair.TURN_ON_FLIGHTMODE";
    /**
     * turn off flight mode action
     */
    public static final String ACTION_TURN_OFF_FLIGHTMODE = "com.hihonor.detectrepair.TURN_OFF_FLIGHTMODE";

    /**
     * set airplane mode off
     */
    public static final int SET_AIRPLANE_MODE_OFF = 0;
    /**
     * set airplane mode on
     */
    public static final int SET_AIRPLANE_MODE_ON = 1;
    /**
     * get taget activity Componentname
     */
    public static final String PREFERENCE_COMPONENT_NAMES = "component_names";
    /**
     * get taget activity Componentname
     */
    public static final String COMPONENT_NAME = "component_name";

    /**
     * REPAIR_ITEM_SIZE_ONE
     */
    public static final int REPAIR_ITEM_SIZE_ONE = 1;

    /**
     * minimum 1103 buck count
     */
    public static final int MIN_1103BUCK_COUNT = 3;
    /**
     * minimum 1103 halt count
     */
    public static final int MIN_1103HALT_COUNT = 10;
    /**
     * minimum dsm down fail count
     */
    public static final int MIN_DSM_DOWNFAIL_COUNT = 4;
    /**
     * minimum fem error count
     */
    public static final int MIN_FEM_ERR_COUNT = 15;
    /**
     * minimum pcie link fail count
     */
    public static final int MIN_PCIELINKFAIL_COUNT = 12;
    /**
     * minimum total rate
     */
    public static final int MIN_TOTAL_RATE = 80;

    /**
     * action of bt wifi gps cpu ddr emmc test
     */
    public static final String ACTION_BT_WIFI_GPS_CPU_DDR_EMMC_TEST = "com.hihonor.detectrepair.BT_WIFI_GPS_CPU_DDR_EMMC_TEST";

    /**
     * action of pa function test
     */
    public static final String ACTION_PA_FUNCTION_TEST = "com.hihonor.detectrepair.PA_WIFIFEM_FUNCTION_TEST";

    /**
     * action of bsd check test
     */
    public static final String ACTION_BSD_CHECK_TEST = "com.hihonor.detectrepair.BSD_CHECK_TEST";
    /**
     * action of consumption check test
     */
    public static final String ACTION_CONSUMPTION_CHECK_TEST = "com.hihonor.detectrepair.CONSUMPTION_CHECK_TEST";
    /**
     * action of fill apk check
     */
    public static final String ACTION_FILL_APK_CHECK = "com.hihonor.detectrepair.FILL_APK_CHECK";
    /**
     * action of instruments current test
     */
    public static final String ACTION_INSTRUMENTS_CURRENT_TEST = "com.hihonor.detectrepair.INSTRUMENTS_CURRENT_TEST";
    /**
     * action of jank check test
     */
    public static final String ACTION_JANK_CHECK_TEST = "com.hihonor.detectrepair.JANK_CHECK_TEST";
    /**
     * action of lcd tp test
     */
    public static final String ACTION_LCD_TP_PMU_CURRENT_TEST = "com.hihonor.detectrepair.LCD_TP_TEST";
    /**
     * action of rtc i2c xsensor test
     */
    public static final String ACTION_RTC_I2C_XSENSOR_TEST = "com.hihonor.detectrepair.RTC_I2C_XSENSOR_TEST";
    /**
     * action of sd sim test
     */
    public static final String ACTION_SIM_TEST = "com.hihonor.detectrepair.SD_SIM_TEST";
    /**
     * action of stability check test
     */
    public static final String ACTION_STABILITY_CHECK_TEST = "com.hihonor.detectrepair.STABILITY_CHECK_TEST";
    /**
     * action of temperature check test
     */
    public static final String ACTION_TEMPERATURE_CHECK_TEST = "com.hihonor.detectrepair.TEMPERATURE_CHECK_TEST";

    /**
     * USER_CLICK_CLOSE_TIMES
     */
    public static final String USER_CLICK_CLOSE_TIMES = "FoldScreen_Tip_Record_X";

    /**
     * SERVICE_NAME_GOOGLE_TALKBACK
     */
    public static final String SERVICE_NAME_GOOGLE_TALKBACK = "com.google.android.marvin.talkback.TalkBackService";
    /**
     * PACKAGE_NAME_GOOGLE_TALKBACK
     */
    public static final String PACKAGE_NAME_GOOGLE_TALKBACK = "com.google.android.marvin.talkback";
    /**
     * PACKAGE_NAME_GSF
     */
    public static final String PACKAGE_NAME_GSF = "com.google.android.gsf";
    /**
     * SERVICE_NAME_BJBYHD_SCREENREADER
     */
    public static final String SERVICE_NAME_BJBYHD_SCREENREADER = "com.bjbyhd.screenreader_hihonor.ScreenReaderService";
    /**
     * PACKAGE_NAME_BJBYHD_SCREENREADER
     */
    public static final String PACKAGE_NAME_BJBYHD_SCREENREADER = "com.bjbyhd.screenreader_hihonor";

    /**
     * get the device build version
     */
    public static final int BUILD_VESION_L = 21;
    /**
     * get the device build version
     */
    public static final int BUILD_VESION_M = 23;
    /**
     * get the device build version
     */
    public static final int BUILD_VESION_N = 24;
    /**
     * get the device build version
     */
    public static final int BUILD_VESION_O = 26;
    /**
     * get the device build version
     */
    public static final int BUILD_VESION_P = 28;

    /**
     * get the device build version
     */
    public static final int BUILD_VESION_Q = 29;
    /**
     * language config preferences name
     */
    public static final String SHREDPREFERENCES_NAME = "languageConfig";

    /**
     * language code key
     */
    public static final String LANGUAGE_KEY = "langCode";

    /**
     * country code key
     */
    public static final String COUNTRY_KEY = "countryCode";

    /**
     * action of camera test
     */
    public static final String ACTION_CAMERA_TEST = "com.hihonor.detectrepair.CAMERA_TEST";

    /**
     * medium font family
     */
    public static final String FONT_FAMILY_MEDIUM = "sans-serif-medium";
    /**
     * multiple camera bean key
     */
    public static final String MULTIPLE_CAMERA_MAP = "MultipleCameraBean";
    /**
     * condition of speaker test
     */
    public static final int DEFAULT_SPEAKER_CONDITION = 1;
    /**
     * condition of speaker test
     */
    public static final int FOUR_SPEAKER_CONDITION = 2;
    /**
     * Camera start act target requestCode
     */
    public static final int START_CALIBRATION_REQUEST_CODE = 818005070;

    /**
     * String Type Name of Camera named TOF
     */
    public static final String CAMERA_TIME_OF_FLIGHT = "TOF";

    static {
        // Runs once, when the class is first initialized, after every static field above has been
        // set. That includes the two paths built from BaseApplication.getAppContext(), so this
        // list and formMoreServiceIntent() can only be used once that context is ready. Reading
        // one of the String or int constants from another class does not initialize this class,
        // because Java inlines constant values. MANUAL_ITEM_NAMES is a public, mutable ArrayList
        // that keeps insertion order and allows duplicates, so any class can add to it or clear it
        // after this block runs.
        MANUAL_ITEM_NAMES.add(LOAD_SPEAKER_NAME);
        MANUAL_ITEM_NAMES.add(TELEPHONE_RECEIVER_NAME);
        MANUAL_ITEM_NAMES.add(MICRO_PHONE_NAME);
        MANUAL_ITEM_NAMES.add(FINGER_TOUCH_NAME);
        MANUAL_ITEM_NAMES.add(FLASH_LIGHT_NAME);
        MANUAL_ITEM_NAMES.add(VIBRATOR_NAME);
        // The front camera is added before the rear camera, the reverse of their declaration
        // order. Any code that walks this list by index sees that order.
        MANUAL_ITEM_NAMES.add(FRONT_CAMERA_NAME);
        MANUAL_ITEM_NAMES.add(REAR_CAMERA_NAME);
        // Lookups with contains() or equals() are case-sensitive. This entry is "PictureLocation",
        // while most other entries are lower-case with underscores.
        MANUAL_ITEM_NAMES.add(PICTURE_LOCATION_NAME);
        MANUAL_ITEM_NAMES.add(GPS_NAME);
        MANUAL_ITEM_NAMES.add(FINGER_PRINT_NAME);
        // Only the "_mmi" variants of proximity and light go into the list. PROXIMITY_NAME
        // ("proximity") and LIGHT_NAME ("light") are not members, so a contains() check on those
        // plain names returns false.
        MANUAL_ITEM_NAMES.add(PROXIMITY_MMI_NAME);
        MANUAL_ITEM_NAMES.add(LIGHT_MMI_NAME);
        MANUAL_ITEM_NAMES.add(HALL_NAME);
        MANUAL_ITEM_NAMES.add(KEYBOARD_NAME);
        MANUAL_ITEM_NAMES.add(LCD_DISPLAY_NAME);
        MANUAL_ITEM_NAMES.add(NFC_NAME);
        // This literal is "charging", not the CHARGE constant ("charge"). The two strings are
        // different and only "charging" is in the list. This entry and the ones below have no
        // named constant, so a rename must change the literal here as well.
        MANUAL_ITEM_NAMES.add("charging");
        MANUAL_ITEM_NAMES.add("earphone");
        MANUAL_ITEM_NAMES.add("PictureDamaged");
        MANUAL_ITEM_NAMES.add("GalleryDelete");
        MANUAL_ITEM_NAMES.add("PictureIncrease");
        // The list ends with 23 entries: 17 named constants plus 6 literals.
        MANUAL_ITEM_NAMES.add("VideoPlay");
    }

    /**
     * Private so the class cannot be instantiated. It only holds static members and one static
     * factory method.
     */
    private Constants() {
    }

    /**
     * build the intent that opens the more service page
     *
     * @return the more service intent
     */
    public static Intent formMoreServiceIntent() {
        // A new Intent is built on every call, so extras or flags a caller adds do not carry over
        // to other callers.
        Intent intent = new Intent();
        // The action is MORE_SERVICE_ACTION ("com.hihonor.phoneservice.MORE_SERVICE"). Only
        // components in PUSH_CONNECT_PKG that declare this action in an intent filter can match
        // it.
        intent.setAction(MORE_SERVICE_ACTION);
        // setPackage limits resolution to PUSH_CONNECT_PKG, so no other app's component can
        // receive the intent. If that package is missing or has no matching component,
        // startActivity throws ActivityNotFoundException. Callers that must not crash need to
        // check resolveActivity first or catch that exception.
        intent.setPackage(PUSH_CONNECT_PKG);
        // No component class, flags or extras are set. The system resolves the target from the
        // action and package alone, and the caller adds anything else it needs.
        return intent;
    }
}
