package com.hihonor.detectrepair.commonlibrary.utils;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the small text files of the system nodes.
 */
public final class FileOpenHelper {
    private static final String TAG = "FileOpenHelper";

    private FileOpenHelper() {
    }

    /**
     * Reads a text file with its lines joined, without the line breaks.
     *
     * @param path file path
     * @return the text, "" when the file can't be read
     */
    public static String readFileWithoutNewLine(String path) {
        if (path == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "read file failed: " + path);
            return "";
        } finally {
            FileUtil.closeStream(reader);
        }
        return builder.toString();
    }
}
