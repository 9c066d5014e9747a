/*
 * Finds the latest recovery-mode update time and factory-reset time on the device and keeps them
 * in two static fields that the static getters read. parseLogService first scans a fixed list of
 * directories for a reset_log file and takes a time from one of its lines. It then lists the same
 * directories and parses each plain recovery log line by line. Each gzip-compressed old log is
 * first inflated into a temporary file and parsed the same way. Constructing an instance zeroes
 * both static times, which is what lets a later parseLogService call scan again.
 */
package com.hihonor.faulttreeengine.parser;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonbase.base.Constants;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;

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
 * 恢复模式文件解析
 */
public class FileParse {
    private static final String TAG = "FileParse";
    /**
     * Built once at class load; every compressed log is inflated into this same file, which is
     * reused and deleted after each parse.
     */
    private static final String FILE_BACKUP = ParametersUtils.getLogFileDir()
            + Constants.SEPARATOR + "recovery_log.txt";
    private static final String RECOVERY_LOG_1 = "recovery_log";
    private static final String RECOVERY_LOG_2 = "recovery.log";
    private static final String RECOVERY_OLDLOG = "recovery_log.old";
    private static final String UPDATE_MAGIC9 = "--update_package";
    private static final String RESET_LOG_NAME = "reset_log";
    private static final String LEFT_BRACKET = "[";
    private static final String RIGHT_BRACKET = "]";
    private static final String RESET_LOG_START = "time:";
    private static final String RESET_LOG_DATE_END = "mode:";
    private static final int NUM_DEFAULT = -1;
    private static final int KB_SIZE = 1024;
    private static final String MODE_READ = "r";
    private static final String CODE_UTF_8 = "utf-8";
    private static final String EMPTY_STRING = "";
    /**
     * Number of characters dropped just before the closing bracket when cutting the timestamp out
     * of a recovery log line.
     */
    private static final int INVALID_BIT = 4;
    /**
     * Searched in this order, and both scans stop at the first directory that yields a time, so
     * earlier entries take priority.
     */
    private static final String[] RECOVERY_PATHS = {
        "/splash2/recovery/", "/splash2/", "/log/", "/log/recovery"
    };

    /**
     * Static, so all instances share one result; only the constructor and the parsers write these
     * fields.
     */
    private static long sUpdateTime = 0;
    private static long sResetTime = 0;

    // recovery log begin,end 和更新,复位标志;
    private static final String CMD_BEGIN = "Command: \"recovery\"";
    private static final String CMD_END = "hihonor recovery stopped!";
    private static final String CMD_BEGIN_MAGIC9 = "Command: \"/sbin/recovery\"";
    private static final String CMD_END_MAGIC9 = "hihonor recovery end";
    private static final String UPDATE = "UPDATE";
    private static final String RESET = "wipe_data";
    private static final String CMD_RESET_END = "wipe_data_factory_menu success";
    private static final String SD_UPDATE = "factory_sd_update";
    /**
     * Set when a line passed to getTime had no bracketed time, so parseRecoveryLog also treats the
     * following line as an end line. It is instance state and is not cleared between files.
     */
    private boolean mIsHadTime = false;

    /**
     * 构造时重置升级和复位时间
     */
    public FileParse() {
        // Zeroing here re-enables the early-return guard in parseLogService.
        sUpdateTime = 0;
        sResetTime = 0;
    }

    /**
     * 获取升级时间
     *
     * @return 升级的时间
     */
    public static long getUpdateTime() {
        return sUpdateTime;
    }

    /**
     * 获取复位时间
     *
     * @return 复位的时间
     */
    public static long getResetTime() {
        return sResetTime;
    }

    /**
     * Expects a line shaped like "time:<stamp> mode:...". The prefix itself is never checked; the
     * first 5 characters are simply skipped. For example, if "mode:" starts at index 25,
     * characters 5 to 24 are cut and trimmed before parsing with yyyyMMddHHmmss.
     */
    private long getResetLogTimeForStr(String line) {
        String date = EMPTY_STRING;
        long returnLongDate;
        if (NullUtil.isNull(line)) {
            return 0;
        }
        try {
            int index = line.indexOf(RESET_LOG_DATE_END);
            // A missing "mode:" gives index -1, and an index of 5 or less leaves no room for a
            // date, so either way the date stays empty.
            if (index <= line.length() && ((index - RESET_LOG_START.length()) > 0)) {
                date = line.substring(RESET_LOG_START.length(), index).trim();
            }
        } catch (IndexOutOfBoundsException ex) {
            Log.e(TAG, "log error");
        }
        Log.i(TAG, "date = " + date);
        returnLongDate = DateUtil.dateStr2Lng(date, "yyyyMMddHHmmss");
        return returnLongDate;
    }

    /**
     * 读取文件
     *
     * @param resetLog 文件路径
     * @return 时间
     */
    private long getResetLogTime(String resetLog) {
        long returnTime = 0;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(resetLog, MODE_READ);
            long fileLength = raf.length();
            if (fileLength <= 0) {
                return returnTime;
            }
            // The scan starts one byte before the end, so a trailing newline at the last byte is
            // never taken as a line start.
            long pos = fileLength - 1;
            String temp;
            String lineSeparator = System.lineSeparator();
            char separator = lineSeparator.charAt(0);
            // Walks backward byte by byte and stops at the first line, counted from the end, that
            // parses to a nonzero time.
            while (pos > 0) {
                pos--;
                raf.seek(pos);
                // 判断是否是换行
                if (raf.readByte() == separator) {
                    // The buffer covers everything from the byte after the separator to the end of
                    // the file. Its first line is the candidate, and any later lines are only
                    // carried along.
                    byte[] bytes1 = new byte[((int) (fileLength - pos))];
                    int tempLong = raf.read(bytes1);
                    temp = getLastLine(tempLong, bytes1);
                    returnTime = getResetLogTimeForStr(temp);
                    if (returnTime != 0) {
                        break;
                    }
                }
            }
            // Reached when no line after a separator gave a time, or when the file is a single
            // byte. The whole file is then read from offset 0 so the first line is tried too.
            if (pos == 0) {
                // 读完后需要自行定位到头部来读取第一行
                raf.seek(0);
                byte[] bytes = new byte[((int) (fileLength - pos))];
                int temp1 = raf.read(bytes);
                temp = getLastLine(temp1, bytes);
                returnTime = getResetLogTimeForStr(temp);
                return returnTime;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "can not find");
        } catch (IOException e) {
            Log.e(TAG, "read io error");
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    Log.e(TAG, "close io error");
                }
            }
        }
        return returnTime;
    }

    /**
     * Decodes the buffer as UTF-8; only a read count of exactly zero gives the empty string.
     */
    private String getLastLine(int tempLong, byte[] bytes) throws UnsupportedEncodingException {
        String temp;
        if (tempLong != 0) {
            temp = new String(bytes, CODE_UTF_8);
        } else {
            temp = EMPTY_STRING;
        }
        return temp;
    }

    /**
     * 解析文件
     */
    public void parseLogService() {
        // Once either time is known, calls repeat nothing until a new instance resets them.
        if (sUpdateTime != 0 || sResetTime != 0) {
            return;
        }

        // 解析reset_log文件
        for (String path : RECOVERY_PATHS) {
            // reset_log is tried in each directory until one gives a nonzero time; a missing file
            // leaves sResetTime unchanged.
            String resetLog = path + File.separator + RESET_LOG_NAME;
            if (Utils.isFileExists(resetLog)) {
                sResetTime = getResetLogTime(resetLog);
            } else {
                Log.e(TAG, "reset log is not find");
            }
            // 文件里面有内容
            if (sResetTime != 0) {
                break;
            }
        }
        for (String filePath : RECOVERY_PATHS) {
            File file = new File(filePath);
            // listFiles returns null when the path does not exist or is not a directory.
            File[] fileSet = file.listFiles();
            if (fileSet != null) {
                getFileContent(fileSet);
            } else {
                Log.i(TAG, "filePath in RECOVERY_PATHS of parseLogService() not exists");
            }
            // Checked after parsing, so the first listed directory is always parsed even when
            // reset_log already supplied a reset time.
            if (sUpdateTime != 0 || sResetTime != 0) {
                break;
            }
        }
    }

    private void getFileContent(File[] fileSet) {
        if (fileSet == null) {
            Log.i(TAG, "file is null");
            return;
        }

        for (File fileNext : fileSet) {
            String fileName = fileNext.getName();
            // Plain logs must match a name exactly, while compressed old logs match by substring,
            // so rotated names that contain recovery_log.old are included.
            if (fileName.equals(RECOVERY_LOG_1) || fileName.equals(RECOVERY_LOG_2)) {
                String strFile = fileNext.getPath();
                parseRecoveryLog(strFile);
            }
            if (fileName.contains(RECOVERY_OLDLOG)) {
                String oldZipDir = fileNext.getParent() + File.separator;
                parseZipContent(oldZipDir, fileName);
            }
        }
    }

    private long getTime(String iLine) {
        String date;
        // Uses the first '[' and the first ']'. For '[' at 0 and ']' at 24, begin is 1 and end is
        // 20, a 19-character slice that fits the 19-character pattern yyyy-MM-dd HH:mm:ss.
        if (iLine.indexOf(LEFT_BRACKET) >= 0 && iLine.indexOf(RIGHT_BRACKET) >= 0) {
            int begin = iLine.indexOf(LEFT_BRACKET) + 1;
            int end = iLine.indexOf(RIGHT_BRACKET) - INVALID_BIT;
            date = end >= begin ? iLine.substring(begin, end) : EMPTY_STRING;
            mIsHadTime = false;
        } else {
            date = EMPTY_STRING;
            // No bracket on this line, so the caller retries the time on the next line.
            mIsHadTime = true;
            Log.e(TAG, "log error");
        }
        return DateUtil.dateStr2Lng(date, "yyyy-MM-dd HH:mm:ss");
    }

    private void parseRecoveryLog(String filename) {
        BufferedReader reader = null;
        InputStreamReader fileInReader = null;
        try {
            // Both readers are closed in finally, even when parsing throws partway.
            fileInReader = new InputStreamReader(new FileInputStream(filename),
                StandardCharsets.UTF_8);
            reader = new BufferedReader(fileInReader);
            parseRecoveryLog(reader);
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        } finally {
            FileUtil.closeStream(reader);
            FileUtil.closeStream(fileInReader);
        }
    }

    private boolean isLineContainsBegin(String iLine) {
        return iLine.contains(CMD_BEGIN) || iLine.contains(CMD_BEGIN_MAGIC9);
    }

    private boolean isLineContainsUpdateKey(String iLine) {
        return iLine.contains(UPDATE) || iLine.contains(UPDATE_MAGIC9)
            || iLine.contains(SD_UPDATE);
    }

    private boolean isLineContainsEnd(String iLine) {
        return iLine.contains(CMD_END) || iLine.contains(CMD_END_MAGIC9)
            || iLine.contains(CMD_RESET_END);
    }

    /**
     * A begin line starts a new sequence: its end must follow it, and a reset begin ends the
     * update sequence before it. Within a sequence every later timed end line can raise the stored
     * time, and only a larger value replaces it. The shared static times hold the maximum found
     * across all files.
     */
    private void parseRecoveryLog(BufferedReader reader) throws IOException {
        String line;
        long timeLong = 0;
        boolean findReset = false;
        boolean findUpdate = false;
        boolean findEnd = false;
        while ((line = reader.readLine()) != null) {
            // 是一个更新或复位的开始
            if (isLineContainsBegin(line)) {
                // An end seen before this begin belongs to the earlier sequence.
                findEnd = false;
                // 是否包含升级的关键字
                if (isLineContainsUpdateKey(line)) {
                    findUpdate = true;
                } else if (line.contains(RESET)) {
                    // 复位记录
                    findUpdate = false;
                    findReset = true;
                } else {
                    Log.i(TAG, "not reset or update log.");
                }
            }

            // 已有复位时间，无需继续解析
            if (findReset && sResetTime != 0) {
                Log.i(TAG, "resetTime: " + sResetTime);
                return;
            }
            // 结束行没有时间串的特殊处理
            if (isLineContainsEnd(line) || mIsHadTime) {
                mIsHadTime = false;
                // timeLong keeps this value until the next end line, so lines after the end within
                // the same sequence compare the same time again.
                timeLong = getTime(line);
                findEnd = true;
            }

            // 记录最新的更新时间
            if (findUpdate && findEnd && sUpdateTime < timeLong) {
                sUpdateTime = timeLong;
            }
            if (findReset && findEnd && sResetTime < timeLong) {
                sResetTime = timeLong;
            }
        }
        Log.i(TAG, "updateTime: " + sUpdateTime + ", resetTime: " + sResetTime);
    }

    private void parseZipContent(String oldZipFileName, String filename) {
        GZIPInputStream gzipIn = null;
        FileInputStream gzipFile = null;
        FileOutputStream out = null;
        try {
            // copy文件内容
            File fileOut = new File(FILE_BACKUP);
            // Opening a FileOutputStream later truncates any contents left by an earlier run, so
            // an existing file is reused as is.
            if (!fileOut.exists()) {
                if (!fileOut.createNewFile()) {
                    Log.e(TAG, "create temp file error");
                    return;
                }
            }
            // The directory path already ends with a separator, so plain concatenation forms the
            // full path.
            gzipFile = new FileInputStream(oldZipFileName + filename);
            gzipIn = new GZIPInputStream(gzipFile);
            out = new FileOutputStream(fileOut);
            byte[] bufCopy = new byte[KB_SIZE];
            // Copies 1024 bytes at a time until read returns -1 at the end of the gzip stream.
            int availableSize = gzipIn.read(bufCopy, 0, bufCopy.length);
            while (availableSize != -1) {
                out.write(bufCopy, 0, availableSize);
                availableSize = gzipIn.read(bufCopy, 0, bufCopy.length);
            }
            // FileOutputStream has no buffer of its own, so the written bytes are already in the
            // file when it is re-read here before out is closed.
            parseRecoveryLog(FILE_BACKUP);
            // Deletion is only attempted after a parse without exception; on an IOException the
            // file stays until the next run overwrites it.
            if (!fileOut.delete()) {
                Log.i(TAG, "delete failure");
            }
        } catch (IOException e) {
            Log.i(TAG, "IOException");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.i(TAG, "close file exception");
                }
            }
            if (gzipIn != null) {
                try {
                    gzipIn.close();
                } catch (IOException e) {
                    Log.i(TAG, "close gzip file exception");
                }
            }
            if (gzipFile != null) {
                try {
                    gzipFile.close();
                } catch (IOException e) {
                    Log.i(TAG, "close file exception");
                }
            }
        }
    }
}
