/*
 * Inserts two events with id 940010001, runs the "Security_chip_test" item in mode 0 through a
 * fresh DetectTaskManager, and checks the returned record together with the saved result, fault id
 * and extra string. setUp nulls the manager's static sInstance so the run uses a new manager, and
 * saver.clear() removes earlier mode-0 results before the run.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.securitychip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * A security-chip fault reported after a normal chip initialisation fails the check.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityChipDetectionTest {
    private static final String MODULE = "Security_chip_test";

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
    }

    @Test
    public void faultAfterInitFails() {
        // The CATEGORY 0 event is two days old and the CATEGORY 6 event with ERRCODE 1001 is one
        // day old, so the category-6 event is the later of the two.
        addWeaverEvent(2, "{\"CATEGORY\":0,\"ERRCODE\":-352321536}");
        addWeaverEvent(1, "{\"CATEGORY\":6,\"ERRCODE\":1001}");
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(0);
        saver.clear();

        ResultRecord record = DetectTaskManager.getInstance().runDetection(MODULE, 0, null);

        assertEquals(ResultRecord.STAT_FAILED, record.getStatus());
        // The saver keeps result 1 for the item, alongside STAT_FAILED on the returned record.
        assertEquals(1, saver.getResultOfTestItem(MODULE));
        assertTrue(saver.getFaultIds(MODULE).contains("845007001"));
        // The saved extra string is the ERRCODE of the later event, 1001.
        assertEquals("1001", saver.getExtraStr(MODULE));
    }

    private void addWeaverEvent(int daysAgo, String extra) {
        ContentValues values = new ContentValues();
        values.put("event_id", 940010001);
        values.put("happen_time", DateUtil.getDaysAgo(daysAgo));
        values.put("extra", extra);
        mContext.getContentResolver().insert(ObtainEvent.EVENT_INFO_FLOW_URI, values);
    }
}
