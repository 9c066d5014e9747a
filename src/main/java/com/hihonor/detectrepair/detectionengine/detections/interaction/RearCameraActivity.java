/*
 * Drives the rear camera check. CameraCheckActivity is started with request code 0, and when
 * camera 0's characteristics list extra rear cameras, MultipleRearCameraActivity follows with
 * request code 1 and the id-to-title map. onActivityResult keeps the first result until the second
 * arrives, then checkResultCodeFromCommon combines both into mCurrentResult and the screen state.
 * The extra-camera step is considered only for DDT runs, as decided in initDdtResultSaver, and
 * saveDdtResultSaver writes the outcome to the result saver when mDetectFlag is 1.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.camera.CamOtpHandler;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Rear camera check: starts the common camera check and, when the device reports extra rear cameras,
 * the multiple rear camera check, then shows the combined result.
 */

public class RearCameraActivity extends CommonStyleBaseActivity {

    private static final String FAULT_CODE = "faultCode";
    private static final String TAG = "RearCameraActivity";
    private static final String CAMERA_TREE = "Camera";
    private static final String HN_MMI_CAMERA_PREVIEW_CONF_KEY = "com.hihonor.device.capabilities.mmiPreviewConfig";
    /**
     * Camera characteristic read from camera 0. Its bytes are text listing the extra cameras,
     * which checkMultipleRearCamera parses.
     */
    private static final CameraCharacteristics.Key<byte[]> HN_MMI_CAMERA_PREVIEW_CONF = new CameraCharacteristics.Key<>(
            HN_MMI_CAMERA_PREVIEW_CONF_KEY, byte[].class);

    private static final int REAR_CAMERA_ID = 0;
    private static final int INIT_SIZE = 10;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int COMMON_CAMERA_RESULT_CODE = 0;
    private static final int MULTIPLE_CAMERA_RESULT_CODE = 1;
    /**
     * Positions within a "title:cameraId" entry; an entry needs at least MULTIPLE_MAX_INDEX parts
     * to be used.
     */
    private static final int MULTIPLE_CAMERA_ID_INDEX = 1;
    private static final int MULTIPLE_MAX_INDEX = 2;
    private static final int MULTIPLE_CAMERA_TITLE_INDEX = 0;
    /**
     * Value of getCalResult that is left out of the saved result.
     */
    private static final int INITIAL_VALUE = -1;
    private static final int STRING_INDEX_TOW = 2;
    private static final int STRING_INDEX_THREE = 3;
    /**
     * Stays true unless the multiple camera check returns 3, so runs without that check are judged
     * by the common result alone.
     */
    private boolean mIsMultipleCameraSucc = true;
    /**
     * Whether the common check must be followed by the multiple camera check; set in
     * initDdtResultSaver.
     */
    private boolean mIsNeedMultipleRearCamera = false;
    /**
     * Camera id to title, filled from the device configuration and sent to
     * MultipleRearCameraActivity as its "MultipleCameraBean" extra.
     */
    private HashMap<String, String> mCameraBeanMap = new HashMap<>();
    /**
     * Result code and data of the common check, kept while the multiple check runs and judged once
     * it returns.
     */
    private int mCommonResultCode;
    private Intent mCommonIntentData;

    @Override
    protected void initView() {
        super.initView();
        if (isTestFromDdt()) {
            // In DDT runs this activity's own window is kept invisible.
            getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initExtra() {
        // DDT and quick runs start the camera check at once. Other runs start it from startDetect,
        // which does nothing for DDT, so the check is not launched twice.
        if (isTestFromDdt() || isQuickIntelligentDetection()) {
            startToCameraCheckActivity();
        }
    }

    private void startToCameraCheckActivity() {
        Intent intent = new Intent(this, CameraCheckActivity.class);
        intent.putExtra("CameraId", REAR_CAMERA_ID);
        intent.putExtra("detctFlag", mDetectFlag);
        // The check is started only if it resolves; otherwise nothing is launched and no result
        // comes back.
        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                startActivityForResult(intent, COMMON_CAMERA_RESULT_CODE);
            } catch (ActivityNotFoundException act) {
                Log.e(TAG, "can not start next act");
            }
        } else {
            Log.i(TAG, "no this act");
        }
    }

    @Override
    protected void initDdtResultSaver() {
        // Decided here so the answer is known before any result comes back.
        mIsNeedMultipleRearCamera = checkNeedMultipleRearCamera();
    }

    @Override
    protected void saveDdtResultSaver() {
        // Results are saved only when mDetectFlag is 1.
        if (mDetectFlag != 1) {
            return;
        }
        // mCurrentResult 0 passes, 1 fails with fault advice, and -1 is stored as is. Any other
        // value saves nothing for the item, but the OTP value and the XML are still written.
        switch (mCurrentResult) {
            case 0:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("rear_camera_interaction",
                        0, true);
                break;
            case 1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("rear_camera_interaction",
                        1, true);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("rear_camera_interaction",
                        "818001003", "518002002", 1);
                break;
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("rear_camera_interaction",
                        -1, true);
                break;
            default:
                Log.i(TAG, "nothing be cased");
        }
        int otpCalResult = CamOtpHandler.getInstance().getCalResult();
        if (otpCalResult != INITIAL_VALUE) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr("rear_camera_interaction",
                    "otpCalResult:" + otpCalResult);
        }
        saveXmlResult();
    }

    @Override
    protected void startDetect() {
        if (isTestFromDdt()) {
            return;
        }
        startToCameraCheckActivity();
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_manual_initial_rearcamera;
    }

    @Override
    protected void changeToDetectingViewImp() {
    }

    @Override
    protected boolean isStartImmediately() {
        return false;
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    protected void changeToDetectSuccImp() {
        if (!isTestFromDdt()) {
            setImageRes(R.drawable.dt_ic_noproplem);
            /*设置底部区域*/
            setBottomArea(1);
            setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, 0);
            setText(0, R.string.dt_mmi_remarks);
            setResult(0);
        }
    }

    @Override
    protected void changeToDetectFailImp() {
        if (!isTestFromDdt()) {
            setImageRes(R.drawable.dt_ic_caveat);
            /*设置底部区域*/
            setBottomArea(1);
            setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, R.string.dt_mmi_more_services);
            setText(0, R.string.dt_mmi_remarks);
            setAdvice(String.format(getString(R.string.dt_mmi_manual_fail_rearcamera), 1, 2, STRING_INDEX_THREE));
            setResult(1);
        }
    }

    @Override
    protected void changeToReadyViewImp() {
        if (isTestFromDdt()) {
            return;
        }
        setText(mTitleTextView, getString(R.string.dt_mmi_manual_camera_start_new, STRING_INDEX_THREE));
        setImageRes(R.drawable.dt_mmi_camera_rear);
        setBottomArea(0);
    }

    @Override
    protected void setResultButtonContent() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: " + requestCode + " " + resultCode);
        // RESULT_OK (-1) and -3 both set state -1 and close this screen, whichever check returned
        // them.
        if (resultCode != RESULT_OK && resultCode != -3) {
            if (requestCode == COMMON_CAMERA_RESULT_CODE) {
                // When extra cameras exist, the common result is kept and the multiple check runs
                // before anything is judged.
                if (mIsNeedMultipleRearCamera) {
                    mCommonResultCode = resultCode;
                    mCommonIntentData = data;
                    //start the multiple camera check activity
                    startMultipleRearCamera();
                } else {
                    checkResultCodeFromCommon(resultCode, data);
                }
            }
            if (requestCode == MULTIPLE_CAMERA_RESULT_CODE) {
                checkResultCodeFromMultiple(resultCode);
            }
        } else {
            setState(-1);
            finish();
        }
    }

    /**
     * Only 2 and 3 change mIsMultipleCameraSucc; any other code keeps the previous value, which
     * starts as true. The stored common result is then judged together with it.
     */
    private void checkResultCodeFromMultiple(int resultCode) {
        switch (resultCode) {
            case 2:
                mIsMultipleCameraSucc = true;
                break;
            case 3:
                mIsMultipleCameraSucc = false;
                break;
            default:
                Log.i(TAG, "checkResultCodeFromMultiple resultCode : " + resultCode);
                break;
        }
        checkResultCodeFromCommon(mCommonResultCode, mCommonIntentData);
    }

    private void checkResultCodeFromCommon(int resultCode, Intent data) {
        switch (resultCode) {
            case -1:
                if (isTestFromDdt()) {
                    setState(-1);
                }
                break;
            // Code 5 gives state 3 in DDT runs and state 0 otherwise.
            case 5:
                if (isTestFromDdt()) {
                    setState(3);
                } else {
                    setState(0);
                }
                break;
            case 1:
            case 3:
                // A common failure wins whatever the multiple check said. The fault code comes
                // from the result data when that data is present.
                mCurrentResult = 1;
                if (data != null) {
                    mFaultCode = data.getStringExtra(FAULT_CODE);
                }
                setState(3);
                break;
            case 0:
            case 2:
                // Example: the common check returns 2 and the multiple check returns 3, so
                // mIsMultipleCameraSucc is false and the outcome is mCurrentResult 1 with state 3.
                if (!mIsMultipleCameraSucc) {
                    mCurrentResult = 1;
                    setState(3);
                } else {
                    mCurrentResult = 0;
                    setState(2);
                }
                break;
            default:
                Log.i(TAG, "unrecognized resultCode : " + resultCode);
                break;
        }
    }

    private boolean checkNeedMultipleRearCamera() {
        // Outside DDT the configuration is not read and the map stays empty.
        if (!isTestFromDdt()) {
            return false;
        }
        //read the multiple rear camera config of the device
        checkMultipleRearCamera();
        Log.i(TAG, "mCameraBeanMap size:" + mCameraBeanMap.size());
        return !NullUtil.isNull(mCameraBeanMap);
    }

    private void checkMultipleRearCamera() {
        try {
            CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(String.valueOf(REAR_CAMERA_ID));
            byte[] previewConfig = characteristics.get(HN_MMI_CAMERA_PREVIEW_CONF);
            // Without the characteristic the map stays empty, so no extra check runs.
            if (previewConfig == null) {
                Log.e(TAG, "getCameraParameterList fail, config data is invalid");
                return;
            }
            String cameraStr = new String(previewConfig, StandardCharsets.UTF_8);
            // Example: the text "Wide:2,Macro:4" gives {"2": "Wide", "4": "Macro"}. An entry
            // "Main:0" is skipped because id 0 is the common camera, and an entry without a colon
            // is skipped too. If an id repeats, the later entry overwrites the earlier one.
            String[] cameraStrList = cameraStr.trim().split(",");
            for (String str : cameraStrList) {
                // each entry is "title:cameraId"
                String[] eachCameraPair = str.split(":");
                if (eachCameraPair.length >= MULTIPLE_MAX_INDEX && !eachCameraPair[MULTIPLE_CAMERA_ID_INDEX].trim().equals(
                        String.valueOf(REAR_CAMERA_ID))) {
                    mCameraBeanMap.put(eachCameraPair[MULTIPLE_CAMERA_ID_INDEX].trim(), eachCameraPair[MULTIPLE_CAMERA_TITLE_INDEX].trim());
                } else {
                    Log.e(TAG, "getCameraParameterList fail, config data is invalid");
                }
            }
        } catch (CameraAccessException cp) {
            Log.e(TAG, "can not get camera characteristics, camera id = " + REAR_CAMERA_ID);
            cp.printStackTrace();
        }
    }

    private void startMultipleRearCamera() {
        // With no extra cameras, the stored common result is judged directly.
        if (NullUtil.isNull(mCameraBeanMap)) {
            checkResultCodeFromCommon(mCommonResultCode, mCommonIntentData);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MultipleRearCameraActivity.class);
            intent.putExtra("detctFlag", mDetectFlag);
            // HashMap is Serializable, so the map travels as the extra that
            // MultipleRearCameraActivity reads in onCreate.
            intent.putExtra("MultipleCameraBean", mCameraBeanMap);
            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                try {
                    startActivityForResult(intent, MULTIPLE_CAMERA_RESULT_CODE);
                } catch (ActivityNotFoundException actnf) {
                    Log.e(TAG, "startMultipleRearCamera activity error");
                }
            } else {
                Log.e(TAG, "no startMultipleRearCamera activity");
            }
        }
    }
}
