/*
 * Builds a throwaway SQLite table at a fixed path shaped like the helper database and fills it
 * with SIM physical-exception rows. It then runs the "SimAbrasion" item through the task manager
 * and reads the fault ids saved under the task's module. setUp resets the manager singleton,
 * clears saver 0, registers one active subscription in slot 0 and recreates the table before each
 * test; tearDown closes and deletes the file. The two tests differ only in how many rows carry
 * error code 86, ten versus three, so the boundary the task applies lies somewhere between those
 * counts.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.SubscriptionManager;

import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of the CHR repair helper database turn into faults: ten "card lost" errors of the SIM in
 * slot 0 make the SIM-abrasion item report a worn card (804001003); a SIM without such errors
 * gets no advice.
 */
@RunWith(RobolectricTestRunner.class)
public class SimAbrasionDetectionTaskTest {
    /**
     * Module key the saver files this task's fault ids under; it differs from the item name
     * "SimAbrasion" that runDetection is given.
     */
    private static final String MODULE = "SimAbrasionDetectionTask";

    private static final File HELPER_DB = new File("/log/chr/HnRepairHelper.db");

    /**
     * Subscription id registered in setUp and written into Reserve2 of every row, so the rows and
     * the active SIM agree.
     */
    private static final int SUB_ID = 1;

    private final Context mContext = RuntimeEnvironment.getApplication();

    private DetectResultSaver mSaver;

    private SQLiteDatabase mDb;

    @Before
    public void setUp() {
        // Nulling the static singleton makes the next getInstance start without a cached manager,
        // so no state from an earlier test carries into this one.
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        mSaver = DetectResultSaverFactory.getDetectResultSaver(0);
        mSaver.clear();
        shadowOf(mContext.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(SUB_ID).setSimSlotIndex(0).buildSubscriptionInfo());
        // The parent directory has to exist before the database file can be created there.
        HELPER_DB.getParentFile().mkdirs();
        // Deleting first drops any rows an earlier, aborted run may have left, so each test counts
        // only its own rows.
        HELPER_DB.delete();
        mDb = SQLiteDatabase.openOrCreateDatabase(HELPER_DB, null);
        mDb.execSQL("create table CHRError (id integer primary key, TimeStamp text, EVENTTYPE text, "
                + "ErrorCode integer, SIM_Index integer, Reserve2 integer, MCC text, MNC text)");
    }

    @After
    public void tearDown() {
        mDb.close();
        HELPER_DB.delete();
    }

    private void addSimErrors(int errorCode, int count) {
        // All rows share one timestamp taken now; Locale.ROOT keeps the yyyyMMddHHmmss digits
        // independent of the default locale.
        String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
        for (int i = 0; i < count; i++) {
            ContentValues values = new ContentValues();
            values.put("TimeStamp", now);
            values.put("EVENTTYPE", "SIM_EXCEPTION_PHYSIC");
            values.put("ErrorCode", errorCode);
            // SIM_Index 0 matches the slot index of the subscription registered in setUp; MCC and
            // MNC are left null.
            values.put("SIM_Index", 0);
            values.put("Reserve2", SUB_ID);
            mDb.insert("CHRError", null, values);
        }
    }

    @Test
    public void repeatedCardLossIsAbrasion() {
        addSimErrors(86, 10);

        DetectTaskManager.getInstance().runDetection("SimAbrasion", 0, null);

        assertTrue(mSaver.getFaultIds(MODULE).contains("804001003"));
    }

    @Test
    public void fewCardLossesAreNotAbrasion() {
        addSimErrors(86, 3);

        DetectTaskManager.getInstance().runDetection("SimAbrasion", 0, null);

        assertFalse(mSaver.getFaultIds(MODULE).contains("804001003"));
    }
}
