/*
 * Robolectric tests that drive the detection hub activity end to end. They cover tab contents
 * matched against the ordered item asset, the manual LCD test walked through its dialogs and
 * swipes, self-service class runs with their fault lists and result pages, and the upload of a
 * quick run that follows a class run. Settings and telephony state are prepared on the Robolectric
 * application before an activity is built, because the detections read them during the run.
 * runClass starts a class run and returns the result page it opened. faults, names, texts and
 * button then flatten intents, adapters and view trees into plain lists for the assertions.
 */
package com.hihonor.detectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.detectionengine.DetectionManager;
import com.hihonor.detectrepair.detectionengine.detections.interaction.LCDDisplayActivity;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;
import com.hihonor.detectrepair.records.DetectionRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class IntelligentDetectionTest {
    @Test
    public void launchShowsBothTabsWithTheirItems() throws InterruptedException, IOException {
        IntelligentDetection activity = Robolectric.buildActivity(IntelligentDetection.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.detection_view_pager);
        SubTabFragmentPagerAdapter adapter = (SubTabFragmentPagerAdapter) pager.getAdapter();
        ListView auto = (ListView) adapter.getItem(0).getView();
        ListView manual = (ListView) adapter.getItem(1).getView();
        // The lists fill asynchronously. The loop polls at most 200 times, sleeping 10 ms and
        // draining the main looper each time, which is about 2 s of wall time. It stops once both
        // lists have child views.
        for (int i = 0; i < 200 && (auto.getChildCount() == 0 || manual.getChildCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // texts collects every TextView under the tab layout in view order, so the assertion needs
        // exactly these two titles and nothing else.
        List<String> tabs = texts(activity.findViewById(R.id.subTab_layout));
        assertEquals(Arrays.asList("Automatic", "Manual"), tabs);
        // Adapter names must equal the asset's entries of the same type in the same order, since
        // lists are compared element by element.
        assertEquals(itemsOfType(activity, "auto"), names(auto));
        assertEquals(itemsOfType(activity, "manual"), names(manual));
        assertTrue(names(auto).containsAll(Arrays.asList("gravity", "storage", "InputMethod")));
        assertTrue(texts(auto).contains("Gravity sensor"));
        assertTrue(texts(manual).contains("Receiver"));
    }

    @Test
    public void manualLcdTestEndsAfterItsEndDialogAndItsRowShowsTheResult() throws InterruptedException {
        IntelligentDetection hub = Robolectric.buildActivity(IntelligentDetection.class).setup().get();
        ViewPager pager = hub.findViewById(R.id.detection_view_pager);
        pager.setCurrentItem(1);
        ListView manual = (ListView) ((SubTabFragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        for (int i = 0; i < 200 && manual.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The adapter position of lcd_display serves as the child view index and as both the
        // position and id of the click.
        int row = names(manual).indexOf("lcd_display");
        manual.performItemClick(manual.getChildAt(row), row, row);
        // The hub starts the LCD test for a result. Its intent is replayed into a real
        // LCDDisplayActivity so that activity's result can later be fed back to the hub.
        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        LCDDisplayActivity lcd = Robolectric.buildActivity(LCDDisplayActivity.class, started.intent).setup().get();
        // the colour pages have no title bar over them
        assertNull(lcd.getActionBar());
        // The LCD test first starts a back-light activity for result. The test answers it with
        // RESULT_CANCELED carrying DETECTION_STATE 2, and then confirms the dialog that follows.
        Intent backLight = shadowOf(lcd).getNextStartedActivityForResult().intent;
        shadowOf(lcd).receiveResult(backLight, Activity.RESULT_CANCELED, new Intent().putExtra("DETECTION_STATE", 2));

        clickPositiveButtonOfLatestDialog();
        View paintView = paintViewOf(lcd);
        // swipe left through the eight colour pages to the end dialog, which preselects "normal"
        for (int page = 0; page < 8; page++) {
            swipeLeft(paintView);
        }
        clickPositiveButtonOfLatestDialog();

        // Confirming the preselected row of the end dialog must finish the LCD activity.
        assertTrue(lcd.isFinishing());
        // The activities are built separately, so the LCD result code and intent are delivered to
        // the hub by hand. The hub must then store status 2 on the same row.
        shadowOf(hub).receiveResult(started.intent, shadowOf(lcd).getResultCode(), shadowOf(lcd).getResultIntent());
        assertEquals(2, ((DetectionRecord) manual.getAdapter().getItem(row)).getStatus());
    }

    /**
     * A failure row picked in the LCD end dialog that is then backed out of is not what the next
     * end dialog, which shows "normal" checked, confirms.
     */
    @Test
    public void lcdEndDialogConfirmsNormalWhenAFailurePickedBeforeWasBackedOutOf() {
        // Built without an extra-bearing intent, unlike the test above. It starts straight at the
        // back-light step.
        LCDDisplayActivity lcd = Robolectric.buildActivity(LCDDisplayActivity.class).setup().get();
        Intent backLight = shadowOf(lcd).getNextStartedActivityForResult().intent;
        shadowOf(lcd).receiveResult(backLight, Activity.RESULT_CANCELED, new Intent().putExtra("DETECTION_STATE", 2));
        clickPositiveButtonOfLatestDialog();
        View paintView = paintViewOf(lcd);
        // The first eight swipes reach the end dialog as in the test above. On the ninth pass, row
        // 2 is clicked and that dialog cancelled before the ninth swipe opens a fresh one.
        for (int page = 0; page < 9; page++) {
            if (page == 8) {
                // pick the point defect row, then back out of the dialog and swipe on to a new one
                ListView rows = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
                rows.performItemClick(rows.getChildAt(2), 2, 2);
                ShadowAlertDialog.getLatestDialog().cancel();
            }
            swipeLeft(paintView);
        }
        // Position 0 is the preselected "normal" row. The result must then carry 2, and the
        // default of 0 makes a missing extra fail the check.
        assertEquals(0, ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getCheckedItemPosition());
        clickPositiveButtonOfLatestDialog();

        assertEquals(2, shadowOf(lcd).getResultIntent().getIntExtra("DETECTION_STATE", 0));
    }

    private static View paintViewOf(LCDDisplayActivity lcd) {
        // The first child of the content frame holds the colour pages. If several children are
        // PaintViews, the last one found is returned, and null is returned if there are none.
        ViewGroup colourPages = (ViewGroup) ((ViewGroup) lcd.findViewById(android.R.id.content)).getChildAt(0);
        View paintView = null;
        for (int i = 0; i < colourPages.getChildCount(); i++) {
            if (colourPages.getChildAt(i) instanceof LCDDisplayActivity.PaintView) {
                paintView = colourPages.getChildAt(i);
            }
        }
        return paintView;
    }

    private static void swipeLeft(View view) {
        // Down at x=600 and up at x=300 after 50 ms, at the same y, makes one 300 px leftward
        // swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 900, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 300, 900, 0));
    }

    private static void clickPositiveButtonOfLatestDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper runs the work the click posted before the next assertion or
        // dialog lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void appMessageFaultsAreOptimizedAndGoneOnTheNextRun() throws InterruptedException {
        // The system settings and ring volume are preset so the app_message class finds the
        // expected faults: light pulse 0, SmartModeStatus 4, and normal ringer mode with ring
        // volume 0.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(resolver, "notification_light_pulse", 0);
        Settings.System.putInt(resolver, "SmartModeStatus", 4);
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        Intent page = runClass("app_message");
        assertEquals("app_message", page.getStringExtra("detectClass"));
        assertTrue(page.getStringExtra("transactionid") != null);
        List<String> faults = faults(page);
        assertTrue(faults.toString(), faults.containsAll(Arrays.asList("847001009 AutoRepair",
                "847001074 AutoRepair", "847001012 AutoRepair")));

        // The intent the class run produced is fed to DetectResultActivity unchanged, as the
        // started page would receive it.
        Activity result = Robolectric.buildActivity(DetectResultActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = texts(result.findViewById(R.id.recyclerView));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("The notification light is off",
                "Power saving mode is on", "Optimize", "Detect again")));
        button(result.findViewById(R.id.recyclerView), "Optimize").performClick();
        // Optimizing runs asynchronously. Polling stops once "Optimized" shows, after at most 200
        // tries of 10 ms each.
        for (int i = 0; i < 200 && !texts(result.findViewById(R.id.recyclerView)).contains("Optimized"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Optimizing must write 1 into both settings, replacing the 0 and 4 set above.
        assertEquals(1, Settings.System.getInt(resolver, "notification_light_pulse", 0));
        assertEquals(1, Settings.System.getInt(resolver, "SmartModeStatus", 0));
        texts = texts(result.findViewById(R.id.recyclerView));
        // The ring volume repair opens the sound settings, which this host does not have.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Optimized", "Cannot optimize here")));

        // A second run over the repaired settings must no longer report those two faults. The
        // third fault, which could not be optimized here, is not checked.
        faults = faults(runClass("app_message"));
        assertFalse(faults.toString(), faults.contains("847001009 AutoRepair"));
        assertFalse(faults.toString(), faults.contains("847001074 AutoRepair"));
    }

    @Test
    public void classRunEndsOnItsResultPage() throws InterruptedException {
        // With no SIM, the sim class must report 804001002 with handle type MajorTip.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertTrue(faults(runClass("sim")).contains("804001002 MajorTip"));

        Intent page = runClass("power");
        // A class with no faults still opens its result page, which shows "No problem found".
        assertTrue(faults(page).isEmpty());
        Activity noFault = Robolectric.buildActivity(DetectResultActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(noFault.findViewById(R.id.result_fragment)).contains("No problem found"));

        // An unknown class still finishes the activity, but it starts no page, so runClass returns
        // null.
        assertNull(runClass("unknown"));
    }

    @Test
    public void classRunListsEachFaultOnceAndTheQuickRunAfterItUploadsOnlyItsOwnItems() throws Exception {
        // mobile data on with an APN the SIM's carrier does not give: both the signal and the APN
        // check save the APN fault
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "mobile_data", 1);
        // This class run is followed in the same test by a quick run, so the upload check below
        // sees both.
        Intent page = runClass("communication");
        List<String> faults = faults(page);
        assertTrue(faults.toString(), faults.contains("804002004 ManualRepair"));
        // the result page lists the faults it is given: each once
        assertEquals(faults.toString(), new HashSet<>(faults).size(), faults.size());

        // The quick run is started directly, after the class run has finished.
        Intent quick = QuickIntelligentDetectionTest.runQuick(Robolectric.buildActivity(
                QuickIntelligentDetection.class).setup().get());
        // Every record of the quick run must appear by name in the saved self_test_result.xml, and
        // none of the class run's items may appear there.
        String xml = new String(Files.readAllBytes(Paths.get(ParametersUtils.getLogFileDir(), "self_test_result.xml")),
                StandardCharsets.UTF_8);
        for (DetectionRecord record : (List<DetectionRecord>) quick.getSerializableExtra("recordList")) {
            assertTrue(xml, xml.contains("<item name=\"" + record.getName() + "\""));
        }
        for (String classItem : Arrays.asList("NetworkSignal", "NetworkConnect", "Apn")) {
            assertFalse(xml, xml.contains("<item name=\"" + classItem + "\""));
        }
    }

    /**
     * Runs a self-service class as IntelligentDetection does and gives the result page it opened,
     * null when it opened none.
     */
    private static Intent runClass(String detectClass) throws InterruptedException {
        // a new engine, so that the class run does not queue behind a run that an earlier test started
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DetectionManager.class, "sInstance", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntelligentDetection.class)
                .putExtra("detectClass", detectClass);
        IntelligentDetection activity = Robolectric.buildActivity(IntelligentDetection.class, intent).setup().get();
        // Each of at most 300 passes sleeps 10 ms and advances the main looper clock by 100 ms, so
        // delayed posts up to about 30 s of looper time can fire.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The test fails here if the class run never finished the activity.
        assertTrue(activity.isFinishing());
        // getNextStartedActivity gives null when the activity started nothing, which is how the
        // unknown class is detected.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View button(View view, String text) {
        // A depth-first search in child order that returns the first Button whose text equals the
        // given string exactly, or null.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> faults(Intent page) {
        List<String> faults = new ArrayList<>();
        for (SelfDetectResult result : (List<SelfDetectResult>) page.getSerializableExtra("resultList")) {
            // Each fault becomes "<faultDescriptionId> <handleType>", for example "804001002
            // MajorTip", the form the assertions match.
            faults.add(result.getFaultDescriptionId() + " " + result.getHandleType());
        }
        return faults;
    }

    private static List<String> itemsOfType(Context context, String type) throws IOException {
        List<String> items = new ArrayList<>();
        try (InputStream in = context.getAssets().open("ordered_detect_items.xml")) {
            // The pattern needs the name attribute followed by one space and then the type
            // attribute. Entries written in another order or with attributes between them are not
            // counted. Matches keep document order.
            Matcher matcher = Pattern.compile("name=\"([^\"]+)\" type=\"" + type + "\"")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (matcher.find()) {
                items.add(matcher.group(1));
            }
        }
        return items;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Names are read from the adapter, not from the child views, so rows not laid out on
        // screen are included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((DetectionRecord) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Buttons are TextViews, so button labels are collected here as well. Child groups are
        // walked depth-first in order.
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
