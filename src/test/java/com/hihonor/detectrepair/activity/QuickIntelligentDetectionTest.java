/*
 * Robolectric tests of the quick detection run. Each test prepares telephony and package manager
 * shadows, builds QuickIntelligentDetection, and pumps the main looper until the activity starts
 * its result page. The recordList and resultList extras of that intent are then checked and fed to
 * IntelligentDetectResultActivity, whose buttons are clicked to open details or start a new run.
 * runQuick is package-visible and is also used by the hub tests.
 */
package com.hihonor.detectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.detectrepair.records.DetectionRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuickIntelligentDetectionTest {
    @Test
    public void quickRunWithoutSimCardShowsItsFaultsOnTheResultPage() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        QuickIntelligentDetection activity = Robolectric.buildActivity(QuickIntelligentDetection.class).setup().get();
        Intent next = null;
        // This polls at most 3000 times at 10 ms each and stops at the first started activity.
        // Unlike runQuick, it drains the looper without advancing its clock.
        for (int i = 0; i < 3000 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no result page", next);
        assertTrue(activity.isFinishing());

        // Statuses are keyed by record name, so a duplicate name keeps the status of its last
        // record.
        Map<String, Integer> status = new HashMap<>();
        for (DetectionRecord record : (List<DetectionRecord>) next.getSerializableExtra("recordList")) {
            status.put(record.getName(), record.getStatus());
        }
        // No SIM card: the pre-detection leaves "call" out of the second pass.
        assertEquals(ResultRecord.STAT_UNDETECT, (int) status.get("call"));
        // gravity must end as failed, and 845001003 with handle type CustomerRepair must be listed
        // among the faults.
        assertEquals(ResultRecord.STAT_FAILED, (int) status.get("gravity"));
        List<String> faults = new ArrayList<>();
        for (SelfDetectResult result : (List<SelfDetectResult>) next.getSerializableExtra("resultList")) {
            faults.add(result.getFaultDescriptionId() + " " + result.getHandleType());
        }
        assertTrue(faults.toString(), faults.contains("845001003 CustomerRepair"));

        Activity resultPage = Robolectric.buildActivity(IntelligentDetectResultActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> summary = texts(resultPage.findViewById(R.id.recyclerView));
        // The summary count comes from the fault list, so three faults must read "3 problem(s)
        // found".
        assertTrue(summary.toString(), summary.contains(faults.size() + " problem(s) found"));
        // After clicking the first row button, the list must contain the gravity fault's
        // description text.
        resultPage.findViewById(R.id.row_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(resultPage.findViewById(R.id.recyclerView)).contains("The gravity sensor gives no readings"));
    }

    @Test
    public void detectAgainDropsAFixedFaultAndCallRuns() throws InterruptedException {
        ShadowTelephonyManager telephony = shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(TelephonyManager.class));
        // A ready SIM in slot 0, voice and data in service, an active subscription on slot 0 and
        // the telephony feature together make the call item run and succeed.
        telephony.setSimState(0, TelephonyManager.SIM_STATE_READY);
        telephony.setServiceState(ServiceStateBuilder.newBuilder().setVoiceRegState(ServiceState.STATE_IN_SERVICE)
                .setDataRegState(ServiceState.STATE_IN_SERVICE).build());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class))
                .setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                .buildSubscriptionInfo());
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Intent next = runQuick(Robolectric.buildActivity(QuickIntelligentDetection.class).setup().get());
        // 845005003 must be reported here, while the light sensor feature is not yet set. It is
        // the fault the rerun below must drop.
        assertTrue(faults(next).contains("845005003"));
        for (DetectionRecord record : (List<DetectionRecord>) next.getSerializableExtra("recordList")) {
            if ("call".equals(record.getName())) {
                assertEquals(ResultRecord.STAT_SUCCEED, record.getStatus());
            }
        }
        Activity resultPage = Robolectric.buildActivity(IntelligentDetectResultActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(resultPage.findViewById(R.id.recyclerView)).contains("Calls"));

        // The light sensor is there now: "Detect again" no longer shows it missing.
        packages.setSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT, true);
        // The second row button starts a new run. Its intent is replayed into a fresh
        // QuickIntelligentDetection so any extras it carries reach the rerun.
        resultPage.findViewById(R.id.row_button2).performClick();
        Intent again = shadowOf(resultPage).getNextStartedActivity();
        next = runQuick(Robolectric.buildActivity(QuickIntelligentDetection.class, again).setup().get());
        assertFalse(faults(next).toString(), faults(next).contains("845005003"));
    }

    static Intent runQuick(Activity activity) throws InterruptedException {
        // This uses the same polling as the hub tests' runClass, but it does not assert that the
        // activity finished, and it returns null when nothing was started.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> faults(Intent next) {
        List<String> faults = new ArrayList<>();
        for (SelfDetectResult result : (List<SelfDetectResult>) next.getSerializableExtra("resultList")) {
            // Only the description id is kept here, without the handle type, so the assertions
            // compare bare ids.
            faults.add(result.getFaultDescriptionId());
        }
        return faults;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
