package com.hihonor.environment.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the RGB samples of the ambient light sensor from its node and copies the pipeline data
 * file out of the raw resources.
 */
public class CalibrationDataUtil {
    private static final String TAG = "CalibrationDataUtil";

    private static final int BUFFER_SIZE = 4096;

    private static CalibrationDataUtil sInstance;

    private final Context mContext;

    private String mRgbDataFilePath;

    private CalibrationDataUtil(Context context) {
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * @param context the context
     * @return the util
     */
    public static synchronized CalibrationDataUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CalibrationDataUtil(context);
        }
        return sInstance;
    }

    /**
     * @param path the node the RGB samples are read from
     */
    public void setRgbDataFilePath(String path) {
        mRgbDataFilePath = path;
    }

    /**
     * Copies a raw resource into a directory
     *
     * @param targetDir the directory
     * @param fileName the name of the copy
     * @param rawResId the raw resource
     * @return the absolute path of the copy
     * @throws IOException when the copy fails
     */
    public String copyToSDCard(String targetDir, String fileName, int rawResId) throws IOException {
        File dir = new File(targetDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not make " + targetDir);
        }
        File target = new File(dir, fileName);
        try (InputStream input = mContext.getResources().openRawResource(rawResId);
             OutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
        }
        return target.getAbsolutePath();
    }

    /**
     * Reads the RGB samples: the integers of the node, separated by commas or spaces
     *
     * @return the samples, null when the node can not be read or holds no number
     */
    public int[] getRGBData() {
        if (mRgbDataFilePath == null) {
            return null;
        }
        String content;
        try {
            content = new String(Files.readAllBytes(new File(mRgbDataFilePath).toPath()), StandardCharsets.UTF_8);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "can not read rgb data");
            return null;
        }
        List<Integer> values = new ArrayList<>();
        for (String item : content.trim().split("[,\\s]+")) {
            try {
                values.add(Integer.parseInt(item));
            } catch (NumberFormatException e) {
                Log.e(TAG, "not a number in rgb data");
                return null;
            }
        }
        if (values.isEmpty()) {
            return null;
        }
        int[] rgbData = new int[values.size()];
        for (int i = 0; i < rgbData.length; i++) {
            rgbData[i] = values.get(i);
        }
        return rgbData;
    }
}
