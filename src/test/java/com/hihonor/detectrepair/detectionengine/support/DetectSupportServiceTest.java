/*
 * Exercises DetectionSupportBinder as obtained from OtherApp.bind with the service's action. The
 * first test queues "battery", "gravity", "light_mmi" and an unknown name under job "J-1" and
 * waits until three results exist at progress 75. It then drives the LightSensorActivity that the
 * service started until it finishes, and checks progress 100, each item's result and the JSON
 * passed to the callback. The second test puts a JSON language entry first, checks that the app's
 * locale and the "languageConfig" preference switch to French, then cancels the job while the
 * manual item is still open. mCallbackResult holds the last string the callback received.
 */
package com.hihonor.detectrepair.detectionengine.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.hihonor.detectrepair.detectionengine.CallBack;
import com.hihonor.detectrepair.detectionengine.DetectionSupportBinder;
import com.hihonor.detectrepair.detectionengine.detections.interaction.LightSensorActivity;
import com.hihonor.detectrepair.host.OtherApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Binds the detection support service by its action, as another app does.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectSupportServiceTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    private final Sensor mLight = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);

    /**
     * One-element holder that the callback writes and the assertions read.
     */
    private final String[] mCallbackResult = new String[1];

    /**
     * onComplete gets a JSON object that maps each item name to its result string, as the
     * assertions on told show.
     */
    private final CallBack mCallBack = new CallBack.Stub() {
        @Override
        public void onComplete(String result) {
            mCallbackResult[0] = result;
        }
    };

    @Test
    public void automaticManualAndUnknownItemsGetTheirResults() throws Exception {
        // A present battery in good health, sent sticky, so the "battery" item can read it and
        // succeed.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        mContext.sendStickyBroadcast(battery);
        ShadowSensorManager sensors = lightSensor();
        DetectionSupportBinder service = bind();
        // The capability map marks the light item "manual", because a person must cover the
        // sensor.
        assertEquals("manual", service.getDiagnosisCapability().get("light_mmi"));

        String jobId = service.sendDiagnosisCmd(0,
                new ArrayList<>(Arrays.asList("battery", "gravity", "light_mmi", "no_such_item")), mCallBack, "J-1");
        assertEquals("J-1", jobId);
        // Battery, gravity and the unknown item finish without a person: 3 of 4 items gives
        // progress 75.
        waitFor(() -> service.getDiagnosisResult(jobId).size() == 3);
        assertEquals(75, service.getDiagnosisProcess(jobId));

        // The manual item arrives as an activity started on the application context, with the
        // jobId extra tying it to the job.
        Intent started = shadowOf(mContext).getNextStartedActivity();
        assertEquals("J-1", started.getStringExtra("jobId"));
        LightSensorActivity manual = Robolectric.buildActivity(LightSensorActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        send(sensors, 100f);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        send(sensors, 10f);
        send(sensors, 200f);
        send(sensors, 200f);
        // A last idle delivers work posted after the final reading before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(manual.isFinishing());
        assertEquals(100, service.getDiagnosisProcess(jobId));
        Map<?, ?> results = service.getDiagnosisResult(jobId);
        assertEquals("success", results.get("battery"));
        assertEquals("success", results.get("light_mmi"));
        assertEquals("unsupport", results.get("no_such_item"));
        // Gravity fails here; only a light sensor was added to the sensor manager.
        assertEquals("fail", results.get("gravity"));
        JSONObject told = new JSONObject(mCallbackResult[0]);
        // The callback JSON must hold all four items, each with the same string that
        // getDiagnosisResult returns.
        assertEquals(4, told.length());
        for (Map.Entry<?, ?> result : results.entrySet()) {
            assertEquals(result.getValue(), told.getString((String) result.getKey()));
        }
    }

    @Test
    public void languagePreProcessSwitchesTheLanguageAndCancelEndsTheJob() throws Exception {
        DetectionSupportBinder service = bind();

        // The first entry is a JSON object carrying language and country; an empty job id is
        // passed, and the id the service returns is used from then on.
        String jobId = service.sendDiagnosisCmd(0,
                new ArrayList<>(Arrays.asList("{\"language\":\"fr\",\"country\":\"FR\"}", "light_mmi")), mCallBack, "");
        assertEquals(Locale.FRANCE, mContext.getResources().getConfiguration().getLocales().get(0));
        assertEquals("fr", mContext.getSharedPreferences("languageConfig", Context.MODE_PRIVATE)
                .getString("langCode", null));
        assertEquals(jobId, shadowOf(mContext).getNextStartedActivity().getStringExtra("jobId"));
        // Progress stays 0 because the only real item is manual and still open.
        assertEquals(0, service.getDiagnosisProcess(jobId));

        // cancelDiagnosis returns the unfinished items, each marked "cancel". After the looper is
        // idled, the callback gets the same text and progress reads 100.
        assertEquals("{\"light_mmi\":\"cancel\"}", service.cancelDiagnosis(jobId));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"light_mmi\":\"cancel\"}", mCallbackResult[0]);
        assertEquals(100, service.getDiagnosisProcess(jobId));
    }

    private static DetectionSupportBinder bind() {
        // asInterface wraps the binder that OtherApp.bind returns for the service action.
        return DetectionSupportBinder.Stub.asInterface(
                OtherApp.bind(new Intent("com.hihonor.detectrepair.DetectSupportService")));
    }

    private ShadowSensorManager lightSensor() {
        // Declares the light feature and registers mLight, so the manual item finds a sensor.
        shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT, true);
        ShadowSensorManager sensors = shadowOf((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(mLight);
        return sensors;
    }

    private void send(ShadowSensorManager sensors, float value) {
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(mLight).setValues(new float[] {value}).build());
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        // Polls up to 200 times with 50 ms sleeps, about 10 s. It returns without an error when
        // time runs out, so the caller's next assertion reports the failure.
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
