package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial.SerialWriterInterface;

/**
 * One line of an hour's detail: a title, a name pattern (a format with the count as argument, or
 * text holding "-1" where the count goes) and the count.
 */
public class RankInfo extends SerializableChartData {
    private static SerialWriterInterface sWriter;

    private final String mTitle;

    private final String mName;

    private final int mCount;

    public RankInfo(Context context, String title, String name, int count) {
        super(context);
        mTitle = title;
        mName = name;
        mCount = count;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getName() {
        return mName;
    }

    public int getCount() {
        return mCount;
    }

    @Override
    public Object serial() {
        return sWriter == null ? null : sWriter.serial(this);
    }

    public static void setWriter(SerialWriterInterface writer) {
        sWriter = writer;
    }
}
