/*
 * Runs "RootStatus" once and checks the returned status, the saved result 0, the saver's root
 * state "false" and the fault tree detail for tree id "SEC_T01". Unlike the other task tests here,
 * it neither resets the DetectTaskManager singleton nor clears the saver first.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.FaultTreeItem;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The root-status item, run by the engine, evaluates the shipped "Security" tree; on a device that reports no root it
 * passes and records the tree as false.
 */
@RunWith(RobolectricTestRunner.class)
public class RootDetectionTaskTest {
    @Test
    public void rootStatusRunsSecurityTree() {
        ResultRecord record = DetectTaskManager.getInstance().runDetection("RootStatus", 0, null);

        assertEquals(ResultRecord.STAT_SUCCEED, record.getStatus());
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(0);
        assertEquals(0, saver.getResultOfTestItem("RootStatus"));
        // The root state is read as the string "false", not a boolean.
        assertEquals("false", saver.getRootState());
        // Takes the first detail saved for "RootStatus" whose tree item has id "SEC_T01"; if none
        // was recorded, get() throws NoSuchElementException and the test fails.
        FaultTreeItem tree = saver.getFaultTreeDetails().get("RootStatus").getFaultTreeDetailsList().stream()
                .map(details -> details.getFaultTreeItem())
                .filter(item -> "SEC_T01".equals(item.getTreeId())).findFirst().get();
        assertEquals("false", tree.getResult());
    }
}
