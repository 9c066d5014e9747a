/*
 * Turns repair ids from a diagnosis into executable repair records, using a properties table
 * loaded once from assets. The singleton reads the table in its constructor. parseRepairTask then
 * maps each id to a table key through getFieldName, looks up the "type|state|dataProp" row, and
 * builds a RemoteRepairData from the three parts. Entries without a well-formed row are logged and
 * dropped, so the output can be shorter than the input.
 */
package com.hihonor.remoterepair.parsetask;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 修复任务解析：把修复ID解析成可执行的修复数据。
 * 修复项配置来自asset "remote_repair_items.properties"，每行 "修复项名称=类型|目标状态|数据属性"。
 * 以 "_SINGLE" 结尾的修复ID是同一修复项的单项形式，修复项名称为去掉该后缀的ID。
 */
public class ParseRepairTask {
    private static final String TAG = "ParseRepairTask";

    private static final String ITEMS_FILE = "remote_repair_items.properties";

    private static final String TAG_SINGLE = "_SINGLE";

    private static final String SPLIT = "\\|";

    private static final int ITEM_FIELDS = 3;

    private static ParseRepairTask sInstance;

    private final Properties mRepairItems = new Properties();

    /**
     * A null context or a failed asset read leaves the table empty, and after that every id is
     * skipped by parseRepairTask.
     */
    private ParseRepairTask(Context context) {
        if (context == null) {
            return;
        }
        try (InputStream input = context.getAssets().open(ITEMS_FILE)) {
            mRepairItems.load(input);
        } catch (IOException e) {
            Log.e(TAG, "load repair items failed");
        }
    }

    /**
     * 获取单例
     *
     * @return instance
     */
    public static synchronized ParseRepairTask getInstances() {
        if (sInstance == null) {
            sInstance = new ParseRepairTask(BaseApplication.getAppContext());
        }
        return sInstance;
    }

    /**
     * 修复ID对应的修复项名称
     *
     * @param repairId 修复ID
     * @return 修复项名称, null for a null id
     */
    public String getFieldName(String repairId) {
        if (repairId == null) {
            return null;
        }
        // For example, "X_SINGLE" maps to "X" and "X" maps to itself; only a trailing suffix is
        // removed.
        return repairId.endsWith(TAG_SINGLE)
            ? repairId.substring(0, repairId.length() - TAG_SINGLE.length()) : repairId;
    }

    /**
     * 解析诊断带出的修复项，未配置的修复项跳过
     *
     * @param diagnosisDataList 修复项
     * @return 可执行的修复数据
     */
    public List<RemoteRepairData> parseRepairTask(List<RepairDiagnosisData> diagnosisDataList) {
        List<RemoteRepairData> repairDataList = new ArrayList<>();
        if (diagnosisDataList == null) {
            return repairDataList;
        }
        for (RepairDiagnosisData diagnosisData : diagnosisDataList) {
            String repairId = diagnosisData.getRemoteField();
            String fieldName = getFieldName(repairId);
            String item = fieldName == null ? null : mRepairItems.getProperty(fieldName);
            // The limit -1 keeps trailing empty fields, so "a|b|" yields three parts with an empty
            // data property, while "a|b" yields two and is rejected below. An id with no row gives
            // zero parts.
            String[] values = item == null ? new String[0] : item.split(SPLIT, -1);
            if (values.length != ITEM_FIELDS) {
                Log.w(TAG, "unknown repair item: " + repairId);
                continue;
            }
            try {
                // For example, the row "3|1|key" gives type 3, state 1 and data property "key". A
                // non-numeric type or state throws, and only that entry is dropped.
                RemoteRepairData repairData = new RemoteRepairData(repairId, fieldName,
                    Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()), values[2].trim());
                repairData.setAssociatedItems(diagnosisData.getAssociatedItems());
                repairData.setAssociatedSubItems(diagnosisData.getAssociatedItems());
                repairDataList.add(repairData);
            } catch (NumberFormatException e) {
                Log.e(TAG, "bad repair item: " + fieldName);
            }
        }
        return repairDataList;
    }
}
