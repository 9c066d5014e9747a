/*
 * Walks CalibrationActivity through its final-test pages by clicking the buttons each page shows
 * and checking which fragment is in the container. offerCalibrations prepares the device with a
 * fingerprint feature, a back-facing depth camera, per-item result properties and the final-test
 * flag, and it must be called before run starts the activity. tearDown resets the flag and clears
 * those properties. The walk expects the sensors page, then fingerprint, then back TOF, then the
 * Teton screen page, after which the activity is finishing with RESULT_OK. Both helpers are public
 * and static, so they can be called without an instance of this class.
 */
package com.hihonor.detectrepair.detectionengine.calibrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.camera.TofCalibrationFragment;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.fingerprint.FingerprintCalibrationFragment;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.sensors.SensorsCalibrationFragment;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.tetonscreen.TetonScreenFragment;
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
        // The flag and the properties outlive a single test, since the properties are JVM-wide, so
        // they are reset for later tests.
        DetectHelper.setTestFlag(0);
        System.clearProperty("standin.calibration.cal_fingerprint");
        System.clearProperty("standin.calibration.cal_camera_tof.Back");
    }

    /**
     * Final test mode on a device offering the fingerprint and back TOF calibrations, whose
     * stand-in results are pass and fail.
     */
    public static void offerCalibrations() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        CameraCharacteristics depthCamera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(depthCamera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(depthCamera).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT});
        // A back-facing camera with the depth-output capability is registered under id "2"; with
        // it present, the walk expects a TofCalibrationFragment page.
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("2", depthCamera);
        System.setProperty("standin.calibration.cal_fingerprint", "0");
        System.setProperty("standin.calibration.cal_camera_tof.Back", "1");
        DetectHelper.setTestFlag(DetectHelper.FLAG_FINAL_TEST);
    }

    /**
     * Runs the calibration pages of the final test one after another until the activity ends.
     *
     * @param started the intent the activity is started with
     * @return the finished activity
     * @throws InterruptedException when interrupted while waiting
     */
    public static CalibrationActivity run(Intent started) throws InterruptedException {
        // setup() takes the activity through create, start and resume; advancing the main looper
        // by 1100 ms then runs work posted with delays up to that long before the first page is
        // checked.
        CalibrationActivity activity = Robolectric.buildActivity(CalibrationActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);

        // the sensors have no calibration service here: their HIDL call times out after 5 s
        assertPage(activity, SensorsCalibrationFragment.class);
        // After the calibration starts, its result button appears only once the call has ended, so
        // the loop waits up to 80 × 100 ms, that is 8 s, and idles the looper each round so the
        // result can reach the UI.
        activity.findViewById(R.id.btn_pre_first).performClick();
        for (int i = 0; i < 80 && activity.findViewById(R.id.btn_result_second) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // If the button never appeared, findViewById returns null and this click throws, which
        // fails the test.
        activity.findViewById(R.id.btn_result_second).performClick();
        assertPage(activity, FingerprintCalibrationFragment.class);
        calibrateAndGoOn(activity, R.id.btn_result_second);
        assertPage(activity, TofCalibrationFragment.class);
        calibrateAndGoOn(activity, R.id.btn_result_second);
        assertPage(activity, TetonScreenFragment.class);
        // The Teton screen page is left with btn_pre_first instead of btn_result_second.
        calibrateAndGoOn(activity, R.id.btn_pre_first);
        return activity;
    }

    @Test
    public void finalTestRunsTheListedItemsAndEnds() throws InterruptedException {
        offerCalibrations();

        CalibrationActivity activity = run(null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * The fragment currently in calibration_fragment_container is compared by class; an empty
     * container throws a NullPointerException rather than failing the assertion.
     */
    private static void assertPage(CalibrationActivity activity, Class<?> page) {
        assertEquals(page, activity.getSupportFragmentManager()
                .findFragmentById(R.id.calibration_fragment_container).getClass());
    }

    /**
     * Nothing idles the looper between the two clicks, so the go-on button has to be visible right
     * after the calibration click.
     */
    private static void calibrateAndGoOn(CalibrationActivity activity, int goOnButton) {
        activity.findViewById(R.id.btn_pre_first).performClick();
        View button = activity.findViewById(goOnButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }
}
