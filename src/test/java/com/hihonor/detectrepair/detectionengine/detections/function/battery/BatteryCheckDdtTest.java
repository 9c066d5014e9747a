/*
 * Seeds the event content provider with three daily battery-capacity records and checks the 0 or 1
 * result that BatteryCheckDdt derives from them. Before each test, setUp nulls the static
 * sHandleBatteryEventRecord field, so the reader starts afresh instead of reusing one built by an
 * earlier test.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.battery;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.history.database.hiview.HiViewUtil;
import com.hihonor.detectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.detectrepair.commonlibrary.history.database.hiview.record.battery.HandleBatteryEventRecord;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The battery capacity history read from the event history: most records below 80 % of the
 * design capacity fail the history check, records above pass it.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryCheckDdtTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(HandleBatteryEventRecord.class, "sHandleBatteryEventRecord", null);
    }

    @Test
    public void historyBelowThresholdFails() {
        addCapacityRecords(3000);
        // CAPFCC 3000 against BATCAP 4000 is 75 %, below the 80 % line, and gives result 1.
        assertEquals(1, BatteryCheckDdt.getResultFromHistoryData(mContext));
    }

    @Test
    public void historyAboveThresholdPasses() {
        addCapacityRecords(3900);
        // 3900 of 4000 is 97.5 %, which gives result 0.
        assertEquals(0, BatteryCheckDdt.getResultFromHistoryData(mContext));
    }

    private void addCapacityRecords(int fullCharge) {
        // Records are written three, two and one day ago in that order, with CHCYC 97, 98 and 99,
        // so the cycle count grows as the records get newer; CHINT repeats the happen_time.
        for (int day = 3; day >= 1; day--) {
            String time = DateUtil.getDaysAgo(day);
            ContentValues values = new ContentValues();
            values.put("event_id", HiViewUtil.EVENT_ID_BATTERY_CAPACITY);
            values.put("happen_time", time);
            values.put("extra", "{\"BATCAP\":4000,\"CAPFCC\":" + fullCharge + ",\"CHCYC\":" + (100 - day)
                    + ",\"CHINT\":\"" + time + "\"}");
            mContext.getContentResolver().insert(ObtainEvent.EVENT_INFO_FLOW_URI, values);
        }
    }
}
