package com.hihonor.detectrepair.commonbase.base;

/**
 * 检测类型
 */
public interface DetectionInterface {
    /**
     * 自检
     */
    int SELF_DETECTION_TYPE = 0;

    /**
     * 远程检测
     */
    int REMOTE_DETECTION_TYPE = 1;

    /**
     * SIDE检测
     */
    int SIDE_DETECTION_TYPE = 2;

    /**
     * 智能通知
     */
    int SMART_NOTIFY_DETECTION_TYPE = 3;
}
