/*
 * Mutable holder for one detection-result commit, keyed by a transaction id fixed at construction.
 * Every other value is set and read through plain setters and getters, and stays null or 0 until
 * it is set.
 */
package com.hihonor.detectrepair.commonbase.connection;

public class CommitDetectResultParams {

    /**
     * Set only by the constructor. It has no setter, so one instance always belongs to one
     * transaction.
     */
    private String mTransId;

    private String mStartTime;

    private String mCloseTime;

    private String mFileName;

    private String mUploadFilePath;

    private String mType;

    private String mOperate;

    /**
     * Defaults to 0 until setDetectType is called.
     */
    private int mDetectType;

    private String mHandleType;

    private String mFaultCode;
    /**
     * Defaults to 0. Unlike the other fields it carries no m prefix, but it is accessed the same
     * way through its getter and setter.
     */
    private long totalTime;

    public CommitDetectResultParams(String transId) {
        mTransId = transId;
    }

    public String getTransId() {
        return mTransId;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getCloseTime() {
        return mCloseTime;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getUploadFilePath() {
        return mUploadFilePath;
    }

    public String getType() {
        return mType;
    }

    public int getDetectType() {
        return mDetectType;
    }

    public String getOperate() {
        return mOperate;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public void setCloseTime(String closeTime) {
        mCloseTime = closeTime;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setUploadFilePath(String uploadFilePath) {
        mUploadFilePath = uploadFilePath;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setDetectType(int detectType) {
        mDetectType = detectType;
    }

    public void setOperate(String operate) {
        mOperate = operate;
    }

    public void setHandleType(String handleType){
        mHandleType = handleType;
    }

    public void setFaultCode(String faultCode){
        mFaultCode = faultCode;
    }

    public String getHandleType(){
        return mHandleType;
    }

    public String getFaultCode(){
        return mFaultCode;
    }

    public void setTotalTime(long time){
        totalTime = time;
    }

    public long getTotalTime(){
        return totalTime;
    }
}
