package com.hihonor.detectrepair.detectionengine.detections.function.camera;

/**
 * A camera of the multiple camera check.
 */
public class MaskCameraBean {
}
