/*
 * Drives a camera2 preview in a fixed order. startPreview closes any open camera, picks a preview
 * size for the chosen id and format, and opens the device on the background handler. The device
 * callback keeps the device and builds a one-surface preview session. The session callback hands
 * the request builder to the listener, which must call cameraSessionOnConfiguredComplete to start
 * the repeating request. mOpeningCameraId and the device checks, made under the manager's monitor,
 * make a late callback from a camera no longer wanted close itself instead of replacing the
 * current one.
 */
package com.hihonor.detectrepair.detectionengine.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.listener.CameraStateListener;
import com.hihonor.detectrepair.detectionengine.utils.Camera2Util;
import com.hihonor.detectrepair.detectionengine.view.CameraPreviewView;

import java.util.Collections;

/**
 * Shows the preview of one camera after another on a CameraPreviewView. The camera is opened on
 * a background thread; the listener hears the states on the main thread.
 */
public class MultipleCameraManager {
    private static final String TAG = "MultipleCameraManager";

    /**
     * Passed as both size limits to Camera2Util.chooseOptimalSize in choosePreviewSize.
     */
    private static final Size MAX_PREVIEW_SIZE = new Size(1920, 1080);

    private final Activity mActivity;

    private final CameraPreviewView mPreviewView;

    private final CameraStateListener mListener;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private HandlerThread mBackgroundThread;

    private Handler mBackgroundHandler;

    private String mCameraId;

    /**
     * PRIVATE means sizes are looked up for a SurfaceTexture output; any other value looks them up
     * by that image format. setCameraId resets it, so setPreviewFormat has to be called after
     * setCameraId.
     */
    private int mPreviewFormat = ImageFormat.PRIVATE;

    /**
     * Null when the camera reports no stream map or no sizes; startPreview then leaves the aspect
     * ratio and transform as they are, and createPreviewSession leaves the buffer size alone.
     */
    private Size mPreviewSize;

    private CameraDevice mCameraDevice;

    private CameraCaptureSession mCaptureSession;

    /**
     * Id the latest startPreview asked for, cleared by closeCamera; onOpened closes any device
     * whose id differs, so a camera that opens after a newer request or after closing is not kept.
     * Volatile because it is written on the caller's thread and read on the background thread.
     */
    private volatile String mOpeningCameraId;

    private Surface mPreviewSurface;

    private CaptureRequest.Builder mPreviewBuilder;

    /**
     * True until the first session of this manager is configured, so the listener sees true once
     * and false for every later camera.
     */
    private boolean mIsFirstConfigure = true;

    /**
     * @param activity the activity showing the preview
     * @param previewView the view the preview is drawn on
     * @param listener hears the states of the preview
     */
    public MultipleCameraManager(Activity activity, CameraPreviewView previewView, CameraStateListener listener) {
        mActivity = activity;
        mPreviewView = previewView;
        mListener = listener;
    }

    /**
     * Starts the background thread, once
     */
    public synchronized void startBackgroundThread() {
        // A second call keeps the running thread and its handler.
        if (mBackgroundThread != null) {
            return;
        }
        mBackgroundThread = new HandlerThread("MultipleCameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * Stops the background thread
     */
    public synchronized void stopBackgroundThread() {
        if (mBackgroundThread == null) {
            return;
        }
        // quitSafely lets camera callbacks already posted run before the Looper ends; the cleared
        // handler is what a later openCamera is given.
        mBackgroundThread.quitSafely();
        mBackgroundThread = null;
        mBackgroundHandler = null;
    }

    /**
     * Chooses the camera of the next preview, with the default preview format
     *
     * @param cameraId the camera id
     */
    public void setCameraId(String cameraId) {
        mCameraId = cameraId;
        // Each new camera falls back to the SurfaceTexture sizes; a format set before this call is
        // lost.
        mPreviewFormat = ImageFormat.PRIVATE;
    }

    /**
     * @param imageFormat the format of the preview sizes, e.g. ImageFormat.DEPTH16
     */
    public void setPreviewFormat(int imageFormat) {
        mPreviewFormat = imageFormat;
    }

    /**
     * Closes the previous camera and opens the chosen one
     */
    public void startPreview() {
        // Closing first also clears mOpeningCameraId, so a late onOpened from the previous camera
        // is rejected.
        closeCamera();
        CameraManager cameraManager = (CameraManager) mActivity.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null || mCameraId == null) {
            notifyMain(mListener::cameraPreviewFail);
            return;
        }
        try {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(mCameraId);
            mPreviewSize = choosePreviewSize(characteristics);
            if (mPreviewSize != null) {
                // When Camera2Util.isSwappedDimensions reports true the ratio is set height to
                // width, so a 1920x1080 size gives the view 1080:1920.
                if (Camera2Util.isSwappedDimensions(mActivity, characteristics)) {
                    mPreviewView.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
                } else {
                    mPreviewView.setAspectRatio(mPreviewSize.getWidth(), mPreviewSize.getHeight());
                }
                configureTransform(mPreviewView.getWidth(), mPreviewView.getHeight());
            }
            // Set just before openCamera so onOpened can tell this request from an older one.
            mOpeningCameraId = mCameraId;
            cameraManager.openCamera(mCameraId, mStateCallback, mBackgroundHandler);
        } catch (CameraAccessException | IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "open camera " + mCameraId + " failed");
            notifyMain(mListener::cameraPreviewFail);
        }
    }

    private Size choosePreviewSize(CameraCharacteristics characteristics) {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return null;
        }
        Size[] choices = mPreviewFormat == ImageFormat.PRIVATE
                ? map.getOutputSizes(SurfaceTexture.class) : map.getOutputSizes(mPreviewFormat);
        if (choices == null || choices.length == 0) {
            return null;
        }
        // A view that is not laid out yet has width or height 0; clamping to 1 keeps the target
        // size handed to chooseOptimalSize positive.
        Size viewSize = new Size(Math.max(mPreviewView.getWidth(), 1), Math.max(mPreviewView.getHeight(), 1));
        return Camera2Util.chooseOptimalSize(choices, viewSize, MAX_PREVIEW_SIZE, MAX_PREVIEW_SIZE);
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            synchronized (MultipleCameraManager.this) {
                // A device for an id other than the one awaited, after closeCamera or a newer
                // startPreview, is closed and never reported.
                if (!camera.getId().equals(mOpeningCameraId)) {
                    camera.close();
                    return;
                }
                // A device still held is closed before the new one is kept, so at most one stays
                // open.
                if (mCameraDevice != null) {
                    mCameraDevice.close();
                }
                mCameraDevice = camera;
            }
            // Success is posted before the session exists; the session outcome follows later as
            // cameraSessionOnConfigured or cameraPreviewFail.
            notifyMain(mListener::cameraPreviewSucc);
            createPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // The device is closed and dropped and the listener hears cameraPreviewDisconnected;
            // nothing here opens it again.
            camera.close();
            mCameraDevice = null;
            notifyMain(mListener::cameraPreviewDisconnected);
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // error is the camera2 device error code; the device is closed and the listener hears
            // a preview failure.
            Log.e(TAG, "camera error " + error);
            camera.close();
            mCameraDevice = null;
            notifyMain(mListener::cameraPreviewFail);
        }
    };

    private synchronized void createPreviewSession() {
        // The texture is null until the view's surface exists; then no session is built and the
        // listener hears cameraPreviewFail.
        SurfaceTexture texture = mPreviewView.getSurfaceTexture();
        if (mCameraDevice == null || texture == null) {
            notifyMain(mListener::cameraPreviewFail);
            return;
        }
        if (mPreviewSize != null) {
            // Sizes the texture buffer to the chosen preview size, so the camera output is not
            // drawn at the texture's default buffer size.
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        }
        Surface surface = new Surface(texture);
        // Releases the surface of an earlier session before the new surface replaces it.
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
        }
        mPreviewSurface = surface;
        try {
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewBuilder.addTarget(surface);
            mCameraDevice.createCaptureSession(Collections.singletonList(surface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            synchronized (MultipleCameraManager.this) {
                                // A session configured for a device that has since been replaced
                                // or closed is closed here instead of becoming the current
                                // session.
                                if (session.getDevice() != mCameraDevice) {
                                    session.close();
                                    return;
                                }
                                mCaptureSession = session;
                            }
                            // The flag is read and cleared before posting, so only the first
                            // configured session reports true.
                            boolean isFirst = mIsFirstConfigure;
                            mIsFirstConfigure = false;
                            // The listener gets the same builder kept in mPreviewBuilder, so keys
                            // it sets are in the request cameraSessionOnConfiguredComplete builds.
                            notifyMain(() -> mListener.cameraSessionOnConfigured(mPreviewBuilder, isFirst));
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            notifyMain(mListener::cameraPreviewFail);
                        }
                    }, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "create preview session failed");
            notifyMain(mListener::cameraPreviewFail);
        }
    }

    /**
     * Starts the preview with the request the listener got in cameraSessionOnConfigured
     */
    public void cameraSessionOnConfiguredComplete() {
        // Does nothing before a session is configured or after closeCamera has cleared it.
        if (mCaptureSession == null || mPreviewBuilder == null) {
            return;
        }
        try {
            // Repeats the preview request with no capture callback, on the background handler.
            mCaptureSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "start preview request failed");
        }
    }

    /**
     * Fits the preview into the view
     *
     * @param width the width of the view
     * @param height the height of the view
     */
    public void configureTransform(int width, int height) {
        // Delegates to the view with the current preview size, which is null when no size could be
        // chosen.
        mPreviewView.configureTransform(width, height, mPreviewSize, mActivity);
    }

    /**
     * Closes the session and the camera
     */
    public synchronized void closeCamera() {
        // Cleared first so a device still being opened is closed in onOpened when it arrives.
        mOpeningCameraId = null;
        // The session is closed before the device, then the surface it drew to is released.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
    }

    /**
     * Every listener call goes through the main handler; with no listener nothing is posted.
     */
    private void notifyMain(Runnable runnable) {
        if (mListener != null) {
            mMainHandler.post(runnable);
        }
    }
}
