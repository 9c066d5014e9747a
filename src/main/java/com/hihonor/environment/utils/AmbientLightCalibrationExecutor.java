/*
 * Singleton that binds one native calibration back end, chosen by setProType, and forwards every
 * IAmbientLightCalibration call to it. It also holds the default RGB and NV node paths, turns the
 * native picture-info array into a ShowPicInfo, and wraps file copy and delete helpers. setProType
 * must run before any forwarding call, because targetCalibration is null until then. The
 * BeiJingALEntry stored there is used later when doPiplineChooseProduct receives -1.
 */
package com.hihonor.environment.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.environment.AmbientLigthConfig;
import com.hihonor.environment.IAmbientLightCalibration;
import com.hihonor.environment.entity.BeiJingALEntry;
import com.hihonor.environment.entity.ShowPicInfo;

import java.io.File;

public class AmbientLightCalibrationExecutor implements IAmbientLightCalibration {
    private static final String TAG = "AmbientLightCalibrationExecutor";
    private CalibrationDataUtil calibrationDataUtil;
    private IAmbientLightCalibration targetCalibration;
    /**
     * Shared instance; the lock in getInstance stops two threads from each creating one.
     */
    private static AmbientLightCalibrationExecutor ambientLightCalibrationUtil;
    private String rgbDataPath;
    private String nvFileNodeName;
    private BeiJingALEntry beiJingAlEntry;

    /**
     * The first Context passed is the one kept; later calls return the same instance whatever
     * their argument.
     */
    public static AmbientLightCalibrationExecutor getInstance(Context context) {
        synchronized (AmbientLightCalibrationExecutor.class) {
            if (ambientLightCalibrationUtil == null) {
                ambientLightCalibrationUtil = new AmbientLightCalibrationExecutor(context);
            }
        }
        return ambientLightCalibrationUtil;
    }

    private AmbientLightCalibrationExecutor(Context context) {
        calibrationDataUtil = CalibrationDataUtil.getInstance(context);
    }


    /**
     * 设置项目类型
     * 返回值 1 或 2  -> doPiplineChooseProduct(返回值)
     * 返回值 -1  需要用BeiJingALEntry调用doPiplineChooseProduct()
     *
     * @param productType 产品类型
     * @param object 其他产品时object[0]为BeiJingALEntry
     */
    public int setProType(AmbientLigthConfig.ProductType productType,Object... object) {
        // Stays -1 for any type outside the four listed cases, which tells callers to choose the
        // product through the stored BeiJingALEntry.
        int chooseProduct = -1;
        switch (productType) {
            case ELLE_APDS_9253:
                chooseProduct = 1;
                Log.i(TAG, "setProType: init ELLE_APDS_9253");
                targetCalibration = new ElleCalibrationUtil();
                break;
            case ELLE_AMS_3701:
                chooseProduct = 2;
                Log.i(TAG, "setProType: init ELLE_AMS_3701");
                targetCalibration = new ElleCalibrationUtil();
                break;
            case ANNA_AMS_3701:
                chooseProduct = 2;
                Log.i(TAG, "setProType: init ANNA_AMS_3701");
                targetCalibration = new AnnaCalibrationUtil();
                break;
            case ANNA_STK_32670:
                chooseProduct = 1;
                Log.i(TAG, "setProType: init ANNA_STK_32670");
                targetCalibration = new AnnaCalibrationUtil();
                break;
            default:
                Log.i(TAG, "setProType: init beijing and all new products");
                // An empty varargs array makes object[0] throw. A non-entry argument leaves
                // targetCalibration unchanged, which is null on the first call.
                if (object[0] instanceof BeiJingALEntry) {
                    beiJingAlEntry = (BeiJingALEntry) object[0];
                    targetCalibration = new BeiJingCalibrationUtil();
                }
                break;
        }
        // 设置rgb原始数据节点和nv节点
        rgbDataPath = AmbientLigthConfig.RGB_PATH;
        nvFileNodeName = AmbientLigthConfig.NVNodeName;
        calibrationDataUtil.setRgbDataFilePath(rgbDataPath);
        return chooseProduct;
    }

    /**
     * 设置获取rgb原始数据的节点
     * @param rgbDataPath
     */
    public void setRgbDataPath(String rgbDataPath) {
        // Goes straight to CalibrationDataUtil; the rgbDataPath field is not updated.
        calibrationDataUtil.setRgbDataFilePath(rgbDataPath);
    }

    /**
     * 设置写nv信息的节点
     * @param nvFileNodeName
     */
    public void setNvFileNodeName(String nvFileNodeName){
        this.nvFileNodeName=nvFileNodeName;
    }


    public ShowPicInfo getShowPicInfo() {
        // Index 0 is a status, where 0 means valid, followed by 14 values in field order, so at
        // least 15 entries are needed. In any other case every field stays 0, and an empty array
        // throws on buf[0].
        int buf[] = doPiplinePicInfoPull();
        ShowPicInfo showPicInfo = new ShowPicInfo();
        if (buf[0] == 0 && buf.length >= 15) {
            showPicInfo.upLeft_x = buf[1];
            showPicInfo.upLeft_y = buf[2];
            showPicInfo.showRgb = buf[3];
            showPicInfo.backRgb = buf[4];
            showPicInfo.backLightLevel = buf[5];
            showPicInfo.height = buf[6];
            showPicInfo.width = buf[7];
            showPicInfo.showTime = buf[8];
            showPicInfo.readDelayTime = buf[9];
            showPicInfo.readTime = buf[10];
            showPicInfo.readPerDelay = buf[11];
            showPicInfo.sideFlag = buf[12];
            showPicInfo.sideRgb = buf[13];
            showPicInfo.sideWidth = buf[14];
        }
        return showPicInfo;

    }


    public boolean importConfigFile(String csvDataPath) {
        // A result of 0 from the native import means success; any other code maps to false.
        int record = doPiplineDataImport(csvDataPath);
        Log.i(TAG, "importConfigFile: "+record);
        if (record == 0) {
            return true;
        } else {
            return false;
        }
    }


    public String copyToSDCard(int sourceId, String targetFilePath) {
        // Any failure, errors included, is logged and turned into an empty string.
        try {
            return calibrationDataUtil.copyToSDCard(targetFilePath, "data.csv", sourceId);
        } catch (Throwable e) {
            Log.e(TAG, "copyToSDCard: copy failed", e);
        }
        return "";
    }


    /**
     * 向nv表中写数据
     *
     * @param NV_data
     * @return
     */
    public int writeInArrayNVData(int[] NV_data) {
        // Returns 1 without calling native code when no node is set, which writeNVData reports as
        // a failed write.
        if (TextUtils.isEmpty(nvFileNodeName)) {
            return 1;
        }
        return targetCalibration.writeInArrayNVData(NV_data, nvFileNodeName);
    }

    /**
     * 删除校准后的数据
     */
    public void deletConfirmData(String dataPath) {
        File file = new File(dataPath);
        // A missing file is ignored, and the result of the delete is dropped.
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public int doPiplineDataImport(String csvPath) {
        return targetCalibration.doPiplineDataImport(csvPath);
    }

    @Override
    public int startOrStopApkModel(short para) {
        return targetCalibration.startOrStopApkModel(para);
    }

    @Override
    public int doPiplinePhaseChoose(int para) {
        return targetCalibration.doPiplinePhaseChoose(para);
    }

    @Override
    public int[] doPiplinePicInfoPull() {
        return targetCalibration.doPiplinePicInfoPull();
    }

    public int[] getRGBData() {
        return calibrationDataUtil.getRGBData();
    }

    @Override
    public int writeInArrayNVData(int[] NV_data, String NVNodeName) {
        return targetCalibration.writeInArrayNVData(NV_data, NVNodeName);
    }

    @Override
    public int doPiplixneGetEdition() {
        return targetCalibration.doPiplixneGetEdition();
    }

    @Override
    public int doPiplineModchoose(short cmdPara) {
        return targetCalibration.doPiplineModchoose(cmdPara);
    }

    @Override
    public int[] doPiplinePicAlsPush(int[] pinDataBuf) {
        return targetCalibration.doPiplinePicAlsPush(pinDataBuf);
    }

    @Override
    public int[] doPiplinePicAlsPush5_4(int[] pinDataBuf) {
        return targetCalibration.doPiplinePicAlsPush5_4(pinDataBuf);
    }

    @Override
    public int doPiplineChooseProduct(int casePara) {
        // -1 is the marker that setProType returns for its default branch. In that case the
        // product code and LCD string come from the entry stored there, which must have been set
        // or this line throws.
        if ((casePara == -1)) {
            Log.d(TAG, "beiJingAlEntry=" + beiJingAlEntry.toString());
            return targetCalibration.doPiplineChooseProduct(beiJingAlEntry.getProType(),beiJingAlEntry.getLcdTypeStr());
        } else {
            return targetCalibration.doPiplineChooseProduct(casePara);
        }
    }

    @Override
    public int doPiplineChooseProduct(int casePara, String casePara2) {
        return targetCalibration.doPiplineChooseProduct(casePara,casePara2);
    }

}
