/*
 * Drives the front-camera interaction item from the engine's start to a failure. The engine starts
 * FrontCameraActivity for result from a bare host activity. The start button then launches
 * CameraCheckActivity with CameraId 1. A reply with result code 1 and a fault code makes the
 * activity set its own result to 1 and relabel its fourth button.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FrontCameraActivityTest {
    @Test
    public void noImageFromTheCameraCheckFailsTheFrontCamera() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.hardware.camera.front", true);
        Activity host = Robolectric.setupActivity(Activity.class);
        DetectTaskManager.getInstance().startInteractionDetection("front_camera", host, 0, null);
        // The engine starts the item from the host with startActivityForResult, so the intent is
        // taken from the host's shadow and used to build a real FrontCameraActivity.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        FrontCameraActivity activity = Robolectric.buildActivity(FrontCameraActivity.class, started).setup().get();

        activity.findViewById(R.id.common_style_start).performClick();
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraCheckActivity.class.getName(), check.intent.getComponent().getClassName());
        // The front camera is asked for by CameraId 1; -1 is only the default used when the extra
        // is missing.
        assertEquals(1, check.intent.getIntExtra("CameraId", -1));

        // the camera check ends with "no image"
        shadowOf(activity).receiveResult(check.intent, 1, new Intent().putExtra("faultCode", "818001003"));

        // The activity passes the camera check's code 1 on as its own result, and the fourth
        // button now shows the more-services text.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.dt_mmi_more_services),
                ((android.widget.Button) activity.findViewById(R.id.common_style_button4)).getText().toString());
    }
}
