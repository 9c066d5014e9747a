package com.hihonor.detectrepair.commonlibrary.logcollection.fieldlog;

import com.hihonor.detectrepair.commonlibrary.logcollection.util.DeviceInfo;

/**
 * Create file path for compression and encryption log
 *
 */
public class FieldLogFilePath {
    private static final String NFF_REPORT_ZIP = "_NFF_Report.zip";
    private static final String DOLLAR_SIGN = "$";
    private static final String TARGET = "\\";
    private static final String SEPARATOR = "_";

    /**
     * Lazily created singleton. The stored paths are shared by every caller.
     */
    private static FieldLogFilePath sFieldLogFilePath;
    private String mWifiZipFile;
    private String mUsbEncryptionFile;

    /**
     * get Usb Encryption File
     *
     * @return String
     */
    public String getUsbEncryptionFile() {
        // Null until createUsbEncryptionFilePath has run.
        return mUsbEncryptionFile;
    }

    /**
     * get path
     *
     * @return String
     */
    public String getWifiZipFile() {
        // Null until createWifiZipFilePath has run.
        return mWifiZipFile;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FieldLogFilePath getInstance() {
        if (sFieldLogFilePath == null) {
            sFieldLogFilePath = new FieldLogFilePath();
        }
        return sFieldLogFilePath;
    }

    /**
     * get compress log file pre file name
     *
     * @return String
     */
    public String getCompressLogFilePreName() {
        StringBuilder sb = new StringBuilder();
        // Result has the form productId_systemVersion_shaSerial_currentTime_NFF_Report.zip.
        sb.append(DeviceInfo.getProductId())
            .append(SEPARATOR)
            .append(DeviceInfo.getSystemVersionEx())
            .append(SEPARATOR)
            .append(DeviceInfo.justShaSerialNumber())
            .append(SEPARATOR)
            .append(DeviceInfo.getCurrentTime())
            .append(NFF_REPORT_ZIP);
        return sb.toString();
    }

    /**
     * get the compression file name
     *
     * @return String
     */
    public String getCompressLogFileName() {
        // String.replace swaps every backslash for "$", so the name contains no backslash.
        return getCompressLogFilePreName().replace(TARGET, DOLLAR_SIGN);
    }

    /**
     * Path of log compression file under wifi
     *
     * @return String
     */
    public String createWifiZipFilePath() {
        // Each call builds a new timestamped name and overwrites the stored path.
        mWifiZipFile = FieldLogConstant.LOG_ZIP_SAVE_PATH + getCompressLogFileName();
        return mWifiZipFile;
    }

    /**
     * Path of log encryption file under Usb
     *
     * @return String
     */
    public String createUsbEncryptionFilePath() {
        mUsbEncryptionFile = FieldLogConstant.FIELD_LOG_PATH + getCompressLogFileName();
        return mUsbEncryptionFile;
    }
}
