/*
 * Builds fixed names and paths for field-log output: report and log file names, the directories
 * holding them, and the locations where zips are saved. Several paths are computed once, when the
 * class is first initialized, from ParametersUtils and DeviceInfo, so later changes in those
 * sources do not reach these fields.
 */
package com.hihonor.detectrepair.commonlibrary.logcollection.fieldlog;

import com.hihonor.detectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.commonlibrary.utils.TestParameters;

import java.io.File;

public class FieldLogConstant {
    public static final String DETECT_REPORT_FILENAME = "ddt_test_result.xml";
    public static final String FIELD_LOG_FILENAME = "ddt_test_log.txt";
    public static final String WIFI_DETECT_REPORT_FILENAME = "diagnosis_detect_result.xml";

    /**
     * The report path comes from ParametersUtils while FIELD_LOG_PATH uses TestParameters, so the
     * report and the field log can sit in different directories.
     */
    public static final String DETECT_REPORT_PATH =
        ParametersUtils.getLogFileDir() + Constants.SEPARATOR;
    public static final String FIELD_LOG_PATH = TestParameters.LOG_FILE_DIR + Constants.SEPARATOR;

    public static final String FIELD_LOG_FILE = FIELD_LOG_PATH + FIELD_LOG_FILENAME;
    public static final String DETECT_REPORT_FILE = DETECT_REPORT_PATH + DETECT_REPORT_FILENAME;
    public static final String TEMP_FORDER_PATH = FIELD_LOG_PATH +
        "apk_log_report" + File.separator;

    public static final String WIFI_DETECT_REPORT_FILE =
        FIELD_LOG_PATH + WIFI_DETECT_REPORT_FILENAME;
    /**
     * Absolute paths built with File.separator and ending in it, so a file name can be appended
     * directly.
     */
    public static final String LOG_ZIP_SAVE_PATH =
        File.separator + "data" + File.separator + "log" + File.separator + "remote_debug" +
            File.separator + "detectrepair" + File.separator;
    public static final String WIFI_TEMP_FOLDER_PATH =
        File.separator + "data" + File.separator + "log" + File.separator + "detectrepair" +
            File.separator;
    // usb增加加密文件预名称
    public static final String USB_COMPRESS_TEMP_FILENAME = DeviceInfo.getCurrentTime() +
        "_Usb_Compress_Temp.zip";
    /**
     * The time part of this name is taken once at class initialization, so every use in the same
     * process shares one temp file name.
     */
    public static final String USB_COMPRESS_FILE = FIELD_LOG_PATH + USB_COMPRESS_TEMP_FILENAME;

    private FieldLogConstant() {
    }
}
