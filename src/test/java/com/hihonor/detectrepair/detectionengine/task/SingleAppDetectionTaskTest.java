package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Utils;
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

import java.io.IOException;

/**
 * The single-app item checks the app named in the "SingleAppInfo" preferences: installed with its
 * permissions granted and current in the app store it passes; a denied runtime permission fails it
 * with 847001031; an app that is not installed is reported with 847001029.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleAppDetectionTaskTest {
    private static final String MODULE = "SingleAppDetection";

    /**
     * One package name serves the preference, the server's app list and the installed PackageInfo;
     * all three must agree for the item to find the app.
     */
    private static final String PKG = "com.example.chat";

    private static final String CAMERA = "android.permission.CAMERA";

    private final Context mContext = RuntimeEnvironment.getApplication();

    private DetectResultSaver mSaver;

    private StandInServer mServer;

    @Before
    public void setUp() throws IOException {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        mSaver = DetectResultSaverFactory.getDetectResultSaver(0);
        mSaver.clear();
        mServer = StandInServer.start(0);
        mServer.pointAppAtServer();
        // Store version 1.0 equals the installed versionName, so the passing run sees the app as
        // current.
        mServer.putApp(PKG, "Chat", "1.0");
        Utils.setPreferenceStringValue(mContext, "SingleAppInfo", "singleAppName", "Chat");
        Utils.setPreferenceStringValue(mContext, "SingleAppInfo", "singleAppPackage", PKG);
        PermissionInfo camera = new PermissionInfo();
        camera.name = CAMERA;
        // PROTECTION_DANGEROUS makes CAMERA a runtime permission, so a request without the granted
        // flag is what the failing run turns into 847001031.
        camera.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(mContext.getPackageManager()).addPermissionInfo(camera);
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Removes both URL system properties so a later test does not reach the server stopped
        // just above.
        System.clearProperty("url_config.serverUrl");
        System.clearProperty("url_config.appStoreUrl");
    }

    private void install(boolean isCameraGranted) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.requestedPermissions = new String[] {CAMERA};
        // requestedPermissionsFlags runs parallel to requestedPermissions: index 0 carries
        // REQUESTED_PERMISSION_GRANTED when granted, otherwise 0, meaning requested but not
        // granted.
        info.requestedPermissionsFlags = new int[] {isCameraGranted ? PackageInfo.REQUESTED_PERMISSION_GRANTED : 0};
        shadowOf(mContext.getPackageManager()).installPackage(info);
    }

    @Test
    public void grantedAppPassesAndDeniedPermissionFails() {
        install(true);
        assertEquals(ResultRecord.STAT_SUCCEED, DetectTaskManager.getInstance().runDetection(MODULE, 0, null).getStatus());
        // Saved result 0 marks a pass; the failing run below expects 1.
        assertEquals(0, mSaver.getResultOfTestItem(MODULE));

        // Without clearing, the second run's result and fault ids would sit beside the first
        // run's.
        mSaver.clear();
        // Installs the same package again, this time with the CAMERA request lacking the granted
        // flag.
        install(false);
        assertEquals(ResultRecord.STAT_FAILED, DetectTaskManager.getInstance().runDetection(MODULE, 0, null).getStatus());
        assertEquals(1, mSaver.getResultOfTestItem(MODULE));
        assertTrue(mSaver.getFaultIds(MODULE).contains("847001031"));
    }

    @Test
    public void uninstalledAppIsReported() {
        // install is never called in this test, so the package manager does not know the package
        // at all.
        assertEquals(ResultRecord.STAT_FAILED, DetectTaskManager.getInstance().runDetection(MODULE, 0, null).getStatus());
        assertTrue(mSaver.getFaultIds(MODULE).contains("847001029"));
    }
}
