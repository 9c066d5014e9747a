package com.hihonor.detectrepair.ui.presenter;

import com.hihonor.detectrepair.records.DetectionRecord;
import com.hihonor.detectrepair.ui.DetectionUi;

import java.util.List;

/**
 * 检测业务层接口: loads the detection items, runs them through the engine and tells the attached
 * detection screens.
 */
public interface DmPresenter {
    /**
     * The loader has loaded the detection items.
     *
     * @param detectItems the records of all items
     */
    void onLoadConfigurationComplete(List<DetectionRecord> detectItems);

    /**
     * Attach a screen that is told of items and results.
     *
     * @param detectionUi the screen
     */
    void attachDetectUi(DetectionUi detectionUi);

    /**
     * Release a screen that is destroyed.
     *
     * @param detectionUi the screen
     */
    void onDetectUiDestroyed(DetectionUi detectionUi);

    /**
     * Load the detection items.
     */
    void loadConfig();

    /**
     * Run one detection item.
     *
     * @param atomicItem the item name
     */
    void startDetection(String atomicItem);

    /**
     * Run detection items.
     *
     * @param atomicItems the item names
     */
    void startDetections(List<String> atomicItems);

    /**
     * Prepare the detection items of a fault.
     *
     * @param faultId the fault id
     */
    void loadDetectItem(String faultId);

    /**
     * Upload the detection result.
     */
    void uploadDetectResult();
}
