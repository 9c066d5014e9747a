package com.hihonor.detectrepair.fielddiagnosis.ui.presenter;

import android.app.Activity;

import com.hihonor.detectrepair.commonbase.common.LoadDetectActivityListener;
import com.hihonor.detectrepair.fielddiagnosis.listener.LoadDetectItemListener;
import com.hihonor.detectrepair.fielddiagnosis.ui.FieldDetectViewInterface;
import com.hihonor.detectrepair.fielddiagnosis.ui.item.FieldDetectionItem;

import java.util.List;

/**
 * 检测启动接口
 *
 */
public interface FieldDetectPresenterInterface extends LoadDetectItemListener {
    /**
     * 将ui添加到详情接口
     *
     * @param fieldDetectView 详情view
     */
    void attachDetectUi(FieldDetectViewInterface fieldDetectView);

    /**
     * 启动单个项目
     *
     * @param detectName 检测项的名称
     */
    void startDetection(String detectName);

    /**
     * 启动多个项目
     *
     * @param detectList 要检测项的集合
     */
    void startDetections(List<FieldDetectionItem> detectList);

    /**
     * 加载所有的诊断项目
     */
    void loadDetectItems();

    /**
     * 启动交互式项目
     *
     * @param detectName             项目名称
     * @param context                上下文
     * @param detectActivityCallBack 回调方法
     */
    void startInteractionDetection(String detectName, Activity context, LoadDetectActivityListener detectActivityCallBack);
}
