/*
 * Inserts one event with id 901005001, timed now and with an empty extra, then parses the
 * "App-SystemUpdate" tree into its own FaultTreeInstance and runs UpdateDetection on it in mode 0.
 * The item's result must be 1, and the fault item with id 840002001 saved under "upgrade" must
 * carry advice id 540002001.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.rootupdate;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.ResultItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The system-update tree has event rules only: a logged update failure makes the item fail with
 * the tree's fault and advice ids.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDetectionTest {
    @Test
    public void loggedUpdateFailureGivesTreeFault() {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("event_id", 901005001);
        // The time is formatted in place, in the yyyy-MM-dd HH:mm:ss form, so the event happens at
        // the moment of the run.
        values.put("happen_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        values.put("extra", "{}");
        context.getContentResolver().insert(ObtainEvent.EVENT_INFO_FLOW_URI, values);
        // A new instance is handed to the detection through its constructor, so the tree parsed
        // here is the one the detection reads.
        FaultTreeInstance instance = new FaultTreeInstance(context);
        instance.parseFaultTreeConfig("App-SystemUpdate", FaultTreeInstance.FaultTreeType.DEFAULT);

        UpdateDetection detection = new UpdateDetection(context, 0, instance);
        detection.startDetection();

        assertEquals(1, detection.getResult());
        // get() throws NoSuchElementException if no item with that fault id was saved, which fails
        // the test.
        ResultItem item = DetectResultSaverFactory.getDetectResultSaver(0).getFaultItems("upgrade").stream()
                .filter(saved -> "840002001".equals(saved.getFaultItemId())).findFirst().get();
        assertEquals("540002001", item.getAdviceIdStr());
    }
}
