/*
 * Carries one repair from parsing to execution. The id, table key, type, target state and data
 * property are fixed at construction, while the associated lists and the result string are filled
 * in later through setters. ParseRepairTask builds it, and RepairTaskManager stores the JSON
 * returned by SettingRepairTask in it before posting it to the handler.
 */
package com.hihonor.remoterepair.parsetask;

import java.util.List;
import java.util.Map;

/**
 * 一条待执行的修复任务：修复ID、所修改的设置项（fieldName）、修复类型、目标状态、
 * 设置数据属性，以及修复后的结果
 */
public class RemoteRepairData {
    private final String mRepairId;

    private final String mFieldName;

    /**
     * Selects the branch taken in SettingRepairTask.repair; for the settings types, the state is
     * the int written under the data-property key.
     */
    private final int mType;

    private final int mState;

    private final String mDataProp;

    /**
     * Null until setAssociatedItems is called. Input-method repairs read it as package names and
     * answer unsupported when it is null or empty.
     */
    private List<String> mAssociatedItems;

    private List<String> mAssociatedSubItems;

    private Map<String, Boolean> mNewAssociatedItems;

    private String mRepairResultStr;

    /**
     * 构造
     *
     * @param repairId 修复ID
     * @param fieldName 修复项名称
     * @param type 修复类型
     * @param state 目标状态
     * @param dataProp 设置数据属性
     */
    public RemoteRepairData(String repairId, String fieldName, int type, int state, String dataProp) {
        mRepairId = repairId;
        mFieldName = fieldName;
        mType = type;
        mState = state;
        mDataProp = dataProp;
    }

    public String getRepairId() {
        return mRepairId;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public int getType() {
        return mType;
    }

    public int getState() {
        return mState;
    }

    public String getDataProp() {
        return mDataProp;
    }

    public List<String> getAssociatedItems() {
        return mAssociatedItems;
    }

    public void setAssociatedItems(List<String> associatedItems) {
        mAssociatedItems = associatedItems;
    }

    public void setAssociatedSubItems(List<String> associatedSubItems) {
        mAssociatedSubItems = associatedSubItems;
    }

    public void setNewAssociatedItems(Map<String, Boolean> newAssociatedItems) {
        mNewAssociatedItems = newAssociatedItems;
    }

    /**
     * 修复结果（json）
     *
     * @return result json, null before the repair ran
     */
    public String getRepairResultStr() {
        return mRepairResultStr;
    }

    public void setRepairResultStr(String repairResultStr) {
        mRepairResultStr = repairResultStr;
    }
}
