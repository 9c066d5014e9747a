package com.hihonor.detectrepair.detectionengine.detections.function;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 检测工具抽象类
 */
public abstract class AbstractDetection {
    private static final String TAG = "AbstractDetection";
    /**
     * module name
     */
    protected String mModule;
    /**
     * Context
     */
    protected Context mContext;
    /**
     * 检测标志
     */
    protected int mDetectFlag;

    private int mResult = 0;

    /**
     * 构造函数
     *
     * @param context    Context
     * @param detectFlag 检测标志
     */
    public AbstractDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * 开始检测项
     */
    public void startDetections() {
        // This finds only methods declared on the concrete subclass, not inherited ones. Their
        // order is unspecified, so annotated checks run in no fixed order.
        Method[] methods = this.getClass().getDeclaredMethods();
        for (Method method : methods) {
            Detect annotation = method.getAnnotation(Detect.class);
            if (annotation != null) {
                // This lets private @Detect methods be invoked too.
                method.setAccessible(true);
                try {
                    // Annotated methods are invoked with no arguments. Only a Boolean return is
                    // recorded, and any other return value is ignored.
                    Object isFault = method.invoke(this);
                    if (isFault instanceof Boolean) {
                        detect((Boolean) isFault, annotation);
                    }
                } catch (IllegalAccessException e) {
                    // A failing check is logged and skipped, and the loop continues with the
                    // remaining methods.
                    Log.e(TAG, "Illegal Access");
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "Invocation Target");
                }
            }
        }
        // The subclass hook runs after the annotated checks and before the result is reported, so
        // its detect calls can still raise mResult.
        startDetection();
        updateResult(mResult);
    }

    /**
     * 外部接口，用于实现一个检测项
     */
    public void startDetection() {

    }

    /**
     * 保存故障信息
     *
     * @param faultId  表示故障ID
     * @param adviceId 表示建议ID
     * @param level    表示严重等级
     */
    protected void saveFaultAndAdvice(String faultId, String adviceId, int level) {
        DetectResultSaverFactory
                .getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(mModule, faultId, adviceId, level);
    }

    /**
     * 添加故障描述项
     *
     * @param faultId 故障ID
     * @param extra   详细描述
     * @param level   故障级别
     */
    protected void addFaultDescExtra(String faultId, List<String> extra, int level) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                addFaultDescExtra(mModule, faultId, extra, level);
    }

    /**
     * 添加故障维修结果
     *
     * @param faultId  故障ID
     * @param repairId 维修ID
     * @param level    故障级别
     */
    protected void addFaultRepairResult(String faultId, String repairId, int level) {
        // The repair result is recorded with an empty string as its extra value.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                addFaultRepairResult(mModule, faultId, repairId, "", level);
    }

    /**
     * 故障检测结果
     *
     * @param result 是否存在故障
     */
    protected void updateResult(int result) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                updateResultOfTestItem(mModule, result);
    }

    /**
     * query fault
     *
     * @param isFault   has fault
     * @param annotation Detect annotation
     */
    protected void detect(boolean isFault, Detect annotation) {
        if (annotation != null) {
            detect(isFault, annotation.faultId(), annotation.adviceId(),
                    annotation.repairId(), annotation.level());
        }
    }

    /**
     * query fault
     *
     * @param isFault   has fault
     * @param faultId  fault id
     * @param adviceId advice id
     * @param repairId repair id
     * @param level    level
     */
    protected void detect(boolean isFault, String faultId, String adviceId,
                          String repairId, int level) {
        if (isFault) {
            saveFaultAndAdvice(faultId, adviceId, level);
            if (!TextUtils.isEmpty(repairId)) {
                addFaultRepairResult(faultId, repairId, level);
            }
            // Only level 1 faults mark the item as failed. mResult is never reset, so once it is 1
            // it stays 1 for this instance.
            if (level == 1) {
                mResult = 1;
            }
        }
    }
}
