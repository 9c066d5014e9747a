/*
 * Constant holder with no instances, shared by the connection code. It gathers numeric HTTP error
 * codes, HTTP method names, key strings used in requests and responses, relative server method
 * paths, operation and status values, and numeric result codes. Several constants share the same
 * string, and several keys differ only in letter case. Exact spelling and case therefore decide
 * which field a request writes or reads, and a maintainer should check the string value, not the
 * constant name, before reusing one.
 */
package com.hihonor.detectrepair.commonbase.connection;

public class ConnectionParamsEx {
    /**
     * connection error types
     */
    public static final int HTTP_ERROR_URL = 1;
    /**
     * The three HTTP error codes use the values 1, 2 and 3. A new error code needs a value not
     * already taken in this group.
     */
    public static final int HTTP_ERROR_IO = 2;
    public static final int HTTP_ERROR_CON_NET_FAIL = 3;

    /**
     * param types
     */
    public static final String TYPE_GET = "GET";
    /**
     * TYPE_GET and TYPE_POST hold HTTP method names in upper case, as the HTTP standard spells
     * them. TYPE_SMART_NOTIFICATION holds the string "2", not a method name.
     */
    public static final String TYPE_POST = "POST";
    public static final String TYPE_SMART_NOTIFICATION = "2";

    /**
     * status keys
     */
    public static final String KEY_STATUS = "status";
    public static final String KEY_SUCCESS = "status";

    /**
     * data keys
     */
    public static final String KEY_DATA = "data";
    public static final String KEY_ERROR = "error";

    /**
     * close keys
     */
    public static final String KEY_RESULT_CONTENT = "result_content";
    /**
     * These keys are in snake_case, unlike most camelCase keys below, so each key's exact spelling
     * has to be copied.
     */
    public static final String KEY_RESULT_FILE_NAME = "result_filename";
    public static final String KEY_REASON = "reason";

    public static final String KEY_APK_VERSION = "apkVer";
    public static final String KEY_SPID = "spId";
    public static final String KEY_APP_UPDATE_SUCCESS = "responseDesc";
    public static final String KEY_APP_UPGRADE = "appUpgrade";
    /**
     * APP_UPDATE_SUCCESS is a value, "success", not a key, although it sits among the upgrade
     * keys.
     */
    public static final String APP_UPDATE_SUCCESS = "success";

    public static final String KEY_METHOD = "method";
    public static final String KEY_IS_APP_NEW_VERSION = "isAppNewVer";
    public static final String KEY_CUR_APK_VERSION = "curApkVersion";
    public static final String KEY_TARGET_APK_VERSION_MARK = "targetApkVersionMark";
    public static final String KEY_CUR_APK_VERSION_MARK = "curApkVersionMark";
    public static final String KEY_RESPONSE_DATA = "responseData";
    /**
     * The detection and repair keys start with a capital letter, for example "DetResults" and
     * "RepCloseDate". Key matching is case-sensitive, so the capitals must be kept.
     */
    public static final String KEY_DETECT_RESULT = "DetResults";
    public static final String KEY_REPAIR_RESULT = "RepairResults";
    public static final String KEY_REPAIR_START_DATE = "RepairDate";
    public static final String KEY_REPAIR_END_DATE = "RepCloseDate";
    public static final String KEY_CREATE_DATE = "CreateDate";
    public static final String KEY_DETECTION_START_DATE = "DetectionDate";
    public static final String KEY_DETECTION_END_DATE = "DetCloseDate";
    public static final String KEY_VERSION = "Version";
    public static final String KEY_ERRORCODE = "errorCode";
    public static final String KEY_ERRORMSG = "errorMsg";
    public static final String KEY_TIME_STAMP = "ts";
    public static final String KEY_FIELD_DIAGNOSE = "field_diagnose";
    public static final String KEY_FIELD_REPAIR = "field_diagnose";
    public static final String KEY_APP_TYPE = "appType";
    public static final String KEY_OFFERING_CODE = "offeringCode";
    public static final String KEY_LANGUAGE_CODE = "langCode";
    /**
     * KEY_TRANS_ID is "transactionid" and KEY_TRANSACTION_ID further down is "TransactionId".
     * These are two different keys, and the one a request expects has to be used.
     */
    public static final String KEY_TRANS_ID = "transactionid";
    public static final String KEY_KEY_TYPE = "keyType";
    /**
     * KEY_APP_VERSION holds "androidVer" and KEY_ANDROID_VERSION holds "androidVersion". They are
     * separate keys and cannot be swapped for each other.
     */
    public static final String KEY_APP_VERSION = "androidVer";
    public static final String KEY_ANDROID_VERSION = "androidVersion";
    public static final String KEY_MAGIC_VERSION = "magicVersion";

    public static final String KEY_PHONE_TYPE = "phoneType";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_ERROR_MSG = "error_msg";
    public static final String KEY_ERROR_CODE = "error_code";
    /**
     * KEY_FILE_PATH is upper-case "FILE_PATH", while KEY_FILE_NAME is lower-case "filename".
     */
    public static final String KEY_FILE_PATH = "FILE_PATH";
    public static final String KEY_FILE_NAME = "filename";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_FAULT_CODE = "faultCode";
    public static final String KEY_OPERATE = "operate";
    public static final String KEY_HANDLE_TYPE = "handleType";
    public static final String KEY_DEVICE_MODEL = "deviceModel";


    public static final String KEY_DOWNLOAD_URL = "downloadUrl";
    public static final String KEY_APPS = "apps";
    public static final String KEY_APP_ID = "appID";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_FILE_VER = "ver";
    /**
     * KEY_FILE_VER and KEY_VER both hold "ver", so either constant reads and writes the same
     * field.
     */
    public static final String KEY_VER = "ver";
    public static final String KEY_FILE_ID = "fileId";
    public static final String KEY_ADAPT_DEVICE = "adaptDevice";
    public static final String KEY_THIRD_APP_CLIENT = "clientVer";
    public static final String KEY_URL = "url";
    public static final String KEY_TYPE = "type";
    public static final String KEY_EXTRA = "extra";
    public static final String SIGNATURE = "signature";
    public static final String TIMESTAMP = "timestamp";
    public static final String KEY_MAGIC_API_LEVEL = "magicApiLevel";
    /**
     * KEY_SN_NEW is "Sn" with a capital letter, while KEY_SN below is "sn". Case keeps them apart
     * as keys.
     */
    public static final String KEY_SN_NEW = "Sn";
    public static final String KEY_TAG_NEW = "tag";
    public static final String KEY_USERADVICE_NEW = "UserAdvice";
    public static final String KEY_OPEN_STATE = "OPEN";

    public static final String KEY_NSP_KEY = "nspKey";
    /**
     * KEY_SIGNATURE and SIGNATURE both hold "signature" and name the same field.
     */
    public static final String KEY_SIGNATURE = "signature";
    /**
     * KEY_SPID_AOGW is "spid" in lower case, while KEY_SPID above is "spId". The two are distinct
     * keys.
     */
    public static final String KEY_SPID_AOGW = "spid";
    public static final String KEY_PRODUCT = "Product";
    public static final String KEY_TRANSACTION_ID = "TransactionId";
    public static final String KEY_SN = "sn";
    public static final String KEY_AVAILABLESPACE = "availableSpace";
    public static final String KEY_TRAFFICSTATS = "totalFlow";
    public static final String KEY_SALT = "salt";


    public static final String KEY_RESULT = "result";
    public static final String KEY_TOTAL_TIME = "totalTime";

    public static final String EXTRA_DETECTION_TYPE = "detection_type";
    /**
     * The operation codes are strings, not ints. Detect is "1", repair is "2", and a user exit is
     * "-3".
     */
    public static final String DETECT_OPERATE = "1";
    public static final String REPAIR_OPERATE = "2";
    public static final String OUT_BY_USER = "-3";
    public static final String DEFAULT_APP_ID = "900001";
    public static final String STAT_FAIL = "Fail";
    public static final String KEY_TEMPERATURE = "phoneTemperature";

    /**
     * The numeric result codes defined here are 100001, 100002 and 100004. No constant in this
     * class holds 100003.
     */
    public static final int RESULT_CODE_NO_EXIST = 100001;
    public static final int RESULT_CODE_PARAM_FAULT = 100002;
    public static final int RESULT_CODE_BUSY = 100004;

    public static final String KEY_CPU = "cpu";
    public static final String KEY_RAM = "ram";
    public static final String KEY_DETECT_TYPE = "detect_type";
    public static final String COUNTRY_CODE = "countryCode";
    /**
     * Every METHOD_* path is relative and starts with "/". All of them are under "/faultcheck"
     * except METHOD_GET_THIRD_DATA, which is under "/thirdData".
     */
    public static final String METHOD_CATCH_LOG_SUCC = "/faultcheck/setCatchLogSucc";
    public static final String METHOD_FEEDBACK_LOG_TYPE = "/faultcheck/setUploadType";
    public static final String METHOD_SET_OPEN_SWITCH = "/faultcheck/setOpenSwitchSucc";
    public static final String METHOD_SET_CLOSE_SWITCH = "/faultcheck/closeOpenSwitchTask";
    public static final String METHOD_SET_CHECK_RESULT = "/faultcheck/setFaultCheckResult";
    public static final String METHOD_GET_DETECTION_BY_CODE="/faultcheck/getDetectionByCode";
    public static final String METHOD_GET_DETECTION_BY_CODE_REMIND="/faultcheck/getRemindDetectionByCode";
    public static final String METHOD_SET_DETECTION_RESULT="/faultcheck/setDetectionResult";
    public static final String METHOD_SET_DETECTION_RESULT_REMIND="/faultcheck/setRemindDetectionResult";
    public static final String METHOD_UPLOAD_LOG_SUCC="/faultcheck/uploadOpenSwitchLogSucc";
    public static final String METHOD_GET_OPEN_TASK_STATUS="/faultcheck/getOpenSwitchTaskStatus";
    public static final String METHOD_SET_CHECK_SCHEDULE_RESULT="/faultcheck/setFaultCheckSchedule";
    public static final String METHOD_SET_FAULT_CHECK_CANCEL="/faultcheck/setFaultCheckCancelStatus";
    public static final String METHOD_SET_CANCEL="/faultcheck/setRepairCancelStatus" ;
    public static final String METHOD_GET_THIRD_DATA="/thirdData/getThirdData";
    public static final String METHOD_GET_CHECK_URL="/faultcheck/checkURL";
    public static final String METHOD_SET_REPAIR="/faultcheck/setRepairStatus";
    public static final String METHOD_SET_REPAIR_RESULT="/faultcheck/setRepairResult";
    public static final String METHOD_SET_SECRET="/faultcheck/setFaultCheckSecretStatus";
    public static final String METHOD_GET_TASK="/faultcheck/getTask";



    public static final String STAT_SUCC="Succ";
    public static final String DETE_SCHEDULE = "schedule";
    /**
     * Unlike the METHOD_* paths, this path has no leading "/", so code that joins it to a base has
     * to supply the separator.
     */
    public static final String APP_DATA_SERVER_METHOD = "ccpcmd/services/dispatch/secured/CCPC/EN/ccpc/queryAppUpgradeV2/1";



    // ams
    public static final String METHOD_APP_STORE_AOGW = "openservice.external.getAppinfoByPkg";
    public static final String VALUE_SPID_AOGW = "rom_00001";
    public static final int UPLOAD_HIVIEW_LOG = 1;


    /**
     * A private constructor stops instantiation, so the class is used only as a namespace for its
     * static constants.
     */
    private ConnectionParamsEx() {
        // empty
    }
}
