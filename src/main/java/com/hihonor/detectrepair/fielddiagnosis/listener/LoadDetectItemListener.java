package com.hihonor.detectrepair.fielddiagnosis.listener;

import com.hihonor.detectrepair.fielddiagnosis.ui.item.FieldDetectionItem;

import java.util.List;

/**
 * 现场诊断项目加载完成的监听
 */
public interface LoadDetectItemListener {
    /**
     * 项目加载完成
     *
     * @param records 加载到的检测项目
     */
    void onLoadItemComplete(List<FieldDetectionItem> records);
}
