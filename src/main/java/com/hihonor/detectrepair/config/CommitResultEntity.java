package com.hihonor.detectrepair.config;

/**
 * One detection-result upload: what CommitResultTask sends to /faultcheck/setDetectionResult. A
 * value left null is not sent.
 */
public class CommitResultEntity {
    private String mTag;

    private String mTransId;

    private String mOperate;

    private String mType;

    private String mDetectionStartDate;

    private String mDetectionEndDate;

    private String mUseradvice;

    private String mFileName;

    private String mFilePath;

    public String getTag() {
        return mTag;
    }

    /**
     * setTag
     *
     * @param tag "iscomment" or "notiscomment"
     */
    public void setTag(String tag) {
        mTag = tag;
    }

    public String getTransId() {
        return mTransId;
    }

    public void setTransId(String transId) {
        mTransId = transId;
    }

    public String getOperate() {
        return mOperate;
    }

    public void setOperate(String operate) {
        mOperate = operate;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getDetectionStartDate() {
        return mDetectionStartDate;
    }

    public void setDetectionStartDate(String detectionStartDate) {
        mDetectionStartDate = detectionStartDate;
    }

    public String getDetectionEndDate() {
        return mDetectionEndDate;
    }

    public void setDetectionEndDate(String detectionEndDate) {
        mDetectionEndDate = detectionEndDate;
    }

    public String getUseradvice() {
        return mUseradvice;
    }

    /**
     * setUseradvice
     *
     * @param useradvice "solved", "unsolved" or null
     */
    public void setUseradvice(String useradvice) {
        mUseradvice = useradvice;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    /**
     * setFilePath
     *
     * @param filePath local path of the file uploaded with the result
     */
    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }
}
