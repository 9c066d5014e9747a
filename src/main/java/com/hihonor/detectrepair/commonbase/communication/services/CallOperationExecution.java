/*
 * Checks through reflective telephony calls whether call barring or call forwarding is active for
 * one SIM slot, and reads that slot's LTE signal strength. The constructor starts a private
 * HandlerThread and picks one reply handler: LocalHandler when the service type is "CB",
 * CallForwardHandler otherwise. A public check sends an asynchronous query whose reply Message
 * targets that handler, then blocks in isGetResult until a handler calls notifyResult or 30
 * seconds pass. Each handler chains further queries on its own thread until one shows the service
 * active or the chain ends. The check called must match the handler chosen at construction,
 * because replies are only understood by their matching handler.
 */
package com.hihonor.detectrepair.commonbase.communication.services;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

import com.hihonor.android.os.AsyncResultEx;
import com.hihonor.android.telephony.SubscriptionManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonbase.utils.CompatUtils;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Each instance serves one slot and one kind of check, chosen at construction; only one check
 * should wait at a time, since all checks share one set of result flags.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class CallOperationExecution
{
    private static final String TAG = CallOperationExecution.class.getSimpleName();

    /**
     * Reflective method names looked up on the PhoneFactory class and on the phone object it
     * returns; METHOD_NAME_SIGNAL_STRENGTH is not used by the code here.
     */
    private static final String METHOD_NAME_PHONE = "getPhone";
    private static final String METHOD_NAME_CALL_BARRING_OPTION = "getCallbarringOption";
    private static final String METHOD_NAME_CALL_FORWARDING_OPTION = "getCallForwardingOption";
    private static final String METHOD_NAME_SIGNAL_STRENGTH = "getSignalStrength";
    /**
     * A first result element equal to this value means the queried barring facility is off; any
     * other value makes the barring check succeed.
     */
    private static final int CB_UNCHECKED = 0;


    /**
     * Forwarding status value that marks an entry as enabled in handleGetcfResponse.
     */
    private static final int CF_ACTION_ENABLE = 1;
    /**
     * Reason codes passed as the query argument of getCallForwardingOption.
     */
    private static final int CF_REASON_UNCONDITIONAL = 0;
    private static final int CF_REASON_BUSY = 1;


    /**
     * Telephony class names reached through reflection because these classes are not part of the
     * public SDK.
     */
    private static final String CLASS_NAME_TELEPHONY_CALL_FORWARD =
        "com.android.internal.telephony.CallForwardInfo";
    private static final String CLASS_NAME_TELEPHONY_PHONEFACTORY =
        "com.android.internal.telephony.PhoneFactory";
    /**
     * Fields read reflectively from each forwarding-info entry in the reply array.
     */
    private static final String FIELD_NAME_SERVICE_CLASS = "serviceClass";
    private static final String FIELD_NAME_STATUS = "status";
    /**
     * Bit tested in an entry's serviceClass; for example 3 & 1 = 1 counts as voice, while 2 & 1 =
     * 0 skips the entry.
     */
    private static final int SERVICE_CLASS_VOICE = 1;


    /**
     * Service type that selects LocalHandler in the constructor; any other value, null included,
     * selects CallForwardHandler.
     */
    private static final String CALL_BARRING = "CB";
    /**
     * Message.what codes that tag forwarding replies, so CallForwardHandler can tell the
     * unconditional reply (11) from the busy reply (12).
     */
    private static final int CF_REASON_UNCONDITIONAL_INT = 11;
    private static final int CF_REASON_BUSY_INT = 12;
    private static final int RSSI_DBM = -255;
    /**
     * Carrier-config key read in isCallbarringOpen to decide which facility the barring chain
     * starts from.
     */
    private static final String DISABLE_CALLBARRING = "carrier_disable_callBarring";
    /**
     * Upper bound, in milliseconds, on how long isGetResult blocks the caller.
     */
    private static final long WAIT_TIME_OUT = 30 * 1000L; /* 30 seconds */
    /**
     * Message.what codes, one per barring facility; they give LocalHandler the order of the chain,
     * 1 through 5.
     */
    private static final int CB_FACILITY_BAOC_INT = 1;
    private static final int CB_FACILITY_BAOIC_INT = 2;
    private static final int CB_FACILITY_BAOICXH_INT = 3;
    private static final int CB_FACILITY_BAIC_INT = 4;
    private static final int CB_FACILITY_BAICR_INT = 5;
    /**
     * Facility strings passed to getCallbarringOption, each paired with the what code of the same
     * suffix.
     */
    private static final String CB_FACILITY_BAOC = "AO";
    private static final String CB_FACILITY_BAOIC = "OI";
    private static final String CB_FACILITY_BAOICXH = "OX";
    private static final String CB_FACILITY_BAIC = "AI";
    private static final String CB_FACILITY_BAICR = "IR";

    /**
     * Guards mIsResult and mIsNotified and is the monitor the caller waits on in isGetResult.
     */
    private final Object mAsyncLock = new Object();

    /**
     * Set by the waiting thread and read by the handler thread, so a reply arriving after a
     * timeout is dropped instead of overwriting the next result.
     */
    private boolean mIsTimeOut = false;
    /**
     * mIsNotified lets a reply that lands before the caller begins waiting still count, since the
     * wait is skipped when it is already true.
     */
    private boolean mIsResult = false;
    private boolean mIsNotified = false;

    private int mSlotId = 0;

    private Context mContext = null;
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * mCallServiceType only chooses the handler and is not stored; the thread must be started
     * before getLooper is called, or the handler would have no looper.
     */
    public CallOperationExecution(final Context context , int slotId, String mCallServiceType)
    {

        this.mContext = context;
        this.mSlotId = slotId;

        // Always true inside the constructor, so each new instance gets its own handler thread.
        if (mHandlerThread == null)
        {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            if(CALL_BARRING.equals(mCallServiceType))
            {
                mHandler = new LocalHandler(mHandlerThread.getLooper());
            }
            else
            {
                mHandler = new CallForwardHandler(mHandlerThread.getLooper());
            }

        }
    }

    /**
     * Check call barring
     *
     * @return if checkout succeed return true, fail return false
     */
    public boolean isCallbarringOpen ()
    {
        // Stays false, so the chain starts at the first facility, when the carrier config bundle
        // is missing.
        boolean disableCfbar = false;
        Object object;
        CarrierConfigManager configManager = null;
        Boolean disableCallBarring;

        // The subscription id of the slot is used for the carrier config lookup.
        int subId = getSubIdForSlot(mSlotId);
        // Without a CarrierConfigManager no query is sent and the method returns false at once
        // rather than waiting out the timeout.
        object = mContext.getSystemService(Context.CARRIER_CONFIG_SERVICE);
        if ((object!= null) && (object instanceof CarrierConfigManager))
        {
            configManager = (CarrierConfigManager) object;
            PersistableBundle bundle = configManager.getConfigForSubId(subId);
            if (bundle != null)
            {
                disableCallBarring = bundle.getBoolean(DISABLE_CALLBARRING);
                disableCfbar = disableCallBarring == null ? false : disableCallBarring;
            }

            // Config false starts at BAOC and walks all five facilities; config true starts at
            // BAIC, so only BAIC and then BAICR are checked.
            if (!disableCfbar)
            {
                CallOperationExecution.getCallBarringOption(mContext
                    , mSlotId, CB_FACILITY_BAOC, mHandler
                        .obtainMessage(CB_FACILITY_BAOC_INT));

            }
            else
            {
                CallOperationExecution.getCallBarringOption(mContext
                    , mSlotId, CB_FACILITY_BAIC, mHandler
                        .obtainMessage(CB_FACILITY_BAIC_INT));
            }
        }
        else
        {
            Log.d(TAG,"configManager is null in isCallbarringOpen() method");
            return false;
        }

        // If reflection in getCallBarringOption fails, no reply is ever posted, so this waits the
        // full 30 seconds and returns false.
        return isGetResult();
    }

    /**
     * Obtain the signal strength of the current SIM card slot
     *
     * @param context context
     * @return Return to the signal strength
     */

    public int getRssiForSubid(Context context)
    {
        // Uses the slot given at construction; the context argument supplies the telephony
        // service.
        return getRssiForSubid(mSlotId,context);
    }

    /**
     * Returns the first subscription id of the slot, or INVALID_SUBSCRIPTION_ID when the vendor
     * class is missing at runtime or reports no ids.
     */
    private static int getSubIdForSlot(int slotIndex)
    {
        int[] subIds = null;
        try
        {
            // NoClassDefFoundError and NoSuchMethodError are caught because this vendor class or
            // method may be absent on the running platform.
            subIds = SubscriptionManagerEx.getSubId(slotIndex);
        }
        catch (NoClassDefFoundError | NoSuchMethodError e)
        {
            Log.e(TAG, "get sub id array error.");
        }
        return (subIds == null || subIds.length == 0)
            ? SubscriptionManager.INVALID_SUBSCRIPTION_ID : subIds[0];
    }

    /**
     * Returns the dBm of the first LTE entry of the slot's subscription (the default one when the
     * slot has none), or RSSI_DBM (-255) when telephony, the signal strength or the LTE list is
     * unavailable or empty.
     */
    private static int getRssiForSubid(int slotId,Context context)
    {
        int dbm = RSSI_DBM;
        Object telephonyObject = context.getSystemService (Context.TELEPHONY_SERVICE);
        TelephonyManager telephonyManager = null;
        if (telephonyObject instanceof TelephonyManager)
        {
            telephonyManager = (TelephonyManager) telephonyObject;
            int subId = getSubIdForSlot(slotId);
            // An invalid id leaves the default TelephonyManager in use rather than failing.
            if (SubscriptionManager.isValidSubscriptionId(subId))
            {
                telephonyManager = telephonyManager.createForSubscriptionId(subId);
            }
        }
        if (null != telephonyManager)
        {
            SignalStrength signalStrength = telephonyManager.getSignalStrength();
            if (signalStrength != null)
            {
                // Only LTE entries are considered; the first entry wins when several are reported.
                List<CellSignalStrengthLte> lteSignalStrength = signalStrength
                    .getCellSignalStrengths(CellSignalStrengthLte.class);
                if (!NullUtil.isNull(lteSignalStrength))
                {
                    if (lteSignalStrength.size() > 0)
                    {
                        dbm = lteSignalStrength.get(0).getDbm();
                    }
                }
            }
        }

        return dbm;
    }

    /**
     * Check call forward
     *
     * @return if checkout succeed return true, fail return false
     */
    public boolean isCallForwardOpen ()
    {
        // Starts the forwarding chain with the unconditional reason; CallForwardHandler goes on to
        // the busy reason if the first reply shows nothing enabled.
        CallOperationExecution.getCallForward(mContext, mSlotId, CF_REASON_UNCONDITIONAL,
            mHandler.obtainMessage(CF_REASON_UNCONDITIONAL_INT));
        return isGetResult();
    }

    /**
     * Blocks the caller for up to WAIT_TIME_OUT, unless notifyResult has already answered. A
     * timeout is judged by elapsed wall-clock time, so any earlier wake-up returns the current
     * mIsResult. After a timeout, mIsTimeOut makes the handlers ignore later replies. An interrupt
     * returns mIsResult without setting the timeout flag.
     */
    private boolean isGetResult ()
    {
        // Cleared so the handlers accept replies for this new check.
        mIsTimeOut = false;
        try
        {
            synchronized (mAsyncLock)
            {
                long startTime = System.currentTimeMillis();
                // Skipping the wait when a reply is already in avoids missing a notify that fired
                // before this thread took the lock.
                if (!mIsNotified)
                {
                    mAsyncLock.wait(WAIT_TIME_OUT);
                }
                // Reset under the lock so the next check cannot consume this reply's notification.
                mIsNotified = false;
                // A wake-up before the deadline keeps the handler's result; reaching the deadline
                // forces false even if mIsResult was set earlier.
                if (System.currentTimeMillis() > startTime + WAIT_TIME_OUT)
                {
                    Log.d(TAG, "wait timeout for detection " +
                        ": isCallbarringOpen");
                    mIsResult = false;
                    mIsTimeOut = true;
                }
            }
        }
        catch (InterruptedException e)
        {
            Log.e(TAG, "thread interrupted");
        }
        return mIsResult;
    }

    /**
     * notify result
     *
     * @param result whether the detection is normal,true：succeed；false：fail
     */
    public void notifyResult (boolean result)
    {
        // Runs on the handler thread; the lock makes the two flag writes visible to the waiting
        // thread together with the wake-up.
        synchronized (mAsyncLock)
        {
            mIsResult = result;
            mIsNotified = true;
            mAsyncLock.notifyAll();
        }
    }

    /**
     * Returns true as soon as one entry has the voice bit in serviceClass and a status equal to
     * CF_ACTION_ENABLE; a null or empty array, missing fields or a caught exception give false.
     */
    private boolean handleGetcfResponse(Object[] cfInfoArray)
    {
        Class callForwardInfo = null;
        Field serviceClsField = null;
        Field statusField =null;
        Object serviceClsValue = null;
        Object statusValue = null;
        if (cfInfoArray != null && cfInfoArray.length > 0)
        {
            try
            {
                // The class and the two fields are looked up once per reply and reused for every
                // entry in the loop.
                callForwardInfo = (Class) CompatUtils.getClass(CLASS_NAME_TELEPHONY_CALL_FORWARD).orElse(null);

                serviceClsField = (Field) CompatUtils.getField(callForwardInfo, FIELD_NAME_SERVICE_CLASS).orElse(null);

                statusField = (Field) CompatUtils.getField(callForwardInfo, FIELD_NAME_STATUS).orElse(null);

                for (Object cfInfo : cfInfoArray)
                {
                    serviceClsValue = CompatUtils.getFieldValue(cfInfo, serviceClsField).orElse(null);
                    if (serviceClsValue != null && serviceClsValue instanceof Integer)
                    {
                        // Entries for non-voice service classes are skipped even if they are
                        // enabled.
                        if ((((int) serviceClsValue) & SERVICE_CLASS_VOICE) != 0)
                        {
                            statusValue = CompatUtils.getFieldValue(cfInfo, statusField).orElse(null);

                            if ((statusValue != null && statusValue instanceof Integer)
                                && (CF_ACTION_ENABLE == (int) statusValue))
                            {
                                return true;
                            }
                        }
                    }
                }
            }
            catch (SecurityException e)
            {
                // Any of these failures ends the scan with false, so the chain treats the reply as
                // showing nothing enabled.
                Log.e(TAG, "SecurityException");
            }
            catch (IllegalArgumentException e)
            {
                Log.e(TAG, "IllegalArgumentException");
            }
            catch (UnsupportedOperationException e)
            {
                Log.e(TAG, "UnsupportedOperationException exception");
            }
        }
        else
        {
            Log.d(TAG, "results array is empty");
        }
        return false;
    }


    /**
     * Runs the barring chain: each reply either ends the check with true, ends it with false, or
     * sends the query for the next facility with the next what code.
     */
    private class LocalHandler extends Handler
    {
        LocalHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            Log.d(TAG, "LocalHandler received msg : " + msg.what);
            // After a timeout the caller has already returned false, so a late reply must neither
            // notify nor start further queries.
            if (mIsTimeOut)
            {
                Log.d(TAG, "LocalHandler message TimeOut ,just return.");
                return;
            }
            // A reply carrying an exception stops the chain at once with false; remaining
            // facilities are not queried.
            AsyncResultEx asyncResultEx = AsyncResultEx.from(msg.obj);
            if (asyncResultEx != null && asyncResultEx.getException() != null)
            {
                Log.d(TAG, "LocalHandler asyncResultEx.exception");
                notifyResult(false);
                return;
            }
            handleMessage(asyncResultEx,msg);
        }

        /**
         * Accepts only a non-empty int[] result; anything else ends the check with false before
         * result[0] is read.
         */
        private void handleMessage(AsyncResultEx asyncResultEx, Message msg)
        {
            int[] result;
            if (asyncResultEx != null && asyncResultEx.getResult() != null)
            {
                Object resultObject = asyncResultEx.getResult();
                if (resultObject instanceof int[])
                {
                    result = (int[]) resultObject;
                }
                else
                {
                    notifyResult(false);
                    return;
                }
            }
            else
            {
                notifyResult(false);
                return;
            }

            if (result.length == 0)
            {
                notifyResult(false);
                return;
            }

            // Query the barring facilities one after another until one is found active
            switch (msg.what)
            {
                case CB_FACILITY_BAOC_INT:
                    getCallBarringOptions(result,CB_FACILITY_BAOIC,CB_FACILITY_BAOIC_INT);
                    break;
                case CB_FACILITY_BAOIC_INT:
                    getCallBarringOptions(result,CB_FACILITY_BAOICXH,CB_FACILITY_BAOICXH_INT);
                    break;
                case CB_FACILITY_BAOICXH_INT:
                    getCallBarringOptions(result,CB_FACILITY_BAIC,CB_FACILITY_BAIC_INT);
                    break;
                case CB_FACILITY_BAIC_INT:
                    getCallBarringOptions(result,CB_FACILITY_BAICR,CB_FACILITY_BAICR_INT);
                    break;
                case CB_FACILITY_BAICR_INT:
                    // Last facility in the chain, so its answer is final: for example a reply of
                    // {0} here means none of the queried facilities is active.
                    notifyResult(result[0] != CB_UNCHECKED);
                    break;
                default:
                    // Also reached by forwarding what codes sent to this handler, so a mismatched
                    // check ends with false.
                    notifyResult(false);
                    break;
            }
        }

        /**
         * For example a reply of {0} for BAOC sends the BAOIC query tagged 2, while {1} ends the
         * check with true.
         */
        private void getCallBarringOptions(int[] result, String cbFacilityParam, int msgWhat)
        {
            if (result == null)
            {
                notifyResult(false);
                return;
            }
            if (result[0] != CB_UNCHECKED)
            {
                notifyResult(true);
            }
            else
            {
                CallOperationExecution.getCallBarringOption(mContext, mSlotId
                    , cbFacilityParam
                        , mHandler.obtainMessage(msgWhat));
            }
        }
    }

    /**
     * Calls PhoneFactory.getPhone(slot) statically, then getCallbarringOption(facility, "",
     * message) on the returned phone; the reply arrives later on the message's target handler.
     */
    private static void getCallBarringOption(Context context,int slotIndex
        ,String barringOptionType, Message message)
    {
        try
        {
            Class<?> className = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Method getPhone = className.getMethod(METHOD_NAME_PHONE, new Class[]{int.class});
            // The receiver argument is ignored because getPhone is invoked as a static method.
            Object phoneSubObject = getPhone.invoke(className, new Object[]{slotIndex});
            Class<?> phone = phoneSubObject.getClass();
            Method getCallbarringOption =  phone.getMethod(
                METHOD_NAME_CALL_BARRING_OPTION
                    , new Class[] {String.class, String.class, Message.class});
            getCallbarringOption.invoke(phoneSubObject
                , new Object[] {barringOptionType, "", message});
        }
        catch (ClassNotFoundException e)
        {
            // Each failure is only logged; the Message is never sent, so the waiting caller runs
            // into the timeout.
            Log.e(TAG, "Capture ClassNotFoundException");
        }
        catch (NoSuchMethodException e)
        {
            Log.e(TAG, "Capture NoSuchFieldException");
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "Capture IllegalArgumentException");
        }
        catch (IllegalAccessException e)
        {
            Log.e(TAG, "Capture IllegalAccessException");
        }
        catch (InvocationTargetException e)
        {
            Log.e(TAG, "Capture InvocationTargetException");
        }
        return;

    }


    /**
     * Same reflective path as getCallBarringOption, but calls getCallForwardingOption(reason,
     * message) on the phone object.
     */
    private static void getCallForward(Context context, int slotIndex
        ,int cfUnconditionalOption, Message message)
    {
        try
        {
            Class<?> className = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Method getPhone = className.getMethod(METHOD_NAME_PHONE, new Class[]{int.class});
            Object phoneSubObject = getPhone.invoke(className, new Object[]{slotIndex});
            Class<?> phone = phoneSubObject.getClass();
            Method getCallForwardingOption =  phone.getMethod(
                METHOD_NAME_CALL_FORWARDING_OPTION
                , new Class[] {int.class, Message.class});
            getCallForwardingOption.invoke(phoneSubObject
                , new Object[] {cfUnconditionalOption, message});
        }
        catch (ClassNotFoundException e)
        {
            // As with the barring query, a failure here leaves the caller waiting until the
            // timeout.
            Log.e(TAG, "Capture ClassNotFoundException");
        }
        catch (NoSuchMethodException e)
        {
            Log.e(TAG, "Capture NoSuchFieldException");
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "Capture IllegalArgumentException");
        }
        catch (IllegalAccessException e)
        {
            Log.e(TAG, "Capture IllegalAccessException");
        }
        catch (InvocationTargetException e)
        {
            Log.e(TAG, "Capture InvocationTargetException");
        }
        return;
    }



    /**
     * Runs the two-step forwarding chain: the unconditional reply, then if needed the busy reply;
     * only an enabled voice entry gives true.
     */
    private class CallForwardHandler extends Handler
    {
        CallForwardHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            Log.d(TAG, "CallForwardHandler received msg : " + msg.what);
            // Drops replies that arrive after isGetResult has already given up.
            if (mIsTimeOut)
            {
                Log.d(TAG, "CallForwardHandler message TimeOut ,just return.");
                return;
            }

            AsyncResultEx asyncResultEx = AsyncResultEx.from(msg.obj);
            if (asyncResultEx != null && asyncResultEx.getException() != null)
            {
                Log.d(TAG, "CallForwardHandler asyncResultEx.exception");
                notifyResult(false);
                return;
            }

            switch (msg.what)
            {
                // An enabled entry ends the check here; otherwise, including a null or non-array
                // result, the busy query is sent instead of failing.
                case CF_REASON_UNCONDITIONAL_INT:
                    Object resultObject;
                    Object[] cfInfoArray;
                    if (asyncResultEx != null)
                    {
                        resultObject = asyncResultEx.getResult();
                        if (resultObject instanceof Object[])
                        {
                            cfInfoArray = (Object[]) resultObject;
                            if (handleGetcfResponse(cfInfoArray))
                            {
                                notifyResult(true);
                                break;
                            }
                        }
                    }
                    CallOperationExecution.getCallForward(mContext, mSlotId, CF_REASON_BUSY
                        , mHandler.obtainMessage(CF_REASON_BUSY_INT));
                    break;
                // The last step of the chain, so anything but an enabled voice entry ends the
                // check with false.
                case CF_REASON_BUSY_INT:
                    if (asyncResultEx != null)
                    {
                        resultObject = asyncResultEx.getResult();
                        if (resultObject instanceof Object[])
                        {
                            cfInfoArray = (Object[]) resultObject;
                            if (handleGetcfResponse(cfInfoArray))
                            {
                                notifyResult(true);
                                break;
                            }
                        }
                    }
                    notifyResult(false);
                    break;
                default:
                    // Barring what codes sent to this handler end the check with false.
                    notifyResult(false);
                    break;
            }
        }

    }

}
