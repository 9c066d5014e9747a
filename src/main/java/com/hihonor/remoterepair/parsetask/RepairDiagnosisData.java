/*
 * Pairs a repair id from a diagnosis with its associated items; ParseRepairTask turns it into
 * RemoteRepairData.
 */
package com.hihonor.remoterepair.parsetask;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊断结果带出的修复项：修复ID及其关联项（如相关应用包名）
 */
public class RepairDiagnosisData {
    private String mRemoteField;

    /**
     * Starts as an empty list, but the setter accepts any list, including null.
     */
    private List<String> mAssociatedItems = new ArrayList<>();

    public RepairDiagnosisData(String repairId) {
        mRemoteField = repairId;
    }

    /**
     * 修复ID
     *
     * @return repair id
     */
    public String getRemoteField() {
        return mRemoteField;
    }

    public List<String> getAssociatedItems() {
        return mAssociatedItems;
    }

    public void setAssociatedItems(List<String> associatedItems) {
        mAssociatedItems = associatedItems;
    }
}
