/*
 * Constants for log collection: fixed device paths, archive and log file names, upload status
 * codes and ordered lists of log locations to gather. Some entries are joined with File.separator
 * and others are literal strings, so separators differ between entries. The last entries of
 * LST_LOGSERVICE_PRIORITY call ParametersUtils.getLogFileDir when the class is initialized.
 */
package com.hihonor.detectrepair.commonlibrary.logcollection.util;

import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;

import java.io.File;

/**
 * 基线相关参数
 */
public class LogCollectionParamEX {
    /**
     * Resolves to "/data/anrtraces.txt.bugreport" where File.separator is "/".
     */
    public static final String BUG_REPORT_PATH =
        File.separator + "data" + File.separator + "anrtraces.txt.bugreport";

    // max_size = 1024*1024*32
    public static final long VALIDSPACE = 33554432L;

    /**
     * The value carries no unit in this class; readers must check how it is consumed before
     * changing it.
     */
    public static final long TOTAL_TIME = 50000L;

    // remote diagonsis directory
    public static final String REMOTE_DIAGONSIS_DIR = File.separator + "data" + File.separator + "log" + File.separator +
        "remote_debug" + File.separator + "detectrepair";

    /**
     * The spelling "diagonsis" is part of the value, so matching code must use this exact string.
     */
    public static final String REMOTE_DIAGNOSIS_EXTRA = "remote_diagonsis";

    public static final String KEY_EXTRA = "extra";

    /**
     * A relative folder name with a trailing slash, so a file name can be appended directly.
     */
    public static final String MLOGFOLDERPATH = "logs/";

    public static final String DETAIL_LOGFILE_NAME = "transfer.detail.log";

    public static final String DDT_COMPRESS_FILE = "logs.zip";

    public static final String MDEFILE = "enLogs.zip";

    /**
     * Status codes are strings, so they must be compared with equals rather than as numbers.
     */
    public static final String LOGLIST_UPLOAD_SUCCESS = "2000";

    public static final String LOGLIST_UPLOAD_ERROR = "3000";

    public static final String LOGSLIST_NA = "1000";

    /**
     * Has both a leading and a trailing slash and no "/data" prefix, unlike REMOTE_DIAGONSIS_DIR.
     */
    public static final String LOGSERVICE_ALL = "/log/LogService/";

    // 数据库日志路径
    public static final String[] LST_CONTENTS = {"/log/Database/", "/log/chr/Database/", "/splash2/log/Database/"};

    // logService日志路径
    // have splash2 partition logs
    public static final String[] LST_LOGSERVICE_PRIORITY =
        {"/log/dmd_log/", "/log/jank/", "/data/log/jank/", "/log/power/", "/log/dcrt/", "/log/boot_fail/",
            "/log/charge_monitor/", "/log/reset_stats", "/log/history_log/reset_stats", "/data/other_logs/history.log",
            "/data/system/dropbox", "/log/recovery/recovery_log", "/log/chr/",
            // nc_chr日志
            "/log/nc_chr/", "/data/misc/gps/gps_statistic.txt", "/data/misc/wifi/wifi_statistic.txt",
            "/data/log/temperature/", "/data/hwzd_logs/dmd_log",
            // logs in /splash2
            "/splash2/log/jank/", "/splash2/log/power/", "/splash2/log/LogService/2", "/splash2/log/LogService/3",
            "/splash2/log/LogService/11", "/splash2/log/LogService/8", "/splash2/log/LogService/1",
            "/splash2/log/LogService/16", "/splash2/log/LogService/9", "/splash2/log/LogService/14",
            "/splash2/log/LogService/15", "/log/gps", "/splash2/log/fingerprint/fp_stats_all", // 指纹受损率
            "/splash2/fingerprint/fp_stats_all", // 指纹受损率
            "/data/log/fingerprint/fp_stats_all", // 指纹受损率
            // 可信执行文件夹
            "/data/other_logs/running_trace/teeos_logs/teeOS_log-1",
            "/data/sec_storage_data/log/LOG@A32B3D00CB5711E39C1A0800200C9A66-0",
            "/data/sec_storage_data/log/LOG@FD1BBFB29A624B278FDBA503529076AF-0",
            "/data/log/zerohung",
            ParametersUtils.getLogFileDir() + Constants.SEPARATOR + "Stability_log_magic5.txt",
            ParametersUtils.getLogFileDir() + Constants.SEPARATOR + "Stability_log_magic8.txt",
            ParametersUtils.getLogFileDir() + Constants.SEPARATOR + "tp_range_content.txt",
            ParametersUtils.getLogFileDir() + Constants.SEPARATOR + "tp_range_raw_data.txt"};

    // Mtk平台 logData底座收集日志路径
    public static final String[] LST_LOGDATA_PRIORITY_MTK =
        {"/data/log/dbox/dbfile/", "/data/log/dbox/srecorder/", "/data/log/LogService/1/",
            "data/data/com.android.phone/protocol_logs/", "/data/system/dropbox/"};

    // tp_data mmitest 目录
    public static final String[] LST_TP_DATAS =
        {"/data/log/tp_data/mmitest", "/data/android_logs/tp_data/mmitest", "/data/log/android_logs/tp_data/mmitest"};

}
