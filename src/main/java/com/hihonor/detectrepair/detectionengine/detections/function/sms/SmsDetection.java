/*
 * Runs a series of SMS health checks and records each problem it finds as a fault with advice, and
 * sometimes a repair entry, through the inherited saveFaultAndAdvice, addFaultRepairResult and
 * updateResult helpers. startDetection is the single entry point: it checks the default messaging
 * app, stops early when no slot holds an active SIM, and then runs the per-SIM, privacy,
 * block-list and network-policy checks in a fixed order. Lookups that depend on vendor classes or
 * services are wrapped so that a missing class, method or service gives a neutral answer instead
 * of an error. Only the message-centre and RCS checks decide the overall result and
 * mIsDetectSuccess; the other checks only add fault records.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sms;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.android.systemmanager.netassistant.HwNetworkManager;
import com.hihonor.android.systemmanager.netassistant.IHwNetworkPolicyManager;
import com.hihonor.android.systemmanager.netassistant.INetworkPolicyManager;
import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.android.telephony.MSimSmsManagerEx;
import com.hihonor.android.telephony.SmsApplicationEx;
import com.hihonor.android.telephony.SubscriptionManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.detectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.hihonor.detectrepair.detectionengine.utils.PrivacyUtil;
import com.hihonor.detectrepair.detectionengine.utils.SmsRepairUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * Sms detection
 *
 */

public class SmsDetection extends AbstractDetection {
    /**
     * default application fault id
     */
    private static final String FAULT_ID_DEFAULT_SMS_APP = "849003003";

    /**
     * 卡槽为空故障ID
     */
    private static final String FAULT_ID_SIM_CARD_NUMBER_EMPTY = "849003001";

    /**
     * rcs故障ID
     */
    private static final String FAULT_ID_SIM_RCS = "849003002";

    /**
     * 短信隐私用户故障ID
     */
    private static final String FAULT_ID_PRIVACY_USER = "849003008";

    /**
     * 阻止来电黑名单存在号码故障ID
     */
    private static final String FAULT_ID_BLOCK_ITEM = "849003010";

    /**
     * 联网权限被禁故障ID
     */
    private static final String FAULT_ID_SMS_NETWORK_DISABLE = "849003011";

    /**
     * 短信应用开启数据节省模式故障ID
     */
    private static final String FAULT_ID_DATA_SAVE_OPEN = "849003012";

    /**
     * 修复建议id 关联默认短信故障
     */
    private static final String ADVICE_ID_DEFAULT_SMS_APP = "549003003";

    /**
     * 修复建议 卡槽为空故障ID
     */
    private static final String ADVICE_ID_SIM_CARD_NUMBER_EMPTY = "549003001";

    /**
     * 修复建议 rcs故障ID
     */
    private static final String ADVICE_ID_RCS = "549003002";

    /**
     * 短信隐私用户建议ID
     */
    private static final String ADVICE_ID_PRIVACY_USER = "549003008";

    /**
     * 屏蔽来电存在黑名单号码advice id
     */
    private static final String ADVICE_ID_BLOCK_ITEM = "549003010";

    /**
     * 联网权限禁用advice id
     */
    private static final String ADVICE_ID_SMS_NETWORK_DISABLE = "549003011";

    /**
     * 开启数据节省模式advice id
     */
    private static final String ADVICE_ID_DATA_SAVE_OPEN = "549003012";

    /**
     * 设定为默认应用程序
     */
    private static final String REPAIR_SETTING_DEFAULT_APPS_MMS = "REPAIR_SETTING_DEFAULT_APPS_MMS";

    /**
     * 流量管理数据节省模式开关
     */
    private static final String REPAIR_SETTING_DATA_SAVER_SWITCH = "REPAIR_SETTING_DATA_SAVER_SWITCH";

    /**
     * default sms package name。
     */
    private static final String DEFAULT_SMS_PACKAGE = "com.hihonor.mms";

    /**
     * default OVERSEA sms package name。
     */
    private static final String DEFAULT_SMS_PACKAGE_OVERSEA = "com.google.android.apps.messaging";

    /**
     * rcs setting secure item
     */
    private static final String KEY_RCS_SWITCHER = "honor_rcs_switcher";

    /**
     * http flow net mode data saver
     */
    private static final int POLICY_ALLOW_METERED_BACKGROUND = 4;

    /**
     * http flow net mode enable
     */
    private static final int POLICY_HW_RESTRICT_MOBILE = 1;

    /**
     * Compared by equality with the uid policy in isSmsNetworkEnable, next to
     * POLICY_HW_RESTRICT_MOBILE.
     */
    private static final int POLICY_HW_RESTRICT_MOBILE_AND_WIFI = 3;

    /**
     * qurey firewall black list method name
     */
    private static final String QUERY_PHONE_NUMBER_BLOCK_ITEM = "queryPhoneNumberBlockItem";

    /**
     * This constant and the next six are the class, method and service names used for reflection
     * in hasBlockItem and getMethodResult.
     */
    private static final String ANDROID_APP_IHARASSMENTINTERCEPTIONSERVICE_STUB =
            "com.hihonor.harassmentinterception.service.IHarassmentInterceptionService$Stub";

    private static final String ANDROID_OS_SERVICE_MANAGER = "android.os.ServiceManager";

    private static final String AS_INTERFACE = "asInterface";

    private static final String GET_SERVICE = "getService";

    private static final String HARASSMENT_INTERCEPTION_SERVICE =
            "com.hihonor.harassmentinterception.service.HarassmentInterceptionService";

    private static final String HW_NETEORK_POLICY_MANAGER = "android.net.HwNetworkPolicyManager";

    private static final String METHOD_NAME_FROM = "from";

    /**
     * rcs switcher not set
     */
    private static final int RCS_SWITCHER_STATUS_NULL = -1;

    /**
     * set rcs open
     */
    private static final int RCS_SWITCHER_STATUS_OPEN = 1;

    /**
     * invalid uid
     */
    private static final int INITIAL_UID = -1;

    /**
     * The list built in isSimCardNumberEmpty only ever holds one joined slot string.
     */
    private static final int DEFAULT_LIST_CAPACITY = 1;

    /**
     * Initial capacity for the slot string, such as "1/2/" on a two-slot device.
     */
    private static final int DEFAULT_STRING_BUFFER_CAPACITY = 5;

    /**
     * three days in milliseconds
     */
    private static final long MILL_SECOND_BEFORE = 259200000L;

    /**
     * empty string
     */
    private static final String EMPTY_STRING = "";

    /**
     * Log tag shared by every method here.
     */
    private static final String TAG = "SmsDetection";

    /**
     * Starts true and is only changed at the end of startDetection, so it stays true when
     * detection returns early for an unsupported flag or when all slots are empty.
     */
    private boolean mIsDetectSuccess = true;

    /**
     * Construct method
     *
     * @param context context
     */
    public SmsDetection(Context context, int detectFlag) {
        // The parent class stores the context and flag as mContext and mDetectFlag, which every
        // check below reads.
        super(context, detectFlag);
        // Module key passed along with every fault and extra this detection saves.
        mModule = "SMSDetection";
    }

    /**
     * Start Detection
     */
    @Override
    public void startDetection() {
        // Only flag values 1 and 2 run the checks; any other value records nothing and leaves the
        // result untouched.
        if (mDetectFlag != 1 && mDetectFlag != 2) {
            return;
        }
        // 默认短信应用不为荣耀短信
        if (!isDefaultSmsApp()) {
            // The default-app check runs before the empty-slot test, so this fault is recorded
            // even on a device with no SIM.
            saveFaultAndAdvice(FAULT_ID_DEFAULT_SMS_APP, ADVICE_ID_DEFAULT_SMS_APP, 3);
            addFaultRepairResult(FAULT_ID_DEFAULT_SMS_APP, REPAIR_SETTING_DEFAULT_APPS_MMS,
                    3);
        }
        // 若卡槽都为空
        if (isAllSlotEmpty()) {
            // No usable SIM means the per-SIM checks have nothing to inspect, so the result is
            // reported as 0 without running them.
            updateResult(0);
            return;
        }
        // The non-short-circuit |= below makes both checks run, so both can save their own faults
        // even when the first one already found one.
        boolean hasFault = false;
        // 卡槽为空
        hasFault |= isSimCardNumberEmpty();

        // rcs故障
        hasFault |= isRcs();

        // 隐私用户
        if (isPrivacyUser()) {
            // This fault, and the block-list, network and data-saver faults below, are only
            // recorded and do not change hasFault.
            saveFaultAndAdvice(FAULT_ID_PRIVACY_USER, ADVICE_ID_PRIVACY_USER, 3);
        }
        // 阻止来电是否存在黑名单
        if (hasBlockItem()) {
            saveFaultAndAdvice(FAULT_ID_BLOCK_ITEM, ADVICE_ID_BLOCK_ITEM, 3);
        }

        // The uid of the messaging package; a value of -1 makes both network checks below skip
        // their lookup.
        int smsUid = DevicesInfoUtils.getUidByPackageName(mContext, SmsRepairUtil.getSmsPkgName());

        // 短信应用联网权禁用
        if (!isSmsNetworkEnable(mContext, smsUid)) {
            // Recorded when the messaging app's uid policy restricts its network access, as
            // decided by isSmsNetworkEnable.
            saveFaultAndAdvice(FAULT_ID_SMS_NETWORK_DISABLE, ADVICE_ID_SMS_NETWORK_DISABLE, 3);
        }
        // 短信应用开启数据节省模式故障ID
        if (isDataSaveOpen(mContext, smsUid)) {
            saveFaultAndAdvice(FAULT_ID_DATA_SAVE_OPEN, ADVICE_ID_DATA_SAVE_OPEN, 3);
            // Unlike the network-permission fault, this one also gets a repair entry pointing at
            // the data-saver switch.
            addFaultRepairResult(FAULT_ID_DATA_SAVE_OPEN, REPAIR_SETTING_DATA_SAVER_SWITCH,
                    3);
        }

        // Only message-centre or RCS faults reach this branch; the result flag and
        // mIsDetectSuccess are updated together.
        if (hasFault) {
            updateResult(1);
            mIsDetectSuccess = false;
        } else {
            updateResult(0);
            mIsDetectSuccess = true;
        }
    }

    /**
     * Mirrors mIsDetectSuccess, so it is only meaningful after startDetection has run.
     */
    public boolean getDetectResult() {
        return mIsDetectSuccess;
    }

    /**
     * 所使用的默认发短信应用程序为荣耀短信应用
     *
     * @return bReturn
     */
    protected boolean isDefaultSmsApp() {
        // Stays null when the vendor class is missing, which the null check below treats the same
        // as having no default app.
        ComponentName appComp = null;
        boolean isDefaultSms = false;
        try {
            appComp = SmsApplicationEx.getDefaultMmsApplication(mContext
                    .getApplicationContext(), false);
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError while get default sms application.");
        }
        // 此处说明默认未设置
        if (appComp == null) {
            // A missing default app, or one that could not be looked up, counts as acceptable so
            // that no fault is raised.
            return true;
        }

        // Either of the two known messaging packages is accepted; for example, a third-party
        // messaging app as default returns false and leads to the default-app fault.
        if (DEFAULT_SMS_PACKAGE.equals(appComp.getPackageName())
                || DEFAULT_SMS_PACKAGE_OVERSEA.equals(appComp.getPackageName())) {
            isDefaultSms = true;
        }
        return isDefaultSms;
    }

    /**
     * 卡槽都为空
     *
     * @return bReturn
     */
    private boolean isAllSlotEmpty() {
        // With a SIM count of 0 the loop never runs and the method returns true.
        boolean isAllSlotEmpty = true;
        int simCount = TelephonyUtil.getSimCount(mContext);
        for (int i = 0; i < simCount; i++) {
            int subSate = DetectUtil.getSimState(mContext, i);
            // A slot counts as occupied only when its subscription is active and a card is
            // present; an active slot with an absent card still counts as empty.
            if (DetectUtil.isSubActive(i) && subSate != TelephonyManager.SIM_STATE_ABSENT) {
                isAllSlotEmpty = false;
            }
        }
        return isAllSlotEmpty;
    }

    /**
     * 短信中心号码为空
     * 校验条件：卡槽已激活且有卡、不为电信卡、短信中心号码为空。
     *
     * @return bReturn
     */
    public boolean isSimCardNumberEmpty() {
        // Collects 1-based numbers of slots that have an active card, are not matched by
        // DetectUtil.isChinaTelcomCard, and report an empty message-centre address.
        int simCount = TelephonyUtil.getSimCount(mContext);
        StringBuilder networkSlot = new StringBuilder(DEFAULT_STRING_BUFFER_CAPACITY);
        // 遍历判断双卡为空条数
        for (int i = 0; i < simCount; i++) {
            int subState = DetectUtil.getSimState(mContext, i);
            String simOperator = getSimOperator(i);
            // 短信中心号码为空且不为电信卡
            if ((DetectUtil.isSubActive(i) && subState != TelephonyManager.SIM_STATE_ABSENT) && !DetectUtil
                    .isChinaTelcomCard(simOperator)
                    && TextUtils.isEmpty(MSimSmsManagerEx.getSmscAddrOnSubscription(getSubIdBySlotId(i)))) {
                // For example, if slots 0 and 1 both match, the builder holds "1/2/".
                networkSlot.append(String.valueOf(i + 1)).append("/");
            }
        }
        String value = networkSlot.toString();
        if (!TextUtils.isEmpty(value)) {
            // Drops the trailing separator, so "1/2/" becomes "1/2".
            String slot = value.substring(0, value.length() - 1);
            List<String> list = new ArrayList<>(DEFAULT_LIST_CAPACITY);
            list.add(slot);
            // The same one-element list is attached to both the fault description and its advice,
            // so both can name the affected slots.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(mModule,
                    FAULT_ID_SIM_CARD_NUMBER_EMPTY, list, 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdviceExtra(mModule,
                    FAULT_ID_SIM_CARD_NUMBER_EMPTY, ADVICE_ID_SIM_CARD_NUMBER_EMPTY,
                    list, 1);
            // A true result feeds hasFault in startDetection.
            return true;
        }
        return false;
    }

    /**
     * rcs故障
     *
     * @return 是否存在rcs故障
     */
    public boolean isRcs() {
        // Only cards matched by DetectUtil.isCmccCard are examined, and the loop stops at the
        // first of them with RCS switched on.
        boolean isRcsOpen = false;
        int simCount = TelephonyUtil.getSimCount(mContext);
        for (int i = 0; i < simCount; i++) {
            String simOperator = getSimOperator(i);
            if (DetectUtil.isCmccCard(simOperator)) {
                if (isRcsOpen(i)) {
                    isRcsOpen = true;
                    break;
                }
            }
        }
        boolean hasFault = false;
        // rcs功能已开启且当前时间三天内有发送失败
        if (isRcsOpen && hasSmsSendFailLatestThreeDays()) {
            // Saved with 1 as the last argument, whereas the other faults in this class use 3.
            saveFaultAndAdvice(FAULT_ID_SIM_RCS, ADVICE_ID_RCS, 1);
            hasFault = true;
        }
        return hasFault;
    }

    /**
     * RCS Switch Open status
     *
     * @param slotId slot id
     * @return true if rcs is open
     */
    private boolean isRcsOpen(int slotId) {
        // The secure setting is device-wide, so when it is set it gives the same answer for every
        // slot; slotId is only used by the carrier-config fallback.
        int intStatus = Settings.Secure.getInt(mContext.getContentResolver(),
                KEY_RCS_SWITCHER, RCS_SWITCHER_STATUS_NULL);
        if (intStatus == RCS_SWITCHER_STATUS_NULL) {
            // For example, when the setting is absent the default -1 is returned, and a carrier
            // config value of "1" then makes this true.
            return getFromConfig(KEY_RCS_SWITCHER, slotId) == RCS_SWITCHER_STATUS_OPEN;
        } else {
            return intStatus == RCS_SWITCHER_STATUS_OPEN;
        }
    }

    /**
     * Returns the carrier config value for the key as an int, or -1 when it cannot be read.
     */
    private int getFromConfig(String key, int slotId) {
        // Carrier config is only consulted on releases newer than API 23; older releases fall
        // through to -1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Object carrierConfig = mContext.getSystemService(Context.CARRIER_CONFIG_SERVICE);
            if (carrierConfig == null) {
                return -1;
            }
            if (carrierConfig instanceof CarrierConfigManager) {
                PersistableBundle config = null;
                CarrierConfigManager configManager = (CarrierConfigManager) carrierConfig;
                // 如果系统工程菜单普通信息关闭后会获取不到资源，导致异常
                try {
                    // Reads the config for the subscription in that slot, not for the slot index
                    // itself.
                    config = configManager.getConfigForSubId(getSubIdBySlotId(slotId));
                } catch (SecurityException e) {
                    Log.e(TAG, "getConfig error, SecurityException.");
                }
                if (config == null) {
                    return -1;
                }
                String rcsTag = config.getString(key);
                try {
                    // A missing key gives a null string, which parseInt also rejects with
                    // NumberFormatException, so it returns -1 as well.
                    return Integer.parseInt(rcsTag);
                } catch (NumberFormatException e) {
                    Log.i(TAG, "NumberFormatException, value:" + rcsTag);
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Maps a slot index to its first subscription id.
     */
    private int getSubIdBySlotId(int slotId) {
        int[] subId = null;
        try {
            subId = SubscriptionManagerEx.getSubId(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get sub id array error.");
        }
        if (subId != null && subId.length > 0) {
            return subId[0];
        }
        // Falls back to using the slot index as the subscription id when the lookup fails or
        // returns no ids.
        return slotId;
    }

    /**
     * 最近三天是否存在发送失败的短信
     *
     * @return bReturn
     */
    private boolean hasSmsSendFailLatestThreeDays() {
        Cursor cursor = null;
        try {
            // Reads only the date column of rows in that provider that match the type=5 selection.
            cursor = mContext.getContentResolver().query(Uri.parse("content://rcsim/chat"),
                    new String[]{"date"}, "type=5", null, null);
            if (cursor == null) {
                Log.e(TAG, "cursor is null");
                return false;
            }
            // The current time is taken once, so the window below is the 259,200,000 ms (3 ×
            // 86,400,000) before this moment.
            Date date = new Date();
            // 当前时间到三天前时间的毫秒值
            long threeDays = date.getTime() - MILL_SECOND_BEFORE;
            while (cursor.moveToNext()) {
                String sendDate = cursor.getString(0);
                try {
                    long time = Long.parseLong(sendDate);
                    // Both bounds are strict, so a row stamped exactly now or exactly three days
                    // ago does not count.
                    if ((time > threeDays) && (time < date.getTime())) {
                        return true;
                    }
                } catch (NumberFormatException e) {
                    // A row with a non-numeric date is skipped and the scan continues.
                    Log.e(TAG, "NumberFormatException");
                }
            }
        } finally {
            // Runs on every exit path, including the early return true inside the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * : get hw sim operator id
     *
     * @param slotId int
     * @return string
     */
    private String getSimOperator(int slotId) {
        // Stays empty when the vendor telephony class or method is missing, so the operator checks
        // in the callers do not match.
        String simOperator = EMPTY_STRING;
        try {
            simOperator = HwTelephonyManager.getSimOperator(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get sim operator error.");
        }
        return simOperator;
    }

    /**
     * 判断是否是隐私用户
     *
     * @return true：是隐私用户 false：不是隐私用户
     */
    private boolean isPrivacyUser() {
        return PrivacyUtil.isExitPrivacyUser(mContext);
    }

    /**
     * 判断阻止来电黑名单是否为空
     *
     * @return true 阻止来电黑名单有值 false 空
     */
    public boolean hasBlockItem() {
        try {
            // Resolves ServiceManager and the interface stub class by name; if either cannot be
            // found the block list is treated as empty.
            Class serviceManagerClass = CompatUtils.getClass(ANDROID_OS_SERVICE_MANAGER)
                    .orElse(null);
            if (serviceManagerClass == null) {
                return false;
            }
            Class smsMgrStubClass = CompatUtils.getClass(ANDROID_APP_IHARASSMENTINTERCEPTIONSERVICE_STUB)
                    .orElse(null);
            if (smsMgrStubClass == null) {
                return false;
            }
            // Looks up the service binder by name, wraps it with the stub's asInterface, and calls
            // the query method on the resulting object.
            Object service = CompatUtils.invokeMethod(GET_SERVICE,
                    serviceManagerClass, new Object[]{HARASSMENT_INTERCEPTION_SERVICE});
            Object smsIS = CompatUtils.invokeMethod(AS_INTERFACE, smsMgrStubClass, new Object[]{service});
            Object block = CompatUtils.invokeMethod(QUERY_PHONE_NUMBER_BLOCK_ITEM, smsIS, null);
            // Any result that is not a String array, including null, counts as no blocked numbers.
            if (block instanceof String[]) {
                return ((String[]) block).length > 0;
            }
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "query block item error");
        }
        return false;
    }

    /**
     * 短信应用联网权限开启条件
     * 无法获取上下文或uid则默认联网权限开启
     *
     * @param context 上下文
     * @return true 正常开启 false 关闭警告
     */
    public boolean isSmsNetworkEnable(Context context, int smsUid) {
        // 无法获取到上下文和uid默认开启正常
        if (!isValidContextAndUid(context, smsUid)) {
            // When the context is null or the uid is -1, the permission is assumed to be on and no
            // fault is raised.
            return true;
        }
        IHwNetworkPolicyManager netPolicyManager = HwNetworkManager.getHwNetworkPolicyManager(context);
        // 无法获取到本对象默认开启正常
        if (netPolicyManager == null) {
            return true;
        }
        // The policy is compared by exact value, so only 1 or 3 count as restricted; for example,
        // 3 gives false, while 0 or 2 gives true.
        int smsPolicyUid = netPolicyManager.getHwUidPolicy(smsUid);
        return smsPolicyUid != POLICY_HW_RESTRICT_MOBILE && smsPolicyUid != POLICY_HW_RESTRICT_MOBILE_AND_WIFI;
    }

    /**
     * 开启数据节省模式条件
     * 无法获取uid则默认展示未开启数据节省模式
     *
     * @param context 上下文
     * @return true 开启 false 关闭
     */
    public boolean isDataSaveOpen(Context context, int smsUid) {
        // 无法获取到上下文和uid默认未开启
        if (!isValidContextAndUid(context, smsUid)) {
            // As in isSmsNetworkEnable, an unknown uid or missing context means no fault is
            // reported.
            return false;
        }
        INetworkPolicyManager netPolicyManager = HwNetworkManager.getNetworkPolicyManager(context);
        // 获取不到关闭数据节省模式则默认为未开启数据节省模式
        if (netPolicyManager == null) {
            return false;
        }
        // The device-wide data saver must be on before the app's own policy matters.
        if (!netPolicyManager.getRestrictBackground()) {
            // 未开启数据节省模式
            return false;
        }

        // The check tests the allow-metered-background bit. A uid policy with bit 4 set means no
        // fault, whatever other bits are set; a policy without it counts as restricted.
        return (netPolicyManager.getUidPolicy(smsUid) & POLICY_ALLOW_METERED_BACKGROUND) == 0;
    }

    /**
     * 获取反射接口返回值
     */
    private Optional<Object> getMethodResult(Context context, String pubMethod, Object[] param) {
        // Resolves the policy manager class by name, gets an instance through its static
        // from(context) method, then calls the requested method on it with param.
        try {
            Class urlConnectionClass =
                    CompatUtils.getClass(HW_NETEORK_POLICY_MANAGER)
                            .orElse(null);
            if (urlConnectionClass == null) {
                return Optional.empty();
            }
            Object urlConObject = CompatUtils.invokeMethod(METHOD_NAME_FROM, urlConnectionClass,
                    new Object[]{context});
            if (urlConObject == null) {
                return Optional.empty();
            }
            Object result = CompatUtils.invokeMethod(pubMethod, urlConObject, param);
            // A null return from the invoked method also ends up as an empty Optional.
            return Optional.ofNullable(result);
        } catch (UnsupportedOperationException e) {
            // Lookup failures reported as UnsupportedOperationException also give an empty
            // Optional.
            Log.e(TAG, "get method result error");
        }
        return Optional.empty();
    }

    /**
     * -1 is the INITIAL_UID value, which both network checks treat as an unknown uid.
     */
    private boolean isValidContextAndUid(Context context, int smsUid) {
        return context != null && smsUid != INITIAL_UID;
    }
}
