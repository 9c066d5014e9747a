/*
 * Packs a log file or a log folder into a zip archive at zipPath and reports whether the archive
 * was produced. Each public entry point checks its arguments and sends a folder with a parent to
 * the recursive walk in isZipSubFolder and zipSubFolder, and anything else to a single-entry copy.
 * Every path stores its outcome in the shared field mIsCompressedOne, and the entry point then
 * returns that field, so the result belongs to the latest call on the instance. The "AndRecord"
 * helpers also append failure lines to the detail log through LogStatusRecorder, and store error
 * code "3000" when free space is too low.
 */
package com.hihonor.detectrepair.commonlibrary.logcollection.util;

import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.logcollection.fieldlog.FieldLogConstant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * LogCompressUtil for compress utility
 */
public class LogCompressUtil {
    private static final String TAG = "LogCompressUtil";

    /**
     * Serves two roles: the end-of-stream value from read and the not-found value from
     * lastIndexOf.
     */
    private static final int INDEX_ERROR_CODE = -1;

    /**
     * Buffer to store the temp read information
     */
    private static final int BUFFER = 2048;

    private static final String INDEX_CHAR = "/";

    private static final String UNABLE_TO_READ_THE_SOURCE_FILE_I_E =
            "Unable to read the source file i.e.";

    private static final String THE_SOURCE_PATH_DOESNT_EXIST = "The source path doesnt exist";

    private static final String NOT_ENOUGH_SPACE_AVAILABLE_TO_COMPRESS =
            "not enough space available to compress";
    /**
     * Holds the outcome of the last compression, since every helper path assigns it before the
     * public method returns it.
     */
    private boolean mIsCompressedOne = false;

    /**
     * Compress the input data
     *
     * @param sourcePath source path
     * @param zipPath zip path
     * @return boolean
     */
    public boolean isCompressed(String sourcePath, String zipPath) {
        // Null arguments return false without touching mIsCompressedOne.
        if (sourcePath == null || zipPath == null) {
            return false;
        }
        File sourceFile = new File(sourcePath);
        // A folder with no parent, such as a filesystem root, takes the single-file path, where
        // opening it for reading raises an exception and gives false.
        if (sourceFile.isDirectory() && sourceFile.getParent() != null) {
            compressDirectoryAndRecord(sourcePath, sourceFile, zipPath);
        } else {
            compressFileAndRecord(sourcePath, sourceFile, zipPath);
        }

        return mIsCompressedOne;
    }

    /**
     * Compress files from paths
     *
     * @param sourcePath source path
     * @param zipPath zip path
     * @param isHilog whether entry names keep the source folder name
     * @return boolean
     */
    public boolean isCompressedFiles(String sourcePath, String zipPath, boolean isHilog) {
        if (sourcePath == null || zipPath == null) {
            return false;
        }
        File sourceFile = new File(sourcePath);
        if (sourceFile.isDirectory() && sourceFile.getParent() != null) {
            compressDirectory(sourcePath, sourceFile, zipPath, isHilog);
        } else {
            compressFiles(sourcePath, zipPath);
        }
        return mIsCompressedOne;
    }

    private void compressDirectoryAndRecord(String sourcePath, File sourceFile, String zipPath) {
        ZipOutputStream zout;
        try (FileOutputStream stream = new FileOutputStream(zipPath);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(stream);
             ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream)) {
            zout = zipOutputStream;
            // Entry names keep the folder's own name: with parent "/data/log" (length 9), the file
            // "/data/log/hilog/a.txt" becomes the entry "/hilog/a.txt".
            mIsCompressedOne = isZipSubFolder(zout, sourceFile, sourceFile.getParent().length());
            // The walk gives false for an unlistable folder, a missing FIELD_LOG_PATH or a file
            // larger than the free space, and all three are recorded here as lack of space.
            if (!mIsCompressedOne) {
                // failed, not enough space left
                LogStatusRecorder.isUpdatedLogFile(NOT_ENOUGH_SPACE_AVAILABLE_TO_COMPRESS
                        + sourceFile.getName());
                // The stored code is written later as the Status line of the status file by
                // isWriteToStatusFile.
                LogStatusRecorder.updateError("3000");
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "compressDirectoryAndRecord FileNotFoundException");
            mIsCompressedOne = false;
            // failed to create the destination zip file
            LogStatusRecorder.isUpdatedLogFile(THE_SOURCE_PATH_DOESNT_EXIST
                    + sourcePath);
        } catch (IOException e) {
            Log.e(TAG, "compressDirectoryAndRecord IOException");
            mIsCompressedOne = false;
            // unable to create desination zip file
            LogStatusRecorder.isUpdatedLogFile(UNABLE_TO_READ_THE_SOURCE_FILE_I_E
                    + sourcePath);
        }
    }

    private void compressFileAndRecord(String sourcePath, File sourceFile, String zipPath) {
        BufferedInputStream origin;
        ZipOutputStream zout;
        byte[] data;
        // Compares free space in the service storage directory with the uncompressed size; a
        // missing source has length 0, so it passes this check and fails when opened.
        if (LogStatusRecorder.getAvailableSpaceInBytes() < sourceFile.length()) {
            // failed, not enough space left
            LogStatusRecorder.isUpdatedLogFile(NOT_ENOUGH_SPACE_AVAILABLE_TO_COMPRESS
                    + sourceFile.getName());
            LogStatusRecorder.updateError("3000");
            mIsCompressedOne = false;
            return;
        }
        // Resources close in reverse order, so the zip stream finishes its entry and writes the
        // archive directory before the file stream closes.
        try (FileOutputStream outputStream = new FileOutputStream(zipPath);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
             ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream);
             FileInputStream stream = new FileInputStream(sourcePath);
             BufferedInputStream bufferedInputStream = new BufferedInputStream(stream,
                     BUFFER)) {
            origin = bufferedInputStream;
            zout = zipOutputStream;
            // The archive holds a single entry named after the file's base name.
            final String zipEntry = getLastPathComponent(sourcePath);
            ZipEntry entry = new ZipEntry(zipEntry);
            zout.putNextEntry(entry);
            // Set once the entry is started; a later read or write failure resets it to false in
            // the catch blocks.
            mIsCompressedOne = true;
            data = new byte[BUFFER];
            int count;
            // Copies in 2048-byte chunks until read returns -1.
            while ((count = origin.read(data, 0, BUFFER)) != INDEX_ERROR_CODE) {
                zout.write(data, 0, count);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "compressFileAndRecord FileNotFoundException");
            // failed to find the source directory/file to zip
            LogStatusRecorder.isUpdatedLogFile(THE_SOURCE_PATH_DOESNT_EXIST
                    + sourcePath);
            mIsCompressedOne = false;
        } catch (IOException e) {
            Log.e(TAG, "compressFileAndRecord IOException");
            // unable to create desination zip file
            LogStatusRecorder.isUpdatedLogFile(UNABLE_TO_READ_THE_SOURCE_FILE_I_E
                    + sourcePath);
            mIsCompressedOne = false;
        }
    }

    private void compressDirectory(String sourcePath, File sourceFile, String zipPath,
                                   boolean isHilog) {
        ZipOutputStream zout;
        try (FileOutputStream stream = new FileOutputStream(zipPath);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(stream);
             ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream)) {
            zout = zipOutputStream;
            // With sourcePath "/data/log/hilog", isHilog cuts 9 characters so
            // "/data/log/hilog/a.txt" becomes "/hilog/a.txt"; otherwise it cuts 15, giving
            // "/a.txt".
            if (isHilog) {
                mIsCompressedOne = isZipSubFolder(zout, sourceFile, sourceFile.getParent().length());
            } else {
                mIsCompressedOne = isZipSubFolder(zout, sourceFile, sourcePath.length());
            }
        } catch (FileNotFoundException e) {
            mIsCompressedOne = false;
            Log.e(TAG, "compressDirectory FileNotFoundException");
        } catch (IOException e) {
            mIsCompressedOne = false;
            Log.e(TAG, "compressDirectory IOException");
        }
    }

    /**
     * Same copy as compressFileAndRecord but with no free-space check and no detail-log lines, so
     * failures only reach the system log.
     */
    private void compressFiles(String sourcePath, String zipPath) {
        BufferedInputStream origin;
        ZipOutputStream zout;
        byte[] data;
        try (FileOutputStream outputStream = new FileOutputStream(zipPath);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
             ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream);
             FileInputStream stream = new FileInputStream(sourcePath);
             BufferedInputStream bufferedInputStream = new BufferedInputStream(stream,
                     BUFFER)) {
            origin = bufferedInputStream;
            zout = zipOutputStream;
            final String zipEntry = getLastPathComponent(sourcePath);
            ZipEntry entry = new ZipEntry(zipEntry);
            zout.putNextEntry(entry);
            mIsCompressedOne = true;
            data = new byte[BUFFER];
            int count;
            while ((count = origin.read(data, 0, BUFFER)) != INDEX_ERROR_CODE) {
                zout.write(data, 0, count);
            }
        } catch (FileNotFoundException e) {
            mIsCompressedOne = false;
            Log.e(TAG, "compressFiles FileNotFoundException");
        } catch (IOException e) {
            mIsCompressedOne = false;
            Log.e(TAG, "compressFiles IOException");
        }
    }

    /**
     * "/data/log/a.txt" gives "a.txt", a path without "/" is returned whole, and "" stays "";
     * callers have already rejected null.
     */
    private String getLastPathComponent(String filePath) {
        int lastIndex;
        lastIndex = 0;
        if (!TextUtils.isEmpty(filePath) && filePath.lastIndexOf(INDEX_CHAR)
                != INDEX_ERROR_CODE) {
            lastIndex = filePath.lastIndexOf(INDEX_CHAR) + 1;
            return filePath.substring(lastIndex);
        } else {
            return filePath.substring(lastIndex);
        }
    }

    /**
     * Walks the folder depth-first with one shared stream, so every entry goes into the same
     * archive. The nested call's result is not checked, so a subfolder that stops early does not
     * stop the outer loop. A file-level check that fails returns at once and leaves the entries
     * already written.
     */
    private boolean isZipSubFolder(ZipOutputStream zout, File sourceFolder, int sourcePathLength) {
        File[] files = sourceFolder.listFiles();
        // listFiles gives null when the path is not a listable directory.
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                isZipSubFolder(zout, file, sourcePathLength);
            } else {
                // Free space is measured at FIELD_LOG_PATH rather than at zipPath, so the walk
                // stops when that folder is absent.
                if (!new File(FieldLogConstant.FIELD_LOG_PATH).exists()) {
                    return false;
                }
                if (LogStatusRecorder.getAvailableSpaceInBytes(FieldLogConstant.FIELD_LOG_PATH)
                        < file.length()) {
                    LogStatusRecorder.updateError("3000");
                    return false;
                }
                zipSubFolder(zout, sourcePathLength, file);
            }
        }
        return true;
    }

    private void zipSubFolder(ZipOutputStream zout, int sourcePathLength, File file) {
        final String sourcePathFile = file.getPath();
        try (FileInputStream fileInputStream = new FileInputStream(sourcePathFile);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream,
                        BUFFER)) {
            // sourcePathLength must not exceed the file path length, otherwise substring throws
            // IndexOutOfBoundsException, which the catch below handles.
            String zipEntry = sourcePathFile.substring(sourcePathLength);
            final ZipEntry entry = new ZipEntry(zipEntry);
            zout.putNextEntry(entry);
            // The caller later overwrites this value with the return of isZipSubFolder.
            mIsCompressedOne = true;
            byte[] data = new byte[BUFFER];
            int count;
            while ((count = bufferedInputStream.read(data, 0, BUFFER)) != INDEX_ERROR_CODE) {
                zout.write(data, 0, count);
            }
        } catch (IOException | IndexOutOfBoundsException e) {
            Log.e(TAG, "IOException or IndexOutOfBoundsException");
        }
    }
}
