package com.hihonor.detectrepair.commonlibrary.saveresult;

import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.RepairItem;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.ResultItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The result saver of self detection (run kind 0). It gives the faults saved so far as
 * self-detection results.
 */
public class SelfResultSaver extends DetectResultSaver {
    private static final int SELF_DETECTION = 0;

    /**
     * Constructor
     */
    public SelfResultSaver() {
        super(SELF_DETECTION);
    }

    /**
     * get every fault saved so far, module by module, as self-detection results with no handle
     * information yet; a fault saved under several modules is given once
     *
     * @return the results
     */
    public synchronized List<SelfDetectResult> getSelfDetectionResult() {
        List<SelfDetectResult> results = new ArrayList<>();
        Set<String> faultIds = new HashSet<>();
        for (String module : getFaultModules()) {
            for (ResultItem item : getFaultItems(module)) {
                if (!faultIds.add(item.getFaultItemId())) {
                    continue;
                }
                SelfDetectResult result = new SelfDetectResult(null, null, null, item.getFaultItemId());
                List<String> repairIds = new ArrayList<>();
                for (RepairItem repair : item.getRepairItems()) {
                    repairIds.add(repair.getRepairId());
                }
                List<String> adviceExtra = item.getAdviceExtras().get(item.getAdviceIdStr());
                result.setSelfDetectResultData(item.getAdviceIdStr(), repairIds, item.getFaultExtraParas(),
                        adviceExtra == null ? new ArrayList<>() : adviceExtra);
                results.add(result);
            }
        }
        return results;
    }
}
