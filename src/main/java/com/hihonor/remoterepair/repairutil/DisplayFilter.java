/*
 * Decides for each remote repair item whether it is hidden (0), offered as a one-step repair or
 * under power saving (1), or shown normally (2). The filters combine the RemoteRepairData state
 * and associated items with airplane mode, SIM slot insertion and sub state, vendor telephony
 * queries, system properties and settings. Many filters build on isAirMode and filterForSimCard,
 * and several pass the result from AssociatedAppUtil.filterForApp through. The only shared mutable
 * state is the TelephonyManager that hasSimCard caches. Vendor calls catch a missing class or
 * method and fall back to false or -1.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.utils.SimCardUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.appcrash.ShapeScreenUtil;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.SettingRepairTask;

import java.util.List;

/**
 * 过滤不需要展示的条目
 *
 */
public class DisplayFilter {
    private static final String TAG = DisplayFilter.class.getName();

    /**
     * 一步修复
     */
    public static final int SMART_REPAIR = 1;

    /**
     * 不显示
     */
    public static final int HIDED = 0;

    /**
     * 省电且显示
     */
    public static final int POWER_SAVE_ON = 1;

    /**
     * 正常显示
     */
    public static final int NORMAL_DISPLAY = 2;

    private static final int INVALID_VALUE = -1;

    private static final int STATE_SWITCH_ON = 1;

    private static final int STATE_MODE_ON = 1;

    private static final int STATE_MODE_OFF = 0;

    private static final String KEY_SMART_POWER = "persist.sys.smart_power";

    /**
     * Set by hasSimCard and kept across calls. An earlier TelephonyManager remains in use if a
     * later lookup returns something else.
     */
    private TelephonyManager mTelephonyManager;

    /**
     * 流量开放始终开启功能过滤
     *
     * @return 是否显示
     */
    public int filterForMobileDataAlwaysOn() {
        // These fixed filters ignore their arguments and return a constant code.
        return NORMAL_DISPLAY;
    }

    /**
     * app是否忽略电池优化
     *
     * @param context          上下文
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterForIgnoreBatteryOptimized(@NonNull Context context, @NonNull RemoteRepairData RemoteRepairData) {
        return HIDED;
    }

    /**
     * wlan在休眠时保持连接功能过滤
     *
     * @return 是否显示
     */
    public int filterForKeepWlanDuringSleep() {
        return HIDED;
    }

    /**
     * 数据始终开启功能过滤
     *
     * @param context          上下文
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterForDataAlwaysOn(@NonNull Context context, @NonNull RemoteRepairData RemoteRepairData) {
        return HIDED;
    }

    /**
     * GPS模式过滤
     *
     * @return 是否显示
     */
    public int filterForGpsMode() {
        return HIDED;
    }

    /**
     * WlanOff过滤
     *
     * @param context          上下文
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterForWlanOff(@NonNull Context context, @NonNull RemoteRepairData RemoteRepairData) {
        // When super power save is on, an item whose state is off is hidden. Otherwise the item is
        // hidden in airplane mode and shown normally outside it.
        boolean powerMode = SystemPropertiesEx.getBoolean("sys.super_power_save", false);
        int result = isAirMode(context) ? HIDED : NORMAL_DISPLAY;
        return powerMode ? (RemoteRepairData.getState() == STATE_MODE_OFF ? HIDED : result) : result;
    }

    /**
     * data roaming过滤
     *
     * @param context          上下文
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterForDataRoaming(@NonNull Context context, @NonNull RemoteRepairData RemoteRepairData) {
        // Any SIM filter result other than NORMAL_DISPLAY hides the item. If the SIM filter
        // passes, airplane mode turns state 1 into SMART_REPAIR and any other state into hidden.
        int simFilterResult = filterForSimCard(context, RemoteRepairData);
        int result = NORMAL_DISPLAY;
        if (isAirMode(context)) {
            result = RemoteRepairData.getState() == STATE_SWITCH_ON ? SMART_REPAIR : HIDED;
        }
        return (simFilterResult == NORMAL_DISPLAY) ? result : HIDED;
    }

    /**
     * auto match Time zone过滤
     *
     * @param context 上下文
     * @return 是否显示
     */
    public int filterForAutoTimeZone(@NonNull Context context) {
        return isChildMode(context) ? HIDED : NORMAL_DISPLAY;
    }

    /**
     * note pro自动亮屏过滤
     *
     * @param context 上下文
     * @return 是否显示
     */
    public int filterForNoteBraAutoScreen(@NonNull Context context) {
        return SettingRepairTask.isMagazineUnlockForbidden(context) ? HIDED : NORMAL_DISPLAY;
    }

    /**
     * 网络运营商过滤
     *
     * @param context          上下文
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterForNetworkCarrier(@NonNull Context context, @NonNull RemoteRepairData RemoteRepairData) {
        // Checks in order: state off, then airplane mode, then two slots with any slot on CDMA,
        // then a single slot whose sub is reported by isChinaTelecom. The SIM filter result is
        // returned only if none of these hides the item.
        int simFilterResult = filterForSimCard(context, RemoteRepairData);
        if (RemoteRepairData.getState() == STATE_MODE_OFF) {
            return HIDED;
        }
        if (isAirMode(context)) {
            return HIDED;
        }
        if (RemoteRepairData.getAssociatedItems() != null
                && RemoteRepairData.getAssociatedItems().size() == 2 && isCdmaNetwork(context) == true) {
            return HIDED;
        }
        if (RemoteRepairData.getAssociatedItems() != null
                && RemoteRepairData.getAssociatedItems().size() == 1) {
            // "SIM1" maps to sub 0; any other single entry maps to sub 1.
            if (RemoteRepairData.getAssociatedItems().contains("SIM1") ? isChinaTelecom(0) : isChinaTelecom(1)) {
                return HIDED;
            }
        }
        return simFilterResult;
    }

    /**
     * 自动查找补丁过滤
     *
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterForAirSimCard(Context context, @NonNull RemoteRepairData RemoteRepairData) {
        if (context == null) {
            return HIDED;
        }
        boolean hasSimCard = hasSimCard(context);
        // The wifi_to_pdp setting defaults to -1 when absent. For example, in airplane mode with
        // state 1 and setting 1 the item is hidden, while with setting -1 it is SMART_REPAIR.
        int state = Settings.System.getInt(context.getContentResolver(), "wifi_to_pdp", INVALID_VALUE);
        int result = isAirMode(context)
                ? (RemoteRepairData.getState() == state ? HIDED : SMART_REPAIR) : NORMAL_DISPLAY;
        // No SIM card overrides every other case and hides the item.
        return !hasSimCard ? HIDED : result;
    }

    /**
     * mobile data过滤
     *
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterForDataConn(Context context, @NonNull RemoteRepairData RemoteRepairData) {
        if (context == null) {
            return HIDED;
        }
        boolean hasSimCard = hasSimCard(context);
        // In airplane mode the item becomes SMART_REPAIR only when its state is not off and no
        // virtual SIM is enabled; otherwise it is hidden.
        boolean sateBoolean = (RemoteRepairData.getState() != STATE_MODE_OFF) && !isMobileInSkyMode();
        int result = isAirMode(context) ? (sateBoolean ? SMART_REPAIR : HIDED) : NORMAL_DISPLAY;
        return !hasSimCard ? HIDED : result;
    }

    /**
     * 飞行模式下的4G过滤
     *
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterFor4gAir(@NonNull Context context, @NonNull RemoteRepairData RemoteRepairData) {
        // Needs at least one slot with an inserted card and sub state 1. An enabled virtual SIM
        // hides the item even outside airplane mode.
        boolean hasSimCard = isSimCardSettable(context);
        int result = isAirMode(context) && RemoteRepairData.getState() == STATE_MODE_OFF ? HIDED : NORMAL_DISPLAY;
        result = isMobileInSkyMode() ? HIDED : result;
        return !hasSimCard ? HIDED : result;
    }

    /**
     * 是否显示全球流量服务
     *
     * @return 是否显示
     */
    public int filterForDisplayTraffic() {
        if (CountryUtils.isGlobal()) {
            return HIDED;
        }
        return NORMAL_DISPLAY;
    }

    /**
     * 纯净省电模式
     *
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterForPowerSaveMode(@NonNull RemoteRepairData RemoteRepairData) {
        boolean sateBoolean = (RemoteRepairData.getState() != STATE_MODE_OFF);
        boolean isPowerSaveModeBoolean = isPowerSaveMode();
        // Outside power save the item is shown normally. In power save a state other than off
        // gives POWER_SAVE_ON and state off hides it.
        return !isPowerSaveModeBoolean ? NORMAL_DISPLAY : sateBoolean ? POWER_SAVE_ON : HIDED;
    }

    /**
     * 纯净省电模式下的休眠时间过滤
     *
     * @return 是否显示
     */
    public int filterForSleepTime() {
        boolean isPowerSaveModeBoolean = isPowerSaveMode();
        return isPowerSaveModeBoolean ? POWER_SAVE_ON : NORMAL_DISPLAY;
    }

    /**
     * 双时钟
     *
     * @param context 上下文
     * @return 是否显示
     */
    public int filterForDoubleClock(@NonNull Context context) {
        return DualClocksUtil.isSupport(context) ? NORMAL_DISPLAY : HIDED;
    }

    /**
     * 指纹拍照，指纹应答电话
     *
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterForFingerPrint(@NonNull RemoteRepairData RemoteRepairData) {
        boolean isFinger = "fp_take_photo".equals(RemoteRepairData.getDataProp())
                || "fp_answer_call".equals(RemoteRepairData.getDataProp());
        // Only the two fingerprint props are hidden, and only when fingerprint is supported; every
        // other prop is shown normally.
        return isFinger && FingerprintManagerUtils.isSupportFingerprint() ? HIDED : NORMAL_DISPLAY;
    }

    /**
     * 获取sim卡的显示情况
     *
     * @param context          上下文
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterForSimCard(@NonNull Context context, @NonNull RemoteRepairData RemoteRepairData) {
        List<String> Slots = RemoteRepairData.getAssociatedItems();
        boolean hasSim0Card = SimCardUtils.isSimInsert(0, context);
        boolean hasSim1Card = SimCardUtils.isSimInsert(1, context);

        // For every repair id except the active-SIM one, a slot counts only when its card is
        // inserted and its sub state is 1. For the active-SIM id, insertion alone is enough.
        if (!"REPAIR_SETTINGS_ACTIVE_SIMCARD_ON".equals(RemoteRepairData.getRepairId())) {
            hasSim0Card = (SimCardUtils.isSimInsert(0, context)
                    && getSimSubState(0) == 1);
            hasSim1Card = (SimCardUtils.isSimInsert(1, context)
                    && getSimSubState(1) == 1);
        }

        // A single entry selects a slot: "SIM1" means slot 0 and "SIM2" means slot 1. For example,
        // ["SIM2"] with an active card in slot 1 gives NORMAL_DISPLAY. Two entries need both
        // slots. A null list, an empty list or more than two entries hide the item.
        if (Slots != null && Slots.size() == 1) {
            boolean isSlot0SettingUsed = Slots.contains("SIM1") && hasSim0Card;
            boolean isSlot1Used = Slots.contains("SIM2") && hasSim1Card;
            return (isSlot0SettingUsed || isSlot1Used) ? NORMAL_DISPLAY : HIDED;
        } else if (Slots != null && Slots.size() == 2) {
            return hasSim0Card && hasSim1Card ? NORMAL_DISPLAY : HIDED;
        } else {
            return HIDED;
        }
    }

    /**
     * 飞行模式双卡双待的过滤
     *
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterForAirSimVersion(@NonNull Context context, @NonNull RemoteRepairData RemoteRepairData) {
        int otherFlag = filterForAirDoubleSim(context, RemoteRepairData);
        return (RemoteRepairData.getState() == STATE_MODE_OFF) ? HIDED : otherFlag;
    }

    /**
     * 飞行模式双卡双待的过滤
     *
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterForAirDoubleSim(@NonNull Context context, @NonNull RemoteRepairData RemoteRepairData) {
        int simCardFlag = filterForSimCard(context, RemoteRepairData);
        boolean sateBoolean = true;
        // sateBoolean ends up equal to isAirMode, so the item shows only when the SIM filter
        // passes and airplane mode is off.
        sateBoolean = isAirMode(context) ? sateBoolean : !sateBoolean;
        return simCardFlag != NORMAL_DISPLAY ? HIDED : sateBoolean ? HIDED : NORMAL_DISPLAY;
    }

    /**
     * app联网问题过滤
     *
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterForNetworkedApps(@NonNull Context context, @NonNull RemoteRepairData RemoteRepairData) {
        List<String> list = RemoteRepairData.getAssociatedItems();
        if (list == null) {
            return HIDED;
        }
        // Only a list holding exactly one entry, that package, is passed on; any other list is
        // hidden.
        boolean isWachat = list.contains("com.tencent.mm") && list.size() == 1;
        if (isWachat) {
            return AssociatedAppUtil.filterForApp(context, RemoteRepairData);
        }
        // 默认都不展示
        return HIDED;
    }

    /**
     * 判断微信联网问题
     *
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterForWeChat(@NonNull Context context, @NonNull RemoteRepairData RemoteRepairData) {
        int flag = AssociatedAppUtil.filterForApp(context, RemoteRepairData);
        // 已安装微信
        if (flag == NORMAL_DISPLAY) {
            return NORMAL_DISPLAY;
        }
        // 没有安装微信，全部隐藏
        return HIDED;
    }

    /**
     * 是否满足全面屏显示的条件
     *
     * @return 是否显示
     */
    public int filterForAppFullScreen(Context context, RemoteRepairData RemoteRepairData) {
        if (ShapeScreenUtil.isFoldScreenDevice()) {
            return HIDED;
        }
        // 检测条件1，是否有历史记录
        List<String> list = RemoteRepairData.getAssociatedItems();
        if (NullUtil.isNull(list)) {
            return HIDED;
        }
        // 检测条件2，检测是否满足条目的需求：是否安装满足条件的三方应用
        int flag = AssociatedAppUtil.filterForApp(context, RemoteRepairData);
        boolean hasFullScreen = false;
        for (String pkgName : list) {
            if (AppInstalledSingle.hasDefaultFullScreen(context, pkgName)) {
                hasFullScreen = true;
                break;
            }
        }
        // 全面屏必须展示，且安装了三方应用的情况下
        return hasFullScreen && flag > 0 ? NORMAL_DISPLAY : HIDED;
    }

    /**
     * 是否满足换屏显示比例的条件
     *
     * @return 是否显示
     */
    public int filterForAppDisplayRatio(Context context, RemoteRepairData RemoteRepairData) {
        // 过滤器目前用于展示折叠屏应用
        if (!ShapeScreenUtil.isFoldScreenDevice()) {
            return HIDED;
        }
        if (RemoteRepairData.getAssociatedItems() == null) {
            return HIDED;
        }
        return AssociatedAppUtil.filterForApp(context, RemoteRepairData);
    }

    /**
     * 读取保存的冗余组件名，若为空，则不显示项
     *
     * @param context 上下文
     * @return 是否显示
     */
    public int filterForSystemComponents(Context context) {
        // The key is read from the private preferences file and is missing as "", so the item
        // stays hidden until a component name has been stored.
        SharedPreferences sp = context.getSharedPreferences("component_names", Context.MODE_PRIVATE);
        String componentNames =
                sp.getString("component_name", "");
        return NullUtil.isNull(componentNames) ? HIDED : NORMAL_DISPLAY;
    }

    /**
     * 计步器显示过滤
     *
     * @param context 上下文
     * @return 是否显示
     */
    public int filterForShowStepCount(Context context) {
        return DeviceInfoUtil.isSupportStandStepCounter(context) ? NORMAL_DISPLAY : HIDED;
    }

    /**
     * USB调试模式过滤
     *
     * @param context          上下文
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterForUsbDebug(Context context, RemoteRepairData RemoteRepairData) {
        boolean isFlag = context != null && RemoteRepairData != null;

        if (isFlag == true) {
            // A missing developer-settings value reads as -1, which is not 0, so it counts as
            // enabled.
            boolean isShow = isFlag && Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, INVALID_VALUE) != 0;

            boolean isManufactureMode = DeviceInfoUtil.isManufactureMode();

            // The item is hidden when developer settings are off, when the device is in
            // manufacture mode, or when the item's state is 1.
            return !isShow ? HIDED
                    : isManufactureMode ? HIDED : RemoteRepairData.getState() == 1 ? HIDED : NORMAL_DISPLAY;
        }

        return HIDED;
    }

    /**
     * VoLTE HD功能过滤
     *
     * @param context 上下文
     * @return 是否显示
     */
    public int filterVolteHd(Context context) {
        return (!isAirMode(context) && SimCardUtil.isSupportVolteHd(context))
                ? NORMAL_DISPLAY : HIDED;
    }

    /**
     * 4G&4G+功能过滤
     *
     * @param context 上下文
     * @return 是否显示
     */
    public int filterDouble4G(Context context) {
        return (!isAirMode(context) && SimCardUtils.isSupportDouble4G(context))
                ? NORMAL_DISPLAY : HIDED;
    }

    /**
     * apn恢复默认功能过滤
     *
     * @param context          上下文
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterApnResetToDefault(Context context, RemoteRepairData RemoteRepairData) {
        return (!isAirMode(context) && SimCardUtil.isSupportApnResetToDefault(
                context, RemoteRepairData)) ? NORMAL_DISPLAY : HIDED;
    }

    /**
     * 通用检测类型置灰
     *
     * @param context 上下文
     * @return 是否显示
     */
    public int filterForAir(Context context) {
        // A null context gives NORMAL_DISPLAY here, not HIDED.
        return (context != null && isAirMode(context)) ? HIDED : NORMAL_DISPLAY;
    }

    /**
     * 凹凸区域设置
     *
     * @param context          上下文
     * @param RemoteRepairData 修复数据
     * @return 是否显示
     */
    public int filterForNotchDisplay(Context context, RemoteRepairData RemoteRepairData) {
        if (!ShapeScreenUtil.isNotchScreenDevice()) {
            return HIDED;
        }

        if (RemoteRepairData.getAssociatedItems() == null) {
            return HIDED;
        }

        return AssociatedAppUtil.filterForApp(context, RemoteRepairData);
    }

    /**
     * 检测微信是否安装且安装市场，更新微信检测是否展示
     * method filterForWeChatUpdate()
     *
     * @param context
     * @return int
     */
    public int filterForWeChatUpdate(Context context) {
        int flag = NORMAL_DISPLAY;
        AppInstalledSingle appInstalledUtil = AppInstalledSingle.getInstance();
        String weChat = "com.tencent.mm";
        String appMarket = "com.huawei.appmarket";
        boolean isWeChatInstalled = appInstalledUtil.isAppInstalled(context, weChat);
        boolean isMarketInstalled = appInstalledUtil.isAppInstalled(context, appMarket);
        // Shown only when both named packages are installed.
        if (isWeChatInstalled && isMarketInstalled) {
            flag = NORMAL_DISPLAY;
        } else {
            flag = HIDED;
        }
        return flag;
    }

    /**
     * 判断当前手机是否支持通知联系人集中显示功能
     *
     * @return 是否显示
     */
    public int filterForContactNotification() {
        return HIDED;
    }

    /**
     * 是否展示遥控器配置
     *
     * @return int
     */
    public int filterForMagicVersion(@NonNull String version) {
        return NORMAL_DISPLAY;
    }

    /**
     * 底部banner过滤
     *
     * @return 是否显示
     */
    public int filterForAppBanners() {
        return NORMAL_DISPLAY;
    }

    /**
     * 单手键盘
     *
     * @return 是否显示
     */
    public int filterForSingleKeyboard() {
        return HIDED;
    }

    /**
     * 判断当前手机是否支持通知栏集中显示功能
     *
     * @return 是否显示
     */
    public int filterForSmartNotifications() {
        return HIDED;
    }

    /**
     * 判断是否开启了飞行模式
     *
     * @param context 上下文
     * @return 是否开启飞行模式
     */
    public static boolean isAirMode(@NonNull Context context) {
        boolean isAirplaneMode = false;
        // The null check is kept despite @NonNull. A missing airplane setting reads as 0, which
        // means off.
        if (context == null) {
            return false;
        }
        int airplaneModeOn = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0);

        isAirplaneMode = airplaneModeOn == 1;
        return isAirplaneMode;
    }

    /**
     * 判断是否开启了儿童模式
     *
     * @param context
     * @return 是否开启儿童模式
     */
    public static boolean isChildMode(@NonNull Context context) {
        if (context == null) {
            return false;
        }
        // True only when the secure setting childmode_status equals 1; an absent setting reads as
        // 0.
        return Settings.Secure.getInt(context.getContentResolver(),
                "childmode_status", 0) == STATE_MODE_ON;
    }

    /**
     * 判断是否开启省电功能
     *
     * @return 是否开启省电功能
     */
    public static boolean isPowerSaveMode() {
        return SystemPropertiesEx.getInt(KEY_SMART_POWER, 0) == STATE_MODE_ON;
    }

    /**
     * method hasSimCard()
     *
     * @param context
     * @return 是否有sim卡
     */
    public boolean hasSimCard(Context context) {
        if (context == null) {
            return false;
        } else {
            // Card states UNKNOWN and ABSENT mean no card, and any other state counts as a card.
            // When no TelephonyManager has ever been obtained, the method returns true.
            Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
            if (service instanceof TelephonyManager) {
                mTelephonyManager = (TelephonyManager) service;
            }
            if (mTelephonyManager != null) {
                int state = mTelephonyManager.getSimState();
                if ((state == TelephonyManager.SIM_STATE_UNKNOWN) || (state == TelephonyManager.SIM_STATE_ABSENT)) {
                    return false;
                }
                return true;
            }
            return true;
        }
    }

    public static boolean isCdmaNetwork(Context context) {
        return CdmaNetwork.getInstance().haveCdmaNetwork(context);
    }

    /**
     * 判断sim卡是否插卡且可以使用
     *
     * @return 是否可以使用
     */
    public boolean isSimCardSettable(Context context) {
        // A slot is settable when its card is inserted and getSimSubState returns 1.
        boolean isSim0CardSettable = SimCardUtils.isSimInsert(0, context)
                && getSimSubState(0) == 1;
        boolean isSim1CardSettable = SimCardUtils.isSimInsert(1, context)
                && getSimSubState(1) == 1;
        return isSim0CardSettable || isSim1CardSettable;
    }

    private boolean isChinaTelecom(int inSub) {
        boolean isChinaTelecom = false;
        try {
            // Returns false when the vendor class or method is missing.
            isChinaTelecom = HwTelephonyManager.getDefault().isChinaTelecom(inSub);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "judge if is china telecom error.");
        }
        return isChinaTelecom;
    }

    private boolean isMobileInSkyMode() {
        boolean isMobileInSky = false;
        try {
            // Reports whether a virtual SIM is enabled; returns false when the vendor API is
            // missing.
            isMobileInSky = HwTelephonyManager.getDefault().isVSimEnabled();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "judge if is VSIM enabled error.");
        }
        return isMobileInSky;
    }

    private int getSimSubState(int index) {
        // Returns -1 when the vendor API is missing. That value never equals 1, so callers treat
        // the slot as unusable.
        int subState = -1;
        try {
            subState = HwTelephonyManager.getDefault().getSubState(index);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get sim sub state error.");
        }
        return subState;
    }

    /**
     * 护眼-自然色-是否支持
     *  method filterNaturalColor()
     *
     * @return int
     */
    public int filterNaturalColor() {
        // The feature id is passed to Utils.isSupportDisplayFeature unchanged; the item is shown
        // only when that feature is supported.
        return Utils.isSupportDisplayFeature(23) ? NORMAL_DISPLAY : HIDED;
    }

    /**
     * 护眼-窗口颜色匹配
     *
     * @return 是否显示
     */
    public int filterColorAdjust() {
        return Utils.isSupportDisplayFeature(11) ? NORMAL_DISPLAY : HIDED;
    }

    public int filterForOneKeySavePower(Context context, RemoteRepairData RemoteRepairData) {
        if (context == null || RemoteRepairData == null) {
            return HIDED;
        }
        // Hidden unless MutualSettingUtil.checkApplication accepts the item's data prop; null
        // arguments are also hidden.
        if (!MutualSettingUtil.checkApplication(context, RemoteRepairData.getDataProp())) {
            return HIDED;
        }
        return NORMAL_DISPLAY;
    }

    /**
     * 夜间模式检测项适用所有设备
     *
     * @return 是否显示
     */
    public static int filterNightMode() {
        return NORMAL_DISPLAY;
    }
}
