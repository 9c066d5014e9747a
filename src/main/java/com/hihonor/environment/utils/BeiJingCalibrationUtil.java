/*
 * Back end that loads beijing-native-lib when the class is initialised and maps each calibration
 * call to native code. Product selection goes through the two-argument overload, using the code
 * and LCD string from BeiJingALEntry; the numbered overload only logs and returns 0. It adds
 * native RGB-read and brightness-update methods outside the interface.
 */
package com.hihonor.environment.utils;

import android.util.Log;

import com.hihonor.environment.IAmbientLightCalibration;

public class BeiJingCalibrationUtil implements IAmbientLightCalibration {
    static{
        System.loadLibrary("beijing-native-lib");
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
    public int doPiplineChooseProduct(int casePara) {
        Log.i("QHJHJHJH", "doPiplineChooseProduct: ");
        return 0;
    }

    @Override
    public native int doPiplineChooseProduct(int casePara, String casePara2);

    public native String getRGBData(String path);

    public native int  updateBrightnessValue(int brightness);

}
