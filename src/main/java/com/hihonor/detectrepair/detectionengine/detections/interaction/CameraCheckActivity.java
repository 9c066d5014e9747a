/*
 * Checks one camera by hand. It shows that camera's preview and asks the user whether the image
 * appears. onCreate reads the extras, initView builds the MultipleCameraManager, and onResume
 * checks that the camera id exists before it starts the background thread and the preview. The
 * preview starts at once, or once the surface becomes available. When the capture session is
 * configured, the question dialog is posted 1.5 s later. The user's answer sets mCurrentResult and
 * the state, and onShowResult then closes the activity. onPause drops any dialog still waiting and
 * closes the camera, and onDestroy dismisses the dialog and stops the thread.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.listener.CameraStateListener;
import com.hihonor.detectrepair.detectionengine.manager.MultipleCameraManager;
import com.hihonor.detectrepair.detectionengine.view.CameraPreviewView;

import java.util.Arrays;

/**
 * Single camera check: previews the camera given by "CameraId" (0 rear, 1 front) and asks the
 * user whether the image is shown. Result codes: 0 image, 1 no image (extra "faultCode"), 5 the
 * camera is not available, -3 left by the user.
 */
public class CameraCheckActivity extends CombineBaseActivity {
    private static final String TAG = "CameraCheckActivity";

    private static final int FRONT_CAMERA_ID = 1;

    private static final int RESULT_UNAVAILABLE = 5;

    private static final long DIALOG_DELAYED_TIME = 1500L;

    private static final String CAMERA_FAULT_CODE = "818001003";

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private int mCameraId;

    private MultipleCameraManager mCameraManager;

    private CameraPreviewView mTextureView;

    private AlertDialog mResultDialog;

    /**
     * A preview failure and a disconnect both end the activity as unavailable. A successful open
     * only logs: the dialog waits for the session to be configured.
     */
    private final CameraStateListener mCameraStateListener = new CameraStateListener() {
        @Override
        public void cameraPreviewFail() {
            finishUnavailable();
        }

        @Override
        public void cameraPreviewDisconnected() {
            finishUnavailable();
        }

        @Override
        public void cameraPreviewSucc() {
            Log.i(TAG, "camera opened");
        }

        @Override
        public void cameraSessionOnConfigured(CaptureRequest.Builder builder, boolean isFirstConfigure) {
            // The configuration is reported as complete first. The dialog is then delayed, so the
            // user sees the live preview for DIALOG_DELAYED_TIME before the question appears.
            mCameraManager.cameraSessionOnConfiguredComplete();
            mUiHandler.postDelayed(CameraCheckActivity.this::showResultDialog, DIALOG_DELAYED_TIME);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so they already hold their values while the
        // base class is created. With no intent or no extra, camera id 0 and an empty module name
        // are used.
        mIsSuitBorder = false;
        mCameraId = getIntent() == null ? 0 : getIntent().getIntExtra("CameraId", 0);
        String moduleName = getIntent() == null ? null : getIntent().getStringExtra("ModuleName");
        mModuleName = moduleName == null ? "" : moduleName;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dt_multiple_camera_detect);
        mTextureView = findViewById(R.id.textureView_multiple_camera);
        TextView nameView = findViewById(R.id.multiple_camera_name);
        // Only id 1 gets the front-camera label. Any other id, for example 2, gets the rear-camera
        // label.
        nameView.setText(isFrontCamera() ? R.string.dt_mmi_manual_initial_frontcamera
                : R.string.dt_mmi_manual_initial_rearcamera);
        mCameraManager = new MultipleCameraManager(this, mTextureView, mCameraStateListener);
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_start_check;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing once finishing has been requested, so a closing screen never opens the
        // camera.
        if (isFinishing()) {
            return;
        }
        // The id is matched as a string against the system's camera id list. For example, CameraId
        // 1 on a device that lists only "0" ends with result 5 before any camera work starts.
        if (!isCameraPresent()) {
            finishUnavailable();
            return;
        }
        mCameraManager.startBackgroundThread();
        mCameraManager.setCameraId(String.valueOf(mCameraId));
        // When the surface is not ready yet, the preview waits for onSurfaceTextureAvailable. A
        // size change only redoes the preview transform.
        if (mTextureView.isAvailable()) {
            mCameraManager.startPreview();
        } else {
            mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    mCameraManager.startPreview();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    mCameraManager.configureTransform(width, height);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes a dialog that was posted but not yet shown, so it cannot appear while the
        // activity is paused. The next onResume opens the camera again, and the dialog is posted
        // anew after the session is configured.
        mUiHandler.removeCallbacksAndMessages(null);
        mCameraManager.closeCamera();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the activity is torn down.
        if (mResultDialog != null && mResultDialog.isShowing()) {
            mResultDialog.dismiss();
        }
        mCameraManager.stopBackgroundThread();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A plain back would leave the default result 2, which the caller reads as a pass.
        setResult(RESULT_CANCEL);
        super.onBackPressed();
    }

    private boolean isFrontCamera() {
        return mCameraId == FRONT_CAMERA_ID;
    }

    private boolean isCameraPresent() {
        try {
            CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            // A missing CameraManager or an access error counts as not present, which leads to
            // finishUnavailable.
            return cameraManager != null
                    && Arrays.asList(cameraManager.getCameraIdList()).contains(String.valueOf(mCameraId));
        } catch (CameraAccessException e) {
            Log.e(TAG, "can not list cameras");
            return false;
        }
    }

    private void finishUnavailable() {
        // Guards against a second report, for example a failure followed by a disconnect, setting
        // the result again after finish.
        if (isFinishing()) {
            return;
        }
        // Hands back the activity's own intent as result data. This is the same intent onAnswer
        // writes the fault code into.
        setResult(RESULT_UNAVAILABLE, getIntent());
        finish();
    }

    private void showResultDialog() {
        // The delayed runnable can run after the activity has started to close, so no dialog is
        // built then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Because the dialog is not cancelable, back and outside touches do not close it, and only
        // the two buttons end the check.
        mResultDialog = new AlertDialog.Builder(this).setMessage(R.string.dt_mmi_manual_camera_finish)
                .setPositiveButton(R.string.dt_mmi_camera_image, (dialog, which) -> onAnswer(true))
                .setNegativeButton(R.string.dt_mmi_camera_noimage, (dialog, which) -> onAnswer(false))
                .setCancelable(false).create();
        interceptDialogKeyEvent(mResultDialog);
        mResultDialog.show();
    }

    /**
     * @param isImageShown whether the user saw the image
     */
    void onAnswer(boolean isImageShown) {
        // "Image" gives result 0 with state 2. "No image" gives result 1 with state 3, and stores
        // the fault code both in mFaultCode and as the "faultCode" extra of the intent.
        if (isImageShown) {
            mCurrentResult = 0;
            setState(2);
        } else {
            mCurrentResult = 1;
            mFaultCode = CAMERA_FAULT_CODE;
            if (getIntent() != null) {
                getIntent().putExtra("faultCode", mFaultCode);
            }
            setState(3);
        }
    }

    @Override
    protected void onShowResult(int state) {
        // Closes the activity whatever the state is.
        finish();
    }

    /**
     * Nothing to start here, because the check is driven by onResume and the camera callbacks.
     */
    @Override
    protected void startDetect() {
    }

    @Override
    protected void stopDetect() {
        // Only drops a pending dialog. Closing the camera is left to onPause.
        mUiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void saveDdtResultSaver() {
        // The DDT run saves its camera result here; the camera activities save only remote runs.
        if (isTestFromDdt() && mCurrentResult != -1) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(isFrontCamera() ? "front_camera" : "rear_camera", mCurrentResult);
        }
    }
}
