/*
 * Serializable holder for the outcome of one detection: task name, status, test and failure
 * counts, an extra string, result items, fault tree results and chart data.
 * saveFaultTreeResultItems turns the root causes of the fault tree results into result items with
 * repair items attached. Equality and hash code depend only on the task name.
 */
package com.hihonor.diagnosis.pluginsdk;

import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.faulttreeengine.FaultTreeResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * DetectionResult.
 */
public class DetectionResult implements Serializable {
    /**
     * Initial capacity of the three lists, not a limit.
     */
    private static final int INIT_CAPACITY = 8;
    /**
     * 测试项名称
     */
    private String mTaskName = "";

    /**
     * 测试状态（normal/unnormal)
     */
    private String mStatus = "";

    /**
     * 测试次数
     */
    private int mTestTimes = 0;

    /**
     * 失败次数
     */
    private int mFailTimes = 0;

    /**
     * extra字符串, 报告详情自定义一些字符串信息
     */
    private String mExtraString = "";

    /**
     * 修复详情list
     */
    private List<ResultItem> mResultItems = new ArrayList<>(INIT_CAPACITY);

    /**
     * 故障树结果数据
     */
    private List<FaultTreeResult> mFaultTreeResults = new ArrayList<>(INIT_CAPACITY);

    /**
     * 是否显示故障树详情
     */
    private boolean mIsShowFaultTreeDetails;

    /**
     * 检测项结果
     */
    private List<IxmlNodeData> mDetectionCharts = new ArrayList<>(INIT_CAPACITY);

    /**
     * Getter
     *
     * @return mTaskName
     */
    public String getTaskName() {
        return mTaskName;
    }

    /**
     * Setter
     *
     * @param taskName taskName
     */
    public void setTaskName(String taskName) {
        mTaskName = taskName;
    }

    /**
     * Getter
     *
     * @return status
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * Setter
     *
     * @param status status
     */
    public void setStatus(String status) {
        mStatus = status;
    }

    /**
     * Getter
     *
     * @return mTestTimes
     */
    public int getTestTimes() {
        return mTestTimes;
    }

    /**
     * Setter
     *
     * @param testTimes testTimes
     */
    public void setTestTimes(int testTimes) {
        mTestTimes = testTimes;
    }

    /**
     * Getter
     *
     * @return failTimes
     */
    public int getFailTimes() {
        return mFailTimes;
    }

    /**
     * Setter
     *
     * @param failTimes failTimes
     */
    public void setFailTimes(int failTimes) {
        mFailTimes = failTimes;
    }

    /**
     * Getter
     *
     * @return extraInfos
     */
    public String getExtraString() {
        return mExtraString;
    }

    /**
     * Setter
     *
     * @param extraInfos extraInfos
     */
    public void setExtraString(String extraInfos) {
        mExtraString = extraInfos;
    }

    /**
     * Getter
     *
     * @return list
     */
    public List<ResultItem> getResultItems() {
        return mResultItems;
    }

    /**
     * Setter
     *
     * @param items items
     */
    public void setResultItems(List<ResultItem> items) {
        // The list is stored as given, and saveFaultTreeResultItems adds to it, so it must be
        // mutable.
        mResultItems = items;
    }

    /**
     * Getter
     *
     * @return list
     */
    public List<FaultTreeResult> getFaultTreeResults() {
        return mFaultTreeResults;
    }

    /**
     * Setter
     *
     * @param root root
     */
    public void setFaultTreeResults(List<FaultTreeResult> root) {
        // Stored by reference; saveFaultTreeResultItems reads this list.
        mFaultTreeResults = root;
    }

    /**
     * Setter
     *
     * @param isShowFaultTreeDetails isShowFaultTreeDetails
     */
    public void setIsShowFaultTreeDetails(boolean isShowFaultTreeDetails) {
        mIsShowFaultTreeDetails = isShowFaultTreeDetails;
    }

    /**
     * Getter
     *
     * @return mIsShowFaultTreeDetails
     */
    public boolean isShowFaultTreeDetails() {
        return mIsShowFaultTreeDetails;
    }

    /**
     * Getter
     *
     * @return mDetectionCharts
     */
    public List<IxmlNodeData> getDetectionCharts() {
        return mDetectionCharts;
    }

    /**
     * saveFaultTreeResultItems
     */
    public void saveFaultTreeResultItems() {
        List<FaultTreeResult> results = this.getFaultTreeResults();
        // Nothing is added when NullUtil reports the fault tree results as null.
        if (NullUtil.isNull(results)) {
            return;
        }
        for (FaultTreeResult faultTreeResult : results) {
            // Each root cause becomes one result item; the root-cause list is dereferenced
            // directly, so it must not be null.
            List<FaultTreeResult.RootCauseResult> rootCauseList = faultTreeResult.getRootCauseResultList();
            for (FaultTreeResult.RootCauseResult rootCauseResult : rootCauseList) {
                ResultItem resultItem = new ResultItem();
                // Items created here always get level 3.
                resultItem.setLevel(3);
                resultItem.setFaultDescriptionId(rootCauseResult.getFaultId());
                List<String> adviceIds = rootCauseResult.getSuggestionIds();
                if (!NullUtil.isNull(adviceIds)) {
                    // Only the first suggestion id is kept: ["s1", "s2"] gives s1.
                    resultItem.setRepairSuggestionId(adviceIds.get(0));
                }
                // Duplicate detection relies on ResultItem.equals.
                if (!this.getResultItems().contains(resultItem)) {
                    this.getResultItems().add(resultItem);
                }

                List<String> repairIds = rootCauseResult.getRepairIds();
                if (!NullUtil.isNull(repairIds)) {
                    for (String repairId : repairIds) {
                        RepairItem repairItem = new RepairItem();
                        repairItem.setRepairId(repairId);
                        // One RepairItem is created per repair id, in list order.
                        resultItem.getRepairItems().add(repairItem);
                    }
                }
            }
        }
    }

    /**
     * setDetectionCharts
     *
     * @param detectionCharts detectionCharts
     */
    public void setDetectionCharts(List<IxmlNodeData> detectionCharts) {
        mDetectionCharts = detectionCharts;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so an instance of a subclass never equals a base
        // instance.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (obj instanceof DetectionResult) {
            DetectionResult result = (DetectionResult) obj;
            // Two results with the same task name are equal even if every other field differs.
            return mTaskName.equals(result.mTaskName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the task name, matching equals.
        return Objects.hash(mTaskName);
    }
}
