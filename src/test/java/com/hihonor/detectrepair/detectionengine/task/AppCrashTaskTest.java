/*
 * Runs the "AppCrash" item through the task manager after inserting crash events at
 * ObtainEvent.EVENT_INFO_FLOW_URI. setUp nulls the manager's static instance and clears the flag-0
 * saver, so each test sees only its own result. One logged crash gives success and result 0. Three
 * crashes of the same package give failure, result 1 and fault 847001042.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app-crash item reads the crash history of the event provider: an app that crashed three
 * times in the last week fails the item with 847001042 and its name; a quiet history passes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCrashTaskTest {
    private static final String MODULE = "AppCrash";

    private final Context mContext = RuntimeEnvironment.getApplication();

    private DetectResultSaver mSaver;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        mSaver = DetectResultSaverFactory.getDetectResultSaver(0);
        mSaver.clear();
    }

    /**
     * Log an app crash event now.
     *
     * @param context context
     * @param pkg the crashed app
     */
    static void logCrash(Context context, String pkg) {
        // Each event gets id 901001001, the current time and a JSON extra naming the package under
        // PNAME, e.g. {"PNAME":"com.example.game"}.
        ContentValues values = new ContentValues();
        values.put("event_id", 901001001);
        // Locale.US keeps the digits and separators fixed whatever the default locale is.
        values.put("happen_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        // pkg is concatenated into the JSON without escaping, so callers pass plain package names.
        values.put("extra", "{\"PNAME\":\"" + pkg + "\"}");
        context.getContentResolver().insert(ObtainEvent.EVENT_INFO_FLOW_URI, values);
    }

    @Test
    public void quietHistoryPasses() {
        // A single crash stays under the count of three that fails the item.
        logCrash(mContext, "com.example.game");
        assertEquals(ResultRecord.STAT_SUCCEED, DetectTaskManager.getInstance().runDetection(MODULE, 0, null).getStatus());
        assertEquals(0, mSaver.getResultOfTestItem(MODULE));
    }

    @Test
    public void repeatedCrashesFail() {
        // Three crashes of one package, all stamped now, fall inside the last week.
        for (int i = 0; i < 3; i++) {
            logCrash(mContext, "com.example.game");
        }
        assertEquals(ResultRecord.STAT_FAILED, DetectTaskManager.getInstance().runDetection(MODULE, 0, null).getStatus());
        assertEquals(1, mSaver.getResultOfTestItem(MODULE));
        assertTrue(mSaver.getFaultIds(MODULE).contains("847001042"));
    }
}
