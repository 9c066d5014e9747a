/*
 * Plain mutable record of one detection result: a title given at construction, plus fault, repair,
 * handling-type, extra and transaction fields. Each field is read and replaced through its own
 * getter and setter, with no validation.
 */
package com.hihonor.detectrepair.records;

import java.util.ArrayList;
import java.util.List;

public class SimDetectRecord {
    private static final int COLLECTION_DEFAULT_LENGTH = 10;

    private String mTitle;
    private String mContent;
    private String mFaultId;

    /**
     * 故障名
     */
    private String mFaultName;
    /**
     * Starts as an empty list whose initial capacity is 10, which is not its size. getRepairIds
     * returns this same list, so callers that add to it change the record. setRepairIds replaces
     * the list, and may replace it with null.
     */
    private List<String> mRepairIds = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
    private String mSmartHandType;
    private String mExtra;
    /**
     * Held as a String rather than a number; nothing here parses or checks it.
     */
    private String mIgnoreMaxCount;

    /**
     * 事务id
     */
    private String mTransactionId;

    /**
     * Only the title is set here; every other field stays null until its setter runs.
     */
    public SimDetectRecord(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public void setFaultId(String faultId) {
        mFaultId = faultId;
    }

    public String getFaultName() {
        return mFaultName;
    }

    public void setFaultName(String faultName) {
        mFaultName = faultName;
    }

    public List<String> getRepairIds() {
        return mRepairIds;
    }

    public void setRepairIds(List<String> repairIds) {
        mRepairIds = repairIds;
    }

    public String getSmartHandType() {
        return mSmartHandType;
    }

    public void setSmartHandType(String smartHandType) {
        mSmartHandType = smartHandType;
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }

    public String getIgnoreMaxCount() {
        return mIgnoreMaxCount;
    }

    public void setIgnoreMaxCount(String ignoreMaxCount) {
        mIgnoreMaxCount = ignoreMaxCount;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }
}
