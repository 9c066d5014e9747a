package com.hihonor.detectrepair.fielddiagnosis.ui;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.fielddiagnosis.ui.item.FieldDetectionItem;

import java.util.List;

/**
 * 现场诊断界面接口，由检测presenter回调
 */
public interface FieldDetectViewInterface {
    /**
     * 检测项目加载完成
     *
     * @param items 检测项目
     */
    void onItemsLoadComplete(List<FieldDetectionItem> items);

    /**
     * 更新单项检测结果
     *
     * @param detectName 检测项名称
     * @param record 结果，null表示正在检测
     */
    void updateDetectionResult(String detectName, ResultRecord record);

    /**
     * 一批自动检测完成
     */
    void onItemDetectComplete();

    /**
     * 检测队列全部完成
     */
    void onBackStageDetectionFinished();

    /**
     * 更新日志收集项状态
     *
     * @param detectName 项目名称
     * @param status 状态
     */
    void updateLatDection(String detectName, int status);

    /**
     * 交互式检测项启动失败
     *
     * @param taskId 检测项名称
     * @param errorCode 错误码
     */
    void updateDetectItem(String taskId, int errorCode);

    /**
     * 向PC工具上报检测进度
     *
     * @param msgType 消息类型
     * @param info 消息内容，"名称-序号-总数"
     */
    void safeDetectTransaction2Pc(int msgType, String info);
}
