/*
 * Tests the log feedback pages against a StandInServer: the open-log-switch command, sending a
 * captured log with a remark and an attachment, resending a pending log from the history, the
 * history list's layout and sizes, the app picker, the instruction link to the log view, and the
 * privacy page. Each test starts with the remote debug folder and the history folder deleted, a
 * connected Wi-Fi network reported, ConnectionService running in process for the app's bind, and
 * no shared RemoteLogProcesser. Activities are built with Robolectric, and page results are handed
 * back with receiveResult in place of the system. Views are measured at 1080×1920 by layout() so
 * that RecyclerView rows exist before they are read.
 */
package com.hihonor.detectrepair.remotediagnosis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.detectrepair.commonbase.utils.PhoneInfoUtils;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.detectrepair.commonlibrary.logcollection.remotelog.RemoteLogProcesser;
import com.hihonor.detectrepair.remotediagnosis.R;
import com.hihonor.detectrepair.remotediagnosis.receiver.RemoteDiagnosisBroadcastReceiver;
import com.hihonor.detectrepair.remotediagnosis.ui.policy.PrivacyPolicyActivity;
import com.hihonor.detectrepair.remotediagnosis.utils.ZipFileUtil;
import com.hihonor.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FeedbackLogActivityTest {
    /**
     * Records of each open-switch outcome, with transactionid, result and reason.
     */
    private static final String OPEN_SWITCH = "/faultcheck/setOpenSwitchSucc";

    /**
     * Records of each log upload, with its fileName and its zip entry names joined by commas.
     */
    private static final String LOG_UPLOAD = "/logagent/upload";

    /**
     * An absolute path on the machine that runs the tests. cleanFiles deletes it before and after
     * every test.
     */
    private static final File REMOTE_DEBUG = new File("/data/log/remote_debug");

    /**
     * Relative to the working directory. Each line reads name#size#status#time, as the lines the
     * tests write below show.
     */
    private static final File HISTORY = new File("log/detectrepair/historicallogfile.txt");

    private final Application mContext = RuntimeEnvironment.getApplication();

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // Also cleaned before the test, so files left by an interrupted run cannot satisfy a wait.
        cleanFiles();
        mServer = StandInServer.start(0);
        mServer.pointAppAtServer();
        ConnectionService service = Robolectric.setupService(ConnectionService.class);
        shadowOf(mContext).setComponentNameAndServiceForBindService(
            new ComponentName(mContext, ConnectionService.class), service.onBind(null));
        // Cleared so that no processer from an earlier test in this JVM carries over into this
        // one.
        BaseApplication.setRemoteLogProcesser(null);
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The app sees an active, connected Wi-Fi network for every test.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("url_config.serverUrl");
        System.clearProperty("url_config.appStoreUrl");
        // The privacy test and the receiver path change the terms status, so it is set back to
        // false for the next test.
        PhoneInfoUtils.setTermsStatus(false);
        cleanFiles();
    }

    @Test
    public void openLogSwitchTaskReportsTheOutcomeToTheServer() throws Exception {
        // Each call builds its own page and waits for one more record, so the two records arrive
        // in call order.
        openSwitch("T-5", "{\"extra\":\"[{\\\"field\\\":3}]\",\"timeout\":120}");
        // The JSON value stops right after "extra":, so it cannot be parsed.
        openSwitch("T-6", "{\"extra\":");

        List<Map<String, String>> records = mServer.getRecords(OPEN_SWITCH);
        // the log agent takes the command: opened (0)
        assertEquals("T-5", records.get(0).get("transactionid"));
        assertEquals("0", records.get(0).get("result"));
        // it refuses one that is not JSON (-1): reported as failed (1) with reason 99 + 10 * 4 + 1
        assertEquals("T-6", records.get(1).get("transactionid"));
        assertEquals("1", records.get(1).get("result"));
        assertEquals("140", records.get(1).get("reason"));
    }

    @Test
    public void sendUploadsTheCapturedLogWithRemarkAndAttachment() throws Exception {
        FeedbackLogActivity page = feedbackPage();
        ((EditText) page.findViewById(R.id.user_feedback_text)).setText("The screen flickers");
        File attachment = new File(REMOTE_DEBUG, "screen.txt");
        Files.write(attachment.toPath(), "flicker at 10:02".getBytes());
        // The attachment button starts a picker. Its intent is answered below with the file's URI,
        // as a picker would answer it.
        page.findViewById(R.id.user_feedback_attachment_one).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
            new Intent().setData(Uri.fromFile(attachment)));
        // button6 sends. The remark, the capture and the attachment end up as entries of one
        // uploaded zip.
        page.findViewById(R.id.button6).performClick();

        // Waits for both the upload record and the history file, since they can appear at
        // different times.
        waitFor(() -> !mServer.getRecords(LOG_UPLOAD).isEmpty() && HISTORY.exists());
        Map<String, String> upload = mServer.getRecords(LOG_UPLOAD).get(0);
        List<String> entries = Arrays.asList(upload.get("entries").split(","));
        assertTrue(entries.toString(), entries.contains("device.log") && entries.contains("screen.txt"));
        // the remark goes in as <task id>.txt
        assertTrue(entries.toString(), entries.stream().anyMatch(name -> name.matches("\\d{14}\\.txt")));
        // The history line for this upload must begin with the uploaded zip's name followed by #.
        waitFor(() -> lastHistoryLine().startsWith(upload.get("fileName") + "#"));
        assertTrue(lastHistoryLine().contains("#success#"));
        // After a successful send, the zip no longer remains in captlogs.
        assertFalse(new File(REMOTE_DEBUG, "captlogs/" + upload.get("fileName")).exists());

        // with no log server the next log is not sent, and the history records it as failed
        mServer.stop();
        System.clearProperty("url_config.serverUrl");
        page = feedbackPage();
        page.findViewById(R.id.button6).performClick();
        waitFor(() -> lastHistoryLine().contains("#fail#"));
        // Still one record: the second log never reached the stopped server.
        assertEquals(1, mServer.getRecords(LOG_UPLOAD).size());
    }

    @Test
    public void resendFromTheHistoryUploadsThePendingLogOnce() throws Exception {
        // The pending zip only needs to exist with some content; the history line below marks it
        // pending.
        File waiting = new File(REMOTE_DEBUG, "wifiauto/RemoteDebug_1.zip");
        waiting.getParentFile().mkdirs();
        HISTORY.getParentFile().mkdirs();
        // The pending status is what makes this row offer a resend.
        ZipFileUtil.writeLineFile(HISTORY.getPath(), "RemoteDebug_1.zip#1.00KB#pending#2026/01/02 10:00");
        ZipFileUtil.zipFile(HISTORY.getPath(), waiting.getPath(), "device.log");
        // a feedback page ran before in this process
        BaseApplication.setRemoteLogProcesser(new RemoteLogProcesser());

        Activity history = Robolectric.buildActivity(HistoryLogActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.subheader_log_list);
        // Child 0 is the list header, so more than one child means at least one log row. Layout is
        // redone on each poll so that rows appear.
        waitFor(() -> layout(list) && list.getChildCount() > 1);
        // Clicking the row's feedback button starts the feedback page, which is built on the next
        // line from the intent it started.
        list.getChildAt(1).findViewById(R.id.feedback_click).performClick();
        Robolectric.buildActivity(FeedbackLogActivity.class, shadowOf(history).getNextStartedActivity()).setup();

        // The pending zip is removed once it is sent. The extra second of idling gives any
        // duplicate upload time to show, which the count of 1 rules out.
        waitFor(() -> !waiting.exists());
        idle(1000);
        assertEquals(1, mServer.getRecords(LOG_UPLOAD).size());
        assertEquals("RemoteDebug_1.zip", mServer.getRecords(LOG_UPLOAD).get(0).get("fileName"));
        // The same history line is updated to success, under the same name.
        assertTrue(lastHistoryLine(), lastHistoryLine().matches("RemoteDebug_1\\.zip#.*#success#.*"));
    }

    @Test
    public void historyTitleReadsOnItsBarAndTheListStartsBelowIt() throws Exception {
        HISTORY.getParentFile().mkdirs();
        ZipFileUtil.writeLineFile(HISTORY.getPath(), "RemoteDebug_1.zip#1.00KB#success#2026/01/02 10:00");
        Activity history = Robolectric.buildActivity(HistoryLogActivity.class).setup().get();
        View decor = history.getWindow().getDecorView();
        RecyclerView list = history.findViewById(R.id.subheader_log_list);
        // Lays out the whole decor view, so the action bar and the list have real window positions
        // for the checks below.
        waitFor(() -> layout(decor) && list.getChildCount() > 1);

        // The platform's own action_bar id is looked up by name, since it is not in this app's R.
        View bar = decor.findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
        ArrayList<View> titles = new ArrayList<>();
        bar.findViewsWithText(titles, history.getTitle(), View.FIND_VIEWS_WITH_TEXT);
        int title = ((TextView) titles.get(0)).getCurrentTextColor();
        // The first view in the bar that shows the activity's title is taken as the title, and its
        // contrast with rd_hisbg must exceed 4.5.
        assertTrue(ColorUtils.calculateContrast(title, history.getColor(R.color.rd_hisbg)) > 4.5);
        int[] barAt = new int[2];
        bar.getLocationInWindow(barAt);
        int[] headerAt = new int[2];
        list.getChildAt(0).getLocationInWindow(headerAt);
        // The header's top may not lie above the bar's bottom edge, so the bar does not cover the
        // list.
        assertTrue(headerAt[1] >= barAt[1] + bar.getHeight());
    }

    @Test
    public void historyListShowsASizeWithOneDecimalAndAnEmptySize() throws Exception {
        HISTORY.getParentFile().mkdirs();
        ZipFileUtil.writeLineFile(HISTORY.getPath(), "RemoteDebug_1.zip#1.5MB#success#2026/01/02 10:00");
        // This second line has an empty size field between two # marks; the list must still show
        // both rows.
        ZipFileUtil.writeLineFile(HISTORY.getPath(), "RemoteDebug_2.zip##success#2026/01/02 11:00");
        Activity history = Robolectric.buildActivity(HistoryLogActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.subheader_log_list);
        // More than two children means the header plus both rows.
        waitFor(() -> layout(list) && list.getChildCount() > 2);

        List<String> shown = new ArrayList<>();
        // Starts at 1 to skip the header.
        for (int i = 1; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.dateAndsize)).getText().toString());
        }
        // Only the 1.5MB row is checked for its text; the empty-size row only has to render.
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.endsWith(" 1.5MB")));
    }

    @Test
    public void appPickerTakesUpToThreeAppsAndRefusesAFourth() throws Exception {
        // Four installed apps, one more than the picker accepts.
        for (String app : new String[] {"com.example.mail", "com.example.maps", "com.example.music", "com.example.notes"}) {
            install(app);
        }
        // a log task that names rogue apps leaves this flag, which shows the app picker
        mContext.getSharedPreferences("feedback", Context.MODE_PRIVATE).edit().putBoolean("rogue_app", true).commit();
        FeedbackLogActivity page = feedbackPage();
        // Visible only because the rogue_app flag was set.
        assertEquals(View.VISIBLE, page.findViewById(R.id.user_feedback_app_add).getVisibility());
        page.findViewById(R.id.user_feedback_app_add).performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(SelectAppActivity.class, pick).setup().get();
        RecyclerView apps = (RecyclerView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Ticks rows 0 to 3 in order, laying out again each time. The fourth tick is refused with
        // the toast, and the first three stay chosen.
        for (int i = 0; i < 4; i++) {
            layout(apps);
            apps.getChildAt(i).findViewById(R.id.app_check_area).performClick();
        }
        assertEquals("Up to 3 apps", ShadowToast.getTextOfLatestToast());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals(Arrays.asList("com.example.mail", "com.example.maps", "com.example.music"),
            chosen.getStringArrayListExtra("select_app_package"));

        // Handing the result back fills the third app slot and hides the add button, since three
        // is the limit.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, chosen);
        assertEquals(View.VISIBLE, page.findViewById(R.id.user_feedback_app_three).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.user_feedback_app_add).getVisibility());

        // drop the third app, reopen the picker and untick the second: only the first is sent
        page.findViewById(R.id.user_feedback_app_three).performClick();
        page.findViewById(R.id.user_feedback_app_add).performClick();
        pick = shadowOf(page).getNextStartedActivity();
        picker = Robolectric.buildActivity(SelectAppActivity.class, pick).setup().get();
        apps = (RecyclerView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        layout(apps);
        // Row 1 is the second app, maps. Unticking it leaves mail as the only pick, as the
        // upload's entries below show.
        apps.getChildAt(1).findViewById(R.id.app_check_area).performClick();
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        page.findViewById(R.id.button6).performClick();
        waitFor(() -> !mServer.getRecords(LOG_UPLOAD).isEmpty() && HISTORY.exists());
        List<String> entries = Arrays.asList(mServer.getRecords(LOG_UPLOAD).get(0).get("entries").split(","));
        // A picked app is attached as its package file, named after sourceDir as package.apk.
        assertTrue(entries.toString(), entries.contains("com.example.mail.apk"));
        assertFalse(entries.toString(), entries.contains("com.example.maps.apk"));
    }

    @Test
    public void instructionLinkOpensTheLogViewOfTheCapture() throws Exception {
        FeedbackLogActivity page = feedbackPage();
        // Waits until the capture folder exists, then idles half a second more so the instruction
        // text has been set.
        waitFor(() -> new File(REMOTE_DEBUG, "captlogs").list() != null);
        idle(500);
        TextView instruction = page.findViewById(R.id.advice_textFeedBack);
        assertEquals("Describe the problem and send the logs. View log ", instruction.getText().toString());

        Spanned text = (Spanned) instruction.getText();
        // The first clickable span is the View log link, and clicking it starts the log view.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(instruction);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(LogViewActivity.class.getName(), view.getComponent().getClassName());
        Activity logView = Robolectric.buildActivity(LogViewActivity.class, view).setup().get();
        ListView files = (ListView) ((ViewGroup) logView.findViewById(android.R.id.content)).getChildAt(0);
        // The last item in the log view's file list must end with device.log.
        assertTrue(String.valueOf(files.getItemAtPosition(files.getCount() - 1)).endsWith("device.log"));
    }

    @Test
    public void privacyPageShowsThePolicyAndHoldsRemoteStartsMeanwhile() {
        // Resolved by action within this package, the way the manifest declares the page.
        Intent intent = new Intent("com.hihonor.detectrepair.PRIVACY_POLICY").setPackage(mContext.getPackageName());
        ComponentName page = intent.resolveActivity(mContext.getPackageManager());
        assertEquals(PrivacyPolicyActivity.class.getName(), page.getClassName());
        ActivityController<PrivacyPolicyActivity> controller =
            Robolectric.buildActivity(PrivacyPolicyActivity.class, intent.setComponent(page)).setup();
        RecyclerView sections = (RecyclerView) ((ViewGroup) controller.get().findViewById(android.R.id.content))
            .getChildAt(0);
        layout(sections);
        assertEquals("Privacy statement for remote diagnosis and log feedback",
            ((TextView) sections.getChildAt(0).findViewById(R.id.privacy_title_view)).getText().toString());
        assertTrue(sections.getAdapter().getItemCount() > 5);

        // While the privacy page is still resumed, a remote start broadcast must start no service.
        new RemoteDiagnosisBroadcastReceiver().onReceive(mContext,
            new Intent("com.hihonor.detectrepair.REMOTE_DIAGNOSIS_START").putExtra("start_type", 1));
        assertNull(shadowOf(mContext).getNextStartedService());
        // After the page pauses, the terms status still reads false.
        controller.pause();
        assertFalse(PhoneInfoUtils.isTermsStatusTrue());
    }

    private void openSwitch(String transactionId, String json) throws Exception {
        // Counts the records first, so the wait ends on this command's record and not on an
        // earlier one.
        int before = mServer.getRecords(OPEN_SWITCH).size();
        Intent intent = new Intent(mContext, FeedbackLogActivity.class)
            .putExtra("OPEN", true)
            .putExtra("transactionid", transactionId)
            .putExtra("JSON", json);
        Robolectric.buildActivity(FeedbackLogActivity.class, intent).setup();
        waitFor(() -> mServer.getRecords(OPEN_SWITCH).size() > before);
    }

    private FeedbackLogActivity feedbackPage() {
        return Robolectric.buildActivity(FeedbackLogActivity.class, new Intent(mContext, FeedbackLogActivity.class))
            .setup().get();
    }

    /**
     * Installs a package with a launcher activity, so it resolves as a launchable app.
     */
    private void install(String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // the package file is what the feedback attaches for a picked app
        File apk = new File(mContext.getCacheDir(), packageName + ".apk");
        // The file holds only the package name. The tests check the entry's name, never its bytes.
        Files.write(apk.toPath(), packageName.getBytes());
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(mContext.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * Returns true so it can sit inside a waitFor condition ahead of the child-count check.
     */
    private static boolean layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return true;
    }

    private static String lastHistoryLine() {
        List<String> lines = ZipFileUtil.readLineFile(HISTORY.getPath());
        // Gives an empty string when the file is missing or empty, so callers can use startsWith
        // or contains with no null check.
        return lines == null || lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    /**
     * 300 rounds of idle(50) come to at least 15 s, longer than that 10 s wait.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // captures queued close together wait 10 s for one another in RemoteLogProcesser
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Runs queued main-looper work, sleeps so other threads can progress, then runs anything they
     * posted in the meantime.
     */
    private static void idle(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Removes the remote debug folder and the folder that holds the history file.
     */
    private static void cleanFiles() {
        ZipFileUtil.deleteDir(REMOTE_DEBUG, true);
        ZipFileUtil.deleteDir(HISTORY.getParentFile(), true);
    }
}
