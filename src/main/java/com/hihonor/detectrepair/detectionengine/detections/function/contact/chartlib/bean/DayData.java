/*
 * Holds one chart day: a date string, display fields with getters, and a fixed list of 24 HourData
 * objects created up front for hours 1 to 24. getCount sums the hours, which in turn sum their
 * rank counts, so the day's total is derived on each call rather than stored. Serialization goes
 * through a writer shared by all days and set with setWriter.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial.SerialWriterInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * One day ("yyyy/MM/dd") of a chart: its 24 hours (1..24) and the labels of its own hour chart.
 */
public class DayData extends SerializableChartData {
    private static final int HOURS = 24;

    /**
     * Static, so one writer serves every DayData; setting it again replaces it for all days.
     */
    private static SerialWriterInterface sWriter;

    private final List<HourData> mHourDataList = new ArrayList<>(HOURS);
    private String mDate;
    private String mLabel;
    private String mTitle;
    private String mSubTitle;
    private String mHorizontalTitle;
    private String mVerticalTitle;
    private String mHorizontalLabel;
    private String mType;
    private int mStandLine;
    private boolean mIsRoundFlag;
    private boolean mIsTips;

    public DayData(Context context) {
        super(context);
        // Hours start at 1, so an hour sits at its number minus one in the list, for example hour
        // 24 at index 23.
        for (int hour = 1; hour <= HOURS; hour++) {
            mHourDataList.add(new HourData(context, hour));
        }
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public String getHorizontalTitle() {
        return mHorizontalTitle;
    }

    public String getVerticalTitle() {
        return mVerticalTitle;
    }

    public String getHorizontalLabel() {
        return mHorizontalLabel;
    }

    public String getType() {
        return mType;
    }

    public int getStandLine() {
        return mStandLine;
    }

    public boolean isRoundFlag() {
        return mIsRoundFlag;
    }

    public boolean isTips() {
        return mIsTips;
    }

    /**
     * The 24 hours, hour 1 first.
     *
     * @return the hours
     */
    public List<HourData> getHourDataList() {
        return mHourDataList;
    }

    /**
     * The day's count: the sum of its hours.
     *
     * @return the count
     */
    public int getCount() {
        // An hour with no ranks adds 0, so a freshly built day counts 0.
        int count = 0;
        for (HourData hourData : mHourDataList) {
            count += hourData.getCount();
        }
        return count;
    }

    @Override
    public Object serial() {
        // Returns null until setWriter has been called.
        return sWriter == null ? null : sWriter.serial(this);
    }

    public static void setWriter(SerialWriterInterface writer) {
        sWriter = writer;
    }
}
