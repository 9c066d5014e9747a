package com.hihonor.detectrepair.commonbase.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Outcome of one detection task: a status (one of the STAT_ constants), text content, advice
 * strings and auto-advice ids keyed by index, fault and repair ids, and a list of repair items.
 */
public class ResultRecord {
    /**
     * Format Count 0
     */
    public static final int FORMAT_COUNT_0 = 0;

    /**
     * Format count 2
     */
    public static final int FORMAT_COUNT_2 = 2;

    /**
     * Format count3
     */
    public static final int FORMAT_COUNT_3 = 3;

    /**
     * Format count 4
     */
    public static final int FORMAT_COUNT_4 = 4;
    /**
     * Status of the component to be detected, which has not been detected.
     */
    public static final int STAT_UNDETECT = -1;
    /**
     * Status of the component to be detected is not initiated.
     */
    public static final int STAT_IDLE = 0;
    /**
     * The detection status of the component being detected is being detected.
     */
    public static final int STAT_DETECTING = 1;
    /**
     * The status of the component to be detected succeeded.
     */
    public static final int STAT_SUCCEED = 2;
    /**
     * The status of the component to be detected failed.
     */
    public static final int STAT_FAILED = 3;
    /**
     * Status of the component to be detected. The detection is not complete.
     */
    public static final int STAT_UNCOMPLETED = 4;
    /**
     * Status of the component to be detected. The detection is not supported.
     */
    public static final int STAT_UNSUPPORT = 5;
    /**
     * Index of the string advice
     */
    public static final int INDEX_ADVICE = 2;
    /**
     * Index of the string subAdvice
     */
    public static final int INDEX_SUB_ADVICE = 3;
    /**
     * Index of the string format Count
     */
    public static final int INDEX_FORMAT_COUNT = 4;
    /**
     * Index of the string params 1
     */
    public static final int INDEX_OF_PARAMS_1 = 1;

    /**
     * Index of the string params 2
     */
    public static final int INDEX_OF_PARAMS_2 = 2;

    /**
     * Index of the string params 3
     */
    public static final int INDEX_OF_PARAMS_3 = 3;

    /**
     * Index of the string params 4
     */
    public static final int INDEX_OF_PARAMS_4 = 4;

    private static final int ADVICES_MAP_SIZE = 10;

    /**
     * Defaults to 0, which equals STAT_IDLE, until setStatus is called.
     */
    private int mStatus;
    private String mContent;
    private Map<Integer, Integer> mAutoAdvices = new HashMap<>(ADVICES_MAP_SIZE);
    private Map<Integer, String> mAdvices = new HashMap<>(ADVICES_MAP_SIZE);
    private List<String> mRepairItems = new ArrayList<>();
    private String mTaskName;

    private String mFaultId;
    private String mRepairId;

    public ResultRecord() {
    }

    /**
     * Sets the task name, which this class uses only in toString.
     */
    public ResultRecord(String mName) {
        this.mTaskName = mName;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * set FaultId
     *
     * @param faultId detect task FaultId
     */
    public void setFaultId(String faultId) {
        this.mFaultId = faultId;
    }

    /**
     * get FaultId
     *
     * @return mFaultId
     */
    public String getFaultId() {
        return mFaultId;
    }

    /**
     * set RepairId
     *
     * @param repairId detect task RepairId
     */
    public void setRepairId(String repairId) {
        this.mRepairId = repairId;
    }

    /**
     * get RepairId
     *
     * @return mRepairId
     */
    public String getRepairId() {
        return mRepairId;
    }

    /**
     * set RepairItems
     *
     * @param items detect task RepairItems
     */
    public void setRepairItems(String items) {
        // Appends rather than replaces, so each call adds one more entry, duplicates included.
        mRepairItems.add(items);
    }

    /**
     * get RepairItems
     *
     * @return mRepairItems
     */
    public List<String> getRepairItems() {
        // Returns the live list, so changes made by the caller show up in this record.
        return mRepairItems;
    }

    /**
     * get contents of Advice
     *
     * @return mAdvices
     */
    public Map<Integer, String> getmAdvices() {
        // Returns the live map, so changes made by the caller show up in this record.
        return mAdvices;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    /**
     * The value comes first and the key second; adding at an index already in use replaces the
     * earlier string.
     */
    public void addItem(String item, int index) {
        mAdvices.put(index, item);
    }

    /**
     * Returns an empty string, not null, for an index never added; a null stored explicitly at an
     * index still comes back as null.
     */
    public String getItem(int index) {
        if (mAdvices.containsKey(index)) {
            return mAdvices.get(index);
        }
        return "";
    }

    public Map<Integer, Integer> getmAutoAdvices() {
        return mAutoAdvices;
    }

    /**
     * Same argument order as addItem: value first, index as key; a repeated index overwrites.
     */
    public void addAutoItem(int item, int index) {
        mAutoAdvices.put(index, item);
    }

    /**
     * Only the task name and status are printed; content, advices and the ids are left out.
     */
    @Override
    public String toString() {
        return new StringBuffer().append("mName : ").append(mTaskName).append(", ")
            .append("mStatus : ").append(mStatus).append(", ").toString();
    }
}
