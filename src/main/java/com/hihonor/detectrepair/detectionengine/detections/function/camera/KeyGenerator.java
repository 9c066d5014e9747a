package com.hihonor.detectrepair.detectionengine.detections.function.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.util.Optional;

/**
 * Builds the vendor keys of camera metadata by name.
 */
public class KeyGenerator {
    private static final String TAG = "KeyGenerator";

    private KeyGenerator() {
    }

    /**
     * @param name the name of the key
     * @param type the type of its value
     * @return the key of a capture request, empty when it can not be built
     */
    public static Optional<CaptureRequest.Key> generateCaptureRequestKey(String name, Class<?> type) {
        try {
            return Optional.of(new CaptureRequest.Key<>(name, type));
        } catch (IllegalArgumentException | NoSuchMethodError e) {
            Log.e(TAG, "can not build capture request key " + name);
            return Optional.empty();
        }
    }

    /**
     * @param name the name of the key
     * @param type the type of its value
     * @return the key of camera characteristics, empty when it can not be built
     */
    public static Optional<CameraCharacteristics.Key> generateCharacteristicsKey(String name, Class<?> type) {
        try {
            return Optional.of(new CameraCharacteristics.Key<>(name, type));
        } catch (IllegalArgumentException | NoSuchMethodError e) {
            Log.e(TAG, "can not build characteristics key " + name);
            return Optional.empty();
        }
    }
}
