/*
 * Checks, under Robolectric, that the detection result screen shows a fault's description and
 * advice, and that its Settings button opens the page named in the fault's JSON. The test passes
 * one airplane-mode result to DetectResultActivity through the intent and gathers the visible
 * texts under the RecyclerView with views(). It then clicks the button and reads the next started
 * activity that Robolectric recorded.
 */
package com.hihonor.detectrepair.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.activity.DetectResultActivity;
import com.hihonor.detectrepair.commonlibrary.saveresult.SelfDetectResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaultDisplayFragmentTest {
    @Test
    public void faultShowsItsAdviceAndOpensItsSettingsFix() {
        // The JSON names the component the fix should start; the last argument is the fault id
        // expected back as the faultId extra.
        SelfDetectResult airplane = new SelfDetectResult("ManualRepair",
                "{\"package\":\"com.android.settings\",\"activity\":\"com.android.settings.WirelessSettings\"}",
                "0", "804001001");
        airplane.setFaultDes(R.string.fault_804001001_new);
        airplane.setAdviseDes(R.string.advice_804001001);
        ArrayList<SelfDetectResult> results = new ArrayList<>();
        results.add(airplane);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetectResultActivity.class)
                .putExtra("resultList", results).putExtra("transactionid", "tx1");
        Activity activity = Robolectric.buildActivity(DetectResultActivity.class, intent).setup().get();
        // Runs what the activity posted to the main looper during setup before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<View> views = views(activity.findViewById(R.id.recyclerView));
        List<String> texts = new ArrayList<>();
        Button fix = null;
        for (View view : views) {
            // views() returns only TextViews, Buttons among them, so the cast holds for each
            // element.
            texts.add(((TextView) view).getText().toString());
            if (view instanceof Button && "Settings".contentEquals(((Button) view).getText())) {
                fix = (Button) view;
            }
        }
        // The expected strings are the default-locale values of the two resource ids set above.
        assertTrue(texts.toString(), texts.contains("Airplane mode is on"));
        assertTrue(texts.toString(), texts.contains("Turn off airplane mode to make calls and use mobile data."));
        fix.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings.WirelessSettings", started.getComponent().getClassName());
        assertEquals("804001001", started.getStringExtra("faultId"));
    }

    /**
     * Walks the tree depth first and collects visible TextViews without descending into them; only
     * each view's own visibility is read.
     */
    private static List<View> views(View view) {
        List<View> views = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            views.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }
}
