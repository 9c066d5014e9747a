package com.hihonor.detectrepair.remotediagnosis.utils;

/**
 * 远程检测界面：接收检测进度与检测结束
 */
public interface RemoteViewInterface {
    /**
     * 检测结束
     *
     * @param type 0 检测完成且上传了日志，1 检测完成未上传日志；远程诊断时为检测项数
     */
    void onDetectFinished(int type);

    /**
     * 一项检测完成
     *
     * @param detectItem 完成的检测项
     */
    void updateDetectProcess(String detectItem);
}
