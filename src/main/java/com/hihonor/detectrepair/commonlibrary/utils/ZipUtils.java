package com.hihonor.detectrepair.commonlibrary.utils;

import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip Utils for extract zip file to destination.
 */
public class ZipUtils {
    private static final String TAG = "ZipUtils";
    private static final String OMIT = "..";
    private static final String OMIT_SEPARATOR = "../";
    private static final int DEFAULT_SIZE = 10;
    private static final int BUFF_SIZE = 1048576; // 1M

    private ZipUtils() {
    }

    /**
     * UpZip file.
     *
     * @param zipFile file.
     * @param destDir destDir.
     * @return file list.
     */
    public static List<String> upZipFile(File zipFile, String destDir) {
        List<String> fileList = new ArrayList<>(DEFAULT_SIZE);
        // Checking for ".." alone already covers "../". Any name containing two dots, such as
        // "a..b", is rejected as well.
        if (destDir.contains(OMIT) || destDir.contains(OMIT_SEPARATOR)
                || zipFile.getName().contains(OMIT) || zipFile.getName().contains(OMIT_SEPARATOR)) {
            return fileList;
        }
        File destDirFile = new File(destDir);
        if (!destDirFile.exists() && !destDirFile.mkdirs()) {
            return fileList;
        }
        // unzip file
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            Enumeration<?> enumeration = zip.entries();
            while (enumeration.hasMoreElements()) {
                // Each call consumes exactly one entry. Its return value is ignored, so the loop
                // ends only when the entries are exhausted.
                isUpZipFileContinue(destDir, fileList, zip, enumeration);
            }
        } catch (IOException e) {
            Log.e(TAG, "io exception happened.");
        } finally {
            FileUtil.closeStream(zip);
        }
        return fileList;
    }

    private static boolean isUpZipFileContinue(String destDir, List<String> fileList, ZipFile zip,
        Enumeration<?> enumeration) {
        OutputStream output = null;
        InputStream input = null;
        String unzipFileName = null;
        try {
            Optional<ZipEntry> entryOptional = Utils
                    .safeTypeConvert(enumeration.nextElement(), ZipEntry.class);
            ZipEntry zipEntry = entryOptional.orElse(null);
            if (zipEntry == null) {
                return false;
            }
            // NFKC folds compatibility forms such as fullwidth dots into plain characters before
            // the ".." check.
            String normalizeZipName = Normalizer
                    .normalize(zipEntry.getName(), Normalizer.Form.NFKC);
            if (normalizeZipName.contains(OMIT) || normalizeZipName.contains(OMIT_SEPARATOR)) {
                return true;
            }
            String unzipFilePath = destDir + File.separator + normalizeZipName;
            // The path as decoded by the zip reader is used both for the output file and in the
            // returned list.
            unzipFileName = unzipFilePath;
            File file = new File(unzipFileName);
            if (zipEntry.isDirectory()) {
                if (!file.exists() && !file.mkdirs()) {
                    Log.e(TAG, "create dir failed.");
                }
                return true;
            }
            // Only files created by this call are listed. An existing file is overwritten but not
            // added to the list.
            if (!file.exists()) {
                // If the parent directories or the file cannot be created, the entry is skipped.
                if (isDestDirExist(file)) {
                    return true;
                }
                fileList.add(unzipFileName);
            }
            input = zip.getInputStream(zipEntry);
            if (null == input) {
                return true;
            }
            output = new FileOutputStream(file);
            // A 1 MiB buffer is allocated for every entry.
            byte[] buff = new byte[BUFF_SIZE];
            int length;
            while ((length = input.read(buff)) > 0) {
                output.write(buff, 0, length);
            }
        } catch (IOException e) {
            Log.e(TAG, "io exception happened.");
            // A file this call created, or began to overwrite, is incomplete, so it is dropped.
            if (unzipFileName != null && (fileList.remove(unzipFileName) || output != null)
                    && !new File(unzipFileName).delete()) {
                Log.e(TAG, "delete partial file failed.");
            }
        } finally {
            FileUtil.closeStream(input);
            FileUtil.closeStream(output);
        }
        return false;
    }

    /**
     * Returns true when the parent directory or the file could not be created. False means the
     * empty file now exists.
     */
    private static boolean isDestDirExist(File file) throws IOException {
        File dirTemp = file.getParentFile();
        if (!dirTemp.exists() && !dirTemp.mkdirs()) {
            return true;
        }
        if (!file.createNewFile()) {
            return true;
        }
        return false;
    }

    /**
     * A sanity check for archived file entries. If the entry fails this check,
     * then the archive may exploit a path traversal vulnerability.
     *
     * @param fileName zip file entry filename or path.
     * @param targetDir directory name when do the file extraction.
     * @return canonical path of the entry, or empty if the input is invalid or points outside the target directory.
     */
    public static Optional<String> sanitzeFileName(String fileName, String targetDir) {
        // Empty inputs and any ".." are rejected before the filesystem is touched.
        if (TextUtils.isEmpty(targetDir) || TextUtils.isEmpty(fileName)
                || fileName.contains(OMIT_SEPARATOR) || fileName.contains(OMIT)) {
            Log.e(TAG, "sanitzeFileName() input is null or contains invalid string");
            return Optional.empty();
        }
        try {
            // Canonical paths resolve symlinks and redundant separators before the prefix
            // comparison.
            if (!new File(targetDir, fileName).getCanonicalPath()
                    .startsWith(new File(targetDir).getCanonicalPath())) {
                Log.e(TAG, "sanitzeFileName() File is outside extraction target directory.");
                return Optional.empty();
            }
            return Optional.ofNullable(new File(targetDir, fileName).getCanonicalPath());
        } catch (IOException e) {
            Log.e(TAG, "sanitzeFileName() IOException");
            return Optional.empty();
        }
    }
}
