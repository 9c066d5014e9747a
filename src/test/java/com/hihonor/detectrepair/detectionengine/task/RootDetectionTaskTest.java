package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.FaultTreeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The root-status item evaluates the shipped "Security" tree; on a device that reports no root it
 * passes and records the tree as false.
 */
@RunWith(RobolectricTestRunner.class)
public class RootDetectionTaskTest {
    @Test
    public void rootStatusRunsSecurityTree() {
        Context context = RuntimeEnvironment.getApplication();
        FaultTreeInstance.getInstance(context).parseFaultTreeConfig("Security",
                FaultTreeInstance.FaultTreeType.DEFAULT);

        ResultRecord record = new RootDetectionTask(context, "RootStatus", 0).performDetection();

        assertEquals(ResultRecord.STAT_SUCCEED, record.getStatus());
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(0);
        assertEquals(0, saver.getResultOfTestItem("RootStatus"));
        assertEquals("false", saver.getRootState());
        FaultTreeItem tree = saver.getFaultTreeDetails().get("RootStatus").getFaultTreeDetailsList().stream()
                .map(details -> details.getFaultTreeItem())
                .filter(item -> "SEC_T01".equals(item.getTreeId())).findFirst().get();
        assertEquals("false", tree.getResult());
    }
}
