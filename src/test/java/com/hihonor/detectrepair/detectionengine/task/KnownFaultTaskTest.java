/*
 * Checks the "KnownFault" item both against a local HTTP server started by StandInServer that the
 * app is pointed at and against an address with nothing listening. Known faults are registered by
 * package name and version, so a fault on the test app's own versionName fails the item while one
 * on "0.0.1" does not. setUp resets the manager and clears the flag-0 saver. tearDown stops any
 * server and clears the url_config.serverUrl and url_config.appStoreUrl system properties, so no
 * test inherits another's server address.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;
import com.hihonor.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The known-fault item asks the server's third data method about the installed apps: an app with a
 * known fault in its installed version fails the item with 847001030, no such app passes, an
 * unreachable server gives -1 and fails.
 */
@RunWith(RobolectricTestRunner.class)
public class KnownFaultTaskTest {
    private static final String MODULE = "KnownFault";

    private StandInServer mServer;

    private DetectResultSaver mSaver;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        mSaver = DetectResultSaverFactory.getDetectResultSaver(0);
        mSaver.clear();
    }

    @After
    public void tearDown() {
        // mServer stays null in the unreachable-server test, which never starts one.
        if (mServer != null) {
            mServer.stop();
        }
        System.clearProperty("url_config.serverUrl");
        System.clearProperty("url_config.appStoreUrl");
    }

    @Test
    public void faultOfTheInstalledVersionFailsAndOfAnotherVersionPasses() throws Exception {
        mServer = StandInServer.start(0);
        mServer.pointAppAtServer();
        Context context = RuntimeEnvironment.getApplication();
        // The fault must name the exact installed versionName for it to match.
        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        mServer.putKnownFault(context.getPackageName(), version, "no sound on messages");
        ResultRecord record = DetectTaskManager.getInstance().runDetection(MODULE, 0, null);
        assertEquals(ResultRecord.STAT_FAILED, record.getStatus());
        assertEquals(1, mSaver.getResultOfTestItem(MODULE));
        assertTrue(mSaver.getFaultIds(MODULE).contains("847001030"));

        mSaver.clear();
        // The fault is now registered for "0.0.1" rather than the installed version, and the item
        // is expected to pass and save 0.
        mServer.putKnownFault(context.getPackageName(), "0.0.1", "no sound on messages");
        assertEquals(ResultRecord.STAT_SUCCEED, DetectTaskManager.getInstance().runDetection(MODULE, 0, null).getStatus());
        assertEquals(0, mSaver.getResultOfTestItem(MODULE));
    }

    @Test
    public void unreachableServerIsNetworkError() {
        // Nothing is expected to listen on loopback port 1, so the request fails; the status is
        // STAT_FAILED and the saver holds -1 rather than 1.
        System.setProperty("url_config.serverUrl", "http://127.0.0.1:1");
        ResultRecord record = DetectTaskManager.getInstance().runDetection(MODULE, 0, null);
        assertEquals(ResultRecord.STAT_FAILED, record.getStatus());
        assertEquals(-1, mSaver.getResultOfTestItem(MODULE));
    }
}
