/*
 * Base class for detections driven by a fault tree. startDetection registers the subclass's rule
 * validator with the tree instance, asks it for the results of one tree, and records that tree's
 * details with the result saver. It then turns each reported abnormal result into a ResultItem.
 * mResult ends as -1 when detection cannot run, 1 when abnormal items were found and 0 otherwise,
 * and subclasses persist mResult and mFoundAbnormalList in saveResult.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.rootupdate;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.detectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.detectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class FaultTreeDetection {
    private static final String EMPTY_STRING = "";

    private static final int INIT_ARRAY_CAPACITY = 10;

    private static final String TAG = "FaultTreeDetection";

    /**
     * Selects which saver the factory returns; it is fixed per instance, so every save goes to the
     * same saver.
     */
    protected final int mDetectFlag;

    protected Context mContext;

    /**
     * -1 means not run, 0 means passed and 1 means abnormal items were found; read through
     * getResult after startDetection.
     */
    protected int mResult;

    protected InterfaceRuleValidator mInterfaceRuleValidator;

    /**
     * Filled by saveFtaResult and read by subclass saveResult; cleared at the start of each run
     * that gets past the database check.
     */
    protected List<ResultItem> mFoundAbnormalList = new ArrayList<>(INIT_ARRAY_CAPACITY);

    protected String mModule;

    private String mTreeTag;

    private String mInputKey;

    private FaultTreeInstance mFaultTreeInstance;

    private List<DetectionNormalResult> mFtaResultList = new ArrayList<>(INIT_ARRAY_CAPACITY);

    private IncludeTreeInfoResult mIncludeTreeInfoResult;

    /**
     * 故障树基类构造方法
     *
     * @param context 上下文实例
     * @param detectFlag 检测类型
     * @param treeTag 树号索引
     * @param inputKey 输入输出存储项
     * @param faultTreeInstance faultTreeInstance
     */
    public FaultTreeDetection(Context context, int detectFlag, String treeTag,
                              String inputKey, FaultTreeInstance faultTreeInstance) {
        mDetectFlag = detectFlag;
        mContext = context;
        mTreeTag = treeTag;
        mInputKey = inputKey;
        mFaultTreeInstance = faultTreeInstance;
    }

    /**
     * get DB data
     *
     * @return true if the check event db is normal, false otherwise
     */
    public boolean isHasDbData() {
        return ObtainEvent.isCheckEventDb(mContext);
    }

    /**
     * 检测入口
     */
    public void startDetection() {
        if (mFaultTreeInstance != null) {
            // The subclass must build mInterfaceRuleValidator before it is handed to the tree
            // instance, because the tree query below may call it.
            setInterfaceRuleValidator();
            mFaultTreeInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
            // The result must be non-null here, since getFaultTrees is called on it at once.
            mIncludeTreeInfoResult = mFaultTreeInstance.getNormalDetectionResult(mTreeTag);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultTreeDetails(mInputKey, mIncludeTreeInfoResult.getFaultTrees());
            // Without database data the fault-tree results are not read and the run is marked -1,
            // although the tree details have already been saved.
            if (isHasDbData()) {
                Log.d(TAG, "Enter into Imonitor");
                initFtaMap();
                startFtaCheck();
            } else {
                mResult = -1;
            }
            // Detaches this detection's validator so that later queries on the instance do not run
            // its rules.
            mFaultTreeInstance.setInterfaceRuleValidator(null);
        } else {
            mResult = -1;
        }
        // Runs on every path, including both -1 cases, so subclass saveResult must cope with an
        // unrun detection.
        saveResult();
    }

    /**
     * 根结果构建
     */
    protected abstract void saveResult();

    /**
     * 设置接口规则校验器
     */
    protected abstract void setInterfaceRuleValidator();

    /**
     * 获取执行结果
     *
     * @return int
     */
    public int getResult() {
        return mResult;
    }

    private void initFtaMap() {
        mFoundAbnormalList.clear();
        mFtaResultList.clear();
    }

    /**
     * 获取故障树检测结果，并将异常项填入错误列表
     */
    private void startFtaCheck() {
        mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
        saveFtaResult();
    }

    /**
     * 将故障树检测结果保存到基类保存的成员变量列表，便于打包保存或者UI显示
     */
    private void saveFtaResult() {
        mFoundAbnormalList.clear();
        // A null or empty result list returns early, leaving mFoundAbnormalList empty and mResult
        // at its earlier value.
        if (NullUtil.isNull(mFtaResultList)) {
            Log.d(TAG, "result list is empty.");
            return;
        }
        Log.d(TAG, "suggestlist NO: " + mFtaResultList.size());
        for (DetectionNormalResult bean : mFtaResultList) {
            String defaultId = bean.getDefaultId();
            List<String> suggestIds = bean.getSuggestionIds();
            List<String> repairIds = bean.getRepairIds();

            ResultItem resultItem = new ResultItem(defaultId);
            resultItem.setLevel(1);
            // Only the first suggestion id becomes the advice, or an empty string when there is
            // none; every repair id is added with an empty description.
            resultItem.setAdviceId(!NullUtil.isNull(suggestIds) ? suggestIds.get(0) : EMPTY_STRING);
            if (!NullUtil.isNull(repairIds)) {
                for (String advideId : repairIds) {
                    resultItem.addRepairAdvice(advideId, "");
                }
            }
            mFoundAbnormalList.add(resultItem);
            mResult = 1;
        }

        if (NullUtil.isNull(mFoundAbnormalList)) {
            // 没错误，0检测通过
            mResult = 0;
        }
    }
}
