/*
 * Checks the "calendar" item twice in one test: first on the bare Robolectric package manager,
 * then after installing a package that declares a provider for CalendarContract.AUTHORITY. setUp
 * resets the DetectTaskManager singleton and clears the flag-0 saver, so the first run starts with
 * no earlier fault ids. The saver is cleared again between runs, so the second result comes only
 * from the run with the provider present.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.provider.CalendarContract;

import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The calendar item: without calendar storage it fails with 847002001; with the storage present
 * it passes.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarDetectionTaskTest {
    private static final String MODULE = "calendar";

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Saver for detect flag 0, the same one that runDetection(MODULE, 0, ...) writes to.
     */
    private DetectResultSaver mSaver;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        mSaver = DetectResultSaverFactory.getDetectResultSaver(0);
        mSaver.clear();
    }

    @Test
    public void missingStorageFailsAndPresentStoragePasses() {
        // No installed package exposes the calendar authority yet, so the item saves 1 with fault
        // 847002001.
        DetectTaskManager.getInstance().runDetection(MODULE, 0, null);
        assertEquals(1, mSaver.getResultOfTestItem(MODULE));
        assertTrue(mSaver.getFaultIds(MODULE).contains("847002001"));

        // Clearing here stops the first run's result and 847002001 from showing up in the second
        // check.
        mSaver.clear();
        // The provider carries the calendar authority and an ApplicationInfo with the same package
        // name as the PackageInfo; installPackage registers both, so a lookup by authority can
        // find the provider.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = CalendarContract.AUTHORITY;
        provider.packageName = "com.android.providers.calendar";
        provider.name = "com.android.providers.calendar.CalendarProvider2";
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        PackageInfo storage = new PackageInfo();
        storage.packageName = provider.packageName;
        storage.applicationInfo = provider.applicationInfo;
        storage.providers = new ProviderInfo[] {provider};
        shadowOf(mContext.getPackageManager()).installPackage(storage);
        DetectTaskManager.getInstance().runDetection(MODULE, 0, null);
        // With the provider installed, the item saves 0.
        assertEquals(0, mSaver.getResultOfTestItem(MODULE));
    }
}
