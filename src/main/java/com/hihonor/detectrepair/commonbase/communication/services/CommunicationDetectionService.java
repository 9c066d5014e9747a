/*
 * Bound service that answers telephony queries sent from another component through a Messenger.
 * All requests are handled on one background HandlerThread, which onCreate starts and onDestroy
 * quits, so requests are processed one at a time and in order. Depending on Message.what, a
 * request runs a call-barring or call-forwarding check through CallOperationExecution, reconnects
 * mobile data or reads the data-roaming flag by reflection into internal telephony classes, or
 * reads an RSSI value. Boolean outcomes are stored in the shared mIsResult field and then sent
 * back by sendMsg as a reply with what 1. The RSSI path replies by itself with what 2.
 */
package com.hihonor.detectrepair.commonbase.communication.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.hihonor.android.telephony.SubscriptionManagerEx;
import com.hihonor.detectrepair.commonbase.utils.CommonUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * CommunicationDetectionService
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class CommunicationDetectionService extends Service {
    private static final String TAG = "CommDetectionService";
    private static final String CLASS_NAME_TELEPHONY_PHONEFACTORY = "com.android.internal.telephony.PhoneFactory";
    private static final String CLASS_NAME_TELEPHONY_PHONE = "com.android.internal.telephony.Phone";
    private static final String FIELD_NAME_DCTRACKER = "mDcTracker";
    private static final String METHOD_NAME_PHONE = "getPhone";
    private static final String CLASS_NAME_TELEPHONY_SERVICE_STATE_TRACKER =
            "com.android.internal.telephony.ServiceStateTracker";
    private static final String CLASS_NAME_DATACONNECTION_DCTRACKER =
            "com.android.internal.telephony.dataconnection.DcTracker";
    private static final String METHOD_NAME_CLEAN_UP_ALL_CONNECTIONS = "cleanUpAllConnections";
    private static final String FIELD_NAME_RESET = "pdpReset";
    private static final String METHOD_NAME_DATA_ROAMING_ENABLED = "getDataRoamingEnabled";
    private static final String MULTI_SIM_DATA_CALL_SUBSCRIPTION = "multi_sim_data_call";
    private static final String KEY_NAME_RSSI = "RSSI";
    private static final String KEY_NAME_TYPE = "type";
    private static final String KEY_NAME_RESULT = "result";
    /**
     * Request codes compared with Message.what in the handler. A what of 1 runs the call-barring
     * check and a what of 2 runs the call-forwarding check.
     */
    private static final int MSG_DETECT = 1;
    private static final int MSG_RSSI_DETECT = 2;
    private static final int IS_CALL_BARRING_OPEN = 1;
    private static final int IS_CALL_FORWARD_OPEN = 2;
    private static final int RECONNECT_DATA = 3;
    private static final int IS_DATA_ROAMING_ENABLE = 5;
    private static final int GET_RSSI_FROM_PHONE = 6;
    private static final String ERROR_MSG_EMPTY = "msg is null or getData () returns null.";
    /**
     * Returned by getSlotIndex when the SubscriptionManagerEx API is not present on the device.
     */
    private static final int INVALID_VALUE = -1;
    private CallOperationExecution mCallOperationExecution;
    /**
     * Latest boolean outcome, shared by the check methods and sendMsg. It is not reset between
     * requests, so a request that sets nothing gets the previous value in its reply.
     */
    private boolean mIsResult;
    private String mFacility;
    private Messenger mMessenger;
    private Context mContext;
    private HandlerThread mHandlerThread;
    private int mSubId;

    /**
     * constructor
     */
    public CommunicationDetectionService() {
        mIsResult = false;
        // The service's own Context. It is only used from the handler, which runs after the
        // service has been attached.
        mContext = this;
        mHandlerThread = new HandlerThread(TAG);
    }

    /**
     * onBind
     *
     * @param intent bind intent
     * @return binder of the messenger
     */

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // mMessenger is created in onCreate. Android calls onCreate before onBind, so the
        // Messenger already exists here.
        return mMessenger.getBinder();
    }

    /**
     * onCreate
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onCreate() {
        mHandlerThread.start();
        // The Handler is bound to the HandlerThread's looper, so this blocking reflection and
        // telephony work runs off the main thread, one message at a time.
        mMessenger = new Messenger(new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message handleMsg) {
                Log.d(TAG, "msg.what = " + handleMsg.what);
                switch (handleMsg.what) {
                    case MSG_DETECT:
                        callBarringOpen(handleMsg);
                        sendMsg(handleMsg);
                        break;
                    case MSG_RSSI_DETECT:
                        callForwardOpen(handleMsg);
                        sendMsg(handleMsg);
                        break;
                    case RECONNECT_DATA:
                        reConnectData(mContext);
                        sendMsg(handleMsg);
                        break;
                    case IS_DATA_ROAMING_ENABLE:
                        // The global data-call setting is read, used as a subscription id and
                        // mapped to a slot index. That index (or -1) then selects the phone whose
                        // roaming flag becomes the reply.
                        mSubId = getDefaultDataSlotId(mContext);
                        mIsResult = isDataRoamingOn(getSlotIndex(mSubId));
                        sendMsg(handleMsg);
                        break;
                    case GET_RSSI_FROM_PHONE:
                        // This is the only case that does not reply through sendMsg.
                        // sendMessageToClient sends its own integer reply.
                        sendMessageToClient(handleMsg);
                        break;
                    default:
                        // Handler's base handleMessage does nothing, so an unknown code just gets
                        // a reply carrying the current mIsResult.
                        super.handleMessage(handleMsg);
                        sendMsg(handleMsg);
                }
            }
        });
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // quitSafely lets messages that are already due finish, then stops the looper. Messages
        // sent after this point are dropped.
        mHandlerThread.quitSafely();
        super.onDestroy();
    }


    private void callBarringOpen(Message msg) {
        // On an empty request this returns without touching mIsResult. The reply that follows then
        // carries the earlier result.
        if (msg == null || msg.getData() == null) {
            Log.d(TAG, ERROR_MSG_EMPTY);
            return;
        }
        // The bundle's "type" string is passed as the facility and arg1 as the subscription id. A
        // new CallOperationExecution is built for every request.
        mFacility = msg.getData().getString(KEY_NAME_TYPE);
        mSubId = msg.arg1;
        mCallOperationExecution = new CallOperationExecution(mContext,mSubId,mFacility);
        mIsResult = mCallOperationExecution.isCallbarringOpen();
        Log.d(TAG, "mResult =  " + mIsResult);
        return;
    }

    private void callForwardOpen(Message msg) {
        if (msg == null || msg.getData() == null) {
            Log.d(TAG, ERROR_MSG_EMPTY);
            return;
        }
        mFacility = msg.getData().getString(KEY_NAME_TYPE);
        mSubId = msg.arg1;
        mCallOperationExecution = new CallOperationExecution(mContext,mSubId,mFacility);
        mIsResult = mCallOperationExecution.isCallForwardOpen();
        Log.d(TAG, "mResult =  "  + mIsResult);
        return;
    }

    private void sendMsg(Message msg) {
        try {
            // Every boolean reply uses what 1, whatever request it answers. Clients tell requests
            // apart only by the order in which they sent them.
            Message replyMsg = Message.obtain(null, 1);
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_NAME_RESULT, mIsResult);
            replyMsg.setData(bundle);
            // If the client's Messenger is gone, RemoteException is logged and the reply is lost,
            // with no retry.
            msg.replyTo.send(replyMsg);
        } catch (RemoteException remoteException) {
            Log.e(TAG, "thread interrupted : RemoteException");
        }
    }

    private void sendMessageToClient(Message msg) {
        // Unlike the boolean paths, an empty request here gets no reply at all.
        if (msg == null || msg.getData() == null) {
            Log.d(TAG, ERROR_MSG_EMPTY);
            return;
        }
        // The facility comes from the "RSSI" bundle key, the same key that the reply uses for the
        // integer reading.
        mFacility = msg.getData().getString(KEY_NAME_RSSI);
        mSubId = msg.arg1;
        mCallOperationExecution = new CallOperationExecution(mContext,mSubId,mFacility);
        int rssi = mCallOperationExecution.getRssiForSubid(mContext);
        Log.d(TAG, "rssi =  "  + rssi);
        try {
            // RSSI replies use what 2, so clients can tell them apart from the boolean replies,
            // which use what 1.
            Message replyMsg = Message.obtain(null, 2);
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_NAME_RSSI, rssi);
            replyMsg.setData(bundle);
            msg.replyTo.send(replyMsg);
        } catch (RemoteException remoteException) {
            Log.e(TAG, "thread interrupted : RemoteException");
        }
        return;
    }

    private int getSlotIndex(int subId) {
        int index = INVALID_VALUE;
        try {
            // The catch covers builds where the vendor class or method is missing, and then -1 is
            // returned instead of crashing the handler thread.
            index = SubscriptionManagerEx.getSlotIndex(subId);
        } catch (NoClassDefFoundError | NoSuchMethodError err) {
            Log.e(TAG, "get slot index error.");
        }
        return index;
    }

    /**
     * reconnect data
     *
     * @param context context
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void reConnectData(Context context) {
        // The value from getDefaultDataSlotId is treated as a subscription id and mapped to a
        // slot. -1 reaches getPhone when the vendor API is missing.
        int slotId = getSlotIndex(getDefaultDataSlotId(context));
        try {
            // get the phone of the slot, then clean up all connections through the DcTracker
            Class<?> phoneFactory = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Method phoneMethod = phoneFactory.getMethod(METHOD_NAME_PHONE, Integer.TYPE);
            // getPhone is static, so Method.invoke ignores the receiver argument. The slot index
            // is the only argument that matters.
            Object phone = phoneMethod.invoke(phoneFactory, slotId);
            if (phone == null) {
                Log.e(TAG, "no phone of slot " + slotId);
                return;
            }
            // getField only finds public fields, so a non-public mDcTracker ends in
            // NoSuchFieldException.
            Field field = Class.forName(CLASS_NAME_TELEPHONY_PHONE).getField(FIELD_NAME_DCTRACKER);
            Method method = (Class.forName(CLASS_NAME_DATACONNECTION_DCTRACKER))
                    .getMethod(METHOD_NAME_CLEAN_UP_ALL_CONNECTIONS, String.class);

            // Asks the phone's DcTracker to clean up all data connections, passing "pdpReset" as
            // the reason string.
            method.invoke(field.get(phone), FIELD_NAME_RESET);
        }  catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchFieldException");
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "NoSuchFieldError");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException");
        }
    }

    /**
     * get default slot id
     *
     * @param context context
     * @return slot id
     */
    private int getDefaultDataSlotId(Context context) {
        if (context == null) {
            // Without a context, 0 is returned.
            return 0;
        }

        CommonUtils.isSupportNewVersion();
        // Reads the global "multi_sim_data_call" setting, which falls back to 0 when unset.
        int result = Settings.Global.getInt(context.getContentResolver(), MULTI_SIM_DATA_CALL_SUBSCRIPTION, 0);
        return result;
    }

    /**
     * to check if the data roaming is enable
     *
     * @param slotId slot id
     * @return if the data roaming is enable
     */
    private boolean isDataRoamingOn(int slotId) {
        Object obj = false;
        // If the system enables data roaming, return true.
        try {
            // get the phone of the slot and ask it whether data roaming is enabled
            Class<?> phoneFactory = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Method phoneMethod = phoneFactory.getMethod(METHOD_NAME_PHONE, Integer.TYPE);
            Object phone = phoneMethod.invoke(phoneFactory, slotId);
            // The method is looked up on the phone's runtime class, so a subclass's public
            // getDataRoamingEnabled is found.
            Method dataRoamingEnable = phone.getClass().getMethod(METHOD_NAME_DATA_ROAMING_ENABLED);
            obj = dataRoamingEnable.invoke(phone);
            // Only a Boolean result is returned directly.
            if (obj instanceof Boolean) {
                return (boolean) obj;
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException happened");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchFieldException happened");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException happened");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException happened");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException happened");
        }

        // Reached after a caught exception or a non-Boolean result, and returns true in both
        // cases.
        return true;
    }
}
