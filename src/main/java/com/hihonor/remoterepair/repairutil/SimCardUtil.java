/*
 * Answers two support questions for SIM-related repair items. The first is whether the current
 * carrier configuration marks VoLTE as available. The second is whether the slot named in the
 * repair data's associated items holds a card. Both return false rather than throwing on a null
 * context.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.Context;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;

import com.hihonor.detectrepair.commonlibrary.utils.SimCardUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;

import java.util.List;

/**
 * SIM卡相关修复项的支持判断
 */
public class SimCardUtil {
    private static final String SIM2 = "SIM2";

    private SimCardUtil() {
    }

    /**
     * 运营商是否支持VoLTE高清通话
     *
     * @param context 上下文
     * @return true if supported
     */
    public static boolean isSupportVolteHd(Context context) {
        Object service = context == null ? null : context.getSystemService(Context.CARRIER_CONFIG_SERVICE);
        // instanceof is also false for null, so a null context or a missing carrier config service
        // both give false.
        if (!(service instanceof CarrierConfigManager)) {
            return false;
        }
        PersistableBundle config = ((CarrierConfigManager) service).getConfig();
        // A null config bundle counts as unsupported, and a bundle without the key gives
        // getBoolean's default of false.
        return config != null && config.getBoolean(CarrierConfigManager.KEY_CARRIER_VOLTE_AVAILABLE_BOOL);
    }

    /**
     * 关联的卡槽（"SIM1"/"SIM2"，默认卡1）插了卡时才可恢复默认APN
     *
     * @param context 上下文
     * @param repairData 修复数据
     * @return true if supported
     */
    public static boolean isSupportApnResetToDefault(Context context, RemoteRepairData repairData) {
        List<String> slots = repairData == null ? null : repairData.getAssociatedItems();
        // The slot index is zero-based. Any list containing "SIM2" selects 1, while "SIM1", any
        // other value, or an empty or null list selects 0.
        int slot = slots != null && slots.contains(SIM2) ? 1 : 0;
        return context != null && SimCardUtils.isSimInsert(slot, context);
    }
}
