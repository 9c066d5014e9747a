package com.hihonor.detectrepair.remotediagnosis.been;

/**
 * One record of the feedback log history: a log file, its size, upload state ("success",
 * "pending" or "fail") and date. Type 1 marks a group header of the history list, 0 a record.
 */
public class HistoricalLogInfo {
    private int mType;

    private String mFileName;

    private String mSize;

    private String mState;

    private String mDate;

    /**
     * A record.
     */
    public HistoricalLogInfo() {
    }

    /**
     * A list entry of a type, e.g. the header of a state group.
     *
     * @param type 1 header, 0 record
     * @param state the upload state the entry stands for
     */
    public HistoricalLogInfo(int type, String state) {
        mType = type;
        mState = state;
    }

    public int getType() {
        return mType;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getSize() {
        return mSize;
    }

    public void setSize(String size) {
        mSize = size;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }
}
