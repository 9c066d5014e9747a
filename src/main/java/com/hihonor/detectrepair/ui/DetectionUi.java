package com.hihonor.detectrepair.ui;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.records.DetectionRecord;

import java.util.List;

/**
 * 检测界面接口, a screen that shows detection items and their results. Presenters call it; the
 * result callbacks may come from engine threads.
 */
public interface DetectionUi {
    /**
     * The detection items have been loaded.
     *
     * @param records the records of all items
     */
    void onItemsLoadComplete(List<DetectionRecord> records);

    /**
     * One detection item has a result.
     *
     * @param item the item name
     * @param result the result
     */
    void updateDetectionResult(String item, ResultRecord result);

    /**
     * The detection result is to be uploaded.
     */
    void onUploadDetectionResult();
}
