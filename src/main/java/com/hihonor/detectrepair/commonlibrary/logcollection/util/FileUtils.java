/*
 * Static helpers for log collection. They resolve the external storage root and store it in
 * LogCollectionService, clear and recreate temporary directories, and copy files and directories.
 * They also open up permissions only under the Wi-Fi temp folder and ask the system log agent
 * service to capture or upload log zips. The capture helpers build an explicit Intent and start it
 * only when Utils.hasSystemServices accepts it. They then poll the file system for the requested
 * zip path with Thread.sleep, so they block the calling thread for up to about 70 seconds or half
 * a second.
 */
package com.hihonor.detectrepair.commonlibrary.logcollection.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.logcollection.fieldlog.FieldLogConstant;
import com.hihonor.detectrepair.commonlibrary.logcollection.fieldlog.FieldLogFilePath;
import com.hihonor.detectrepair.commonlibrary.logcollection.service.LogCollectionService;
import com.hihonor.detectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.utils.RefStartServiceUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Subtracted from a length to reach the last index (length - 1) or, applied twice, the
     * second-to-last index.
     */
    private static final int STRING_END_SUB_VALUE = 1;

    /**
     * Start index used when trimming the last character from the Wi-Fi temp folder path.
     */
    private static final int STRING_START_POSITION = 0;

    private static final String FILE_SEPARATOR = "/";

    private static final String STRING_EMPTY = "";

    private static final String SEPARATOR = "_";

    // 每次休眠时间 单位毫秒
    private static final int THREAD_SLEEP_TIME = 50;

    // 单次超时休眠时间
    private static final long THREAD_SLEEP_ONE_THOUSAND = 1000L;

    // 日志压缩循环次数
    private static final int LOG_ZIP_CYCLE_NUMBER = 70;

    // 循环次数
    private static final int WAIT_TIMES = 10;

    // FileUtil 默认字符编码
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * 拷贝文件中定义的最大buf大小
     */
    private static final int MAX_FILE_BUFF_LEN = 1024;

    /**
     * determine storage path
     */
    public static void setStoragePath() {
        // Only a mounted external storage updates the directory; otherwise LogCollectionService
        // keeps whatever value it already had.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                Log.d(TAG, "API LEVEl MORE");
                try {
                    // getCurrentUser is static, so invoke ignores the receiver argument and
                    // passing the Method object itself does no harm.
                    Method mUserId = Class.forName("android.app.ActivityManager").getDeclaredMethod("getCurrentUser");
                    int currentUserId = (Integer) mUserId.invoke(mUserId);
                    // UserEnvironment is built for the current user id so that the external
                    // storage path belongs to that user rather than to the calling process.
                    Class userEnvironment = Class.forName("android.os.Environment$UserEnvironment");
                    Constructor constructor = userEnvironment.getConstructor(int.class);
                    Object instance = constructor.newInstance(new Object[]{currentUserId});
                    Method getExternalStorage = instance.getClass().getMethod("getExternalStorageDirectory");
                    Object pathObj = getExternalStorage.invoke(instance);
                    LogCollectionService.setStorageDirectory(String.valueOf(pathObj));
                    Log.d(TAG, "sStorageDirectory UserEnvironemt" + pathObj);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "ExceptionOccured");
                } catch (InstantiationException e) {
                    Log.e(TAG, "InstantiationException");
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "InvocationTargetException");
                } catch (NoSuchMethodException e) {
                    Log.e(TAG, "NoSuchMethodException");
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "ClassNotFoundException");
                }
            } else {
                Log.d(TAG, "API LEVEl LESS");
                // On older API levels the shared external storage directory is used directly.
                LogCollectionService.setStorageDirectory(String.valueOf(Environment.getExternalStorageDirectory()));
                Log.d(TAG, "sStorageDirectory Environment" + Environment.getExternalStorageDirectory());
            }
        }
    }

    /**
     * Delete the temporary log directories and recreate the root directories
     *
     * @param tempRootPath temporary root path
     * @param tempLogPath  temporary log path
     * @param newCopyFile  name appended to the temporary root path
     * @param logRootPath  log root path
     */
    public static void makedirs(String tempRootPath, String tempLogPath, String newCopyFile, String logRootPath) {
        // Only the two temporary paths are checked; a null logRootPath is tolerated because
        // isMakeDir returns false for null.
        if (tempRootPath == null || tempLogPath == null) {
            Log.w(TAG, "makeDirs input is null");
            return;
        }
        // All three temporary locations are removed before the roots are recreated, so the new
        // temp root starts empty.
        deleteDirOrFile(new File(tempRootPath));
        deleteDirOrFile(new File(tempLogPath));
        // newCopyFile is appended with no separator, so the caller must include any leading slash
        // in it.
        deleteDirOrFile(new File(tempRootPath + newCopyFile));
        isMakeDir(tempRootPath);
        isMakeDir(logRootPath);
    }

    /**
     * judge path is exists, if not ,then make new dir
     *
     * @param saveDir directory path
     * @return whether the directory was created
     */
    public static boolean isMakeDir(String saveDir) {
        if (saveDir == null) {
            return false;
        }
        // Returns true only when this call created the directory, so false for an already existing
        // directory does not mean the path is missing.
        boolean result = false;
        File saveFile = new File(saveDir);
        if (!saveFile.exists()) {
            result = saveFile.mkdirs();
            Log.d(TAG, "log  mkdir succeed : " + result);
        }
        return result;
    }

    /**
     * make new files
     *
     * @param filePath file path
     * @return file file
     */
    public static File makeFiles(@NonNull String filePath) {
        File file = new File(filePath);
        try {
            // The result of createNewFile is ignored and the File is returned even if creation
            // failed, so callers must check exists themselves.
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            Log.e(TAG, "basic io exception in updateLogFile");
        }
        return file;
    }

    /**
     * delete file directory
     *
     * @param srcDirFile file or directory to delete
     */
    public static void deleteDirOrFile(File srcDirFile) {
        if (srcDirFile == null) {
            Log.w(TAG, "deleteDirOrFile input is null");
            return;
        }
        // Regular files and paths that do not exist go straight to delete, and its result is
        // ignored.
        if (!srcDirFile.isDirectory()) {
            srcDirFile.delete();
            return;
        }
        // listFiles returns null on an I/O error; the directory delete below then fails if it
        // still has children.
        File[] logList = srcDirFile.listFiles();
        if (logList != null) {
            for (File logFile : logList) {
                deleteDirOrFile(logFile);
            }
        }
        // The directory is deleted last because File.delete only removes an empty directory.
        Log.d(TAG, "delete succeed : " + srcDirFile.delete());
    }

    /**
     * get destination file name
     *
     * @param dirName path
     * @return name of the last directory followed by a separator
     */
    public static String getDestName(String dirName) {
        if (dirName == null) {
            return null;
        }
        // Example: "/data/log/abc", when not a regular file, splits to ["", "data", "log", "abc"]
        // and gives "abc/". A file "/data/log/a.txt" gives "log/". split drops trailing empty
        // strings, so "/data/log/" also gives "log/".
        String[] spLists = dirName.split(FILE_SEPARATOR);
        File destFile = new File(dirName);
        // A path that does not exist is not a file, so it is handled like a directory.
        if (!destFile.isFile()) {
            return spLists[spLists.length - STRING_END_SUB_VALUE] + FILE_SEPARATOR;
        } else if (spLists.length >= 2) {
            return spLists[spLists.length - STRING_END_SUB_VALUE - STRING_END_SUB_VALUE] + FILE_SEPARATOR;
        }
        return null;
    }

    /**
     * 文件赋最高权限
     *
     * @param filePath file path
     */
    public static void maximizeFileAccessPermission(String filePath) {
        // The prefix check runs on the canonical path, so relative segments and links are resolved
        // before comparison.
        String path = FileUtil.getCanonicalPath(new File(filePath));
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The last character of WIFI_TEMP_FOLDER_PATH is cut off, so the folder path without that
        // character also passes the check.
        String tmpPath = FieldLogConstant.WIFI_TEMP_FOLDER_PATH.substring(STRING_START_POSITION,
            FieldLogConstant.WIFI_TEMP_FOLDER_PATH.length() - STRING_END_SUB_VALUE);
        if (!path.startsWith(tmpPath)) {
            Log.e(TAG, "give permission error");
            return;
        }
        File filePathObj = new File(path);
        if (!filePathObj.exists()) {
            Log.e(TAG, "file not exist");
            return;
        }
        // Children are handled first, each one canonicalized and re-checked against the prefix by
        // the recursive call, and then the parent's bits are set.
        File[] filePathArray = filePathObj.listFiles();
        if (filePathObj.isDirectory() && !NullUtil.isNull(filePathArray)) {
            for (File file : filePathArray) {
                maximizeFileAccessPermission(FileUtil.getCanonicalPath(file));
            }
        }
        // Passing false as ownerOnly applies read, write and execute to all users, not only the
        // owner.
        filePathObj.setWritable(true, false);
        filePathObj.setReadable(true, false);
        filePathObj.setExecutable(true, false);
    }

    /**
     * copy File
     *
     * @param createFile source file
     * @param resultPath target directory
     */
    public static void copyFile(@NonNull File createFile, @NonNull String resultPath) {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(createFile);
            // The target is resultPath + "/" + the source name, so resultPath must be an existing
            // directory; an existing target file is overwritten.
            output = new FileOutputStream(resultPath + FILE_SEPARATOR + createFile.getName().toString());

            // Copies in 5 KB chunks (1024 * 5 bytes).
            byte[] bufferData = new byte[MAX_FILE_BUFF_LEN * 5];
            int recordData = 0;
            while ((recordData = input.read(bufferData)) != -1) {
                output.write(bufferData, 0, recordData);
            }
            output.flush();
        } catch (Exception e) {
            Log.e(TAG, "input output has exception");
        } finally {
            closeFileStreamNotThrow(output);
            closeFileStreamNotThrow(input);
        }
    }

    /**
     * copy a file to the target path, replacing an existing one
     *
     * @param fromFile source file path
     * @param toFile   target file path
     */
    public static void copyFile(String fromFile, String toFile) {
        if (fromFile == null || toFile == null) {
            return;
        }
        // The source must exist, be a regular file and be readable; otherwise the copy is skipped
        // after a log line.
        if (!fileUsable("fromFile", fromFile)) {
            return;
        }

        File toObject = new File(toFile);
        // An existing target is deleted first; if that fails, the method returns without copying
        // and without logging.
        if (toObject.exists()) {
            if (!toObject.delete()) {
                return;
            }
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(fromFile);
            output = new FileOutputStream(toFile);
            // Copies in 1 KB chunks.
            byte[] buffer = new byte[MAX_FILE_BUFF_LEN];
            int recordData = 0;

            while ((recordData = input.read(buffer)) != -1) {
                output.write(buffer, 0, recordData);
            }
            output.flush();
        } catch (IOException ignore) {
            Log.e(TAG, "copy file IOException!");
        } finally {
            closeFileStreamNotThrow(input);
            closeFileStreamNotThrow(output);
        }
    }

    /**
     * Checks existence, then regular file, then readability, and logs only the first failed check,
     * labelled with filePathKey.
     */
    private static boolean fileUsable(String filePathKey, String filePathValue) {
        File file = new File(filePathValue);
        if (!file.exists()) {
            Log.e(TAG, String.format("copyFileError: %s notExist! path: %s", filePathKey, filePathValue));
            return false;
        }
        if (!file.isFile()) {
            Log.e(TAG, String.format("copyFileError: %s is not file! path: %s", filePathKey, filePathValue));
            return false;
        }
        if (!file.canRead()) {
            Log.e(TAG, String.format("copyFileError: %s cannot not read! path: %s", filePathKey, filePathValue));
            return false;
        }
        return true;
    }

    /**
     * read file content
     *
     * @param filePath file path
     * @return file content, or null if nothing could be read
     */
    @Nullable
    public static String readStringFrom(@NonNull String filePath) {
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(filePath);
            // The buffer is sized from available(), which for a FileInputStream estimates the
            // remaining bytes, and is filled with a single read call.
            byte[] data = new byte[inStream.available()];
            // An empty file gives a zero-length buffer, read returns 0 and the method returns null
            // rather than "".
            if (inStream.read(data) != 0) {
                return new String(data, DEFAULT_CHARSET);
            } else {
                return null;
            }
        } catch (FileNotFoundException exFileNotFoundException) {
            Log.e(TAG, "sendData abnormal");
        } catch (IOException exIOException) {
            Log.e(TAG, "IO failed");
        } finally {
            if (inStream != null) {
                FileUtil.closeStream(inStream);
            }
        }
        return null;
    }

    /**
     * Copies one level only: each entry goes through copyFile(File, String), and subdirectories
     * fail to open as input streams and are just logged.
     */
    public static void copyDir(String srcPath, String destPath) {
        if (NullUtil.isNull(srcPath) || NullUtil.isNull(destPath)) {
            return;
        }
        File srcFile = new File(srcPath);
        File destFile = new File(destPath);
        // The source listing is taken before the destination is created; a missing or unreadable
        // source still leaves an empty destination directory.
        File[] srcDirFileList = srcFile.listFiles();
        if (!destFile.exists()) {
            // mkdir creates only the last level, so the parent of destPath must already exist.
            destFile.mkdir();
        }
        if (NullUtil.isNull(srcDirFileList)) {
            return;
        }
        for (File copyFile : srcDirFileList) {
            copyFile(copyFile, destPath);
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param file file to check
     * @return `true`: 存在<br>`false`: 不存在
     */
    public static boolean isFile(final File file) {
        return file != null && file.exists() && file.isFile();
    }

    /**
     * Create directories if it does not exist
     *
     * @param filePath Folder full path
     * @return whether the path is an existing or newly created directory
     */
    public static boolean createOrExistsDir(String filePath) {
        if (NullUtil.isNull(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // An existing regular file at the path yields false, and a missing path yields the result
        // of mkdirs.
        return file.exists() ? file.isDirectory() : file.mkdirs();
    }

    /**
     * Close file flow does not throw an exception
     *
     * @param entry Object that can be closed
     */
    public static void closeFileStreamNotThrow(Closeable entry) {
        // Null is ignored and close failures are only logged, so this can be called from finally
        // blocks on streams that never opened.
        if (entry != null) {
            try {
                entry.close();
            } catch (IOException ex) {
                Log.e(TAG, "File Stream IOException");
            }
        }
    }

    /**
     * Send intent to start
     *
     * @param context     context
     * @param connecttype connect type
     * @param zipName     zip file name
     */
    public static void uploadDetectLogZip(Context context, int connecttype, String zipName) {
        Log.d(TAG, "uploadDetectLogZip connecttype is : " + connecttype);
        Intent intent = null;
        try {
            // Explicit Intent to the system log collect service asking it to upload the named zip;
            // uploadFileType is fixed at 2 and connecttype is sent as "uploadTime".
            intent = new Intent("com.hihonor.lcagent.SUBUSER_UPLOAD_LOG");
            intent.putExtra("uploadFileName", zipName);
            intent.putExtra("uploadFileType", 2);
            intent.putExtra("uploadTime", connecttype);
            intent.setComponent(new ComponentName("com.hihonor.hiview", "com.hihonor.lcagent.service.LogCollectService"));
            // The service is started only when hasSystemServices accepts the Intent; otherwise
            // nothing is sent and nothing is logged.
            boolean systemPublic = Utils.hasSystemServices(context, intent);
            if (systemPublic == true) {
                RefStartServiceUtil.startServiceAsUserReflect(context, intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Activity not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgument exception");
        }
    }

    /**
     * Poll to get the zip name
     *
     * @param context     context
     * @param connecttype connect type
     * @return zip file name if the file appeared in time
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static Optional<String> getDetectLogZip(Context context, int connecttype) {
        Log.d(TAG, "getDetectLogZip connectType is : " + connecttype);
        // The returned path is the one requested from the service, even if the service was not
        // started; if building it failed, it is "", which never exists, so the full wait runs.
        String retZipName = getDetectLogZipInner(context, connecttype);
        File detectLogZipFile = new File(retZipName);
        // Up to 70 checks one second apart, about 70 s, which is longer than the 60 s timeout
        // handed to the service.
        int times = LOG_ZIP_CYCLE_NUMBER;
        while (times > 0) {
            times--;
            if (detectLogZipFile.exists()) {
                // Only the file name after the last "/" is returned, not the full path.
                String zipName = retZipName.substring(retZipName.lastIndexOf(FILE_SEPARATOR) + 1);
                Log.d(TAG, "detectLogZip is : " + zipName);
                return Optional.ofNullable(zipName);
            }
            try {
                Thread.sleep(THREAD_SLEEP_ONE_THOUSAND);
            } catch (InterruptedException e) {
                Log.e(TAG, "thread error");
                Thread.currentThread().interrupt();
                break;
            }
        }
        Log.i(TAG, "FIELD_DETECT_LOG_ZIP or FIELD_DETECT_LOG_ZIP_TOSERVER not exist");
        return Optional.empty();
    }

    private static String getDetectLogZipInner(Context context, int connecttype) {
        Intent intent = null;
        // Limits sent to the service: 50 MiB total, 60 000 ms timeout and 10 MiB per single file.
        final long maxFileSizeBytes = 50L * 1024L * 1024L;
        final long timeout = 60L * 1000L;
        final long singleFileSizeBytes = 10L * 1024L * 1024L;
        String logZipName = "";
        try {
            intent = new Intent("com.hihonor.lcagent.SUBUSER_CAPTURE_LOG");
            // The path is chosen here before the request is sent, which lets getDetectLogZip poll
            // for that exact file.
            logZipName = getLogZipDir(connecttype);
            intent.putExtra("metricId", 401);
            intent.putExtra("filePath", logZipName);
            intent.putExtra("maxFileSizeBytes", maxFileSizeBytes);
            intent.putExtra("timeout", timeout);
            intent.putExtra("maxSingleFileSizeBytes", singleFileSizeBytes);
            intent.setComponent(new ComponentName("com.hihonor.hiview", "com.hihonor.lcagent.service.LogCollectService"));
            boolean systemPublic = Utils.hasSystemServices(context, intent);
            if (systemPublic == true) {
                RefStartServiceUtil.startServiceAsUserReflect(context, intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Activity not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgument exception");
        }
        return logZipName;
    }

    /**
     * Request the NFF log zip and delete the given file once the zip exists
     *
     * @param context     context
     * @param networkFile file to delete
     */
    public static void generateNffReportZipFile(Context context, File networkFile) {
        String zipName = "";
        final long maxFileSizeBytes = 50L * 1024L * 1024L;
        try {
            Intent intent = null;
            intent = new Intent("com.hihonor.lcagent.SUBUSER_CAPTURE_LOG");
            intent.putExtra("metricId", 402);
            // The zip path comes from FieldLogFilePath and is polled for below; if it was never
            // set, the "" path never exists.
            zipName = FieldLogFilePath.getInstance().createWifiZipFilePath();
            intent.putExtra("filePath", zipName);
            intent.putExtra("maxFileSizeBytes", maxFileSizeBytes);
            intent.setComponent(new ComponentName("com.hihonor.hiview", "com.hihonor.lcagent.service.LogCollectService"));
            boolean systemPublic = Utils.hasSystemServices(context, intent);
            if (systemPublic == true) {
                RefStartServiceUtil.startServiceAsUserReflect(context, intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Activity not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgument exception");
        }
        File nffLogZipFile = new File(zipName);
        // Waits at most 10 × 50 ms, about half a second; networkFile is deleted only if the zip
        // appears in that window and is kept otherwise.
        int times = WAIT_TIMES;
        while (times > 0) {
            times--;
            if (nffLogZipFile.exists()) {
                FileUtils.deleteDirOrFile(networkFile);
                break;
            }
            try {
                Thread.sleep(THREAD_SLEEP_TIME);
            } catch (InterruptedException e) {
                Log.e(TAG, "thread error");
            }
        }
    }

    private static String getLogZipDir(int connecttype) {
        // Name pattern is productId_systemVersionEx_justShaSerialNumber_currentTime_NFF_Log.zip,
        // built from DeviceInfo values.
        String fileName = DeviceInfo.getProductId() + SEPARATOR + DeviceInfo.getSystemVersionEx() + SEPARATOR + DeviceInfo.justShaSerialNumber() + SEPARATOR + DeviceInfo.getCurrentTime() + "_NFF_Log.zip";
        // connecttype 0 selects the fielddetect folder; any other value, including negative ones,
        // selects detectrepair.
        return connecttype == 0
            ? "/data/log/remote_debug/fielddetect/" + fileName
            : "/data/log/remote_debug/detectrepair/" + fileName;
    }
}
