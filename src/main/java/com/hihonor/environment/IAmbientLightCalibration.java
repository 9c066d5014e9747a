/*
 * Common contract for the native calibration back ends. The executor forwards each call to the
 * chosen one, and callers treat 0 from import, phase choice and writes as success.
 */
package com.hihonor.environment;

public interface IAmbientLightCalibration {
    int doPiplineDataImport(String csvPath);

    int startOrStopApkModel(short para);

    int doPiplinePhaseChoose(int para);

    int[] doPiplinePicInfoPull();

    int writeInArrayNVData(int[] NV_data, String NVNodeName);

    int doPiplixneGetEdition();

    int doPiplineModchoose(short cmdPara);

    int[] doPiplinePicAlsPush(int [] pinDataBuf);

    int[] doPiplinePicAlsPush5_4(int [] pinDataBuf);

    int doPiplineChooseProduct(int casePara);

    int doPiplineChooseProduct(int casePara, String casePara2);
}
