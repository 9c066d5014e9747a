/*
 * Turns USB_LIQUID broadcasts into SmartNotifyService requests posted under the SMART_NOTIFY_FAULT
 * action. onReceive reads the message type, then reads the stored liquid state from
 * NotifyConfigUpdate into mUsbLiquidState. dealBroadcast sends occur messages to dealUsbLiquid or
 * dealStandbyLiquid, which use broadcast type 0. It sends repair messages to dealRepair, which
 * uses type 3 and picks the fault code by whether the other kind of liquid is still recorded. Each
 * path builds its message through getInstantMessage, which records the incoming message type as
 * JSON state info.
 */
package com.hihonor.detectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.fat.DetectionResult;
import com.hihonor.detectrepair.smartnotify.config.NotifyConfigUpdate;
import com.hihonor.detectrepair.smartnotify.service.SmartNotifyService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * USB liquid broadcast received
 */
public class USBLiquidReceiver extends BroadcastReceiver {
    private static final String TAG = "USBLiquidReceiver";

    private static final String USBLIQUID_ACTION = "hihonor.intent.action.USB_LIQUID";
    private static final String NOTIFY_ACTION = "hihonor.intent.action.SMART_NOTIFY_FAULT";
    /**
     * The value under this extra key is one of the four codes below; any other value is logged as
     * an error and dropped.
     */
    private static final String MSG_USBLIQUID_TYPE = "MSG_USBLIQUID_TYPE";
    private static final String MSG_USBLIQUID_REPAIR = "0"; // repair USB
    private static final String MSG_USBLIQUID_OCCUR = "1"; // USB liquid
    private static final String MSG_STANDBY_LIQUID_REPAIR = "2"; // repair standby liquid
    private static final String MSG_STANDBY_LIQUID_OCCUR = "3"; // standby liquid
    private static final int DEFAULT_VALUE = -1;

    /**
     * These auto-remove lists are attached to an occur message when the other kind of liquid is
     * still recorded in mUsbLiquidState.
     */
    private static final String[] AUTO_REMOVE_USBLIQUID_ARRAY = {"820001047"};
    private static final String[] AUTO_REMOVE_STANDBY_LIQUID_ARRAY = {"820001048"};
    private static final String USB_LIQUID_SUGGEST_ID = "520001047";
    private static final String USB_STANDBY_LIQUID_SUGGEST_ID = "520001048";

    /**
     * Written in onReceive before dealBroadcast runs. dealBroadcast, isIgnore, dealUsbLiquid and
     * dealStandbyLiquid read it instead of taking it as a parameter, so it must be refreshed
     * first.
     */
    private String mUsbLiquidState;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            if (action == null || !action.equals(USBLIQUID_ACTION)) {
                return;
            }
            String liquidMsg = intent.getStringExtra(MSG_USBLIQUID_TYPE);
            Log.d(TAG, "received liquid broadcast, USB liquidMsg:" + liquidMsg);
            // A null or empty type ends handling before the stored state is read.
            if (TextUtils.isEmpty(liquidMsg)) {
                return;
            }

            // get USB liquid state
            mUsbLiquidState = NotifyConfigUpdate.getUsbLiquidState(context);

            dealBroadcast(context, intent, liquidMsg);
        } catch (BadParcelableException badParcelableException) {
            Log.e(TAG, "The BadParcelable is illeagle");
        } catch (RuntimeException runtimeException) {
            Log.e(TAG, "intent data error");
        }
    }

    private void dealBroadcast(Context context, Intent intent, String liquidMsg) {
        // Maps the string code to 0–3; the default branch leaves -1, which the second switch logs
        // as an error.
        int msgType = DEFAULT_VALUE;
        switch (liquidMsg) {
            case MSG_USBLIQUID_REPAIR:
                msgType = 0;
                break;
            case MSG_USBLIQUID_OCCUR:
                msgType = 1;
                break;
            case MSG_STANDBY_LIQUID_REPAIR:
                msgType = 2;
                break;
            case MSG_STANDBY_LIQUID_OCCUR:
                msgType = 3;
                break;
            default:
                break;
        }

        switch (msgType) {
            // Trace for message "0": stored state "3" picks fault 820001048 and the standby
            // suggestion, while stored state "1" picks 820001047 and the message is sent. With
            // stored state "0" or "2", isIgnore then drops the message.
            case 0:
                // repair USB
                if (MSG_STANDBY_LIQUID_OCCUR.equals(mUsbLiquidState)) {
                    // standby liquid still in
                    dealRepair(
                            context, intent, "820001048", USB_STANDBY_LIQUID_SUGGEST_ID,
                            liquidMsg);
                } else {
                    // standby liquid clear, send repaired message
                    dealRepair(
                            context, intent, "820001047", USB_LIQUID_SUGGEST_ID,
                            liquidMsg);
                }
                break;
            case 1:
                // USB liquid occur
                dealUsbLiquid(context, intent, liquidMsg);
                break;
            // This mirrors case 0: the USB fault code is used only when the stored state is "1",
            // and the standby code otherwise.
            case 2:
                // standby liquid repair
                if (MSG_USBLIQUID_OCCUR.equals(mUsbLiquidState)) {
                    dealRepair(
                            context, intent, "820001047", USB_LIQUID_SUGGEST_ID,
                            liquidMsg);
                } else {
                    dealRepair(
                            context, intent, "820001048", USB_STANDBY_LIQUID_SUGGEST_ID,
                            liquidMsg);
                }
                break;
            case 3:
                // case: standby liquid occur
                dealStandbyLiquid(context, intent, liquidMsg);
                break;
            default:
                Log.e(TAG, "braodcast msg error");
                break;
        }
    }

    /**
     * Handling Repair Broadcast
     *
     * @param context   context
     * @param intent    intent
     * @param faultCode faultCode
     * @param suggestId suggestId
     * @param state     state
     */
    private void dealRepair(Context context, Intent intent, String faultCode, String suggestId, String state) {
        // Suppression depends on the stored state, not on the incoming message, so a repair that
        // arrives while the stored state is already "0" or "2" sends nothing.
        if (isIgnore()) {
            return;
        }
        InstantMessage instantMessage = getInstantMessage(intent, faultCode, suggestId, null, state);
        invokeSmartNotifyService(context, instantMessage, true);
    }

    /**
     * Whether to Ignore the Repair Broadcast
     *
     * @return true or false
     */
    private boolean isIgnore() {
        if (MSG_STANDBY_LIQUID_REPAIR.equals(mUsbLiquidState)
                || MSG_USBLIQUID_REPAIR.equals(mUsbLiquidState)) {
            Log.e(TAG, "ignore broadcast");
            return true;
        }
        return false;
    }

    private void dealUsbLiquid(Context context, Intent intent, String state) throws BadParcelableException {
        InstantMessage instantMessage;
        // Stored state "3" adds the standby auto-remove list; any other state, including null,
        // sends no list.
        if (MSG_STANDBY_LIQUID_OCCUR.equals(mUsbLiquidState)) {
            // STANDBY liquid still in
            instantMessage = getInstantMessage(
                    intent, "820001047", USB_LIQUID_SUGGEST_ID, AUTO_REMOVE_STANDBY_LIQUID_ARRAY,
                    state);
        } else {
            instantMessage = getInstantMessage(
                    intent, "820001047", USB_LIQUID_SUGGEST_ID, null, state);
        }

        invokeSmartNotifyService(context, instantMessage, false);
    }

    private void dealStandbyLiquid(Context context, Intent intent, String state) throws BadParcelableException {
        InstantMessage instantMessage;
        // Stored state "1" adds the USB auto-remove list; any other state sends none.
        if (MSG_USBLIQUID_OCCUR.equals(mUsbLiquidState)) {
            // USB liquid still in
            instantMessage = getInstantMessage(
                    intent, "820001048", USB_STANDBY_LIQUID_SUGGEST_ID,
                    AUTO_REMOVE_USBLIQUID_ARRAY, state);
        } else {
            instantMessage = getInstantMessage(
                    intent, "820001048", USB_STANDBY_LIQUID_SUGGEST_ID, null, state);
        }

        invokeSmartNotifyService(context, instantMessage, false);
    }

    private InstantMessage getInstantMessage(
            Intent intent, String faultCode, String suggestId, String[] autoRemoveArrary, String state) {
        // Created before the try so that a JSONException still leaves a valid object, possibly
        // empty, for setStateInfo.
        JSONObject stateJSONObject = new JSONObject();
        boolean isEnCodeInt = intent.getIntExtra("REPLACE_TYPE", DEFAULT_VALUE) == 0;
        // Unlike InstantMessage.getInstantMessage, this puts the fault code and suggestion ID in
        // the first two constructor slots and passes a null repair ID list. The call sits outside
        // the try, so its exceptions reach the RuntimeException catch in onReceive.
        DetectionResult detectionResult =
                new DetectionResult(faultCode, suggestId, null,
                        intent.getIntExtra("REPLACE_TYPE", DEFAULT_VALUE));
        try {
            if (isEnCodeInt) {
                detectionResult.setFaultDescriptionTransArray(
                        intent.getIntArrayExtra("FAULT_DESCRIPTION_EXTRA"));
                detectionResult.setRepairSuggestionTransArray(
                        intent.getIntArrayExtra("REPAIR_SUGGESTION_EXTRA"));
            }
            // Stores the incoming message type, for example {"usb_liquid_state":"1"} for a USB
            // occur broadcast. If an array setter above throws, this put is skipped and the state
            // info stays {}.
            stateJSONObject.put("usb_liquid_state", state);
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            Log.e(TAG, "get array error");
        } catch (JSONException jsonException) {
            Log.e(TAG, "JSONException Error");
        }

        // The message's own fault code and extra info stay null, so the fault code travels only
        // inside the DetectionResult; status is always "0".
        InstantMessage instantMessage = new InstantMessage(
                null, null, String.valueOf(0), autoRemoveArrary, detectionResult);
        instantMessage.setStateInfo(stateJSONObject.toString());
        return instantMessage;
    }

    private void invokeSmartNotifyService(Context context, InstantMessage instantMessage, boolean isRepair) {
        try {
            Intent serviceIntent = new Intent(context, SmartNotifyService.class);
            // Repairs post type 3 and occurrences post type 0, the same pair
            // InstantMessageReceiver derives from FAULT_STAT.
            if (isRepair) {
                serviceIntent.putExtra("FLAG_BROADCAST_TYPE", 3);
            } else {
                serviceIntent.putExtra("FLAG_BROADCAST_TYPE", 0);
            }
            // Posted under the SMART_NOTIFY_FAULT action instead of USB_LIQUID.
            serviceIntent.putExtra("FLAG_BRAODCAST_MSG", NOTIFY_ACTION);
            serviceIntent.putExtra("FLAG_BROADCAST_NOTITY_DATA", instantMessage);
            context.startService(serviceIntent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e(TAG, "service not found");
        }
    }
}
