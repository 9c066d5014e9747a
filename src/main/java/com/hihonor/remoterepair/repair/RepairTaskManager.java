/*
 * Runs a batch of repairs on a pool thread and reports progress through an optional Handler.
 * startDiagnosisRepair clears the cancel flag. Then, on the pool thread, it parses the diagnosis
 * entries, prepares input-method state over the whole list, and repairs the items one by one in
 * list order. The singleton has a single cancel flag, shared by every run.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.os.Handler;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.utils.ThreadPoolManager;
import com.hihonor.remoterepair.parsetask.ParseRepairTask;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.parsetask.RepairDiagnosisData;
import com.hihonor.remoterepair.repairutil.InputMethodUtil;

import java.util.List;

/**
 * 修复任务管理：解析修复项并逐项执行，每项完成发送 REPAIR_COMPLETE(obj 为 RemoteRepairData)，
 * 全部完成发送 REPAIR_FINISHED
 */
public class RepairTaskManager {
    /**
     * message what of a completed repair item
     */
    public static final int REPAIR_COMPLETE = 17;

    /**
     * message what of the finished repair task
     */
    public static final int REPAIR_FINISHED = 34;

    private static final String TAG = "RepairTaskManager";

    private static RepairTaskManager sInstance;

    /**
     * Volatile because cancelTask writes it from the caller's thread while the pool thread reads
     * it before each item.
     */
    private volatile boolean mIsCancelled;

    private RepairTaskManager() {
    }

    /**
     * 获取单例
     *
     * @return instance
     */
    public static synchronized RepairTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new RepairTaskManager();
        }
        return sInstance;
    }

    /**
     * 取消修复：尚未执行的修复项不再执行
     */
    public void cancelTask() {
        mIsCancelled = true;
    }

    /**
     * 开始修复
     *
     * @param diagnosisDataList 修复项
     * @param transId 事务ID
     * @param mode 0 自检发起，1 远程任务发起
     * @param handler 接收修复进度
     */
    public void startDiagnosisRepair(List<RepairDiagnosisData> diagnosisDataList, String transId, int mode,
        Handler handler) {
        Log.i(TAG, "start repair, transId " + transId + ", mode " + mode);
        // The flag is cleared on the calling thread before the job is queued, so a cancelTask
        // issued earlier does not stop this run.
        mIsCancelled = false;
        ThreadPoolManager.getInstance().execute(() -> {
            Context context = BaseApplication.getAppContext();
            List<RemoteRepairData> repairDataList = ParseRepairTask.getInstances().parseRepairTask(diagnosisDataList);
            // Both input-method steps see the full parsed list before the first repair runs.
            InputMethodUtil.initInputMethodFlag(repairDataList);
            InputMethodUtil.initInputMethodRepairData(context, repairDataList);
            for (RemoteRepairData repairData : repairDataList) {
                // Cancellation is checked only between items; an item already being repaired runs
                // to completion and is still reported.
                if (mIsCancelled) {
                    Log.i(TAG, "repair cancelled");
                    break;
                }
                repairData.setRepairResultStr(new SettingRepairTask(context, repairData).repair());
                Log.i(TAG, repairData.getRepairId() + " repaired: " + repairData.getRepairResultStr());
                if (handler != null) {
                    handler.obtainMessage(REPAIR_COMPLETE, repairData).sendToTarget();
                }
            }
            // Sent after the loop whether it ran out or was cancelled, and also for an empty list.
            if (handler != null) {
                handler.sendEmptyMessage(REPAIR_FINISHED);
            }
        });
    }
}
