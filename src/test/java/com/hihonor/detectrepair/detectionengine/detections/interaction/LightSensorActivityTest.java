/*
 * Runs the light-sensor interaction item with flag 1 against a shadow light sensor that the test
 * feeds by hand. The item is started through the engine as "light_mmi" but stored in the saver as
 * "light_sensor". After a 1.5 s wait the test sends 100 lux, waits 2 s, then sends 10 and two
 * readings of 200. The activity then finishes with result code 2, and the flag-1 saver holds 0.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LightSensorActivityTest {
    @Test
    public void coveringAndUncoveringTheSensorPasses() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT, true);
        // The feature flag and the registered sensor must both be in place before the activity
        // starts, so that it finds a light sensor to listen to.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(light);
        Activity host = Robolectric.setupActivity(Activity.class);
        DetectTaskManager.getInstance().startInteractionDetection("light_mmi", host, 1, null);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        LightSensorActivity activity = Robolectric.buildActivity(LightSensorActivity.class, started).setup().get();

        // idleMainLooper moves the main looper's clock forward, so delayed steps of the activity
        // run before each reading is sent.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        send(sensors, light, 100f);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // Order matters: a low reading after the baseline, then the higher readings, as the test's
        // name puts it, covering and then uncovering.
        send(sensors, light, 10f);
        send(sensors, light, 200f);
        send(sensors, light, 200f);

        // a remote run hands its caller the next item of its chain
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals(true, activity.isFinishing());
        // The result is read from the flag-1 saver because the item was started with flag 1.
        assertEquals(0, DetectResultSaverFactory.getDetectResultSaver(1).getResultOfTestItem("light_sensor"));
    }

    /**
     * Each event carries one value, which becomes element 0 of the light sensor's values array.
     */
    private static void send(ShadowSensorManager sensors, Sensor sensor, float value) {
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {value}).build());
    }
}
