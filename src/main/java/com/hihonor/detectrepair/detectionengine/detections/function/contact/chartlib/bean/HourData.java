package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial.SerialWriterInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * One hour (1..24) of a day: its rank lines, whose counts add up to the hour's count.
 */
public class HourData extends SerializableChartData {
    private static SerialWriterInterface sWriter;

    private final int mHour;

    private final List<RankInfo> mRankList = new ArrayList<>();

    public HourData(Context context, int hour) {
        super(context);
        mHour = hour;
    }

    public int getHour() {
        return mHour;
    }

    /**
     * The hour's count: the sum of its rank counts.
     *
     * @return the count
     */
    public int getCount() {
        int count = 0;
        for (RankInfo rankInfo : mRankList) {
            count += rankInfo.getCount();
        }
        return count;
    }

    public List<RankInfo> getRankList() {
        return mRankList;
    }

    @Override
    public Object serial() {
        return sWriter == null ? null : sWriter.serial(this);
    }

    public static void setWriter(SerialWriterInterface writer) {
        sWriter = writer;
    }
}
