/*
 * Holds the data for one detection-result notification: an id string, the detection result and
 * command, the notification title and content, an extra info string, and the detection start and
 * end dates. Each field has a plain getter and setter. The setters store the value as given with
 * no checks, so any field that was never set stays null.
 */
package com.hihonor.detectrepair.smartnotify.local.data;

import com.hihonor.detectrepair.commonlibrary.fat.DetectionCommand;
import com.hihonor.detectrepair.commonlibrary.fat.DetectionResult;

/**
 * 和智能推送相关的数据结构
 * 检测结果通知实体数据结构
 */
public class NotificationEntity {
    /**
     * Id string kept exactly as set; nothing here checks its format or whether it is unique.
     */
    private String mTransId;
    private DetectionResult mDetectionResult;
    private DetectionCommand mDetectionCommand;
    private String mNotifyTitle;
    private String mNotifyContent;
    private String mExtraInfo;
    /**
     * The start and end dates are plain strings; no format, and no ordering between the two, is
     * enforced here.
     */
    private String mDetectionStartDate;
    private String mDetectionEndDate;

    public String getTransId() {
        return mTransId;
    }

    public void setTransId(String transId) {
        mTransId = transId;
    }

    public DetectionResult getDetectionResult() {
        return mDetectionResult;
    }

    public void setDetectionResult(DetectionResult result) {
        mDetectionResult = result;
    }

    public DetectionCommand getDetectionCommand() {
        return mDetectionCommand;
    }

    public void setDetectionCommand(DetectionCommand command) {
        mDetectionCommand = command;
    }

    public String getNotifyTitle() {
        return mNotifyTitle;
    }

    public void setNotifyTitle(String title) {
        mNotifyTitle = title;
    }

    public String getNotifyContent() {
        return mNotifyContent;
    }

    public void setNotifyContent(String content) {
        mNotifyContent = content;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }

    public String getDetectionStartDate() {
        return mDetectionStartDate;
    }

    public void setDetectionStartDate(String startDate) {
        mDetectionStartDate = startDate;
    }

    public String getDetectionEndDate() {
        return mDetectionEndDate;
    }

    public void setDetectionEndDate(String endDate) {
        mDetectionEndDate = endDate;
    }
}
