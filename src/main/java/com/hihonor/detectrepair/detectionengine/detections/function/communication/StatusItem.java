/*
 * Reads communication-related settings, telephony state and system properties and turns them into
 * display rows, with one class acting both as the collector and as the row type. The public
 * constructor builds a collector; getSimlessStatus and getSimRelateStatus rebuild a template list
 * of rows, route each through getStatus by id, and keep only rows whose result is non-null.
 * SIM-related rows are merged by id, so one row holds a string per slot. For the data-save row,
 * getDataSaveNotice runs the fault tree with mInterfaceRuleValidator installed; the validator
 * calls getPkgNameOfList, which fills mInstalledPackList, and that list is then split into two
 * groups of app names.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.systemmanager.netassistant.HwNetworkManager;
import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.detectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.utils.AppMsgReceiveUtil;
import com.hihonor.detectrepair.detectionengine.utils.ThirdPartyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data class
 */
public class StatusItem {
    private static final String TAG = "StatusItem";

    /**
     * Length of each per-slot result array, and the upper bound checked in getSimStatusResult, so
     * slot ids must be 0 or 1.
     */
    private static final int SUB_NUM = 2;

    private static final int INVALID = -1;

    /**
     * Value of the LOW_POWER_MODE system setting that getPowerSaveStatus reports as on; any other
     * value, including the default 0, reports off.
     */
    private static final int POWER_SAVING_MODE = 4;

    // slot 0-Sub1 1-Sub2
    // The Sub1 object by default
    private static final int SUB_ID_0 = 0;

    // The Sub2 object by default
    private static final int SUB_ID_1 = 1;

    // init slot ID
    private static final int SUB_INVALID = -1;

    // init container initial capacity
    private static final int LIST_INIT_SIZE = 16;

    // operator info enum value
    private static final int GET_OPERATOR_INFO = 0;

    // main rat info enum value
    private static final int GET_RAT_INFO = 1;

    // get main rat switch status
    private static final int GET_MAIN_RAT_SWITCH = 2;

    // get network mode enum value
    private static final int GET_NETWORK_MODE = 3;

    // get network search mode enum value
    private static final int GET_NET_SEARCH_MODE = 4;

    // volte switch enum value
    private static final int GET_VOLTE_SWITCH = 5;

    // special APN name enum value
    private static final int GET_SPE_APN_NAME = 6;

    // get NR mode status enum value
    private static final int GET_5G_MODE = 10;

    // get allow save battery mode enum value
    private static final int GET_SAVE_BATTERY_MODE = 11;

    // get data switch enum value
    private static final int GET_DATA_SWITCH = 12;

    // get default data slot enum value
    private static final int GET_DEFAULT_DATA_SLOT = 13;

    // get AI data slot switch enum value
    private static final int GET_AI_SWITCH_DATA_SWITCH = 14;

    private static final int GET_VPN_STATUS = 15;

    private static final int GET_CA_STATUS = 16;

    // get dual 4g status enum value
    private static final int GET_DUAL_4G_STATUS = 17;

    // get data save status enum value
    private static final int GET_DATA_SAVE_STATUS = 18;

    // get mode 5G save status enum value
    private static final int GET_MODE_5G_SAVE_STATUS = 19;

    private static final int GET_POWER_SAVE_STATUS = 20;

    // get dual 5g status enum value
    private static final int GET_DUAL_5G_STATUS = 21;

    // from settings database
    private static final String OPERATOR_INFO_NAME = "user_default_sub";

    private static final String RAT_INFO_NAME = "";

    private static final String MAIN_RAT_SWITCH_NAME = "";

    private static final String NETWORK_MODE_NAME = "";

    private static final String NET_SEARCH_MODE_NAME = "";

    private static final String VOLTE_SWITCH_NAME = "hw_volte_user_switch";

    private static final String SPE_APN_NAME_NAME = "";

    // NR status
    private static final String DEFAULT_5G_MODE_NAME = "";

    // save battery mode
    private static final String SAVE_BATTERY_MODE_NAME = "";

    // data switch setting
    private static final String DATA_SWITCH_NAME = "mobile_data";

    // setting up default data slot
    private static final String DEFAULT_DATA_SLOT_NAME = "user_datacall_sub";

    // get incall data switch
    private static final String AI_SWITCH_DATA_SWITCH_NAME = "intelligence_card_switch";

    /**
     * Settings.System key read by getVpnConnectStatus; only a stored 1 counts as on.
     */
    private static final String VPN_STATUS_NAME = "wifipro_network_vpn_state";

    // get ca
    private static final String CA_STATUS_NAME = "ca_settings_on";

    // get dual 4g status
    private static final String DUAL_4G_STATUS_NAME = "persist.radio.dualltecap";

    /**
     * Default for the property read in getDualLteStatus, and the notice returned when there is
     * nothing to report.
     */
    private static final String EMPTY_STR = "";

    // get mode 5G save status
    private static final String MODE_5G_SAVE_NAME = "low_power_switch_of_5g";

    /**
     * Settings.System key compared against POWER_SAVING_MODE.
     */
    private static final String LOW_POWER_MODE = "SmartModeStatus";

    // get dual 5g status name
    private static final String DUAL_5G_STATUS_NAME = "dual_sim_nr_enabler";

    /**
     * System property that decides which Settings.Global key getAiSwitchStatus reads: the row's
     * own key when true, SETTINGS_INCALL_DATA_SWITCH otherwise.
     */
    private static final String PROP_SMART_DUAL_CARD_MODE = "persist.sys.smart_switch_enable";

    private static final String SETTINGS_INCALL_DATA_SWITCH = "incall_data_switch";

    /**
     * Prefix used in getMainRatInfo when the slot is the default 4G slot.
     */
    private static final String NR_STRING = "5G:";

    /**
     * Prefix used in getMainRatInfo for the other slot.
     */
    private static final String LTE_STRING = "4G:";

    /**
     * Appended after every app name in getDataSaveNotice; the last one is removed with substring
     * before the text is returned.
     */
    private static final String PAUSE_SYMBOL = "、";

    /**
     * Joins the two app-name sentences when the notice has both groups.
     */
    private static final String LINE_SEPARATOR = "<br>";

    /**
     * Tag passed to getNormalDetectionResult when the data-save notice is built.
     */
    private static final String TREE_TAG = "ECOM";

    /**
     * Fault ids for which the validator parses the tree result as a package list and returns true.
     */
    private static final String[] FAULT_ID_ITEMS = { "804004012" };

    /**
     * Key of the array in the JSON parsed by getPkgNameOfList; input without it is ignored.
     */
    private static final String JSON_PKG_NAMES = "pkgNames";

    /**
     * Key read from each array element to get one package name.
     */
    private static final String JSON_PKG_NAME = "pkgName";

    // SIM index shown on UI
    private static final int SLOT_ID_1 = 1;

    /**
     * Shown by getDefaultDataSlot for any stored value other than 0.
     */
    private static final int SLOT_ID_2 = 2;

    /**
     * Every status read uses this context; rows created by the init methods get the same context
     * as the collector.
     */
    private Context mCtx;

    /**
     * enum value, status ID
     */
    private int mId;

    /**
     * slot index: 0 or 1, -1 if the status is not SIM related
     */
    private int mSlotId;

    // settings key or property name of the status
    private String mStatusName;

    // the status result of item
    private String mStatusResult;

    // status result of sim card with slotId
    private String[] mSimStatusResults = new String[SUB_NUM];

    /**
     * Template rows for per-slot statuses, rebuilt on every getSimRelateStatus call, so earlier
     * results are not reused.
     */
    private List<StatusItem> mGetSimRelateStatusList = new ArrayList<StatusItem>();

    /**
     * Template rows for device-wide statuses, rebuilt on every getSimlessStatus call.
     */
    private List<StatusItem> mGetSimlessStatusList = new ArrayList<StatusItem>();

    /**
     * May be null; then getDataSaveNotice skips the fault tree and neither clears nor refills
     * mInstalledPackList.
     */
    private FaultTreeInstance mFtInstance;

    /**
     * Written only by getPkgNameOfList and read by getDataSaveNotice; holds package names that
     * ThirdPartyUtil reports as installed.
     */
    private List<String> mInstalledPackList = new ArrayList<String>(LIST_INIT_SIZE);

    /**
     * Stays empty unless getNotice returns a non-null text for a row that also has a result.
     */
    private String mNotice = "";

    /**
     * Row constructor; mFtInstance stays null on rows, so only the collector can build the
     * data-save notice.
     */
    private StatusItem(int id, int slotId, String name, Context context) {
        mId = id;
        mSlotId = slotId;
        mStatusName = name;
        mCtx = context;
    }

    /**
     * Collector constructor: the instance gets INVALID as id and SUB_INVALID as slot, so it never
     * matches a status id itself.
     */
    public StatusItem(Context context, FaultTreeInstance ftInstance) {
        this(INVALID, SUB_INVALID, EMPTY_STR, context);
        mFtInstance = ftInstance;
    }

    /**
     * Fills the list in slot pairs, slot 0 before slot 1 for each id; addSimRelateItem depends on
     * this, because the first row of an id becomes the merged row.
     */
    private void initSimRelateStatusList(Context context) {
        if (mGetSimRelateStatusList.size() > 0) {
            mGetSimRelateStatusList.clear();
        }

        mGetSimRelateStatusList.add(new StatusItem(GET_OPERATOR_INFO, SUB_ID_0, OPERATOR_INFO_NAME, context));
        mGetSimRelateStatusList.add(new StatusItem(GET_OPERATOR_INFO, SUB_ID_1, OPERATOR_INFO_NAME, context));
        mGetSimRelateStatusList.add(new StatusItem(GET_RAT_INFO, SUB_ID_0, RAT_INFO_NAME, context));
        mGetSimRelateStatusList.add(new StatusItem(GET_RAT_INFO, SUB_ID_1, RAT_INFO_NAME, context));
        mGetSimRelateStatusList.add(new StatusItem(GET_MAIN_RAT_SWITCH, SUB_ID_0, MAIN_RAT_SWITCH_NAME, context));
        mGetSimRelateStatusList.add(new StatusItem(GET_MAIN_RAT_SWITCH, SUB_ID_1, MAIN_RAT_SWITCH_NAME, context));
        mGetSimRelateStatusList.add(new StatusItem(GET_NETWORK_MODE, SUB_ID_0, NETWORK_MODE_NAME, context));
        mGetSimRelateStatusList.add(new StatusItem(GET_NETWORK_MODE, SUB_ID_1, NETWORK_MODE_NAME, context));
        mGetSimRelateStatusList.add(new StatusItem(GET_NET_SEARCH_MODE, SUB_ID_0, NET_SEARCH_MODE_NAME, context));
        mGetSimRelateStatusList.add(new StatusItem(GET_NET_SEARCH_MODE, SUB_ID_1, NET_SEARCH_MODE_NAME, context));
        mGetSimRelateStatusList.add(new StatusItem(GET_VOLTE_SWITCH, SUB_ID_0, VOLTE_SWITCH_NAME, context));
        mGetSimRelateStatusList.add(new StatusItem(GET_VOLTE_SWITCH, SUB_ID_1, VOLTE_SWITCH_NAME, context));
        mGetSimRelateStatusList.add(new StatusItem(GET_SPE_APN_NAME, SUB_ID_0, SPE_APN_NAME_NAME, context));
        mGetSimRelateStatusList.add(new StatusItem(GET_SPE_APN_NAME, SUB_ID_1, SPE_APN_NAME_NAME, context));
    }

    /**
     * Every row here uses INVALID as slot, so these results go to mStatusResult and not to the
     * per-slot array.
     */
    private void initSimLessStatusList(Context context) {
        if (mGetSimlessStatusList.size() > 0) {
            mGetSimlessStatusList.clear();
        }

        mGetSimlessStatusList.add(new StatusItem(GET_5G_MODE, INVALID, DEFAULT_5G_MODE_NAME, context));
        mGetSimlessStatusList.add(new StatusItem(GET_SAVE_BATTERY_MODE, INVALID, SAVE_BATTERY_MODE_NAME, context));
        mGetSimlessStatusList.add(new StatusItem(GET_DATA_SWITCH, INVALID, DATA_SWITCH_NAME, context));
        mGetSimlessStatusList.add(new StatusItem(GET_DEFAULT_DATA_SLOT, INVALID, DEFAULT_DATA_SLOT_NAME, context));
        mGetSimlessStatusList.add(
            new StatusItem(GET_AI_SWITCH_DATA_SWITCH, INVALID, AI_SWITCH_DATA_SWITCH_NAME, context));
        mGetSimlessStatusList.add(new StatusItem(GET_VPN_STATUS, INVALID, VPN_STATUS_NAME, context));
        mGetSimlessStatusList.add(new StatusItem(GET_DUAL_4G_STATUS, INVALID, DUAL_4G_STATUS_NAME, context));
        mGetSimlessStatusList.add(new StatusItem(GET_DATA_SAVE_STATUS, INVALID, EMPTY_STR, context));
        mGetSimlessStatusList.add(new StatusItem(GET_MODE_5G_SAVE_STATUS, INVALID, EMPTY_STR, context));
        mGetSimlessStatusList.add(new StatusItem(GET_POWER_SAVE_STATUS, INVALID, EMPTY_STR, context));
        mGetSimlessStatusList.add(new StatusItem(GET_DUAL_5G_STATUS, INVALID, EMPTY_STR, context));
    }

    /**
     * get status result of item from Settings. Global or H_API
     *
     * @param item item
     * @return the result string of item
     */
    private String getStatus(StatusItem item) {
        // Ids with no case below, such as GET_RAT_INFO, GET_NETWORK_MODE and GET_SPE_APN_NAME,
        // leave this null, and both public getters then leave the row out.
        String result = null;

        switch (item.getId()) {
            case GET_OPERATOR_INFO:
                result = getOperatorInfo(item);
                break;

            case GET_MAIN_RAT_SWITCH:
                result = getMainRatInfo(item);
                break;

            case GET_NET_SEARCH_MODE:
                result = getNetSerachMode(item);
                break;

            case GET_VOLTE_SWITCH:
                result = getVolteSwitch(item);
                break;

            case GET_5G_MODE:
                result = getNrModeStatus();
                break;

            case GET_SAVE_BATTERY_MODE:
                result = getDataAlwaysOnStatus();
                break;

            case GET_DATA_SWITCH:
                result = getDataSwitchStatus(item);
                break;

            case GET_DEFAULT_DATA_SLOT:
                result = getDefaultDataSlot(item);
                break;

            case GET_AI_SWITCH_DATA_SWITCH:
                result = getAiSwitchStatus(item);
                break;

            case GET_VPN_STATUS:
                result = getVpnConnectStatus(item);
                break;

            case GET_DUAL_4G_STATUS:
                result = getDualLteStatus(item);
                break;

            case GET_DATA_SAVE_STATUS:
                result = getDataSaveStatus();
                break;

            case GET_MODE_5G_SAVE_STATUS:
                result = get5GSaveStatus();
                break;

            case GET_POWER_SAVE_STATUS:
                result = getPowerSaveStatus();
                break;

            case GET_DUAL_5G_STATUS:
                result = getDual5GStatus();
                break;

            default:
                // result is set as null default
                break;
        }
        return result;
    }

    /**
     * Returns the label for a status id, or null for ids without a label such as GET_NETWORK_MODE,
     * GET_SPE_APN_NAME, GET_CA_STATUS and GET_DUAL_4G_STATUS.
     */
    private String getSwitchNameString(int item) {
        String statusNameString = null;
        switch (item) {
            case GET_OPERATOR_INFO:
                statusNameString = mCtx.getString(R.string.operator_info);
                break;
            case GET_RAT_INFO:
                statusNameString = mCtx.getString(R.string.rat_strength);
                break;
            case GET_MAIN_RAT_SWITCH:
                statusNameString = mCtx.getString(R.string.main_rat_switch);
                break;
            case GET_NETWORK_MODE:
                break;
            case GET_NET_SEARCH_MODE:
                statusNameString = mCtx.getString(R.string.operator_search_modem);
                break;
            case GET_VOLTE_SWITCH:
                statusNameString = mCtx.getString(R.string.volte_switch);
                break;
            case GET_SPE_APN_NAME:
                break;
            case GET_5G_MODE:
                statusNameString = mCtx.getString(R.string.nr_network_mode_selection);
                break;
            case GET_SAVE_BATTERY_MODE:
                statusNameString = mCtx.getString(R.string.keep_wlan_on_during_sleep);
                break;
            case GET_DATA_SWITCH:
                statusNameString = mCtx.getString(R.string.data_switch);
                break;
            case GET_DEFAULT_DATA_SLOT:
                statusNameString = mCtx.getString(R.string.default_data_slot);
                break;
            case GET_AI_SWITCH_DATA_SWITCH:
                statusNameString = mCtx.getString(R.string.ai_data_slot_selection);
                break;
            case GET_VPN_STATUS:
                statusNameString = mCtx.getString(R.string.vpn_connect_status);
                break;
            case GET_CA_STATUS:
                break;
            case GET_DUAL_4G_STATUS:
                break;
            case GET_DATA_SAVE_STATUS:
                statusNameString = mCtx.getString(R.string.ai_data_save_selection);
                break;
            case GET_MODE_5G_SAVE_STATUS:
                statusNameString = mCtx.getString(R.string.mode_5G_save);
                break;
            case GET_POWER_SAVE_STATUS:
                statusNameString = mCtx.getString(R.string.power_save_mode);
                break;
            case GET_DUAL_5G_STATUS:
                statusNameString = mCtx.getString(R.string.dual_5G_status);
                break;
            default:
                break;
        }

        return statusNameString;
    }

    private String get5GSaveStatus() {
        String saveStatus;
        // Boolean.parseBoolean gives false for null or any text other than "true" in any case, so
        // a missing setting is shown as off.
        boolean result = Boolean.parseBoolean(Settings.Global.getString(mCtx.getContentResolver(), MODE_5G_SAVE_NAME));
        if (result) {
            saveStatus = mCtx.getString(R.string.switch_open);
        } else {
            saveStatus = mCtx.getString(R.string.switch_close);
        }

        return saveStatus;
    }

    private String getPowerSaveStatus() {
        String saveStatus;
        // Default 0 is used when the setting is missing, which differs from POWER_SAVING_MODE and
        // so reads as off.
        int saveStatusCode = Settings.System.getInt(mCtx.getContentResolver(), LOW_POWER_MODE, 0);
        if (POWER_SAVING_MODE == saveStatusCode) {
            saveStatus = mCtx.getString(R.string.switch_open);
        } else {
            saveStatus = mCtx.getString(R.string.switch_close);
        }
        return saveStatus;
    }

    private String getDual5GStatus() {
        String dual5GStatus;
        // Same rule as get5GSaveStatus: only the text "true" in any case counts as on.
        boolean result = Boolean.parseBoolean(
            Settings.Global.getString(mCtx.getContentResolver(), DUAL_5G_STATUS_NAME));
        if (result) {
            dual5GStatus = mCtx.getString(R.string.switch_open);
        } else {
            dual5GStatus = mCtx.getString(R.string.switch_close);
        }

        return dual5GStatus;
    }

    private String getOperatorInfo(StatusItem item) {
        // Checks run in this order: an absent SIM wins, then a null operator name gives the
        // failure text, and only then is the slot labelled as main or secondary card by comparing
        // it with the default 4G slot.
        int defaultSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        String operator = DetectUtil.getNetworkOperatorName(item.getSlotId());
        String opInfo;
        if (DetectUtil.getSimState(mCtx, item.getSlotId()) == TelephonyManager.SIM_STATE_ABSENT) {
            opInfo = mCtx.getString(R.string.no_sim_card);
        } else if (operator == null) {
            Log.i(TAG, "getOperatorInfo null");
            opInfo = mCtx.getString(R.string.get_status_failed);
        } else if (defaultSlotId == item.getSlotId()) {
            opInfo = mCtx.getString(R.string.main_card) + operator;
        } else {
            opInfo = mCtx.getString(R.string.slave_card) + operator;
        }
        return opInfo;
    }

    private String getNetworkInfo(StatusItem item) {
        // Builds "type:dBm" from the registered network type and the RSSI, or returns the failure
        // text when the type is null.
        String netWorkTypeString = DetectUtil.getRegNetworkType(item.getSlotId());
        int dbm = DetectUtil.getRssiFromPhone(mCtx, item.getSlotId());
        String result = null;
        if (netWorkTypeString == null) {
            Log.i(TAG, "getNetworkInfo null");
            result = mCtx.getString(R.string.get_status_failed);
        } else {
            result = netWorkTypeString + ":" + Integer.toString(dbm);
        }
        return result;
    }

    private String getMainRatInfo(StatusItem item) {
        // Without 5G support, every slot gets the failure text instead of a switch state.
        if (!DetectUtil.isSupport5G()) {
            return mCtx.getString(R.string.get_status_failed);
        }

        boolean nr5gStatus = DetectUtil.is5gAbilitiOn(item.getSlotId());
        boolean lte4gStatus = DetectUtil.is4gAbilityOn(item.getSlotId());
        int defaultSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        String openString = mCtx.getString(R.string.switch_open);
        String closeString = mCtx.getString(R.string.switch_close);
        String mainRatInfo;
        // The default 4G slot reports its 5G ability and the other slot its 4G ability; for
        // example, slot 0 as default slot with 5G on gives NR_STRING followed by the open label.
        if (defaultSlotId == item.getSlotId()) {
            mainRatInfo = NR_STRING + (nr5gStatus ? openString : closeString);
        } else {
            mainRatInfo = LTE_STRING + (lte4gStatus ? openString : closeString);
        }
        return mainRatInfo;
    }

    private String getNetSerachMode(StatusItem item) {
        String netSearchMode;
        // Manual network selection gives the manual label; every other case, including any failure
        // inside DetectUtil, gives the automatic label.
        if (DetectUtil.isManualSelection(mCtx, item.getSlotId())) {
            netSearchMode = mCtx.getString(R.string.manual_search);
        } else {
            netSearchMode = mCtx.getString(R.string.auto_search);
        }
        return netSearchMode;
    }

    private String getVolteSwitch(StatusItem item) {
        String volteSwitch;
        int result = -1;

        try {
            // The key is the row name plus "_" and the slot, so slot 1 reads VOLTE_SWITCH_NAME
            // followed by "_1".
            result = Settings.System.getInt(mCtx.getContentResolver(),
                item.getStatusName() + "_" + Integer.toString(item.getSlotId()));
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException：item.getStatusName()" + item.getStatusName());
            // A missing setting gives the failure text instead of off.
            return mCtx.getString(R.string.get_status_failed);
        }

        // Only 1 is on; 0 and any other stored value show as off.
        if (1 == result) {
            volteSwitch = mCtx.getString(R.string.switch_open);
        } else {
            volteSwitch = mCtx.getString(R.string.switch_close);
        }
        return volteSwitch;
    }

    private String getApnName(StatusItem item) {
        String openString = mCtx.getString(R.string.switch_open);
        String closeString = mCtx.getString(R.string.switch_close);
        String volteSwitch = null;
        int valueName = -1;
        try {
            // Same slot-suffixed key as getVolteSwitch, but read from Settings.Global and with
            // three results: 1 is on, 0 is off, anything else including a missing setting is the
            // failure text.
            valueName = Settings.Global.getInt(mCtx.getContentResolver(),
                item.getStatusName() + "_" + Integer.toString(item.getSlotId()));
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException item.getStatusName()：" + item.getStatusName());
            valueName = -1;
        }
        if (valueName == 1) {
            volteSwitch = openString;
        } else if (valueName == 0) {
            volteSwitch = closeString;
        } else {
            volteSwitch = mCtx.getString(R.string.get_status_failed);
        }
        return volteSwitch;
    }

    private String getNrModeStatus() {
        if (!DetectUtil.isSupport5G()) {
            return mCtx.getString(R.string.get_status_failed);
        }

        // Returns DetectUtil's text as given; a null here would drop the row in getSimlessStatus.
        String nrModeStatus = DetectUtil.getNrOptionMode();
        return nrModeStatus;
    }

    // save battery mode status
    private String getDataAlwaysOnStatus() {
        String openString = mCtx.getString(R.string.switch_open);
        String closeString = mCtx.getString(R.string.switch_close);
        // Result follows DetectUtil.isDataAlwaysOn directly: true shows open, false shows closed.
        boolean dataAlwaysOnStatus = DetectUtil.isDataAlwaysOn(mCtx);
        String dataAlwaysOnResult = null;
        if (!dataAlwaysOnStatus) {
            dataAlwaysOnResult = closeString;
        } else {
            dataAlwaysOnResult = openString;
        }
        return dataAlwaysOnResult;
    }

    private String getDataSwitchStatus(StatusItem item) {
        String openString = mCtx.getString(R.string.switch_open);
        String closeString = mCtx.getString(R.string.switch_close);
        int dataStatus = 0;
        try {
            // A missing setting leaves dataStatus at 0, so it is shown as off rather than as a
            // failure.
            dataStatus = Settings.Global.getInt(mCtx.getContentResolver(), item.getStatusName());
        } catch (Settings.SettingNotFoundException e) {
            // catch exception
            Log.e(TAG, "getDataSwitchStatus SettingNotFoundException!");
        }
        String dataSwitchResult = null;
        if (dataStatus == 0) {
            dataSwitchResult = closeString;
        } else {
            dataSwitchResult = openString;
        }
        return dataSwitchResult;
    }

    private String getDefaultDataSlot(StatusItem item) {
        int defaultDataSlot = 0;
        try {
            // A missing setting leaves 0, which is shown as SIM 1.
            defaultDataSlot = Settings.Global.getInt(mCtx.getContentResolver(), item.getStatusName());
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "getDefaultDataSlot SettingNotFoundException!");
        }

        String curSlot = null;
        // Only 0 maps to SIM 1; any other value, such as 1 or a negative number, is shown as SIM
        // 2.
        if (defaultDataSlot == 0) {
            curSlot = mCtx.getString(R.string.sim_index, SLOT_ID_1);
        } else {
            curSlot = mCtx.getString(R.string.sim_index, SLOT_ID_2);
        }

        return curSlot;
    }

    private String getAiSwitchStatus(StatusItem item) {
        String aiSwitchResult;
        String openString = mCtx.getString(R.string.switch_open);
        String closeString = mCtx.getString(R.string.switch_close);
        // Both reads default to 0, so a missing key shows off.
        boolean devFlg = SystemPropertiesEx.getBoolean(PROP_SMART_DUAL_CARD_MODE, false);
        int aiSwitchStatus;
        if (devFlg) {
            aiSwitchStatus = Settings.Global.getInt(mCtx.getContentResolver(), item.getStatusName(), 0);
        } else {
            aiSwitchStatus = Settings.Global.getInt(mCtx.getContentResolver(), SETTINGS_INCALL_DATA_SWITCH, 0);
        }
        if (aiSwitchStatus == 0) {
            aiSwitchResult = closeString;
        } else {
            aiSwitchResult = openString;
        }
        return aiSwitchResult;
    }

    private String getVpnConnectStatus(StatusItem item) {
        String openString = mCtx.getString(R.string.switch_open);
        String closeString = mCtx.getString(R.string.switch_close);
        String vpnConnectResult = null;
        int vpnConnectStatus = 0;
        try {
            // A missing setting leaves 0, which is shown as off.
            vpnConnectStatus = Settings.System.getInt(mCtx.getContentResolver(), item.getStatusName());
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException：item.getStatusName()" + item.getStatusName());
        }
        if (1 != vpnConnectStatus) {
            vpnConnectResult = closeString;
        } else {
            vpnConnectResult = openString;
        }
        return vpnConnectResult;
    }

    private String getCaSwitchStatus(StatusItem item) {
        String openString = mCtx.getString(R.string.switch_open);
        String closeString = mCtx.getString(R.string.switch_close);
        // Starts as off; any non-zero value turns it on, and a missing setting replaces it with
        // the failure text.
        String caResult = closeString;
        try {
            if (Settings.System.getInt(mCtx.getContentResolver(), item.getStatusName()) != 0) {
                caResult = openString;
            }
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException：item.getStatusName()" + item.getStatusName());
            caResult = mCtx.getString(R.string.get_status_failed);
        }
        return caResult;
    }

    private String getDualLteStatus(StatusItem item) {
        // Reads a device system property. When it is unset, the null result drops this row from
        // getSimlessStatus.
        String value = SystemPropertiesEx.get(item.getStatusName(), EMPTY_STR);
        return TextUtils.isEmpty(value) ? null : value;
    }

    private String getDataSaveStatus() {
        String openString = mCtx.getString(R.string.switch_open);
        String closeString = mCtx.getString(R.string.switch_close);
        // Reports on when the network policy manager says background data is restricted.
        boolean dataSaveSwitch = HwNetworkManager.getNetworkPolicyManager(mCtx).getRestrictBackground();
        if (dataSaveSwitch) {
            return openString;
        } else {
            return closeString;
        }
    }

    /**
     * Result and notice are both computed for each template row, then the row is kept only when
     * its result is non-null; the notice is copied only when it is non-null, so other rows keep
     * the empty default.
     */
    public List<StatusItem> getSimlessStatus() {
        List<StatusItem> items = new ArrayList<StatusItem>();
        initSimLessStatusList(mCtx);
        for (StatusItem item : mGetSimlessStatusList) {
            String statusResult = getStatus(item);
            String notice = getNotice(item);

            if (statusResult != null) {
                item.mStatusResult = statusResult;
                items.add(item);
                if (notice != null) {
                    item.mNotice = notice;
                }
            }
        }
        return items;
    }

    /**
     * Each non-null result is merged by id through addSimRelateItem, so the returned list has at
     * most one row per status id.
     */
    public List<StatusItem> getSimRelateStatus() {
        List<StatusItem> items = new ArrayList<StatusItem>();
        initSimRelateStatusList(mCtx);

        for (StatusItem item : mGetSimRelateStatusList) {
            String statusResult = getStatus(item);

            if (statusResult != null) {
                addSimRelateItem(items, item, statusResult);
            }
        }
        return items;
    }

    /**
     * Only the four ids below have a notice; for the data-save row the text is built from
     * installed apps, and the others use fixed strings.
     */
    private String getNotice(StatusItem item) {
        String notice = null;
        switch (item.getId()) {
            case GET_DATA_SAVE_STATUS:
                notice = getDataSaveNotice();
                break;
            case GET_MODE_5G_SAVE_STATUS:
                notice = mCtx.getString(R.string.mode_5G_save_notice);
                break;
            case GET_POWER_SAVE_STATUS:
                notice = mCtx.getString(R.string.power_save_mode_notice);
                break;
            case GET_DUAL_5G_STATUS:
                notice = mCtx.getString(R.string.dual_5G_notice);
                break;
            default:
                break;
        }

        return notice;
    }

    private String getDataSaveNotice() {
        String openString = mCtx.getString(R.string.switch_open);
        // With an empty open label, the comparison with getDataSaveStatus cannot be made, so no
        // notice is produced.
        if (TextUtils.isEmpty(openString)) {
            return EMPTY_STR;
        }
        // The app list is built only while the data-save switch reads as on.
        if (openString.equals(getDataSaveStatus())) {
            if (mFtInstance != null) {
                // The list is cleared before the run so that names from an earlier notice are not
                // repeated. The validator is set just for this call and removed afterwards.
                mInstalledPackList.clear();
                mFtInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
                mFtInstance.getNormalDetectionResult(TREE_TAG);
                mFtInstance.setInterfaceRuleValidator(null);
            }

            // No collected packages means there are no app names to show.
            if (NullUtil.isNull(mInstalledPackList)) {
                return EMPTY_STR;
            }
            StringBuffer limitedAppsNameBuff = new StringBuffer();
            StringBuffer unlimitedAppsNameBuff = new StringBuffer();

            for (String packageName : mInstalledPackList) {
                // check whether the app has data usage capability
                if (!AppMsgReceiveUtil.hasMeteredNetworkAccess(mCtx, packageName)) {
                    unlimitedAppsNameBuff.append(ThirdPartyUtil.getAppNameByPkgName(mCtx, packageName));
                    unlimitedAppsNameBuff.append(PAUSE_SYMBOL);
                } else {
                    limitedAppsNameBuff.append(ThirdPartyUtil.getAppNameByPkgName(mCtx, packageName));
                    limitedAppsNameBuff.append(PAUSE_SYMBOL);
                }
            }

            // Each name adds at least the pause symbol, so with a non-empty package list at least
            // one buffer has text. Removing the last character drops the trailing symbol, for
            // example "A、B、" becomes "A、B".
            if (TextUtils.isEmpty(unlimitedAppsNameBuff)) {
                String limitedApps = limitedAppsNameBuff.substring(0, limitedAppsNameBuff.length() - 1);
                return mCtx.getString(R.string.apps_unlimited_by_data) + limitedApps;
            } else if (TextUtils.isEmpty(limitedAppsNameBuff)) {
                String unlimitedApps = unlimitedAppsNameBuff.substring(0, unlimitedAppsNameBuff.length() - 1);
                return mCtx.getString(R.string.apps_limited_by_data) + unlimitedApps;
            } else {
                String limitedApps = limitedAppsNameBuff.substring(0, limitedAppsNameBuff.length() - 1);
                String unlimitedApps = unlimitedAppsNameBuff.substring(0, unlimitedAppsNameBuff.length() - 1);
                // Both groups are present, so both sentences are returned, separated by
                // LINE_SEPARATOR.
                return mCtx.getString(R.string.apps_unlimited_by_data) + limitedApps + LINE_SEPARATOR
                    + mCtx.getString(R.string.apps_limited_by_data) + unlimitedApps;
            }
        }
        return EMPTY_STR;
    }

    /**
     * Collects package names as a side effect: for a listed fault id it parses the tree result
     * into mInstalledPackList and returns true, and for any other id it returns false without
     * parsing.
     */
    private InterfaceRuleValidator mInterfaceRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(String faultTreeExecuteResult, String faultId, String requestName) {
            if (Arrays.asList(FAULT_ID_ITEMS).contains(faultId)) {
                getPkgNameOfList(faultTreeExecuteResult);
                return true;
            }
            return false;
        }

        @Override
        public boolean validateFault(String faultTreeExecuteResult) {
            // The overload without a fault id never matches.
            return false;
        }
    };

    /**
     * JSON string format:
     * {
     * "pkgNames": [
     * {
     * "pkgName": "com.youku.phone"
     * }
     * ]
     * }
     *
     * @param installedPackagesResultList JSON string with the package names to check
     */
    public void getPkgNameOfList(String installedPackagesResultList) {
        try {
            // Malformed JSON is caught below and only logged, leaving the list as it was.
            JSONObject jsonObject = new JSONObject(installedPackagesResultList);
            if (!jsonObject.has(JSON_PKG_NAMES)) {
                return;
            }
            JSONArray array = jsonObject.optJSONArray(JSON_PKG_NAMES);

            int length = array.length();

            if (length <= 0) {
                return;
            }

            // Names are appended without checking for duplicates, so a package listed twice is
            // added twice, and only packages reported as installed are kept.
            for (int i = 0; i < length; ++i) {
                JSONObject installedAppObject = array.optJSONObject(i);
                String packageName = installedAppObject.optString(JSON_PKG_NAME);

                if (ThirdPartyUtil.isPkgInstalled(mCtx, packageName)) {
                    mInstalledPackList.add(packageName);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "checkAppMsgReceive JSONException");
        }
    }

    /**
     * Merges per-slot results by id. For example, the slot 0 operator row is added with its result
     * at index 0, then the slot 1 operator row finds that row by id and writes its result at index
     * 1 of the existing row. The slot index must be 0 or 1.
     */
    public void addSimRelateItem(List<StatusItem> list, StatusItem addItem, String result) {
        for (StatusItem existItem : list) {
            if (existItem.getId() == addItem.getId()) {
                existItem.mSimStatusResults[addItem.getSlotId()] = result;
                return;
            }
        }
        // should add string to get into simStatusResults
        addItem.mSimStatusResults[addItem.getSlotId()] = result;
        list.add(addItem);
    }

    public int getId() {
        return mId;
    }

    public int getSlotId() {
        return mSlotId;
    }

    public String getStatusName() {
        return mStatusName;
    }

    /**
     * May be null for ids that have no label in getSwitchNameString.
     */
    public String getStatusNameString() {
        return getSwitchNameString(mId);
    }

    /**
     * Set only on rows returned by getSimlessStatus; rows returned by getSimRelateStatus keep it
     * null and use getSimStatusResult instead.
     */
    public String getStatusResult() {
        return mStatusResult;
    }

    public String getSimStatusResult(int index) {
        // Indexes outside 0..SUB_NUM-1 give "" instead of an exception; a slot with no result
        // gives null.
        return index < SUB_NUM && index > -1 ? mSimStatusResults[index] : "";
    }

    public String getStatusNotice() {
        return mNotice;
    }

    @Override
    public String toString() {
        // Only the slot 0 per-slot result is included.
        return "StatusItem{, mSubId='" + mSlotId + "', mStatusName='" + mStatusName + "', mStatusResult='" + mStatusResult + "', mSimStatusResult0='" + mSimStatusResults[0] + "}";
    }
}
