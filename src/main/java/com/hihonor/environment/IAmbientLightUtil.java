package com.hihonor.environment;

/**
 * AmbientLightUtil.start throws NullPointerException unless a callback is registered and a product
 * type other than NONE is set first.
 */
public interface IAmbientLightUtil {
    /**
     * start calibrate
     * @param csvDataPath csv data file path
     * @param timeType calibrate time type
     */
    void start(String csvDataPath, AmbientLigthConfig.TimeType timeType);

    /**
     * stop calibrate
     */
    void stop();

    /**
     * write calibreate data into nv file
     * @param result calibration data
     * @param nodeName nv node path, the default node is used when empty
     * @return true if the data was written
     */
    boolean writeNVData(int[] result, String nodeName);

    /**
     * regist callback for receive callibreate feedback
     */
    void registCalibrationStateCallBack(ICalibrationResultCallback calibrationResultCallback);
}
