/*
 * Runs a manual check of the extra rear cameras one at a time. onCreate takes a map of camera id
 * to camera type from the launching intent, and onResume starts a preview of the first id through
 * MultipleCameraManager. Once that camera's capture session is configured, a dialog asks whether
 * the picture is normal. Each answer advances mCameraIdIndex and posts NEXT_CAMERA_PREVIEW to
 * PreviewUIHandler, which previews the next id until the list runs out. A "no image" answer, a
 * preview failure or a disconnection records a fault for the current camera type, and finishDetect
 * returns result 3 if any fault was seen, otherwise 2.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.camera.KeyGenerator;
import com.hihonor.detectrepair.detectionengine.listener.CameraStateListener;
import com.hihonor.detectrepair.detectionengine.manager.MultipleCameraManager;
import com.hihonor.detectrepair.detectionengine.utils.Camera2Util;
import com.hihonor.detectrepair.detectionengine.view.CameraPreviewView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

/**
 * Multiple rear camera check: previews each extra rear camera (main/wide/macro/...) in turn and
 * asks the user whether the picture is normal.
 * The preview view is CameraPreviewView.java, camera operation is MultipleCameraManager.java
 */

public class MultipleRearCameraActivity extends CombineBaseActivity {

    private static final String TAG = "MultipleCameraDetectActivity";
    private static final String MULTI_CAMERA_MASK = "com.hihonor.capture.metadata.multiCameraMask";
    private static final String REAR_CAMERA_ID = "0";
    private static final Optional<CaptureRequest.Key> HW_MULTI_CAMERA_MASK = KeyGenerator.generateCaptureRequestKey(
            MULTI_CAMERA_MASK, byte.class);
    private static final int INIT_SIZE = 10;
    /**
     * Message code that PreviewUIHandler turns into a preview of the camera at the current
     * mCameraIdIndex.
     */
    private static final int NEXT_CAMERA_PREVIEW = 100;
    private static final String REAR_CAMERA_MODULE_NAME = "rear_camera";
    /**
     * Delay in milliseconds between the capture session being configured and the result dialog
     * appearing.
     */
    private static final long DIALOG_DELAYED_TIME = 1500;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private MultipleCameraManager mCameraManager;
    private CameraPreviewView mTextureView;
    private HwTextView mCameraTextView;
    /**
     * Camera ids in the order they are checked. The list is built from the key set of
     * mCameraBeanMap, so the order follows HashMap iteration.
     */
    private List<String> mCameraIdList = new ArrayList<>(INIT_SIZE);
    /**
     * Maps camera id to a camera type string such as "Main" or "Macro". The type picks both the
     * on-screen title and the fault advice that is recorded.
     */
    private HashMap<String, String> mCameraBeanMap = new HashMap<>();
    private PreviewUIHandler mUiHandler = new PreviewUIHandler(this);
    /**
     * Position in mCameraIdList of the camera under test. Only the dialog buttons advance it; once
     * it reaches the list size, the next lookup yields an empty id, which ends the check.
     */
    private int mCameraIdIndex = 0;
    /**
     * Set once any camera is reported faulty; finishDetect uses it to choose between result 3 and
     * result 2.
     */
    private boolean mIsCameraFail = false;
    /**
     * Guards finishDetect and saveCameraFailResult, so a late callback after finishing neither
     * records another fault nor finishes twice.
     */
    private boolean mIsFinish = false;
    /**
     * Callbacks from MultipleCameraManager. A failed or dropped preview fails the current camera
     * and ends the whole check, while a configured session is what triggers the result question.
     */
    private CameraStateListener mCameraStateListener = new CameraStateListener() {
        @Override
        public void cameraPreviewFail() {
            Log.e(TAG, "cameraPreviewFail");
            saveCameraFailResult();
            finishDetect();
        }

        @Override
        public void cameraPreviewDisconnected() {
            Log.e(TAG, "cameraPreviewDisconnected");
            saveCameraFailResult();
            finishDetect();
        }

        @Override
        public void cameraPreviewSucc() {
            Log.i(TAG, "cameraPreviewSucc");
        }

        @Override
        public void cameraSessionOnConfigured(CaptureRequest.Builder previewRequestBuilder, boolean isPreviewSize) {
            Log.i(TAG, "cameraSessionOnConfigured");
            mPreviewRequestBuilder = previewRequestBuilder;
            mCameraManager.cameraSessionOnConfiguredComplete();
            // The question for a camera is scheduled only from this callback, so it is asked once
            // the session for that camera has been configured.
            delayShowResultDialog();
        }
    };

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // mIsSuitBorder and the window flags are set first so they are already in place when
        // super.onCreate runs.
        mIsSuitBorder = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is the id-to-type map sent by RearCameraActivity. If it is missing, the
            // list stays empty and onResume finishes at once with result 2, because no fault was
            // recorded.
            HashMap hashMap = (HashMap) intent.getSerializableExtra("MultipleCameraBean");
            if (hashMap != null) {
                mCameraBeanMap = hashMap;
                mCameraIdList = new ArrayList<>(mCameraBeanMap.keySet());
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        super.onCreate(savedInstanceState);
        BorderUiUtils.setActionBarPadding(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dt_multiple_camera_detect);
        mTextureView = findViewById(R.id.textureView_multiple_camera);
        mCameraTextView = findViewById(R.id.multiple_camera_name);
        mCameraManager = new MultipleCameraManager(this, mTextureView, mCameraStateListener);
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void saveDdtResultSaver() {
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_start_check;
    }

    @Override
    protected void startDetect() {
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background thread is started before any preview; onDestroy stops it again after
        // closing the camera.
        mCameraManager.startBackgroundThread();
        // Each resume starts the camera at the current index, so coming back to the activity
        // restarts the camera that was being checked.
        startMultipleCameraPreview(getNextCameraId(), getNextCameraType());
    }

    private void startMultipleCameraPreview(String cameraId, String cameraType) {
        // An empty id means every camera has been answered or none was supplied, so this is the
        // normal exit of the loop.
        if (TextUtils.isEmpty(cameraId)) {
            finishDetect();
            return;
        }
        mCameraManager.setCameraId(cameraId);
        mCameraTextView.setText(Camera2Util.getMultipleCameraTitle(getApplicationContext(), cameraType));
        // If the texture is already available, the preview starts now. Otherwise the listener
        // starts it when the surface appears, and size changes only reconfigure the transform.
        if (mTextureView.isAvailable()) {
            mCameraManager.startPreview();
        } else {
            TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    mCameraManager.startPreview();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                    mCameraManager.configureTransform(width, height);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            };
            mTextureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    private String getNextCameraId() {
        // Example: with two ids, indexes 0 and 1 return them, and index 2 returns an empty string,
        // which startMultipleCameraPreview treats as done.
        if (mCameraIdIndex >= mCameraIdList.size()) {
            return "";
        }
        return mCameraIdList.get(mCameraIdIndex);
    }

    private String getNextCameraType() {
        // Compared against the map size, which equals the list size because the list is made from
        // the map's keys.
        if (mCameraIdIndex >= mCameraBeanMap.size()) {
            return "";
        }
        return mCameraBeanMap.get(mCameraIdList.get(mCameraIdIndex));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is swallowed, so the check ends only through the dialog answers or a camera
        // callback.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On foldable devices a configuration change restarts the preview for the current camera.
        if (HwFoldScreenManagerEx.isFoldable()) {
            mCameraManager.startPreview();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera is closed before its background thread is stopped.
        mCameraManager.closeCamera();
        mCameraManager.stopBackgroundThread();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this once for each new id. Because the ids are camera indexes, every
        // camera gets its own dialog built by initResultDialog.
        return initResultDialog();
    }

    private void showResultDialog() {
        // The dialog is shown after a delay, by which time the activity may already be finishing
        // after a camera failure.
        if (isFinishing() || isDestroyed()) {
            Log.i(TAG, "the activity is finish");
            return;
        }
        // The index doubles as the dialog id, so showDialog creates a separate dialog per camera
        // instead of reusing the first one.
        showDialog(mCameraIdIndex);
    }

    private AlertDialog initResultDialog() {
        AlertDialog confirmDialog = new AlertDialog.Builder(this).setMessage(R.string.dt_mmi_manual_camera_finish).
                setPositiveButton(R.string.dt_mmi_camera_image, (dialog, which) -> {
                    // The post-increment compares the old index, so the message is posted and the
                    // handler then finds either the next id or an empty one.
                    if (mCameraIdIndex++ < mCameraIdList.size()) {
                        mUiHandler.sendEmptyMessage(NEXT_CAMERA_PREVIEW);
                    }
                }).
                setNegativeButton(R.string.dt_mmi_camera_noimage, (dialog, which) -> {
                    // The fault is saved before the increment so that it is recorded for the
                    // camera that was just shown.
                    saveCameraFailResult();
                    if (mCameraIdIndex++ < mCameraIdList.size()) {
                        mUiHandler.sendEmptyMessage(NEXT_CAMERA_PREVIEW);
                    }
                }).
                setCancelable(false).create();
        interceptDialogKeyEvent(confirmDialog);
        return confirmDialog;
    }

    private void saveCameraFailResult() {
        // After finishing, nothing more is recorded.
        if (mIsFinish) {
            Log.e(TAG, "saveCameraFailResult, mIsFinish is already true");
            return;
        }
        // The flag is set before the range check, so even an out-of-range index still makes
        // finishDetect report result 3.
        mIsCameraFail = true;
        if (mCameraIdIndex < 0 || mCameraIdIndex >= mCameraBeanMap.size()) {
            Log.e(TAG, "mCameraIdIndex IndexOutOfBoundsException");
            return;
        }
        // Each known type adds fault advice for the rear_camera module with its own pair of codes.
        // An unknown type adds no advice, but the failure flag is already set.
        String rearCameraType = mCameraBeanMap.get(mCameraIdList.get(mCameraIdIndex));
        if (TextUtils.equals(rearCameraType, "Main")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(REAR_CAMERA_MODULE_NAME, "818001010",
                    "518001010", 1);
        }
        if (TextUtils.equals(rearCameraType, "Wide")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(REAR_CAMERA_MODULE_NAME, "818001012",
                    "518001012", 1);
        }
        if (TextUtils.equals(rearCameraType, "Tele")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(REAR_CAMERA_MODULE_NAME, "818001018",
                    "518001018", 1);
        }
        if (TextUtils.equals(rearCameraType, "Mono")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(REAR_CAMERA_MODULE_NAME, "818001020",
                    "518001020", 1);
        }
        if (TextUtils.equals(rearCameraType, "Depth")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(REAR_CAMERA_MODULE_NAME, "818001014",
                    "518001014", 1);
        }
        if (TextUtils.equals(rearCameraType, "3D")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(REAR_CAMERA_MODULE_NAME, "818001022",
                    "518001022", 1);
        }
        if (TextUtils.equals(rearCameraType, "Macro")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(REAR_CAMERA_MODULE_NAME, "818001016",
                    "518001016", 1);
        }
        if (TextUtils.equals(rearCameraType, "CV")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(REAR_CAMERA_MODULE_NAME, "818001023",
                    "518001023", 1);
        }
    }

    /**
     * Holds the activity weakly so pending NEXT_CAMERA_PREVIEW messages do not keep a finished
     * activity alive. If the activity has been collected, the message does nothing.
     */
    private static class PreviewUIHandler extends Handler {
        WeakReference<MultipleRearCameraActivity> mActivity;

        PreviewUIHandler(MultipleRearCameraActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MultipleRearCameraActivity weakRefActivity = mActivity.get();
            if (weakRefActivity == null) {
                return;
            }
            if (msg.what == NEXT_CAMERA_PREVIEW) {
                // The id and type are read when the message is handled, after the dialog has
                // already advanced mCameraIdIndex.
                weakRefActivity.startMultipleCameraPreview(weakRefActivity.getNextCameraId(), weakRefActivity.getNextCameraType());
            }
        }
    }

    private void delayShowResultDialog() {
        // A Handler built without arguments uses the looper of the calling thread. When the delay
        // ends, showResultDialog checks again whether the activity is finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showResultDialog();
            }
        }, DIALOG_DELAYED_TIME);
    }

    private void finishDetect() {
        // Guards against a second call, for example a disconnect arriving after the last answer
        // has already finished the check.
        if (mIsFinish) {
            Log.i(TAG, "finishDetect, mIsFinish is already true");
            return;
        }
        mIsFinish = true;
        // Result 3 reports at least one faulty camera and also marks the rear_camera item as
        // failed. Result 2 reports all cameras as normal; RearCameraActivity reads these codes in
        // checkResultCodeFromMultiple.
        if (mIsCameraFail) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(REAR_CAMERA_MODULE_NAME, 1);
            setResult(3);
        } else {
            setResult(2);
        }
        finish();
    }
}
