/*
 * Runs single detection items through DetectionManager and DetectTaskManager under Robolectric,
 * with shadow sensor managers standing in for hardware and listener callbacks collected as
 * strings. run is the common path: it starts one item, lets an optional Feed push input once the
 * run has begun, then spins the main looper until onFinished arrives or TIMEOUT_MS runs out.
 * runSensor builds that Feed for sensor items by waiting for the task's listener and then sending
 * the same reading a given number of times. The last test calls runDetection directly and reads
 * the fault ids saved for mode 0.
 */
package com.hihonor.detectrepair.detectionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.hihonor.detectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetectionManagerTest {
    /**
     * A single limit shared by both waits, for the task to register a sensor listener and for the
     * run to reach onFinished; each wait fails its assertion after 4 s.
     */
    private static final long TIMEOUT_MS = 4000L;

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void gravityRunPassesOnPlausibleReadingAndFailsOnBadOne() throws InterruptedException {
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf(mApp.getSystemService(SensorManager.class));
        // The sensor must be added to the shadow manager so the task has something to register on;
        // runSensor waits for that registration.
        sensors.addSensor(accelerometer);

        List<String> events = new ArrayList<>();
        // A single reading of x 0.1, y 0.2, z 9.8 passes, and the events list shows the callbacks
        // in the order begin, complete, finished.
        ResultRecord pass = runSensor("gravity", 1, sensors, accelerometer, events, 0.1f, 0.2f, 9.8f);
        assertEquals(ResultRecord.STAT_SUCCEED, pass.getStatus());
        assertEquals(Arrays.asList("begin gravity", "complete gravity", "finished"), events);

        events.clear();
        // A reading with 30 on the z axis fails, and the record's auto advices then hold 3 at
        // INDEX_FORMAT_COUNT.
        ResultRecord fail = runSensor("gravity", 1, sensors, accelerometer, events, 0f, 0f, 30f);
        assertEquals(ResultRecord.STAT_FAILED, fail.getStatus());
        assertEquals(3, (int) fail.getmAutoAdvices().get(ResultRecord.INDEX_FORMAT_COUNT));
    }

    @Test
    public void lightRunFailsOnTheThirdOutOfRangeReading() throws InterruptedException {
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT, true);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        ShadowSensorManager sensors = shadowOf(mApp.getSystemService(SensorManager.class));
        sensors.addSensor(light);

        // 40000 lux is above the 30000 limit on all three tries
        ResultRecord fail = runSensor("light", 3, sensors, light, new ArrayList<>(), 40000f);
        assertEquals(ResultRecord.STAT_FAILED, fail.getStatus());
        // Besides the returned status, the failure is saved in the mode-0 saver under
        // "light_sensor" with the fault id the test expects.
        assertTrue(DetectResultSaverFactory.getDetectResultSaver(0).getFaultIds("light_sensor").contains("845005002"));
    }

    @Test
    public void itemWithoutTaskIsReportedUnsupported() throws InterruptedException {
        // With a null Feed nothing is sent and run only waits; an item name no task exists for
        // still reaches onFinished, with STAT_UNSUPPORT.
        ResultRecord record = run("no_such_item", new ArrayList<>(), null);
        assertEquals(ResultRecord.STAT_UNSUPPORT, record.getStatus());
    }

    @Test
    public void taskThatOnlySavesFaultsGetsTheStatusOfItsSavedResult() {
        DetectTaskManager engine = DetectTaskManager.getInstance();
        // runDetection returns its record directly, without a listener or looper spinning;
        // "Signal" succeeds here because the test sets up no telephony state of its own.
        assertEquals(ResultRecord.STAT_SUCCEED, engine.runDetection("Signal", 0, null).getStatus());

        // a single SIM in a slot that is not active: the check saves 804001004 under "sim"
        assertEquals(ResultRecord.STAT_FAILED, engine.runDetection("sim", 0, null).getStatus());
        assertTrue(DetectResultSaverFactory.getDetectResultSaver(0).getFaultIds("sim").contains("804001004"));

        // the network signal task saves its faults under "networkSignal"
        assertEquals(ResultRecord.STAT_FAILED, engine.runDetection("NetworkSignal", 0, null).getStatus());
        assertTrue(DetectResultSaverFactory.getDetectResultSaver(0).getFaultIds("networkSignal").contains("804002002"));
    }

    private ResultRecord runSensor(String item, int readings, ShadowSensorManager sensors, Sensor sensor,
            List<String> events, float... values) throws InterruptedException {
        return run(item, events, () -> {
            long deadline = System.currentTimeMillis() + TIMEOUT_MS;
            // A sensor event sent before any listener is registered reaches no one, so the feed
            // polls getListeners every 10 ms and fails after TIMEOUT_MS.
            while (sensors.getListeners().isEmpty()) {
                assertTrue("the task never listened to the sensor", System.currentTimeMillis() < deadline);
                Thread.sleep(10);
            }
            // Each reading is a separate event with the same values and timestamp 1; readings sets
            // how many are sent, one for gravity and three for light.
            for (int i = 0; i < readings; i++) {
                sensors.sendSensorEventToListeners(
                        SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1L).build());
            }
        });
    }

    private ResultRecord run(String item, List<String> events, Feed feed) throws InterruptedException {
        // A one-element array lets the anonymous listener hand the record back, because captured
        // locals must be effectively final; if several completions arrived, the last one would
        // win.
        final ResultRecord[] result = new ResultRecord[1];
        DetectionManager.getInstance().startDetections(Collections.singletonList(item),
                new DetectionListenerInterface() {
                    @Override
                    public void onFinished() {
                        events.add("finished");
                    }

                    @Override
                    public void onDetectionBegin(String itemName) {
                        events.add("begin " + itemName);
                    }

                    @Override
                    public void onDetectionComplete(String itemName, ResultRecord record) {
                        events.add("complete " + itemName);
                        result[0] = record;
                    }
                });
        // The feed runs only after the detection has been started, since a sensor task can receive
        // events only once it has registered its listener.
        if (feed != null) {
            feed.feed();
        }
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        // Each round idles the main looper so that work the run posts to the main thread gets
        // executed; Robolectric's main looper does not run queued work on its own.
        while (!events.contains("finished")) {
            assertTrue("the run never finished", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This is null if onFinished came without any onDetectionComplete before it.
        return result[0];
    }

    /**
     * Works like a Runnable but may throw InterruptedException, so runSensor's lambda can sleep
     * without wrapping the exception.
     */
    private interface Feed {
        void feed() throws InterruptedException;
    }
}
