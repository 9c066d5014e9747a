package com.hihonor.detectrepair.detectionengine.calibrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.camera.TofCalibrationFragment;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest {
    @After
    public void tearDown() {
        DetectHelper.setTestFlag(0);
    }

    @Test
    public void finalTestCalibratesTheDepthCameraItemThenEnds() {
        CameraCharacteristics depthCamera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(depthCamera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(depthCamera).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT});
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("2", depthCamera);
        DetectHelper.setTestFlag(DetectHelper.FLAG_FINAL_TEST);

        CalibrationActivity activity = Robolectric.setupActivity(CalibrationActivity.class);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.calibration_fragment_container)
                instanceof TofCalibrationFragment);
        activity.findViewById(R.id.btn_pre_first).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
