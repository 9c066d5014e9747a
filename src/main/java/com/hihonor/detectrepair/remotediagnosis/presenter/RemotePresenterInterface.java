package com.hihonor.detectrepair.remotediagnosis.presenter;

import android.app.Activity;

import com.hihonor.detectrepair.remotediagnosis.utils.RemoteViewInterface;

import java.util.List;

/**
 * 远程检测的presenter
 */
public interface RemotePresenterInterface {
    /**
     * 关联界面
     *
     * @param view 界面
     */
    void attachDetectUi(RemoteViewInterface view);

    /**
     * 开始自动检测项
     *
     * @param detectList 检测项
     */
    void startDetections(List<String> detectList);

    /**
     * 开始交互类检测
     *
     * @param detectList 交互类检测项
     * @param activity 启动检测的界面
     * @param className 事务ID
     * @param runningMode 检测总数
     * @param timeoutMax 检测类型
     * @return 未能启动的检测项
     */
    List<String> startInteractionDetection(List<String> detectList, Activity activity, String className,
        int runningMode, int timeoutMax);

    /**
     * 开始单项检测
     *
     * @param detectName 检测项
     */
    void startDetection(String detectName);

    /**
     * 下一个检测项
     *
     * @return 检测项名称，没有时为空串
     */
    String getNextDetectItemName();
}
