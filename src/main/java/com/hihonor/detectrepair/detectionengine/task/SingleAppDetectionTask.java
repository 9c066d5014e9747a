/*
 * Checks one app whose name and package were stored in the "SingleAppInfo" preferences, and folds
 * four checks on it into one result for the module. asyncPerformDetection stops early if a
 * preference value is missing or the package is not installed. Otherwise it builds the permission,
 * basic info, known fault and crash detections and runs them. It then blocks on a TaskListener
 * until the crash check signals completion or 60 seconds pass. saveFinalResult merges the results,
 * saves them under mModule and reports success only for 0.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.appcrash.AppCrashDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.appcrash.PermissionCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.thirdparty.AppBasicInfoDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.thirdparty.KnownFaultDetection;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;

import java.util.ArrayList;
import java.util.List;

public class SingleAppDetectionTask extends AsyncDetectionTask {
    private static final int INITIAL_SIZE = 2;

    private static final String TAG = "SingleAppDetectionTask";

    /**
     * The fault id and its matching advice id are recorded by saveAppUninstalledFault when the
     * package cannot be found.
     */
    private static final String FAULT_ID_APP_UNINSTALLED = "847001029";

    private static final String ADVICE_ID_APP_UNINSTALLED = "547001029";

    private int mFinalResult;

    private String mSingleAppName;

    private String mSingleAppPackage;

    /**
     * Set at the start of asyncPerformDetection and passed to each detection by initialDetections,
     * so it must be set before they are built.
     */
    private String mModule;

    private PermissionCheck mPermissionCheck;

    private AppBasicInfoDetection mBasicInfoDetection;

    private KnownFaultDetection mKnownFaultDetection;

    private AppCrashDetection mAppCrashDetection;

    public SingleAppDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        mModule = "SingleAppDetection";
        mSingleAppName = Utils.getPreferenceStringValue(mContext, "SingleAppInfo", "singleAppName");
        mSingleAppPackage = Utils
            .getPreferenceStringValue(mContext, "SingleAppInfo", "singleAppPackage");

        // If either value fails NullUtil.isNull, the item is saved as -1 and the task completes as
        // failed before any detection is built.
        if (NullUtil.isNull(mSingleAppPackage) || NullUtil.isNull(mSingleAppName)) {
            // internal error
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(mModule, -1);
            onTestComplete(false);
            return;
        }

        // An uninstalled package gets its fault and advice recorded and the item saved as 0, yet
        // the task still completes as failed.
        if (!isAppInstalled(mContext, mSingleAppPackage)) {
            // app uninstalled
            saveAppUninstalledFault();
            onTestComplete(false);
            return;
        }

        // The detections are built only once both preference values exist and the package is
        // installed, because each one receives the package.
        initialDetections();
        // run basic detections
        mPermissionCheck.startPermissionDetection(mModule);
        mBasicInfoDetection.startDetection();
        mKnownFaultDetection.startDetection();

        // The listener is handed to the crash detection before it starts. onTestBegin(null) then
        // blocks this thread until the listener's onTestComplete sets mIsDone or 60000 ms pass.
        TaskListener taskListener = new TaskListener();
        mAppCrashDetection.initAppCrash(taskListener);
        mAppCrashDetection.startAppCrashDetection();
        taskListener.onTestBegin(null);
        // This runs only after the wait ends, either on the listener's signal or on the timeout.
        saveFinalResult();
        mPermissionCheck.resetResources();
    }

    private void saveAppUninstalledFault() {
        // The app name is the only description parameter stored with the fault.
        List<String> faultPara = new ArrayList<>(INITIAL_SIZE);
        faultPara.add(mSingleAppName);

        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .addFaultDescExtra(mModule, FAULT_ID_APP_UNINSTALLED, faultPara, 3);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .addFaultAdvice(mModule, FAULT_ID_APP_UNINSTALLED, ADVICE_ID_APP_UNINSTALLED, 3);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .updateResultOfTestItem(mModule, 0);
    }

    /**
     * All four detections get the package, and the crash and permission detections also get
     * mFaultTreeInstance from the base class.
     */
    private void initialDetections() {
        mBasicInfoDetection = new AppBasicInfoDetection(mContext, mDetectFlag, mModule,
            mSingleAppPackage, mSingleAppName);
        mKnownFaultDetection = new KnownFaultDetection(mContext, mDetectFlag, mModule,
            mSingleAppPackage);
        mAppCrashDetection = new AppCrashDetection(mContext, mDetectFlag, mFaultTreeInstance,
            mModule, mSingleAppPackage);
        mPermissionCheck = new PermissionCheck(mContext, mDetectFlag, mFaultTreeInstance,
            mSingleAppPackage);
    }

    /**
     * Any 1 wins, including one from the permission check: for example, [0, -1, 0] with a
     * permission result of 1 gives 1. Otherwise [-1, -1, -1] gives -1 and a mix such as [0, -1, 0]
     * gives 0. The permission result takes no part in the not-available test.
     */
    private void saveFinalResult() {
        List<Integer> listOfResults = new ArrayList<>(INITIAL_SIZE);
        listOfResults.add(mBasicInfoDetection.getResult());
        listOfResults.add(mKnownFaultDetection.getResult());
        listOfResults.add(mAppCrashDetection.getResult());

        int permissionResult = mPermissionCheck.getResult();

        // 1 = faulty, -1 = not available, 0 = normal
        if (listOfResults.contains(1) || permissionResult == 1) {
            mFinalResult = 1;
        } else {
            if (isNa(listOfResults)) {
                mFinalResult = -1;
            } else {
                mFinalResult = 0;
            }
        }

        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .updateResultOfTestItem(mModule, mFinalResult);
        // Only 0 reports success, so a not-available result of -1 is also reported as a failure.
        if (mFinalResult == 0) {
            onTestComplete(true);
        } else {
            onTestComplete(false);
        }
    }

    /**
     * Returns true only when every entry is -1, and an empty list also gives true.
     */
    private boolean isNa(List<Integer> listOfResults) {
        boolean isNa = true;
        for (Integer r : listOfResults) {
            if (r != -1) {
                isNa = false;
            }
        }
        return isNa;
    }

    /**
     * Passing 0 as the flags fetches only the basic package info, and a NameNotFoundException for
     * an absent package gives false.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(packageName, 0);
            installed = packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
            Log.e(TAG, "NameNotFoundException");
        }
        return installed;
    }

    /**
     * Acts as a one-shot latch between the detecting thread, which waits in onTestBegin, and
     * onTestComplete, which may run before or after that wait starts.
     */
    private class TaskListener implements TaskListenerInterface {
        private final Object mAsyncLock = new Object();

        private boolean mIsDone;

        @Override
        public void onTestBegin(String module) {
            try {
                synchronized (mAsyncLock) {
                    // Checking mIsDone under the lock lets a completion that arrived before the
                    // wait skip it instead of blocking until the timeout.
                    if (!mIsDone) {
                        // Waits at most 60000 ms, and on timeout the method simply returns so the
                        // outer method continues with whatever results exist.
                        mAsyncLock.wait(60000L);
                    }
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException");
            }
        }

        @Override
        public void onTestComplete(boolean isSuccess) {
            // The crash result is saved and its resources released before the waiting thread is
            // woken, so saveFinalResult runs after both when the signal arrives in time.
            if (mAppCrashDetection != null) {
                mAppCrashDetection.saveResultForSingleAppDetection(isSuccess);
                mAppCrashDetection.resetResources();
            }
            synchronized (mAsyncLock) {
                // mIsDone is set inside the lock so that a later onTestBegin sees it and does not
                // wait.
                mIsDone = true;
                mAsyncLock.notifyAll();
            }
        }
    }
}
