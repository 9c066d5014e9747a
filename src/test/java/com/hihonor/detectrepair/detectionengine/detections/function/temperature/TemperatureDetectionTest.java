/*
 * Checks the "temperature" item, run through the detection task manager, against a thermal history
 * database that the test writes itself. setUp nulls the static instances of the task manager,
 * ObtainThermalFromDataLog and ObtainTableToday by reflection and empties the flag-0 result saver,
 * so each test starts with no cached state. tearDown deletes the database and then any directories
 * left empty. One test writes rows at 41 and 47 degrees and expects a failed record, result 1 and
 * the 47 row in the extra text. The other writes nothing and expects a succeeded record with
 * result -1.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.ObtainTableToday;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.ObtainThermalFromDataLog;
import com.hihonor.detectrepair.commonlibrary.history.utils.ThermalUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The temperature check on the power manager's thermal history files (a thermal_trace database in
 * the history directory of this machine): a case temperature of 45 degrees or more fails; no
 * history gives "not detected" and the task still completes.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureDetectionTest {
    private static final String MODULE = "temperature";

    /**
     * The file sits in the directory that ThermalUtils.getHistoryDatabase() returns; that
     * directory may not exist until the failing test creates it.
     */
    private final File mHistoryFile = new File(ThermalUtils.getHistoryDatabase(), "thermal_trace_test.db");

    private DetectResultSaver mSaver;

    @Before
    public void setUp() {
        // Nulling these static instances makes each getter build a fresh object, so data read in
        // an earlier test can't carry over into this one.
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ObtainThermalFromDataLog.class, "sObtainChartData", null);
        ReflectionHelpers.setStaticField(ObtainTableToday.class, "sObtainTableToday", null);
        // Flag 0 matches the flag passed to runDetection, so the assertions read the saver that
        // the run writes; clear() drops the results of earlier tests.
        mSaver = DetectResultSaverFactory.getDetectResultSaver(0);
        mSaver.clear();
    }

    @After
    public void tearDown() {
        mHistoryFile.delete();
        // removes the directories the test made, as far as they are empty
        File dir = mHistoryFile.getParentFile();
        // delete() succeeds only on an empty directory, so the walk upward stops at the first
        // parent that still holds other entries.
        while (dir != null && dir.delete()) {
            dir = dir.getParentFile();
        }
    }

    @Test
    public void overheatInHistoryFails() {
        // The history directory may be missing, and the database can only be created inside an
        // existing directory.
        mHistoryFile.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mHistoryFile, null);
        db.execSQL("create table high_thermal_info_tab (time text, temp integer, scene text)");
        // The 41-degree row stays under the 45-degree limit and the 47-degree row exceeds it, so
        // only the later row should fail the item and appear in the extra text as "47 game".
        db.execSQL("insert into high_thermal_info_tab values (?, 41, 'video')", new Object[] {DateUtil.getDaysAgo(2)});
        db.execSQL("insert into high_thermal_info_tab values (?, 47, 'game')", new Object[] {DateUtil.getDaysAgo(1)});
        db.close();

        ResultRecord record = DetectTaskManager.getInstance().runDetection(MODULE, 0, null);

        assertEquals(ResultRecord.STAT_FAILED, record.getStatus());
        assertEquals(1, mSaver.getResultOfTestItem(MODULE));
        assertTrue(mSaver.getExtraStr(MODULE).contains("47 game"));
    }

    @Test
    public void missingHistoryIsNotDetected() {
        ResultRecord record = DetectTaskManager.getInstance().runDetection(MODULE, 0, null);

        assertEquals(ResultRecord.STAT_SUCCEED, record.getStatus());
        // With no history the saver holds -1 for the item, even though the record reports success.
        assertEquals(-1, mSaver.getResultOfTestItem(MODULE));
    }
}
