package com.hihonor.detectrepair.commonlibrary.connection;

/**
 * Mutable holder for one detection-result commit. Only the transaction id is set at construction.
 * Every other String stays null, and detectType and totalTime stay 0, until their setters run.
 */
public class CommitDetectResultParams {

    private String mTransId = null;

    private String mStartTime = null;

    private String mCloseTime = null;

    private String mFileName = null;

    private String mUploadFilePath = null;

    private String mType = null;

    private int mDetectType;

    private String mOperate = null;

    private String mHandleType = null;

    private String mFaultCode = null;

    private long totalTime;

    /**
     * transId is stored as given, null included. There is no setter for it, so it stays fixed for
     * the life of the object.
     */
    public CommitDetectResultParams(String transId) {
        mTransId = transId;
    }

    /**
     * getTransId
     *
     * @return String
     */
    public String getTransId() {
        return mTransId;
    }

    /**
     * getStartTime
     *
     * @return String
     */
    public String getStartTime() {
        return mStartTime;
    }

    /**
     * getCloseTime
     *
     * @return String
     */
    public String getCloseTime() {
        return mCloseTime;
    }

    /**
     * getFileName
     *
     * @return String
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * getUploadFilePath
     *
     * @return String
     */
    public String getUploadFilePath() {
        return mUploadFilePath;
    }

    /**
     * getType
     *
     * @return String
     */
    public String getType() {
        return mType;
    }

    /**
     * getDetectType
     *
     * @return int
     */
    public int getDetectType() {
        return mDetectType;
    }

    /**
     * getOperate
     *
     * @return String
     */
    public String getOperate() {
        return mOperate;
    }

    /**
     * setStartTime
     *
     * @param startTime String
     */
    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    /**
     * setCloseTime
     *
     * @param closeTime String
     */
    public void setCloseTime(String closeTime) {
        mCloseTime = closeTime;
    }

    /**
     * setFileName
     *
     * @param fileName String
     */
    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    /**
     * setUploadFilePath
     *
     * @param uploadFilePath String
     */
    public void setUploadFilePath(String uploadFilePath) {
        mUploadFilePath = uploadFilePath;
    }

    /**
     * setType
     *
     * @param type String
     */
    public void setType(String type) {
        mType = type;
    }

    /**
     * setDetectType
     *
     * @param detectType int
     */
    public void setDetectType(int detectType) {
        mDetectType = detectType;
    }

    /**
     * setOperate
     *
     * @param operate String
     */
    public void setOperate(String operate) {
        mOperate = operate;
    }

    /**
     * setHandleType
     *
     * @param handleType String
     */
    public void setHandleType(String handleType) {
        mHandleType = handleType;
    }

    /**
     * setFaultCode
     *
     * @param faultCode String
     */
    public void setFaultCode(String faultCode) {
        mFaultCode = faultCode;
    }

    /**
     * getHandleType
     *
     * @return String
     */
    public String getHandleType() {
        return mHandleType;
    }

    /**
     * getFaultCode
     *
     * @return String
     */
    public String getFaultCode() {
        return mFaultCode;
    }

    /**
     * setTotalTime
     *
     * @param totalTime long
     */
    public void setTotalTime(long totalTime) {
        // No range check is made, so any long, negative included, is stored.
        this.totalTime = totalTime;
    }

    /**
     * getTotalTime
     *
     * @return long
     */
    public long getTotalTime() {
        return totalTime;
    }
}
