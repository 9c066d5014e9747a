/*
 * Runs the earpiece interaction item, started as "telephone_receiver", and presses the no-voice
 * answer. It expects RESULT_FIRST_USER, a visible result text and, under "receiver" in the flag-0
 * saver, result 1 with fault 816002003. The test config swaps in LenientAudioManager, so parameter
 * strings that the activity passes to setParameters reach the shadow with a closing ';'.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiverActivityTest.LenientAudioManager.class)
public class ReceiverActivityTest {
    /**
     * The audio HAL takes parameter lists without a closing ';', the shadow asks for one.
     */
    @Implements(AudioManager.class)
    public static class LenientAudioManager extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setParameters(String keyValuePairs) {
            // A string already ending in ';' is passed through as is; "a=1" becomes "a=1;".
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }
    }

    @Test
    public void noVoiceAnswerFailsTheEarpieceWithItsFault() {
        Activity host = Robolectric.setupActivity(Activity.class);
        DetectTaskManager.getInstance().startInteractionDetection("telephone_receiver", host, 0, null);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        ReceiverActivity activity = Robolectric.buildActivity(ReceiverActivity.class, started).setup().get();
        // Lets 300 ms of delayed main-looper work run before the answer is clicked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        activity.findViewById(R.id.detect_answer_no_voice).performClick();

        // RESULT_FIRST_USER is 1, the code the activity sets for a failed earpiece.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detect_result_text).getVisibility());
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(0);
        // The item is stored as "receiver", not under the name it was started with.
        assertEquals(1, saver.getResultOfTestItem("receiver"));
        assertTrue(saver.getFaultIds("receiver").contains("816002003"));
    }
}
