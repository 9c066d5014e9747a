package com.hihonor.detectrepair.detectionengine.listener;

import android.hardware.camera2.CaptureRequest;

/**
 * Hears the state of a camera preview started by MultipleCameraManager; called on the main
 * thread.
 */
public interface CameraStateListener {
    /**
     * The camera could not be opened
     */
    void cameraPreviewFail();

    /**
     * The camera was disconnected
     */
    void cameraPreviewDisconnected();

    /**
     * The camera is opened
     */
    void cameraPreviewSucc();

    /**
     * The preview session is configured; the listener may add keys to the request, then calls
     * MultipleCameraManager.cameraSessionOnConfiguredComplete to start the preview.
     *
     * @param builder the preview request
     * @param isFirstConfigure whether this is the first session of the manager
     */
    void cameraSessionOnConfigured(CaptureRequest.Builder builder, boolean isFirstConfigure);
}
