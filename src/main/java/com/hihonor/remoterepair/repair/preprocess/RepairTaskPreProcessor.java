/*
 * Runs checks before a remote repair task and reports whether it may go ahead. Each check returns
 * the SUPPORT marker, or a fail or unsupport result with a code, written by
 * RepairResultToJsonUtil. preProcess checks the task data and the context, then calls
 * subPreProcess, which returns SUPPORT here. Subclasses override subPreProcess and can combine the
 * protected checks for super power save, airplane mode and mobile sky.
 */
package com.hihonor.remoterepair.repair.preprocess;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.remoterepair.parsetask.ParseRepairTask;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * 修复任务预处理
 * 此处仅作通用预处理。
 */
public class RepairTaskPreProcessor {
    /**
     * Callers compare results against this marker; every other return in this class comes from
     * RepairResultToJsonUtil.
     */
    public static final String SUPPORT = "SUPPORT";
    private static final String TAG = RepairTaskPreProcessor.class.getSimpleName();
    private static final int SWITCH_MODE_OFF = 0;
    private static final int AIR_MODE_ON = 1;
    protected RemoteRepairData mData;
    protected Context mContext;

    public RepairTaskPreProcessor(@NonNull RemoteRepairData data, @NonNull Context context) {
        mData = data;
        mContext = context;
    }

    /**
     * 处理过程
     *
     * @return 返回信息
     */
    public String preProcess() {
        // Missing data gives fail with 199202000 and a missing context gives unsupport with
        // 199201000. Data is checked first, so if both are null the fail result is returned.
        if (mData == null) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                "199202000");
        } else if (mContext == null) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "199201000");
        } else {
            return subPreProcess();
        }
    }

    /**
     * 子类扩展
     *
     * @return 返回信息
     */
    protected String subPreProcess() {
        return SUPPORT;
    }

    /**
     * 省电模式预处理
     *
     * @return 返回信息
     */
    protected String superSavePreProcess() {
        boolean superPowerSave =
            SystemPropertiesEx.getBoolean("sys.super_power_save", false);
        // The REPAIR_SETTING_NAVIDOCK_SWITCH repair is exempt. For any other repair id the
        // sys.super_power_save property decides, counting as false when unset; for example, true
        // gives unsupport 103201000.
        if (!"REPAIR_SETTING_NAVIDOCK_SWITCH"
            .equals(ParseRepairTask.getInstances().getFieldName(mData.getRepairId()))) {
            if (superPowerSave) {
                Log.w(TAG, "superSave mode not support: 103201000");
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "103201000");
            } else {
                return SUPPORT;
            }
        } else {
            return SUPPORT;
        }
    }

    /**
     * 飞行模式预处理
     *
     * @return 返回信息
     */
    protected String airModePreProcess() {
        String airModeRadio = "";
        int airMode = SWITCH_MODE_OFF; // 飞行模式开启标志 0：否 1：是
        // Without a context both values keep their defaults, so airplane mode counts as off and
        // every branch below returns SUPPORT.
        if (mContext != null) {
            airModeRadio = Settings.System.getString(mContext.getContentResolver(),
                "airplane_mode_toggleable_radios");
            airMode = Settings.Global.getInt(mContext.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, SWITCH_MODE_OFF);
        }
        // For type 6 a null radio list is unsupported even with airplane mode off. Otherwise the
        // task passes when airplane mode is off, or when it is on and the toggleable radios string
        // contains "bluetooth".
        if (mData.getType() == 6) {
            if (airModeRadio == null) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "104201000");
            }
            if (airMode != AIR_MODE_ON || airModeRadio.contains("bluetooth")) {
                return SUPPORT;
            }
            Log.w(TAG, "bluetooth airMode not support:104201000");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "104201000");
        }

        // Type 20 follows the same rule, with "nfc" in place of "bluetooth".
        if (mData.getType() == 20) {
            if (airModeRadio == null) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "104201000");
            }
            if (airMode != AIR_MODE_ON || airModeRadio.contains("nfc")) {
                return SUPPORT;
            }
            Log.w(TAG, "radio nfc airMode not support:104201000");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "104201000");
        }

        // Any other type is blocked whenever airplane mode is on, whatever the radio list holds.
        if (airMode == AIR_MODE_ON) {
            Log.w(TAG, "airMode not support:104201000");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "104201000");
        } else {
            return SUPPORT;
        }
    }

    /**
     * 移动平台预处理
     *
     * @return 返回信息
     */
    protected String mobileSkyPreProcess() {
        // The Dra platform check runs first and gives unsupport 199207000 before any VSim query is
        // made.
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "199207000");
        }
        // Defaults to true, so if HwTelephonyManager or isVSimEnabled is absent on the device, the
        // error is caught and the task is reported as unsupported with 104206000.
        boolean isVSimEnabled = true;
        try {
            isVSimEnabled = HwTelephonyManager.getDefault().isVSimEnabled();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "judge is VSim enabled error.");
        }
        if (isVSimEnabled) {
            Log.w(TAG, "mobileSky mode not support:  199201000");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "104206000");
        } else {
            return SUPPORT;
        }
    }
}
