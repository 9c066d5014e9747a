package com.hihonor.detectrepair.commonlibrary.logcollection.util;

import android.os.StatFs;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.logcollection.service.LogCollectionService;
import com.hihonor.detectrepair.commonlibrary.utils.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * LogStatusRecorder class for recor the collect error
 */
public class LogStatusRecorder {
    private static final String TAG = "LogStatusRecorder";

    /**
     * Created in the log storage folder and overwritten on each write.
     */
    private static final String STATUS_FILE_NAME = "transfer.status.log";

    /**
     * Created in the log storage folder, with one line appended per call.
     */
    private static final String DETAIL_LOGFILE_NAME = "transfer.detail.log";

    private static final int INIT_LIST_SIZE = 10;

    private static final String STATUS_INFO = "[Status-info]";

    private static final String FILE_SIZE_INFO = "[File-size]";

    private static final String STATUS = "Status=";

    private static final String SIZE = "Size=";

    /**
     * Store other fields/errors
     */
    private static Map<String, String> sStatusMap = new HashMap<>(INIT_LIST_SIZE);

    private static final String WRITING_STATUS_TO = "writing status to ";

    private static final String LOG_FOLDER = "Log folder ";

    private static final String LOG = "Log ";

    private static final String IS_EMPTY = " is empty!";

    private static final String DOESNT_EXIST_OR_CAN_T_READ = " doesnt exist or can't read!";

    private static final long NEGATIVE_ONE = -1;

    private LogStatusRecorder() {
    }

    /**
     * Appends a line to the detail log file
     *
     * @param line variable
     * @return boolean
     */
    public static boolean isUpdatedLogFile(String line) {
        File logFile = null;
        // The path is built by plain concatenation, so the storage path must end with a separator.
        String logFilePath =
                LogCollectionService.getLogStoragePath() + DETAIL_LOGFILE_NAME;
        String canonicalLogFilePath = FileUtil.getCanonicalPath(new File(logFilePath));

        // Check canonicalLogFilePath is not empty
        if (TextUtils.isEmpty(canonicalLogFilePath)) {
            // This is the only false return. When the write itself fails, the method only logs the
            // error and still returns true.
            return false;
        }
        // log file in the log folder
        logFile = FileUtils.makeFiles(canonicalLogFilePath);
        BufferedWriter bufferedWriter = null;
        try {
            // Opens the file in append mode and closes it for every line.
            bufferedWriter = new BufferedWriter(new FileWriter(logFile, true));
            bufferedWriter.append(line);
            bufferedWriter.newLine();
        } catch (IOException e) {
            Log.e(TAG, "[updateLogFile] IOException");
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "[updateLogFile] close IOException");
            }
        }
        return true;
    }

    /**
     * Store common errors during log collection
     *
     * @param status to be updated for error
     */
    public static void updateError(String status) {
        Log.i(TAG, "" + status);
        // The last recorded error wins.
        sStatusMap.put(STATUS_INFO, status);
    }

    /**
     * Write to status file
     *
     * @return boolean for status file update
     */
    public static boolean isWriteToStatusFile() {
        BufferedWriter statusFileWriter = null;
        isUpdatedLogFile(WRITING_STATUS_TO + STATUS_FILE_NAME);
        try {
            String statusFilePath =
                    LogCollectionService.getLogStoragePath() + STATUS_FILE_NAME;
            String canonicalStatusFilePath = new File(statusFilePath).getCanonicalPath();
            // Opened with append set to false, so only the latest status survives. The file
            // content is "[Status-info]", "Status=<code>", a blank line, "[File-size]", then
            // "Size=<bytes>" with no trailing newline.
            statusFileWriter = new BufferedWriter(new FileWriter(canonicalStatusFilePath,
                    false));
            statusFileWriter.write(STATUS_INFO + System.lineSeparator());
            String statusLine = STATUS + getOtherErrors();
            statusFileWriter.write(statusLine + System.lineSeparator());
            statusFileWriter.write(System.lineSeparator() + FILE_SIZE_INFO
                    + System.lineSeparator());
            // Total file size before compression.
            statusLine = SIZE + getFileSize();
            statusFileWriter.write(statusLine);
            statusFileWriter.flush();
        } catch (IOException ex) {
            Log.e(TAG, "IOException");
            return false;
        } finally {
            try {
                if (statusFileWriter != null) {
                    statusFileWriter.close();
                }
            } catch (IOException ex) {
                Log.e(TAG, "Error closing file ");
            }
        }
        // Reached only when the status line was written; a failed open or write returned false.
        return true;
    }

    /**
     * Common errors during log collection
     *
     * @return errorcode
     */
    private static String getOtherErrors() {
        if (sStatusMap.containsKey(STATUS_INFO)) {
            return sStatusMap.get(STATUS_INFO);
        }

        // Falls back to 3000 when no error was recorded. This is the same code used for a space
        // shortage.
        return "3000";
    }

    private static String getFileSize() {
        if (sStatusMap.containsKey(FILE_SIZE_INFO)) {
            return sStatusMap.get(FILE_SIZE_INFO);
        }
        return "0";
    }

    /**
     * ValidateRequestedLogs method
     *
     * @param paths list of string paths
     * @return list of string arrays
     */
    public static String[] validateRequestedLogs(String[] paths) {
        if (paths == null) {
            return new String[0];
        }
        // Sized for the worst case and trimmed below. Valid paths keep their input order: for
        // three paths with the second missing, the result holds the first and third.
        String[] validPaths = new String[paths.length];
        int position = 0;
        for (int index = 0; index < paths.length; index++) {
            // update log status to transfer.detail.log
            File file = new File(paths[index]);
            // Check if file exists and can be read
            if (!(file.exists() && file.canRead())) {
                isUpdatedLogFile(LOG + paths[index] + DOESNT_EXIST_OR_CAN_T_READ);
            } else if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                // Check if directory is empty
                if (listFiles == null || listFiles.length < 1) {
                    isUpdatedLogFile(LOG_FOLDER + paths[index] + IS_EMPTY);
                } else {
                    validPaths[position++] = paths[index];
                }
            } else {
                validPaths[position++] = paths[index];
            }
        }
        String[] retValPaths = new String[position];
        System.arraycopy(validPaths, 0, retValPaths, 0, retValPaths.length);
        return retValPaths;
    }

    /**
     * Available space in the log storage directory
     *
     * @return available bytes
     */
    public static long getAvailableSpaceInBytes() {
        StatFs statFs = null;
        statFs = new StatFs(LogCollectionService.getStorageDirectory());
        // Both factors are cast to long before multiplying, because the int product overflows. For
        // example, 1,000,000 blocks × 4096 = 4,096,000,000, which exceeds 2,147,483,647.
        long total = (long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize();

        return total;
    }

    /**
     * Available space in the given folder
     *
     * @param folderPath to check available space
     * @return available bytes
     */
    public static long getAvailableSpaceInBytes(String folderPath) {
        StatFs statFs = null;
        statFs = new StatFs(folderPath);
        long total = (long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize();

        return total;
    }

    /**
     * Store file size
     *
     * @param fileSize variable
     */
    public static void updateFileSize(long fileSize) {
        Log.i(TAG, "" + fileSize + "B");
        // Stored as decimal text and written as the Size= line of the status file.
        sStatusMap.put(FILE_SIZE_INFO, fileSize + "");
    }
}
