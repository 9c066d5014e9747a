package com.hihonor.detectrepair.detectionengine.detections.function.appcrash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime (dangerous) permissions an app asks for but has not been granted. Each denied
 * permission is named by its label in the fault text.
 */
public class PermissionCheck {
    private static final String TAG = "PermissionCheck";

    private static final String FAULT_ID_PERMISSION_DENIED = "847001031";

    private static final String ADVICE_ID_PERMISSION_DENIED = "547001031";

    private static final String REPAIR_ID_PERMISSION = "REPAIR_SETTING_APP_PERMISSION";

    private static final int RESULT_NA = -1;

    private static final int RESULT_OK = 0;

    private static final int RESULT_FAULT = 1;

    private Context mContext;

    private int mDetectFlag;

    private String mPackageName;

    private int mResult = RESULT_NA;

    private List<String> mDeniedPermissions = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param context context
     * @param detectFlag 0: self detection, others: operation detection
     * @param faultTreeInstance the tasks' fault tree instance; the permission rule here is fixed
     * @param packageName the app to check
     */
    public PermissionCheck(Context context, int detectFlag, FaultTreeInstance faultTreeInstance, String packageName) {
        mContext = context;
        mDetectFlag = detectFlag;
        mPackageName = packageName;
    }

    /**
     * Check the app's runtime permissions and save a fault under the module when one is denied.
     *
     * @param module module the fault is saved under
     */
    public void startPermissionDetection(String module) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(mPackageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found");
            mResult = RESULT_NA;
            return;
        }
        mDeniedPermissions.clear();
        String[] permissions = packageInfo.requestedPermissions;
        int[] flags = packageInfo.requestedPermissionsFlags;
        for (int i = 0; permissions != null && flags != null && i < permissions.length; i++) {
            boolean isGranted = (flags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;
            if (!isGranted && isRuntimePermission(pm, permissions[i])) {
                mDeniedPermissions.add(getPermissionLabel(pm, permissions[i]));
            }
        }
        mResult = mDeniedPermissions.isEmpty() ? RESULT_OK : RESULT_FAULT;
        if (mResult == RESULT_FAULT) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra(module, FAULT_ID_PERMISSION_DENIED, mDeniedPermissions, 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(module, FAULT_ID_PERMISSION_DENIED, ADVICE_ID_PERMISSION_DENIED, 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultRepairResult(module, FAULT_ID_PERMISSION_DENIED, REPAIR_ID_PERMISSION, "", 1);
        }
    }

    private boolean isRuntimePermission(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            return info.getProtection() == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private String getPermissionLabel(PackageManager pm, String permission) {
        try {
            CharSequence label = pm.getPermissionInfo(permission, 0).loadLabel(pm);
            return label == null ? permission : label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return permission;
        }
    }

    /**
     * get the result
     *
     * @return 1 a permission is denied, 0 none, -1 not detected
     */
    public int getResult() {
        return mResult;
    }

    /**
     * Release what the check holds.
     */
    public void resetResources() {
        mDeniedPermissions.clear();
    }
}
