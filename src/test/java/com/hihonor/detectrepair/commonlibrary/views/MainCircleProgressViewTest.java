package com.hihonor.detectrepair.commonlibrary.views;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MainCircleProgressViewTest {
    @Test
    public void endOfARunOnAWorkerThreadMeetsTheProgressOnTheMainThread() throws InterruptedException {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MainCircleProgressView view = new MainCircleProgressView(activity);
        activity.setContentView(view);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // as a remote page's presenter ends the run while the page shows progress
        Thread worker = new Thread(() -> {
            try {
                for (int i = 0; i < 20000; i++) {
                    view.setCompleteStatus();
                    view.updateScoreImmediately(100);
                }
            } catch (RuntimeException e) {
                failure.set(e);
            }
        });
        worker.start();
        for (int i = 0; worker.isAlive(); i++) {
            view.updateScore(i % 100, 1);
        }
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(String.valueOf(failure.get()), failure.get());
    }
}
