package com.hihonor.detectrepair.commonlibrary.saveresult;

/**
 * One item of the ordered detection item list: its name and type.
 */
public class TaskItem {
    private final String mTaskName;

    private final String mTaskType;

    /**
     * Constructor
     *
     * @param taskName the item name
     * @param taskType the item type
     */
    public TaskItem(String taskName, String taskType) {
        mTaskName = taskName;
        mTaskType = taskType;
    }

    public String getTaskName() {
        return mTaskName;
    }

    public String getTaskType() {
        return mTaskType;
    }
}
