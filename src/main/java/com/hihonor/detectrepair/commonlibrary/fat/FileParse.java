package com.hihonor.detectrepair.commonlibrary.fat;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Class: For reset log
 *
 */
public class FileParse {
    private static final String TAG = "FileParse";

    private static final String CMD_BEGIN = "Command: \"recovery\"";

    private static final String CMD_END = "hihonor recovery stopped!";

    private static final String CMD_BEGIN_MAGIC9 = "Command: \"/sbin/recovery\"";

    private static final String CMD_END_MAGIC9 = "hihonor recovery end";

    /**
     * systemupdate
     */
    private static final String UPDATE = "UPDATE";

    /**
     * systemupdate
     */
    private static final String UPDATE_MAGIC9 = "--update_package";

    /**
     * factory reset
     */
    private static final String RESET = "wipe_data";

    /**
     * sd card update
     */
    private static final String SD_UPDATE = "factory_sd_update";

    /**
     * end
     */
    private static final String CMD_RESET_END = "wipe_data_factory_menu success";

    /**
     * reset log name
     */
    private static final String RESET_LOG_NAME = "reset_log";

    private static final String RESET_LOG_START = "time:";

    private static final String RESET_LOG_DATE_END = "mode:";

    /**
     * recovery_log in device0
     */
    private static final String RECOVERY_LOG_ONE = "recovery_log";

    /**
     * recovery.log in device0
     */
    private static final String RECOVERY_LOG_TOW = "recovery.log";

    /**
     * recovery_log.old in device0
     */
    private static final String RECOVERY_OLDLOG = "recovery_log.old";

    /**
     * temp file for the unzipped old recovery log
     */
    private static final String FILE_BACKUP = ParametersUtils.getLogFileDir() + Constants.SEPARATOR + "recovery_log.txt";

    /**
     * file path in device0
     */
    private static final String[] RECOVERY_PATHS = {"/splash2/recovery/",
            "/splash2/", "/log/", "/log/recovery"};

    private static final String LEFT_BRACKET = "[";

    private static final String RIGHT_BRACKET = "]";

    private static final String EMPTY_STRING = "";

    private static final String CODE_UTF_8 = "utf-8";

    /**
     * Constant value .
     */
    private static final int KB_SIZE = 1024;

    /**
     * Invalid bit.
     */
    private static final int INVALID_BIT = 4;

    /**
     * Default value .
     */
    private static final int NUM_DEFAULT = -1;

    private static final String MODE_READ = "r";

    private static long sUpdateTime;

    private static long sResetTime;

    private boolean mIsHadTime = false;

    /**
     * Instantiates a new File parse and clears the collected times.
     */
    public FileParse() {
        // Both times are static, so creating any new instance clears them and lets parseLogService
        // collect them again.
        sUpdateTime = 0L;
        sResetTime = 0L;
    }

    /**
     * System upgrade time.
     *
     * @return the update time
     */
    public static long getUpdateTime() {
        return sUpdateTime;
    }

    /**
     * Reset log time.
     *
     * @return the reset time
     */
    public static long getResetTime() {
        return sResetTime;
    }

    /**
     * Convert the time format of the log file to a long type number.
     *
     * @param resetLogTime: reset log time
     * @return the time as long number
     */
    private long getResetLogTimeForStr(String resetLogTime) {
        if (NullUtil.isNull(resetLogTime)) {
            return 0L;
        }
        String time = EMPTY_STRING;
        try {
            int index = resetLogTime.indexOf(RESET_LOG_DATE_END);
            // Takes the text between the length of the "time:" prefix and "mode:", then parses it
            // as yyyyMMddHHmmss. If "mode:" is missing (index -1) or sits at the start, time stays
            // empty.
            if (index <= resetLogTime.length() && index - RESET_LOG_START.length() > 0) {
                time = resetLogTime.substring(RESET_LOG_START.length(), index)
                        .trim();
            }
        } catch (IndexOutOfBoundsException ioe) { // if string index out of bounds ,do return time(0)
            Log.e(TAG, "log error");
        }
        return DateUtil.dateStr2Lng(time, "yyyyMMddHHmmss");
    }

    /**
     * To obtain log file reset_log time for setup wizard.
     *
     * @param filePath: Reset the log file path
     * @return the reset time
     */
    private long getResetLogTime(String filePath) {
        RandomAccessFile ras = null;
        long returnResetTime = 0L;
        try {
            ras = new RandomAccessFile(filePath, MODE_READ);
            long fileLength = ras.length();
            if (fileLength <= 0) {
                return returnResetTime; // should return time(0) when fileLength is invalid
            }

            // Starting the scan at length - 1 and decrementing before the first read skips the
            // final byte, usually a trailing separator. Only the first character of the line
            // separator is matched.
            long pos = fileLength - 1;
            char lineSeparator = System.lineSeparator().charAt(0); // get line separator
            while (pos > 0) {
                pos--;
                ras.seek(pos);
                if (ras.readByte() != lineSeparator) {
                    continue;
                }

                // find the last line, and get the pos when last line reached
                byte[] bytes = new byte[(int) (fileLength - pos)];
                int readCnt = ras.read(bytes);
                String str = getLastLine(readCnt, bytes);
                returnResetTime = getResetLogTimeForStr(str);
                if (returnResetTime != 0L) {
                    break;
                }
            }

            // read the first line if get none line separator item
            if (pos == 0) {
                ras.seek(0);
                byte[] bytes = new byte[(int) (fileLength - pos)];
                int readCnt = ras.read(bytes);
                returnResetTime = getResetLogTimeForStr(getLastLine(readCnt, bytes));
            }
        } catch (FileNotFoundException file) { // if file is not found ,do return time(0);
            Log.e(TAG, "can not find");
        } catch (IOException ioe) {
            Log.e(TAG, "read io error");
        } finally {
            try {
                if (ras != null) {
                    ras.close();
                }
            } catch (IOException lineError) {
                Log.e(TAG, "close io error");
            }
        }
        return returnResetTime;
    }

    private String getLastLine(int readCnt, byte[] bytes)
            throws UnsupportedEncodingException {
        String str = EMPTY_STRING;
        // A read count of zero gives an empty string, which getResetLogTimeForStr turns into 0.
        if (readCnt != 0) {
            str = new String(bytes, CODE_UTF_8);
        }
        return str;
    }

    /**
     * The information output by the parsing logs for FAT service.
     */
    public void parseLogService() {
        // A nonzero value in either time means an earlier call already collected it.
        if (sUpdateTime != 0L || sResetTime != 0L) {
            return; // 如果不为0， 说明已经成功收集到日志时间，不需要再次收集
        }

        // Look for reset_log in each path and read its time.
        for (String path : RECOVERY_PATHS) {
            String resetLogLpath = path + File.separator + RESET_LOG_NAME;
            if (Utils.isFileExists(resetLogLpath)) {
                sResetTime = getResetLogTime(resetLogLpath);
            } else {
                Log.e(TAG, "reset log is not find");
            }
            // The first path whose reset_log gives a nonzero time wins, and later paths are not
            // checked.
            if (sResetTime != 0L) {
                break;
            }
        }
        for (String filePath : RECOVERY_PATHS) {
            File[] files = new File(filePath).listFiles();
            if (files != null) {
                getFileContent(files);
            } else {
                Log.i(TAG, "filePath in RECOVERY_PATHS of parseLogService() not exists");
            }
            // If reset_log already supplied a time, only the recovery logs in the first path are
            // scanned.
            if ((sUpdateTime != 0L) || (sResetTime != 0L)) {
                break;
            }
        }
    }

    /**
     * Get the log file content in the object.
     *
     * @param files: File object
     */
    private void getFileContent(File[] files) {
        if (files == null) {
            Log.e(TAG, "file is null");
            return;
        }

        for (File file : files) {
            // takes out all content through the line of recovery.log
            // recovery_log and recovery.log
            String content = file.getName();
            // Current logs must match a name exactly, while the old log only has to contain its
            // name.
            if (content.equals(RECOVERY_LOG_ONE) || content.equals(RECOVERY_LOG_TOW)) {
                parseRecoveryLog(file.getPath());
            }
            if (content.contains(RECOVERY_OLDLOG)) {
                parseZipContent(file.getParent() + File.separator, content);
            }
        }
    }

    /**
     * Analysis reset, upgrade the time span of.
     *
     * @param str: Records the span of the log
     * @return long number: reset or update time
     */
    private long getTime(String str) {
        String time = "";

        if (str.indexOf(LEFT_BRACKET) >= 0 && str.indexOf(RIGHT_BRACKET) >= 0) {
            if (str.indexOf(RIGHT_BRACKET) - INVALID_BIT > str.indexOf(LEFT_BRACKET)) {
                time = str.substring(str.indexOf(LEFT_BRACKET) + 1, str.indexOf(RIGHT_BRACKET) - INVALID_BIT); //removes  "[]" and minus 0.xxxxx accuracy
            }
            mIsHadTime = false;
        } else {
            // A line with no bracketed time sets the flag, so parseRecoveryLog takes its time from
            // the following line instead.
            mIsHadTime = true;
            Log.e(TAG, "log error");
        }
        return DateUtil.dateStr2Lng(time, "yyyy-MM-dd HH:mm:ss");
    }

    private boolean isLineContainsBegin(String line) {
        return line.contains(CMD_BEGIN) || line.contains(CMD_BEGIN_MAGIC9);
    }

    private boolean isLineContainsUpdateKey(String line) {
        return line.contains(UPDATE) || line.contains(UPDATE_MAGIC9) || line.contains(SD_UPDATE);
    }

    private boolean isLineContainsEnd(String line) {
        return line.contains(CMD_END) || line.contains(CMD_END_MAGIC9) || line.contains(CMD_RESET_END);
    }

    /**
     * Analysis of the time line of a single log.
     *
     * @param filePath: The recovery.log file path
     */
    private void parseRecoveryLog(String filePath) {
        BufferedReader reader = null;
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(new FileInputStream(filePath),
                    StandardCharsets.UTF_8);
            reader = new BufferedReader(isr);
            parseRecoveryLog(reader);
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        } finally {
            FileUtil.closeStream(reader);
            FileUtil.closeStream(isr);
        }
    }

    private void parseRecoveryLog(BufferedReader reader) throws IOException {
        String timeLine;
        boolean needAnalysisUpdate = false;
        boolean needAnalysisReset = false;
        boolean needReadTime = false;
        long timeSpan = 0L;

        while ((timeLine = reader.readLine()) != null) {
            if (isLineContainsBegin(timeLine)) {
                // An end seen before this begin belongs to the earlier session.
                needReadTime = false;
                // A begin line that has both an update key and wipe_data is treated as an update.
                if (isLineContainsUpdateKey(timeLine)) {
                    needAnalysisUpdate = true;
                } else if (timeLine.contains(RESET)) {
                    needAnalysisUpdate = false;
                    needAnalysisReset = true;
                } else {
                    Log.i(TAG, "not reset or update log.");
                }
            }

            // Once a reset session has started and a reset time is already known, for example from
            // reset_log, the rest of the file is skipped.
            if (needAnalysisReset && sResetTime != 0L) {
                Log.i(TAG, "resetTime: " + sResetTime);
                return;
            }

            // Within a session every later end line can also give a time. Only a time larger than
            // the current one replaces it, so the latest time is kept.
            if (isLineContainsEnd(timeLine) || mIsHadTime) {
                mIsHadTime = false;
                timeSpan = getTime(timeLine);
                needReadTime = true;
            }

            if (needAnalysisUpdate && needReadTime && sUpdateTime < timeSpan) {
                sUpdateTime = timeSpan;
            }

            if (needAnalysisReset && needReadTime && sResetTime < timeSpan) {
                sResetTime = timeSpan;
            }
        }
        Log.i(TAG, "updateTime: " + sUpdateTime + ", resetTime: " + sResetTime);
    }

    /**
     * unzip the recovery_log.old.
     *
     * @param oldLogPath: path prefix of the old recovery log
     * @param oldLogName: old recovery log file name
     */
    private void parseZipContent(String oldLogPath, String oldLogName) {
        FileInputStream fis = null;
        GZIPInputStream gzipin = null;
        FileOutputStream fos = null;
        try {
            // The old log is gzip-compressed, so it is expanded into this fixed temp file and then
            // parsed as plain text. Any existing file at that path is overwritten.
            File file = new File(FILE_BACKUP);
            if (!file.exists() && !file.createNewFile()) {
                Log.e(TAG, "create temp file error");
                return;
            }

            fis = new FileInputStream(oldLogPath + oldLogName);
            gzipin = new GZIPInputStream(fis);
            fos = new FileOutputStream(file);
            byte[] buf = new byte[KB_SIZE];

            int len;
            while ((len = gzipin.read(buf, 0, buf.length)) != -1) {
                fos.write(buf, 0, len);
            }

            parseRecoveryLog(FILE_BACKUP);

            // The temp file is deleted only after a successful decompress and parse.
            if (!file.delete()) {
                Log.e(TAG, "delete failure");
            }
        } catch (IOException ex) {
            Log.e(TAG, "IOException");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException close) {
                    Log.e(TAG, "close file exception");
                }
            }
            if (gzipin != null) {
                try {
                    gzipin.close();
                } catch (IOException close) {
                    Log.e(TAG, "close gzip file exception");
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException close) {
                    Log.e(TAG, "close file exception");
                }
            }
        }
    }
}
