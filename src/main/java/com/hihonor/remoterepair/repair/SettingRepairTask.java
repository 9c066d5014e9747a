/*
 * Carries out one RemoteRepairData and returns its outcome as a JSON string. repair first runs
 * SettingPreProcessor, and any answer other than SUPPORT is returned unchanged. Settings types
 * write the target state as an int under the data-property key. Bluetooth and NFC switch the
 * adapter on for state 1 and off otherwise. Input-method and manual types open a repair screen
 * through helper classes, and unknown types yield the unsupported code.
 */
package com.hihonor.remoterepair.repair;

import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.manual.SettingsManualRepair;
import com.hihonor.remoterepair.repair.manual.SimpleManualRepair;
import com.hihonor.remoterepair.repair.preprocess.RepairTaskPreProcessor;
import com.hihonor.remoterepair.repairutil.InputMethodUtil;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.List;

/**
 * 执行一条修复：预处理通过后按修复类型修改设置或打开手动修复界面。
 * 类型：0 手动修复（数据属性为 "包名/activity"），1/2/3 System/Global/Secure 设置项（数据属性为键，
 * 写入目标状态），6 蓝牙，20 NFC，106/109 输入法应用详情，108 默认输入法
 */
public class SettingRepairTask {
    private static final String TAG = "SettingRepairTask";

    private static final int TYPE_MANUAL = 0;

    private static final int TYPE_SYSTEM = 1;

    private static final int TYPE_GLOBAL = 2;

    private static final int TYPE_SECURE = 3;

    private static final int TYPE_BLUETOOTH = 6;

    private static final int TYPE_NFC = 20;

    private static final int TYPE_INPUT_METHOD = 106;

    private static final int TYPE_DEFAULT_INPUT_METHOD = 108;

    private static final int TYPE_INPUT_METHOD_DATA = 109;

    private static final int STATE_ON = 1;

    private static final String CODE_UNSUPPORT = "199201000";

    private static final String CODE_FAIL = "199202000";

    private static final String SPLIT = "/";

    private final Context mContext;

    private final RemoteRepairData mData;

    public SettingRepairTask(Context context, RemoteRepairData data) {
        mContext = context;
        mData = data;
    }

    /**
     * 锁屏杂志解锁是否被禁止（设备管理策略禁用了锁屏功能）
     *
     * @param context 上下文
     * @return true if forbidden
     */
    public static boolean isMagazineUnlockForbidden(Context context) {
        // A null context, or a service that is not a DevicePolicyManager, counts as not forbidden.
        Object service = context == null ? null : context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (!(service instanceof DevicePolicyManager)) {
            return false;
        }
        // Passing null as the admin asks for the features disabled across all active admins.
        int features = ((DevicePolicyManager) service).getKeyguardDisabledFeatures(null);
        // True only when every bit of KEYGUARD_DISABLE_FEATURES_ALL is set; disabling just some
        // keyguard features returns false.
        return (features & DevicePolicyManager.KEYGUARD_DISABLE_FEATURES_ALL) == DevicePolicyManager.KEYGUARD_DISABLE_FEATURES_ALL;
    }

    /**
     * 执行修复
     *
     * @return 结果json
     */
    public String repair() {
        String preResult = new SettingPreProcessor(mData, mContext).preProcess();
        // The preprocessor's answer becomes this repair's result as is, and no setting is touched.
        if (!RepairTaskPreProcessor.SUPPORT.equals(preResult)) {
            return preResult;
        }
        boolean isRepaired;
        switch (mData.getType()) {
            case TYPE_SYSTEM:
                // putInt reports whether the value was stored, and the Global and Secure branches
                // work the same way. For example, type 3 with data property "k" and state 1 writes
                // 1 under the secure key "k".
                isRepaired = Settings.System.putInt(mContext.getContentResolver(), mData.getDataProp(),
                    mData.getState());
                break;
            case TYPE_GLOBAL:
                isRepaired = Settings.Global.putInt(mContext.getContentResolver(), mData.getDataProp(),
                    mData.getState());
                break;
            case TYPE_SECURE:
                isRepaired = Settings.Secure.putInt(mContext.getContentResolver(), mData.getDataProp(),
                    mData.getState());
                break;
            case TYPE_BLUETOOTH:
                isRepaired = repairBluetooth();
                break;
            case TYPE_NFC:
                isRepaired = repairNfc();
                break;
            case TYPE_DEFAULT_INPUT_METHOD:
                // Success is reported unconditionally, since setDefaultInputMethod gives no return
                // value to check.
                InputMethodUtil.setDefaultInputMethod(mContext);
                isRepaired = true;
                break;
            case TYPE_INPUT_METHOD:
            case TYPE_INPUT_METHOD_DATA:
                // These branches build their own JSON and skip the shared success or fail result
                // at the end.
                return repairInputMethodApp();
            case TYPE_MANUAL:
                return repairManual();
            default:
                Log.w(TAG, "unsupported repair type " + mData.getType());
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", CODE_UNSUPPORT);
        }
        return isRepaired ? RepairResultToJsonUtil.writeSuccessResultToJson()
            : RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(RepairResultToJsonUtil.RESULT_FAIL, CODE_FAIL);
    }

    @SuppressWarnings("deprecation")
    private boolean repairBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        try {
            // Any state other than 1, including 0 or a negative value, turns Bluetooth off. The
            // boolean result of the call becomes the repair outcome.
            return mData.getState() == STATE_ON ? adapter.enable() : adapter.disable();
        } catch (SecurityException e) {
            Log.e(TAG, "no bluetooth permission");
            return false;
        }
    }

    private boolean repairNfc() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(mContext);
        if (adapter == null) {
            return false;
        }
        try {
            // Calls the public no-argument enable or disable method by name. Only a Boolean TRUE
            // return counts as success; a missing method, a failed invocation or a security
            // exception counts as failure.
            Object result = NfcAdapter.class.getMethod(mData.getState() == STATE_ON ? "enable" : "disable")
                .invoke(adapter);
            return Boolean.TRUE.equals(result);
        } catch (ReflectiveOperationException | SecurityException e) {
            Log.e(TAG, "nfc state change failed");
            return false;
        }
    }

    private String repairInputMethodApp() {
        List<String> packages = mData.getAssociatedItems();
        if (packages == null || packages.isEmpty()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", CODE_UNSUPPORT);
        }
        SettingsManualRepair manualRepair = new SettingsManualRepair();
        // For example, the associated items [a, b] become the single package string "a,b".
        manualRepair.setPackageName(String.join(",", packages));
        return startManualRepair(manualRepair.isSupport(), () -> manualRepair.repair(mContext));
    }

    private String repairManual() {
        String dataProp = mData.getDataProp();
        int split = dataProp == null ? -1 : dataProp.indexOf(SPLIT);
        // split <= 0 rejects both a missing slash and an empty package part. For example,
        // "p.q/r.S" gives package "p.q" and activity "r.S", while "/r.S" is unsupported.
        if (split <= 0) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", CODE_UNSUPPORT);
        }
        SimpleManualRepair manualRepair = new SimpleManualRepair();
        manualRepair.setPackageName(dataProp.substring(0, split));
        manualRepair.setActivityName(dataProp.substring(split + 1));
        return startManualRepair(manualRepair.isSupport(), () -> manualRepair.repair(mContext));
    }

    private static String startManualRepair(boolean isSupport, Runnable repair) {
        if (!isSupport) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", CODE_UNSUPPORT);
        }
        // Success is reported whenever the runnable returns normally; its outcome is not
        // inspected.
        repair.run();
        return RepairResultToJsonUtil.writeSuccessResultToJson();
    }

    /**
     * 设置修复的预处理：超级省电下不支持；蓝牙、NFC 需飞行模式下仍可用
     */
    private static class SettingPreProcessor extends RepairTaskPreProcessor {
        SettingPreProcessor(RemoteRepairData data, Context context) {
            super(data, context);
        }

        /**
         * The airModePreProcess check runs only for Bluetooth and NFC, and only after
         * superSavePreProcess returned SUPPORT, so a refusal from the first check takes
         * precedence.
         */
        @Override
        protected String subPreProcess() {
            String result = superSavePreProcess();
            if (SUPPORT.equals(result) && (mData.getType() == TYPE_BLUETOOTH || mData.getType() == TYPE_NFC)) {
                result = airModePreProcess();
            }
            return result;
        }
    }
}
