package com.hihonor.detectrepair.commonlibrary.utils;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File and stream helpers.
 */
public final class FileUtil {
    private static final String TAG = "FileUtil";

    private static final int BUFFER_SIZE = 4096;

    private FileUtil() {
    }

    /**
     * Closes a stream, reader, writer or zip file quietly.
     *
     * @param closeable what to close, may be null
     */
    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(TAG, "close stream failed");
        }
    }

    /**
     * Gets the canonical path of a file.
     *
     * @param file file
     * @return the path, "" when it can't be resolved
     */
    public static String getCanonicalPath(File file) {
        if (file == null) {
            return "";
        }
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            Log.e(TAG, "get canonical path failed");
            return "";
        }
    }

    /**
     * Tells whether a file exists.
     *
     * @param file file, may be null
     * @return true when it exists
     */
    public static boolean exist(File file) {
        return file != null && file.exists();
    }

    /**
     * Writes bytes into a file.
     *
     * @param path     file path
     * @param data     bytes
     * @param isAppend true to add to the end of the file, false to replace it
     * @return true when written
     */
    public static boolean isWriteFileByByteSucc(String path, byte[] data, boolean isAppend) {
        if (path == null || data == null) {
            return false;
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(path, isAppend);
            outputStream.write(data);
            outputStream.flush();
            return true;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "write file failed");
            return false;
        } finally {
            closeStream(outputStream);
        }
    }

    /**
     * Reads a stream to its end. The stream is left open.
     *
     * @param inputStream stream
     * @return the bytes read, those read before an error when one happens
     */
    public static byte[] toByteArray(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        if (inputStream == null) {
            return outputStream.toByteArray();
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        } catch (IOException e) {
            Log.e(TAG, "read stream failed");
        }
        return outputStream.toByteArray();
    }
}
