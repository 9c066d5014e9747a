package com.hihonor.detectrepair.remotediagnosis.utils;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * File and zip helpers of the feedback log: checking a captured zip, adding attachments to it, and
 * the history file. No method throws; failures are logged.
 */
public class ZipFileUtil {
    private static final String TAG = "ZipFileUtil";

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB"};

    private static final int UNIT_STEP = 1024;

    private static final int BUFFER_SIZE = 8192;

    private static boolean sIsBadZipFile = false;

    private ZipFileUtil() {
    }

    /**
     * Check whether a zip can be read; getBadZipFileTag tells the outcome.
     *
     * @param zipPath path of the zip
     */
    public static void canUnZipLogFile(String zipPath) {
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                try (InputStream in = zipFile.getInputStream(entries.nextElement())) {
                    drain(in);
                }
            }
            sIsBadZipFile = false;
        } catch (IOException e) {
            Log.e(TAG, "zip can not be read");
            sIsBadZipFile = true;
        }
    }

    /**
     * getBadZipFileTag
     *
     * @return true when the zip last checked by canUnZipLogFile could not be read
     */
    public static boolean getBadZipFileTag() {
        return sIsBadZipFile;
    }

    /**
     * Write a zip holding the entries of another zip plus the given files. Null paths and missing
     * files are skipped.
     *
     * @param srcZip the zip whose entries are copied
     * @param destZip the zip written
     * @param files files added by their names
     * @return true when destZip was written
     */
    public static boolean isAddFilesToZip(String srcZip, String destZip, String[] files) {
        try (ZipFile source = new ZipFile(srcZip);
            ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(new File(destZip).toPath()))) {
            Enumeration<? extends ZipEntry> entries = source.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                out.putNextEntry(new ZipEntry(entry.getName()));
                try (InputStream in = source.getInputStream(entry)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
            if (files != null) {
                for (String path : files) {
                    if (path != null && new File(path).isFile()) {
                        addEntry(out, new File(path), new File(path).getName());
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "add files to zip failed");
            return false;
        }
    }

    /**
     * Zip one file.
     *
     * @param srcFile the file
     * @param destZip the zip written
     * @param entryName name of the file in the zip
     */
    public static void zipFile(String srcFile, String destZip, String entryName) {
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(new File(destZip).toPath()))) {
            addEntry(out, new File(srcFile), entryName);
        } catch (IOException e) {
            Log.e(TAG, "zip file failed");
        }
    }

    /**
     * Zip the files of a folder and its subfolders, named by their paths below it.
     *
     * @param folder the folder
     * @param destZip the zip written
     */
    public static void zipFolder(String folder, String destZip) {
        File root = new File(folder);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(new File(destZip).toPath()))) {
            addFolder(out, root, "");
        } catch (IOException e) {
            Log.e(TAG, "zip folder failed");
        }
    }

    private static void addFolder(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addFolder(out, child, prefix + child.getName() + File.separator);
            } else {
                addEntry(out, child, prefix + child.getName());
            }
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String entryName) throws IOException {
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = Files.newInputStream(file.toPath())) {
            copy(in, out);
        }
        out.closeEntry();
    }

    /**
     * Copy a file, replacing the target and creating its folder.
     *
     * @param source the file copied
     * @param dest the copy
     */
    public static void copyFileUsingStream(File source, File dest) {
        try {
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                Log.e(TAG, "can not create the folder of the copy");
            }
            Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.e(TAG, "copy file failed");
        }
    }

    /**
     * createDirIfNotExist
     *
     * @param path folder path
     */
    public static void createDirIfNotExist(String path) {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "can not create folder");
        }
    }

    /**
     * Delete what a folder holds, and the folder itself when asked.
     *
     * @param dir the folder
     * @param isDeleteSelf whether the folder goes too
     */
    public static void deleteDir(File dir, boolean isDeleteSelf) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child, true);
                } else if (!child.delete()) {
                    Log.e(TAG, "can not delete a file");
                }
            }
        }
        if (isDeleteSelf && dir.exists() && !dir.delete()) {
            Log.e(TAG, "can not delete folder");
        }
    }

    /**
     * deleteFile
     *
     * @param path file path
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "can not delete file");
        }
    }

    /**
     * Size with two decimals and a unit, e.g. "12.34MB".
     *
     * @param size size in bytes
     * @return the size text
     */
    public static String getFileSize(long size) {
        double value = size;
        int unit = 0;
        while (value >= UNIT_STEP && unit < SIZE_UNITS.length - 1) {
            value /= UNIT_STEP;
            unit++;
        }
        return String.format(Locale.ROOT, "%.2f", value) + SIZE_UNITS[unit];
    }

    /**
     * Append a line to a text file.
     *
     * @param path file path
     * @param line the line
     */
    public static void writeLineFile(String path, String line) {
        try (BufferedWriter writer = Files.newBufferedWriter(new File(path).toPath(), StandardCharsets.UTF_8,
            StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            writer.write(line);
            writer.newLine();
        } catch (IOException e) {
            Log.e(TAG, "write line failed");
        }
    }

    /**
     * Read the lines of a text file.
     *
     * @param path file path
     * @return the lines, or null when the file can not be read
     */
    public static List<String> readLineFile(String path) {
        try {
            return Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "read lines failed");
            return null;
        }
    }

    private static long drain(InputStream in) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int len;
        while ((len = in.read(buffer)) != -1) {
            total += len;
        }
        return total;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
