/*
 * Holds a run of per-day chart entries together with the titles, labels and flags used to draw
 * them as one chart. initData or addData fill the day list, and findByDayStr looks an entry up by
 * its date string. serial hands the whole object to a writer kept in a static field, so one
 * setWriter call serves every instance and must come before serial, which otherwise returns null.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial.SerialWriterInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class SomeDaysData extends SerializableChartData {
    private static final int CAPACITY_SIZE = 50;
    /**
     * Shared by all instances; null until setWriter is called.
     */
    private static SerialWriterInterface sWriter;
    /**
     * Stays null until the first addData call, so getDayDataList can return null.
     */
    private List<DayData> mDayDataList;
    private String mHorizontalLabel;
    private String mHorizontalTitle;
    private boolean mIsRoundFlag;
    private boolean mIsTips;
    private String mLabel;
    private String mLegend;
    private int mStandLine;
    private String mSubTitle;
    private String mTitle;
    private String mType;
    private String mVerticalTitle;

    public SomeDaysData(Context context) {
        super(context);
    }

    /**
     * Appends one entry per day with i counting down from dayNum - 1 to 0, so dayNum 3 adds the
     * dates from getDaysAgo(2), getDaysAgo(1) and getDaysAgo(0) in that order. A dayNum of 0 or
     * less adds nothing, and new entries go after any already in the list.
     */
    public void initData(int dayNum) {
        for (int i = dayNum - 1; i >= 0; i--) {
            DayData dayData = new DayData(mContext);
            dayData.setDate(DateUtil.getDaysAgo(i, "yyyy/MM/dd"));
            addData(dayData);
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getHorizontalLabel() {
        return mHorizontalLabel;
    }

    public void setHorizontalLabel(String horizontalLabel) {
        mHorizontalLabel = horizontalLabel;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public int getStandLine() {
        return mStandLine;
    }

    public void setStandLine(int standLine) {
        mStandLine = standLine;
    }

    public boolean isRoundFlag() {
        return mIsRoundFlag;
    }

    public void setRoundFlag(boolean roundFlag) {
        mIsRoundFlag = roundFlag;
    }

    public String getVerticalTitle() {
        return mVerticalTitle;
    }

    public void setVerticalTitle(String verticalTitle) {
        mVerticalTitle = verticalTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public boolean isTips() {
        return mIsTips;
    }

    public void setTips(boolean tips) {
        mIsTips = tips;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getLegend() {
        return mLegend;
    }

    public void setLegend(String legend) {
        mLegend = legend;
    }

    /**
     * Returns the field itself rather than a copy, so changes made through it alter this object;
     * null before any entry is added.
     */
    public List<DayData> getDayDataList() {
        return mDayDataList;
    }

    public String getHorizontalTitle() {
        return mHorizontalTitle;
    }

    public void setHorizontalTitle(String horizontalTitle) {
        mHorizontalTitle = horizontalTitle;
    }

    /**
     * Finds the day entry whose date equals the given string.
     *
     * @param dayStr date string to look for
     * @return the matching day entry, or empty if there is none
     */
    public Optional<DayData> findByDayStr(String dayStr) {
        // dayStr must be non-null once the list has entries, since equals is called on it; with
        // duplicate dates the first entry in list order wins.
        if (mDayDataList == null || mDayDataList.isEmpty()) {
            return Optional.empty();
        }
        for (DayData dayData : mDayDataList) {
            if (dayStr.equals(dayData.getDate())) {
                return Optional.of(dayData);
            }
        }
        return Optional.empty();
    }

    /**
     * Creates the list lazily with room for 50 entries; that is only an initial capacity, and the
     * list grows past it.
     */
    public void addData(DayData dayData) {
        if (mDayDataList == null) {
            mDayDataList = new ArrayList<>(CAPACITY_SIZE);
        }
        mDayDataList.add(dayData);
    }

    @Override
    public Object serial() {
        if (sWriter == null) {
            return null;
        }
        return sWriter.serial(this);
    }

    public static void setWriter(SerialWriterInterface commonWriter) {
        sWriter = commonWriter;
    }
}
