package com.hihonor.detectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.LCDDisplayActivity;
import com.hihonor.detectrepair.records.DetectionRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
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
        for (int i = 0; i < 200 && (auto.getChildCount() == 0 || manual.getChildCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<String> tabs = texts(activity.findViewById(R.id.subTab_layout));
        assertEquals(Arrays.asList("Automatic", "Manual"), tabs);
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
        int row = names(manual).indexOf("lcd_display");
        manual.performItemClick(manual.getChildAt(row), row, row);
        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        LCDDisplayActivity lcd = Robolectric.buildActivity(LCDDisplayActivity.class, started.intent).setup().get();
        // the colour pages have no title bar over them
        assertNull(lcd.getActionBar());
        Intent backLight = shadowOf(lcd).getNextStartedActivityForResult().intent;
        shadowOf(lcd).receiveResult(backLight, Activity.RESULT_CANCELED, new Intent().putExtra("DETECTION_STATE", 2));

        clickPositiveButtonOfLatestDialog();
        ViewGroup colourPages = (ViewGroup) ((ViewGroup) lcd.findViewById(android.R.id.content)).getChildAt(0);
        View paintView = null;
        for (int i = 0; i < colourPages.getChildCount(); i++) {
            if (colourPages.getChildAt(i) instanceof LCDDisplayActivity.PaintView) {
                paintView = colourPages.getChildAt(i);
            }
        }
        // swipe left through the eight colour pages to the end dialog, which preselects "normal"
        for (int page = 0; page < 8; page++) {
            paintView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 900, 0));
            paintView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 300, 900, 0));
        }
        clickPositiveButtonOfLatestDialog();

        assertTrue(lcd.isFinishing());
        shadowOf(hub).receiveResult(started.intent, shadowOf(lcd).getResultCode(), shadowOf(lcd).getResultIntent());
        assertEquals(2, ((DetectionRecord) manual.getAdapter().getItem(row)).getStatus());
    }

    private static void clickPositiveButtonOfLatestDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> itemsOfType(Context context, String type) throws IOException {
        List<String> items = new ArrayList<>();
        try (InputStream in = context.getAssets().open("ordered_detect_items.xml")) {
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
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((DetectionRecord) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static List<String> texts(View view) {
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
