/*
 * Inserts app crash and no-response events into the event provider, parses the "Performance" fault
 * tree, and runs the "system_performance" item in remote mode. It then reads the fault ids the
 * saver kept under "performance". Before each test, setUp nulls DetectTaskManager's static
 * sInstance, so the run gets a new manager instead of one built by an earlier test.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.jank;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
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

import java.util.List;

/**
 * The performance check counts the crash and no-response events of third-party apps of the last
 * week: three crashes of one app raise the crash fault, two no-responses stay below the "Performance"
 * tree's limit.
 */
@RunWith(RobolectricTestRunner.class)
public class JankDetectionTest {
    /**
     * Event ids given to addEvent; the expectations depend only on how many events of each id are
     * inserted.
     */
    private static final int EVENT_APP_CRASH = 901001001;
    private static final int EVENT_APP_NO_RESPONSE = 901001002;
    // the fault tree is looked at in remote and field runs only
    private static final int REMOTE_RUN = 1;

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
    }

    @Test
    public void repeatedCrashesRaiseCrashFault() {
        // Crashes one, two and three days ago all fall inside the last week counted by the check.
        for (int day = 1; day <= 3; day++) {
            addEvent(EVENT_APP_CRASH, day);
        }
        addEvent(EVENT_APP_NO_RESPONSE, 1);
        addEvent(EVENT_APP_NO_RESPONSE, 2);
        // The tree is parsed into the getInstance() instance before the run, so the run can use
        // it.
        FaultTreeInstance.getInstance(mContext).parseFaultTreeConfig("Performance",
                FaultTreeInstance.FaultTreeType.DEFAULT);
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(REMOTE_RUN);
        // clear() drops results saved earlier in remote mode, so the ids checked below come from
        // this run only.
        saver.clear();

        DetectTaskManager.getInstance().runDetection("system_performance", REMOTE_RUN, null);

        List<String> faultIds = saver.getFaultIds("performance");
        // With three crash events 847001042 is expected, and with two no-response events 847001043
        // must be absent.
        assertTrue(faultIds.contains("847001042"));
        assertFalse(faultIds.contains("847001043"));
    }

    private void addEvent(int eventId, int daysAgo) {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("happen_time", DateUtil.getDaysAgo(daysAgo));
        // Every event names the same third-party package, so the three crashes count against one
        // app.
        values.put("extra", "{\"APPTYPE\":\"ThirdApp\",\"PNAME\":\"com.example.game\"}");
        mContext.getContentResolver().insert(ObtainEvent.EVENT_INFO_FLOW_URI, values);
    }
}
