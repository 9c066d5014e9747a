/*
 * Static helpers for the communication and SIM diagnostics. They read telephony state from the
 * platform TelephonyManager and TelecomManager, from the vendor telephony extension classes, from
 * system settings and properties, and from internal telephony classes reached by reflection. They
 * turn what they find into fault advice and repair entries through DetectResultSaverFactory.
 * Platform network types are folded by getNetworkType into internal radio codes, which then drive
 * the signal measurement, the weak-signal thresholds and the type labels. The detect*Item methods
 * read static state (sContext, sCauses, sDetectModule, sDetectFlag) that initializationParameters
 * must set first, while the SIM-state checks save faults under sDetectModuleStr, which
 * getDetectionTypeIdentifier sets. Many lookups catch missing-API and reflection errors, log them
 * and return a fixed fallback such as false, -1, 0 or an unknown label.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Message;
import android.provider.Settings;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.CellSignalStrengthLte;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

import com.hihonor.android.net.ConnectivityManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.android.telephony.ServiceStateEx;
import com.hihonor.android.telephony.SignalStrengthEx;
import com.hihonor.android.telephony.SubscriptionManagerEx;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrSimCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.CommunicationDetectionClient;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.DetectItem;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.DetectResult;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase.DataDetectCase;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase.DetectCase;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 通讯工具类
 *
 */
public class DetectUtil {
    /**
     * 未知网络类型
     */
    private static final String UNKNOW_UP_STR = "UNKNOW";
    /**
     * 未获取到默认卡槽
     */
    public static final int DEFAULT_SIMCARD_SLOTID_WISE_MODE = -1;

    /**
     * INCALL_POWER_BUTTON_BEHAVIOR_DEFAULT
     * <p>
     * 电源关闭屏幕：默认值
     */
    public static final int INCALL_POWER_BUTTON_BEHAVIOR_DEFAULT = 1;
    /**
     * INCALL_POWER_BUTTON_BEHAVIOR_HANGUP
     * <p>
     * 电源挂断
     */
    public static final int INCALL_POWER_BUTTON_BEHAVIOR_HANGUP = 2;
    /**
     * INCALL_POWER_BUTTON_BEHAVIOR_SCREEN_OFF
     * <p>
     * 电源关闭屏幕
     */
    public static final int INCALL_POWER_BUTTON_BEHAVIOR_SCREEN_OFF = 1;

    /**
     * Slot indexes used with the vendor telephony calls and with per-slot settings. Slot 0 is also
     * the fallback for a null context in getDefaultDataSlotId and for an invalid modem id in
     * getSlotIdByModemId.
     */
    private static final int SLOT_0 = 0;

    private static final int SLOT_1 = 1;

    /**
     * sContext
     * <p>
     * 上下文
     */
    private static Context sContext;

    /**
     * sPhoneCount
     * <p>
     * 电话卡个数
     */
    private static int sPhoneCount
            = MSimTelephonyManager.getDefault().getPhoneCount();

    /**
     * sDetectModule
     * <p>
     * 模块名称
     */
    private static String sDetectModule = "";

    /**
     * sDetectModuleStr
     * <p>
     * 检测类型名称
     */
    private static String sDetectModuleStr = "";

    /**
     * sDetectFlag
     * <p>
     * 监测标识
     */
    private static int sDetectFlag;

    /**
     * sCauses
     * <p>
     * 问题
     */
    private static List<Integer> sCauses;

    /**
     * sSigNetworkIssueParams
     * <p>
     * 信号和网络的问题
     */
    private static List<Integer> sSigNetworkIssueParams;

    /**
     * sSub1SigNetworkIssueParams
     * <p>
     * 卡槽1信号和网络的问题
     */
    private static List<Integer> sSub1SigNetworkIssueParams;

    /**
     * sSub2SigNetworkIssueParams
     * <p>
     * 卡槽2信号和网络的问题
     */
    private static List<Integer> sSub2SigNetworkIssueParams;

    /**
     * Internal radio-technology codes produced by getNetworkType from platform network types. They
     * key the weak-signal table, select the measurement in getSignalStrength and are turned into
     * labels by getNetworkName. NR and IWLAN have codes here but no threshold and no specific
     * label.
     */
    private static final int RADIO_TECH_UNKNOW = 0;

    private static final int RADIO_TECH_GSM = 1;

    private static final int RADIO_TECH_WCDMA = 2;

    private static final int RADIO_TECH_TDS = 3;

    private static final int RADIO_TECH_LTE = 4;

    private static final int RADIO_TECH_CDMA = 5;

    private static final int RADIO_TECH_HDR = 6;

    private static final int RADIO_TECH_NR = 7;

    private static final int RADIO_TECH_IWLAN = 8;

    /**
     * Weak-signal thresholds in dBm for each technology, loaded into sWeakSignals. A reading
     * strictly below the threshold counts as weak, so for GSM a reading of -103 is not weak but
     * -105 is.
     */
    private static final int RADIO_TECH_GSM_INITIAL_VALUE = -103;

    private static final int RADIO_TECH_LTE_INITIAL_VALUE = -115;

    private static final int RADIO_TECH_WCDMA_AND_TDS_INITIAL_VALUE = -105;

    private static final int RADIO_TECH_CDMA_AND_HDR_INITIAL_VALUE = -106;

    /**
     * Internal telephony class names loaded by reflection in isDataRoamingOn, getCallForward,
     * getCallbarringOption and reConnectData. When a class cannot be loaded, those methods log
     * ClassNotFoundException and keep their default outcome.
     */
    private static final String CLASS_NAME_TELEPHONY_PHONEFACTORY
            = "com.android.internal.telephony.PhoneFactory";

    private static final String CLASS_NAME_TELEPHONY_PHONE
            = "com.android.internal.telephony.Phone";

    private static final String CLASS_NAME_DATACONNECTION_DCTRACKER
            = "com.android.internal.telephony.dataconnection.DcTracker";

    /**
     * Reflective member names. getPhone is a static factory taking an int slot. reConnectData
     * reads the public field mDcTracker from the returned phone object and calls
     * cleanUpAllConnections on it with pdpReset as the reason string.
     */
    private static final String METHOD_NAME_PHONE = "getPhone";

    private static final String METHOD_NAME_CLEAN_UP_ALL_CONNECTIONS
            = "cleanUpAllConnections";

    private static final String FIELD_NAME_RESET = "pdpReset";

    private static final String FIELD_NAME_DCTRACKER = "mDcTracker";

    /**
     * Labels that getNrModeName returns for NR mode codes 2, 1 and 3 respectively.
     */
    private static final String NR_MODE_OPTION2_STR = "SA";

    private static final String NR_MODE_OPTION3_STR = "NSA";

    private static final String NR_MODE_OPTION_FIX_STR = "SA+NSA";

    /**
     * Labels that getNetworkName returns for the internal radio-technology codes.
     */
    private static final String PHONE_TYPE_GSM = "GSM";

    private static final String PHONE_TYPE_WCDMA = "WCDMA";

    private static final String PHONE_TYPE_TDS = "TDS";

    private static final String PHONE_TYPE_LTE = "LTE";

    private static final String PHONE_TYPE_CDMA = "CDMA";

    private static final String PHONE_TYPE_HDR = "HDR";

    /**
     * PLMN lists checked by exact string equality in isChinaTelcomCard, isCmccCard and
     * isChinaUnicomCard. A null PLMN, or one with extra characters, never matches.
     */
    private static final String[] CHINA_TELECOM_PLMNS = {"46003", "46005", "46011"};
    private static final String[] CHINA_CMCC_PLMNS = {"46000", "46002", "46007", "46008"};
    private static final String[] CHINA_UNICOM_PLMNS = {"46001", "46006", "46009"};

    /**
     * Settings.System keys read by isVolteEnabled. Index 0 is the key without a suffix, and
     * indexes 1 and 2 are the keys ending in _0 and _1. Any nonzero value among them makes the
     * result true.
     */
    private static final String[] HW_VOLTE_USER_SWITCH_DUALIMS =
            {"hw_volte_user_switch", "hw_volte_user_switch_0",
                    "hw_volte_user_switch_1"};

    /**
     * SUB_1 and SUB_2 select the per-card issue lists in getSigNetworkIssueParam. SUB_2 also
     * serves as an array index in isVolteEnabled and as the window offset in processSAResult.
     * SUB_NUM is the exclusive upper bound for valid modem ids.
     */
    private static final int SUB_1 = 1;
    private static final int SUB_2 = 2;
    private static final int SUB_NUM = 3;
    /**
     * Cause codes looked up in sCauses. The two arrears codes force the per-slot fee advice in
     * detectSimCardFeeItem, and NET_ISSUE_CODE triggers the advice in detectNetIssueItem.
     */
    private static final int SIM_CARD2_ARREARS_CODE = 10005;
    private static final int SIM_CARD1_ARREARS_CODE = 10004;
    private static final int NET_ISSUE_CODE = 10002;
    /**
     * SERVICE_ON
     * <p>
     * 开启
     */
    private static final int SERVICE_ON = 1;
    /**
     * SERVICE_OFF
     * <p>
     * 关闭
     */
    private static final int SERVICE_OFF = 0;

    /**
     * SERVICE_TYPE_LTE
     * <p>
     * 服务类型：LTE
     */
    private static final int SERVICE_TYPE_LTE = 0;
    /**
     * SERVICE_TYPE_NR
     * <p>
     * 服务类型：NR
     */
    private static final int SERVICE_TYPE_NR = 1;

    /**
     * NR_MODE_OPTION2
     * <p>
     * NR模式：SA
     */
    private static final int NR_MODE_OPTION2 = 2;

    /**
     * NR_MODE_OPTION3
     * <p>
     * NR模式：NSA
     */
    private static final int NR_MODE_OPTION3 = 1;

    /**
     * NR_MODE_OPTION_FIX
     * <p>
     * NR模式：SA+NSA
     */
    private static final int NR_MODE_OPTION_FIX = 3;

    private static final String DB_KEY_DEFAULT_SIMCARD_SLOTID
            = "default_simcard_slotid";

    private static final String BLACKLIST_VIEW = "vBlacklist";

    /**
     * Content provider view queried by getBlackListCount. The URI is built once at class load by
     * appending the view name to the provider authority URI.
     */
    private static final Uri BLACKLIST_VIEW_URI =
            Uri.withAppendedPath(Uri.parse("content://com.hihonor.systemmanager."
                    + "HarassmentInterceptionDBProvider"), BLACKLIST_VIEW);

    private static final String START_STRING_HI = "hi";
    private static final String START_STRING_QSC = "qsc";
    private static final String START_STRING_MT = "mt";
    private static final String START_STRING_K3 = "k3";
    private static final String START_STRING_MSM = "msm";
    private static final String START_STRING_KITANIUM = "titanium";

    /**
     * Settings.Secure key read by isSetPowerEndCall. Only the value 2 (hang up) gives true, and a
     * missing key reads as the default 1.
     */
    private static final String INCALL_POWER_BUTTON_BEHAVIOR =
            "incall_power_button_behavior";

    /**
     * Method names on the internal phone object, used by getCallForward and getCallbarringOption.
     * Both methods take a Message through which the phone answers later.
     */
    private static final String METHOD_NAME_CALL_FORWARDING_OPTION
            = "getCallForwardingOption";

    private static final String METHOD_NAME_CALL_BARRING_OPTION
            = "getCallbarringOption";

    /**
     * Separator for the comma-separated ATR string in getIccAtr. EMPTY_STRING serves as the empty
     * result and as the extra argument in repair records and in the call barring query.
     */
    private static final String SPLIT_STRING = ",";
    private static final String EMPTY_STRING = "";

    /**
     * 未获取到卡类型时的初始值
     */
    private static final int INITIAL_VALUE = -1;

    private static final int ARRAY_SUBSCRIPT = 2;

    private static final double SUPPORT_MAGIC_VERSION = 9.11;

    /**
     * Weak-signal threshold for each internal radio code, filled in the static block below. Codes
     * missing from the map (unknown, NR, IWLAN) make both weak-signal checks return false.
     */
    private static HashMap<Integer, Integer> sWeakSignals = new HashMap<>(16);

    static {
        // 各制式的弱信号门限
        sWeakSignals.put(RADIO_TECH_GSM, RADIO_TECH_GSM_INITIAL_VALUE);
        // WCDMA and TD-SCDMA share -105 dBm, and CDMA and EVDO share -106 dBm. These are compared
        // with the RSCP or dBm values that getSignalStrength picks for those codes.
        sWeakSignals.put(RADIO_TECH_WCDMA, RADIO_TECH_WCDMA_AND_TDS_INITIAL_VALUE);
        sWeakSignals.put(RADIO_TECH_TDS, RADIO_TECH_WCDMA_AND_TDS_INITIAL_VALUE);
        sWeakSignals.put(RADIO_TECH_LTE, RADIO_TECH_LTE_INITIAL_VALUE);
        sWeakSignals.put(RADIO_TECH_CDMA, RADIO_TECH_CDMA_AND_HDR_INITIAL_VALUE);
        sWeakSignals.put(RADIO_TECH_HDR, RADIO_TECH_CDMA_AND_HDR_INITIAL_VALUE);
        // Issue lists start empty so that contains checks work before initializationParameters
        // replaces sCauses. The three signal/network lists are assigned only here and are handed
        // out by reference through getSigNetworkIssueParam.
        sCauses = new ArrayList<>(10);
        sSigNetworkIssueParams = new ArrayList<>(10);
        sSub1SigNetworkIssueParams = new ArrayList<>(10);
        sSub2SigNetworkIssueParams = new ArrayList<>(10);
    }

    /**
     * Literal text that isEmpty treats the same as a null or zero-length string.
     */
    private static final String NULL_STR = "null";

    /**
     * Masks and expected values for the card-type integer returned by getSpecCardType. isCsimCard
     * tests bit 1 (mask 2, shift 1, expect 1). isUiccCard tests bits 4 to 7 (mask 240, shift 4,
     * expect 2).
     */
    private static final int DEFAULT_CSIM_CARD_MOBILE = 1;

    private static final int DEFAULT_UICC_CARD_MOBILE = 4;

    private static final int DEFAULT_CSIM_CARD_TYPE = 2;

    private static final int DEFAULT_UICC_CARD_TYPE = 240;

    private static final String LOG_TAG = "DetectUtil";

    private static final String AUTH
            = "com.hihonor.systemmanager.HarassmentInterceptionDBProvider";

    /**
     * Settings.Global key holding the default data subscription. Both getDefaultDataSlotId and
     * getDefaultDataSubId read it with a default of 0.
     */
    private static final String MULTI_SIM_DATA_CALL_SUBSCRIPTION
            = "multi_sim_data_call";

    private static final int PLATFORM_OTHER = 1;
    private static final int PLATFORM_QCOM = 2;
    private static final int PLATFORM_MTK = 5;

    /**
     * System property that isOverSeaUser reads as an MCC. When it is absent it reads as
     * INVALID_MCC, so the device counts as overseas.
     */
    private static final String OPTB_KEY = "msc.config.optb";

    /**
     * Database files opened by detectSACloseItem. If either file is missing, the SA check records
     * nothing.
     */
    private static final String PROTOCOL_DB = "/data/log/protocol/protocol.db";

    private static final String REPAIR_HELPER_DB = "/log/chr/HnRepairHelper.db";

    private static final int INVALID_MCC = 999;

    private static final int CHINA_MCC = 156;

    /**
     * Property and setting pair combined by isDataAlwaysOn: the property gates whether the setting
     * is read at all.
     */
    private static final String POWER_SAVING_KEY =
            "msc.config.power_saving";

    private static final String POWER_SAVING_ON_NAME =
            "power_saving_on";

    /**
     * Settings.System key whose nonzero value isDoRecovery reports as recovery being on.
     */
    private static final String RECOVERY_ACTION_NAME =
            "radio.data.stall.recovery.action";

    /**
     * Initial capacities for the maps and lists built in this class.
     */
    private static final int MAP_DEFAULT_INITIAL_CAPACITY = 16;

    private static final int COLLECTION_DEFAULT_LENGTH = 10;

    /**
     * Module strings that getDetectionTypeIdentifier picks for detect flags 0, 1 and 2 and stores
     * in sDetectModuleStr.
     */
    private static final String DETECTION_TYPE_SIM = "sim";

    private static final String DETECTION_TYPE_COMMUNICATION = "communication";

    private static final String DETECTION_TYPE_CALLTEST = "CallTest";

    /**
     * Phone count of a dual-SIM device. The detect methods compare sPhoneCount, or a fresh
     * getPhoneCount call, with this value to choose between single-card and per-slot problem
     * codes.
     */
    private static final int MAX_PHONE_COUNT_DUAL_SIM = 2;

    private static final int LTERSRP_OR_WCDMA = 2147483647;

    /**
     * Sentinel dBm returned by getRssiForSubid when there is no telephony service, no signal
     * strength or no LTE cell entry.
     */
    private static final int RSSI_DBM = -255;

    private static final String CLASS_NAME_SERVICE_STATE = "android.telephony.ServiceState";

    /**
     * Method names called by reflection. getSimState goes through invokerMultiSimMethod,
     * getServiceStateForSubscriber through getSimByMethod and getSpecCardType through
     * invokerHwTelMgrMethod. getDataRoamingEnabled is called on the internal phone, and
     * getUserSelectedOutgoingPhoneAccount on TelecomManager.
     */
    private static final String METHOD_NAME_SIM_STATE = "getSimState";

    private static final String METHOD_NAME_VOICE_NETWORK_TYPE =
            "getVoiceNetworkType";

    private static final String METHOD_NAME_WCDMA_RSCP =
            "getWcdmaRscp";

    private static final String METHOD_NAME_LTE_RSRP =
            "getLteRsrp";

    private static final String METHOD_NAME_USER_SELECTED_OUTGOING_PHONE_ACCOUNT
            = "getUserSelectedOutgoingPhoneAccount";

    private static final String METHOD_NAME_SERVICE_STATE_SUBSCRIBER
            = "getServiceStateForSubscriber";

    private static final String METHOD_NAME_SIGNAL_STRENGTH
            = "getSignalStrength";

    private static final String METHOD_NAME_SPEC_CARD_TYPE
            = "getSpecCardType";

    private static final String METHOD_NAME_DATA_ROAMING_ENABLED
            = "getDataRoamingEnabled";

    /**
     * Network type numbers that getNetworkType accepts in addition to the public TelephonyManager
     * constants. 30 maps to WCDMA and 19 maps to LTE.
     */
    private static final int NETWORK_TYPE_DCHSPAP = 30;

    private static final int NETWORK_TYPE_LTE_CA = 19;

    /**
     * Fallback strings. getNetworkName and getNrModeName return lowercase unknown for unmapped
     * codes. getNetworkOperatorName(Context) returns the longer text when no TelephonyManager is
     * available.
     */
    private static final String UNKNOW_STR = "unknown";

    private static final String UNKNOWN_NETWORK_OPERATOR_NAME = "unknown network operator name";

    /**
     * Pause in milliseconds used by threadSleepSecs.
     */
    private static final int SLEEP_TIME = 300;

    /**
     * 获取信号强度 默认双卡默认数据卡的
     *
     * @param context context
     * @return int
     */
    public static int getRssiFromPhone(Context context) {
        // Resolves the slot from the default data subscription setting (0 when missing or when the
        // context is null), then delegates to the per-slot overload.
        int sub = getDefaultDataSlotId(context);
        return getRssiFromPhone(context, sub);
    }

    /**
     * 获取信号强度
     *
     * @param context context
     * @param sub     sub
     * @return int
     */
    public static int getRssiFromPhone(Context context, int sub) {
        Log.d(LOG_TAG, "getRssi rssiFromPhone");
        // Each call creates a new CommunicationDetectionClient. The empty loop spins on
        // isConnected without sleeping or counting, holding the calling thread until the client
        // reports connected; only then is the signal query made.
        CommunicationDetectionClient cdc = new CommunicationDetectionClient(context);
        while (!cdc.isConnected()) {
            // wait until the client is connected
        }
        // The client's value for the given slot is logged and returned unchanged.
        int rssiFromPhone = cdc.getRssiFromPhone(sub);
        Log.d(LOG_TAG, "getRssi rssiFromPhone:" + rssiFromPhone);
        return rssiFromPhone;
    }

    /**
     * 获取信号强度
     *
     * @param subId   subId
     * @param context context
     * @return int
     */
    public static int getRssiForSubid(int subId, Context context) {
        // 获取TelephonyManager对象
        Object object = context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any missing link in the chain (service, signal strength, LTE cell list) returns
        // RSSI_DBM, -255, which lets callers tell "no reading" apart from a real dBm value.
        TelephonyManager telephonyManager = null;
        if (object instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) object;
        }
        int singal = RSSI_DBM;
        if (telephonyManager == null) {
            return singal;
        }
        // 调用api getSignalStrength()
        SignalStrength signalStrength =
                telephonyManager.createForSubscriptionId(subId).getSignalStrength();
        if (signalStrength == null) {
            return singal;
        }
        // 获取信号强度
        List<CellSignalStrengthLte> signalStrengthLtelist =
                signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class);
        // Only the first LTE cell entry is read. When the SignalStrength holds no LTE entries, for
        // example on a 3G-only connection, the list is empty and -255 is returned.
        if (NullUtil.isNull(signalStrengthLtelist) || signalStrengthLtelist.size() <= 0) {
            return singal;
        }
        singal = signalStrengthLtelist.get(0).getDbm();
        return singal;
    }

    /**
     * 返回网络属性是否为飞行模式
     *
     * @param context
     * @return boolean
     */
    public static boolean isAirplaneModeOn(Context context) {
        // A null context reads as airplane mode off. Otherwise any nonzero AIRPLANE_MODE_ON value
        // counts as on, and a missing setting reads as 0.
        if (context == null) {
            Log.d(LOG_TAG, "context is null");
            return false;
        }
        int statu = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0);
        return (statu != 0);
    }

    /**
     * 判断card是否支持csim
     * 根据不同的卡槽来获取不同的卡的类型
     *
     * @param slot 卡槽
     * @return boolean
     */
    public static boolean isCsimCard(int slot) {
        // getSpecCardType is called by reflection for the slot. A failed call or a non-Integer
        // result leaves -1, which is reported as not CSIM. Example: type 6 gives (6 & 2) >> 1 = 1,
        // so true; type 4 gives 0, so false.
        int mobileType = INITIAL_VALUE;
        Object srcObject = invokerHwTelMgrMethod(METHOD_NAME_SPEC_CARD_TYPE, slot);
        if (srcObject instanceof Integer) {
            mobileType = (int) srcObject;
        }
        if (mobileType == INITIAL_VALUE) {
            return false;
        }
        int cardType = (mobileType & DEFAULT_CSIM_CARD_TYPE) >> 1;
        if (cardType == DEFAULT_CSIM_CARD_MOBILE) {
            return true;
        }
        return false;
    }

    /**
     * type
     *
     * @param context 参数
     * @return type
     */
    public static String getRegNetworkType(Context context) {
        // Reads the network type of the default subscription, folds it into an internal radio code
        // with getNetworkType, then into a label. Example: NETWORK_TYPE_LTE becomes 4 and then
        // LTE, while NETWORK_TYPE_NR becomes 7 and falls through to unknown in getNetworkName.
        Object mObject = context.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager mTelephonyManager = null;
        if (mObject != null && mObject instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) mObject;
            return getNetworkName(getNetworkType(mTelephonyManager.getNetworkType()));
        }
        Log.d(LOG_TAG, "telephonyManager is null");
        return UNKNOW_STR;
    }

    /**
     * 获取网络类型
     *
     * @param slotId 卡槽号
     * @return 网络类型
     */
    public static String getRegNetworkType(int slotId) {
        // If the vendor API is missing, the type stays 0. getNetworkType maps 0 to
        // RADIO_TECH_UNKNOW, and getNetworkName maps that to UNKNOW.
        int networkType = 0;
        try {
            networkType = HwTelephonyManager.getDefault().getNetworkType(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get network type error.");
        }
        return getNetworkName(getNetworkType(networkType));
    }

    /**
     * 网络运营商名称
     *
     * @param context 参数
     * @return 网络运营商名称
     */
    public static String getNetworkOperatorName(Context context) {
        // Returns the platform operator name for the default subscription. The fixed text is
        // returned only when the service is not a TelephonyManager.
        Object mObject = context.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager mTelephonyManager = null;
        if (mObject != null && mObject instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) mObject;
            return mTelephonyManager.getNetworkOperatorName();
        }
        Log.d(LOG_TAG, "telephonyManager is null");
        return UNKNOWN_NETWORK_OPERATOR_NAME;
    }

    /**
     * 通过卡槽获取网络运营商名称
     *
     * @param slotId 卡槽号
     * @return 网络运营商名称
     */
    public static String getNetworkOperatorName(int slotId) {
        // Delegates directly to the vendor multi-SIM manager with no catch, so a missing class or
        // method error reaches the caller.
        return MSimTelephonyManager.getDefault().getNetworkOperatorName(slotId);
    }

    private static Object getSimByMethod(Context context, String methodName, int sub) {
        // Looks up methodName(int) on the runtime class of the TelephonyManager and invokes it
        // with sub. Every listed reflective failure is logged and yields null. A context whose
        // service is not a TelephonyManager also yields null.
        Object object = context.getSystemService(Context.TELEPHONY_SERVICE);
        Object obj = null;
        if (object instanceof TelephonyManager) {
            TelephonyManager tm = (TelephonyManager) object;
            try {
                obj = Class.forName(tm.getClass().getName()).getMethod(methodName,
                        int.class).invoke(tm, sub);
            } catch (ClassNotFoundException e) {
                Log.e(LOG_TAG, "[getSimByMethod] ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e(LOG_TAG, "[getSimByMethod] NoSuchMethodException");
            } catch (SecurityException e) {
                Log.e(LOG_TAG, "[getSimByMethod] SecurityException");
            } catch (IllegalAccessException e) {
                Log.e(LOG_TAG, "[getSimByMethod] IllegalAccessException");
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "[getSimByMethod] IllegalArgumentException");
            } catch (InvocationTargetException e) {
                Log.e(LOG_TAG, "[getSimByMethod] InvocationTargetException");
            }
        }
        return obj;
    }

    /**
     * 手动选网
     *
     * @param context context
     * @param slotId  slotId
     * @return boolean
     */
    public static boolean isManualSelection(Context context, int slotId) {
        // The slot is first mapped to its subscription ids, and only the first id is used. An
        // unavailable vendor API, a SIM that is not READY, or an empty id array all return false
        // before any reflection happens.
        int[] sub = null;
        try {
            sub = SubscriptionManagerEx.getSubId(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get sub id array error.");
        }
        boolean simStatus = (MSimTelephonyManager.getDefault().getSimState(slotId)
                == TelephonyManager.SIM_STATE_READY);
        if (!simStatus || sub == null || sub.length == 0) {
            return false;
        }
        // getServiceStateForSubscriber is invoked by reflection. A null or non-ServiceState result
        // means no selection info is available and gives false.
        Object obj = getSimByMethod(context, METHOD_NAME_SERVICE_STATE_SUBSCRIBER, sub[0]);
        if (obj == null || !(obj instanceof ServiceState)) {
            return false;
        }
        return ((ServiceState) obj).getIsManualSelection();
    }

    /**
     * 是否支持远程图表检测，非海外用户支持
     *
     * @param slot 卡槽
     * @return 是否
     */
    public static boolean isSupportRemoteChart(int slot) {
        // The slot argument is not consulted. Support depends only on the MCC property checked in
        // isOverSeaUser.
        return !DetectUtil.isOverSeaUser();
    }

    /**
     * 根据不同的卡槽先的卡的类型
     *
     * @param slot 参数
     * @return boolean
     */
    public static boolean isUiccCard(int slot) {
        // Same lookup as isCsimCard, but it tests bits 4 to 7: the card is UICC only when that
        // field equals 2. Example: type 33 gives (33 & 240) >> 4 = 2, so true; type 16 gives 1, so
        // false. A -1 from a failed call returns false before masking.
        int mobileType = INITIAL_VALUE;
        Object srcObject = invokerHwTelMgrMethod(METHOD_NAME_SPEC_CARD_TYPE, slot);
        if (srcObject instanceof Integer) {
            mobileType = (int) srcObject;
        }
        if (mobileType == INITIAL_VALUE) {
            return false;
        }
        int cardType = (mobileType & DEFAULT_UICC_CARD_TYPE) >> 4;
        if (cardType == 2) {
            return true;
        }
        return false;
    }

    private static Object invokerHwTelMgrMethod(String methName, int value) {
        // Builds a new object of the vendor telephony manager's runtime class through CompatUtils,
        // then calls methName on it with value as the only argument. A constructor that cannot be
        // found or used yields null, and a NoExtAPIException is logged and also yields null.
        Object class2Instance = null;
        try {
            class2Instance = CompatUtils.newInstance(
                    CompatUtils.getConstructor(HwTelephonyManager.getDefault()
                            .getClass()).orElse(null)).orElse(null);
            if (class2Instance == null) {
                return class2Instance;
            }
            class2Instance = CompatUtils.invokeMethod(methName, class2Instance,
                    new Object[]{value});
            return class2Instance;
        } catch (NoExtAPIException e) {
            Log.e(LOG_TAG, "[invokerHwTelMgrMethod] NoExtAPIException");
        }
        return class2Instance;
    }

    /**
     * Invoke multi sim method object.
     *
     * @param methName method name
     * @param context  context
     * @param subId    sub id
     * @return object object
     */
    public static Object invokerMultiSimMethod(String methName, Context context, int subId) {
        // Works like invokerHwTelMgrMethod but for the platform TelephonyManager class,
        // constructed with the context. Returns whatever the named method returns for subId.
        // Returns null when the service is missing, when construction fails, or when a
        // ClassCastException is caught.
        Object subIdObject = null;
        Object object = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (object != null && object instanceof TelephonyManager) {
            TelephonyManager mTelephonyManager = (TelephonyManager) object;
            Object subInfoObject = null;
            try {
                subInfoObject =
                        CompatUtils.newInstance(CompatUtils.getConstructor(
                                mTelephonyManager.getClass(), Context.class).orElse(null),
                                context).orElse(null);
                if (subInfoObject == null) {
                    return subInfoObject;
                }
                subIdObject =
                        CompatUtils.invokeMethod(methName, subInfoObject, new Object[]{subId});
            } catch (ClassCastException e) {
                Log.d(LOG_TAG, "ClassCastException");
            }
        }
        return subIdObject;
    }

    /**
     * get IccAtr
     *
     * @param index index
     * @return value at index
     */
    public static String getIccAtr(int index) {
        // Splits the ATR string from the vendor API on commas and returns the element at index.
        // Example: "x,y" splits into two parts, so index 1 returns y and index 2 returns the empty
        // string. A null ATR or an unavailable API also returns empty.
        String[] str = null;
        String iccAtr = null;
        try {
            iccAtr = HwTelephonyManager.getDefault().getIccATR();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get Icc ATR error.");
        }
        if (iccAtr == null) {
            return EMPTY_STRING;
        }
        str = iccAtr.split(SPLIT_STRING);
        if (index < str.length) {
            return str[index];
        }
        return EMPTY_STRING;
    }

    /**
     * isEmpty
     *
     * @param str param
     * @return str true or not false
     */
    public static boolean isEmpty(String str) {
        // Besides null and zero length, the literal text null counts as empty; whitespace-only
        // strings do not.
        if (str == null || str.isEmpty() || NULL_STR.equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * 获取默认的卡槽
     *
     * @param mContext context
     * @return int
     */
    public static int getDefaultDataSlotId(Context mContext) {
        // Returns the raw value of the default data setting. A null context or a missing key gives
        // slot 0.
        if (mContext == null) {
            return SLOT_0;
        }
        return Settings.Global.getInt(
                mContext.getContentResolver(), MULTI_SIM_DATA_CALL_SUBSCRIPTION, SLOT_0);
    }

    /**
     * 中国电信
     *
     * @param plmn
     * @return flag true or false
     */
    public static boolean isChinaTelcomCard(String plmn) {
        // Linear scan with exact equality; the other two operator checks below follow the same
        // pattern with their own lists.
        for (String aPlmn : CHINA_TELECOM_PLMNS) {
            if (aPlmn.equals(plmn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 中国移动
     *
     * @param plmn
     * @return flag true or false
     */
    public static boolean isCmccCard(String plmn) {
        for (String aPlmn : CHINA_CMCC_PLMNS) {
            if (aPlmn.equals(plmn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 中国联通
     *
     * @param plmn
     * @return flag true or false
     */
    public static boolean isChinaUnicomCard(String plmn) {
        for (String aPlmn : CHINA_UNICOM_PLMNS) {
            if (aPlmn.equals(plmn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取信号强弱
     *
     * @param radioTech          radioTech
     * @param mSignalStrengthRsp mSignalStrengthRsp
     * @return int
     */
    public static int getSignalStrength(int radioTech, SignalStrength mSignalStrengthRsp) {
        // Picks the measurement that matches the internal radio code from getNetworkType: RSRP for
        // LTE, RSCP for WCDMA and TD-SCDMA, converted ASU for GSM, and platform dBm for CDMA and
        // EVDO. Any other code, including NR and IWLAN, returns -1.
        int signalStrength;
        switch (radioTech) {
            case RADIO_TECH_LTE:
                signalStrength = SignalStrengthEx.getLteRsrp(mSignalStrengthRsp);
                break;
            case RADIO_TECH_WCDMA:
            case RADIO_TECH_TDS:
                signalStrength = SignalStrengthEx.getWcdmaRscp(mSignalStrengthRsp);
                break;
            // Example: ASU 5 gives 2 * 5 - 113 = -103, which equals the GSM threshold and is
            // therefore not weak; ASU 4 gives -105, which is weak.
            case RADIO_TECH_GSM:
                // ASU (0-31) converted to dBm so it matches the dBm thresholds
                signalStrength = 2 * mSignalStrengthRsp.getGsmSignalStrength() - 113;
                break;
            case RADIO_TECH_CDMA:
                signalStrength = mSignalStrengthRsp.getCdmaDbm();
                break;
            case RADIO_TECH_HDR:
                signalStrength = mSignalStrengthRsp.getEvdoDbm();
                break;
            default:
                signalStrength = -1;
                break;
        }
        return signalStrength;
    }

    /**
     * 通话信号强弱
     *
     * @param mServiceState      mServiceState
     * @param mSignalStrengthRsp mSignalStrengthRsp
     * @return boolean
     */
    public static boolean isWeakVoiceSignal(ServiceState mServiceState,
                                            SignalStrength mSignalStrengthRsp) {
        // Classifies by the voice network type from ServiceStateEx and compares the reading
        // against sWeakSignals. A signal is weak when the threshold is strictly greater than the
        // reading. Example: LTE voice at RSRP -120 dBm is weak because -115 > -120. A null
        // argument, or a technology without a threshold, returns false.
        if (mServiceState != null && mSignalStrengthRsp != null) {
            int radioTech = getNetworkType(ServiceStateEx.getVoiceNetworkType(mServiceState));
            int realSignal = getSignalStrength(radioTech, mSignalStrengthRsp);
            if (sWeakSignals.containsKey(radioTech)
                    && sWeakSignals.get(radioTech) > realSignal) {
                return true;
            }
        }
        return false;
    }

    /**
     * 数据信号强弱
     *
     * @param mTelephonyManager  mTelephonyManager
     * @param mSignalStrengthRsp mSignalStrengthRsp
     * @param subId              subId
     * @return boolean
     */
    public static boolean isWeakDataSignal(TelephonyManager mTelephonyManager,
                                           SignalStrength mSignalStrengthRsp, int subId) {
        // Same comparison as isWeakVoiceSignal, but using the data network type for subId. If the
        // vendor call is missing, the type stays 0; that maps to the unknown code, which has no
        // threshold, so the result is not weak.
        if (mTelephonyManager != null && mSignalStrengthRsp != null) {
            int dataNetworkType = 0;
            try {
                dataNetworkType = HwTelephonyManager.getDataNetworkType(mTelephonyManager, subId);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                Log.e(LOG_TAG, "get default 4G slot id error.");
            }

            int radioTech = getNetworkType(dataNetworkType);
            int realSignal = getSignalStrength(radioTech, mSignalStrengthRsp);
            if (sWeakSignals.containsKey(radioTech) && sWeakSignals.get(radioTech) > realSignal) {
                return true;
            }
        }
        return false;
    }

    /**
     * VOLTE开关
     *
     * @param context context
     * @return boolean
     */
    public static boolean isVolteEnabled(Context context) {
        // Reads the three switch keys in the order index 1, 2, 0. The order does not change the
        // result, because any nonzero value gives true and missing keys read as off. A null
        // context returns false.
        if (context == null) {
            return false;
        }
        int switchFlag1 = Settings.System.getInt(context.getContentResolver(),
                HW_VOLTE_USER_SWITCH_DUALIMS[SLOT_1], SERVICE_OFF);
        int switchFlag2 = Settings.System.getInt(context.getContentResolver(),
                HW_VOLTE_USER_SWITCH_DUALIMS[SUB_2], SERVICE_OFF);
        int switchFlag0 = Settings.System.getInt(context.getContentResolver(),
                HW_VOLTE_USER_SWITCH_DUALIMS[SLOT_0], SERVICE_OFF);
        return (switchFlag1 != 0) || (switchFlag2 != 0) || (switchFlag0 != 0);
    }

    /**
     * 移动数据开关
     *
     * @param context
     * @return boolean
     */
    public static boolean isUserDataEnabled(Context context) {
        // Reads the global mobile_data setting. A missing key or a null context counts as
        // disabled.
        if (context == null) {
            return false;
        }
        int userDataFlag = Settings.Global.getInt(context.getContentResolver(),
                "mobile_data", SERVICE_OFF);
        return userDataFlag != 0;
    }

    /**
     * 获取默认卡槽
     *
     * @param mContext mContext
     * @return int
     */
    public static int getDefaultDataSubId(Context mContext) {
        if (mContext == null) {
            return SLOT_0;
        }
        return Settings.Global.getInt(
                mContext.getContentResolver(), MULTI_SIM_DATA_CALL_SUBSCRIPTION, SLOT_0);
    }

    /**
     * 省电模式
     *
     * @param mContext mContext
     * @return boolean
     */
    public static boolean isDataAlwaysOn(Context mContext) {
        // Starts from 1, so the result stays false unless the power-saving property is true (its
        // default) and a context is given. In that case the power_saving_on setting, defaulting to
        // 0, decides. Example: property true with setting 0 gives true; setting 1 gives false.
        int powerSavingOn = SERVICE_ON;
        int powerSaving = SystemPropertiesEx.getBoolean(POWER_SAVING_KEY, true) ? 1 : 0;
        if (powerSaving != 0 && mContext != null) {
            powerSavingOn = Settings.System.getInt(mContext.getContentResolver(),
                    POWER_SAVING_ON_NAME, SERVICE_OFF);
        }
        return (powerSavingOn == 0);
    }

    /**
     * 获取sim状态
     *
     * @param context context
     * @param slot    卡槽
     * @return int
     */
    public static int getSimState(Context context, int slot) {
        // Tries getSimState(slot) on a TelephonyManager built from the context first. A null
        // result falls back to the vendor multi-SIM manager. A non-Integer result returns -1,
        // which equals none of the SIM_STATE constants this class checks.
        Object object = invokerMultiSimMethod(METHOD_NAME_SIM_STATE, context, slot);
        if (object == null) {
            return MSimTelephonyManager.getDefault().getSimState(slot);
        }
        if (object instanceof Integer) {
            return (Integer) object;
        }
        return -1;
    }

    /**
     * 判断卡槽卡是否已经READY
     *
     * @param context context
     * @param slot    卡槽
     * @return boolean
     */
    public static boolean isSimStateReady(Context context, int slot) {
        // Depends entirely on getSimState, so its fallback rules apply here too.
        return getSimState(context, slot) == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 判断卡槽是否开启数据漫游
     *
     * @param subId subId
     * @return boolean
     */
    public static boolean isDataRoamingOn(int subId) {
        // Starts as true, so a reflective failure (missing class, method or access) reports
        // roaming as enabled. The phone is fetched from the internal factory by subId and asked
        // for getDataRoamingEnabled; only a Boolean result replaces the default.
        boolean isDataRoamingEnabled = true;
        try {
            Class<?> hwPhoneFactoryCls = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Object phone = hwPhoneFactoryCls.getMethod(METHOD_NAME_PHONE,
                    int.class).invoke(hwPhoneFactoryCls, subId);
            Object result = phone.getClass().getMethod(
                    METHOD_NAME_DATA_ROAMING_ENABLED).invoke(phone);
            if (result instanceof Boolean) {
                isDataRoamingEnabled = (boolean) result;
            }
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "ClassNotFoundException happened");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "NoSuchFieldException happened");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "IllegalArgumentException happened");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "IllegalAccessException happened");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "InvocationTargetException happened");
        }
        return isDataRoamingEnabled;
    }

    /**
     * 获取网络是否支持4g
     *
     * @return boolean
     */
    public static boolean is4gAbilityOn() {
        // Asks the vendor API for the device-level LTE service ability. An unavailable API leaves
        // -1, and any value other than 1 counts as off.
        int lteServiceAbility = -1;
        try {
            lteServiceAbility = HwTelephonyManager.getDefault().getLteServiceAbility();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get lte service ability error.");
        }
        return lteServiceAbility == SERVICE_ON;
    }

    /**
     * 获取是否支持4g
     *
     * @param slot 卡槽
     * @return 是否
     */
    public static boolean is4gAbilityOn(int slot) {
        // Per-slot variant using service type LTE (0). The same -1 default and the same check for
        // equality with 1 apply.
        int lteServiceAbility = -1;
        try {
            lteServiceAbility = HwTelephonyManager.getDefault().getServiceAbility(slot,
                    SERVICE_TYPE_LTE);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get service ability error.");
        }
        return lteServiceAbility == SERVICE_ON;
    }

    /**
     * 获取网络是否支持5g
     *
     * @return boolean
     */
    public static boolean isSupport5G() {
        // Returns false when the vendor API is unavailable.
        boolean is5gSupport = false;
        try {
            is5gSupport = HwTelephonyManager.getDefault().isNrSupported();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get is nr supported error.");
        }
        return is5gSupport;
    }

    /**
     * 获取卡槽5g能力是否开启
     *
     * @param slot 卡槽
     * @return boolean
     */
    public static boolean is5gAbilitiOn(int slot) {
        // Queries service type NR (1) for the slot. The initial true is always overwritten by the
        // comparison below, so an unavailable API reports 5G as off because nr stays -1.
        boolean nrServiceAbility = true;
        int nr = -1;
        try {
            nr = HwTelephonyManager.getDefault().getServiceAbility(slot,
                    SERVICE_TYPE_NR);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get 5g service ability error.");
        }
        nrServiceAbility = nr == SERVICE_ON;
        return nrServiceAbility;
    }

    /**
     * 获取网络is NSA/SA/SA+NSA
     *
     * @return NSA/SA/SA+NSA
     */
    public static String getNrOptionMode() {
        // Takes the mode code from the vendor API and converts it to SA, NSA or SA+NSA with
        // getNrModeName. The -1 left by an unavailable API becomes unknown.
        int nrMode = -1;
        try {
            nrMode = HwTelephonyManager.getDefault().getNrOptionMode();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get nr option mode error.");
        }
        return getNrModeName(nrMode);
    }

    /**
     * 获取呼叫转移
     *
     * @param context context
     * @param slot    卡槽
     * @param reason  原因
     * @param handler handler
     */
    public static void getCallForward(Context context, int slot, int reason, Message handler) {
        // Calls getCallForwardingOption(reason, handler) on the internal phone for the slot. The
        // answer arrives later through the Message, not as a return value. When a reflective step
        // fails, the failure is only logged and no reply is delivered. The context parameter is
        // not used.
        try {
            Class<?> hwPhoneFactoryCls =
                    Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Object phone = hwPhoneFactoryCls.getMethod(METHOD_NAME_PHONE
                    , int.class).invoke(hwPhoneFactoryCls, slot);
            phone.getClass().getMethod(METHOD_NAME_CALL_FORWARDING_OPTION
                    , int.class, Message.class).invoke(phone, reason, handler);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "Capture ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "Capture NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Capture IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "Capture IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "Capture InvocationTargetException");
        }
    }

    /**
     * getCallbarringOption USSD查询黑白名单
     *
     * @param context  context
     * @param slot     卡槽
     * @param facility 呼叫转移
     * @param handler  接口
     */
    public static void getCallbarringOption(Context context,
                                            int slot, String facility, Message handler) {
        // Same pattern as getCallForward: calls getCallbarringOption(facility, "", handler) on the
        // phone for the slot. The answer comes only through the Message, and reflective failures
        // are only logged. The context parameter is not used.
        try {
            Class<?> hwPhoneFactoryCls =
                    Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Object phone = hwPhoneFactoryCls.getMethod(METHOD_NAME_PHONE,
                    int.class).invoke(hwPhoneFactoryCls, slot);
            phone.getClass().getMethod(METHOD_NAME_CALL_BARRING_OPTION,
                    String.class, String.class,
                    Message.class).invoke(phone, facility, EMPTY_STRING, handler);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "Capture ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "Capture NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Capture IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "Capture IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "Capture InvocationTargetException");
        }
    }

    /**
     * 获取默认卡槽dialler
     *
     * @param context 上下文
     * @return 卡槽
     */
    public static int getDefCallSetting(Context context) {
        // Returns the zero-based slot of the user's selected outgoing calling account. The account
        // handle is fetched through a reflective TelecomManager call, and its PhoneAccount is
        // mapped to a subscription id and then to a slot index. A null context, a missing
        // TelecomManager, no selected account, or an unavailable vendor API all give -1.
        if (context == null) {
            return DetectUtil.DEFAULT_SIMCARD_SLOTID_WISE_MODE;
        }
        Object object = context.getSystemService(Context.TELECOM_SERVICE);
        TelecomManager telecomManager = null;
        if (object != null && object instanceof TelecomManager) {
            telecomManager = (TelecomManager) object;
            Object obj = CompatUtils.invokeMethod(
                    METHOD_NAME_USER_SELECTED_OUTGOING_PHONE_ACCOUNT,
                    telecomManager, null);
            if (obj != null && obj instanceof PhoneAccountHandle) {
                PhoneAccountHandle phoneAccountHandle = (PhoneAccountHandle) obj;
                PhoneAccount phoneAccount =
                        telecomManager.getPhoneAccount(phoneAccountHandle);
                try {
                    return SubscriptionManagerEx.getSlotIndex(
                            HwTelephonyManager.getSubIdForPhoneAccount(phoneAccount));
                } catch (NoClassDefFoundError | NoSuchMethodError e) {
                    Log.e(LOG_TAG, "get slot index error.");
                    return DetectUtil.DEFAULT_SIMCARD_SLOTID_WISE_MODE;
                }
            }
        } else {
            Log.d(LOG_TAG, "telecomManager is null");
            return DetectUtil.DEFAULT_SIMCARD_SLOTID_WISE_MODE;
        }
        return DetectUtil.DEFAULT_SIMCARD_SLOTID_WISE_MODE;
    }

    /**
     * 获取黑名单数量
     *
     * @param context 参数
     * @return cursor Count 数量
     */
    public static int getBlackListCount(Context context) {
        // Only the _id column is requested, since just the row count is needed. A null cursor or
        // an SQLException gives 0. The cursor is closed in finally on every path, including the
        // early return.
        String[] projection = {"_id"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(BLACKLIST_VIEW_URI, projection, null,
                    null, null);
            if (cursor == null) {
                Log.e(LOG_TAG, "getBlackListCount cursor is null!");
                return 0;
            }
            return cursor.getCount();
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Failed to get database data");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 是否设置电源键结束通话
     *
     * @param context 参数
     * @return boolean （true or false）
     */
    public static boolean isSetPowerEndCall(Context context) {
        // Returns true only when the setting equals 2. The default 1, or any other value, means
        // the power button does not end calls.
        if (context == null) {
            return false;
        }
        int behavior = Settings.Secure.getInt(context.getContentResolver(),
                INCALL_POWER_BUTTON_BEHAVIOR, INCALL_POWER_BUTTON_BEHAVIOR_DEFAULT);
        return behavior == INCALL_POWER_BUTTON_BEHAVIOR_HANGUP;
    }

    /**
     * 判断是否为其他平台芯片
     *
     * @return boolean
     */
    public static boolean isOtherPlatform() {
        // Each platform check compares the chip type string from PlatformUtils with one fixed
        // value, so at most one of these checks can be true for a given string.
        String platformName = PlatformUtils.getChipType();
        return "OTHER".equals(platformName);
    }

    /**
     * 判断是否为联发科平台
     *
     * @return boolean
     */
    public static boolean isMtkPlatform() {
        String platformName = PlatformUtils.getChipType();
        return "MTK".equals(platformName);
    }

    /**
     * 判断是否为展锐平台
     *
     * @return boolean
     */
    public static boolean isSprdPlatform() {
        String platformName = PlatformUtils.getChipType();
        return "SPRD".equals(platformName);
    }

    /**
     * 判断是否为高通平台
     *
     * @return boolean
     */
    public static boolean isQcomPlatform() {
        String platformName = PlatformUtils.getChipType();
        return "QUALCOMM".equals(platformName);
    }

    /**
     * 判断是否为海外
     *
     * @return boolean
     */
    public static boolean isOverSeaUser() {
        // Reads the MCC property. Only 156 counts as domestic, so an unset property (999) or any
        // other code reports an overseas user.
        int mcc = SystemPropertiesEx.getInt(OPTB_KEY, INVALID_MCC);
        return mcc != CHINA_MCC;
    }

    /**
     * 子卡激活
     *
     * @param slot slot
     * @return boolean
     */
    public static boolean isSubActive(int slot) {
        // Returns true only when the vendor sub state for the slot is 1. A NoExtAPIException or a
        // missing API returns false, which simCardNotActive then treats as an inactive card unless
        // the SIM is absent.
        boolean retValue = false;
        try {
            // 1 表示子卡已激活
            if (HwTelephonyManager.getDefault().getSubState(slot) == 1) {
                retValue = true;
            }
        } catch (NoExtAPIException e) {
            Log.e(LOG_TAG, "NoExtAPIException!");
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get sub state error.");
        }
        return retValue;
    }

    /**
     * 单卡卡状态检测
     *
     * @param context    上下文
     * @param detectFlag 监测标识
     */
    public static void simStateDetect(Context context, int detectFlag) {
        // Single-slot flow. The module string is set first, because every fault recorded
        // afterwards uses sDetectModuleStr. Airplane mode ends the check, then an inactive card
        // does, and only after that are absent/unknown or PIN/PUK states reported, so one run
        // records at most one of these fault groups.
        Log.i(LOG_TAG, "simStateDetect in");
        int simState = getSimState(context, SLOT_0);
        DetectUtil.getDetectionTypeIdentifier(detectFlag);
        // 先判断飞行模式
        boolean bool = DetectUtil.flightModeStatusDetection(context, detectFlag);
        if (bool) {
            return;
        }
        if (DetectUtil.simCardNotActive(SLOT_0, simState, detectFlag, "804001004",
                "504001004")) {
            return;
        }
        if (simState == TelephonyManager.SIM_STATE_ABSENT
                || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
            // Absent and unknown share one fault code, and PIN and PUK required share another. A
            // READY or any other state records nothing.
            DetectResultSaverFactory.getDetectResultSaver(detectFlag).addFaultAdvice(
                    DetectUtil.sDetectModuleStr, "804001002",
                    "504001002", 3);
        } else if (simState == TelephonyManager.SIM_STATE_PIN_REQUIRED
                || simState == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
            DetectResultSaverFactory.getDetectResultSaver(detectFlag).addFaultAdvice(
                    DetectUtil.sDetectModuleStr, "804001006",
                    "504001006", 3);
        }
    }

    /**
     * 多卡卡状态检测
     *
     * @param context    上下文
     * @param detectFlag 检测flag
     */
    public static void mutlSimStateDetect(Context context, int detectFlag) {
        // Dual-slot flow with early exits checked in this order: airplane mode, slot 0 inactive,
        // slot 1 inactive, both slots absent. Each lock check looks at one slot only when the
        // other slot is READY, ABSENT or UNKNOWN. If slot 1 is locked, the run stops there. When
        // both slots are locked, neither condition holds and no lock fault is recorded.
        Log.i(LOG_TAG, "mutlSimStateDetect detectFlag:" + detectFlag);
        DetectUtil.getDetectionTypeIdentifier(detectFlag);
        // 先判断飞行模式
        boolean bool = DetectUtil.flightModeStatusDetection(context, detectFlag);
        if (bool) {
            return;
        }
        // 判断卡槽0的状态
        int simState0 = DetectUtil.getSimState(context, SLOT_0);
        // 判断卡槽1的状态
        int simState1 = DetectUtil.getSimState(context, SLOT_1);
        // 判断卡槽0是否为激活状态
        if (DetectUtil.simCardNotActive(SLOT_0, simState0, detectFlag, "804001018",
                "504001018")) {
            return;
        }
        // 判断卡槽1是否为激活状态
        if (DetectUtil.simCardNotActive(SLOT_1, simState1, detectFlag, "804001024",
                "504001024")) {
            return;
        }
        // 判断双卡是否都不在位
        if (simState1 == TelephonyManager.SIM_STATE_ABSENT
                && simState0 == TelephonyManager.SIM_STATE_ABSENT) {
            // Both slots absent is recorded as one fault; a single absent slot is not reported
            // here.
            DetectResultSaverFactory.getDetectResultSaver(detectFlag).addFaultAdvice(
                    DetectUtil.sDetectModuleStr, "804001002",
                    "504001002", 3);
            return;
        }
        // 判断voice卡槽是否是锁定状态
        if (simState0 == TelephonyManager.SIM_STATE_READY
                || simState0 == TelephonyManager.SIM_STATE_ABSENT
                || simState0 == TelephonyManager.SIM_STATE_UNKNOWN) {
            // 不是锁定状态
            if (DetectUtil.simStateIsLocked(simState1, detectFlag, "804001026",
                    "504001026")) {
                return;
            }
        }
        // 判断data卡槽是否是锁定状态
        if (simState1 == TelephonyManager.SIM_STATE_READY
                || simState1 == TelephonyManager.SIM_STATE_ABSENT
                || simState1 == TelephonyManager.SIM_STATE_UNKNOWN) {
            // 不是锁定状态
            DetectUtil.simStateIsLocked(simState0, detectFlag, "804001020",
                    "504001020");
        }
    }

    /**
     * 获取检测标识
     *
     * @param detectFlag 检测标识
     */
    public static void getDetectionTypeIdentifier(int detectFlag) {
        // Sets the shared module string for flags 0, 1 and 2. Any other flag is only logged and
        // the previous value stays, so later faults are saved under whatever module string the
        // last matching call set.
        switch (detectFlag) {
            case 0:
                sDetectModuleStr = DETECTION_TYPE_SIM;
                break;
            case 1:
                sDetectModuleStr = DETECTION_TYPE_COMMUNICATION;
                break;
            case 2:
                sDetectModuleStr = DETECTION_TYPE_CALLTEST;
                break;
            default:
                Log.i(LOG_TAG, "Detection type identifier does not match");
                break;
        }
    }

    /**
     * 飞行模式状态检测
     *
     * @param context    上下文
     * @param detectFlag 检测标识
     * @return boolean flag
     */
    public static boolean flightModeStatusDetection(Context context, int detectFlag) {
        // When airplane mode is on, records both the advice and the repair action that turns
        // airplane mode off, then returns true so callers stop further SIM checks.
        boolean bool = DetectUtil.isAirplaneModeOn(context);
        if (bool) {
            DetectResultSaverFactory.getDetectResultSaver(detectFlag).addFaultAdvice(
                    DetectUtil.sDetectModuleStr, "804001001",
                    "504001001", 3);
            DetectResultSaverFactory.getDetectResultSaver(detectFlag).addFaultRepairDesc(
                    DetectUtil.sDetectModuleStr, "804001001",
                    "REPAIR_SETTING_AIRPLANE_MODE_OFF", EMPTY_STRING,
                    3);
            return true;
        }
        return false;
    }

    /**
     * 判断卡槽是否激活
     *
     * @param slot         卡槽
     * @param simState     sim卡状态
     * @param detectFlag   检测标识
     * @param problem      问题代号
     * @param repairTactic 修复策略
     * @return boolean
     */
    public static boolean simCardNotActive(int slot, int simState,
                                           int detectFlag, String problem, String repairTactic) {
        // An active sub or an absent SIM means there is nothing to activate, so false is returned
        // without recording anything. Otherwise the advice is saved, and the repair action tag
        // depends on the flag: flag 1 uses REPAIR_SETTINGS_ACTIVE_SIMCARD and every other flag
        // uses the _ON variant.
        boolean slotValue = DetectUtil.isSubActive(slot);
        if (slotValue || simState == TelephonyManager.SIM_STATE_ABSENT) {
            return false;
        }
        DetectResultSaverFactory.getDetectResultSaver(detectFlag).addFaultAdvice(
                DetectUtil.sDetectModuleStr, problem, repairTactic,
                3);
        if (detectFlag == 1) {
            DetectResultSaverFactory.getDetectResultSaver(detectFlag).addFaultRepairDesc(
                    DetectUtil.sDetectModuleStr, problem,
                    "REPAIR_SETTINGS_ACTIVE_SIMCARD", EMPTY_STRING,
                    3);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(detectFlag).addFaultRepairDesc(
                    DetectUtil.sDetectModuleStr, problem,
                    "REPAIR_SETTINGS_ACTIVE_SIMCARD_ON", EMPTY_STRING,
                    3);
        }
        return true;
    }

    /**
     * 判断卡状态是否为锁定状态
     *
     * @param simState     sim卡状态
     * @param detectFlag   检测标识
     * @param problem      问题代号
     * @param repairTactic 修复策略
     * @return boolean flag
     */
    public static boolean simStateIsLocked(int simState, int detectFlag,
                                           String problem, String repairTactic) {
        // 判断卡槽是否是锁定状态
        if (simState == TelephonyManager.SIM_STATE_PIN_REQUIRED
                || simState == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
            // 如果是锁定状态
            DetectResultSaverFactory.getDetectResultSaver(detectFlag).addFaultAdvice(
                    DetectUtil.sDetectModuleStr, problem, repairTactic,
                    3);
            // Only PIN required and PUK required count as locked. Every other state returns false
            // without recording anything.
            return true;
        }
        return false;
    }

    /**
     * @param context
     * @param item
     * @return DetectResult
     */
    public static DetectResult handleDetectEvent(Context context, DetectItem item) {
        // Runs one detection case in a fixed order: onCreate with the result holder, setUp on the
        // detection handler thread's looper, detect, record the pass flag, then tearDown. A
        // RuntimeException at any step is logged and the remaining steps, tearDown included, are
        // skipped. The result object is still returned, without a run result if the exception came
        // before setRunResult.
        DetectCase detectCase = DetectCase.get(item);
        DetectResult result = new DetectResult(item);
        try {
            Log.i(LOG_TAG, "Run detect for:" + detectCase.getClass().getSimpleName());
            detectCase.onCreate(context, result);
            detectCase.setUp(DetectTaskManager.getInstance().getDetectionHandlerThreadLooper());
            boolean isPass = detectCase.detect();
            result.setRunResult(isPass, false);
            detectCase.tearDown();
        } catch (RuntimeException e) {
            Log.i(LOG_TAG, "handleDetectEvent RuntimeException");
        }
        return result;
    }

    /**
     * 返回值是否处于漫游中
     *
     * @param context
     * @return boolean
     */
    public static boolean isRoaming(Context context) {
        // Reports network roaming for the default subscription. A null context or a missing
        // service gives false.
        if (context == null) {
            Log.d(LOG_TAG, "context is null");
            return false;
        }
        Object object = context.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager telephonyManager = null;
        if (object instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) object;
            return telephonyManager.isNetworkRoaming();
        }
        Log.d(LOG_TAG, "The telephonyManager in method isRoaming() is null");
        return false;
    }

    /**
     * 是否开启数据漫游
     *
     * @param context
     * @return
     */
    public static boolean isUserDataRoamingEnabled(Context context) {
        // Converts the default data subscription id to a slot; if the vendor API is missing, the
        // slot stays -1. Slot 1 reads data_roaming_sim2 and every other slot reads data_roaming.
        // Example: default data on slot 1 with data_roaming_sim2 set to 1 gives true.
        if (context == null) {
            Log.e(LOG_TAG, "context is invalid.");
            return false;
        }
        boolean isDataRoamingEnabled = false;
        int defaultDataSubId = getDefaultDataSubId(context);
        int defaultDataSlotId = DetectUtil.DEFAULT_SIMCARD_SLOTID_WISE_MODE;
        try {
            defaultDataSlotId = SubscriptionManagerEx.getSlotIndex(defaultDataSubId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get slot index error.");
        }
        int dataRoaming;
        String dataRoamingString = Settings.Global.DATA_ROAMING;
        if (defaultDataSlotId == SLOT_1) {
            dataRoamingString += "_sim2";
        }
        dataRoaming = Settings.Global.getInt(context.getContentResolver(), dataRoamingString, 0);
        if (dataRoaming != 0) {
            isDataRoamingEnabled = true;
        }
        return isDataRoamingEnabled;
    }

    /**
     * 检测网络是否在移动数据状态
     *
     * @param context 上下文context
     * @return 返回是否处于数据状态
     */
    public static boolean isDataConnected(Context context) {
        // Compares the default data state with DATA_CONNECTED, so connecting, suspended and
        // disconnected states all give false.
        Object object = context.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager mTelephonyManager = null;
        if (object instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) object;
            return mTelephonyManager.getDataState()
                    == TelephonyManager.DATA_CONNECTED;
        }
        Log.d(LOG_TAG, "The telephonyManager in method isDataConnected() is null");
        return false;
    }

    /**
     * 网络兼容性修复是否开启
     *
     * @param context 上下文context
     * @return 兼容性修复是否开启
     */
    public static boolean isDoRecovery(Context context) {
        // Any nonzero value of the recovery action setting counts as on. A null context or a
        // missing key gives false.
        if (context == null) {
            return false;
        }
        int recoveryStage = Settings.System.getInt(context.getContentResolver(),
                RECOVERY_ACTION_NAME, 0);
        return (recoveryStage != 0);
    }

    /**
     * 是否处于空闲通话状态
     *
     * @param context
     * @return
     */
    public static boolean isCallStateIdle(Context context) {
        // Idle means no ringing and no active call. A missing TelephonyManager gives false rather
        // than idle.
        Object object = context.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager mTelephonyManager = null;

        if (object instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) object;
            return (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE);
        } else {
            Log.d(LOG_TAG, "The telephonyManager in method isCallStateIdle() is null");
            return false;
        }
    }

    /**
     * 重连数据
     *
     * @param context 上下文
     */
    @RequiresApi(api = 26)
    public static void reConnectData(Context context) {
        // Tears down all data connections on the default data slot through internal classes. The
        // phone comes from the factory, its public mDcTracker field is read, and
        // cleanUpAllConnections is invoked on it with pdpReset as the reason. Reflective failures
        // are only logged, so the caller learns nothing about whether the reset happened.
        int slotId = DetectUtil.getDefaultDataSlotId(context);
        try {
            Class<?> hwPhoneFactoryCls =
                    Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Object phone = hwPhoneFactoryCls.getMethod(METHOD_NAME_PHONE,
                    int.class).invoke(hwPhoneFactoryCls, slotId);
            if (phone == null) {
                Log.e(LOG_TAG, "no phone of slot " + slotId);
                return;
            }
            Class<?> hwPhoneCls = Class.forName(CLASS_NAME_TELEPHONY_PHONE);
            Field field = hwPhoneCls.getField(FIELD_NAME_DCTRACKER);
            Class<?> hwDctrackerCls =
                    Class.forName(CLASS_NAME_DATACONNECTION_DCTRACKER);
            Method method = hwDctrackerCls.getMethod(METHOD_NAME_CLEAN_UP_ALL_CONNECTIONS,
                    String.class);
            method.invoke(field.get(phone), FIELD_NAME_RESET);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "NoSuchFieldException");
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, "NoSuchFieldError");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "InvocationTargetException");
        }
    }

    /**
     * 获取信号和网络的问题
     *
     * @param slot 卡槽
     * @return list
     */
    public static List<Integer> getSigNetworkIssueParam(int slot) {
        // The keys are 1 and 2, not the slot indexes 0 and 1; slot 0 and any other value return
        // the general list. The lists are returned by reference, so callers' changes persist in
        // the shared static state.
        List<Integer> mSigNetworkIssueParams;
        switch (slot) {
            case SUB_1:
                mSigNetworkIssueParams = sSub1SigNetworkIssueParams;
                break;
            case SUB_2:
                mSigNetworkIssueParams = sSub2SigNetworkIssueParams;
                break;
            default:
                mSigNetworkIssueParams = sSigNetworkIssueParams;
        }
        return mSigNetworkIssueParams;
    }

    /**
     * 未开启飞行模式时返回true
     *
     * @param context 上下文
     * @return boolean flag
     */
    public static boolean enhanceNetworkCompatibility(Context context) {
        // Returns the inverse of isAirplaneModeOn, so a null context gives true.
        return !DetectUtil.isAirplaneModeOn(context);
    }

    /**
     * 修复参数
     *
     * @param detectFlag    监测标识
     * @param module        模块名称
     * @param problemCode   问题代号
     * @param repairTactics 修复策略
     */
    public static void storeDetectResult(
            int detectFlag, String module, String problemCode, String repairTactics) {
        // Always saves the advice. Flags 0 and 1 also save a repair result pointing at the carrier
        // switch setting; other flags save nothing more.
        DetectResultSaverFactory.getDetectResultSaver(detectFlag).addFaultAdvice(
                module, problemCode, repairTactics,
                3);
        if (detectFlag == 1
                || detectFlag == 0) {
            DetectResultSaverFactory.getDetectResultSaver(detectFlag).addFaultRepairResult(
                    module, problemCode,
                    "REPAIR_SETTING_MOBILE_NETWORK_CARRIER_SWITCH_ON", EMPTY_STRING,
                    3);
        }
    }

    /**
     * 初始化数据
     *
     * @param context    上下文
     * @param causes     问题参数
     * @param module     模块名称
     * @param detectFlag 监测标识
     */
    public static void initializationParameters(
            Context context, List<Integer> causes, String module, int detectFlag) {
        // Must run before the detect*Item methods, which read these four fields. This overload
        // replaces sCauses with the caller's list.
        DetectUtil.sCauses = causes;
        DetectUtil.sContext = context;
        DetectUtil.sDetectModule = module;
        DetectUtil.sDetectFlag = detectFlag;
    }

    /**
     * initializationParameters
     *
     * @param context
     * @param module
     * @param detectFlag
     */
    public static void initializationParameters(
            Context context, String module, int detectFlag) {
        // Leaves sCauses as it was, so cause-based checks keep using the list from an earlier call
        // or the empty list created at class load.
        DetectUtil.sContext = context;
        DetectUtil.sDetectModule = module;
        DetectUtil.sDetectFlag = detectFlag;
    }

    /**
     * detectnetissueItem
     */
    public static void detectNetIssueItem() {
        // Saves the network issue advice when the current cause list holds 10002. The result is
        // filed under sDetectModule with sDetectFlag.
        if (DetectUtil.sCauses.contains(NET_ISSUE_CODE)) {
            DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag).addFaultAdvice(
                    DetectUtil.sDetectModule, "804005002",
                    "504005002", 3);
        }
    }

    /**
     * detect5gSwitchStatusItem
     */
    public static void detect5gSwitchStatusItem() {
        // sPhoneCount is read once at class load. Single-card devices report when slot 0 has NR
        // ability off. Dual-card devices report only when both slots have it off, using the same
        // problem code.
        if (sPhoneCount != MAX_PHONE_COUNT_DUAL_SIM) {
            if (!DetectUtil.is5gAbilitiOn(0)) {
                DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                        .addFaultAdvice(DetectUtil.sDetectModule,
                                "804002033",
                                "504002033",
                                3);
            }
        } else {
            if (!DetectUtil.is5gAbilitiOn(0)) {
                if (!DetectUtil.is5gAbilitiOn(1)) {
                    DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                            .addFaultAdvice(DetectUtil.sDetectModule,
                                    "804002033",
                                    "504002033",
                                    3);
                }
            }
        }
    }

    /**
     * detect Apnsettings
     */
    public static void detectApnSettingsItem() {
        // Compares the selected APN with the default APN list for the default data subscription. A
        // mismatch while mobile data is on is reported with a code chosen by card count and data
        // slot. A slot of -1, left when the vendor API is unavailable, takes the same code as slot
        // 1.
        DataDetectCase dataDetectCase = new DataDetectCase();
        int subId = getDefaultDataSubId(DetectUtil.sContext);
        int slotId = DetectUtil.DEFAULT_SIMCARD_SLOTID_WISE_MODE;
        try {
            slotId = SubscriptionManagerEx.getSlotIndex(subId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get slot index error.");
        }
        // 获取当前选择的APN
        String defaultApn = DataDetectCase.getSelectedApn(DetectUtil.sContext);
        // 获取APN 列表
        List<String> defaultApnList = dataDetectCase.getDefaultApnList(
                DetectUtil.sContext, subId);
        // 检查APN是否正确
        if (!defaultApnList.contains(defaultApn)
                && isUserDataEnabled(DetectUtil.sContext)) {
            if (DetectUtil.sPhoneCount != MAX_PHONE_COUNT_DUAL_SIM) {
                DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                        .addFaultAdvice(DetectUtil.sDetectModule, "804002004",
                                "504002004", 3);
            } else if (slotId == SLOT_0) {
                DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                        .addFaultAdvice(DetectUtil.sDetectModule, "804002018",
                                "504002018",
                                3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                        .addFaultAdvice(DetectUtil.sDetectModule, "804002023",
                                "504002023",
                                3);
            }
        } else if (defaultApn == null || defaultApnList.size() == 0) {
            // Reached when the APN matches or mobile data is off. If no APN is selected or the
            // default list is empty, the default APN is restored for the subscription; otherwise
            // the case is only logged.
            dataDetectCase.restoreDefaultApn(subId);
        } else {
            Log.d(LOG_TAG, "APN setting is abnormal");
        }
    }

    /**
     * detectSimCardFeeItem
     *
     * @param slot 双卡卡槽
     */
    public static void detectSimCardFeeItem(int slot) {
        // sim1
        if (DetectUtil.sCauses.contains(SIM_CARD1_ARREARS_CODE)
                || DbUtil.isSimCardFee(SLOT_0)
                || slot == SLOT_0) {
            // Slot 0 is reported when its arrears cause is present, when the database marks the
            // card as in arrears, or when the caller passes slot 0. Dual-card devices use a
            // slot-specific code and single-card ones a generic code. Fee dates are attached only
            // when DbUtil.feeDate is non-empty, copied into a new list for each record.
            if (MSimTelephonyManager.getDefault().getPhoneCount() == MAX_PHONE_COUNT_DUAL_SIM) {
                DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                        .addFaultAdvice(DetectUtil.sDetectModule, "804002020",
                                "504002020",
                                3);
                if (!DbUtil.feeDate.isEmpty()) {
                    DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                            .addFaultDescExtra(DetectUtil.sDetectModule, "804002020",
                                    new ArrayList<>(DbUtil.feeDate),
                                    3);
                }
            } else {
                DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                        .addFaultAdvice(DetectUtil.sDetectModule, "804002006",
                                "504002006",
                                3);
                if (!DbUtil.feeDate.isEmpty()) {
                    DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                            .addFaultDescExtra(DetectUtil.sDetectModule, "804002006",
                                    new ArrayList<>(DbUtil.feeDate),
                                    3);
                }
            }
        }
        // sim2
        if (DetectUtil.sCauses.contains(SIM_CARD2_ARREARS_CODE)
                || DbUtil.isSimCardFee(SLOT_1)
                || slot == SLOT_1) {
            // Slot 1 is reported on the same three triggers, without checking the card count.
            // Passing a slot other than 0 or 1 leaves only the cause list and the database as
            // triggers.
            DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                    .addFaultAdvice(DetectUtil.sDetectModule, "804002025",
                            "504002025",
                            3);
            if (!DbUtil.feeDate.isEmpty()) {
                DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                        .addFaultDescExtra(DetectUtil.sDetectModule, "804002025",
                                new ArrayList<>(DbUtil.feeDate),
                                3);
            }
        }
    }

    /**
     * detectSACloseItem
     */
    public static void detectSACloseItem() {
        // Looks, over the last seven days, for clusters of network errors that have no nearby
        // network-flow record whose Params contain NRNSA_NONE_ENDC. Both database files must exist
        // and both databases must open; otherwise any database that did open is closed and nothing
        // is recorded.
        File file = new File(PROTOCOL_DB);
        File filetest = new File(REPAIR_HELPER_DB);
        if (!(file.exists() && filetest.exists())) {
            Log.i(LOG_TAG, "The file does not exist!");
            return;
        }
        com.hihonor.detectrepair.commonlibrary.utils.DbUtil protocolDb =
                new com.hihonor.detectrepair.commonlibrary.utils.DbUtil(PROTOCOL_DB);
        com.hihonor.detectrepair.commonlibrary.utils.DbUtil repairHelperDb =
                new com.hihonor.detectrepair.commonlibrary.utils.DbUtil(REPAIR_HELPER_DB);
        if (!(protocolDb.isOpenDb() && repairHelperDb.isOpenDb())) {
            Log.d(LOG_TAG, "openProtocolDb failed.");
            if (protocolDb.isOpenDb()) {
                protocolDb.closeDb();
            }
            if (repairHelperDb.isOpenDb()) {
                repairHelperDb.closeDb();
            }
            return;
        }
        // 7 days measured value
        String days = DateUtil.getDaysAgo(7, "yyyyMMddHHmmss");
        // Query the error records from the repair helper db
        Map<Integer, List<String>> errorMap =
                new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
        // Errors with Reserve1 5 and ErrorCode 27 that are newer than the cutoff are grouped by
        // SIM_Index into lists of timestamp strings.
        String errorSql = "select TimeStamp, SIM_Index from CHRError "
                + "where Reserve1 = 5 and ErrorCode = 27 and TimeStamp > " + days;
        Cursor errorCursor = repairHelperDb.query(errorSql);
        // Each row appends its timestamp to the list for its key, and a list is created the first
        // time a key appears.
        while (errorCursor != null && errorCursor.moveToNext()) {
            int subInfo = errorCursor.getInt(errorCursor.getColumnIndex("SIM_Index"));
            String errorTime = errorCursor.getString(errorCursor.getColumnIndex("TimeStamp"));
            List<String> time = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
            if (errorMap.get(subInfo) != null) {
                time = errorMap.get(subInfo);
                errorMap.put(subInfo, time);
            }
            time.add(errorTime);
            errorMap.put(subInfo, time);
        }
        // Query the NRNSA_NONE_ENDC records from the protocol db
        Map<Integer, List<String>> openMap =
                new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
        // Network-flow rows are grouped by a sub id taken from the tens digit of SubInfo, and rows
        // with negative SubInfo are skipped. Example: SubInfo 12 gives 12 / 10 % 10 = 1, and
        // SubInfo 5 gives 0.
        String openSql = "select SubInfo, Timestamp from network_flow "
                + "where Params like '%NRNSA_NONE_ENDC%' and Timestamp > " + days;
        Cursor openCursor = protocolDb.query(openSql);
        while (openCursor != null && openCursor.moveToNext()) {
            int subInfo = openCursor.getInt(openCursor.getColumnIndex("SubInfo"));
            if (subInfo < 0) {
                continue;
            }
            int subId = subInfo / 10 % 10;
            String openTime = openCursor.getString(openCursor.getColumnIndex("Timestamp"));
            List<String> time = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
            if (openMap.get(subId) != null) {
                time = openMap.get(subId);
                openMap.put(subId, time);
            }
            time.add(openTime);
            openMap.put(subId, time);
        }
        // Both cursors and both databases are closed before evaluation, so processSAResult works
        // only on the in-memory maps.
        if (errorCursor != null) {
            errorCursor.close();
        }
        if (openCursor != null) {
            openCursor.close();
        }
        protocolDb.closeDb();
        repairHelperDb.closeDb();
        processSAResult(errorMap, openMap);
    }

    private static void processSAResult(Map<Integer, List<String>> errorMap,
                                        Map<Integer, List<String>> openMap) {
        // For each sub that has errors, both timestamp lists are sorted and compared as strings.
        // String order matches time order as long as every timestamp is fixed-width yyyyMMddHHmmss
        // digits, like the cutoff.
        for (Map.Entry<Integer, List<String>> entry : errorMap.entrySet()) {
            int subId = entry.getKey();
            List<String> errorSubList = entry.getValue();
            List<String> openSubList = openMap.get(subId);
            Collections.sort(errorSubList);
            if (!NullUtil.isNull(openSubList)) {
                Collections.sort(openSubList);
            }
            int errorCount = 0;
            // Sliding window over the sorted errors: positions i and i+2 bracket three consecutive
            // errors, so a sub with fewer than three errors skips the loop. A window qualifies
            // when the third error is earlier than 12 hours after the first. Example: errors at
            // hours 1, 4 and 9 of one day qualify; errors at hours 1, 4 and 14 do not.
            int size = errorSubList.size() - SUB_2;
            // Dates go into a set ordered newest first, so several qualifying windows on the same
            // day add only one entry.
            Set<String> dateList = new TreeSet<>(Comparator.reverseOrder());
            while (errorCount < size) {
                String time = errorSubList.get(errorCount);
                String time12 = DateUtil.addHourString(time, 12);
                if (errorSubList.get(errorCount + SUB_2).compareTo(time12) < 0) {
                    // A qualifying window is kept only if no open record lies between its first
                    // error and 12 hours later. Because the open list is sorted, the scan stops at
                    // the first record past the window end. The kept window contributes the date
                    // of its third error in yyyy/MM/dd form.
                    boolean isAdd = true;
                    if (!NullUtil.isNull(openSubList)) {
                        for (String openTime : openSubList) {
                            if (openTime.compareTo(time) >= 0 && openTime.compareTo(time12) <= 0) {
                                isAdd = false;
                            }
                            if (openTime.compareTo(time12) > 0) {
                                break;
                            }
                        }
                        if (isAdd) {
                            dateList.add(DateUtil.formatDate(
                                    errorSubList.get(errorCount + SUB_2).substring(0, 8),
                                    "yyyyMMdd", "yyyy/MM/dd"));
                        }
                    } else {
                        // With no open records for the sub, the first qualifying window adds its
                        // date and the loop for this sub ends, so at most one date is reported for
                        // it.
                        dateList.add(DateUtil.formatDate(
                                errorSubList.get(errorCount + SUB_2).substring(0, 8),
                                "yyyyMMdd", "yyyy/MM/dd"));
                        break;
                    }
                }
                errorCount++;
            }
            if (!dateList.isEmpty()) {
                // Joins the dates newest first, separated by a comma and a space. Single-card
                // devices record the generic code and skip the per-sub codes. Dual-card devices
                // record a code for sub 0 or sub 1, and any other sub value records nothing.
                StringBuilder date = new StringBuilder();
                int index = 0;
                for (String tempDate : dateList) {
                    date.append(tempDate);
                    if (index < dateList.size() - 1) {
                        date.append(", ");
                    }
                    index++;
                }
                if (MSimTelephonyManager.getDefault().getPhoneCount() < MAX_PHONE_COUNT_DUAL_SIM) {
                    DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                            .addFaultAdvice(DetectUtil.sDetectModule, "804002040",
                                    "504002040",
                                    3);
                    DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                            .addFaultDescExtra(DetectUtil.sDetectModule,
                                    "804002040",
                                    Collections.singletonList(date.toString()),
                                    3);
                    continue;
                }
                if (subId == 0) {
                    DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                            .addFaultAdvice(DetectUtil.sDetectModule,
                                    "804002041",
                                    "504002040",
                                    3);
                    DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                            .addFaultDescExtra(DetectUtil.sDetectModule,
                                    "804002041",
                                    Collections.singletonList(date.toString()),
                                    3);
                }
                if (subId == 1) {
                    DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                            .addFaultAdvice(DetectUtil.sDetectModule,
                                    "804002042",
                                    "504002040",
                                    3);
                    DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                            .addFaultDescExtra(DetectUtil.sDetectModule,
                                    "804002042",
                                    Collections.singletonList(date.toString()),
                                    3);
                }
            }
        }
    }

    /**
     * detectSIMstateitem
     */
    public static void detectSimStateItem() {
        // Runs the SIM state flow that matches the card count; any count other than 1 takes the
        // dual-slot flow. It then records a manual network selection fault for each slot that is
        // READY and set to manual selection, with one code on single-card devices and separate
        // codes for slots 0 and 1 otherwise.
        if (DetectUtil.sPhoneCount == 1) {
            DetectUtil.simStateDetect(DetectUtil.sContext, DetectUtil.sDetectFlag);
            if (DetectUtil.isManualSelection(DetectUtil.sContext, SLOT_0)) {
                DetectUtil.storeDetectResult(DetectUtil.sDetectFlag, DetectUtil.sDetectModule,
                        "804002029",
                        "504002029");
            }
        } else {
            DetectUtil.mutlSimStateDetect(DetectUtil.sContext, DetectUtil.sDetectFlag);
            if (DetectUtil.isManualSelection(DetectUtil.sContext, SLOT_0)) {
                DetectUtil.storeDetectResult(DetectUtil.sDetectFlag, DetectUtil.sDetectModule,
                        "804002030",
                        "504002030");
            }
            if (DetectUtil.isManualSelection(DetectUtil.sContext, SLOT_1)) {
                DetectUtil.storeDetectResult(DetectUtil.sDetectFlag, DetectUtil.sDetectModule,
                        "804002031",
                        "504002031");
            }
        }
    }

    /**
     * detectLTESwitchstatusitem
     */
    public static void detectLteSwitchStatusItem() {
        // Uses the device-level LTE ability. When it is off, records the advice plus a repair
        // entry: a repair result for flag 1, and a repair description with the _ON tag for other
        // flags.
        if (!DetectUtil.is4gAbilityOn()) {
            DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                    .addFaultAdvice(DetectUtil.sDetectModule, "804002001",
                            "504002001", 3);
            if (DetectUtil.sDetectFlag == 1) {
                DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                        .addFaultRepairResult(DetectUtil.sDetectModule, "804002001",
                                "REPAIR_SETTING_ENABLE_4G_SWITCH", EMPTY_STRING,
                                3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                        .addFaultRepairDesc(DetectUtil.sDetectModule, "804002001",
                                "REPAIR_SETTING_ENABLE_4G_SWITCH_ON", EMPTY_STRING,
                                3);
            }
        }
    }

    /**
     * detectDefaultDialerSettingsItem
     */
    public static void detectDefaultDialerSettingsItem() {
        // Runs only when a default outgoing slot is set and both slots are READY. The same list
        // object first carries the 1-based default slot for the description, then has the other
        // slot appended for the advice. Example: default slot 0 gives [1] and then [1, 2]; default
        // slot 1 gives [2] and then [2, 1].
        int defCallSettingSubId = getDefCallSetting(DetectUtil.sContext);
        if (defCallSettingSubId != DetectUtil.DEFAULT_SIMCARD_SLOTID_WISE_MODE) {
            if (!DetectUtil.isSimStateReady(DetectUtil.sContext, SLOT_0)
                    || !DetectUtil.isSimStateReady(DetectUtil.sContext, SLOT_1)) {
                return;
            }
            List<String> faultDescExtra = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
            faultDescExtra.add(String.valueOf(defCallSettingSubId + 1));
            DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                    .addFaultDescExtra(DetectUtil.sDetectModule,
                            "804003003",
                            faultDescExtra,
                            3);
            faultDescExtra.add(String.valueOf(((defCallSettingSubId == SLOT_0 ? 1
                    : 0)) + 1));
            DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                    .addFaultAdviceExtra(DetectUtil.sDetectModule,
                            "804003003",
                            "504003003", faultDescExtra,
                            3);
        }
    }

    /**
     * detectSimAbrasion
     */
    public static void detectSimAbrasionItem() {
        // Slot 0 abrasion uses a single-card or a dual-card code depending on sPhoneCount. Slot 1
        // is checked on every device and has its own code.
        ChrSimCheck chrSimCheck = new ChrSimCheck(DetectUtil.sDetectFlag);
        if (chrSimCheck.isSimAbrasion(0)) {
            if (sPhoneCount != MAX_PHONE_COUNT_DUAL_SIM) {
                DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                        .addFaultAdvice(DetectUtil.sDetectModule, "804001003",
                                "504001003", 3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                        .addFaultAdvice(DetectUtil.sDetectModule, "804001013",
                                "504001013", 3);
            }
        }
        if (chrSimCheck.isSimAbrasion(SLOT_1)) {
            DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag)
                    .addFaultAdvice(DetectUtil.sDetectModule, "804001014",
                            "504001014", 3);
        }
    }

    /**
     * 判断设备是否只有WIFI功能
     *
     * @param context 上下文
     * @return 设备是否只有WIFI功能
     */
    public static boolean isWifiOnly(Context context) {
        // Wi-Fi only means the connectivity service reports network type 0, the mobile type, as
        // not supported. A null context or a missing service gives false.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = null;
        Object object = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (object instanceof ConnectivityManager) {
            connectivityManager = (ConnectivityManager) object;
        }
        return (connectivityManager != null && !ConnectivityManagerEx.isNetworkSupported(0,
                connectivityManager));
    }

    /**
     * 是否是双CT卡手机
     *
     * @return true or false
     */
    public static boolean isDualCtSimCard() {
        // Conditions are checked in this order, and each failure returns false: a two-slot device,
        // dual IMS support, both SIMs READY, both cards identified as CT by the vendor API, and
        // not roaming. The checks read sContext, so initializationParameters must have run first.
        if (sPhoneCount != MAX_PHONE_COUNT_DUAL_SIM) {
            Log.e(LOG_TAG, "isn't dual cards phone");
            return false;
        }
        try {
            if (!HwTelephonyManager.getDefault().isDualImsSupported()) {
                Log.e(LOG_TAG, "isn't dual 4G phone");
                return false;
            }

            if (getSimState(sContext, SLOT_0) != TelephonyManager.SIM_STATE_READY
                    || getSimState(sContext, SLOT_1) != TelephonyManager.SIM_STATE_READY) {
                Log.e(LOG_TAG, "dual cards state aren't READY");
                return false;
            }

            if (!HwTelephonyManager.getDefault().isCTSimCard(SLOT_0)
                    || !HwTelephonyManager.getDefault().isCTSimCard(SLOT_1)) {
                Log.e(LOG_TAG, "isn't dual CTSimCard");
                return false;
            }
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "operate API from HwTelephonyManager error.");
            return false;
        }

        if (isRoaming(sContext)) {
            Log.e(LOG_TAG, "roaming, don't detect");
            return false;
        }
        return true;
    }

    /**
     * 双CT卡手机满足IMS条件时上报
     *
     * @param subId subId
     */
    public static void detectDualCtSimCard(int subId) {
        // When DbUtil reports the IMS condition for the sub, records a description carrying the
        // 1-based number (sub 0 becomes 1) together with the matching advice.
        if (DbUtil.isSatisfiedIms(subId)) {
            List<String> faultDescExtra = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
            faultDescExtra.add(String.valueOf(subId + 1));
            DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag).addFaultDescExtra(
                    DetectUtil.sDetectModule, "804003030",
                    faultDescExtra, 3);
            DetectResultSaverFactory.getDetectResultSaver(DetectUtil.sDetectFlag).addFaultAdvice(
                    DetectUtil.sDetectModule, "804003030",
                    "504003030", 3);
        }
    }

    /**
     * 根据modem id获取卡槽
     *
     * @param modemId 模块id
     * @return slotId
     */
    public static int getSlotIdByModemId(int modemId) {
        // Modem ids 0 to 2 are accepted, and any other id returns slot 0. The modem that matches
        // the default 4G slot maps to slot 0, and any other valid id maps to slot 1. Example: with
        // default 4G slot 1, modem 1 gives slot 0 and modem 0 gives slot 1.
        if (!isModemIdValid(modemId)) {
            Log.e(LOG_TAG, "getSubId: modemId is invalid!");
            return SLOT_0;
        }
        int mainSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        int slotId;
        if (modemId == mainSlotId) {
            slotId = SLOT_0;
        } else {
            slotId = SLOT_1;
        }
        Log.e(LOG_TAG, "getSlotId: mainSlotId:" + mainSlotId + ", slotId:" + slotId
                + ", modemId:" + modemId);
        return slotId;
    }

    /**
     * 线程休眠时间
     */
    public static void threadSleepSecs() {
        // Blocks the current thread for 300 ms. An interruption ends the sleep early and is
        // logged.
        try {
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "InterruptedException");
        }
    }

    /**
     * getNetworkName
     *
     * @param responseCode
     * @return responseCode
     */
    public static String getNetworkName(int responseCode) {
        // Maps internal radio codes to labels. Code 0 gives UNKNOW, while NR (7), IWLAN (8) and
        // any other code fall through to lowercase unknown.
        String responde;
        switch (responseCode) {
            case RADIO_TECH_UNKNOW:
                responde = UNKNOW_UP_STR;
                break;
            case RADIO_TECH_GSM:
                responde = PHONE_TYPE_GSM;
                break;
            case RADIO_TECH_WCDMA:
                responde = PHONE_TYPE_WCDMA;
                break;
            case RADIO_TECH_LTE:
                responde = PHONE_TYPE_LTE;
                break;
            case RADIO_TECH_TDS:
                responde = PHONE_TYPE_TDS;
                break;
            case RADIO_TECH_CDMA:
                responde = PHONE_TYPE_CDMA;
                break;
            case RADIO_TECH_HDR:
                responde = PHONE_TYPE_HDR;
                break;
            default:
                responde = UNKNOW_STR;
                break;
        }
        return responde;
    }

    /**
     * getNetworkType
     *
     * @param radioTech
     * @return radioTech
     */
    public static int getNetworkType(int radioTech) {
        // Folds platform network types into internal codes: the GSM family to 1, the UMTS/HSPA
        // family and 30 to 2, TD-SCDMA to 3, LTE and 19 to 4, EVDO and eHRPD to 6, CDMA and 1xRTT
        // to 5, NR to 7, IWLAN to 8, and anything else to 0.
        int type;
        switch (radioTech) {
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                type = DetectUtil.RADIO_TECH_GSM;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                type = DetectUtil.RADIO_TECH_WCDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                type = DetectUtil.RADIO_TECH_TDS;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case NETWORK_TYPE_LTE_CA:
                type = DetectUtil.RADIO_TECH_LTE;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                type = DetectUtil.RADIO_TECH_HDR;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                type = DetectUtil.RADIO_TECH_CDMA;
                break;
            case NETWORK_TYPE_DCHSPAP:
                type = DetectUtil.RADIO_TECH_WCDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                type = DetectUtil.RADIO_TECH_NR;
                break;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                type = DetectUtil.RADIO_TECH_IWLAN;
                break;
            default:
                type = DetectUtil.RADIO_TECH_UNKNOW;
                break;
        }
        return type;
    }

    /**
     * getNrModeName
     *
     * @param responseCode
     * @return responseCode
     */
    public static String getNrModeName(int responseCode) {
        // Maps vendor NR mode codes: 1 to NSA, 2 to SA, 3 to SA+NSA, and anything else, including
        // the -1 failure value, to unknown.
        String responde;
        switch (responseCode) {
            case NR_MODE_OPTION3:
                responde = NR_MODE_OPTION3_STR;
                break;
            case NR_MODE_OPTION2:
                responde = NR_MODE_OPTION2_STR;
                break;
            case NR_MODE_OPTION_FIX:
                responde = NR_MODE_OPTION_FIX_STR;
                break;
            default:
                responde = UNKNOW_STR;
                break;
        }
        return responde;
    }

    /**
     * The valid range runs from 0 inclusive to SUB_NUM (3) exclusive.
     */
    private static boolean isModemIdValid(int modemId) {
        return modemId >= 0 && modemId < SUB_NUM;
    }

    /**
     * Always reports support; no device check is made.
     */
    public static boolean isSupportHwCheck(){
        return true;
    }

    /**
     * Delegates to Object.toString; every field of this class is static, so there is no instance
     * state to show.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
