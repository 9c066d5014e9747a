package com.hihonor.detectrepair.detectionengine.detections.function.picture.util;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the media deletion log that the media provider keeps: the rotated file first, then the
 * current one, a line per deleted file "deleteTimeSeconds,package,fileType" (file type 1 picture,
 * 2 video). Lines of another form are skipped.
 */
public class ObtainLostLog {
    private static final String TAG = "ObtainLostLog";

    private static final String[] LOG_FILES = {"/log/media/media_delete.log.old", "/log/media/media_delete.log"};

    private static final String SEPARATOR = ",";

    private static final int FIELD_COUNT = 3;

    /**
     * Read the deletion records, oldest first.
     *
     * @param context context
     * @return the records, empty when there is no log
     */
    public List<PictureLostRecord> analyseLogFile(Context context) {
        List<PictureLostRecord> records = new ArrayList<>();
        for (String path : LOG_FILES) {
            File file = new File(path);
            if (!file.isFile()) {
                continue;
            }
            try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    parseLine(line, records);
                }
            } catch (IOException e) {
                Log.e(TAG, "deletion log not readable");
            }
        }
        return records;
    }

    private void parseLine(String line, List<PictureLostRecord> records) {
        String[] fields = line.trim().split(SEPARATOR);
        if (fields.length != FIELD_COUNT) {
            return;
        }
        try {
            records.add(new PictureLostRecord(fields[1].trim(), Long.parseLong(fields[0].trim()),
                Integer.parseInt(fields[2].trim())));
        } catch (NumberFormatException e) {
            Log.w(TAG, "bad deletion log line");
        }
    }
}
