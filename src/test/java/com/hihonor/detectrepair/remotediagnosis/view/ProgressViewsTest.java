/*
 * Races completion calls on a worker thread against progress updates on the main thread for
 * MyRoundProcess and MainCircleProgressView, both placed in a real activity layout. The main
 * thread keeps updating while the worker runs 20000 rounds of stopRoller, setCompleteStatus and
 * updateScoreImmediately. The test fails if the worker catches any RuntimeException.
 */
package com.hihonor.detectrepair.remotediagnosis.view;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import com.hihonor.detectrepair.commonlibrary.views.MainCircleProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ProgressViewsTest {
    @Test
    public void endOfARunOnAWorkerThreadMeetsTheProgressOnTheMainThread() throws InterruptedException {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MyRoundProcess roundProcess = new MyRoundProcess(activity);
        MainCircleProgressView circle = new MainCircleProgressView(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(roundProcess);
        layout.addView(circle);
        activity.setContentView(layout);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // a remote page's presenter ends the run on its thread (stopAnimation) while the page
        // shows the progress on the main thread
        Thread worker = new Thread(() -> {
            try {
                for (int i = 0; i < 20000; i++) {
                    roundProcess.stopRoller(100);
                    circle.setCompleteStatus();
                    circle.updateScoreImmediately(100);
                }
            } catch (RuntimeException e) {
                failure.set(e);
            }
        });
        worker.start();
        // Updates only while the worker is alive. i % 100 keeps the values between 0 and 99, for
        // example i = 250 gives 50.
        for (int i = 0; worker.isAlive(); i++) {
            roundProcess.setNumberByDuration(i % 100, 500);
            circle.updateScore(i % 100, 1);
        }
        worker.join();
        // Runs the work the views posted to the main looper, so failures that happen only there
        // surface before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(String.valueOf(failure.get()), failure.get());
    }
}
