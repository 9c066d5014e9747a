/*
 * Singleton that drives a full calibration run through the executor. start checks the setup,
 * imports the CSV, picks the timing mode and product, then steps through scenes 1 to 5. For each
 * scene, refreshViewWithShowPicInfo selects the phase, reads the display info and schedules
 * calibrationRunnable on a Handler. The runnable reads RGB data and pushes it to native code, and
 * dealPullMsg acts on the returned status. Results from each scene are packed into finalResult and
 * reported once scene 5 succeeds. registCalibrationStateCallBack and setProductType must be called
 * before start.
 */
package com.hihonor.environment.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.environment.AmbientLigthConfig;
import com.hihonor.environment.IAmbientLightUtil;
import com.hihonor.environment.ICalibrationResultCallback;
import com.hihonor.environment.R;
import com.hihonor.environment.entity.ShowPicInfo;

import java.io.File;

public class AmbientLightUtil implements IAmbientLightUtil {
    static String TAG="QYF_AmbientLightUtil";
    private AmbientLightCalibrationExecutor ambientLightCalibrationExecutor;
    private static AmbientLightUtil ambientLightUtil;
    private ICalibrationResultCallback calibrationResultCallback;
    private boolean isChoseScence = false;
    /**
     * Timing values for the current scene, in Handler milliseconds, copied from ShowPicInfo;
     * recoderTimes counts the pushes left before the scene info is read again.
     */
    private long perDelay;
    private long firstDelay;
    private int recoderTimes;
    private String csvDataPath;
    private int currentScence;
    private AmbientLigthConfig.TimeType timeType;
    /**
     * 59 slots: scene 2 fills 0-1, scene 3 fills 2-3, scene 4 fills 4-16 and scene 5 fills 17-58;
     * scene 1 stores nothing.
     */
    private int[] finalResult =new int[59];
    /**
     * The value setProType returned: 1 or 2 selects a native product by number, and -1 means the
     * product is chosen through the stored entry.
     */
    private int algorithmType;
    private AmbientLigthConfig.ProductType productType = AmbientLigthConfig.ProductType.NONE;

    public static AmbientLightUtil getInstance(Context context) {
        synchronized (AmbientLightUtil.class) {
            if (ambientLightUtil == null) {
                ambientLightUtil = new AmbientLightUtil(context);
            }
        }
        return ambientLightUtil;
    }


    /**
     * The Handler field is created during construction, so the first getInstance call must come
     * from a thread that has a Looper; polls then run on that thread.
     */
    private AmbientLightUtil(Context context) {
        ambientLightCalibrationExecutor = AmbientLightCalibrationExecutor.getInstance(context);
    }


    /**
     * 设置项目类型
     * algorithmType = -1  需要在start时调用doPiplineChooseProduct()初始化
     *
     * @param productType
     */
    public void setProductType(AmbientLigthConfig.ProductType productType,Object... object) {
        this.productType = productType;
        algorithmType = ambientLightCalibrationExecutor.setProType(productType,object);
    }


    public String copyCSVData2Sdcard(String destPath) {
        return copyCSVData2Sdcard(R.raw.pipline_test_elle_70s, destPath);
    }

    private String copyCSVData2Sdcard(int sourceId, String destPath) {
        return ambientLightCalibrationExecutor.copyToSDCard(sourceId, destPath);
    }

    /**
     * 结果监听
     */
    Handler calibrationHandler = new Handler();
    /**
     * One polling step. Null RGB data ends the run and is reported through
     * onPostRGBDataState(true). With no reads left, it reloads the display info for the same scene
     * without advancing. Otherwise scenes 4 and 5 use the 5_4 push and all other scenes use the
     * plain push.
     */
    Runnable calibrationRunnable = new Runnable() {
        @Override
        public void run() {
            int[] rgbData = ambientLightCalibrationExecutor.getRGBData();
            if (rgbData == null) {
                calibrationResultCallback.onPostRGBDataState(true);
                stop();
                return;
            }
            if (recoderTimes <= 0) {
                refreshViewWithShowPicInfo(false);
            } else {
                int[] result=null;
                if (currentScence == 4||currentScence == 5) {
                    result = ambientLightCalibrationExecutor.doPiplinePicAlsPush5_4(rgbData);
                } else {
                    result = ambientLightCalibrationExecutor.doPiplinePicAlsPush(rgbData);
                }
                dealPullMsg(result);
            }
        }
    };

    /**
     * data[0] is the push status: 1 means the scene passed, 2 means it failed, and anything else
     * means keep polling. On success, the values from index 2 onward are copied into finalResult
     * for scenes 2 to 5.
     */
    private void dealPullMsg(int[] data) {
        StringBuffer stringBuffer = new StringBuffer();

        int pullState = data[0];
        if (pullState == 1) {
            stop();
            calibrationResultCallback.onPostSingleCalibrationState(currentScence, AmbientLigthConfig.CalibrationSate.SUCCESSED, data);
            if (currentScence == 2) {
                finalResult[0] = data[2];
                finalResult[1] = data[3];
            } else if (currentScence == 3) {
                finalResult[2] = data[2];
                finalResult[3] = data[3];
            } else if (currentScence == 4) {
                // Example for scene 4: data[2..14] go to finalResult[4..16].
                for (int i = 0; i < 13; i++) {
                    finalResult[i + 4] = data[i + 2];
                }
            } else if (currentScence == 5) {
                // data must hold at least 44 entries here, or the copy throws.
                for (int i = 0; i < 42; i++) {
                    finalResult[i + 17] = data[i + 2];
                }
            }
            if (currentScence == 5) {
                calibrationResultCallback.onUpdateCurrentBrightnessLevel(-1);
                calibrationResultCallback.onPostFinalCalibrationResult(finalResult);
            } else if (currentScence < 5) {
                isChoseScence = true;
                refreshViewWithShowPicInfo(isChoseScence);
            }

        } else if (pullState == 2) {
            stop();
            Log.i(TAG, "校验失败 "+currentScence);
            calibrationResultCallback.onUpdateCurrentBrightnessLevel(-1);
            calibrationResultCallback.onPostSingleCalibrationState(currentScence, AmbientLigthConfig.CalibrationSate.ERRO, data);
        } else {
            isChoseScence = false;
            calibrationResultCallback.onPostSingleCalibrationState(currentScence, AmbientLigthConfig.CalibrationSate.CONTINUE, data);
            // Counts down this scene's reads and polls again after perDelay; once the count
            // reaches 0, the next poll reloads the scene info.
            recoderTimes--;
            calibrationHandler.postDelayed(calibrationRunnable, perDelay);
        }
    }


    @Override
    public void start(String csvDataPath, AmbientLigthConfig.TimeType timeType) {
        // Both checks throw NullPointerException. The second one fires when setProductType was
        // never called or was given NONE.
        if ( calibrationResultCallback==null) {
            throw new NullPointerException("calibrationResultCallback == null,you should call method AmbientLightUtil.registCalibrationStateCallBack() first");
        }
        if (productType == AmbientLigthConfig.ProductType.NONE) {
            throw new NullPointerException("calibrationResultCallback == null,you should call method AmbientLightUtil.setProductType() before");
        }

        // For the entry-based product, the product is chosen before the import, and the import
        // result is then forced to true, so a failed import never stops this path.
        if (algorithmType == -1) {
            Log.i(TAG, "start: " +"选择对应产品");
            ambientLightCalibrationExecutor.doPiplineChooseProduct(algorithmType);
        }
        boolean isImportSuccess = ambientLightCalibrationExecutor.importConfigFile(csvDataPath);
        if (algorithmType==-1){
            isImportSuccess=true;
        }
        calibrationResultCallback.onPostImportCSVResult(isImportSuccess);
        Log.i(TAG, "start: " +"导入配置文件");
        if ((!isImportSuccess)&&algorithmType!=-1) {
            stop();
            return;
        }
        // Numbered products are chosen after a successful import instead.
        if (algorithmType!=-1){
            Log.i(TAG, "start: " +"选择对应产品");
            ambientLightCalibrationExecutor.doPiplineChooseProduct(algorithmType);
        }
        this.csvDataPath = csvDataPath;
        // 30-second mode sends 1 to the native mode switch; any other type sends 0.
        if (timeType == AmbientLigthConfig.TimeType.TIME_30S) {
            ambientLightCalibrationExecutor.doPiplineModchoose((short) 1);
        } else {
            ambientLightCalibrationExecutor.doPiplineModchoose((short) 0);
        }
        Log.i(TAG, "start: " +"设置校准时长");
        // currentScence is 0 here and the refresh below increments it, so the run starts at scene
        // 1.
        isChoseScence = true;
        this.timeType = timeType;
        currentScence = 0;
        // 开始校准命令
        ambientLightCalibrationExecutor.startOrStopApkModel((short) 1);
        refreshViewWithShowPicInfo(true);
    }


    /**
     * With true, it advances to the next scene and asks native code to select that phase, stopping
     * on a non-zero result; with false, it only reloads the current scene's info. It then
     * schedules the first read after readDelayTime, replacing any pending one.
     */
    private void refreshViewWithShowPicInfo(boolean isChoseScence) {
        if (isChoseScence) {
            currentScence++;
            if (algorithmType!=-1){
                ambientLightCalibrationExecutor.doPiplineChooseProduct(algorithmType);
            }
            boolean isChoseScenceSuccess = ambientLightCalibrationExecutor.doPiplinePhaseChoose(currentScence) == 0;
            Log.i(TAG, "refreshViewWithShowPicInfo: " +"选择环节");
            calibrationResultCallback.onPostLinkSelectionResult(currentScence, isChoseScenceSuccess);

            if (!isChoseScenceSuccess) {
                stop();
                return;
            }
        }
        ShowPicInfo data = ambientLightCalibrationExecutor.getShowPicInfo();
        firstDelay = data.readDelayTime;
        perDelay = data.readPerDelay;
        recoderTimes = data.readTime;
        calibrationResultCallback.onUpdateBlockPosition(data);
        calibrationResultCallback.onUpdateCurrentBrightnessLevel(data.backLightLevel);
        Log.i(TAG, "refreshViewWithShowPicInfo: " +recoderTimes+"   "+currentScence+"   "+timeType);
        if (recoderTimes > 0) {
            calibrationHandler.removeCallbacks(calibrationRunnable);
            calibrationHandler.postDelayed(calibrationRunnable, firstDelay);
        } else {
            // In 30-second mode, scenes 1 and 4 with zero reads still get one read. Any other zero
            // or negative count schedules nothing, so no poll is left pending.
            if (timeType == AmbientLigthConfig.TimeType.TIME_30S) {//30s数据特殊处理
                if ((currentScence == 1 || currentScence == 4) && recoderTimes == 0) {
                    recoderTimes=1;
                    calibrationHandler.removeCallbacks(calibrationRunnable);
                    calibrationHandler.postDelayed(calibrationRunnable, firstDelay);
                }
            } else {// 算法数据异常
                Log.i(TAG, "refreshViewWithShowPicInfo: 算法次数异常");
            }
        }
    }


    /**
     * RGB数据节点
     * @param path
     */
    public void setRGBPath(String path){
        // The next setProductType call resets this node to the default.
        ambientLightCalibrationExecutor.setRgbDataPath(path);
    }

    /**
     * NV写入节点
     * @param nodePath
     */
    public void setNVPath(String nodePath){
        // The next setProductType call resets this node to the default.
        ambientLightCalibrationExecutor.setNvFileNodeName(nodePath);
    }


    @Override
    public void stop() {
        // dealPullMsg calls this on every scene result, as well as on errors.
        if (calibrationHandler!=null&&calibrationRunnable!=null){
            calibrationHandler.removeCallbacks(calibrationRunnable);
        }
        // Deletes the CSV file passed to start, if one was given and still exists.
        if (!TextUtils.isEmpty(csvDataPath)){
            if ((ambientLightCalibrationExecutor != null)&&(new File(csvDataPath).exists())) {
                ambientLightCalibrationExecutor.deletConfirmData(csvDataPath);
            }
        }
    }

    @Override
    public boolean writeNVData(int[] result, String nodeName) {
        int nvStates = 0;
        // An empty node name falls back to the executor's configured node; 0 from either path
        // means the data was written.
        if (TextUtils.isEmpty(nodeName)) {
            nvStates = ambientLightCalibrationExecutor.writeInArrayNVData(result);
        } else {
            nvStates = ambientLightCalibrationExecutor.writeInArrayNVData(result, nodeName);
        }
        if (nvStates != 0) {
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void registCalibrationStateCallBack(ICalibrationResultCallback calibrationResultCallback) {
        this.calibrationResultCallback = calibrationResultCallback;
    }

    /**
     * Cancels pending polls but, unlike stop, leaves the CSV file in place.
     */
    public void releaseSrc(){
        calibrationHandler.removeCallbacks(calibrationRunnable);
    }
}
