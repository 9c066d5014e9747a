package com.hihonor.environment.utils;

import com.hihonor.environment.IAmbientLightCalibration;

/**
 * The pipeline of the ELLE products, in the native library "elle-native-lib". The library loads
 * on first class initialisation; a missing library throws UnsatisfiedLinkError there.
 */
class ElleCalibrationUtil implements IAmbientLightCalibration {
    static {
        System.loadLibrary("elle-native-lib");
    }

    @Override
    public native int doPiplineDataImport(String csvPath);

    @Override
    public native int startOrStopApkModel(short para);

    @Override
    public native int doPiplinePhaseChoose(int para);

    @Override
    public native int[] doPiplinePicInfoPull();

    @Override
    public native int writeInArrayNVData(int[] NV_data, String NVNodeName);

    @Override
    public native int doPiplixneGetEdition();

    @Override
    public native int doPiplineModchoose(short cmdPara);

    @Override
    public native int[] doPiplinePicAlsPush(int[] pinDataBuf);

    @Override
    public native int[] doPiplinePicAlsPush5_4(int[] pinDataBuf);

    @Override
    public native int doPiplineChooseProduct(int casePara);

    /**
     * Not native: always returns 0 without calling the library.
     */
    @Override
    public int doPiplineChooseProduct(int casePara, String casePara2) {
        return 0;
    }
}
