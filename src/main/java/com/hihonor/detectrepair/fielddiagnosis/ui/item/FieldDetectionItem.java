/*
 * Immutable description of one field detection: its config name and whether it is automatic
 * (TYPE_AUTOMATIC) or interactive (TYPE_MMI). FieldDetectionLoader chooses the type from the
 * interaction table.
 */
package com.hihonor.detectrepair.fielddiagnosis.ui.item;

/**
 * 现场诊断检测项
 */
public class FieldDetectionItem {
    /**
     * 自动检测项
     */
    public static final int TYPE_AUTOMATIC = 0;

    /**
     * 交互式(MMI)检测项
     */
    public static final int TYPE_MMI = 1;

    private final String mDetectName;

    private final int mType;

    /**
     * FieldDetectionItem
     *
     * @param detectName 检测项名称
     * @param type 检测类型
     */
    public FieldDetectionItem(String detectName, int type) {
        mDetectName = detectName;
        mType = type;
    }

    public String getDetectName() {
        return mDetectName;
    }

    public int getType() {
        return mType;
    }
}
