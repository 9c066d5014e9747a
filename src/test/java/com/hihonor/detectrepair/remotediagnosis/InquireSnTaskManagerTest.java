/*
 * Checks the serial-number task inquiry against a StandInServer that the app is pointed at before
 * each test, with tasks registered per serial through putTask. Overriding ro.serialno switches the
 * device serial inside one test, so a single test can see both the found and the not-found
 * answers. The inquiry is reached either directly through InquireSnTaskManager (query) or through
 * SnTaskService and PhoneSnService, which are bound by component through OtherApp as another app
 * would bind them. Each wait runs the main looper in 50 ms steps until a callback replaces the -1
 * sentinel or 200 rounds pass. tearDown stops the server and clears both url_config properties, so
 * a later test does not start with them.
 */
package com.hihonor.detectrepair.remotediagnosis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.hihonor.detectrepair.host.OtherApp;
import com.hihonor.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class InquireSnTaskManagerTest {
    private StandInServer mServer;

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(0);
        // Done in setUp, before any inquiry, so every request the app makes during the test lands
        // in this server's records.
        mServer.pointAppAtServer();
        mContext = RuntimeEnvironment.getApplication();
        // the app's services are bound as Android binds them: the server connector and those of
        // this app that other apps bind
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("url_config.serverUrl");
        System.clearProperty("url_config.appStoreUrl");
    }

    @Test
    public void taskReplyIsParsedForSerialWithTaskAndWithout() throws Exception {
        // This JSON is what the server returns for this serial. Its transactionid T-9 is what the
        // stored preference must carry afterwards.
        mServer.putTask("SN-WITH-TASK", "{\"transactionid\":\"T-9\",\"field_diagnose\":\"1\"}");

        // Changes the serial the app reads for its inquiry, so the same test can ask first for a
        // serial that has a task and then for one that has none.
        ShadowSystemProperties.override("ro.serialno", "SN-WITH-TASK");
        assertEquals(InquireSnTaskManager.EXIST_SN_TASK, query());
        // A found task is kept in shared preferences under these two constants. Reading it back
        // shows that the reply was stored, not only reported to the listener.
        String stored = mContext.getSharedPreferences(InquireSnTaskManager.SN_TASK_FILE_NAME, 0)
            .getString(InquireSnTaskManager.SN_TASK_KEY_NAME, null);
        assertEquals("T-9", new JSONObject(stored).getString("transactionid"));

        ShadowSystemProperties.override("ro.serialno", "SN-WITHOUT-TASK");
        assertEquals(InquireSnTaskManager.NOT_EXIST_SN_TASK, query());
        // Index 1 is the second getTask request, made after the serial changed, and index 0
        // belongs to SN-WITH-TASK. This shows that each request sends the serial current at that
        // moment in its Sn field.
        assertEquals("SN-WITHOUT-TASK", mServer.getRecords("/faultcheck/getTask").get(1).get("Sn"));
    }

    @Test
    public void snTaskServiceTellsAnotherAppWhetherItsSerialHasATask() throws Exception {
        mServer.putTask("SN-WITH-TASK", "{\"transactionid\":\"T-10\",\"field_diagnose\":\"1\"}");
        // The binder is what the service's onBind returns after the manifest resolves the
        // component. asInterface wraps it in the AIDL interface that a client app would use.
        ISnTaskInterface service = ISnTaskInterface.Stub.asInterface(bind(SnTaskService.class));

        ShadowSystemProperties.override("ro.serialno", "SN-WITH-TASK");
        // One bound service answers twice, once for each serial, so it must read the serial at
        // every inquiry rather than once when it is bound.
        assertEquals(InquireSnTaskManager.EXIST_SN_TASK, inquire(service));
        ShadowSystemProperties.override("ro.serialno", "SN-WITHOUT-TASK");
        assertEquals(InquireSnTaskManager.NOT_EXIST_SN_TASK, inquire(service));
    }

    /**
     * Two apps that ask before the first inquiry has answered both hear the answer.
     */
    @Test
    public void everyAppIsAnsweredWhenTwoAskBeforeTheFirstAnswer() throws Exception {
        mServer.putTask("SN-WITH-TASK", "{\"transactionid\":\"T-11\",\"field_diagnose\":\"1\"}");
        ShadowSystemProperties.override("ro.serialno", "SN-WITH-TASK");
        // Two binds stand for two apps. Both send their inquiry before the loop below runs the
        // main looper, so the second request arrives while the first is still unanswered.
        ISnTaskInterface[] services = {ISnTaskInterface.Stub.asInterface(bind(SnTaskService.class)),
            ISnTaskInterface.Stub.asInterface(bind(SnTaskService.class))};

        int[] results = {-1, -1};
        for (int i = 0; i < services.length; i++) {
            int app = i;
            services[i].inquireSnTask(new ITaskBySnListener.Stub() {
                @Override
                public void taskBySnResult(int value) {
                    results[app] = value;
                }
            });
        }
        // Stops once both slots have left -1, or after 200 rounds of 50 ms (about 10 s). A
        // callback that never comes leaves -1, and the array assert fails.
        for (int i = 0; i < 200 && (results[0] == -1 || results[1] == -1); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertArrayEquals(new int[] {InquireSnTaskManager.EXIST_SN_TASK, InquireSnTaskManager.EXIST_SN_TASK},
            results);
    }

    @Test
    public void phoneSnServiceAnswersAnEmptyScreenSerialWithoutADisplayService() throws Exception {
        IPhoneSn service = IPhoneSn.Stub.asInterface(bind(PhoneSnService.class));

        // With no display service to ask, the answer is the empty string, not null.
        assertEquals("", service.getRemoteTpLcdSn());
    }

    /**
     * Binds by explicit component, so resolution reaches this exact class in this package, the way
     * an app that knows the service's name would.
     */
    private IBinder bind(Class<?> service) {
        return OtherApp.bind(new Intent().setComponent(new ComponentName(mContext, service)));
    }

    /**
     * Sends one inquiry and polls until the listener writes a value. On timeout the -1 sentinel is
     * returned as is, so the caller's assert shows that no answer came.
     */
    private int inquire(ISnTaskInterface service) throws Exception {
        int[] result = {-1};
        service.inquireSnTask(new ITaskBySnListener.Stub() {
            @Override
            public void taskBySnResult(int value) {
                result[0] = value;
            }
        });
        for (int i = 0; i < 200 && result[0] == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result[0];
    }

    /**
     * Sets the listener before startQuire so that a quick reply is not missed. The manager's
     * remote service is unbound after the wait, so the next query in the same test binds again.
     */
    private int query() throws InterruptedException {
        int[] result = {-1};
        InquireSnTaskManager manager = InquireSnTaskManager.getInstance(mContext);
        manager.setOnInquireSnTaskListener(value -> result[0] = value);
        manager.startQuire(InquireSnTaskManager.REMOTE_QUIRE_TIME);
        for (int i = 0; i < 200 && result[0] == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        manager.unBindRemoteService();
        return result[0];
    }
}
