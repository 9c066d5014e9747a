/*
 * Runs the interactive front-camera test by launching CameraCheckActivity for camera id 1 and
 * turning the result code it returns into mCurrentResult and a view state. In DDT runs it can also
 * launch MultipleFrontCameraActivity for extra front cameras. These come from a vendor camera
 * characteristic and from front-facing depth cameras, gathered into mCameraBeanMap by
 * initDdtResultSaver. When that map is non-empty, the first child's result is stored and only
 * applied after the second child returns, and a failed multi-camera check turns a passing result
 * into a failure. saveDdtResultSaver then writes the outcome and any OTP calibration value to the
 * result saver.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.camera.CamOtpHandler;
import com.hihonor.detectrepair.detectionengine.detections.function.camera.MaskCameraBean;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrontCameraActivity extends CommonStyleBaseActivity {
    private static final String TAG = "FrontCameraActivity";
    private static final String FAULT_CODE = "faultCode";

    private static final String CAMERA_TREE = "Camera";

    /**
     * Request code for the CameraCheckActivity launch, matched in onActivityResult.
     */
    private static final int COMMON_CAMERA_RESULT_CODE = 0;

    /**
     * Request code for the MultipleFrontCameraActivity launch, kept distinct from the common one
     * so both branches in onActivityResult never fire together.
     */
    private static final int MULTIPLE_CAMERA_RESULT_CODE = 1;

    /**
     * Camera id passed to CameraCheckActivity and used to read the vendor characteristic; config
     * entries naming this same id are rejected from mCameraBeanMap.
     */
    private static final int FRONT_CAMERA_ID = 1;

    private static final int INITIAL_VALUE = -1;

    private static final int INIT_SIZE = 10;

    /**
     * Each comma-separated config entry is split on ":" into title at index 0 and camera id at
     * index 1; entries with fewer than two parts are skipped.
     */
    private static final int MULTIPLE_CAMERA_TITLE_INDEX = 0;

    private static final int MULTIPLE_CAMERA_ID_INDEX = 1;

    private static final int MULTIPLE_MAX_INDEX = 2;

    private static final int STRING_INDEX_TOW = 2;

    private static final int STRING_INDEX_THREE = 3;

    /**
     * Result code of the first child, held while the multi-camera check runs and replayed
     * afterwards.
     */
    private int mCommonResultCode;

    private Intent mCommonIntentData;

    /**
     * Starts true, so when no multi-camera check runs the common result alone decides pass or
     * fail.
     */
    private boolean mIsMultipleCameraSucc = true;

    private boolean mIsNeedMultipleFrontCamera = false;

    /**
     * Vendor characteristic read as raw bytes and decoded as UTF-8 text of comma-separated
     * "title:id" entries.
     */
    private final static CameraCharacteristics.Key<byte[]> HN_MMI_CAMERA_PREVIEW_CONF =
            new CameraCharacteristics.Key<>("com.hihonor.device.capabilities.mmiPreviewConfig",
                    byte[].class);

    private final static CameraCharacteristics.Key HN_MMI_TOF_CAMERA_CONF =
            new CameraCharacteristics.Key<>("com.hihonor.device.capabilities.mmiTestSingleTofFeatureConfig",
                    byte[].class);

    private List<MaskCameraBean> mMaskCameraBeanList = new ArrayList<>(INIT_SIZE);

    /**
     * Camera id to display title, filled by checkMultipleFrontCamera and checkTOFCamera and sent
     * whole to MultipleFrontCameraActivity.
     */
    private HashMap<String, String> mCameraBeanMap = new HashMap<>();

    @Override
    protected void initView() {
        super.initView();
        // The view methods below return early in DDT runs, so the window is hidden rather than
        // left showing an unfilled layout.
        if (isTestFromDdt()) {
            getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate so any base setup run inside it already sees the module
        // name.
        mModuleName = "front_camera";
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean hasFeature() {
        return getPackageManager().hasSystemFeature("android.hardware.camera.front");
    }

    @Override
    protected void initExtra() {
        // Auto-launch happens only on the first resume, only in DDT or quick detection, and only
        // when the device reports a front camera.
        if ((isTestFromDdt() || isQuickIntelligentDetection()) && hasFeature() && mIsFirstResume) {
            startToCameraCheckActivity();
        }
    }

    private void startToCameraCheckActivity() {
        // start camera check activity
        Intent cameraCheckIntent = new Intent(this, CameraCheckActivity.class);
        cameraCheckIntent.putExtra("CameraId", FRONT_CAMERA_ID);
        cameraCheckIntent.putExtra("ModuleName", mModuleName);
        cameraCheckIntent.putExtra("detctFlag", mDetectFlag);
        // If nothing resolves the intent the failure is only logged, so no result arrives and the
        // state is left unchanged.
        if (getPackageManager().resolveActivity(cameraCheckIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                startActivityForResult(cameraCheckIntent, COMMON_CAMERA_RESULT_CODE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "can not start next act");
            }
        } else {
            Log.e(TAG, "no this act");
        }
    }

    @Override
    protected void setResultButtonContent() {
        // none
    }

    @Override
    protected void initDdtResultSaver() {
        mIsNeedMultipleFrontCamera = checkNeedMultipleFrontCamera();
    }

    @Override
    protected void saveDdtResultSaver() {
        FoldScreenUtils.saveFoldDetectingConfig("front_camera");
        // Fold config is saved for every flag, but results are written only when mDetectFlag is 1.
        if (mDetectFlag != 1) {
            return;
        }
        // 0 records a pass, 1 a failure along with fault and advice codes, and -1 is recorded as
        // is; any other value writes nothing.
        switch (mCurrentResult) {
            case 0:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("front_camera_interaction", 0, true);
                break;
            case 1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("front_camera_interaction", 1, true);
                setFoldFaultAndAdvice("front_camera_interaction", "818001003","518002002", 1);
                break;
            case INITIAL_VALUE:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("front_camera_interaction", INITIAL_VALUE, true);
                break;
            default:
                Log.i(TAG, "nothing be cased");
                break;
        }

        int otpCalResult = CamOtpHandler.getInstance().getCalResult();
        // -1 from CamOtpHandler means no calibration result, so no extra string is added.
        if (otpCalResult != -1) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr(
                    "front_camera_interaction", "otpCalResult:" + otpCalResult);
        }
        saveXmlResult();
    }

    @Override
    protected boolean isStartImmediately() {
        return false;
    }

    @Override
    protected void startDetect() {
        // In DDT the launch comes from initExtra instead, so this avoids starting the check twice.
        if (isTestFromDdt()) {
            return;
        }
        startToCameraCheckActivity();
    }

    @Override
    protected void stopDetect() {
        // do nothing
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_manual_initial_frontcamera;
    }

    @Override
    protected void changeToReadyViewImp() {
        if (isTestFromDdt()) {
            return;
        }
        // The product-name prefix only picks an alternative start string; both are formatted with
        // 3.
        if (Utils.getRoProductName().startsWith("tny")) {
            setText(mTitleTextView, getString(R.string.dt_mmi_manual_camera_start_new_tony, 3));
        } else {
            setText(mTitleTextView, getString(R.string.dt_mmi_manual_camera_start_new, 3));
        }

        setImageRes(R.drawable.dt_mmi_camera_front);
        setBottomArea(0);
    }

    @Override
    protected void changeToDetectingViewImp() {
    }

    @Override
    protected void changeToDetectSuccImp() {
        if (isTestFromDdt()) {
            return;
        }
        setImageRes(R.drawable.dt_ic_noproplem);
        setBottomArea(1);
        setText(0, R.string.dt_mmi_remarks);
        setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, 0);

        setResult(0);
    }

    @Override
    protected void changeToDetectFailImp() {
        if (isTestFromDdt()) {
            return;
        }
        setImageRes(R.drawable.dt_ic_caveat);
        setBottomArea(1);
        setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1,
            R.string.dt_mmi_more_services);
        setText(0, R.string.dt_mmi_remarks);
        // The fail advice string is formatted with the three numbers 1, 2 and 3.
        setAdvice(String.format(getString(R.string.dt_mmi_manual_fail_frontcamera), 1, 2 ,3));

        setResult(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: " + requestCode + " " + resultCode);

        // A code of -1 or -3 from either child ends this screen at once with state -1, before any
        // result code is stored or mapped.
        if (resultCode == -1 || resultCode == -3) {
            setState(-1);
            finish();
            return;
        }

        // With a multi-camera check pending, the first result is only stored here; the final state
        // is set when the second child returns.
        if (requestCode == COMMON_CAMERA_RESULT_CODE) {
            if (mIsNeedMultipleFrontCamera) {
                mCommonResultCode = resultCode;
                mCommonIntentData = data;
                startMultipleFrontCamera();
            } else {
                checkResultCodeFromCommon(resultCode, data);
            }
        }

        if (requestCode == MULTIPLE_CAMERA_RESULT_CODE) {
            checkResultCodeFromMultiple(resultCode);
        }
    }

    private void checkResultCodeFromMultiple(int resultCode) {
        // 2 marks the multi-camera check passed and 3 failed; any other code leaves the flag at
        // its previous value.
        switch (resultCode) {
            case 2:
                // multiple camera check succ
                mIsMultipleCameraSucc = true;
                break;
            case 3:
                // multiple camera check fail
                mIsMultipleCameraSucc = false;
                break;
            default:
                Log.i(TAG, "checkResultCodeFromMultiple resultCode : " + resultCode);
                break;
        }
        // Replays the stored common result. For example, if the common check returned 0 and the
        // multi check returned 3, mCurrentResult becomes 1 and the state becomes 3.
        checkResultCodeFromCommon(mCommonResultCode, mCommonIntentData);
    }

    private void checkResultCodeFromCommon(int resultCode, Intent data) {
        switch (resultCode) {
            case -1: {
                if (isTestFromDdt()) {
                    setState(-1);
                }
                break;
            }
            // Code 5 changes only the state and leaves mCurrentResult as it was.
            case 5: {
                if (isTestFromDdt()) {
                    setState(3);
                } else {
                    setState(0);
                }
                break;
            }
            case 0:
            case 2:
                // A common pass (0 or 2) is downgraded to a failure when the multi-camera check
                // failed.
                if (!mIsMultipleCameraSucc) {
                    // need multiple front camera check, but check fail
                    mCurrentResult = 1;
                    setState(3);
                } else {
                    mCurrentResult = 0;
                    setState(2);
                }
                break;

            case 1:
            case 3: {
                mCurrentResult = 1;
                // The fault code comes from the child's "faultCode" extra and is left unchanged
                // when no data intent is returned.
                if (data != null) {
                    mFaultCode = data.getStringExtra(FAULT_CODE);
                }
                setState(3);
                break;
            }
            default: {
                Log.i(TAG, "unrecognized resultCode : " + resultCode);
                break;
            }
        }
    }

    private boolean checkNeedMultipleFrontCamera() {
        // Outside DDT no scan runs and the multi-camera step is never used.
        if (!isTestFromDdt()) {
            return false;
        }
        // check is need multiple front camera check
        checkMultipleFrontCamera();
        Log.i(TAG, "maskCameraBeanList size:" + mCameraBeanMap.size());
        // True when NullUtil.isNull rejects the map after both scans, i.e. when at least one extra
        // camera was found.
        return !NullUtil.isNull(mCameraBeanMap);
    }

    private void checkMultipleFrontCamera() {

        // Foldable devices skip both the vendor config and the depth-camera scan, leaving the map
        // empty.
        if (FoldScreenUtils.isFoldable()) {
            return;
        }
        try {
            CameraManager camManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics characs = camManager.getCameraCharacteristics(
                    String.valueOf(FRONT_CAMERA_ID));
            // honor custom
            String[] keys = new String(characs.get(HN_MMI_CAMERA_PREVIEW_CONF), StandardCharsets.UTF_8)
                    .trim().split(",");
            for (String str : keys) {
                String[] strArray = str.split(":");
                // For example, "A:3,B:1" yields {"3":"A"}: "B:1" is rejected because its id equals
                // the front id, and an entry with no colon is rejected for having too few parts.
                if (strArray.length < MULTIPLE_MAX_INDEX || strArray[MULTIPLE_CAMERA_ID_INDEX].trim()
                        .equals(String.valueOf(FRONT_CAMERA_ID))) {
                    Log.e(TAG, "getCameraParameterList fail, config data is invalid");
                } else {
                    mCameraBeanMap.put(strArray[MULTIPLE_CAMERA_ID_INDEX].trim(),
                            strArray[MULTIPLE_CAMERA_TITLE_INDEX].trim());
                }
            }
        } catch (NullPointerException | IllegalArgumentException | CameraAccessException e) {
            Log.e(TAG, "can not get camera characteristics, camera id = " + FRONT_CAMERA_ID);
            e.printStackTrace();
        }

        // Runs after the config parse even if that parse threw, so depth cameras are still found.
        checkTOFCamera();
    }

    private void checkTOFCamera() {
        try {
            String[] cameraIdList;
            CameraManager camManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            cameraIdList = camManager.getCameraIdList();
            // An exception on any camera aborts the rest of the scan but keeps entries already
            // added.
            for (String cameraId : cameraIdList) {
                CameraCharacteristics characs = camManager.getCameraCharacteristics(cameraId);
                int[] caps = characs.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                for (int capability : caps) {
                    // A front-facing depth-capable camera is added with title "TOF" unless the
                    // vendor config already listed that id.
                    if (capability == CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT) {
                        Integer facingDirection = characs.get(CameraCharacteristics.LENS_FACING);
                        // A null facing value fails on unboxing with NullPointerException, which
                        // the outer catch handles.
                        if (CameraCharacteristics.LENS_FACING_FRONT == facingDirection) {
                            Log.i(TAG, "TOF CameraId: " + cameraId);
                            if (!mCameraBeanMap.keySet().contains(cameraId)) {
                                mCameraBeanMap.put(cameraId, "TOF");
                            } else {
                                Log.i(TAG, "TOF already added");
                            }
                            // Stops checking the remaining capabilities of this camera once it has
                            // been handled.
                            break;
                        }
                    }
                }
            }
        } catch (NullPointerException | CameraAccessException e) {
            // get the current camera information failed
            Log.e(TAG, "getTestCameraId abnormal, " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getCharacteristics failed, illegal argument error");
        }
    }

    private void startMultipleFrontCamera() {
        // With no extra cameras, the stored common result is applied directly instead of launching
        // the second child.
        if (NullUtil.isNull(mCameraBeanMap)) {
            checkResultCodeFromCommon(mCommonResultCode, mCommonIntentData);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, MultipleFrontCameraActivity.class);
        intent.putExtra("detctFlag", mDetectFlag);
        intent.putExtra("MultipleCameraBean", mCameraBeanMap);
        // If the activity doesn't resolve, only a log is written and the stored common result is
        // never applied.
        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                startActivityForResult(intent, MULTIPLE_CAMERA_RESULT_CODE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "startMultipleFrontCamera activity error");
            }
        } else {
            Log.e(TAG, "no startMultipleFrontCamera activity");
        }
    }

    @Override
    public void processCorrectScreen() {
        // For any non-zero detect flag, config changes are processed and the camera check is
        // launched again.
        if (mDetectFlag != 0) {
            FoldScreenUtils.processConfigChanged();
            startToCameraCheckActivity();
        }
    }
}
