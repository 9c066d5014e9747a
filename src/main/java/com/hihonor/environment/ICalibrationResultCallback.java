package com.hihonor.environment;

import com.hihonor.environment.entity.ShowPicInfo;

/**
 * Calls come from start() and from a Handler bound to the looper of the thread that created
 * AmbientLightUtil. onUpdateCurrentBrightnessLevel receives -1 when calibration finishes or fails.
 */
public interface ICalibrationResultCallback {
    /**
     * 链接是否匹配
     * @param scencePosition 当前选中的位置
     * @param isLinkSuccess 链接状态
     */
    void onPostLinkSelectionResult(int scencePosition, boolean isLinkSuccess);

    /**
     * 返回当前校准结果
     * @param scene          校准时的挡位
     * @param calibrationSate 校准结果，一般来说校准会上报多次calibrationSate=CONTINUE,校准完成后会上报calibrationSate=ERRO或者calibrationSate=SUCCESSED
     * @param calibrationResult 该挡位校准数据
     */
    void onPostSingleCalibrationState(int scene, AmbientLigthConfig.CalibrationSate calibrationSate, int[] calibrationResult);

    /**
     * 返回校准数据是否导入数据结果
     */
    void onPostImportCSVResult(boolean isSuccess);

    /**
     * 上报最终数据
     */
    void onPostFinalCalibrationResult(int[] finalResult);

    /**
     * 校准算法获取不到数据会上报
     */
    void onPostRGBDataState(boolean rgbDataState);

    /**
     *当前校准亮度更新回调
     */
    void onUpdateCurrentBrightnessLevel(int data);

    /**
     * 校准块位置更新
     */
    void onUpdateBlockPosition(ShowPicInfo showPicInfo);
}
