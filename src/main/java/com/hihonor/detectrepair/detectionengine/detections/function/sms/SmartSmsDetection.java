package com.hihonor.detectrepair.detectionengine.detections.function.sms;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;

/**
 * Smart sms detection
 *
 */
public class SmartSmsDetection extends SmsDetection {
    /**
     * smart sms fault id
     */
    private static final String FAULT_ID_SUPPORT_SMART_SMS = "849003007";

    /**
     * smart sms advice id
     */
    private static final String ADVICE_ID_SUPPORT_SMART_SMS = "549003007";

    /**
     * default sms application fault id
     */
    private static final String FAULT_ID_DEFAULT_SMS_APP = "849003006";

    /**
     * default sms application advice id
     */
    private static final String ADVICE_ID_DEFAULT_SMS_APP = "549003006";

    /**
     * repair id for user set default application
     */
    private static final String REPAIR_ID_DEFAULT_SMS_APP = "REPAIR_SETTING_DEFAULT_APPS_MMS";

    /**
     * third part smart sms plugin package name
     */
    private static final String THIRD_SMART_SMS_PLUGIN_PACKAGE_NAME = "com.xy.smartmmsplugin.remote";

    private static final String TAG = "SmartSmsDetection";

    private boolean mIsDetectSuccess = true;

    /**
     * Construct method
     *
     * @param context context
     */
    public SmartSmsDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        mModule = "SMART_SMS";
    }

    @Override
    public boolean getDetectResult() {
        return mIsDetectSuccess;
    }

    @Override
    public void startDetection() {
        // Only detect flag 1 runs this check. Any other flag returns before updateResult, so
        // nothing is recorded for this module.
        if (mDetectFlag != 1) {
            Log.w(TAG, "current detection is not remote detection");
            return;
        }
        // Builds that are not the China version report result 0 and save no faults.
        if (!Utils.isChinaVersion()) {
            Log.i(TAG, "The phone is not china version");
            updateResult(0);
            return;
        }

        // Default sms application is not support smart sms app
        if (!isDefaultSmsApp()) {
            // The default-app fault also gets a repair entry. The plugin fault below is saved
            // without one.
            saveFaultAndAdvice(FAULT_ID_DEFAULT_SMS_APP, ADVICE_ID_DEFAULT_SMS_APP, 3);
            addFaultRepairResult(FAULT_ID_DEFAULT_SMS_APP, REPAIR_ID_DEFAULT_SMS_APP, 3);
        }
        // There is no smart sms plugin app
        boolean isSmartSmsPluginInstall = Utils.isAppInstalled(mContext,
                THIRD_SMART_SMS_PLUGIN_PACKAGE_NAME);
        boolean isHwSmartSmsPluginInstall = Utils.isAppInstalled(mContext,
                "com.huawei.hbm");
        // A fault is raised only when neither plugin package is installed. Either one is enough.
        if (!(isSmartSmsPluginInstall || isHwSmartSmsPluginInstall)) {
            saveFaultAndAdvice(FAULT_ID_SUPPORT_SMART_SMS, ADVICE_ID_SUPPORT_SMART_SMS,
                    3);
        }
        // The result stays 0 even when faults were saved above. Saved faults do not change it.
        updateResult(0);
    }
}
