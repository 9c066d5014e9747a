package com.hihonor.detectrepair.detectionengine.detections.function.picture.util;

/**
 * One deletion of a picture or video from the media deletion log: who deleted it and when.
 */
public class PictureLostRecord {
    /**
     * File type of a picture.
     */
    public static final int FILE_TYPE_PICTURE = 1;

    /**
     * File type of a video.
     */
    public static final int FILE_TYPE_VIDEO = 2;

    private String mFullPackageName;

    private String mAppName;

    private long mDeleteTime;

    private int mFileType;

    /**
     * Constructor.
     *
     * @param fullPackageName package (or process) that deleted the file
     * @param deleteTime time of the deletion in seconds
     * @param fileType 1 picture, 2 video
     */
    public PictureLostRecord(String fullPackageName, long deleteTime, int fileType) {
        mFullPackageName = fullPackageName;
        mDeleteTime = deleteTime;
        mFileType = fileType;
    }

    public String getFullPackageName() {
        return mFullPackageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public long getDeleteTime() {
        return mDeleteTime;
    }

    public int getFileType() {
        return mFileType;
    }
}
