/*
 * Checks, under Robolectric, how RepairTaskManager runs a list of repair ids. Each repair that
 * finishes reaches the test's handler as REPAIR_COMPLETE with its RemoteRepairData, and the end of
 * the list arrives as REPAIR_FINISHED. Tests set global settings beforehand and read them
 * afterwards to see whether a repair changed them. tearDown sets sys.super_power_save back to
 * false so one test's power-save state does not reach the next.
 */
package com.hihonor.remoterepair.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.parsetask.RepairDiagnosisData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RepairTaskManagerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ShadowSystemProperties.override("sys.super_power_save", "false");
    }

    @Test
    public void settingRepairRunsAndUnknownItemIsSkipped() throws Exception {
        // Data is set off first, so a successful repair shows as the value turning to 1.
        Settings.Global.putInt(mContext.getContentResolver(), "mobile_data", 0);
        List<RemoteRepairData> done = repair("REPAIR_SETTING_DATACON_SWITCH_ON", "REPAIR_NOT_CONFIGURED");
        // Two ids go in but only one completes; the unknown id sends no REPAIR_COMPLETE.
        assertEquals(1, done.size());
        assertEquals("succ", new JSONObject(done.get(0).getRepairResultStr()).getString("result"));
        assertEquals(1, Settings.Global.getInt(mContext.getContentResolver(), "mobile_data"));
    }

    @Test
    public void superPowerSaveMakesRepairUnsupported() throws Exception {
        ShadowSystemProperties.override("sys.super_power_save", "true");
        Settings.Global.putInt(mContext.getContentResolver(), "mobile_data", 0);
        List<RemoteRepairData> done = repair("REPAIR_SETTING_DATACON_SWITCH_ON_SINGLE");
        JSONObject result = new JSONObject(done.get(0).getRepairResultStr());
        assertEquals("unsupport", result.getString("result"));
        assertEquals("103201000", result.getString("code"));
        // Power save stops the repair before it acts, so mobile data stays off.
        assertEquals(0, Settings.Global.getInt(mContext.getContentResolver(), "mobile_data"));
    }

    @Test
    public void repairsThatSelfDetectionsAttachAreNotSkipped() throws Exception {
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.ZEN_MODE, 1);
        List<RemoteRepairData> done = repair("REPAIR_SETTING_NOT_DISTURB", "REPAIR_SETTINGS_ACTIVE_SIMCARD_ON");
        // The test reads completions in the order of the ids, so index 1 below is the SIM card
        // repair.
        assertEquals(2, done.size());
        // The do-not-disturb repair turns ZEN_MODE from 1 back to 0.
        assertEquals(0, Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.ZEN_MODE));
        // The SIM card settings page it opens is not on this host.
        assertEquals("unsupport", new JSONObject(done.get(1).getRepairResultStr()).getString("result"));
    }

    private List<RemoteRepairData> repair(String... repairIds) throws InterruptedException {
        List<RepairDiagnosisData> items = new ArrayList<>();
        for (String repairId : repairIds) {
            items.add(new RepairDiagnosisData(repairId));
        }
        List<RemoteRepairData> done = new ArrayList<>();
        // A one-element array lets the handler's lambda set the flag.
        boolean[] finished = {false};
        // The handler is bound to the main looper, so messages reach the lists only when the test
        // idles that looper.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == RepairTaskManager.REPAIR_COMPLETE) {
                done.add((RemoteRepairData) msg.obj);
            } else if (msg.what == RepairTaskManager.REPAIR_FINISHED) {
                finished[0] = true;
            }
            return true;
        });
        RepairTaskManager.getInstance().startDiagnosisRepair(items, "T-1", 0, handler);
        // Up to 100 rounds, about five seconds. Sleeping lets time pass for any work the manager
        // does off the main looper, and idling delivers what it has posted.
        for (int i = 0; i < 100 && !finished[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(finished[0]);
        return done;
    }
}
