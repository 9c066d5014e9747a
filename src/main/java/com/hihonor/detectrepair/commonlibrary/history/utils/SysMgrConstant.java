/*
 * Holds shared constant values for the history and system-management code: string keys for maps
 * and database columns, log file names and suffixes, app package names, and integer thresholds and
 * day counts. Nothing here is computed at runtime, and every field is a compile-time constant, so
 * classes compiled against it inline the values and must be rebuilt when one of them changes.
 */
package com.hihonor.detectrepair.commonlibrary.history.utils;

/**
 * Has only static members and a private constructor, so it can neither be instantiated nor
 * subclassed from outside.
 */
public class SysMgrConstant {

    /**
     * 应用包名字段
     */
    public static final String KEY_PKG_NAME = "appName";

    /**
     * The constant 7: 显示7天
     */
    public static final int SHOW_DAY = 7;

    /**
     * 休眠时间：TOTAL_POWER_SAVING
     */
    public static final String KEY_TOTAL_POWER_SAVING = "TOTAL_POWER_SAVING";

    /**
     * 耗电统计：充电时间：CHARGETIME
     */
    public static final String KEY_CHARGE_TIME = "CHARGETIME";

    /**
     * 耗电统计：息屏时间：DISCHARGE_SCR_OFF_TIME
     */
    public static final String KEY_DISCHARGE_SCR_OFF_TIME = "DISCHARGE_SCR_OFF_TIME";

    /**
     * 亮屏耗电：DISCHARGE_SCR_ON_TIME
     */
    public static final String KEY_DISCHARGE_SCR_ON_TIME = "DISCHARGE_SCR_ON_TIME";

    /**
     * 待机耗电：DISCHARGETIME
     */
    public static final String KEY_DISCHARGE_TIME = "DISCHARGETIME";

    /**
     * 电池电流：current
     */
    public static final String KEY_CURRENT = "current";

    /**
     * 电量总掉电：TOTALBATDROP
     */
    public static final String KEY_TOTAL_BAT_DROP = "TOTALBATDROP";

    /**
     * Bare file names with no directory part; callers must join them to a folder before opening
     * them.
     */
    public static final String STABI_LOG_FILE_5 = "Stability_log_magic5.txt";
    public static final String STABI_LOG_FILE_8 = "Stability_log_magic8.txt";
    /**
     * An absolute path, while HW_CAMERA_SERVER on the next line is a bare name, so code matching
     * either one against a file or process must use the form that fits.
     */
    public static final String HW_CAMERA_MAGIC8 = "/vendor/bin/CameraDaemon";
    public static final String HW_CAMERA_SERVER = "HwCamCfgSvr";

    /**
     * Suffixes are stored without the leading dot, so a dot must be added when building a name,
     * e.g. "report" + "." + SUFFIX_ZIP gives "report.zip".
     */
    public static final String SUFFIX_ZIP = "zip";

    public static final String SUFFIX_GZ = "gz";

    public static final String SUFFIX_TXT = "txt";

    public static final String SUFFIX_LOST = "lost";

    /**
     * Private so that no instance is ever created; all members are reached statically.
     */
    private SysMgrConstant() {
    }

    /**
     * The constant STATE_1
     */
    public static final int STATE_1 = 1;

    /**
     * The constant STATE_19
     */
    public static final int STATE_19 = 19;

    /**
     * The constant STATE_110
     */
    public static final int STATE_110 = 110;

    /**
     * The constant STATE_120
     */
    public static final int STATE_120 = 120;

    /**
     * The constant STATE_13
     */
    public static final int STATE_13 = 13;

    /**
     * The constant STATE_14
     */
    public static final int STATE_14 = 14;
    /**
     * 轻度使用阈值
     */
    public static final int LIGHT_USER = 55;

    /**
     * 重度使用
     */
    public static final int SERIOUS_USER = 95;

    /**
     * The constant POWER
     */
    public static final int POWER = 3;

    /**
     * The constant MONITOR_POWER_THERMAL_DAYS
     */
    public static final int MONITOR_POWER_THERMAL_DAYS = 7;

    /**
     * 事件id字段
     */
    public static final String EVENT_ID = "Eventid";

    /**
     * 时间字段
     */
    public static final String HAPPEN_TIME = "HappenTime";

    /**
     * Stabilization. key标志
     */
    public static final String STABILIZATION = "Stabilization";

    /**
     * The constant EVENT_INFO_LOG
     */
    public static final String EVENT_INFO_LOG = "eventinfo.log";

    /**
     * The constant CASE_TEMP_LIMIT
     */
    public static final int CASE_TEMP_LIMIT = 45;

    /**
     * The constant CASE_TEMP_LIMIT_LOW
     */
    public static final int CASE_TEMP_LIMIT_LOW = 40;

    /**
     * the battery temperature threshold(case temperature) for alarm.
     */
    public static final int CASE_TEMP_ALARM_LIMIT = 35;

    /**
     * 温度面板对外提供的温度建议
     */
    public static final String TEMP_KEY_ADV = "tempAdvice";

    /**
     * 温度面板对外提供的故障描述
     */
    public static final String TEMP_KEY_FAULT_DES = "tempDes";

    /**
     * PERCENTAGE_NXTLCD_STANDARD
     */
    public static final int PERCENTAGE_NXTLCD_STANDARD = 4900;

    /**
     * 统计信息入库
     */
    public static final String COLUMN_EVENT_ID = "event_id";

    /**
     * 最后发生时间
     */
    public static final String COLUMN_LAST_OCCURRENCE_TIME = "last_occurrence_time";

    /**
     * 事件发生次数
     */
    public static final String COLUMN_OCCURED_TIMES = "occured_times";

    /**
     * 上报次数
     */
    public static final String COLUMN_REPORTED_TIMES = "reported_times";

    /**
     * 扩展字段
     */
    public static final String COLUMN_EXTRA = "extra";
    /**
     * The constant QQ_PACKAGE_NAME.
     */
    public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

    /**
     * The constant MM_PACKAGE_NAME.
     */
    public static final String MM_PACKAGE_NAME = "com.tencent.mm";
}
